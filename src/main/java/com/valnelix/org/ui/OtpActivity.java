/*
 * Verifies the one-time code sent to a cell number, and through UserTask does the request shared
 * by the code, registration and profile screens. The activity shows the number from the "cellNo"
 * extra and fills the code field from an "SMSRECEIVED" broadcast while it is in front. On the
 * button it posts cell, code and association to the server. UserTask shows a blocking progress
 * dialog and posts the JSON on a background thread. When the answer's flag is true it stores the
 * returned user through saveUser, then back on the main thread calls the caller's onSaved or shows
 * an error.
 */
package com.valnelix.org.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnelix.org.BOSApplication;
import com.valnelix.org.R;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class OtpActivity extends ActionBarActivity {
Button btnVerifyOtp;
EditText etOtp;
String cell;
private BroadcastReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otp);
		cell = getIntent().getStringExtra("cellNo");
		TextView txtOtpCellNo = (TextView)findViewById(R.id.txtOtpCellNo);
		txtOtpCellNo.setText(getString(R.string.otp_sent_to, cell));
		etOtp = (EditText)findViewById(R.id.etOtp);
		btnVerifyOtp = (Button)findViewById(R.id.btnVerifyOtp);
		btnVerifyOtp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callWebService();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new receiver is made on each resume and unregistered in onPause, so the code field is
		// only filled while this screen is in front; the user still has to tap verify.
		IntentFilter filter = new IntentFilter("SMSRECEIVED");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		smsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				etOtp.setText(intent.getStringExtra("code"));
			}
		};
		registerReceiver(smsReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(smsReceiver);
	}

	protected void callWebService() {
		if(AppConstant.isNetworkAvailable(OtpActivity.this)){
			try {
				// The body holds "cell", "otp" with the code as typed, and "association". The
				// country codes come from preferences so that saveUser stores them again with the
				// user.
				new UserTask(OtpActivity.this, "https://api.service.example:1341/api/v1/verify-otp",
						new JSONStringer().object().key("cell").value(cell).key("otp").value(etOtp.getText().toString())
								.key("association").value(7).endObject().toString(),
						UserDataPreferences.getCountryCode(this), UserDataPreferences.getCountryIsoCode(this)) {
					@Override
					void onSaved() {
						openMain(OtpActivity.this);
					}
				}.execute();
			} catch (JSONException e) {
				// A JSONException while building the body is only logged, and no request is sent.
				e.printStackTrace();
			}
		}
		else{
			AppConstant.singleButtonAlertDialog(OtpActivity.this, "Network Error!!!", "Please check your Internet Connection");
		}
	}

	/**
	 * Opens the main screen as a fresh login (it then starts the chat session) and closes the
	 * login screen.
	 */
	static void openMain(Activity activity) {
		Intent mainIntent = new Intent(activity, MainActivity.class);
		mainIntent.putExtra(MainActivity.LOGGED_IN, true);
		// MobileNumberVerification stays open under OtpActivity; the new task drops it
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(mainIntent);
		activity.finish();
	}

	/**
	 * Stores the user the server answers with (verify-otp, register, update-profile) and makes
	 * it the chat user.
	 */
	static void saveUser(Context context, JSONObject user, String cCode, String isoCode) throws JSONException {
		// Each getString and getBoolean throws JSONException when its key is missing, which
		// UserTask then treats as a server error; cCode and isoCode come from the caller, not from
		// the answer.
		UserDataPreferences.saveCellNoANdID(context, user.getString("cell"), user.getString("name"),
				user.getString("cell2"), user.getString("education"), user.getString("email"),
				user.getString("image"), cCode, isoCode);
		UserDataPreferences.saveIsMember(context, user.getBoolean("is_member"));
		UserDataPreferences.saveIsAuth(context, user.getBoolean("is_authenticated"));
		BOSApplication.setChatUser(user.getString("cell"));
	}

	/**
	 * Posts one user request. A flag-true answer's data is stored through saveUser and onSaved
	 * follows; otherwise the server's message is shown.
	 */
	static abstract class UserTask extends AsyncTask<Void, Void, Void> {
		Activity activity;
		String url, json, cCode, isoCode, message = "";
		ProgressDialog dialog;
		/**
		 * isServerError marks a failed request or unreadable answer; flag and message hold the
		 * answer's own fields.
		 */
		boolean isServerError = false;
		private boolean flag = false;

		UserTask(Activity activity, String url, String json, String cCode, String isoCode) {
			this.activity = activity;
			this.url = url;
			this.json = json;
			this.cCode = cCode;
			this.isoCode = isoCode;
		}

		abstract void onSaved();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(activity,
					ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jParser = new JSONParser(activity.getApplicationContext());
			// SEND POST REQUEST
			try {
				JSONObject jObj = new JSONObject(jParser.sendPostReq(url, json));
				// A missing "flag" counts as false and a missing "message" as empty, so such an
				// answer shows an error alert with an empty message.
				flag = jObj.has("flag") ? jObj.getBoolean("flag") : false;
				message = jObj.has("message") ? jObj.getString("message") : "";
				if (flag) {
					// saveUser runs here on the background thread, before onPostExecute. A missing
					// field in "data" lands in the catch, and the fixed connection message is
					// shown instead.
					saveUser(activity, jObj.getJSONObject("data"), cCode, isoCode);
				}
			} catch (JSONException | IOException e) {
				e.printStackTrace();
				isServerError = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// There are three outcomes: no answer or bad JSON gives "Unable to connect server.",
			// flag false gives the server's message, and flag true calls onSaved.
			if(!isServerError){
				if(flag){
					onSaved();
				}else{
					AppConstant.singleButtonAlertDialog(activity, "Error", message);
				}
			}else{
				AppConstant.singleButtonAlertDialog(activity, "Error", "Unable to connect server.");
			}
		}
	}

}
