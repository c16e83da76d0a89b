/*
 * Shows a member directory to authenticated users and an authentication flow to everyone else,
 * choosing between them in onCreateView from stored preference flags. For authenticated users,
 * showMembersView binds a ListView to a local member database and loads it in pages of 100 through
 * setInitailData, getDataFromDb and the scroll listener. It starts a GetMembers download when the
 * database is empty or the refresh icon is clicked; that task stores the server's list and reloads
 * the first page. Unauthenticated users press a button that runs AuthenticateUser, which for
 * members opens an OTP dialog. Between onResume and onPause a broadcast can fill that dialog's
 * field, and a successful verification reattaches the fragment so the list layout is shown. Search
 * text swaps the list for database search results until the search view is closed.
 */
package com.valnelix.org.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelix.org.R;
import com.valnelix.org.adapter.MemberslistAdapter;
import com.valnelix.org.db.MembersDbAdapter;
import com.valnelix.org.model.MemberListItem;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MembersAreaFragment extends Fragment implements View.OnClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    public static final String TAG = "E-Directory";
    /**
     * Page size: getItemFrom grows by this after every page read, so the values passed to
     * getMemberList run 0, 100, 200 and so on.
     */
    private static final int LIMIT = 100;
    /**
     * Set in onQueryTextChange: true while the query text is non-empty.
     */
    public boolean isSearch = false;
    public ListView listView;
    public MemberslistAdapter adapter;
    TextView txtNoDataFound;
    View view;
    AlertDialog.Builder alert;
    EditText etOtp;
    /**
     * While true, the scroll listener loads no further pages. filter sets it so search results are
     * not extended by paging, and setInitailData clears it.
     */
    boolean flag_loading = false;
    /**
     * Backing list handed to the adapter's constructor; after each load its contents are also
     * copied into adapter.arrayList.
     */
    ArrayList<MemberListItem> memberListItem;
    MainActivity activity;
    SearchView searchView;
    ImageView imgEventRefersh;
    /**
     * Value passed to getMemberList for the next page; reset to 0 by setInitailData and advanced
     * by LIMIT after each load.
     */
    private int getItemFrom = 0;
    private BroadcastReceiver smsReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not MainActivity; onCreateView and
        // showMembersView reach the shared searchView, refresh icon and setViewVisiblity through
        // this field.
        this.activity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for broadcasts with action "SMSRECEIVED" whose "code" extra is copied into the
        // OTP field of the dialog from showOtpDialog.
        IntentFilter filter = new IntentFilter("SMSRECEIVED");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("code");
                Log.i("InchooTutorial", code);
                try {
                    // etOtp stays null until showOtpDialog has run, so a code arriving earlier
                    // throws here; the catch logs it instead of crashing the receiver.
                    etOtp.setText(code);
                } catch (Exception e) {
                    Log.e("Edittext", e.toString());
                }
            }
        };
        getActivity().registerReceiver(smsReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume builds a new receiver each time, so the one registered by the latest resume
        // must be unregistered here or the activity keeps a leaked registration.
        getActivity().unregisterReceiver(smsReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        searchView = activity.searchView;
        imgEventRefersh = activity.imgEventRefersh;
        // The icon may still be disabled and spinning from a refresh started under an earlier
        // view, so it is reset before either layout is chosen.
        imgEventRefersh.setEnabled(true);
        imgEventRefersh.clearAnimation();

        // Unauthenticated users fall into three cases: a known member who still needs an OTP,
        // someone whose membership request is pending (button hidden), and anyone else, who may
        // request authentication.
        if (!UserDataPreferences.getIsAuth(getActivity())) {

            view = inflater.inflate(R.layout.member_unauthenticated, container, false);
            Button btnAuth = (Button) view.findViewById(R.id.btnAuth);
            btnAuth.setOnClickListener(this);
            imgEventRefersh.setVisibility(View.GONE);
            TextView txtMemAreaText = (TextView) view.findViewById(R.id.txtMemAreaText);

            if (UserDataPreferences.getIsMember(getActivity())) {
                txtMemAreaText.setText("You are one step away from being authenticated to BOA App");
                btnAuth.setText("Get OTP Code");
            } else if (UserDataPreferences.getIsRequestedMember(getActivity())) {
                txtMemAreaText.setText("Your request is in process.");
                btnAuth.setVisibility(View.GONE);
            } else {
                txtMemAreaText.setText("You are not authenticated user.To Authenticate click below.");
                btnAuth.setText("Authenticate");
            }


        } else {
            // Only this branch builds the list; the detach and attach in showList re-run
            // onCreateView and land here once getIsAuth turns true.
            view = inflater.inflate(R.layout.list_frag, container, false);
            showMembersView();
        }

        return view;
    }

    /**
     * Creates the adapter over memberListItem, installs the paging scroll listener and chooses the
     * data source by row count. A non-empty database is shown at once from page one; an empty one
     * starts GetMembers(false), which shows a blocking progress dialog while downloading.
     */
    private void showMembersView() {
        activity.searchView.setVisibility(View.VISIBLE);
        imgEventRefersh.setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.list);
        memberListItem = new ArrayList<MemberListItem>();
        adapter = new MemberslistAdapter(getActivity(), R.layout.executive_committee_list_row, memberListItem, this);
        txtNoDataFound = (TextView) view.findViewById(R.id.txtNoDataFound);
        txtNoDataFound.setText("No Members Found");
        listView.setAdapter(adapter);
        ScrollListener scrollListener = new ScrollListener();
        listView.setOnScrollListener(scrollListener);
        MembersDbAdapter adap = new MembersDbAdapter(getActivity());
        adap.open();
        int count = adap.getCount();
        adap.close();
        // getCount is read with the database briefly opened and closed; a negative count would
        // start neither branch.
        if (count > 0)
            setInitailData();
        else if (count == 0) {
            GetMembers getMembersTask = new GetMembers(false);
            getMembersTask.execute();

        }

        imgEventRefersh.setOnClickListener(this);
        // The platform SearchView exposes its close button only by resource name, so it is looked
        // up here and given a handler that does the same reset as onClose.
        int searchCloseButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) searchView.findViewById(searchCloseButtonId);
        // Set on click listener
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
                searchView.setVisibility(View.GONE);
                activity.setViewVisiblity(true);
                setInitailData();
            }
        });


        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // The fragment handles query text, clicks on the search view (the R.id.searchView case in
        // onClick) and close events itself.
        searchView.setOnQueryTextListener(this);
        searchView.setOnClickListener(this);
        searchView.setOnCloseListener(this);


    }

    /**
     * Reads one page from the database at offset getItemFrom and appends it to memberListItem,
     * then copies the whole accumulated list into adapter.arrayList. At offset 0 both lists are
     * emptied first, so a fresh load replaces old rows instead of adding to them. For example,
     * setInitailData loads rows from offset 0, and the next bottom scroll appends the page at
     * offset 100.
     */
    private void getDataFromDb() {
        MembersDbAdapter memberDbAdapter = new MembersDbAdapter(getActivity());
        memberDbAdapter.open();
        if (getItemFrom == 0) {
            memberListItem.clear();
            adapter.arrayList.clear();
        }
        memberListItem.addAll(memberDbAdapter.getMemberList(getItemFrom));
        memberDbAdapter.close();


        adapter.notifyDataSetChanged();
        try {
            adapter.arrayList.clear();
            adapter.arrayList.addAll(memberListItem);
        } catch (Exception c) {
            c.toString();
        }


        // Shows the empty-state text in place of the list when no rows have been loaded.
        if (memberListItem.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            txtNoDataFound.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three views this fragment registers itself on: the search view, the
        // refresh icon and the authenticate button.
        switch (v.getId()) {
            case R.id.searchView:
                activity.setViewVisiblity(false);
                break;

            case R.id.imgEventRefersh:

                // Refresh runs only with a network connection. The icon stays disabled until
                // GetMembers.onPostExecute re-enables it, which blocks a second concurrent
                // refresh. The thread-pool executor lets the task run beside other AsyncTasks
                // instead of queuing on the default serial executor.
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    imgEventRefersh.setEnabled(false);

                    GetMembers getMembersTask = new GetMembers(true);
                    getMembersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotation_anim);
                    imgEventRefersh.startAnimation(rotation);

                } else
                    AppConstant.showLongToast(getActivity(), getActivity().getResources().getString(R.string.no_internet));

                break;

            case R.id.btnAuth:
                // Only the authenticate button in the unauthenticated layout reaches this case.
                new AuthenticateUser(UserDataPreferences.getIsMember(getActivity())).execute();
                break;
        }
    }

    @Override
    public boolean onClose() {

        searchView.setQuery("", false);
        searchView.onActionViewCollapsed();
        searchView.setVisibility(View.GONE);
        activity.setViewVisiblity(true);
        setInitailData();

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filter(query);
        return false;

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke runs a database search; an empty string is still passed to filter, not
        // treated as a reset.
        isSearch = newText.length() > 0;
        filter(newText);
        return false;
    }

    /**
     * With null text the list goes back to the first page. Otherwise paging is blocked, both lists
     * are emptied, and they are refilled with getMemberListSearch results for the text lower-cased
     * in the default locale. The empty-state text is then shown or hidden to match the result
     * count.
     */
    public void filter(String strSearchText) {

        if (strSearchText == null)
            setInitailData();
        else {
            flag_loading = true;
            memberListItem.clear();
            adapter.arrayList.clear();

            if (strSearchText != null) {
                final String s = strSearchText.toLowerCase(Locale.getDefault());
                MembersDbAdapter memberDbAdapter = new MembersDbAdapter(getActivity());
                memberDbAdapter.open();
                memberListItem.addAll(memberDbAdapter.getMemberListSearch(s));
                memberDbAdapter.close();
                Log.d("SIZE", String.valueOf(memberListItem.size()));

                adapter.notifyDataSetChanged();
                try {
                    adapter.arrayList.clear();
                    adapter.arrayList.addAll(memberListItem);
                    Log.d("SIZE", String.valueOf(adapter.arrayList.size()));
                } catch (Exception c) {
                    c.toString();
                }


                for (MemberListItem item : adapter.arrayList) {
                    try {
                        if (item.getName().toLowerCase(Locale.getDefault()).contains(s) ||
                                item.getContact().toLowerCase(Locale.getDefault()).contains(s) ||
                                item.getContact1().toLowerCase(Locale.getDefault()).contains(s) ||
                                item.getEmail().toLowerCase(Locale.getDefault()).contains(s)) {
                        }
                    } catch (NullPointerException e) {
                        Log.e("Adapter Filter", e.toString());
                    }
                }

                if (memberListItem.size() == 0) {
                    showNoDataFound(true);
                } else {
                    showNoDataFound(false);
                }

                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Starts over from offset 0 with paging enabled, loads one page and moves the offset to 100,
     * so the next bottom scroll asks for the page starting at 100.
     */
    private void setInitailData() {
        getItemFrom = 0;
        flag_loading = false;
        getDataFromDb();
        getItemFrom = getItemFrom + LIMIT;

    }

    /**
     * Toggles the list and the empty-state text so that exactly one of them is visible.
     */
    public void showNoDataFound(boolean show) {
        if (show) {
            txtNoDataFound.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            txtNoDataFound.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens a non-cancelable dialog holding one OTP field. The field is kept in etOtp so the SMS
     * receiver can fill it. On OK, OtpActivity.UserTask posts the stored cell number, the typed
     * code and the association value to the verify endpoint, along with the stored country codes,
     * and its onSaved hook calls showList.
     */
    private void showOtpDialog() {
        Toast.makeText(getActivity(), "You will shortly recevie an OTP code through sms.", Toast.LENGTH_LONG).show();
        alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Enter OTP code received on mobile no. " + UserDataPreferences.getCellNo(getActivity()));
        alert.setCancelable(false);
        etOtp = new EditText(getActivity());
        etOtp.setHint("otp");
        etOtp.setSingleLine(true);
        // setMaxEms limits the field's width in ems, not how many characters can be typed.
        etOtp.setMaxEms(6);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);
        layout.addView(etOtp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 0, 20, 0);     // (left, right)
        etOtp.setLayoutParams(lp);

        alert.setView(layout);
        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        // The keyboard is hidden before the request starts, since the dialog
                        // closes on this click.
                        AppConstant.hideKeyboard(getActivity(), etOtp);
                        try {
                            new OtpActivity.UserTask(getActivity(), "https://api.service.example:1341/api/v1/verify-otp",
                                    new JSONStringer().object().key("cell").value(UserDataPreferences.getCellNo(getActivity())).key("otp").value(etOtp.getText().toString())
                                            .key("association").value(7).endObject().toString(),
                                    UserDataPreferences.getCountryCode(getActivity()), UserDataPreferences.getCountryIsoCode(getActivity())) {
                                @Override
                                void onSaved() {
                                    showList();
                                }
                            }.execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Cancel has no action of its own; the dialog just closes, and the user can press the
        // authenticate button again.
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                    }
                });
        alert.show();
    }

    /**
     * Detaching and reattaching the fragment rebuilds its view, so once the auth flag is saved
     * onCreateView inflates the member list. If the flag is still false, nothing changes.
     */
    public void showList() {
        if (UserDataPreferences.getIsAuth(getActivity())) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();

        }
    }

    /**
     * Shows a progress dialog, posts the stored cell number with the association value, and reads
     * "flag" and "message" from the reply. Any JSON, I/O, null or resource failure marks
     * isServerError, and onPostExecute then shows a connection error instead of the server's
     * message.
     */
    public class AuthenticateUser extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        String message;
        boolean isServerError;
        boolean is_Member;
        /**
         * Defaults to false, so a reply without a "flag" key is handled as a refusal.
         */
        private boolean flag = false;

        public AuthenticateUser(boolean isMember) {
            this.is_Member = isMember;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
            dialog.setMessage("Authenticating please wait...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            JSONParser jParser = new JSONParser(getActivity());
            try {

                String json = jParser.sendPostReq("https://api.directory.example:1341/lookup-user/authentication-request", new JSONStringer().object().key("cell").value(UserDataPreferences.getCellNo(getActivity())).key("association").value(7L).endObject().toString());

                JSONObject jObj = new JSONObject(json);
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                // A missing message becomes an empty string, so the dialogs below get text that is
                // never null.
                message = jObj.has("message") ? jObj.getString("message") : "";

            } catch (JSONException e) {
                e.printStackTrace();
                isServerError = true;

            } catch (NullPointerException e) {
                e.printStackTrace();
                isServerError = true;
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                isServerError = true;
            } catch (IOException e) {
                e.printStackTrace();
                isServerError = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog is dismissed before any follow-up dialog so the two never overlap.
            if (dialog.isShowing())
                dialog.dismiss();

            if (!isServerError) {
                try {
                    if (flag) {
                        // On success, a stored member goes on to OTP entry; anyone else is
                        // recorded as having a pending request.
                        if (UserDataPreferences.getIsMember(getActivity())) {
                            showOtpDialog();
                        } else {
                            // Saving this flag makes the next onCreateView show the "in process"
                            // text with the button hidden.
                            UserDataPreferences.saveIsRequestedMember(getActivity(), true);
                            AppConstant.singleButtonAlertDialog(getActivity(), "Authentication Message", message);
                        }

                    } else {
                        AppConstant.singleButtonAlertDialog(getActivity(), "Authentication Message", message);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                AppConstant.singleButtonAlertDialog(getActivity(), "Error", "Unable to connect Server.\nPlease try after some time.");
            }


        }
    }


    /**
     * Pages the list from the database as the user reaches its end.
     */
    class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Is the bottom item visible & not loading more already ? Load more !
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                if (!flag_loading) {
                    getDataFromDb();
                    getItemFrom = getItemFrom + LIMIT;
                }
            }

        }

    }

    /**
     * Downloads the full member list, turns each entry into a MemberListItem and, if the server
     * sets "flag", stores the items in the database and reloads page one. isServerError starts
     * true and is cleared only once the reply parses as a JSON object, so network and parse
     * failures get the connection error while a server refusal gets the server's own message.
     */
    private class GetMembers extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        boolean isRefreshing = false;
        boolean flag;
        ArrayList<MemberListItem> Item = new ArrayList<>();
        String message = "";
        boolean isServerError = true;


        public GetMembers(boolean refreshing) {
            super();
            isRefreshing = refreshing;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);

            // A refresh shows no dialog because the spinning refresh icon serves as the indicator;
            // the dialog is created but never shown, so the isShowing check in onPostExecute is
            // false.
            if (!isRefreshing) {
                dialog.setMessage("Please wait it will take some time...");


                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            JSONParser jParser = new JSONParser(getActivity());
            try {
                String json;

                json = jParser.sendPostReq("https://api.directory.example:1341/lookup-user-list", new JSONStringer().object().key("association").value(7L).endObject().toString());

                JSONObject jObj = new JSONObject(json);
                // Reaching this line means a JSON object came back, so later failures are no
                // longer treated as connection errors.
                isServerError = false;
                flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
                message = jObj.has("message") ? jObj.getString("message") : "";
                JSONArray jArray = jObj.getJSONArray("data");
                Log.d("Array==>", "" + jArray.length());


                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject dataObj = jArray.getJSONObject(i);
                    // Missing keys become empty strings. The values go to the constructor by
                    // position: name, cell, cell2, email, education, image.
                    Item.add(new MemberListItem(dataObj.has("name") ? dataObj.getString("name") : "", dataObj.has("cell") ? dataObj.getString("cell") : "", dataObj.has("cell2") ? dataObj.getString("cell2") : "", dataObj.has("email") ? dataObj.getString("email") : "", dataObj.has("education") ? dataObj.getString("education") : "", dataObj.has("image") ? dataObj.getString("image") : ""));
                }

                Log.d("Array==>", "" + Item.size());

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
                // The icon is re-enabled before anything else so a failed refresh can be retried.
                if (isRefreshing) {
                    imgEventRefersh.setEnabled(true);
                    imgEventRefersh.clearAnimation();
                }
                if (dialog.isShowing())
                    dialog.dismiss();

                // Only a successful reply replaces local data; setInitailData then shows the
                // stored rows from offset 0.
                if (flag) {

                    MembersDbAdapter db = new MembersDbAdapter(getActivity());

                    db.insertMemberList(Item);
                    setInitailData();
                    if (isRefreshing)
                        AppConstant.showLongToast(getActivity(), "List is refereshed.");

                } else if (!isServerError) {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Message", message);
                    if (memberListItem.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoDataFound.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                    }

                } else {
                    AppConstant.singleButtonAlertDialog(getActivity(), "Error", "Unable to connect Server.\nPlease try after some time.");
                    if (memberListItem.size() > 0) {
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
}
