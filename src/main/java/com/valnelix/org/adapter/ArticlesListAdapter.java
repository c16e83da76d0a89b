/*
 * Lists articles, showing each one's name, short description and creation date across two text
 * views. getView inflates article_list_row only when no recycled view is given. It keeps the row's
 * text views in a ViewHolder stored as the view's tag and binds the item at the given position
 * from homeList.
 */
package com.valnelix.org.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.model.ArticlesListItem;
import com.valnelix.org.util.AppConstant;

import java.util.ArrayList;

public class ArticlesListAdapter extends ArrayAdapter<ArticlesListItem> {

	/**
	 * A separate copy of the items taken at construction, so later changes to homeList do not show
	 * up here.
	 */
	private ArrayList<ArticlesListItem> arraylist;
	private ArrayList<ArticlesListItem> homeList;
	Context context;

	public ArticlesListAdapter(Context context, int textViewResourceId, ArrayList<ArticlesListItem> homeList) {
		super(context, textViewResourceId, homeList);

		this.context = context;

		// The same list passed to super, and getView looks items up in it by position.
		this.homeList = homeList;
		arraylist = new ArrayList<ArticlesListItem>();
		arraylist.addAll(homeList);

	}

	public class ViewHolder {
		TextView txtNameArticles;
		TextView txtMonthYearArticles;
		TextView txtDateArticles;
		TextView txtArticlesShortDesc;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the row root's layout params from XML are not
			// applied; the SuppressLint above silences that warning.
			convertView = layout.inflate(R.layout.article_list_row, null);
			holder = new ViewHolder();

			holder.txtMonthYearArticles = (TextView) convertView.findViewById(R.id.txtMonthYearArticles);
			holder.txtDateArticles = (TextView) convertView.findViewById(R.id.txtDateArticles);

			holder.txtNameArticles = (TextView) convertView.findViewById(R.id.txtArticlesName);
			holder.txtArticlesShortDesc = (TextView) convertView.findViewById(R.id.txtArticlesShortDesc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticlesListItem data = homeList.get(position);
		holder.txtNameArticles.setText(data.getArticleName());

		holder.txtArticlesShortDesc.setText(data.getShortDescription());

		// Passes the item's creation value together with both date views, which this method does
		// not set itself.
		AppConstant.setTimeArticle(context, data.getCreatedOn(), holder.txtMonthYearArticles, holder.txtDateArticles);

		return convertView;
	}

}
