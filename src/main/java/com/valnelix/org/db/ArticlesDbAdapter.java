/*
 * Reads and writes the locally cached articles table through the shared SQLite handle inherited
 * from BaseDatabaseAdapter. insertArticleList opens the database itself, replaces the whole table
 * in one transaction and closes the database again. The other methods use ourDatabase as it
 * stands, so open() must have been called on this instance first and close() afterwards. Methods
 * that return a Cursor leave it open for the caller to close; the count and list methods close
 * theirs.
 */
package com.valnelix.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import com.valnelix.org.model.ArticlesListItem;
import com.valnelix.org.util.AppConstant;

import java.util.ArrayList;

public class ArticlesDbAdapter extends BaseDatabaseAdapter {

	public ArticlesDbAdapter(Context context) {
		super(context);
	}

	/**
	 * Column names must match the articles table created in BaseDatabaseAdapter.DbHelper.onCreate,
	 * and cursor indexes below follow the order in which columns are requested.
	 */
	static final String KEY_ARTICLE_ID = "articleid";
	static final String KEY_ARTICLE_NAME = "articlename";
	static final String KEY_ARTICLE_CREATED_ON = "created_on";
	static final String KEY_ARTICLE_SHORT_DESC = "short_desc";
	static final String KEY_ARTICLE_LONG_DESC = "long_desc";
	static final String KEY_ARTICLE_STATUS = "article_status";
	static final String KEY_ARTICLE_CREATED_BY = "created_by";
	static final String KEY_ARTICLE_V = "_v";
	static final String KEY_ARTICLE_TAGS = "tags";
	static final String KEY_ARTICLE_URL = "url";

	static final String[] articleColumn = { KEY_ARTICLE_ID,
			KEY_ARTICLE_NAME, KEY_ARTICLE_CREATED_ON, KEY_ARTICLE_SHORT_DESC,
			KEY_ARTICLE_LONG_DESC, KEY_ARTICLE_STATUS, KEY_ARTICLE_CREATED_BY,
			KEY_ARTICLE_V, KEY_ARTICLE_TAGS, KEY_ARTICLE_URL };


	// ---------------insert article Data

	public long insertArticleData(String articleId) throws SQLException {


		// Only the id column is set, so the other nine columns stay NULL; the table has no key, so
		// repeating an id adds another row.
		ContentValues cv = new ContentValues();
		cv.put(KEY_ARTICLE_ID, articleId);
		return ourDatabase.insert(TABLE_ARTICLES, null, cv);
	}

	// ---get all articles---
	public Cursor articleData() {

		// Returns every row with all ten columns in table order; the caller owns the cursor and
		// must close it.
		Cursor cursor = ourDatabase.query(TABLE_ARTICLES, articleColumn, null,
				null, null, null, null);

		return cursor;

	}

	public int getCount() {

		// Fetches all rows only to count them, then closes the cursor; an empty table gives 0.
		Cursor mCursor = ourDatabase.query(TABLE_ARTICLES, articleColumn, null,
				null, null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	// ---get one article's details---
	public Cursor getArticle(String strArticleId) {
		// Matches by bound parameter, so the id is not spliced into the SQL; with no key, more
		// than one row can match.
		String[] column = { KEY_ARTICLE_ID, KEY_ARTICLE_NAME,
				KEY_ARTICLE_CREATED_ON, KEY_ARTICLE_SHORT_DESC,
				KEY_ARTICLE_LONG_DESC, KEY_ARTICLE_STATUS, KEY_ARTICLE_CREATED_BY,
				KEY_ARTICLE_V, KEY_ARTICLE_TAGS, KEY_ARTICLE_URL };
		Cursor cursor = ourDatabase.query(TABLE_ARTICLES, column,
				KEY_ARTICLE_ID + " = ?", new String[] { strArticleId }, null,
				null, null, null);


		return cursor;
	}


	public int getArticlesPastCount() {
		
		String[] column = { KEY_ARTICLE_CREATED_ON };
		// Counts rows whose created_on is lower than the value from
		// AppConstant.getCurrentTimeStamps(), which is concatenated directly into the WHERE text
		// rather than bound.
		Cursor mCursor = ourDatabase.query(TABLE_ARTICLES, column, KEY_ARTICLE_CREATED_ON+" < "+ AppConstant.getCurrentTimeStamps() , null, null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	public void insertArticleList(ArrayList<ArticlesListItem> item) {
		// Opening here replaces ourHelper and ourDatabase, and the close in the finally block
		// leaves this adapter closed even if the caller had opened it beforehand.
		open();
		// The delete and the inserts share one transaction, so a list that fails to insert keeps
		// the stored articles.
		ourDatabase.beginTransaction();
		try {
		resetTable();
		// Positional INSERT with no column list: the ten placeholders must follow the articles
		// table's column order, so adding or reordering a column in onCreate breaks this
		// statement.
		String sql = "INSERT INTO articles VALUES (?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = ourDatabase.compileStatement(sql);

		// One compiled statement is reused per item; clearBindings drops the previous row's values
		// before rebinding. bindString rejects null, so any null field throws, skips
		// setTransactionSuccessful and rolls back the whole list.
		for (int i = 0; i < item.size(); i++) {
			statement.clearBindings();
			statement.bindString(1, item.get(i).getArticlesId());
			statement.bindString(2, item.get(i).getArticleName());
			statement.bindLong(3, item.get(i).getCreatedOn());
			statement.bindString(4, item.get(i).getShortDescription());
			statement.bindString(5, item.get(i).getLongDescription());
			statement.bindString(6, item.get(i).getArticleStatus());
			statement.bindString(7, item.get(i).getCreatedBy());
			statement.bindString(8, item.get(i).getV());
			statement.bindString(9, item.get(i).getTags());
			statement.bindString(10, item.get(i).getUrl());
			statement.execute();

		}
		statement.close();
		ourDatabase.setTransactionSuccessful();
		} finally {
		ourDatabase.endTransaction();
		close();
		}
	}

	public ArrayList<ArticlesListItem> getArticleList() {
		ArrayList<ArticlesListItem> homeListItems = new ArrayList<ArticlesListItem>();

		// Select All Query
		String[] column = { KEY_ARTICLE_ID, KEY_ARTICLE_NAME,
				KEY_ARTICLE_SHORT_DESC, KEY_ARTICLE_CREATED_ON };
		// Only four columns are read, sorted by created_on ascending so the oldest article comes
		// first.
		Cursor cursor = ourDatabase.query(TABLE_ARTICLES, column, null, null,
				null, null, KEY_ARTICLE_CREATED_ON + " ASC ");

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ArticlesListItem home = new ArticlesListItem();
			home.setArticleid(cursor.getString(0));
			home.setArticleName(cursor.getString(1));
			home.setShort_Desc(cursor.getString(2));
			home.setCreatedOn(cursor.getLong(3));
			homeListItems.add(home);
			cursor.moveToNext();
		}
		cursor.close();
		return homeListItems;
	}

	/**
	 * Deletes every row but keeps the table; like the other queries it needs ourDatabase to be
	 * open.
	 */
	public void resetTable() {
		ourDatabase.execSQL("DELETE FROM " + TABLE_ARTICLES);
	}

}
