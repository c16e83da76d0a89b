/*
 * Background task that posts a willAttend choice for one event while a non-cancelable progress
 * dialog is shown. onPreExecute opens the dialog on the UI thread. doInBackground builds a JSON
 * body from the stored cell number, eventId and willAttend flag, posts it through JSONParser and
 * reads the response's flag. onPostExecute then closes the dialog. The three constructors differ
 * in which caller references they keep, and all of them set eventId and willAttend.
 */
package com.valnelix.org.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.valnelix.org.adapter.HomeListAdapter;
import com.valnelix.org.ui.EventDetailActivity;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WillAttendTask extends AsyncTask<Void, Void, Void> {

    Context context;
    ImageView imgView;
    EventDetailActivity eventDetailActivity;
    int responseCode = 0;
    ProgressDialog dialog;
    /**
     * Set from the response's boolean flag key; stays false when the key is absent or any step
     * throws.
     */
    boolean flag = false;
    String json;
    boolean willAttend;
    HomeListAdapter homeListAdapter;
    String eventId;
    int position;

    public WillAttendTask(Context context, ImageView imgView, boolean mWillAttend, String id, int position) {
        this.context = context;
        this.imgView = imgView;
        this.willAttend = mWillAttend;
        this.eventId = id;
        this.position = position;
    }

    public WillAttendTask(Context context, ImageView imgView, boolean mWillAttend, String id, HomeListAdapter homeListAdapter, int position) {
        this.context = context;
        this.imgView = imgView;
        this.willAttend = mWillAttend;
        this.eventId = id;
        this.homeListAdapter = homeListAdapter;
        this.position = position;

        Log.d("Values", willAttend + "\n" + eventId + "\n" + this.position);
    }

    /**
     * Leaves imgView, homeListAdapter and position at their defaults, null and 0.
     */
    public WillAttendTask(Context context, EventDetailActivity eventDetailActivity, String strEventId, boolean willAttend) {
        this.context = context;
        this.eventId = strEventId;
        this.willAttend = willAttend;
        this.eventDetailActivity = eventDetailActivity;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        dialog.setMessage("Please wait...");
        dialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays until onPostExecute dismisses it.
        dialog.setCancelable(false);
        dialog.show();

    }

    @Override
    protected Void doInBackground(Void... params) {


        JSONParser jParser = new JSONParser(context);


        // Any JSON, null-pointer or I/O failure below is only printed, so the task still finishes,
        // onPostExecute still dismisses the dialog, and flag keeps its prior value.
        try {
            // Body keys in order: cell from UserDataPreferences, association as a long constant,
            // eventId, and willAttend.
            JSONStringer jString = new JSONStringer()
                    .object()
                    .key("cell")
                    .value(UserDataPreferences.getCellNo(context))
                    .key("association")
                    .value(7L)
                    .key("eventId")
                    .value(eventId)
                    .key("willAttend")
                    .value(willAttend)
                    .endObject();

            Log.d("String", jString.toString());

            json = jParser
                    .sendPostReq("https://api.events-backend.example:1341/attain-event",
                            jString.toString());

            JSONObject jObj = new JSONObject(json);
            flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;


        } catch (JSONException j) {
            j.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Void result; the outcome is left in the json and flag fields.
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Dismisses only while showing, so a dialog already gone causes no error.
        if (dialog.isShowing())
            dialog.dismiss();
    }

}
