/*
 * Keeps a local SQLite table of events in step with lists of HomeListItems, and serves the rows
 * back as cursors, counts or item lists. insertEventList replaces the whole table in one
 * transaction and stores each row as synced. The two-argument updateEvent records an attendance
 * choice and clears isSync, so getUnSyncEvent returns that row until updateSyncedEvents sets
 * isSync back to 1. updateEvent, updateCalendarId, getCalenderId, insertEventList and
 * updateSyncedEvents open and close the shared ourDatabase themselves. The other methods use it as
 * it stands, so a caller opens it first and closes any cursor it receives.
 */
package com.valnelix.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valnelix.org.model.EventFilter;
import com.valnelix.org.model.HomeListItems;
import com.valnelix.org.util.AppConstant;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class EventDbAdapter extends BaseDatabaseAdapter{
	static final String KEY_EVENT_ID = "eventid";
	static final String KEY_EVENT_NAME = "name";
	static final String KEY_EVENT_ORGANIZER = "organizer";
	static final String KEY_EVENT_CREATED_ON = "created_on";
	static final String KEY_EVENT_START_DATE = "startdate";
	static final String KEY_EVENT_END_DATE = "end_date";
	static final String KEY_EVENT_LOCATION = "location";
	static final String KEY_EVENT_LAT = "lat";
	static final String KEY_EVENT_LONG = "long";
	static final String KEY_EVENT_REG_LAST_DATE = "registration_last_date";
	static final String KEY_EVENT_SHORT_DESC = "short_desc";
	static final String KEY_EVENT_LONG_DESC = "long_desc";
	static final String KEY_EVENT_REGISTER_LINK = "register_link";
	static final String KEY_EVENT_EVENT_STATUS = "event_status";
	static final String KEY_EVENT_IMAGE = "image";
	static final String KEY_EVENT_CREATED_BY = "created_by";
	static final String KEY_EVENT_CONVENOR = "Convenor";
	public static final String KEY_EVENT_CONVENOR_NO = "ConvenorNo";
	static final String KEY_EVENT_CO_CONVENOR = "Co_convenor";
	public static final String KEY_EVENT_CO_CONVENOR_NO = "CoConvenorNo";
	public static final String KEY_EVENT_SPEAKER = "Speakers";
	static final String KEY_EVENT_MAXIMUM_DELEGATES = "MaximumDelegates";
	static final String KEY_EVENT_COURSE_FEES = "Coursefees";
	static final String KEY_EVENT_FACULTY = "Faculty";
	static final String KEY_EVENT_PRE_REQUISITES = "Pre_requisites";
	static final String KEY_EVENT_ISSYNC = "isSync";
	static final String KEY_EVENT_IDENTIFIERS = "_v";
	static final String KEY_EVENT_TAGS = "tags";
	static final String KEY_EVENT_WILLATTEND = "willattend";
	static final String KEY_EVENT_LINK = "link";
	static final String KEY_EVENT_CALENDARID = "calendarId";

	/**
	 * Columns for eventData and getCount. They leave out willattend, isSync, calendarId, speakers
	 * and both convenor numbers, so cursors from eventData carry no attendance or sync state.
	 */
	static final String[] eventColumn = new String[] { KEY_EVENT_ID,
													   KEY_EVENT_NAME,
													   KEY_EVENT_ORGANIZER,
													   KEY_EVENT_CREATED_ON,
													   KEY_EVENT_START_DATE,
													   KEY_EVENT_END_DATE,
													   KEY_EVENT_LOCATION,
													   KEY_EVENT_LAT,
													   KEY_EVENT_LONG,
													   KEY_EVENT_REG_LAST_DATE,
													   KEY_EVENT_SHORT_DESC,
													   KEY_EVENT_LONG_DESC,
													   KEY_EVENT_REGISTER_LINK,
													   KEY_EVENT_EVENT_STATUS,
													   KEY_EVENT_IMAGE,
													   KEY_EVENT_CREATED_BY,
													   KEY_EVENT_CONVENOR,
													   KEY_EVENT_CO_CONVENOR,
													   KEY_EVENT_MAXIMUM_DELEGATES,
													   KEY_EVENT_COURSE_FEES,
													   KEY_EVENT_FACULTY,
													   KEY_EVENT_PRE_REQUISITES,
													   KEY_EVENT_IDENTIFIERS,
													   KEY_EVENT_TAGS,
													   KEY_EVENT_LINK,
													   
	};
	
	
	public EventDbAdapter(Context c) {
		super(c);
	}
	
	
	/**
	 * Inserts a row with only the id set, leaving the other columns to the table's defaults. It
	 * does not open the database itself, and insert returns the new row id, or -1 when SQLite
	 * rejects the row.
	 */
	public long insertEventData(String eventId) throws SQLException {
		
		ContentValues cv = new ContentValues();
		cv.put(KEY_EVENT_ID, eventId);
		return ourDatabase.insert("events", null, cv);
	}
	/**
	 * Returns every event row in table order; the caller owns the cursor and must close it.
	 */
	public Cursor eventData() {

		Cursor c = ourDatabase.query("events", eventColumn,
				null, null, null, null, null);
		return c;
	}
	
	/**
	 * Runs the full eventData query only to read the cursor size, then closes the cursor; an empty
	 * table gives 0.
	 */
	public int getCount(){
		Cursor c = ourDatabase.query("events", eventColumn,
				null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Returns one tags value per row, duplicates included; each value is the JSON array text that
	 * getEventsByTags parses.
	 */
	public Cursor getTags(){
		String[] column = new String[] { KEY_EVENT_TAGS};
		Cursor c = ourDatabase.query("events", column,
				null, null, null, null, null);
		return c;
	}

	public Cursor getEvent(String strEventId) {
		Log.d("GEtting Event", "Called");
		// Callers reading this cursor by position depend on this order; for example, index 17 is
		// tags and index 18 is willattend.
		String[] column = new String[] { KEY_EVENT_ID, KEY_EVENT_NAME,	KEY_EVENT_ORGANIZER, KEY_EVENT_START_DATE,	KEY_EVENT_END_DATE, KEY_EVENT_REG_LAST_DATE,	KEY_EVENT_LOCATION, KEY_EVENT_LAT, KEY_EVENT_LONG, KEY_EVENT_SHORT_DESC,	KEY_EVENT_LONG_DESC, KEY_EVENT_CONVENOR, KEY_EVENT_CO_CONVENOR, KEY_EVENT_REGISTER_LINK, KEY_EVENT_COURSE_FEES, KEY_EVENT_FACULTY, KEY_EVENT_MAXIMUM_DELEGATES, KEY_EVENT_TAGS, KEY_EVENT_WILLATTEND, KEY_EVENT_CONVENOR_NO, KEY_EVENT_FACULTY,KEY_EVENT_PRE_REQUISITES, KEY_EVENT_CONVENOR_NO, KEY_EVENT_CO_CONVENOR_NO, KEY_EVENT_LINK };

		// The id is passed as a bound argument, so it needs no quoting, and an unknown id gives an
		// empty cursor rather than null.
		Cursor c = ourDatabase.query("events", column, KEY_EVENT_ID
				+ " = ?", new String[] { strEventId }, null, null, null, null);

		return c;

	}
	
	public int getPastCount() {
		
		String[] column = new String[] { KEY_EVENT_START_DATE };
		
		// The current timestamp is joined into the SQL text and compared with startdate. With
		// stored start dates 100 and 300 and a timestamp of 200, the count is 1.
		Cursor c = ourDatabase.query("events", column,
				KEY_EVENT_START_DATE + " < " +AppConstant.getCurrentTimeStamps(), null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Setting isSync to 0 is what puts the row into getUnSyncEvent. An id with no row changes
	 * nothing and, unlike the longer overload, adds no row.
	 */
	public void updateEvent(String eventId, int willAttend) throws SQLException {
		
		open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_EVENT_WILLATTEND, willAttend);
		cv.put(KEY_EVENT_ISSYNC, 0);

		ourDatabase.update("events", cv, KEY_EVENT_ID
				+ " = ?", new String[] { eventId });
		close();

	}
	/**
	 * Overwrites the listed columns of the row with this eventid. willattend, isSync and
	 * calendarId keep their values. When no row has the id, the event is inserted as a new row,
	 * not attended and synced, as insertEventList stores it.
	 */
	public void updateEvent(String eventId, String name, String organizer, long created_date, long start_date, long end_date, String location, 
			Double lat, Double lng, long registration_last_date, String short_Desc, String long_Desc, String registerLink, String eventStatus, 
			String image, String createdBy, String convenor, String convenor_no, String co_convenor, String co_convenor_no, String speakers, 
			String maximum_delegates, String course_fees, String faculty, String pre_requisites, String identifiers, String tags, String strLink) {
		Log.d("Update", "Called");
		open();
		ContentValues cv = new ContentValues();
		cv.put(KEY_EVENT_ID, eventId);
		cv.put(KEY_EVENT_NAME, name);
		cv.put(KEY_EVENT_ORGANIZER,organizer);
		cv.put(KEY_EVENT_CREATED_ON, created_date);
		cv.put(KEY_EVENT_START_DATE, start_date);
		cv.put(KEY_EVENT_END_DATE, end_date);
		cv.put(KEY_EVENT_LOCATION, location);
		cv.put(KEY_EVENT_LAT, lat);
		cv.put(KEY_EVENT_LONG, lng);
		cv.put(KEY_EVENT_REG_LAST_DATE, registration_last_date);
		cv.put(KEY_EVENT_SHORT_DESC, short_Desc);
		cv.put(KEY_EVENT_LONG_DESC, long_Desc);
		cv.put(KEY_EVENT_REGISTER_LINK, registerLink);
		cv.put(KEY_EVENT_EVENT_STATUS, eventStatus);
		cv.put(KEY_EVENT_IMAGE, image);
		cv.put(KEY_EVENT_CREATED_BY, createdBy);
		cv.put(KEY_EVENT_CONVENOR, convenor);
		cv.put(KEY_EVENT_CONVENOR_NO, convenor_no);
		cv.put(KEY_EVENT_CO_CONVENOR, co_convenor);
		cv.put(KEY_EVENT_CO_CONVENOR_NO, co_convenor_no);
		cv.put(KEY_EVENT_SPEAKER, speakers);
		cv.put(KEY_EVENT_MAXIMUM_DELEGATES, maximum_delegates);
		cv.put(KEY_EVENT_COURSE_FEES, course_fees);
		cv.put(KEY_EVENT_FACULTY, faculty);
		cv.put(KEY_EVENT_PRE_REQUISITES, pre_requisites);
		cv.put(KEY_EVENT_IDENTIFIERS, identifiers);
		cv.put(KEY_EVENT_TAGS, tags);
		cv.put(KEY_EVENT_LINK, strLink);
		
		// update returns how many rows matched. The three extra values go into cv only after a
		// miss, so they reach a new row and never touch a stored one.
		if (ourDatabase.update("events", cv, KEY_EVENT_ID
				+ " = ?", new String[] { eventId }) == 0) {
			cv.put(KEY_EVENT_WILLATTEND, 0);
			cv.put(KEY_EVENT_ISSYNC, 1);
			cv.put(KEY_EVENT_CALENDARID, 0);
			ourDatabase.insert("events", null, cv);
		}
		close();
		
	}
	/**
	 * Gives 0 both when no row has the id and when the row still holds the calendarId of 0 written
	 * by the inserts, so 0 means no calendar entry either way.
	 */
	public int getCalenderId(String strEventId) throws SQLException{
		open();
		
		int calId=0;
		String[] column = new String[] { KEY_EVENT_CALENDARID};
		Cursor c = ourDatabase.query("events",column, KEY_EVENT_ID
				+ " = ?", new String[] { strEventId }, null, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			calId  = c.getInt(0);
			
		}
		c.close();
		close();
		return calId;

	}
	
	/**
	 * Changes only calendarId and leaves isSync as it was, so saving a calendar id does not queue
	 * the event for sync.
	 */
	public void updateCalendarId(String eventId, long calId) throws SQLException {
		open();

		ContentValues cv = new ContentValues();
		cv.put(KEY_EVENT_CALENDARID, calId);
		

		ourDatabase.update("events", cv, KEY_EVENT_ID
				+ " = ?", new String[] { eventId });
		close();

	}
	

	/**
	 * Replaces the table's contents with the given list; an empty list leaves the table empty.
	 * resetTable runs inside the transaction, so a list that fails to insert keeps the old rows.
	 */
	public void insertEventList(ArrayList<HomeListItems> item) throws Exception {
		
		
					open();
					// A single transaction around the delete and all rows gives one commit instead of
					// one per insert, and a row that fails leaves the stored events as they were.
					ourDatabase.beginTransaction();
					try {
					resetTable();
					// The 31 placeholders are bound by position, so the events table's column
					// order decides where each value lands. After clearBindings, a position left
					// unbound is stored as NULL.
					String sql = "INSERT INTO "
							+ "events" + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
					
					// Compiled once and rebound for each row, so the insert is not parsed again
					// per event.
					SQLiteStatement statement = ourDatabase.compileStatement(sql);
					
					Log.d("Inserted", "List");

					for (int i = 0; i < item.size(); i++) {
						// column 15 (image) is left unbound
						statement.clearBindings();
						// bindString throws IllegalArgumentException on null, so a null field in
						// any item stops the loop, and the finally block then rolls back the
						// delete and the rows already inserted.
						statement.bindString(1, item.get(i).getEventId());
						statement.bindString(2, item.get(i).getName());
						statement.bindString(3, item.get(i).getOrganizer());
						statement.bindLong(4, item.get(i).getCreated_on());
						statement.bindLong(5, item.get(i).getStartdate());
						statement.bindLong(6, item.get(i).getEnd_date());
						statement.bindString(7, item.get(i).getLocation());
						statement.bindDouble(8, item.get(i).getLat());
						statement.bindDouble(9, item.get(i).getLng());
						statement.bindLong(10, item.get(i).getRegistration_last_date());
						statement.bindString(11, item.get(i).getShort_Desc());
						statement.bindString(12, item.get(i).getLong_Desc());
						statement.bindString(13, item.get(i).getRegisterLink());
						statement.bindString(14, item.get(i).getEventStatus());
						statement.bindString(16, item.get(i).getCreatedBy());
						statement.bindString(17, item.get(i).getConvenor());
						statement.bindString(18, item.get(i).getConvenorNo());
						statement.bindString(19, item.get(i).getCo_convenor());
						statement.bindString(20, item.get(i).getCo_Convenor_No());
						statement.bindString(21, item.get(i).getSpeakers());
						statement.bindString(22, item.get(i).getMaximum_Delegates());
						statement.bindString(23, item.get(i).getCourse_fees());
						statement.bindString(24, item.get(i).getFaculty());
						statement.bindString(25, item.get(i).getPre_requisites());
						statement.bindString(26, item.get(i).getIdentifiers());
						statement.bindString(27, item.get(i).getTags());
						statement.bindLong(28, item.get(i).getIsSelected());
						// These constants match the isSync of 1 and calendarId of 0 that
						// updateEvent's insert path writes for a new row.
						statement.bindLong(29, 1);
						statement.bindLong(30, 0);
						statement.bindString(31, item.get(i).getLink());
						
						statement.execute();
					}// end for

					statement.close();

					// Without setTransactionSuccessful, endTransaction rolls back the delete and all
					// the inserts.
					ourDatabase.setTransactionSuccessful();
					} finally {
					ourDatabase.endTransaction();
					close();
					}
	}
		
	
	/**
	 * Loads every event ordered by start date ascending. An empty table yields an empty list,
	 * because moveToFirst on no rows leaves isAfterLast true.
	 */
	public ArrayList<HomeListItems> getEventList() {
		ArrayList<HomeListItems> homeListItems = new ArrayList<HomeListItems>();
		
		String[] column = new String[] { KEY_EVENT_ID, KEY_EVENT_NAME,	KEY_EVENT_LOCATION, KEY_EVENT_SHORT_DESC, 
				KEY_EVENT_START_DATE, KEY_EVENT_WILLATTEND, KEY_EVENT_END_DATE, KEY_EVENT_CALENDARID, KEY_EVENT_TAGS };

		Cursor cursor = ourDatabase.query("events",column, 
				null, null, null, null, KEY_EVENT_START_DATE + " ASC ");
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {

			HomeListItems home = new HomeListItems();
			
				// The indexes follow the column array above, so reordering that array means
				// renumbering these reads.
				home.setEventid(cursor.getString(0));
				home.setName(cursor.getString(1));
				home.setLocation(cursor.getString(2));
				home.setShort_Desc(cursor.getString(3));
				home.setStartdate(cursor.getLong(4));
				home.setSelected(cursor.getInt(5));
				home.setEndDate(cursor.getLong(6));
				home.setTags(cursor.getString(8));
			
			homeListItems.add(home);
			cursor.moveToNext();
		}

		cursor.close();
		return homeListItems;

	}
	
	/**
	 * Returns id and willattend for rows with isSync 0, which the two-argument updateEvent sets;
	 * the caller closes the cursor.
	 */
	public Cursor getUnSyncEvent(){
	
		String[] column = new String[] {KEY_EVENT_ID, KEY_EVENT_WILLATTEND };
		Cursor c = ourDatabase.query("events", column,KEY_EVENT_ISSYNC + "= 0", null, null, null, null);
		
		return c;
	}
	
	public void updateEventsAttending() {
		
		open();
		close();
	}

	
	/**
	 * Deletes every event row without opening the database or starting a transaction, so
	 * insertEventList can run it inside its own transaction.
	 */
	public void resetTable(){
		ourDatabase.execSQL("DELETE FROM "+ "events"); 
	}
	
	/**
	 * Sets isSync to 1 one id at a time, each as its own statement outside any transaction. An id
	 * with no row logs 0 and changes nothing, and an empty list only opens and closes the
	 * database.
	 */
	public void updateSyncedEvents(ArrayList<String> events){
		open();
		
		for(int i =0 ; i< events.size();i++){
		
			ContentValues cv = new ContentValues();
			cv.put(KEY_EVENT_ISSYNC, 1);
			int row = ourDatabase.update("events", cv, KEY_EVENT_ID
					+ " = ?", new String[] { events.get(i) });
			
			  Log.d("Updated", ""+"row "+row);
		}
		close();
		
	}
	/**
	 * For each selected filter it scans every row, parses tags as a JSON array and keeps ids whose
	 * array holds an element equal to getcityName, compared case-sensitively. For example, tags
	 * ["A","B"] with filters A and B both selected adds the id twice, and the HashSet step below
	 * collapses the pair.
	 */
	public ArrayList<HomeListItems> getEventsByTags(
			ArrayList<EventFilter> eventFilterList) {
		
		ArrayList<String> eventId = new ArrayList<String>();
		
		String[] column = new String[] { KEY_EVENT_ID, KEY_EVENT_TAGS};
		for(int i=0;i < eventFilterList.size();i++)
		{
			if(eventFilterList.get(i).isSelected())
			{
				Cursor c = ourDatabase.query("events",column, null, null, null, null, null);
				
				if(c.getCount()>0)
				{
					c.moveToFirst();
					
					while(!c.isAfterLast())
					{
						
						try {
							
							// Tags that are not valid JSON throw JSONException, which is printed
							// and skips only that row.
							JSONArray jsonArray = new JSONArray(c.getString(1));
							
							
							for(int j=0;j<jsonArray.length();j++)
							{
								if(eventFilterList.get(i).getcityName().equals(jsonArray.getString(j)))
								{
									eventId.add(c.getString(0));
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						c.moveToNext();
					}
				}
				
				c.close();
			}
		}
		
		// drop duplicate event ids
		HashSet<String> hashSet = new HashSet<String>();
		hashSet.addAll(eventId);
		eventId.clear();
		// Copying through the HashSet drops the scan order, so the ids come back in hash order.
		eventId.addAll(hashSet);
		
		ArrayList<HomeListItems> homeListItems = new ArrayList<HomeListItems>();
		
		String[] column1 = new String[] { KEY_EVENT_ID, KEY_EVENT_NAME,	KEY_EVENT_LOCATION, KEY_EVENT_SHORT_DESC, KEY_EVENT_START_DATE, KEY_EVENT_WILLATTEND, KEY_EVENT_END_DATE, KEY_EVENT_CALENDARID};
		
		
		// If no filter is selected or nothing matches, eventId is empty and an empty list is
		// returned.
		if(eventId.size()>0)
		{
		for(int j = 0;j<eventId.size();j++)
		{
		// One query runs per id, so the ASC ordering applies only within one id. The returned list
		// follows the HashSet order rather than start date, and, unlike getEventList, the items
		// carry no tags.
		Cursor cursor = ourDatabase.query("events",column1, KEY_EVENT_ID
					+ " = ?", new String[] { eventId.get(j) }, null, null, KEY_EVENT_START_DATE + " ASC ");
			
		cursor.moveToFirst();
		
			while (!cursor.isAfterLast()) {
	
				HomeListItems home = new HomeListItems();
					home.setEventid(cursor.getString(0));
					home.setName(cursor.getString(1));
					home.setLocation(cursor.getString(2));
					home.setShort_Desc(cursor.getString(3));
					home.setStartdate(cursor.getLong(4));
					home.setSelected(cursor.getInt(5));
					home.setEndDate(cursor.getLong(6));
				
				homeListItems.add(home);
				cursor.moveToNext();
			}
		
			cursor.close();
		}
		
	}
		
		return homeListItems;
	}

}
