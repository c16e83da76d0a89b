/*
 * Shows a list of committee members, loading them from a local database when it has rows and
 * otherwise fetching them from a server with a background task. That task stores the reply in the
 * database and then reloads the list from it. The fragment borrows the host activity's search view
 * and refresh icon and routes their listeners to itself, so typed text filters the adapter and
 * tapping refresh starts another fetch. The first load and every refresh both run through
 * GetCommittees, whose onPostExecute writes to the database and calls getDataFromDb on the main
 * thread.
 */
package com.valnelix.org.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.adapter.ExecutiveCommittelistAdapter;
import com.valnelix.org.db.ExecutiveCommitteeDbAdapter;
import com.valnelix.org.model.ExecutiveCommitteeListItem;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.JSONParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ComitteeFragment extends Fragment implements OnClickListener, OnCloseListener, OnQueryTextListener {
	public static final String TAG = "Committee";

	ListView listView;
	ExecutiveCommittelistAdapter adapter;
	ArrayList<ExecutiveCommitteeListItem> committeListItem;
	TextView txtNoDataFound;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	MainActivity activity;
	SearchView searchView;
	/**
	 * True while the search query holds at least one character; set on every text change in
	 * onQueryTextChange.
	 */
	public boolean isSearch = false;
	ImageView imgEventRefersh;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity; any other host throws
		// ClassCastException at attach time.
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_frag, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		committeListItem = new ArrayList<ExecutiveCommitteeListItem>();

		// The adapter receives committeListItem and this fragment; getDataFromDb later also
		// refills the adapter's own arrayList.
		adapter = new ExecutiveCommittelistAdapter(getActivity(), R.layout.executive_committee_list_row, committeListItem,
				this);
		txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
		txtNoDataFound.setText("No Committee Found");
		listView.setAdapter(adapter);

		// The database is opened only to count rows, then closed before the list is loaded or
		// fetched.
		ExecutiveCommitteeDbAdapter adap = new ExecutiveCommitteeDbAdapter(getActivity());
		adap.open();
		int count = adap.getCount();
		adap.close();
		if (count > 0) {
			getDataFromDb();
		} else {
			if (count == 0) {
				// Passing false marks this as a first load, so the task shows a blocking progress
				// dialog.
				new GetCommittees(false).execute();
			}
		}
		searchView = ((MainActivity) getActivity()).searchView;
		imgEventRefersh = ((MainActivity) getActivity()).imgEventRefersh;
		// Puts the refresh icon back to idle, because onClick leaves it disabled and rotating
		// until a refresh task re-enables it.
		imgEventRefersh.setEnabled(true);
		imgEventRefersh.clearAnimation();
		searchView.setVisibility(View.VISIBLE);
		imgEventRefersh.setOnClickListener(this);
		// The close button is looked up by its platform resource name, as SearchView gives no
		// public getter for it.
		int id = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		final ImageView closeButton = (ImageView) searchView.findViewById(id);

		// Set on click listener
		closeButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the same steps as onClose: clear the text without submitting, collapse,
				// hide, then call setViewVisiblity(true) on the activity.
				searchView.setQuery("", false);
				searchView.onActionViewCollapsed();
				searchView.setVisibility(View.GONE);
				activity.setViewVisiblity(true);
			}
		});

		searchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		searchView.setOnClickListener(this);

		return view;
	}

	/**
	 * Rebuilds committeListItem from the database, then copies it into the adapter's arrayList, so
	 * both lists hold the same rows after each load.
	 */
	private void getDataFromDb() {
		ExecutiveCommitteeDbAdapter excommitteeAdapter = new ExecutiveCommitteeDbAdapter(getActivity());
		excommitteeAdapter.open();
		committeListItem.clear();
		committeListItem.addAll(excommitteeAdapter.getExCommitteeList());
		excommitteeAdapter.close();
		adapter.notifyDataSetChanged();
		// Any exception while refilling the adapter's list is swallowed, so the visibility update
		// below still runs.
		try {
			adapter.arrayList.clear();
			adapter.arrayList.addAll(committeListItem);
		} catch (Exception e) {
			e.toString();
		}
		if (committeListItem.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			txtNoDataFound.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			txtNoDataFound.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onClose() {
		searchView.setQuery("", false);
		searchView.onActionViewCollapsed();
		searchView.setVisibility(View.GONE);
		activity.setViewVisiblity(true);

		// Returning false keeps SearchView's default close behaviour as well as the steps above.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		adapter.filter(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// For example, "ab" sets isSearch to true and "" sets it to false, and the adapter is
		// filtered with the same text either way.
		isSearch = newText.length() > 0;
		adapter.filter(newText);
		return false;
	}

	public void showNoDataFound(boolean show) {

		if (show) {
			txtNoDataFound.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			txtNoDataFound.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the list in the background. isRefreshing is true when started from the refresh icon
	 * and false on first load. isServerError stays true unless a JSON object was parsed from the
	 * reply.
	 */
	private class GetCommittees extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		ArrayList<ExecutiveCommitteeListItem> Item = new ArrayList<ExecutiveCommitteeListItem>();
		boolean flag;
		String message = "";
		long created_on;
		boolean isRefreshing = false;
		boolean isServerError = true;

		public GetCommittees(boolean refreshing) {
			isRefreshing = refreshing;
		}

		@SuppressWarnings("deprecation")
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is always created but shown only on first load; onPostExecute dismisses
			// it only if it is showing.
			dialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_DARK);
			if (!isRefreshing) {
				dialog.setMessage("Please wait it will take some time...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}

		}

		protected Void doInBackground(Void... unused) {
			JSONParser jParser = new JSONParser(getActivity());
			String result = "";
			try {
				// The request body is the single-key object {"association":7}.
				JSONStringer jStr = new JSONStringer().object().key("association").value(7L)
						.endObject();
				result = jParser.sendPostReq("https://api.lodge-service.example:1341/committee-list", jStr.toString());
				JSONObject jObj = new JSONObject(result);
				// This is cleared before any field is read, so a later failure while reading
				// "data" still counts as a server reply rather than a connection error.
				isServerError = false;
				flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
				message = jObj.has("message") ? jObj.getString("message") : "";
				JSONArray jArray = jObj.getJSONArray("data");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject dataObj = jArray.getJSONObject(i);
					// Missing fields become empty strings, and three constructor positions are
					// always passed as empty strings.
					Item.add(new ExecutiveCommitteeListItem(dataObj.has("id") ? dataObj.getString("id") : "",
							dataObj.has("name") ? dataObj.getString("name") : "", "", "",
							dataObj.has("cell") ? dataObj.getString("cell") : "",
							dataObj.has("image") ? dataObj.getString("image") : "", "",
							dataObj.has("email") ? dataObj.getString("email") : "",
							dataObj.has("designation") ? dataObj.getString("designation") : ""));

				}
			} catch (JSONException e) {
				// Exceptions are only logged; Item keeps any entries added before the failure.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (isRefreshing) {
					imgEventRefersh.setEnabled(true);
					imgEventRefersh.clearAnimation();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// On success the rows are inserted and the list is reloaded from the database
				// instead of from Item directly.
				if (flag) {
					ExecutiveCommitteeDbAdapter db = new ExecutiveCommitteeDbAdapter(getActivity());
					db.insertExCommitteeList(Item);
					getDataFromDb();
					if (isRefreshing) {
						AppConstant.showLongToast(getActivity(), "List is refereshed.");
					}
				} else {
					// A reply such as {"flag":false,"message":"x"} shows "x". No reply or a
					// non-JSON reply shows the connection error. Either way the current list is
					// kept.
					if (!isServerError) {
						AppConstant.singleButtonAlertDialog(getActivity(), "Message", message);
						if (committeListItem.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							txtNoDataFound.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							txtNoDataFound.setVisibility(View.VISIBLE);
						}
					} else {
						AppConstant.singleButtonAlertDialog(getActivity(), "Error",
								"Unable to connect Server.\nPlease try after some time.");
						if (committeListItem.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							txtNoDataFound.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							txtNoDataFound.setVisibility(View.VISIBLE);
						}

					}
				}

			} catch (Exception e) {
				// Any exception during the UI update is logged rather than thrown out of the task.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchView:
			((MainActivity) getActivity()).setViewVisiblity(false);
			break;
		case R.id.imgEventRefersh:
			if (AppConstant.isNetworkAvailable(getActivity())) {
				// Disabling the icon blocks a second refresh until onPostExecute re-enables it.
				imgEventRefersh.setEnabled(false);
				// Using the thread-pool executor lets this task run alongside other AsyncTasks
				// instead of waiting on the default serial executor.
				new GetCommittees(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_anim);
				imgEventRefersh.startAnimation(hyperspaceJumpAnimation);
			} else {
				AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
			}
			break;

		default:
			break;
		}
	}
}
