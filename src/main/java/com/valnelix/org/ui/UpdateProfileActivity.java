/*
 * Fills the form from the values UserDataPreferences holds and posts the edited values through
 * OtpActivity.UserTask, which stores the server's answer as the new profile. On success it shows a
 * toast, sets RESULT_OK and closes. In the members-area case an extra message and button appear;
 * that button returns to MainActivity with "is_member" set.
 */
package com.valnelix.org.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.UserDataPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Shows and edits the stored profile. Started for result (request 11) from the drawer header, or
 * with "isMemberArea" when an unauthenticated user asks for a members-only screen.
 */
public class UpdateProfileActivity extends ActionBarActivity implements View.OnClickListener {
EditText etProfileName, etProfileEmail, etProfileEducation, etProfileCell2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);
		etProfileName = (EditText)findViewById(R.id.etProfileName);
		etProfileEmail = (EditText)findViewById(R.id.etProfileEmail);
		etProfileEducation = (EditText)findViewById(R.id.etProfileEducation);
		etProfileCell2 = (EditText)findViewById(R.id.etProfileCell2);
		((TextView)findViewById(R.id.txtProfileCell)).setText(UserDataPreferences.getCellNo(this));
		etProfileName.setText(UserDataPreferences.getUserName(this));
		etProfileEmail.setText(UserDataPreferences.getEmail(this));
		etProfileEducation.setText(UserDataPreferences.getEducation(this));
		etProfileCell2.setText(UserDataPreferences.getCell2No(this));
		// "null" means no picture, as in MainActivity's drawer header
		if (!UserDataPreferences.getImageUrl(this).equals("null")) {
			ImageLoader.getInstance().displayImage("https://api.app-backend.example:1341/" + UserDataPreferences.getImageUrl(this),
					(ImageView)findViewById(R.id.imgProfile));
		}
		findViewById(R.id.btnSaveProfile).setOnClickListener(this);

		if (getIntent().getBooleanExtra("isMemberArea", false)) {
			findViewById(R.id.txtMemberAreaMsg).setVisibility(View.VISIBLE);
			Button btnMemberArea = (Button)findViewById(R.id.btnMemberArea);
			btnMemberArea.setVisibility(View.VISIBLE);
			// The same onClick handles both buttons and picks by view id.
			btnMemberArea.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnMemberArea:
				// MainActivity opens the E-Directory, where the authentication is requested
				Intent i = new Intent(UpdateProfileActivity.this, MainActivity.class);
				i.putExtra("is_member", true);
				// CLEAR_TOP returns to an existing MainActivity in this task and closes the
				// screens above it; this screen finishes too.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				break;

			case R.id.btnSaveProfile:
				if(AppConstant.isNetworkAvailable(UpdateProfileActivity.this)){
					try {
						// The cell comes from preferences and the rest from the trimmed fields, so
						// empty fields are sent as empty strings. The stored country codes are
						// passed so that saveUser keeps them.
						new OtpActivity.UserTask(UpdateProfileActivity.this, "https://api.service.example:1341/api/v1/update-profile",
								new JSONStringer().object().key("cell").value(UserDataPreferences.getCellNo(this))
										.key("name").value(etProfileName.getText().toString().trim())
										.key("email").value(etProfileEmail.getText().toString().trim())
										.key("education").value(etProfileEducation.getText().toString().trim())
										.key("cell2").value(etProfileCell2.getText().toString().trim())
										.key("association").value(7).endObject().toString(),
								UserDataPreferences.getCountryCode(this), UserDataPreferences.getCountryIsoCode(this)) {
							@Override
							void onSaved() {
								AppConstant.showLongToast(UpdateProfileActivity.this, "Profile updated.");
								// RESULT_OK reaches the caller only after the new profile is
								// stored, since onSaved runs after saveUser.
								setResult(RESULT_OK);
								finish();
							}
						}.execute();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					AppConstant.singleButtonAlertDialog(UpdateProfileActivity.this, "Network Error!!!", "Please check your Internet Connection");
				}
				break;
		}
	}
}
