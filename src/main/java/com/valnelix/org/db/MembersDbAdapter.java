/*
 * Keeps a member directory in a local SQLite table of six columns with no id. insertMemberList
 * replaces the table wholesale from MemberListItem objects. getMemberList pages through it 100
 * rows at a time, and getMemberListSearch filters it by a substring across five fields. Only
 * insertMemberList opens and closes the shared ourDatabase, so a caller opens it before using the
 * other methods.
 */
package com.valnelix.org.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valnelix.org.model.MemberListItem;

import java.util.ArrayList;

public class MembersDbAdapter extends BaseDatabaseAdapter {
	
	static final String KEY_EX_MEMBERS_NAME = "name";
	static final String KEY_EX_MEMBERS_CONTACT = "contact";
	static final String KEY_EX_MEMBERS_EMAIL = "email";
	static final String KEY_EX_MEMBERS_IMAGE = "image";
	static final String KEY_EX_MEMBERS_EDUCATION = "education";
	static final String KEY_EX_MEMBERS_CONTACT_1 = "contact1";
	
	static final String[] MembersColumn = new String[] { KEY_EX_MEMBERS_NAME, KEY_EX_MEMBERS_CONTACT, KEY_EX_MEMBERS_EMAIL, KEY_EX_MEMBERS_IMAGE, KEY_EX_MEMBERS_EDUCATION, KEY_EX_MEMBERS_CONTACT_1 };

	public MembersDbAdapter(Context c) {
		super(c);
	}
	
	public Cursor getMemberData() {
		
		Cursor c = ourDatabase.query("members", MembersColumn,
				null, null, null, null, null);
		return c;
	}
	
	public int getCount() {
		Cursor c = ourDatabase.query("members", MembersColumn,
				null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	
	public void insertMemberList(ArrayList<MemberListItem> item) {
			
			open();
		// The delete and the inserts share one transaction, so a list that fails to insert keeps
		// the stored members.
		ourDatabase.beginTransaction();
		try {
			
			resetTable();
			
			// The placeholders are bound by position, so the members table's column order decides
			// where each value lands.
			String sql = "INSERT INTO "+ "members" + " VALUES (?,?,?,?,?,?)";
			
			SQLiteStatement statement = ourDatabase.compileStatement(sql);
			
		   
		
		for(int i=0;i<item.size();i++){

			statement.clearBindings();
			// bindString throws on a null value, which skips setTransactionSuccessful, so the old
			// members stay.
			statement.bindString(1, item.get(i).getName());
			statement.bindString(2, item.get(i).getContact());
			statement.bindString(3, item.get(i).getEmail());
			statement.bindString(4, item.get(i).getImage());
			statement.bindString(5, item.get(i).getEducation());
			statement.bindString(6, item.get(i).getContact1());
			statement.execute();

		}// end for
		statement.close();
		ourDatabase.setTransactionSuccessful();
		} finally {
		ourDatabase.endTransaction();
		close();
		}
	
	}
	
	/**
	 * getItemFrom is an offset: 0 returns the first 100 rows and 100 returns rows 101 to 200, and
	 * an offset past the end gives an empty list. With no ORDER BY, pages follow SQLite's table
	 * order.
	 */
	public ArrayList<MemberListItem> getMemberList(int getItemFrom) {
		
		ArrayList<MemberListItem> homeListItems = new ArrayList<MemberListItem>();
		
		// offset,count
		String limit = getItemFrom+","+"100";
		
		Cursor cursor = ourDatabase.query("members",MembersColumn, 
				null, null, null, null,null, limit);
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {

			MemberListItem home = new MemberListItem();
			
				home.setName(cursor.getString(0));
				home.setContact(cursor.getString(1));
				home.setEmail(cursor.getString(2));
				home.setImage(cursor.getString(3));
				home.setEducation(cursor.getString(4));
				home.setContact1(cursor.getString(5));
			
			homeListItems.add(home);
			cursor.moveToNext();
		}
	
		cursor.close();
		return homeListItems;
	
	}
	
	public ArrayList<MemberListItem> getMemberListSearch(String strSearchText) {
		Log.d("SIZE", strSearchText);
		ArrayList<MemberListItem> homeListItems = new ArrayList<MemberListItem>();
		
		// The text is wrapped in % wildcards and bound five times, once per LIKE. A % or _ typed
		// by the user also acts as a wildcard.
		String searchString = "%"+strSearchText+"%";
		
		// Each column is lowered but the search text is not, so "ann" finds "Anna" while "Ann"
		// matches no row. SELECT * is read by index 0 to 5 below, so this relies on the table's
		// column order matching MembersColumn.
		Cursor cursor = ourDatabase.rawQuery("SELECT * FROM members WHERE LOWER(name)  LIKE ? OR LOWER(education) LIKE ? OR LOWER(email) LIKE ? OR LOWER(contact1) LIKE ? OR LOWER(contact) LIKE ?;", new String[] { searchString, searchString, searchString, searchString, searchString });
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {

			MemberListItem home = new MemberListItem();
		
				home.setName(cursor.getString(0));
				home.setContact(cursor.getString(1));
				home.setEmail(cursor.getString(2));
				home.setImage(cursor.getString(3));
				home.setEducation(cursor.getString(4));
				home.setContact1(cursor.getString(5));
	
			
			homeListItems.add(home);
			cursor.moveToNext();
		}
	
		cursor.close();
		return homeListItems;
	
	}


	/**
	 * Deletes every member without opening the database, so insertMemberList runs it inside its
	 * transaction.
	 */
	public void resetTable(){
		
		ourDatabase.execSQL("DELETE FROM "+ "members"); 
	}
	
	

}
