/*
 * Picks the first screen from the stored cell number: the number verification without one,
 * otherwise the main screen. It finishes right after starting it, so Back never returns here.
 */
package com.valnelix.org.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.valnelix.org.R;
import com.valnelix.org.util.UserDataPreferences;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.logo_splash);
		setContentView(logo);

		// A stored cell number means the user has logged in before.
		if (UserDataPreferences.getCellNo(this).isEmpty()) {
			startActivity(new Intent(this, MobileNumberVerification.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}
}
