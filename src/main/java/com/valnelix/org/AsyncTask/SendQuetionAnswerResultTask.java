/*
 * Reports a finished category's right-answer count to the server and records the outcome locally.
 * db is opened in onPreExecute, the POST runs in doInBackground, and onPostExecute writes the
 * score to the category before closing db. The last updateCategory argument is 1 only when the
 * response carried flag true. A network or parse failure leaves _flag false, so 0 is stored.
 */
package com.valnelix.org.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.valnelix.org.db.CommonTables;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SendQuetionAnswerResultTask extends AsyncTask<Void,Void,Void> {
    int totalRightAnswer;
    Context context;
    CommonTables db;
    int responseCode;
    String categoryId;
    boolean _flag;


    public SendQuetionAnswerResultTask(int totalRightAnswer, Context context, String categoryId) {
        this.totalRightAnswer = totalRightAnswer;
        this.context = context;
        this.categoryId = categoryId;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        db = new CommonTables(context);
        db.open();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            JSONObject jObj = new JSONObject(new JSONParser(context).sendPostReq("https://api.appvendor.example:1341/quiz-result", new JSONStringer().object()
                    .key("cell").value(UserDataPreferences.getCellNo(context)).key("category").value(categoryId)
                    .key("right_answer").value(totalRightAnswer).key("association").value(7L).endObject().toString()));
            // A response without "flag" is treated the same as flag false.
            _flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Example: a score of 4 with flag true calls updateCategory(categoryId, 4, 1, 1);
        // otherwise the call is updateCategory(categoryId, 4, 1, 0).
        if(_flag){
            db.updateCategory(categoryId,totalRightAnswer,  1,1);

        } else {
            db.updateCategory(categoryId,totalRightAnswer,  1,0);

        }
        db.close();

    }
}
