/*
 * Shows the full details of one event and lets the user mark it as attended. onCreate reads the
 * extras "eventId", "position" and "eventObj". parseMessageAndUpdateDb writes the event JSON into
 * the local database through EventDbAdapter. onCreate then reads that row back by id and fills the
 * views, hiding each section whose column is empty. The Attend button keeps the local flag, a
 * calendar entry, a WillAttendTask and the shared HomeFragment list row in step. onClick handles
 * the directions and link views, and onDestroy removes the layout listener that onCreate
 * registered.
 */
package com.valnelix.org.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelix.org.BOSApplication;
import com.valnelix.org.Gpstracker.GPSTracker;
import com.valnelix.org.R;
import com.valnelix.org.db.EventDbAdapter;
import com.valnelix.org.model.WillAttendTask;
import com.valnelix.org.util.AppConstant;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method, dispatching on view id, serves the
 * directions, registration, link and visit views registered in onCreate.
 */
public class EventDetailActivity extends ActionBarActivity implements OnClickListener {

	GoogleMap googleMap;
	TextView txtEventDetailgetDir, txtEventDetailName, txtEventDetailTime,
			txtDateEventDetail, txtMonthYearEventDetail,
			txtEventDetailLocation, txtDesc,
			txtEventDetailShortDesc, txtEventDetailDescFull;
	TextView txtStrength, txtFee, txtRegisterLink, txtLink, txtTag,
			txtEventDetailPreRequisite;
	TextView txtEventDetailConvenor, txtEventDetailCoConvenor,
			txtEventDetailConvenorLbl, txtEventDetailCoConvenorLbl;
	TextView txtFaculty, txtEventDetailSpeakerLbl, txtTitle, txtVisitBOS;
	Button btnEventDetailDescMore;
	Button btnAttend;
	LinearLayout linearFee, linearStrength, linearFeeAndStrength, linearLink,
			linearRegister, linearTag, linearPreRequisite;
	LinearLayout linearEventDetailConvenor, linearEventDesc, linearFaculty;
	LinearLayout linearMapLayout, linearLocation;
	Toolbar toolbar;
	/**
	 * strLat and strLong keep the cursor's coordinate text, where "0" is treated as having no
	 * location; they also build the navigation URI in onClick. strEventId keys every database call
	 * and WillAttendTask.
	 */
	String strLat, strLong, strEventId, webRegisterUrl;
	String webLink = "";
	/**
	 * Replaced by the "eventObj" extra before parsing; any failure while parsing it is caught in
	 * onCreate, so the database read still runs.
	 */
	String strEventObj = "NA";
	GPSTracker gps;
	/**
	 * Opened and closed inside onCreate, on both the success path and the exception path.
	 */
	Cursor c;
	EventDbAdapter dbadapter;
	long startDate, endDate;
	/**
	 * Row index in HomeFragment's shared list; -1 means no row is updated when attendance changes.
	 */
	int position = -1;
	ViewTreeObserver vto;
	/**
	 * Both are kept as fields so onDestroy can remove the same listener instance.
	 */
	OnGlobalLayoutListener layOutListsner;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "RtlHardcoded", "InlinedApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wrapped so that a failure while colouring the toolbar does not stop the screen from
		// being built.
		try {
			AppConstant.setToolBarColor(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_event_detail);

		BOSApplication application = (BOSApplication) getApplication();
		Tracker tracker = application.getDefaultTracker();
		// Only names the screen on the shared analytics tracker; nothing is sent from this class.
		tracker.setScreenName("Event Detail");

		toolbar = (Toolbar) findViewById(R.id.eventDetailToolbar);
		setSupportActionBar(toolbar);
		// The up arrow arrives as android.R.id.home and is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		txtTitle = (TextView) toolbar.findViewById(R.id.txtTitleEventDetails);

		dbadapter = new EventDbAdapter(this);
		gps = new GPSTracker(this);

		MapFragment mMapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// Every later use of googleMap is inside the NullPointerException catch around the map
		// block.
		googleMap = mMapFragment.getMap();

		btnEventDetailDescMore = (Button) findViewById(R.id.btnEventDetailDescMore);
		txtEventDetailgetDir = (TextView) findViewById(R.id.txtEventDetailgetDir);
		txtEventDetailName = (TextView) findViewById(R.id.txtEventDetailName);
		txtEventDetailTime = (TextView) findViewById(R.id.txtEventDetailTime);
		txtDateEventDetail = (TextView) findViewById(R.id.txtDateEventDetail);
		txtMonthYearEventDetail = (TextView) findViewById(R.id.txtMonthYearEventDetail);
		txtEventDetailLocation = (TextView) findViewById(R.id.txtEventDetailLocation);
		txtEventDetailTime = (TextView) findViewById(R.id.txtEventDetailTime);
		txtDesc = (TextView) findViewById(R.id.txtEventDetailDesc);
		txtEventDetailShortDesc = (TextView) findViewById(R.id.txtEventDetailShortDesc);
		txtRegisterLink = (TextView) findViewById(R.id.txtEventDetailRegistrationLink);
		txtLink = (TextView) findViewById(R.id.txtEventDetailLink);
		txtVisitBOS = (TextView) findViewById(R.id.txtEventDetailVisitBOS);

		txtTag = (TextView) findViewById(R.id.txtEventDetailTags);
		txtEventDetailPreRequisite = (TextView) findViewById(R.id.txtEventDetailPreRequisite);
		txtEventDetailDescFull = (TextView) findViewById(R.id.txtEventDetailDescFull);

		txtEventDetailConvenor = (TextView) findViewById(R.id.txtEventDetailConvenor);
		txtEventDetailConvenorLbl = (TextView) findViewById(R.id.txtEventDetailConvenorLbl);

		txtEventDetailCoConvenor = (TextView) findViewById(R.id.txtEventDetailCoConvenor);
		txtEventDetailCoConvenorLbl = (TextView) findViewById(R.id.txtEventDetailCoConvenorLbl);

		txtFaculty = (TextView) findViewById(R.id.txtEventDetailFaculty);
		txtEventDetailSpeakerLbl = (TextView) findViewById(R.id.txtEventDetailSpeakerLbl);

		txtFee = (TextView) findViewById(R.id.txtEventDetailEntryfee);

		txtStrength = (TextView) findViewById(R.id.txtEventDetailStrength);

		btnAttend = (Button) findViewById(R.id.btnEventDetailsAttend);

		linearFee = (LinearLayout) findViewById(R.id.linearFee);
		linearRegister = (LinearLayout) findViewById(R.id.linearRegister);
		linearLink = (LinearLayout) findViewById(R.id.linearLink);
		linearStrength = (LinearLayout) findViewById(R.id.linearStrength);

		linearFeeAndStrength = (LinearLayout) findViewById(R.id.linearFeeAndStrength);

		linearTag = (LinearLayout) findViewById(R.id.linearTag);
		linearPreRequisite = (LinearLayout) findViewById(R.id.linearPreRequisite);
		linearEventDesc = (LinearLayout) findViewById(R.id.eventDescLayout);
		linearEventDetailConvenor = (LinearLayout) findViewById(R.id.linearEventDetailConvenor);
		linearFaculty = (LinearLayout) findViewById(R.id.linearFaculty);
		linearMapLayout = (LinearLayout) findViewById(R.id.linearMapLayout);
		linearLocation = (LinearLayout) findViewById(R.id.linearLocation);
		// The button's selected state is the toggle flag: selected shows the full description and
		// the label "Hide"; unselected shows the truncated txtDesc and the label "More".
		btnEventDetailDescMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btnEventDetailDescMore.isSelected()) {
					btnEventDetailDescMore.setSelected(false);
					btnEventDetailDescMore.setText("More");
					txtEventDetailDescFull.setVisibility(View.GONE);
					txtDesc.setVisibility(View.VISIBLE);
				} else {
					btnEventDetailDescMore.setSelected(true);
					btnEventDetailDescMore.setText("Hide");
					txtEventDetailDescFull.setVisibility(View.VISIBLE);
					txtDesc.setVisibility(View.GONE);
				}
			}
		});

		Intent i = getIntent();
		strEventId = i.getStringExtra("eventId");

		try {
			position = i.getIntExtra("position", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The passed JSON is parsed and stored before the row is read below, so the screen shows
		// the data that came with the intent.
		try {
			strEventObj = i.getStringExtra("eventObj");
			parseMessageAndUpdateDb();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any exception in this block goes to the catch at the end, which closes the adapter and
		// cursor; views not yet filled keep their layout defaults.
		try {
			dbadapter.open();
			c = dbadapter.getEvent(strEventId);
			// If no row matches strEventId, the getLong below throws and the catch handles it.
			c.moveToFirst();
			startDate = c.getLong(3);
			endDate = c.getLong(4);
			strLat = c.getString(7);
			strLong = c.getString(8);
			txtEventDetailName.setText(c.getString(1));

			if (!c.getString(6).equalsIgnoreCase("")) {
				txtEventDetailLocation.setText(c.getString(6));
			} else {
				txtEventDetailLocation.setText("Location");
			}
			// The location row is hidden only when all three are empty. Example: location "", lat
			// "0", long "0" hides it; location "" with lat "12.9" keeps it with the placeholder
			// "Location".
			if (c.getString(6).equalsIgnoreCase("") && strLat.equals("0")
					&& strLong.equals("0")) {
				linearLocation.setVisibility(View.GONE);
			}
			// The truncated view gets the raw text. The full view first turns newlines into <br>,
			// because HTML parsing folds newlines into spaces. Example: "a\nb" shows as "a b" in
			// txtDesc and on two lines in the full view.
			if (!c.getString(10).equalsIgnoreCase("")) {
				String str = c.getString(10);
				txtDesc.setText(Html.fromHtml(str));
				if (str.contains("\n")) {
					str = str.replace("\n", "<br>");
				}
				txtEventDetailDescFull.setText(Html.fromHtml(str));
			} else {
				linearEventDesc.setVisibility(View.GONE);
			}

			if (!c.getString(9).equalsIgnoreCase("")) {
				txtEventDetailShortDesc.setText(c.getString(9));
			} else {
				txtEventDetailShortDesc.setVisibility(View.GONE);
			}

			// Columns 11 and 12 are the convenor and co-convenor names; the block is hidden only
			// when both are empty, and otherwise each half is handled on its own.
			if (c.getString(11).equalsIgnoreCase("")
					&& c.getString(12).equalsIgnoreCase("")) {
				linearEventDetailConvenor.setVisibility(View.GONE);
			} else {
				if (!c.getString(11).equalsIgnoreCase("")) {
					// Column 22 is the convenor's number. When it is present, the text becomes
					// "name : number" and a tap passes it to AppConstant.makeCall. It is final so
					// the listener can capture it.
					final String mobile = c.getString(22);
					if (!mobile.equals("")) {
						txtEventDetailConvenor.setText(c.getString(11) + " : "
								+ mobile);

						txtEventDetailConvenor
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										AppConstant.makeCall(
												EventDetailActivity.this,
												mobile);
									}
								});
					} else {
						txtEventDetailConvenor.setText(c.getString(11));
					}
				} else {
					txtEventDetailConvenor.setVisibility(View.GONE);
					txtEventDetailConvenorLbl.setVisibility(View.GONE);
				}

				if (!c.getString(12).equalsIgnoreCase("")) {
					// Column 23 plays the same role for the co-convenor.
					txtEventDetailCoConvenor.setVisibility(View.VISIBLE);
					final String mobile = c.getString(23);
					if (!mobile.equals("")) {
						txtEventDetailCoConvenor.setText(c.getString(12)
								+ " : " + c.getString(23));
						txtEventDetailCoConvenor
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										AppConstant.makeCall(
												EventDetailActivity.this,
												mobile);
									}
								});
					} else {
						txtEventDetailCoConvenor.setText(c.getString(12));
					}
				} else {
					txtEventDetailCoConvenor.setVisibility(View.GONE);
					txtEventDetailCoConvenorLbl.setVisibility(View.GONE);
				}
			}

			// Column 20 is shown as faculty text and column 21 as prerequisites; each row is
			// hidden when its column is empty.
			if (!c.getString(20).equalsIgnoreCase("")) {
				txtFaculty.setText(c.getString(20));
				linearFaculty.setVisibility(View.VISIBLE);
			} else {
				linearFaculty.setVisibility(View.GONE);
				txtFaculty.setVisibility(View.GONE);
			}

			if (!c.getString(21).equalsIgnoreCase("")) {
				txtEventDetailPreRequisite.setText(c.getString(21));
				linearPreRequisite.setVisibility(View.VISIBLE);
			} else {
				linearPreRequisite.setVisibility(View.GONE);
			}

			// Fee text gets an "Rs " prefix. When there is no fee, its half is hidden and the
			// strength half is left-aligned; the second setGravity call replaces the first.
			if (!c.getString(14).equalsIgnoreCase("")) {
				txtFee.setText("Rs " + c.getString(14));
			} else {
				linearFee.setVisibility(View.GONE);
				linearStrength.setGravity(Gravity.START);
				linearStrength.setGravity(Gravity.LEFT);
			}
			if (!c.getString(16).equalsIgnoreCase("")) {
				txtStrength.setText(c.getString(16) + " Persons");
			} else {
				linearStrength.setVisibility(View.GONE);
			}

			// The combined row is hidden only when both fee (column 14) and strength (column 16)
			// are empty.
			if (c.getString(16).equalsIgnoreCase("")
					&& c.getString(14).equalsIgnoreCase("")) {
				linearFeeAndStrength.setVisibility(View.GONE);
			}
			// Kept in a field because onClick opens it later.
			webRegisterUrl = c.getString(13);
			if (webRegisterUrl.equalsIgnoreCase(""))
				linearRegister.setVisibility(View.GONE);
			else
				linearRegister.setVisibility(View.VISIBLE);
			JSONArray tagArray;
			String strTags = "";
			// Column 17 holds JSON array text, as stored by parseMessageAndUpdateDb. Example:
			// ["a","b"] displays "a,b". Both [""] and [] hide the row, and text that does not
			// parse as an array reaches the JSONException branch, which hides it too.
			String tags = c.getString(17);
			Log.d("Tag Array", tags);
			try {
				tagArray = new JSONArray(tags);
				Log.d("TAg Length", "" + tagArray.length());
				if (tagArray.length() == 1 && tagArray.get(0).equals("")) {
					linearTag.setVisibility(View.GONE);
				} else {
					if (tagArray.length() == 0) {
						linearTag.setVisibility(View.GONE);
					} else {
						// Items are joined with a comma and no space; the last item gets no
						// trailing comma.
						for (int m = 0; m < tagArray.length(); m++) {
							if (m == (tagArray.length() - 1))
								strTags = strTags + tagArray.get(m);
							else
								strTags = strTags + tagArray.get(m) + ",";
						}
						txtTag.setText(strTags);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				linearTag.setVisibility(View.GONE);
			}

			txtEventDetailgetDir.setOnClickListener(this);
			txtRegisterLink.setOnClickListener(this);
			txtLink.setOnClickListener(this);
			txtVisitBOS.setOnClickListener(this);
			// Columns 3 and 4 are the same start and end values kept in startDate and endDate for
			// the calendar entry.
			AppConstant.setTime(this, c.getLong(3), txtMonthYearEventDetail,
					txtDateEventDetail, txtEventDetailTime, c.getLong(4));

			// Column 18 is the attend flag: 0 shows "Attend" on dark gray; any other value shows
			// "Attending" in the action bar colour.
			if (c.getInt(18) == 0) {
				btnAttend.setText("Attend");
				btnAttend.setBackgroundColor(getResources().getColor(
						R.color.DarkGray));
				btnAttend.setBackgroundColor(getResources().getColor(
						R.color.DarkGray));
			} else {
				btnAttend.setText("Attending");
				btnAttend.setBackgroundColor(getResources().getColor(
						R.color.action_bar));
			}
			// Column 24 is the event link; its row is hidden when the link is empty.
			webLink = c.getString(24);
			if (webLink.equalsIgnoreCase(""))
				linearLink.setVisibility(View.GONE);
			else
				linearLink.setVisibility(View.VISIBLE);

			// The listener below opens its own EventDbAdapter instances, so closing these here
			// does not affect it.
			dbadapter.close();
			c.close();

			btnAttend.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@SuppressLint("InlinedApi")
				@Override
				public void onClick(View arg0) {
					// The button label is the only attendance state the listener checks, so the
					// strings "Attend" and "Attending" must match those set above.
					if (btnAttend.getText().toString().equals("Attend")) {
						btnAttend.setText("Attending");
						btnAttend.setBackgroundColor(getResources().getColor(
								R.color.action_bar));

						EventDbAdapter adapter = new EventDbAdapter(
								EventDetailActivity.this);
						// Sets the local flag to 1, then creates a calendar entry and stores its
						// id so un-attending can delete it. A calendar failure is caught, so the
						// server task and the list update still run.
						adapter.updateEvent(strEventId, 1);

						try {
							int calenderId = 0;
							calenderId = AppConstant
									.pushAppointmentsToCalender(
											EventDetailActivity.this,
											txtEventDetailName.getText()
													.toString(),
											txtEventDetailShortDesc.getText()
													.toString(),
											txtEventDetailLocation.getText()
													.toString(), 1, startDate,
											endDate);
							adapter.updateCalendarId(strEventId, calenderId);
						} catch (Exception e) {
							e.printStackTrace();
						}

						new WillAttendTask(EventDetailActivity.this,
								EventDetailActivity.this, strEventId, true)
								.execute();

						// Updates the static list in HomeFragment so its row shows the change; it
						// is skipped when no position was passed.
						if (position != -1) {
							HomeFragment.homeListItem.get(position)
									.setSelected(1);
							HomeFragment.adapter.notifyDataSetChanged();
						}
					} else {
						// Un-attending sends the server task first, then clears the local flag,
						// then deletes the calendar entry only when a nonzero id was stored for
						// the event.
						btnAttend.setText("Attend");
						btnAttend.setBackgroundColor(getResources().getColor(
								R.color.DarkGray));

						new WillAttendTask(EventDetailActivity.this,
								EventDetailActivity.this, strEventId, false)
								.execute();

						EventDbAdapter adapter = new EventDbAdapter(
								EventDetailActivity.this);
						adapter.updateEvent(strEventId, 0);
						try {
							int calenderId = adapter
									.getCalenderId(strEventId);
							if (calenderId != 0) {
								AppConstant.DeleteCalendarEntry(
										EventDetailActivity.this, calenderId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (position != -1) {
							HomeFragment.homeListItem.get(position)
									.setSelected(0);
							HomeFragment.adapter.notifyDataSetChanged();
						}
					}
				}
			});

			try {
				// Coordinates "0" count as absent. Otherwise the camera moves to the point over
				// 3000 ms, at zoom 12 with no tilt or bearing, and one marker is added.
				if (!strLat.equals("0") && !strLong.equals("0")) {
					LatLng curPosition = new LatLng(Double.valueOf(strLat),
							Double.valueOf(strLong));
					CameraPosition cp = new CameraPosition(curPosition, 12, 0, 0);
					googleMap.animateCamera(
							CameraUpdateFactory.newCameraPosition(cp), 3000,
							null);
					MarkerOptions marker = new MarkerOptions()
							.position(curPosition);
					googleMap.addMarker(marker);
				} else {
					// With no coordinates, both the map and the directions link are hidden.
					linearMapLayout.setVisibility(View.GONE);
					txtEventDetailgetDir.setVisibility(View.GONE);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			vto = txtDesc.getViewTreeObserver();
			// Hide the full description and "More" button when the short text is not ellipsized
			layOutListsner = new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// getLayout is null before the first layout pass, so the check waits for a
					// later callback. The listener stays registered and runs on every layout pass
					// until onDestroy removes it.
					Layout layout = txtDesc.getLayout();
					if (layout != null) {
						int lines = layout.getLineCount();
						if (lines > 0) {
							int ellipsisCount = layout
									.getEllipsisCount(lines - 1);
							if (ellipsisCount <= 0) {
								txtEventDetailDescFull.setVisibility(View.GONE);
								btnEventDetailDescMore.setVisibility(View.GONE);
							}
						}
					}
				}
			};
			vto.addOnGlobalLayoutListener(layOutListsner);
		} catch (Exception ex) {
			ex.printStackTrace();
			dbadapter.close();
			if (c != null)
				c.close();
		}
	}

	/**
	 * Every key is optional and defaults to "" or 0. Date strings go through
	 * AppConstant.getTimeStamp, and an empty date becomes 0. Tags and identifiers are stored as
	 * JSON array text. The image value passed on stays "".
	 */
	private void parseMessageAndUpdateDb() throws JSONException {
		String id = "", name = "", organizer = "", convenor = "", convenor_no = "", co_convenor = "", co_convenor_no = "", course_fees = "", created_by = "", pre_requisites = "", event_status = "";
		String long_desc = "", maximum_delegates = "", register_link = "", faculty = "", identifiers = "", speakers = "", link = "";
		String short_desc = "", location = "", image = "", tags;
		Double lat = 0.0, lng = 0.0;
		long created_date = 0, start_date = 0, end_date = 0, registration_last_date = 0;

		// A JSONException here or from the getJSONArray calls is thrown to onCreate, so the
		// database update is skipped.
		JSONObject dataObj = new JSONObject(strEventObj);
		Log.d("Parsing", "Called");
		if (dataObj.has("id"))
			id = dataObj.getString("id");
		if (dataObj.has("name"))
			name = dataObj.getString("name");
		if (dataObj.has("organizer"))
			organizer = dataObj.getString("organizer");

		if (dataObj.has("createdAt")) {
			if (dataObj.getString("createdAt").equals(""))
				created_date = 0;
			else
				created_date = AppConstant.getTimeStamp(dataObj
						.getString("createdAt"));
		}
		if (dataObj.has("convenor"))
			convenor = dataObj.getString("convenor");

		if (dataObj.has("convenor_no"))
			convenor_no = dataObj.getString("convenor_no");

		if (dataObj.has("co_convenor"))
			co_convenor = dataObj.getString("co_convenor");

		if (dataObj.has("co_convenor_no"))
			co_convenor_no = dataObj.getString("co_convenor_no");

		if (dataObj.has("course_fees"))
			course_fees = dataObj.getString("course_fees");

		if (dataObj.has("created_by"))
			created_by = dataObj.getString("created_by");

		if (dataObj.has("end_date")) {
			if (dataObj.getString("end_date").equals(""))
				end_date = 0;
			else
				end_date = AppConstant.getTimeStamp(dataObj
						.getString("end_date"));
		}

		if (dataObj.has("event_status"))
			event_status = dataObj.getString("event_status");

		if (dataObj.has("faculty"))
			faculty = dataObj.getString("faculty");

		if (dataObj.has("location"))
			location = dataObj.getString("location");

		// A missing lat or lng key parses as "0"; text that is not a number makes
		// Double.parseDouble throw, and onCreate catches it.
		lat = Double.parseDouble(dataObj.has("lat") ? dataObj
				.getString("lat") : "0");
		lng = Double.parseDouble(dataObj.has("lng") ? dataObj
				.getString("lng") : "0");

		if (dataObj.has("long_desc"))
			long_desc = dataObj.getString("long_desc");
		if (dataObj.has("maximum_delegates"))
			maximum_delegates = dataObj.getString("maximum_delegates");
		if (dataObj.has("pre_requisites"))
			pre_requisites = dataObj.getString("pre_requisites");

		if (dataObj.has("register_link"))
			register_link = dataObj.getString("register_link");
		if (dataObj.has("link"))
			link = dataObj.getString("link");

		if (dataObj.has("registration_last_date")) {
			if (dataObj.getString("registration_last_date").equals(""))
				registration_last_date = 0;
			else
				registration_last_date = AppConstant.getTimeStamp(dataObj
						.getString("registration_last_date"));
		}

		if (dataObj.has("short_desc"))
			short_desc = dataObj.getString("short_desc");

		if (dataObj.has("speakers"))
			speakers = dataObj.getString("speakers");

		if (dataObj.has("start_date")) {
			if (dataObj.getString("start_date").equals(""))
				start_date = 0;
			else
				start_date = AppConstant.getTimeStamp(dataObj
						.getString("start_date"));
		}
		if (dataObj.has("course_fees"))
			course_fees = dataObj.getString("course_fees");

		// The tags text stored here is what onCreate later parses back with new JSONArray.
		tags = dataObj.has("tags") ? dataObj.getJSONArray("tags").toString()
				: "";

		identifiers = dataObj.has("identifiers") ? dataObj.getJSONArray(
				"identifiers").toString() : "";
		Log.d("Delegates", "MAx Deligates" + maximum_delegates);
		try {
			// The arguments are positional and must stay in the order of updateEvent's parameters.
			// A failure is only logged, and onCreate then shows whatever row is already stored.
			dbadapter.updateEvent(id, name, organizer, created_date,
					start_date, end_date, location, lat, lng,
					registration_last_date, short_desc, long_desc,
					register_link, event_status, image, created_by, convenor,
					convenor_no, co_convenor, co_convenor_no, speakers,
					maximum_delegates, course_fees, faculty, pre_requisites,
					identifiers, tags, link);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Removes the listener added in onCreate; an exception here is caught and printed.
			txtDesc.getViewTreeObserver().removeGlobalOnLayoutListener(
					layOutListsner);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.txtEventDetailgetDir:
			// Builds a navigation URI from the stored text. Example: lat "12.9" and long "77.6"
			// give "google.navigation:q=12.9,77.6". The view is hidden when there are no
			// coordinates.
			intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("google.navigation:q=" + strLat + "," + strLong));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.txtEventDetailRegistrationLink:
			// Both URLs come from the cursor in onCreate; their rows are hidden when they are
			// empty.
			AppConstant.openUrl(this, webRegisterUrl);
			break;
		case R.id.txtEventDetailLink:
			AppConstant.openUrl(this, webLink);
			break;
		case R.id.txtEventDetailVisitBOS:
			// A fixed address, unlike the two links above, which come from the event.
			AppConstant.openUrl(this, "http://www.society.example/");
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The toolbar up arrow simply closes this screen.
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
