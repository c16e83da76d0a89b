/*
 * Shows the About Us layout and opens a fixed consultant web page through AppConstant.openUrl when
 * its login text is tapped.
 */
package com.valnelix.org.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.util.AppConstant;

public class AboutUsFragment extends Fragment {

    public static final String TAG = "About Us";

    TextView txtSmartWebLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment manager, not this call, adds the view to the
        // container.
        View view = inflater.inflate(R.layout.about_us, container, false);

        txtSmartWebLogin=(TextView)view.findViewById(R.id.txtSmartWebLogin);

        txtSmartWebLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstant.openUrl(getActivity(),"https://www.appvendor.example/consultant/");
            }
        });

        return view;
    }

}
