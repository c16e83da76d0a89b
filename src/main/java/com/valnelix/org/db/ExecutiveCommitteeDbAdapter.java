/*
 * Mirrors the executive committee in a local SQLite table of six columns. insertExCommitteeList
 * replaces the whole table from ExecutiveCommitteeListItem objects, and the other methods read it
 * back as cursors, a count or an item list ordered by id. Only insertExCommitteeList opens and
 * closes the shared ourDatabase; the other methods use it as it stands, so a caller must open it
 * first and close any cursor it receives.
 */
package com.valnelix.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.valnelix.org.model.ExecutiveCommitteeListItem;

import java.util.ArrayList;

public class ExecutiveCommitteeDbAdapter extends BaseDatabaseAdapter {
	static final String KEY_EX_COMMITTEE_ID = "id";
	static final String KEY_EX_COMMITTEE_NAME = "name";
	static final String KEY_EX_COMMITTEE_CONTACT = "contact";
	static final String KEY_EX_COMMITTEE_EMAIL = "email";
	static final String KEY_EX_COMMITTEE_IMAGE = "image";
	static final String KEY_EX_COMMITTEE_DESIGNATION = "designation";
		
	static final String[] ExCommiteeColumn = new String[] { KEY_EX_COMMITTEE_ID, KEY_EX_COMMITTEE_NAME, KEY_EX_COMMITTEE_CONTACT, KEY_EX_COMMITTEE_EMAIL, KEY_EX_COMMITTEE_IMAGE, KEY_EX_COMMITTEE_DESIGNATION };

	public ExecutiveCommitteeDbAdapter(Context c) {
		super(c);
		
	}

    
	/**
	 * Inserts a row with only the id set and returns the new row id, or -1 when SQLite rejects the
	 * row.
	 */
	public long insertExCommitteeData(String id) throws SQLException {
	
		ContentValues cv = new ContentValues();
		cv.put(KEY_EX_COMMITTEE_ID, id);
		return ourDatabase.insert("executivecommittee", null, cv);
	}
	public Cursor ExCommitteeData() {
	
		Cursor c = ourDatabase.query("executivecommittee", ExCommiteeColumn,
				null, null, null, null, null);
		return c;
	}
	
	public int getCount(){
		Cursor c = ourDatabase.query("executivecommittee", ExCommiteeColumn,
				null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * The id is bound as an argument; an unknown id gives an empty cursor.
	 */
	public Cursor getExCommittee(String strCommitteeId) {
	
		Cursor c = ourDatabase.query("executivecommittee", ExCommiteeColumn, KEY_EX_COMMITTEE_ID
				+ " = ?", new String[] { strCommitteeId }, null, null, null, null);
		
			return c;
	
	}

	public void insertExCommitteeList(ArrayList<ExecutiveCommitteeListItem> item) {
			
			open();
		// The delete and the inserts share one transaction, so a list that fails to insert keeps
		// the stored committee.
		ourDatabase.beginTransaction();
		try {
			
			resetTable();
			
			// The placeholders are bound by position, so the table's column order decides where
			// each value lands.
			String sql = "INSERT INTO "+ "executivecommittee" + " VALUES (?,?,?,?,?,?)";
			
			SQLiteStatement statement = ourDatabase.compileStatement(sql);
		   
		
		for(int i=0;i<item.size();i++){
			
			statement.clearBindings();
			// bindString throws on a null value, which skips setTransactionSuccessful and so rolls
			// back the delete.
			statement.bindString(1, item.get(i).getId());
			statement.bindString(2, item.get(i).getName());
			statement.bindString(3, item.get(i).getContact());
			statement.bindString(4, item.get(i).getEmail());
			statement.bindString(5, item.get(i).getImage());
			statement.bindString(6, item.get(i).getDesignation());
			statement.execute();

		}// end for
		statement.close();
		ourDatabase.setTransactionSuccessful();
		} finally {
		ourDatabase.endTransaction();
		close();
		}
	
	}
	
public ArrayList<ExecutiveCommitteeListItem> getExCommitteeList() {
	
	ArrayList<ExecutiveCommitteeListItem> homeListItems = new ArrayList<ExecutiveCommitteeListItem>();
	
	
	

	Cursor cursor = ourDatabase.query("executivecommittee",ExCommiteeColumn, 
			null, null, null, null,KEY_EX_COMMITTEE_ID);
	cursor.moveToFirst();
	
	while (!cursor.isAfterLast()) {

		ExecutiveCommitteeListItem home = new ExecutiveCommitteeListItem();
		
			// The reads follow ExCommiteeColumn, so designation comes from index 5 although it is
			// set third.
			home.setId(cursor.getString(0));
			home.setName(cursor.getString(1));
			home.setDesignation(cursor.getString(5));
			home.setContact(cursor.getString(2));
			home.setEmail(cursor.getString(3));
			home.setImage(cursor.getString(4));
			
		
		homeListItems.add(home);
		cursor.moveToNext();
	}

	cursor.close();
	return homeListItems;

}


	/**
	 * Deletes every row; insertExCommitteeList calls it inside its transaction.
	 */
	public void resetTable(){
		
		ourDatabase.execSQL("DELETE FROM "+ "executivecommittee"); 
	}

}
