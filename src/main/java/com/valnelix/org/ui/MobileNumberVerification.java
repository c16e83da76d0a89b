/*
 * Checks a mobile number with a server and sends the user on to OTP entry or to registration,
 * depending on the reply. The verify button or the keyboard's Go action calls callWebService,
 * which validates the input and starts a VerifyMobile task. That task posts the number and country
 * codes from a background thread, then dismisses its progress dialog on the UI thread and opens
 * the next screen. The fields cell, country_code and country_iso_code are shared between the
 * activity and the task, and the country picker overwrites the two code fields.
 */
package com.valnelix.org.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.valnelix.org.R;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MobileNumberVerification extends ActionBarActivity implements TextView.OnEditorActionListener {
Button btnVerifyMobile;
EditText etVerifyMobile;
String cell;
private CountryPicker picker ;
/**
 * These defaults are sent unchanged if the user never opens the country picker.
 */
private String country_iso_code = "IN", country_code = "+91";
TextView etVerifyCC ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verify);
		picker = CountryPicker.newInstance("Select Country");
		btnVerifyMobile = (Button)findViewById(R.id.btnVerifyMobile);
		etVerifyMobile = (EditText)findViewById(R.id.etVerifyMobile);
		etVerifyMobile.setOnEditorActionListener(this);
		btnVerifyMobile.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				callWebService();
			}

		});
		etVerifyCC =  (TextView)findViewById(R.id.etVerifyCC);
		etVerifyCC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//open dialog and take the value
				picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
			}
		});
		
		//listener for country picker
				picker.setListener(new CountryPickerListener() {
					@Override
					public void onSelectCountry(String name, int code, String country_isoCode, String strName) {
						country_iso_code = country_isoCode;
						country_code = "+"+code;
						etVerifyCC.setText("+"+code);
						picker.dismiss();
					}
				});
		
	}
	

	protected void callWebService() {
		if(AppConstant.isNetworkAvailable(MobileNumberVerification.this)){
			// Any entry shorter than 10 characters is rejected before a request is made; this
			// check counts characters and sets no upper limit.
			if (etVerifyMobile.length()<10) {
				AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Login Error!!!", "Invalid mobile number.");
			} else {
				// The number is copied into the field before the task starts, because
				// doInBackground reads it from there rather than from the view.
				cell= etVerifyMobile.getText().toString();
				new VerifyMobile().execute();
			}
		}
		else{
			AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Network Error!!!", "Please check your Internet Connection");
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		 boolean handled = false;
	        // Only the Go action is handled; returning false for any other action leaves the
	        // default editor behaviour in place.
	        if (actionId == EditorInfo.IME_ACTION_GO) {
	        	callWebService();
	        	AppConstant.hideKeyboard(MobileNumberVerification.this, etVerifyMobile);
	            handled = true;
	        }
	        return handled;
	}
	
	/**
	 * This activity is not finished here, so going back from the OTP screen returns to it.
	 */
	private void showOtpDialog(String cellNo){
		Intent verifyOtpIntent = new Intent(MobileNumberVerification.this, OtpActivity.class);
		verifyOtpIntent.putExtra("cellNo", cellNo);
		verifyOtpIntent.putExtra("from", 0);
		startActivity(verifyOtpIntent);
	}
	
	
	
	/**
	 * Both flag and isServerError are written in doInBackground and read in onPostExecute. A new
	 * instance is created for each attempt, because an AsyncTask can run only once.
	 */
	private class VerifyMobile extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;
		boolean isServerError = false;
		JSONObject jObj; private boolean flag = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MobileNumberVerification.this,
					ProgressDialog.THEME_HOLO_DARK);
			dialog.setMessage("Please wait...");
			dialog.setIndeterminate(true);
			// Making the dialog non-cancelable keeps the user from interacting with the screen
			// while the request is in flight.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONParser jParser = new JSONParser(getApplicationContext());
			// SEND POST REQUEST
			try {
				// The request body has the form {"cell":..., "association":7,
				// "country_code":"+91", "country_iso_code":"IN"}.
				String jSonRegister = jParser.sendPostReq("https://api.service.example:1341/api/v1/check-cell-with-otp",
						new JSONStringer().object().key("cell").value(cell)
								.key("association").value(7).key("country_code").value(country_code).key("country_iso_code").value(country_iso_code)
								.endObject().toString());
				jObj = new JSONObject(jSonRegister);
				// If the reply has no "flag" key, flag stays false and the user is routed to
				// registration.
				if (jObj.has("flag")) {
					flag = jObj.getBoolean("flag");
				}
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
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(!isServerError){
							try{
								if(flag){
									showOtpDialog(cell);
								}else if(!flag){
									// This route reads the number again from the text field and
									// closes this activity, so pressing back does not return here.
									Intent regIntent = new Intent(MobileNumberVerification.this, RegisterActivity.class);
									regIntent.putExtra("cell", etVerifyMobile.getText().toString());
									regIntent.putExtra("country_code", country_code);
									regIntent.putExtra("country_iso_code", country_iso_code);
									startActivity(regIntent);
									finish();
								}else{
									AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Error", "Something went wrong.\nPlease try again.");
								}
							}catch(NullPointerException e){
								AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Error", "Unable to connect Web Services.\nPlease try again.");
							}
						
			}else{
				AppConstant.singleButtonAlertDialog(MobileNumberVerification.this, "Error", "Unable to connect server.");
			}
		}
	}

}
