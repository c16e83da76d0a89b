/*
 * Shows quiz and poll rows from local storage in a RecyclerView, and fetches them over the network
 * when storage holds no rows. setData reads each stored row through setDataQue, which keeps a row
 * only when its JSON allows it. The result then goes to notifyAdapter, or noDataFound shows the
 * empty-state text. When storage is empty, GetQuetionAnswerTask fetches through the shared db
 * field and rereads it on the main thread. A "syncBroadcast" received while the fragment is
 * resumed reruns setData, and pull-to-refresh calls checkQuetionAnswerSubmited.
 */
package com.valnelix.org.QuetionAnswer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnelix.org.AsyncTask.SendQuetionAnswerResultTask;
import com.valnelix.org.R;
import com.valnelix.org.db.CommonTables;
import com.valnelix.org.model.QuetionAnswerData;
import com.valnelix.org.ui.MainActivity;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.JSONParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAnswerFragment extends Fragment {
	public static final String TAG = "Quiz & Polls";
	private RecyclerView.LayoutManager myLayoutManager;
	/**
	 * Static, so every instance shares this view, adapter and list. initializeViews replaces all
	 * three each time a view is created.
	 */
	public static RecyclerView recyclerQuetionAnswer;
	public static QuestionAnswerAdapter adapter;
	public static ArrayList<QuetionAnswerData> quetionAnswerList;
	MainActivity mainActivity;
	public static TextView txtNoResult;
	public ProgressBar progressBar;
	SwipeRefreshLayout swipeLayout;
	CommonTables db;

	SearchView searchView;
	private BroadcastReceiver syncBroadCast;

	/**
	 * The receiver made in onResume is unregistered here, so it is registered only while the
	 * fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(syncBroadCast);

	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentSyncFilter = new IntentFilter("syncBroadcast");
		// Priority only matters for ordered broadcasts, where it places this receiver ahead of
		// lower-priority ones.
		intentSyncFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

		syncBroadCast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				setData();

			}

		};

		getActivity().registerReceiver(syncBroadCast, intentSyncFilter);
	}

	public void setReattachView() {
		// Detaching and reattaching destroys the view and runs onCreateView again, which rebuilds
		// the views and rereads the data.
		getFragmentManager().beginTransaction().detach(QuestionAnswerFragment.this)
				.attach(QuestionAnswerFragment.this).commit();
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Below API 23 this overload is what sets mainActivity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onAttachToContext(activity);
		}
	}

	/**
	 * mainActivity stays null when the host is not a MainActivity, and setData, initializeViews
	 * and the task all pass it on.
	 */
	protected void onAttachToContext(Context context) {

		if (context instanceof MainActivity) {
			mainActivity = (MainActivity) context;
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through this wrapper applies PollsTheme on top of the activity's theme for
		// this layout only.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.PollsTheme);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.quetion_and_answer, container, false);
		initializeViews(view);
		setData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the handle of the adapter that initializeViews made for this view.
		adapter.db.close();
	}

	/**
	 * Opens db on each call. If stored rows exist, the list is rebuilt from them, and an empty
	 * result after filtering shows the empty-state text. For example, three rows with one expired
	 * window give a list of two.
	 */
	private void setData() {
		db = new CommonTables(mainActivity);
		db.open();
		Cursor c = db.getCategoty();
		if (c.getCount() > 0) {
			quetionAnswerList.clear();
			if (c.moveToFirst()) {
				do {
					setDataQue(c);
				} while (c.moveToNext());
				c.close();
				db.close();

				if (quetionAnswerList.size() == 0) {
					noDataFound();
				} else {
					notifyAdapter();

				}
			}
		} else {
			c.close();

			// The task stores what it fetches through db, then closes it.
			if (AppConstant.isNetworkAvailable(mainActivity)) {

				new GetQuetionAnswerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			} else {

				db.close();
				AppConstant.showNetworkError(mainActivity);

			}
		}
	}

	/**
	 * A row whose column 0 is not valid JSON is skipped. Otherwise the item is built from columns
	 * 4, 0, 1, 2, 3 and 5, in that order.
	 */
	private void setDataQue(Cursor c) {
		JSONObject json = null;

		try {
			json = new JSONObject(c.getString(0));
			Log.d("Json", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json != null) {

			Log.d("time", json.toString());

			try {
				boolean allow_date_time = false;
				// A missing or null allow_date_time counts as false, and the row is then always
				// added.
				if (json.has("allow_date_time")) {
					if (json.isNull("allow_date_time")) {
						allow_date_time = false;
					} else {
						allow_date_time = json.getBoolean("allow_date_time");
					}
				}
				if (allow_date_time) {
					long start_time = 0;
					long end_time = 0;
					// The times are parsed as numbers and compared with System.currentTimeMillis.
					// A non-numeric value throws, the catch below skips the row, and a missing
					// end_time stays 0, so the row is dropped.
					if (json.has("start_time")) {
						start_time = Long.valueOf(json.getString("start_time"));
					}

					if (json.has("end_time")) {
						end_time = Long.valueOf(json.getString("end_time"));
					}

					// Both bounds are inclusive. With start 1000 and end 2000, a row is kept at
					// 1500 or 2000 and dropped at 2500.
					if (start_time <= System.currentTimeMillis() && end_time >= System.currentTimeMillis()) {

						quetionAnswerList.add(new QuetionAnswerData(c.getString(4), c.getString(0), c.getInt(1), c
								.getInt(2), c.getInt(3), c.getInt(5)));

					}
				} else {
					quetionAnswerList.add(new QuetionAnswerData(c.getString(4), c.getString(0), c.getInt(1),
							c.getInt(2), c.getInt(3), c.getInt(5)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds a new list and adapter for each view, and the adapter wraps that same list.
	 */
	private void initializeViews(View view) {
		quetionAnswerList = new ArrayList<>();
		recyclerQuetionAnswer = (RecyclerView) view.findViewById(R.id.recyclerQuetionAnswer);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
		txtNoResult.setText("Currently no Data Available for you");
		progressBar.setVisibility(View.GONE);
		txtNoResult.setVisibility(View.GONE);

		recyclerQuetionAnswer.setHasFixedSize(true);

		myLayoutManager = new LinearLayoutManager(mainActivity);

		recyclerQuetionAnswer.setLayoutManager(myLayoutManager);

		adapter = new QuestionAnswerAdapter(quetionAnswerList, mainActivity);

		recyclerQuetionAnswer.setAdapter(adapter);
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.item_swipe_container_list);
		swipeLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
		// Pull-to-refresh starts disabled. The scroll listener enables it only while the first
		// row of the list is the first visible one and its top is at or below 0, which means the
		// list is at its top. An empty list counts as top 0.
		swipeLayout.setEnabled(false);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Refreshing is turned off again on this same thread, so the spinner ends as soon
				// as the send tasks have been started.
				swipeLayout.setRefreshing(true);
				if (AppConstant.isNetworkAvailable(getActivity())) {
					checkQuetionAnswerSubmited(getActivity());

					AppConstant.shouldRefresh = true;
					swipeLayout.setRefreshing(false);
				} else {
					swipeLayout.setRefreshing(false);
					AppConstant.showNetworkError(mainActivity);

				}

			}
		});
		recyclerQuetionAnswer.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int topRowVerticalPosition = (recyclerQuetionAnswer == null || recyclerQuetionAnswer.getChildCount() == 0) ? 0
						: recyclerQuetionAnswer.getChildAt(0).getTop();
				swipeLayout.setEnabled(topRowVerticalPosition >= 0
						&& ((LinearLayoutManager) myLayoutManager).findFirstVisibleItemPosition() <= 0);

			}
		});

	}

	/**
	 * Hides the list and shows the progress bar, then runs the fetch off the main thread through
	 * the fragment's db. It reads the stored rows back with the same filter setData uses.
	 */
	private class GetQuetionAnswerTask extends AsyncTask<Void, Void, Void> {
		private boolean flag;
		private int responseCode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			recyclerQuetionAnswer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(Void... params) {

			JSONParser parser = new JSONParser(mainActivity);
			flag = new com.valnelix.org.AsyncTask.GetQuetionAnswerTask(mainActivity).getQuetionAnswer(parser, db);

			return null;

		}

		@Override
		protected void onPostExecute(Void results) {
			super.onPostExecute(results);
			progressBar.setVisibility(View.GONE);

			try {

				// The fetch closes db when done, so it is reopened before the stored rows are
				// read.
				db.close();
				db.open();

				Cursor c = db.getCategoty();
				if (c.getCount() > 0) {

					quetionAnswerList.clear();
					if (c.moveToFirst()) {
						do {
							setDataQue(c);
						} while (c.moveToNext());
						c.close();
						db.close();
					}

				}

				// If the fetch stored nothing, the list is left uncleared, and it shows only if it
				// is not empty.
				if (quetionAnswerList.size() == 0) {
					noDataFound();
				} else {

					notifyAdapter();

				}
				c.close();
				db.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows only the empty-state text, hiding both the list and the progress bar.
	 */
	public void noDataFound() {
		recyclerQuetionAnswer.setVisibility(View.GONE);
		txtNoResult.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Makes the list visible, then notifies the adapter and hands it the current list.
	 */
	public void notifyAdapter() {
		recyclerQuetionAnswer.setVisibility(View.VISIBLE);
		txtNoResult.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		adapter.setQuetionAnswerMainList(quetionAnswerList);

	}

	/**
	 * Starts one send task for each row where column 2 is 1 and column 3 is 0, passing the stored
	 * right-answer count (column 6). Network availability is checked for each row.
	 */
	public void checkQuetionAnswerSubmited(Context ctx) {

		// Uses its own database handle, separate from the db field, and closes it after the loop.
		CommonTables db = new CommonTables(ctx);
		db.open();

		Cursor c = db.getCategoty();
		if (c.moveToFirst()) {
			do {

				if (c.getInt(2) == 1) {

					if (c.getInt(3) == 0) {
						if (AppConstant.isNetworkAvailable(ctx)) {

							// The task is given column 6 and column 4 of the current row, both
							// read before the cursor moves on.
							SendQuetionAnswerResultTask task = new SendQuetionAnswerResultTask(c.getInt(6), ctx,
									c.getString(4));
							task.execute();

						}
					}

				}

			} while (c.moveToNext());
		}

		c.close();
		db.close();

	}

}
