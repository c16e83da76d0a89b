/*
 * Stores quiz progress locally in two tables: category holds one row per quiz category with its
 * data text, question count and the user's progress, and answer holds one row per question with
 * the user's answer and whether it was right. addCategory and addCategoryAnswer are upserts that
 * refresh content on update but set progress fields only when the row is first inserted; the
 * update methods then change that progress. Cursor getters return open cursors in categoryColumn
 * or categoryAnswerColumn order and leave closing to the caller. No method opens the database, so
 * the caller opens the adapter first.
 */
package com.valnelix.org.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class CommonTables extends BaseDatabaseAdapter {

    static final String KEY_CATEGORY_DATA = "category_data"; //0

    static final String KEY_TOTALQUETION = "tatal_quetion"; //1

    static final String KEY_ATTENDED_QUIZ = "attended_quiz"; //2

    static final String KEY_SUBMIT_ANSWER = "answer_submit"; //3

    static final String KEY_CATEGORY_ID = "category_id"; //4

    static final String KEY_TOTAL_TIME = "total_time"; //5

    static final String KEY_QUETION_ID = "quetion_id"; //1

    static final String KEY_QUETION = "quetion"; //2

    static final String KEY_QUETION_ANSWER = "answer"; //3

    static final String KEY_ANSWER_DATA = "answer_data"; //4

    static final String KEY_USER_ANSWER = "user_answer"; //5

    static final String KEY_IS_RIGHT = "is_right"; //6

    /**
     * Read back at position 6 of categoryColumn.
     */
    static final String KEY_TOTAL_RIGHT_ANSWER = "right_answer";

    static final String KEY_ATTACHMENT_ID = "attachment_id";

    static final String KEY_ATTACHMENT_NAME = "attachment_name";

    static final String KEY_ATTACHMENT_DESC = "attachment_desc";

    static final String KEY_ATTACHMENT_PATH = "attachment_path";

    static final String KEY_ATTACHMENT_TYPE = "attachment_type";

    static final String KEY_ATTACHMENT_FILENAME = "attachment_file";

    static final String KEY_ATTACHMENT_PROGRESS = "attachment_progress";

    static final String KEY_ATTACHMENT_IS_DOWNLOADED = "is_downloaded";

    static final String KEY_COMMUNITY_ID = "communityId";

    static final String KEY_COMMUNITY_DATA = "communityData";

    /**
     * Written by addCategory, but no projection in this class reads it back.
     */
    static final String KEY_CONFERENCE = "conference";

    static final String KEY_CONFERENCE_DATA = "conferenceData";

    static final String KEY_SPEAKER_ID = "speaker_id";

    static final String KEY_SPEAKER_DATA = "speakerData";

    static final String KEY_ROW_ID = "id";

    static final String KEY_NAME = "name";
    static final String KEY_EMAIL = "email";
    static final String KEY_DESIGNATION = "designation";
    static final String KEY_ADDRESS = "address";
    static final String KEY_CELL = "created_on";
    static final String KEY_IDENTIFIERS = "identifier";
    static final String KEY_IMAGE = "image";
    static final String KEY_GOOGLE = "googleId";
    static final String KEY_FACEBOOK = "facebookId";
    static final String KEY_LINKEDIN = "linkedInId";
    static final String KEY_TWITTER = "twitterId";

    static final String KEY_TITLE = "title";

    static final String KEY_SUB_TITLE = "subTitle";

    static final String KEY_DESC = "desc";

    static final String KEY_START_DATE = "startDate";

    static final String KEY_END_DATE = "endDate";

    static final String KEY_LOCATION = "location";

    static final String KEY_LAT = "lat";

    static final String KEY_LNG = "lng";

    static final String KEY_EXHIBITOR_NAME = "exhibitorName";

    static final String KEY_EXHIBITOR_DESC = "exhibitorDesc";

    static final String KEY_EXHIBITOR_CONTACT = "exhibitorContact";

    static final String KEY_EXHIBITOR_URL = "exhibitorUrl";

    static final String KEY_EXHIBITOR_IMAGES = "exhibitorImages";

    static final String KEY_MEAL_ID = "mealId";

    static final String KEY_MEAL_TYPE = "mealType";

    static final String KEY_MEAL_ITEM = "mealItem";

    static final String KEY_MEAL_DATE = "mealDate";

    static final String KEY_MEAL_PRICE = "mealPrice";

    static final String KEY_SHORT_DESC = "short_desc";

    static final String KEY_LONG_DESC = "long_desc";

    /**
     * Position contract for category cursors: 0 data, 1 question count, 2 attended, 3 submitted, 4
     * id, 5 time, 6 right answers. conference is written but not read through this projection.
     */
    static final String[] categoryColumn = new String[]{
            KEY_CATEGORY_DATA, KEY_TOTALQUETION, KEY_ATTENDED_QUIZ, KEY_SUBMIT_ANSWER, KEY_CATEGORY_ID, KEY_TOTAL_TIME, KEY_TOTAL_RIGHT_ANSWER
    };

    /**
     * getCategoryAnswer positions: 0 category id, 1 question id, 2 question, 3 answer, 4 answer
     * data, 5 user answer, 6 is right.
     */
    static final String[] categoryAnswerColumn = new String[]{
            KEY_CATEGORY_ID, KEY_QUETION_ID, KEY_QUETION, KEY_QUETION_ANSWER, KEY_ANSWER_DATA, KEY_USER_ANSWER, KEY_IS_RIGHT
    };

    /**
     * A one-column projection used only to test whether a matching row exists.
     */
    static final String[] categoryIdColumn = new String[]{
            KEY_CATEGORY_ID
    };

    /**
     * Shared by addCategory and addCategoryAnswer, each of which replaces it with a fresh instance
     * before use; the other writers use locals.
     */
    ContentValues cv;

    public CommonTables(Context context) {
        super(context);
    }

    /**
     * Upsert by category id. An update changes only the conference, id, data and question count,
     * so right answers, attended, submitted and time keep the user's progress; those four come
     * from the arguments only on first insert.
     */
    public void addCategory(String conferenceId, String categoryId, String dataObj,
                            int totalQuetion, int attended, int submited, int rightAnswer, int time) {
        cv = new ContentValues();
        cv.put(KEY_CONFERENCE, conferenceId);
        cv.put(KEY_CATEGORY_ID, categoryId);
        cv.put(KEY_CATEGORY_DATA, dataObj);
        cv.put(KEY_TOTALQUETION, totalQuetion);
        Cursor cursor = ourDatabase.query("category", categoryIdColumn,
                KEY_CATEGORY_ID + "=?",
                new String[]{categoryId}, null, null,
                null);
        if (cursor.moveToFirst()) {
            ourDatabase.update("category", cv, KEY_CATEGORY_ID + "=?", new String[]{categoryId});
        } else {
            cv.put(KEY_TOTAL_RIGHT_ANSWER, rightAnswer);
            cv.put(KEY_ATTENDED_QUIZ, attended);
            cv.put(KEY_SUBMIT_ANSWER, submited);
            cv.put(KEY_TOTAL_TIME, time);
            ourDatabase.insert("category", null, cv);
        }
        cursor.close();

    }

    /**
     * Every category row, in categoryColumn order; the caller closes the cursor.
     */
    public Cursor getCategoty() {
        Cursor c = ourDatabase.query("category", categoryColumn, null, null, null, null, null);
        return c;
    }

    /**
     * Refreshes the data text and attended flag and leaves the answers and time alone; an unknown
     * id changes no row.
     */
    public void updateCategorySync(String categoryId, String dataObj, int isAttending) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CATEGORY_DATA, dataObj);
        cv.put(KEY_ATTENDED_QUIZ, isAttending);
        ourDatabase.update("category", cv, KEY_CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Records a finished attempt: the right answer count plus the attended and submitted flags.
     */
    public void updateCategory(String categoryId, int totalRightAnswer, int isAttending, int isSubmited) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_TOTAL_RIGHT_ANSWER, totalRightAnswer);
        cv.put(KEY_ATTENDED_QUIZ, isAttending);
        cv.put(KEY_SUBMIT_ANSWER, isSubmited);
        ourDatabase.update("category", cv, KEY_CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)});
    }

    public void updateCategoryAttend(String categoryId, int isAttending) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_ATTENDED_QUIZ, isAttending);
        ourDatabase.update("category", cv, KEY_CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Cursor holding the id once per matching row, which deleteCategory uses as an existence test;
     * the caller closes it.
     */
    public Cursor getCategoryId(String categoryId) {
        Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_CATEGORY_ID + " FROM category"
                + " WHERE " + KEY_CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)});
        return cursor;
    }

    /**
     * Deletes only the category row; its answer rows stay in the answer table.
     */
    public void deleteCategory(String categoryId) {
        Cursor cursor = getCategoryId(categoryId);
        if (cursor.moveToFirst()) {
            ourDatabase.delete("category", KEY_CATEGORY_ID + "=?", new String[]{categoryId});
        }
        cursor.close();
    }

    public Cursor getQuetionId(String quetionId) {
        Cursor cursor = ourDatabase.rawQuery("SELECT " + KEY_QUETION_ID + " FROM answer"
                + " WHERE " + KEY_QUETION_ID + "=?", new String[]{String.valueOf(quetionId)});
        return cursor;
    }

    /**
     * Deletes every answer row with this question id, in all categories.
     */
    public void deleteQuetion(String quetionId) {
        Cursor cursor = getQuetionId(quetionId);
        if (cursor.moveToFirst()) {
            ourDatabase.delete("answer", KEY_QUETION_ID + "=?", new String[]{quetionId});
        }
        cursor.close();
    }

    /**
     * Upsert keyed by category and question together. An update refreshes only the question,
     * answer and answer data and keeps the user's answer and right flag; those two come from the
     * arguments only on insert.
     */
    public void addCategoryAnswer(String categoryId, String quetionId, String quetion, String answer,
                                  String ansDateObj, String userAnswer, String isRight) {
        cv = new ContentValues();
        cv.put(KEY_CATEGORY_ID, categoryId);
        cv.put(KEY_QUETION_ID, quetionId);
        cv.put(KEY_QUETION, quetion);
        cv.put(KEY_QUETION_ANSWER, answer);
        cv.put(KEY_ANSWER_DATA, ansDateObj);
        Cursor cursor = ourDatabase.query("answer", categoryIdColumn,
                KEY_CATEGORY_ID + "=? AND " + KEY_QUETION_ID + "=?",
                new String[]{categoryId, quetionId}, null, null,
                null);
        if (cursor.moveToFirst()) {
            ourDatabase.update("answer", cv, KEY_CATEGORY_ID + "=? AND " + KEY_QUETION_ID + "=?",
                    new String[]{categoryId, quetionId});
        } else {
            cv.put(KEY_USER_ANSWER, userAnswer);
            cv.put(KEY_IS_RIGHT, isRight);
            ourDatabase.insert("answer", null, cv);
        }
        cursor.close();
    }

    /**
     * Stores the time for the category; the id column is written back with its own value.
     */
    public void updateTime(String categoryId, int time) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_CATEGORY_ID, categoryId);
        cv.put(KEY_TOTAL_TIME, time);
        ourDatabase.update("category", cv, KEY_CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)});
    }


    public Cursor getCategoryAnswer(String categoryId) {
        Cursor cursor = ourDatabase.query("answer", categoryAnswerColumn,
                KEY_CATEGORY_ID + "=?",
                new String[]{categoryId}, null, null,
                null);
        return cursor;
    }

    public Cursor getCategory(String categoryId) {
        Cursor cursor = ourDatabase.query("category", categoryColumn,
                KEY_CATEGORY_ID + "=?",
                new String[]{categoryId}, null, null,
                null);
        return cursor;
    }

    /**
     * Counts the answer rows stored for the category rather than reading the saved question count,
     * so three saved questions give 3 and none give 0.
     */
    public int getTotalQuetion(String categoryId) {
        Cursor cursor = ourDatabase.rawQuery("SELECT COUNT (*) FROM answer"
                + " WHERE " + KEY_CATEGORY_ID + "=?", new String[]{String.valueOf(categoryId)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Keyed by question id alone, so a question id shared by two categories gets the same answer
     * in both.
     */
    public void updateAnswer(String quetionId, String userAnswer, String isRight) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_USER_ANSWER, userAnswer);
        cv.put(KEY_IS_RIGHT, isRight);
        ourDatabase.update("answer", cv, KEY_QUETION_ID + "=?", new String[]{String.valueOf(quetionId)});
    }

    /**
     * Removes every row of the named table and keeps the table itself.
     */
    @Override
    public void resetTable(String strTableName) {
        ourDatabase.execSQL("DELETE FROM " + strTableName);
    }

}
