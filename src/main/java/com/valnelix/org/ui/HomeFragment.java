/*
 * Shows the event list, reading it from the local event database when that has rows and otherwise
 * downloading it from the server first. GetEvents posts the user's cell number, parses each
 * returned event into a HomeListItems, stores the batch through EventDbAdapter and then starts
 * setListFromDb. setListFromDb rebuilds the sorted tag list and its saved selections, refills the
 * shared homeListItem list the adapter shows, and narrows it to events carrying a selected tag.
 * Returning from the Filter activity, the back key and the refresh icon on MainActivity all end in
 * a setListFromDb run. Tag selections persist between runs only through the tag list saved in
 * UserDataPreferences.
 */
package com.valnelix.org.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.adapter.HomeListAdapter;
import com.valnelix.org.db.EventDbAdapter;
import com.valnelix.org.model.FilterTagData;
import com.valnelix.org.model.HomeListItems;
import com.valnelix.org.sync.RequestTask;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import recycler.MaterialShowcaseSequence;
import recycler.MaterialShowcaseView;
import recycler.ShowcaseConfig;

import uk.co.deanwild.materialshowcaseview.ShowCaseFinishListener;

public class HomeFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = "Events";
	TextView txtNoDataFound;
	ListView listView;
	/**
	 * Static, so each onCreateView replaces it; this is the list the adapter shows and item clicks
	 * index into, so it is cleared and refilled in place rather than reassigned.
	 */
	public static ArrayList<HomeListItems> homeListItem;
	public static HomeListAdapter adapter;
	ImageView imgEventRefersh;
	ImageView imgTag;
	/**
	 * Holds the full unfiltered list while a tag filter narrows homeListItem.
	 */
	public static ArrayList<HomeListItems> homeListItemMain;
	/**
	 * Distinct tag names from all stored events, sorted; rebuilt on each setListFromDb run.
	 */
	public ArrayList<String> TagList = new ArrayList<String>();
	/**
	 * One FilterTagData per TagList entry, in the same order, carrying its selected flag; replaced
	 * from UserDataPreferences on each load.
	 */
	public ArrayList<FilterTagData> tagDetail = new ArrayList<FilterTagData>();
	private MainActivity activity;
	/**
	 * True while at least one tag is selected; set by setListFromDb and read by the back key
	 * handler.
	 */
	boolean isFiltering = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity or this cast throws; onCreateView later takes its refresh
		// and tag icons.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// event list view and download event list if no local data
		View view = inflater.inflate(R.layout.list_frag, container, false);
		// New lists for each view; the adapter below is bound to this homeListItem instance.
		homeListItem = new ArrayList<HomeListItems>();
		homeListItemMain = new ArrayList<HomeListItems>();
		imgEventRefersh = activity.imgEventRefersh;
		// The refresh icon belongs to the activity, so any rotation still running on it is stopped
		// here.
		imgEventRefersh.clearAnimation();
		imgEventRefersh.setOnClickListener(this);
		txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new HomeListAdapter(getActivity(), R.layout.home_list_row, homeListItem);
		txtNoDataFound.setText("No Event Found");
		listView.setAdapter(adapter);
		imgTag = activity.imgTag;
		imgTag.setOnClickListener(this);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent eventDetails = new Intent(getActivity(), EventDetailActivity.class);
				// position indexes homeListItem, which is the filtered list while a filter is
				// active, so the id matches the row tapped.
				eventDetails.putExtra("eventId", homeListItem.get(position).getEventId());
				eventDetails.putExtra("position", position);
				startActivity(eventDetails);
			}
		});
		EventDbAdapter adap = new EventDbAdapter(getActivity());
		adap.open();
		// The count only picks the first load: rows present are shown straight away, an empty
		// table starts a download with the progress dialog.
		int count = adap.getCount();
		adap.close();
		if (count > 0) {
			new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (count == 0) {
			new GetEvents(getActivity(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// The view must hold focus to receive the key events handled below.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isBack = false;
				// Only the key release is handled, so one press acts once.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					// back only clears an active filter; otherwise it is left to the activity
					if (isFiltering) {
						// The saved selection is cleared as Cancel in Filter does, or the reload
						// would apply it again.
						for (int i = 0; i < tagDetail.size(); i++) {
							tagDetail.get(i).setSelected(false);
						}
						UserDataPreferences.saveTagList(activity, tagDetail);
						new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						isFiltering = false;
						isBack = true;
					}
				}
				// true consumes the back press; false leaves it to the activity.
				return isBack;
			}
		});
		return view;
	}

	/**
	 * Called after each list load; the tutorial spot on the tag icon is set up only when rows are
	 * shown and the icon is visible, and dismissing it opens the filter.
	 */
	private void showFilterShowCase() {
		if (homeListItem.size() > 0 && activity.imgTag.getVisibility() == View.VISIBLE) {
			ShowcaseConfig config = new ShowcaseConfig();
			config.setDelay(20);
			MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "searchShow12", new ShowCaseFinishListener() {
				@Override
				public void onShowcaseFinished(boolean isSkipped, String SequenceID) {
					openFilter();
				}
			});
			sequence.setConfig(config);

			// The icon's window position is only known after layout, so the spot is built in a
			// layout callback.
			imgTag.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					try {
						int[] location = new int[2];
						imgTag.getLocationInWindow(location);
						// The spot is centred on the icon; e.g. an icon at (600, 40) sized 48x48
						// gives centre (624, 64) and rec {624, 40, 48, 88}.
						int x = location[0] + imgTag.getWidth() / 2;
						int y = location[1] + imgTag.getHeight() / 2;
						int Top = location[1];
						int bottom = Top + imgTag.getHeight();
						int[] rec = new int[]{x, Top, imgTag.getWidth(), bottom};

						ShowcaseConfig config = new ShowcaseConfig();
						config.setDelay(20);
						MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "showFilter", new ShowCaseFinishListener() {
							@Override
							public void onShowcaseFinished(boolean isSkipped, String SequenceID) {
								openFilter();
							}
						});
						sequence.setConfig(config);
						sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity()).setTarget(imgTag, new Point(x, y), rec, 2).setDismissText("GOT IT").setDismissOnTouch(true).setUseAutoRadius(false).setRadius(50).setContentText("Click here to choose your Lodge.").setDelay(10).singleUse("filter").show());
						sequence.start();
						// The listener removes itself after one run, so later layouts don't build
						// the spot again.
						imgTag.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void openFilter() {
		Intent filter = new Intent(getActivity(), Filter.class);
		// onActivityResult reloads the list when Filter returns result code 15.
		startActivityForResult(filter, 15);
	}

	/**
	 * Shows either the list or the "No Event Found" text, depending on whether homeListItem has
	 * rows.
	 */
	public void setNoDataLayout() {
		if (homeListItem.size() > 0) {
			txtNoDataFound.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			txtNoDataFound.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.imgEventRefersh:
				if (AppConstant.isNetworkAvailable(getActivity())) {
					// Stays disabled until GetEvents.onPostExecute enables it again, so a second
					// tap can't start another download while one runs.
					imgEventRefersh.setEnabled(false);
					new RequestTask(getActivity()).execute();
					// showProgress false: no dialog is shown, and completion restores the icon and
					// shows a toast instead.
					new GetEvents(getActivity(), false).execute();
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_anim);
					imgEventRefersh.startAnimation(animation);
				} else {
					AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
				}
				break;
			case R.id.imgTag:
				openFilter();
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selections made in Filter are read back from preferences, and the reload applies
		// them.
		if (resultCode == 15) {
			tagDetail.clear();
			tagDetail.addAll(UserDataPreferences.getTagList(getActivity()));
			new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/********
	 * ASYNC TASK FOR GETTING EVENT LIST FROM SERVER AND INSERT IN TO DATABASE
	 ********/
	private class GetEvents extends AsyncTask<Void, Void, Void> {
		/**
		 * Per-event values are task fields reused across the parse loop; the dates are reset for
		 * each event, and every string field read in the loop is reassigned for each event.
		 */
		String id;
		String name;
		String organizer;
		private ProgressDialog dialog;
		long created_date;
		String convenor, convenor_no, co_convenor, co_convenor_no, speakers, maximum_delegates, course_fees, faculty, pre_requisites, tags, identifiers;
		boolean showProgress;
		String location;
		String long_Desc;
		String registerLink;
		/**
		 * Set when the request or parsing throws; onPostExecute then saves nothing and shows no
		 * message.
		 */
		boolean isServiceError = false;
		String eventStatus;
		String link;
		int isAttending = 0;
		long start_date, end_date, registration_last_date;
		ArrayList<HomeListItems> Item;
		/**
		 * The server's "flag" field; false when it is missing.
		 */
		boolean flag = false;
		String short_Desc;
		String createdBy;
		String image;

		public GetEvents(Context ctx, boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created even when not shown, so onPostExecute can test isShowing without a null
			// check.
			dialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_DARK);
			if (showProgress) {
				dialog.setMessage("As application is loading data from server it may take some time...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.show();
			}
			// Filled only in doInBackground and read in onPostExecute after it completes.
			Item = new ArrayList<HomeListItems>();
		}

		@Override
		protected Void doInBackground(Void... params) {

			JSONParser jParser = new JSONParser(getActivity());
			try {
				// The request body is a JSON object holding a fixed association number and the
				// saved cell number.
				JSONStringer jString = new JSONStringer().object().key("association").value(7L).key("cell").value(UserDataPreferences.getCellNo(getActivity())).endObject();
				String strJson = jParser.sendPostReq("https://api.events.example:1341/events-by-users", jString.toString());
				JSONObject jObj = new JSONObject(strJson);
				// Unless flag is true the data array is not read and Item stays empty.
				flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
				if (flag) {
					JSONArray jArray = jObj.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject dataObj = jArray.getJSONObject(i);
						// A date the event lacks stays 0, not the previous event's.
						created_date = start_date = end_date = registration_last_date = 0;
						id = dataObj.has("id") ? dataObj.getString("id") : "";
						name = dataObj.has("name") ? dataObj.getString("name") : "";
						organizer = dataObj.has("organizer") ? dataObj.getString("organizer") : "";
						// A missing or empty date gives 0; any other string is converted by
						// AppConstant.getTimeStamp.
						if (dataObj.has("createdAt")) {
							if (dataObj.getString("createdAt").equals("")) {
								created_date = 0;
							} else {
								created_date = AppConstant.getTimeStamp(dataObj.getString("createdAt"));
							}
						}
						convenor = dataObj.has("convenor") ? dataObj.getString("convenor") : "";
						convenor_no = dataObj.has("convenor_no") ? dataObj.getString("convenor_no") : "";
						co_convenor = dataObj.has("co_convenor") ? dataObj.getString("co_convenor") : "";
						co_convenor_no = dataObj.has("co_convenor_no") ? dataObj.getString("co_convenor_no") : "";
						course_fees = dataObj.has("course_fees") ? dataObj.getString("course_fees") : "";
						createdBy = dataObj.has("created_by") ? dataObj.getString("created_by") : "";
						if (dataObj.has("end_date")) {
							if (dataObj.getString("end_date").equals("")) {
								end_date = 0;
							} else {
								end_date = AppConstant.getTimeStamp(dataObj.getString("end_date"));
							}
						}
						eventStatus = dataObj.has("event_status") ? dataObj.getString("event_status") : "";
						faculty = dataObj.has("faculty") ? dataObj.getString("faculty") : "";
						boolean willAttend = dataObj.has("is_attain") ? dataObj.getBoolean("is_attain") : false;
						// is_attain is stored as 1 or 0.
						isAttending = willAttend ? 1 : 0;
						location = dataObj.has("location") ? dataObj.getString("location") : "";
						Double lat = 0.0;
						Double lng = 0.0;
						Log.d("LatLongNot", lat + "++" + lng);
						// Coordinates are parsed only when both lat and lng are non-empty;
						// otherwise both stay 0.0.
						if (!(dataObj.has("lng") ? dataObj.getString("lng") : "").equals("")) {
							if (!(dataObj.has("lat") ? dataObj.getString("lat") : "").equals("")) {
								lat = Double.parseDouble(dataObj.getString("lat"));
								lng = Double.parseDouble(dataObj.getString("lng"));
								Log.d("LatLongGet", lat + "++" + lng);
							}
						}
						long_Desc = dataObj.has("long_desc") ? dataObj.getString("long_desc") : "";
						maximum_delegates = dataObj.has("maximum_delegates") ? dataObj.getString("maximum_delegates") : "";
						pre_requisites = dataObj.has("pre_requisites") ? dataObj.getString("pre_requisites") : "";
						registerLink = dataObj.has("register_link") ? dataObj.getString("register_link") : "";
						link = dataObj.has("link") ? dataObj.getString("link") : "";
						if (dataObj.has("registration_last_date")) {
							if (dataObj.getString("registration_last_date").equals("")) {
								registration_last_date = 0;
							} else {
								registration_last_date = AppConstant.getTimeStamp(dataObj.getString("registration_last_date"));
							}
						}
						short_Desc = dataObj.has("short_desc") ? dataObj.getString("short_desc") : "";
						speakers = dataObj.has("speakers") ? dataObj.getString("speakers") : "";
						if (dataObj.has("start_date")) {
							if (dataObj.getString("start_date").equals("")) {
								start_date = 0;
							} else {
								start_date = AppConstant.getTimeStamp(dataObj.getString("start_date"));
							}
						}

						course_fees = dataObj.has("course_fees") ? dataObj.getString("course_fees") : "";

						// Tags and identifiers are stored as JSON array text, "[]" when absent;
						// setListFromDb parses the tags back.
						JSONArray tagArray = dataObj.has("tags") ? dataObj.getJSONArray("tags") : new JSONArray();
						tags = tagArray.toString();

						JSONArray identifierArray = dataObj.has("identifiers") ? dataObj.getJSONArray("identifiers") : new JSONArray();
						identifiers = identifierArray.toString();

						Item.add(new HomeListItems(id, name, organizer, created_date, start_date, end_date, location, lat, lng, registration_last_date, short_Desc, long_Desc, registerLink, eventStatus, image, createdBy, convenor, convenor_no, co_convenor, co_convenor_no, speakers, maximum_delegates, course_fees, faculty, pre_requisites, identifiers, tags, isAttending, link));
					}
				}
			} catch (JSONException | Resources.NotFoundException | IOException | NullPointerException e) {
				// Any of these ends the parse; events already parsed stay in Item but are not
				// saved, since isServiceError is set.
				e.printStackTrace();
				isServiceError = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissed whether or not it was shown.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Only a refresh started from the icon disabled and spun it.
			if (!showProgress) {
				imgEventRefersh.setEnabled(true);
				imgEventRefersh.clearAnimation();
			}
			if (!isServiceError) {
				if (flag) {
					EventDbAdapter db = new EventDbAdapter(getActivity());
					try {
						// An insert failure is logged, and the list still reloads from whatever
						// the database holds.
						db.insertEventList(Item);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!showProgress) {
						AppConstant.showLongToast(getActivity(), "Event list is refereshed.");
					}
				} else if (!flag) {
					// The server reported no events, so an alert is shown and the list area
					// switches to the no-data text.
					AppConstant.singleButtonAlertDialog(getActivity(), "Error", "No events found");
					setNoDataLayout();
				}
			}
		}
	}

	/********
	 * ASYNC TASK FOR GETTING EVENT LIST FROM LOCAL DATABASE
	 ********/
	private class setListFromDb extends AsyncTask<Void, Void, Void> {
		/**
		 * Opened in onPreExecute and closed in onPostExecute, so it stays open across
		 * doInBackground.
		 */
		EventDbAdapter evntAdapter;
		/** The rows read here; homeListItem takes them in onPostExecute, on the list view's thread. */
		ArrayList<HomeListItems> events;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			evntAdapter = new EventDbAdapter(getActivity());
			evntAdapter.open();
		}

		@Override
		protected Void doInBackground(Void... params) {
			events = evntAdapter.getEventList();
			// TagList is rebuilt from every stored event's tag array; empty entries are skipped
			// and names are trimmed.
			TagList.clear();
			for (int i = 0; i < events.size(); i++) {
				HomeListItems homeData = events.get(i);
				if (homeData.getTags() != null && homeData.getTags().length() > 0) {
					JSONArray tagsJSONArray;
					try {
						tagsJSONArray = new JSONArray(homeData.getTags());
						if (tagsJSONArray != null) {
							for (int j = 0; j < tagsJSONArray.length(); j++) {
								if (tagsJSONArray.getString(j) != null && tagsJSONArray.getString(j).length() > 0) {

									TagList.add(tagsJSONArray.getString(j).trim());
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Duplicates are dropped and the names sorted, e.g. [b, a, b] becomes [a, b].
			HashSet<String> listRemoveDuplicate = new HashSet<String>(TagList);
			TagList.clear();
			TagList.addAll(listRemoveDuplicate);
			Collections.sort(TagList);

			tagDetail = UserDataPreferences.getTagList(activity);
			// The same tag names, in the same sorted order, keep their saved entries and
			// selections. Otherwise all tags are saved again with none selected.
			boolean isChanged = TagList.size() != tagDetail.size();
			for (int i = 0; !isChanged && i < TagList.size(); i++) {
				isChanged = !TagList.get(i).equals(tagDetail.get(i).getTagName());
			}
			// E.g. saved [a, b] with b selected and TagList [a, b] keeps b selected; TagList [a,
			// c] saves [a, c] unselected with ids 0 and 1.
			if (tagDetail.size() == 0 || isChanged) {
				tagDetail.clear();
				for (int i = 0; i < TagList.size(); i++) {
					tagDetail.add(new FilterTagData(i, TagList.get(i), false, true));
				}
				UserDataPreferences.saveTagList(activity, tagDetail);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Refilled here rather than in doInBackground because the adapter reads this list on
			// the main thread.
			homeListItem.clear();
			homeListItem.addAll(events);
			int index = 0;
			// Without a filter the list scrolls to row getPastCount(); with one, index is
			// recounted below as the matching events whose start date is before the current time.
			index = evntAdapter.getPastCount();
			evntAdapter.close();

			boolean isTagSelected = false;
			for (int i = 0; i < tagDetail.size(); i++) {
				if (tagDetail.get(i).isSelected()) {
					isTagSelected = true;
					break;
				}
			}
			// Filtering depends only on whether any tag is selected, so the back handler knows
			// whether there is a filter to clear.
			isFiltering = isTagSelected;
			// The tag icon is hidden when no event has tags.
			if (tagDetail.size() == 0) {
				activity.imgTag.setVisibility(View.GONE);
			} else {
				activity.imgTag.setVisibility(View.VISIBLE);
			}

			if (isTagSelected) {
				// An event is kept if any of its tags equals a selected tag name (trimmed); both
				// breaks stop at the first match, so an event with tags [x, y] and x, y selected
				// is added once.
				homeListItemMain.clear();
				homeListItemMain.addAll(homeListItem);
				homeListItem.clear();
				index = 0;
				for (int i = 0; i < homeListItemMain.size(); i++) {

					JSONArray tagsJSONArray;
					try {
						tagsJSONArray = new JSONArray(homeListItemMain.get(i).getTags());
						if (tagsJSONArray != null) {
							boolean isAvailable = false;
							for (int j = 0; j < tagsJSONArray.length(); j++) {
								String tagName = tagsJSONArray.getString(j);
								for (int k = 0; k < tagDetail.size(); k++) {
									if (tagName.equals(tagDetail.get(k).getTagName().trim()) && tagDetail.get(k).isSelected()) {
										homeListItem.add(homeListItemMain.get(i));
										if (homeListItemMain.get(i).getStartdate() < AppConstant.getCurrentTimeStamps()) {
											index++;
										}
										isAvailable = true;
										break;
									}
								}
								if (isAvailable) {
									break;
								}
							}
						}
					} catch (JSONException e) {
						// An event whose tags fail to parse is logged and left out of the filtered
						// list.
						e.printStackTrace();
					}
				}
			}
			try {
				adapter.notifyDataSetChanged();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			listView.setSelectionFromTop(index, 0);
			if (homeListItem.size() > 0) {
				txtNoDataFound.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				txtNoDataFound.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			// Runs after every load, so the tutorial check sees the final list and icon
			// visibility.
			showFilterShowCase();
		}
	}
}
