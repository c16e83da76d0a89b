// Stand-in for the country picker library's com.countrypicker.CountryPicker: a dialog listing
// every region libphonenumber knows, by name (java.util.Locale) with its calling code; tapping a
// row tells the CountryPickerListener.
package com.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Rebuilds its rows on each onCreateView from the regions libphonenumber supports, sorted
 * case-insensitively by English name, so a tapped position indexes countries and rows alike; with
 * no listener set, taps do nothing.
 */
public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;
    private final List<String[]> countries = new ArrayList<String[]>();

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("dialogTitle"));

        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        countries.clear();
        for (String region : util.getSupportedRegions()) {
            countries.add(new String[]{new Locale("", region).getDisplayCountry(Locale.ENGLISH), region,
                    String.valueOf(util.getCountryCodeForRegion(region))});
        }
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareToIgnoreCase(b[0]);
            }
        });
        final List<String> rows = new ArrayList<String>();
        for (String[] country : countries) {
            rows.add(country[0] + " (+" + country[2] + ")");
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    String[] country = countries.get(position);
                    listener.onSelectCountry(country[0], Integer.parseInt(country[2]), country[1], rows.get(position));
                }
            }
        });
        return listView;
    }
}
