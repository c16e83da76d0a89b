/*
 * Lists question categories in a RecyclerView, where each QuetionAnswerData carries a JSON string
 * that getItem parses again on every bind and every click. Rows show the name, a question count
 * from the database, the date, a start–end time range, and an attended marker. Tapping a row opens
 * QuestionAnswerActivity with the category id, its end time and the row position. filter rebuilds
 * the displayed list in place from the copy held in quetionAnswerMainList, so
 * setQuetionAnswerMainList must be called first, and it also toggles QuestionAnswerFragment's
 * static list and no-result views.
 */
package com.valnelix.org.QuetionAnswer;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.db.CommonTables;
import com.valnelix.org.model.QuetionAnswerData;
import com.valnelix.org.util.AppConstant;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswerAdapter extends
		RecyclerView.Adapter<QuestionAnswerAdapter.RecyclerViewHolder> {
	/*
	 * Member Variables
	 */
	ArrayList<QuetionAnswerData> quetionAnswerList;
	/**
	 * Unfiltered copy used as the source for filter; it stays empty until setQuetionAnswerMainList
	 * is called.
	 */
	ArrayList<QuetionAnswerData> quetionAnswerMainList=new ArrayList<>();
	Context context;
	CommonTables db;
	/**
	 * Shared scratch field, overwritten by every bind and every click.
	 */
	private JSONObject item;

	/*
	 * Constructor
	 */
	public QuestionAnswerAdapter(
			ArrayList<QuetionAnswerData> quetionAnswerList, Context context) {
		// Kept by reference, so filter's clear and add change the caller's list too.
		this.quetionAnswerList = quetionAnswerList;
		this.context = context;
		db = new CommonTables(context);
		db.open();

	}

	public void setQuetionAnswerMainList(ArrayList<QuetionAnswerData> quetionAnswerMainList) {
		// Copies the elements, so clearing the displayed list in filter does not empty the source.
		this.quetionAnswerMainList.clear();
		this.quetionAnswerMainList.addAll(quetionAnswerMainList);
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		View itemView = LayoutInflater
				.from(viewGroup.getContext())
				.inflate(R.layout.quetion_and_answer_list_row, viewGroup, false);
		RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder vh, int position) {
		if (quetionAnswerList.size() > 0) {
			item = getItem(position);
			try {
				if (item != null) {

					// Missing keys leave the time at 0. A non-numeric value throws, and the outer
					// catch then skips the rest of the bind.
					long starttime = 0L, endtime = 0l;
					if (item.has("start_time"))
						starttime = Long.valueOf(item.getString("start_time"));
					if (item.has("end_time"))
						endtime = Long.valueOf(item.getString("end_time"));


					// A missing or JSON-null name shows as an empty string.
					vh.txtCategory.setText(item.has("name") ? item
							.isNull("name") ? "" : item.getString("name")
							: "");
					vh.txtTotalQuetion.setText("Questions :  "+db.getTotalQuetion(quetionAnswerList.get(position).getCategoryId()));



					// A missing or null date becomes "", which makes parseLong throw, and the
					// catch then hides the date view.
					try{
						vh.txtCategoryDate.setVisibility(View.VISIBLE);
						vh.txtCategoryDate.setText("Date : "+AppConstant.getDate(Long.parseLong(item
								.has("date") ? item.isNull("date") ? ""
								: item.getString("date") : "")));
					}
					catch (Exception e){
						e.printStackTrace();
						vh.txtCategoryDate.setVisibility(View.GONE);
					}




					// Hidden first so a recycled holder cannot keep the previous row's time range.
					vh.txtTotalTime.setVisibility(View.GONE);

					// The range is shown only when both start and end times are non-zero.
					if (starttime != 0 && endtime != 0) {
						vh.txtTotalTime.setVisibility(View.VISIBLE);

						vh.txtTotalTime.setText("Starts From : "
								+ AppConstant
								.getTimeInHours(Long.parseLong(item
										.has("start_time") ? item
										.isNull("start_time") ? ""
										: item.getString("start_time")
										: "")) + "-" + AppConstant
								.getTimeInHours(Long.parseLong(item
										.has("end_time") ? item
										.isNull("end_time") ? ""
										: item.getString("end_time")
										: "")));
					} else
						vh.txtTotalTime.setVisibility(View.GONE);

					Log.d("QuestionAnswerAdapter","IsAttended():"+quetionAnswerList.get(position).getIsAttended());
					// Attended categories show the marker and make the row non-clickable, so they
					// cannot be opened again.
					if (quetionAnswerList.get(position).getIsAttended()==1){
						vh.imageViewAttended.setVisibility(View.VISIBLE);
						vh.rview.setClickable(false);
					}
					else{
						vh.imageViewAttended.setVisibility(View.GONE);
						vh.rview.setClickable(true);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int getItemCount() {

		return quetionAnswerList.size();
	}

	/*
	 * View Holder class
	 */
	class RecyclerViewHolder extends RecyclerView.ViewHolder {
		TextView txtCategoryDate,txtCategory, txtTotalQuetion, txtTotalTime;
		RelativeLayout rview;
		ImageView imageViewAttended;

		public RecyclerViewHolder(View v) {
			super(v);
			txtCategoryDate=(TextView)v.findViewById(R.id.txtCategoryDate);
			txtCategory = (TextView) v.findViewById(R.id.txtCategory);
			txtTotalQuetion = (TextView) v.findViewById(R.id.txtTotalQuetion);
			txtTotalTime = (TextView) v.findViewById(R.id.txtTotalTime);
			rview = (RelativeLayout) v.findViewById(R.id.rview);
			imageViewAttended=(ImageView) v.findViewById(R.id.imageViewAttended);

			rview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {

						// Reads the position at click time, so the row follows the list as it
						// currently stands, including after filtering.
						item = getItem(getLayoutPosition());
						if (item != null) {
							// Without an end_time, 0 is passed, and the activity then runs no
							// timer.
							long endtime = 0l;

							if (item.has("end_time"))
								endtime = Long.valueOf(item
										.getString("end_time"));

							Intent intent = new Intent(context,
									QuestionAnswerActivity.class);
							intent.putExtra("categoryId",
									quetionAnswerList.get(getLayoutPosition())
											.getCategoryId());
							intent.putExtra("TimeEnd", endtime);

							intent.putExtra("position", getLayoutPosition());
							context.startActivity(intent);
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Returns null when the data is not valid JSON; both callers check for null.
	 */
	public JSONObject getItem(int position) {
		JSONObject jobjData = null;
		try {
			jobjData = new JSONObject(quetionAnswerList.get(position)
					.getData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobjData;
	}


	/**
	 * A null charText restores every item; otherwise names are matched case-insensitively as
	 * substrings, so "mat" matches "Maths" and an empty string matches every item.
	 */
	public void filter(String charText) {

		quetionAnswerList.clear();
		if (charText == null) {
			quetionAnswerList.addAll(quetionAnswerMainList);
		} else {
			charText = charText.toLowerCase(Locale.getDefault());
			for (int i = 0; i < quetionAnswerMainList.size(); i++) {
				try {
					JSONObject joqbj = new JSONObject(quetionAnswerMainList.get(i)
							.getData());
					String charName = joqbj.has("name") ? joqbj.isNull("name") ? ""
							: joqbj.getString("name") : "";
					if ( charName.toLowerCase(Locale.getDefault()).contains(charText)) {
						quetionAnswerList.add(quetionAnswerMainList.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Shows the no-result text instead of the list when nothing matches.
		if (quetionAnswerList.size() == 0){
			QuestionAnswerFragment.recyclerQuetionAnswer.setVisibility(View.GONE);
			QuestionAnswerFragment.txtNoResult.setVisibility(View.VISIBLE);
		}
		else{
			QuestionAnswerFragment.recyclerQuetionAnswer.setVisibility(View.VISIBLE);
			QuestionAnswerFragment.txtNoResult.setVisibility(View.GONE);
		}
		notifyDataSetChanged();
	}
}
