/*
 * Lists events and lets the user mark each one as attending. Each row shows the event's dates,
 * name and location. Tapping the attend image flips the item's selected flag, stores it through
 * EventDbAdapter, adds or removes a device calendar entry through AppConstant, and sends the
 * change with WillAttendTask. homeList is the list the base ArrayAdapter displays, and filter
 * rebuilds it from arraylist, the full copy taken in the constructor.
 */
package com.valnelix.org.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.db.EventDbAdapter;
import com.valnelix.org.model.HomeListItems;
import com.valnelix.org.model.WillAttendTask;
import com.valnelix.org.util.AppConstant;

import java.util.ArrayList;
import java.util.Locale;

public class HomeListAdapter extends ArrayAdapter<HomeListItems> {
	Context context;

	private ArrayList<HomeListItems> homeList;
	private ArrayList<HomeListItems> arraylist;

	public HomeListAdapter(Context context, int textViewResourceId,
			ArrayList<HomeListItems> dashboard) {
		super(context, textViewResourceId, dashboard);
		this.context = context;
		this.homeList = dashboard;
		this.arraylist = new ArrayList<HomeListItems>();
		this.arraylist.addAll(dashboard);
	}

	public class ViewHolder {
        TextView txtMonthYearEvents, txtDateEvents, txtEvents, txtEventsTime,
				txtEventsLocation;
		CheckBox checkBoxToggleEvents;
		ImageView imgEventAttend;

	}

	/**
	 * Inflates a row and its ViewHolder only when convertView is null; otherwise it reuses the
	 * holder stored in the tag and rebinds every view from homeList.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.home_list_row, null);
			holder = new ViewHolder();

			holder.txtMonthYearEvents = (TextView) convertView
					.findViewById(R.id.txtMonthYearEvents);

			holder.txtDateEvents = (TextView) convertView
					.findViewById(R.id.txtDateEvents);

			holder.txtEvents = (TextView) convertView
					.findViewById(R.id.txtEvents);

			holder.txtEventsTime = (TextView) convertView
					.findViewById(R.id.txtEventsTime);

			holder.txtEventsLocation = (TextView) convertView
					.findViewById(R.id.txtEventsLocation);

			holder.checkBoxToggleEvents = (CheckBox) convertView
					.findViewById(R.id.checkBoxToggleEvents);

			holder.imgEventAttend = (ImageView) convertView
					.findViewById(R.id.imgEventAttend);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HomeListItems homeEventList = homeList.get(position);

		holder.imgEventAttend.setTag(position);

		holder.txtEventsLocation.setTag(position);

		// The item's start and end dates go to AppConstant.setTime together with the month-year,
		// date and time views it fills.
		AppConstant.setTime(context, homeEventList.getStartdate(),
				holder.txtMonthYearEvents, holder.txtDateEvents,
				holder.txtEventsTime, homeEventList.getEnd_date());

		holder.txtEvents.setText(homeEventList.getName());

		// An empty location also removes the address icon, which a recycled row may still carry.
		if (homeEventList.getLocation().equals("")) {

			holder.txtEventsLocation.setText("");
			holder.txtEventsLocation.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0);
		} else {
			holder.txtEventsLocation.setText(homeEventList.getLocation());
			holder.txtEventsLocation
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_address, 0, 0, 0);
		}
		
		// The image's selected state must match the item here, because the click handler reads it
		// to decide whether the tap attends or withdraws.
		if (homeEventList.getIsSelected()==1) {
			holder.imgEventAttend.setSelected(true);
			holder.imgEventAttend.setImageResource(R.drawable.bt_check);
		} else {
			holder.imgEventAttend.setSelected(false);
			holder.imgEventAttend.setImageResource(R.drawable.bt_uncheck);
		}
		holder.imgEventAttend.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Withdrawing: the item and the screen change first, then the task reports false
				// for this event, and then the database flag is set to 0.
				if (holder.imgEventAttend.isSelected()) {
					
					holder.imgEventAttend.setSelected(false);
					homeEventList.setSelected(0);
					notifyDataSetChanged();
					new WillAttendTask(context, holder.imgEventAttend, false,
							homeEventList.getEventId(),
							HomeListAdapter.this, position).execute();
					
					EventDbAdapter dbAdapterEvent = new EventDbAdapter(context);
					dbAdapterEvent.updateEvent(homeEventList.getEventId(), 0);
					
					try{
					// A calendar id of 0 means no entry was stored for the event, so nothing is
					// deleted; any failure is printed and ignored.
					int calenderId=dbAdapterEvent.getCalenderId(homeEventList.getEventId());
					if(calenderId!=0){
					AppConstant.DeleteCalendarEntry(context, calenderId);
					}
					}catch (Exception e) {
							e.printStackTrace();
						}
					
				} else {
					// Attending: the item and the database are set to 1 before the calendar entry
					// is made, so a calendar failure still leaves the attendance stored.
					holder.imgEventAttend.setSelected(true);
					homeEventList.setSelected(1);
					
					notifyDataSetChanged();
					
					EventDbAdapter dbAdapterEvent = new EventDbAdapter(context);
					dbAdapterEvent.updateEvent(homeEventList.getEventId(), 1);
					
					try {
						// The id returned by pushAppointmentsToCalender is saved against the
						// event, and the withdraw branch later reads it to delete the entry.
						dbAdapterEvent.updateCalendarId(homeEventList.getEventId(),AppConstant.pushAppointmentsToCalender(context, homeList.get(position).getName(), homeList.get(position).getShort_Desc(), homeList.get(position).getLocation(), 1, homeList.get(position).getStartdate(),homeList.get(position).getEnd_date()));
									
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The task runs last in this branch, after the calendar entry has been
					// attempted.
					new WillAttendTask(context, holder.imgEventAttend, true,
							homeEventList.getEventId(),
							HomeListAdapter.this, position).execute();
					
				}
			}
		});

		return convertView;
	}

	// Filters the list by event name
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		homeList.clear();
		// An empty search restores all items; otherwise only events whose lowercased name contains
		// the text are kept, so searching gala keeps an event named Spring Gala.
		if (charText.length() == 0) {
			homeList.addAll(arraylist);
		} else {
			for (HomeListItems cnl : arraylist) {
				if (cnl.getName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					homeList.add(cnl);
				}
			}
		}
		notifyDataSetChanged();
	}

}
