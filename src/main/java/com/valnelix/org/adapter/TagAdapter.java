/*
 * Shows FilterTagData entries in a RecyclerView as rows made of a label and a checkbox. Entries
 * marked not visible are collapsed to zero height and set GONE instead of being removed, so
 * adapter positions keep matching tagList. Checkbox changes and label taps write the selection
 * straight into the same FilterTagData objects the caller passed in, so the caller reads the
 * selected state from its own list.
 */
package com.valnelix.org.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.model.FilterTagData;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.RecyclerViewHolder> {

    private ArrayList<FilterTagData> tagList;
    private android.app.Activity activity;

    /**
     * Keeps a reference to the caller's list, not a copy, so selections written by the holders
     * show up there.
     */
    public TagAdapter(Activity activity, ArrayList<FilterTagData> tagList) {
        this.activity = activity;
        this.tagList = tagList;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // Inflating with the parent and attachToRoot false applies tag_row's layout attributes
        // while leaving attachment to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_row, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int i) {

        FilterTagData filterTagData = tagList.get(i);
        // Each row gets its own params: one object shared by all rows would give every row the
        // height set last.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        holder.checkBoxText.setText(filterTagData.getTagName());

        // Both branches set the visibility and params again, because a recycled holder may come
        // from a row that was in the other state.
        if (filterTagData.isVisible()) {

            holder.linearLayout.setVisibility(View.VISIBLE);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.linearLayout.setLayoutParams(layoutParams);

        } else {

            layoutParams.height = 0;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.linearLayout.setLayoutParams(layoutParams);
            holder.linearLayout.setVisibility(View.GONE);
        }


        // Restores the checkbox from the model, since a recycled holder still shows the previous
        // row's checked state.
        if (filterTagData.isSelected()) {
            holder.checkBoxTag.setChecked(true);
        } else {
            holder.checkBoxTag.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    class RecyclerViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox checkBoxTag;
        public TextView checkBoxText;
        private LinearLayout linearLayout;

        public RecyclerViewHolder(View v) {
            super(v);

            checkBoxTag = (CheckBox) v.findViewById(R.id.checkBoxTag);
            checkBoxText = (TextView) v.findViewById(R.id.checkBoxText);
            linearLayout = (LinearLayout) v.findViewById(R.id.linTagRow);

            // Copies each checked-state change into the entry at getLayoutPosition(). Calling
            // setChecked with the state it already has changes nothing, so the listener does not
            // fire again.
            checkBoxTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!checkBoxTag.isChecked()) {
                        checkBoxTag.setChecked(false);
                        tagList.get(getLayoutPosition()).setSelected(false);
                    } else {
                        checkBoxTag.setChecked(true);
                        tagList.get(getLayoutPosition()).setSelected(true);
                    }
                }
            });

            checkBoxText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the label toggles the checkbox and the model entry together, e.g. an
            // unchecked row becomes checked and its entry is marked selected.
            if (v.getId() == R.id.checkBoxText) {

                if (checkBoxTag.isChecked()) {
                    checkBoxTag.setChecked(false);
                    tagList.get(getLayoutPosition()).setSelected(false);
                } else {
                    checkBoxTag.setChecked(true);
                    tagList.get(getLayoutPosition()).setSelected(true);
                }
            }

        }
    }
}
