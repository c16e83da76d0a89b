/*
 * Shows the contact screen and turns its three text lines into actions. onCreateView inflates the
 * layout and registers the fragment itself as the click listener of the phone, mail and site
 * views. onClick then picks the action by view id and hands the matching string resource to
 * AppConstant.
 */
package com.valnelix.org.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnelix.org.R;
import com.valnelix.org.util.AppConstant;

/**
 * The association's contact details (res/values/strings_login.xml); the phone, mail and site
 * lines call, write and open.
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "Contact Us";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contact_us, container, false);

        // All three views share one listener, so onClick needs a case for each id registered here.
        view.findViewById(R.id.txtContactPhone).setOnClickListener(this);
        view.findViewById(R.id.txtContactMail).setOnClickListener(this);
        view.findViewById(R.id.txtContactSite).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtContactPhone:
                // makeCall uses ACTION_DIAL, so the dialer opens with the number filled in and the
                // user still places the call.
                AppConstant.makeCall(getActivity(), getString(R.string.contact_phone));
                break;
            case R.id.txtContactMail:
                AppConstant.sendEmail(getString(R.string.contact_mail), getActivity());
                break;
            case R.id.txtContactSite:
                AppConstant.openUrl(getActivity(), getString(R.string.contact_site));
                break;
        }
    }
}
