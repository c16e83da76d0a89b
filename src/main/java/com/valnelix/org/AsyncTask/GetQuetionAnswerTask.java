/*
 * Downloads the quiz list for the stored cell number and saves its categories and questions into
 * the local tables. onPreExecute opens db on the calling thread, doInBackground runs
 * getQuetionAnswer with a new parser, and onPostExecute closes db. The handle is therefore usable
 * only between those two callbacks, and getQuetionAnswer must not be called on this task's db
 * outside them.
 */
package com.valnelix.org.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.valnelix.org.db.CommonTables;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GetQuetionAnswerTask extends AsyncTask<Void,Void,Void> {

    private boolean exception;
    Context context;
    CommonTables db;
    private int responseCode;
    private boolean flag;
    String option,answer,isRight,quetionId,categoryId;


    public GetQuetionAnswerTask(Context context) {
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        db = new CommonTables(context);
        db.open();
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONParser parser = new JSONParser(context);
        getQuetionAnswer(parser, db);
        return null;
    }

    /**
     * Posts quiz-list and stores each category (its JSON less "quetions") and each question (options
     * JSON keyed "1" to "8", the right option's number as answer, no user answer yet) in db.
     */
    public boolean getQuetionAnswer(JSONParser parser, CommonTables db) {
        try {
            JSONObject jObj = new JSONObject(parser.sendPostReq("https://api.appvendor.example:1341/quiz-list", new JSONStringer().object()
                    .key("association").value(7L).key("cell").value(UserDataPreferences.getCellNo(context)).endObject().toString()));
            // A missing "flag" counts as false; the loop then runs over an empty array, so nothing
            // is stored.
            flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
            JSONArray jArray = flag ? jObj.getJSONArray("data") : new JSONArray();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject dataObj = jArray.getJSONObject(i);
                // remove both returns the questions and strips them from dataObj, so the category
                // JSON saved next holds only the other fields. A missing key yields null, and the
                // resulting exception stops this and every later category.
                JSONArray quetions = (JSONArray) dataObj.remove("quetions");
                db.addCategory("7", dataObj.getString("category_id"), dataObj.toString(), quetions.length(), 0, 0, 0, 0);
                for (int j = 0; j < quetions.length(); j++) {
                    JSONObject quetionObj = quetions.getJSONObject(j);
                    db.addCategoryAnswer(dataObj.getString("category_id"), quetionObj.getString("quetion_id"), quetionObj.getString("quetion"),
                            quetionObj.getString("answer"), quetionObj.getJSONObject("answer_data").toString(), "0", "0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // flag is set before any row is written, so it can be true even when storing stopped
        // part-way.
        return flag;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        db.close();

    }
}
