/*
 * Lists announcements from the local database and refreshes them from the server. On first view it
 * reads from the database if rows exist, otherwise fetches through GetArticles. GetArticles parses
 * the reply, stores it through ArticlesDbAdapter and then runs setListFromDb. setListFromDb
 * refills articlesList, the list the adapter was built on, and scrolls it. The refresh icon
 * belongs to MainActivity and is driven from here while this fragment is shown.
 */
package com.valnelix.org.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.adapter.ArticlesListAdapter;
import com.valnelix.org.db.ArticlesDbAdapter;
import com.valnelix.org.model.ArticlesListItem;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ArticlesFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "Announcements";
    ArrayList<ArticlesListItem> articlesList;
    ArticlesListAdapter adapter;
    String month[];
    ListView listView;
    boolean load = true;
    boolean isDataFilling = false;
    boolean refresh = false;
    private MainActivity activity;
    ImageView imgEventRefersh;
    TextView txtNoDataFound;

    /**
     * The host must be MainActivity, since the cast throws otherwise and onCreateView uses its
     * refresh icon.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_frag, container, false);

        articlesList = new ArrayList<>();
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setText("No Announcements Found");

        listView = (ListView) view.findViewById(R.id.list);
        adapter = new ArticlesListAdapter(getActivity(), R.layout.article_list_row, articlesList);
        listView.setAdapter(adapter);
        listView.setFastScrollEnabled(true);

        // The shared icon is re-enabled and its animation cleared each time this view is created,
        // and this fragment becomes its click listener.
        imgEventRefersh = activity.imgEventRefersh;
        imgEventRefersh.setEnabled(true);
        imgEventRefersh.clearAnimation();
        imgEventRefersh.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent articleDetails = new Intent(getActivity(), ArticlesDetailsActivity.class);
                // ArticlesDetailsActivity reads this id with getStringExtra("articleId") to load
                // the row.
                articleDetails.putExtra("articleId", articlesList.get(position).getArticlesId());
                startActivity(articleDetails);
            }
        });

        ArticlesDbAdapter adap = new ArticlesDbAdapter(getActivity());
        adap.open();
        int count = adap.getCount();
        adap.close();

        // With stored rows the list comes from the database without a network call; with none the
        // first fetch runs with a blocking dialog. Offline the no-data text shows, because
        // articlesList was just created empty.
        if (count > 0) {
            new setListFromDb().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (count == 0) {
            if (AppConstant.isNetworkAvailable(getActivity())) {
                new GetArticles(false).execute();
            } else {
                AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
                if (articlesList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    txtNoDataFound.setVisibility(View.GONE);

                } else {
                    listView.setVisibility(View.GONE);
                    txtNoDataFound.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEventRefersh:

                // The icon stays disabled and spinning until GetArticles.onPostExecute re-enables
                // it, which blocks a second refresh meanwhile. THREAD_POOL_EXECUTOR lets the task
                // run beside other AsyncTasks instead of waiting in the default serial queue.
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    imgEventRefersh.setEnabled(false);
                    new GetArticles(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    Animation animation;
                    animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_anim);
                    imgEventRefersh.startAnimation(animation);
                    AppConstant.showShortToast(getActivity(), "Refreshing...");

                } else {
                    AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));
                }

                break;
        }
    }

    /**
     * Posts the association id to the articles-list endpoint and parses each data element into an
     * ArticlesListItem in Item. isRefreshing marks a call from the refresh icon, which skips the
     * blocking dialog and re-enables the icon afterwards.
     */
    private class GetArticles extends AsyncTask<Void, Void, Void> {

        long created_on;
        boolean flag;
        ProgressDialog dialog;
        boolean isRefreshing = false;
        ArrayList<ArticlesListItem> Item = new ArrayList<>();
        String message = "";
        /**
         * Starts true and turns false only once the reply parses as a JSON object, so
         * onPostExecute can tell an unreachable or garbled server from a reply whose flag is
         * false.
         */
        boolean isServerError = true;

        public GetArticles(boolean refreshing) {
            this.isRefreshing = refreshing;

        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created in every case so onPostExecute can call isShowing on it, but
            // it is shown only for the first load.
            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            if (!isRefreshing) {
                dialog.setMessage("Please wait it will take some time...");
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            JSONParser jParser = new JSONParser(getActivity());
            try {
                // The request body is {"association":7}.
                String json = jParser.sendPostReq("https://api.appvendor.example:1341/articles-list",
                        new JSONStringer()
                                .object()
                                .key("association")
                                .value(7L)
                                .endObject().toString());

                JSONObject jObj = new JSONObject(json);
                isServerError = false;

                if (jObj.has("flag"))
                    flag = jObj.getBoolean("flag");

                if (jObj.has("message"))
                    message = jObj.getString("message");

                // getJSONArray throws when data is missing or not an array, and the catch below
                // then leaves Item empty with flag and message as already read.
                JSONArray jArray = jObj.getJSONArray("data");
                Log.d("dataArray", jArray.toString());


                for (int i = 0; i < jArray.length(); i++) {
                    //Getting Object from array.
                    JSONObject dataObj = jArray.getJSONObject(i);
                    Log.d("dataObject", dataObj.toString());

                    // Tags are kept as the JSON text of the array, so ["a","b"] is stored as that
                    // string; a missing or non-array value is caught here and leaves strTags
                    // empty.
                    JSONArray tag = null;

                    try {
                        if (dataObj.has("tags"))
                            tag = (JSONArray) (dataObj.has("tags") ? dataObj.getJSONArray("tags") : "");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String strTags = "";
                    if (tag != null)
                        strTags = tag.toString();

                    // created_on is reset for each item, so a missing or empty createdAt gives 0
                    // instead of the previous item's time.
                    created_on = 0;
                    if (dataObj.has("createdAt")) {
                        if (dataObj.getString("createdAt").equals("")) {
                            created_on = 0;
                        } else {
                            created_on = AppConstant.getTimeStamp(dataObj.getString("createdAt"));
                        }
                    }

                    // Each missing key falls back to an empty string, and getString also turns
                    // numeric values such as __v into text.
                    Item.add(new ArticlesListItem(

                            dataObj.has("id") ? dataObj.getString("id") : "",
                            dataObj.has("name") ? dataObj.getString("name") : "",
                            created_on,
                            dataObj.has("short_desc") ? dataObj.getString("short_desc") : "",
                            dataObj.has("long_desc") ? dataObj.getString("long_desc") : "",
                            dataObj.has("article_status") ? dataObj.getString("article_status") : "",
                            dataObj.has("created_by") ? dataObj.getString("created_by") : "",
                            dataObj.has("__v") ? dataObj.getString("__v") : "",
                            strTags,
                            dataObj.has("url") ? dataObj.getString("url") : ""
                    ));

                }
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (isRefreshing) {
                    imgEventRefersh.setEnabled(true);
                    imgEventRefersh.clearAnimation();
                }

                // On success the items are written to the database and the list is reloaded from
                // it, so the screen shows what the database returns rather than Item directly.
                if (flag) {

                    if (isRefreshing) {
                        AppConstant.showLongToast(getActivity(), "Announcement list is refereshed.");
                    }
                    ArticlesDbAdapter db = new ArticlesDbAdapter(getActivity());
                    db.insertArticleList(Item);

                    new setListFromDb().execute();
                } else if (!isServerError) {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Message", message);

                    if (articlesList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoDataFound.setVisibility(View.GONE);

                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Error", "Unable to connect Server.\nPlease try after some time.");

                    if (articlesList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoDataFound.setVisibility(View.GONE);

                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads stored announcements off the UI thread and swaps them into articlesList, so
     * notifyDataSetChanged redraws the adapter's own list. The database adapter is opened in
     * onPreExecute and closed only after getArticlesPastCount in onPostExecute, so it stays open
     * across all three steps.
     */
    private class setListFromDb extends AsyncTask<Void, Void, Void> {

        ArticlesDbAdapter articleAdapter;
        ArrayList<ArticlesListItem> stored;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            articleAdapter = new ArticlesDbAdapter(getActivity());
            articleAdapter.open();
        }

        @Override
        protected Void doInBackground(Void... params) {
            stored = articleAdapter.getArticleList();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            articlesList.clear();
            articlesList.addAll(stored);
            // The count is used as a row index to scroll to, so a count of 3 puts the fourth row
            // at the top.
            int index = articleAdapter.getArticlesPastCount();
            articleAdapter.close();

            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(index, 0);


            if (articlesList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                txtNoDataFound.setVisibility(View.GONE);

            } else {
                listView.setVisibility(View.GONE);
                txtNoDataFound.setVisibility(View.VISIBLE);
            }

        }
    }
}
