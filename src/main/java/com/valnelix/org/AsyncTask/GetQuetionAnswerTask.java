package com.valnelix.org.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.valnelix.org.db.CommonTables;
import com.valnelix.org.util.JSONParser;

/**
 * Background task holding a Context and a CommonTables handle. The handle is opened on the UI
 * thread in onPreExecute, before doInBackground starts.
 */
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
        // The parser is built from the same Context that the task was given.
        JSONParser parser = new JSONParser(context);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }
}
