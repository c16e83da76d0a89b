/*
 * Owns the app's single SQLite database: table name constants, the DbHelper that creates the
 * schema, and the open, close and delete operations that table-specific adapters such as
 * ArticlesDbAdapter inherit. A subclass constructor stores the context, open() builds a fresh
 * DbHelper and obtains a writable database, and the subclass then runs queries on ourDatabase
 * until close(). DbHelper creates all eight tables on first use and, when DATABASE_VERSION goes
 * up, drops and recreates all of them, discarding any cached rows. The context is static, so every
 * adapter instance shares it and the last one constructed wins.
 */
package com.valnelix.org.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDatabaseAdapter {

	/**
	 * Table names used both in the CREATE and DROP statements below and by subclasses in their
	 * queries; renaming one changes which table existing data lives in.
	 */
	public static final String TABLE_EVENTS = "events";

	public static final String TABLE_ARTICLES = "articles";

	public static final String TABLE_EX_COMMITTEE = "executivecommittee";

	public static final String TABLE_EX_MEMBER = "members";

	public static final String TABLE_DIALOG = "chatgroup";
	public static final String TABLE_CHAT = "chat";

	public static final String TABLE_CATEGORY = "category";
	public static final String TABLE_CATEGORY_ANSWER = "answer";


	/**
	 * Static and overwritten by every constructor call; deleteDB and open read whichever context
	 * was stored last, so an adapter must have been constructed before either is used.
	 */
	public static Context ourContext;
	/**
	 * Null until open() runs on this instance; subclass methods that query it need open() first.
	 */
	public SQLiteDatabase ourDatabase;
	public DbHelper ourHelper;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * drops all tables.
	 */
	public static final int DATABASE_VERSION = 6;
	public static String DATABASE_NAME = "ValnelixDatabase";

	public BaseDatabaseAdapter(Context context) {
		ourContext = context;
	}

	/**
	 * SQLiteOpenHelper subclass for DATABASE_NAME at DATABASE_VERSION; onCreate runs only when the
	 * database file does not yet exist, the first time a readable or writable database is
	 * requested.
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Builds each CREATE TABLE statement by appending column definitions; none of the tables
		 * declares a primary key or unique constraint, so duplicate rows are possible in all of
		 * them.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			StringBuilder strEventBuilder = new StringBuilder();
			strEventBuilder.append("CREATE TABLE ");
			strEventBuilder.append(TABLE_EVENTS);
			strEventBuilder.append('(');
			strEventBuilder.append("eventid TEXT,");
			strEventBuilder.append("name TEXT,");
			strEventBuilder.append("organizer TEXT,");
			strEventBuilder.append("created_on INTEGER,");
			strEventBuilder.append("startdate INTEGER,");
			strEventBuilder.append("end_date INTEGER ,");
			strEventBuilder.append("location INTEGER ,");
			strEventBuilder.append("lat DOUBLE ,");
			strEventBuilder.append("long DOUBLE ,");
			strEventBuilder.append("registration_last_date TEXT ,");
			strEventBuilder.append("short_desc TEXT ,");
			strEventBuilder.append("long_desc TEXT ,");
			strEventBuilder.append("register_link TEXT ,");
			strEventBuilder.append("event_status TEXT,");
			strEventBuilder.append("image TEXT ,");
			strEventBuilder.append("created_by TEXT ,");
			strEventBuilder.append("Convenor TEXT ,");
			strEventBuilder.append("ConvenorNo TEXT ,");
			strEventBuilder.append("Co_convenor TEXT ,");
			strEventBuilder.append("CoConvenorNo TEXT ,");
			strEventBuilder.append("Speakers TEXT ,");
			strEventBuilder.append("MaximumDelegates TEXT ,");
			strEventBuilder.append("Coursefees TEXT ,");
			strEventBuilder.append("Faculty TEXT, ");
			strEventBuilder.append("Pre_requisites TEXT, ");
			strEventBuilder.append("_v TEXT, ");
			strEventBuilder.append("tags TEXT, ");
			strEventBuilder.append("willattend INTEGER, ");
			strEventBuilder.append("isSync INTEGER, ");
			strEventBuilder.append("calendarId INTEGER, ");
			strEventBuilder.append("link TEXT ");
			strEventBuilder.append(')');
			db.execSQL(strEventBuilder.toString());

			// The column order here is what ArticlesDbAdapter's positional ten-value INSERT
			// depends on: id, name, created_on, short and long descriptions, status, creator, _v,
			// tags, url.
			StringBuilder strArticlebuilder = new StringBuilder();
			strArticlebuilder.append("CREATE TABLE ");
			strArticlebuilder.append(TABLE_ARTICLES);
			strArticlebuilder.append('(');
			strArticlebuilder.append("articleid TEXT,");
			strArticlebuilder.append("articlename TEXT,");
			strArticlebuilder.append("created_on INTEGER,");
			strArticlebuilder.append("short_desc TEXT ,");
			strArticlebuilder.append("long_desc TEXT ,");
			strArticlebuilder.append("article_status TEXT,");
			strArticlebuilder.append("created_by TEXT ,");
			strArticlebuilder.append("_v TEXT, ");
			strArticlebuilder.append("tags TEXT, ");
			strArticlebuilder.append("url TEXT ");
			strArticlebuilder.append(')');
			db.execSQL(strArticlebuilder.toString());

			StringBuilder strExCommitteebuilder = new StringBuilder();
			strExCommitteebuilder.append("CREATE TABLE ");
			strExCommitteebuilder.append(TABLE_EX_COMMITTEE);
			strExCommitteebuilder.append('(');
			strExCommitteebuilder.append("id TEXT,");
			strExCommitteebuilder.append("name TEXT,");
			strExCommitteebuilder.append("contact TEXT,");
			strExCommitteebuilder.append("email TEXT,");
			strExCommitteebuilder.append("image TEXT,");
			strExCommitteebuilder.append("designation TEXT");
			strExCommitteebuilder.append(')');
			db.execSQL(strExCommitteebuilder.toString());

			StringBuilder strMemberbuilder = new StringBuilder();
			strMemberbuilder.append("CREATE TABLE ");
			strMemberbuilder.append(TABLE_EX_MEMBER);
			strMemberbuilder.append('(');
			strMemberbuilder.append("name TEXT,");
			strMemberbuilder.append("contact TEXT,");
			strMemberbuilder.append("email TEXT,");
			strMemberbuilder.append("image TEXT,");
			strMemberbuilder.append("education TEXT,");
			strMemberbuilder.append("contact1 TEXT");
			strMemberbuilder.append(')');
			db.execSQL(strMemberbuilder.toString());

			StringBuilder strGroupBuilder = new StringBuilder();
			strGroupBuilder.append("CREATE TABLE ");
			strGroupBuilder.append(TABLE_DIALOG);
			strGroupBuilder.append('(');
			strGroupBuilder.append("grpId TEXT,");
			strGroupBuilder.append("grpName TEXT,");
			strGroupBuilder.append("grpParticipants TEXT,");
			strGroupBuilder.append("lastMsg TEXT,");
			strGroupBuilder.append("unreadCount TEXT,");
			strGroupBuilder.append("dialogImageUrl TEXT,");
			strGroupBuilder.append("roomId TEXT,");
			strGroupBuilder.append("grpType TEXT ,");
			strGroupBuilder.append("date TEXT");
			strGroupBuilder.append(')');
			db.execSQL(strGroupBuilder.toString());

			StringBuilder strChatBuilder = new StringBuilder();
			strChatBuilder.append("CREATE TABLE ");
			strChatBuilder.append(TABLE_CHAT);
			strChatBuilder.append('(');
			strChatBuilder.append("grpId TEXT,");
			strChatBuilder.append("chatId TEXT,");
			strChatBuilder.append("chatMsg TEXT,");
			strChatBuilder.append("chatSender TEXT,");
			strChatBuilder.append("chatReceiver TEXT,");
			strChatBuilder.append("chatName TEXT,");
			strChatBuilder.append("chatAttach TEXT,");
			strChatBuilder.append("chatSentTime TEXT,");
			strChatBuilder.append("chatCeratedTime TEXT,");
			strChatBuilder.append("chatDialogType TEXT,");
			strChatBuilder.append("chatImageLocal TEXT,");
			strChatBuilder.append("chatAttachType TEXT");
			strChatBuilder.append(')');
			db.execSQL(strChatBuilder.toString());

			// Category and answer tables are created last; each statement is separate, so a
			// failure in one leaves the tables before it in place inside the helper's transaction.
			StringBuilder strBuilderCategoryAnswer = new StringBuilder();
			strBuilderCategoryAnswer.append("CREATE TABLE ");
			strBuilderCategoryAnswer.append(TABLE_CATEGORY_ANSWER);
			strBuilderCategoryAnswer.append('(');
			strBuilderCategoryAnswer.append("category_id TEXT,");
			strBuilderCategoryAnswer.append("quetion_id TEXT,");
			strBuilderCategoryAnswer.append("quetion TEXT,");
			strBuilderCategoryAnswer.append("answer TEXT,");
			strBuilderCategoryAnswer.append("answer_data TEXT,");
			strBuilderCategoryAnswer.append("user_answer TEXT, ");
			strBuilderCategoryAnswer.append("is_right TEXT");
			strBuilderCategoryAnswer.append(')');
			db.execSQL(strBuilderCategoryAnswer.toString());

			StringBuilder strBuilderCategory = new StringBuilder();
			strBuilderCategory.append("CREATE TABLE ");
			strBuilderCategory.append(TABLE_CATEGORY);
			strBuilderCategory.append('(');
			strBuilderCategory.append("category_id TEXT,");
			strBuilderCategory.append("conference TEXT,");
			strBuilderCategory.append("category_data TEXT,");
			strBuilderCategory.append("tatal_quetion INTEGER,");
			strBuilderCategory.append("attended_quiz INTEGER,");
			strBuilderCategory.append("right_answer INTEGER,");
			strBuilderCategory.append("total_time INTEGER, ");
			strBuilderCategory.append("answer_submit INTEGER");
			strBuilderCategory.append(')');
			db.execSQL(strBuilderCategory.toString());

		}

		/**
		 * Ignores oldVersion and newVersion and always rebuilds from scratch: every table listed
		 * in onCreate is dropped, then onCreate recreates them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS keeps the drops from failing when an older schema lacked one of these
			// tables.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EX_COMMITTEE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_EX_MEMBER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIALOG);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY_ANSWER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
			onCreate(db);

		}

	}

	// ---opens the database---
	public BaseDatabaseAdapter open() throws SQLException {
		// Each call creates a new helper, replacing any earlier one held by this instance, and
		// returns this so calls can be chained.
		ourHelper = new DbHelper(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		// Closing the helper also closes ourDatabase; queries on it after this fail until open()
		// is called again.
		ourHelper.close();
	}

	/**
	 * Removes all rows from the named table; the name is concatenated into the SQL, so it must be
	 * one of the table constants.
	 */
	public void resetTable(String strTableName) {
		ourDatabase.execSQL("DELETE FROM " + strTableName);
	}

	/**
	 * Deletes the whole database file through the last stored context; adapters still holding an
	 * open ourDatabase keep a handle to the removed file.
	 */
	public static final void deleteDB() {
		ourContext.deleteDatabase(DATABASE_NAME);
	}

}
