/*
 * Shows committee members in a list and narrows them by a search string. The constructor keeps two
 * lists: committeeList is the same list the base ArrayAdapter displays, and arrayList is a copy of
 * every item taken at construction. getView binds one item to a recycled row, loads its picture
 * through the shared ImageLoader, and wires call and email taps to AppConstant helpers. filter
 * rebuilds committeeList from arrayList, tells the owning ComitteeFragment whether anything is
 * left, and then redraws.
 */
package com.valnelix.org.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.model.ExecutiveCommitteeListItem;
import com.valnelix.org.ui.ComitteeFragment;
import com.valnelix.org.util.AppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Locale;

public class ExecutiveCommittelistAdapter extends ArrayAdapter<ExecutiveCommitteeListItem> {
	Context context;
	/**
	 * Shared with the base adapter, so clearing or adding here changes the rows shown once
	 * notifyDataSetChanged runs.
	 */
	ArrayList<ExecutiveCommitteeListItem> committeeList;
	/**
	 * Unfiltered copy made in the constructor; filter only reads it, so every search starts again
	 * from the full list.
	 */
	public ArrayList<ExecutiveCommitteeListItem> arrayList;
	private ComitteeFragment comitteeFragment;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	public ExecutiveCommittelistAdapter(Context context, int textViewResourceId,
										ArrayList<ExecutiveCommitteeListItem> committeeList, ComitteeFragment comitteeFragment) {
		super(context, textViewResourceId, committeeList);
		this.context = context;
		this.committeeList = committeeList;
		this.arrayList = new ArrayList<ExecutiveCommitteeListItem>();
		this.arrayList.addAll(committeeList);
		this.comitteeFragment = comitteeFragment;

		// Shows the avatar placeholder while loading, caches in memory and on disk, and decodes to
		// RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(context.getResources().getDrawable(R.drawable.avtar)).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		imageLoader = ImageLoader.getInstance();

		// The ImageLoader singleton must be initialized before getView calls displayImage on it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public class ViewHolder {
        TextView txtName,txtDesignation,txtMobile,txtAddress,txtEmail;
		ImageView imgProfile;
		LinearLayout row,committeeCallLayout,committeeEmailLayout,committeeAddressLayout;
		

	}

	/**
	 * Reuses convertView and the ViewHolder in its tag when one is given, so the findViewById
	 * lookups run only when a row is first inflated; every view is then rebound from the item at
	 * position.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.executive_committee_list_row, null);
			holder = new ViewHolder();

			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtNameExCommittee);

			holder.txtDesignation = (TextView) convertView
					.findViewById(R.id.txtDesignationExCommittee);
			holder.committeeCallLayout = (LinearLayout) convertView.findViewById(R.id.committeeCallLayout);
			holder.txtMobile = (TextView) convertView
					.findViewById(R.id.txtContactExCommittee);
			holder.committeeEmailLayout = (LinearLayout) convertView.findViewById(R.id.committeeEmailLayout);
			holder.txtEmail = (TextView) convertView
					.findViewById(R.id.txtEmailExCommittee);
			holder.committeeAddressLayout = (LinearLayout) convertView.findViewById(R.id.committeeAddressLayout);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.txtAddressExCommittee);

			holder.imgProfile = (ImageView) convertView
					.findViewById(R.id.imgProfileExCommittee);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// committeeList backs the base adapter's count, so position always indexes it.
		final ExecutiveCommitteeListItem committeeItem = committeeList.get(position);

		//set tag for fetch details as per order (position)
		holder.txtMobile.setTag(position);
		holder.txtAddress.setTag(position);
		holder.committeeCallLayout.setTag(position);
		holder.committeeEmailLayout.setTag(position);

		// Each field sets visibility both ways because a recycled row may still hide or show a
		// view for the item it held before.
		if (!committeeItem.getName().isEmpty()) {
			holder.txtName.setVisibility(View.VISIBLE);
			holder.txtName.setText(committeeItem.getName());
		}else{
			holder.txtName.setVisibility(View.GONE);
		}
		
		if (!committeeItem.getDesignation().isEmpty()) {
			holder.txtDesignation.setVisibility(View.VISIBLE);
			// A designation of Secretary is shown as (Secretary).
			holder.txtDesignation.setText("("+committeeItem.getDesignation()+")");
		}else{
			holder.txtDesignation.setVisibility(View.GONE);
		}
		
		// Contact and email hide their whole layout, including its tap target, not only the text.
		if (!committeeItem.getContact().isEmpty()) {
			holder.committeeCallLayout.setVisibility(View.VISIBLE);
			holder.txtMobile.setText(committeeItem.getContact());
		}else{
			holder.committeeCallLayout.setVisibility(View.GONE);
		}
		
		if (!committeeItem.getEmail().isEmpty()) {
			holder.committeeEmailLayout.setVisibility(View.VISIBLE);
			holder.txtEmail.setText(committeeItem.getEmail());
		}else{
			holder.committeeEmailLayout.setVisibility(View.GONE);
		}

		holder.imgProfile.setTag(position);
		holder.imgProfile.setVisibility(View.VISIBLE);

		// A non-empty image path is appended to a fixed host prefix. Without a path, any load
		// still pending for this recycled ImageView is cancelled first, so it can't overwrite the
		// default avatar set next.
		if (!committeeItem.getImage().isEmpty()) {
			imageLoader.displayImage(
					"https://images.example:1341" + committeeItem.getImage(),
					holder.imgProfile,options);
		} else {
			imageLoader.cancelDisplayTask(holder.imgProfile);
			holder.imgProfile.setImageResource(R.drawable.avtar);
		}

		// Listeners are set on every bind so that a recycled row calls and mails the item now at
		// this position, captured as committeeItem.
		holder.committeeCallLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppConstant.makeCall(context, committeeItem.getContact());

			}


		});

		holder.committeeEmailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConstant.sendEmail(committeeItem.getEmail(),context);

			}

		});
		
		return convertView;
	}

	// Filters the list by name, contact, designation or email
	public void filter(String strSearchText) {
		String charText = strSearchText;
		// Clears the list the adapter displays; matching items are then added back from arrayList.
		committeeList.clear();
		// A null search restores every item. An empty string also keeps every item, since any
		// string contains it.
		if (charText == null) {
			committeeList.addAll(arrayList);
		} else {
			charText = charText.toLowerCase(Locale.getDefault());

			for (final ExecutiveCommitteeListItem item : arrayList) {

				try {

					// Case-insensitive substring match on name, contact, designation or email, all
					// lowercased with the default locale; typing sec matches a designation of
					// Secretary.
					if (item
											.getName()
											.toLowerCase(Locale.getDefault())
											.contains(charText)
							|| item
							.getContact().toLowerCase(Locale.getDefault())
							.contains(charText) || item.getDesignation()
							.toLowerCase(Locale.getDefault()).contains(charText)
							|| item.getEmail()
							.toLowerCase(Locale.getDefault()).contains(charText)) {
						committeeList.add(item);
					}

				} catch (NullPointerException e) {

					// A null field reached before a match throws here; that item is logged and
					// left out, and the loop goes on.
					Log.e("Adapter Filter", e.toString());
				}

			}
		}
		// Runs after every filter call, including the null case, so the fragment's empty state
		// follows the result.
		if (committeeList.size() == 0) {
			comitteeFragment.showNoDataFound(true);

		} else {
			comitteeFragment.showNoDataFound(false);

		}

		notifyDataSetChanged();
	}

}
