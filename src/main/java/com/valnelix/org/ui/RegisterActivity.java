/*
 * Collects a new user's profile for the cell number passed in and registers it. The cell and both
 * country codes arrive as intent extras. On the button, a blank name stops with an alert.
 * Otherwise the fields are posted through OtpActivity.UserTask, which stores the returned user,
 * and onSaved opens the main screen as a fresh login.
 */
package com.valnelix.org.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnelix.org.R;
import com.valnelix.org.util.AppConstant;

import org.json.JSONException;
import org.json.JSONStringer;

public class RegisterActivity extends ActionBarActivity {
Button btnRegister;
EditText etRegName, etRegEmail, etRegEducation, etRegCell2;
String cell, country_code, country_iso_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		cell = getIntent().getStringExtra("cell");
		country_code = getIntent().getStringExtra("country_code");
		country_iso_code = getIntent().getStringExtra("country_iso_code");
		etRegName = (EditText)findViewById(R.id.etRegName);
		etRegEmail = (EditText)findViewById(R.id.etRegEmail);
		etRegEducation = (EditText)findViewById(R.id.etRegEducation);
		etRegCell2 = (EditText)findViewById(R.id.etRegCell2);
		btnRegister = (Button)findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callWebService();
			}
		});
	}

	protected void callWebService() {
		// Only the name is required, and a name of spaces counts as blank after trim; email,
		// education and the second number may be sent empty.
		if (etRegName.getText().toString().trim().length()==0) {
			AppConstant.singleButtonAlertDialog(RegisterActivity.this, "Register Error!!!", "Please enter your name.");
		} else if(AppConstant.isNetworkAvailable(RegisterActivity.this)){
			try {
				// The country codes go both in the body and to UserTask, which stores them with
				// the returned user.
				new OtpActivity.UserTask(RegisterActivity.this, "https://api.service.example:1341/api/v1/register",
						new JSONStringer().object().key("cell").value(cell)
								.key("name").value(etRegName.getText().toString().trim())
								.key("email").value(etRegEmail.getText().toString().trim())
								.key("education").value(etRegEducation.getText().toString().trim())
								.key("cell2").value(etRegCell2.getText().toString().trim())
								.key("country_code").value(country_code).key("country_iso_code").value(country_iso_code)
								.key("association").value(7).endObject().toString(),
						country_code, country_iso_code) {
					@Override
					void onSaved() {
						OtpActivity.openMain(RegisterActivity.this);
					}
				}.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			AppConstant.singleButtonAlertDialog(RegisterActivity.this, "Network Error!!!", "Please check your Internet Connection");
		}
	}

}
