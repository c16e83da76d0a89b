/*
 * Shows each EventFilter as a row with its city name and a checkbox that reflects isSelected,
 * reusing rows through a ViewHolder. Each checkbox is tagged with its EventFilter so code holding
 * the checkbox can find the filter it stands for.
 */
package com.valnelix.org.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.model.EventFilter;

import java.util.ArrayList;

public class EventFilterPopUpListAdapter extends ArrayAdapter<EventFilter> {


    Context context;
    /**
     * This is the same list passed to the ArrayAdapter constructor, so get(position) matches the
     * adapter's rows.
     */
    private ArrayList<EventFilter> selectedCityList;

    public EventFilterPopUpListAdapter(Context context, int textViewResourceId, ArrayList<EventFilter> selectedCityList) {
        super(context, textViewResourceId, selectedCityList);

        this.context = context;
        this.selectedCityList = selectedCityList;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent ignores the row root's layout parameters, which is the
            // lint warning suppressed above.
            convertView = vi.inflate(R.layout.filter_listview_row, null);
            holder = new ViewHolder();
            holder.txtCntName = (TextView) convertView.findViewById(R.id.txtFilterListName);
            holder.checkBoxList = (CheckBox) convertView.findViewById(R.id.chkFilterList);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EventFilter eventFilter = selectedCityList.get(position);
        holder.txtCntName.setText(eventFilter.getcityName());
        holder.checkBoxList.setChecked(eventFilter.isSelected());
        // The tag is reset on every bind because a recycled checkbox would otherwise still point
        // to its earlier filter.
        holder.checkBoxList.setTag(eventFilter);


        return convertView;
    }

    private class ViewHolder {
        TextView txtCntName;

        CheckBox checkBoxList;
    }

}
