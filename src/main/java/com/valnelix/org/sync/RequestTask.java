/*
 * Uploads event attendance choices that EventDbAdapter reports as unsynced and marks them synced
 * when the server agrees. doInBackground reads event ids and attend values into two parallel
 * lists, builds a JSON body with the stored cell number and posts it. onPostExecute, on the UI
 * thread, updates the database only when the reply carried flag true.
 */
package com.valnelix.org.sync;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.valnelix.org.db.EventDbAdapter;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<Void, Void, Void> {

    JSONObject objMainList = new JSONObject();
    /**
     * events and willAttend are filled in step, so index i of each describes the same cursor row.
     */
    ArrayList<String> events;
    ArrayList<Boolean> willAttend;
    boolean flag = false;
    Context context;

    public RequestTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        EventDbAdapter eda = new EventDbAdapter(context);
        events = new ArrayList<>();
        willAttend = new ArrayList<>();
        eda.open();
        // Column 0 is read as the event id and column 1 as an integer, where 0 means not attending
        // and any other value means attending.
        Cursor c = eda.getUnSyncEvent();
        if (c.getCount() > 0) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                events.add(c.getString(0));

                if (c.getInt(1) == 0) {
                    willAttend.add(false);

                } else {
                    willAttend.add(true);
                }
            }
        }
        c.close();
        eda.close();
        JSONArray jsonArrayEvents = new JSONArray();
        // Example body for two rows:
        // {"cell":"…","events":[{"eventId":"a","willAttend":true},{"eventId":"b","willAttend":false}],"association":7};
        // with no rows nothing is built or sent.
        if (events.size() > 0) {
            try {
                objMainList.put("cell", UserDataPreferences.getCellNo(context));

                for (int i = 0; i < events.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("eventId", events.get(i));
                    item.put("willAttend", willAttend.get(i));
                    jsonArrayEvents.put(item);
                }

                objMainList.put("events", jsonArrayEvents);
                objMainList.put("association", 7);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (events.size() > 0) {
            JSONParser jsonParser = new JSONParser(context);

            try {
                String strJson = jsonParser.sendPostReq
                        ("https://api.appvendor.example:1341/attain-events-sync", objMainList.toString());
                JSONObject jObj = new JSONObject(strJson);
                // flag stays false on a missing key, an IO error or an unparsable or null reply,
                // so a failed upload leaves the rows unsynced for a later run.
                if (jObj.has("flag")) {
                    flag = jObj.getBoolean("flag");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        super.onPostExecute(result);
        // events was set in doInBackground, so an empty list or a false flag leaves the database
        // untouched.
        if (flag && events.size() > 0) {
            EventDbAdapter eda = new EventDbAdapter(context);
            eda.updateSyncedEvents(events);
        }
    }

}
