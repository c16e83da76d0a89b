/*
 * Shows one category's questions from the local database as an answer list and scores them either
 * on a confirmed submit or when a countdown to the category's end time finishes. onCreate reads
 * the intent extras and opens the database, then initializeView builds the AnswerData list and its
 * adapter and starts the timer. Both scoring paths go through displayResult, which writes each
 * answer's correctness back to the database and marks the category attended in
 * QuestionAnswerFragment's static list and adapter. It then finishes after sending the score, or
 * after storing it locally when offline. Once scoring has run, isDisplayResult is true and back or
 * home leave without the exit prompt.
 */
package com.valnelix.org.QuetionAnswer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.valnelix.org.AsyncTask.SendQuetionAnswerResultTask;
import com.valnelix.org.R;
import com.valnelix.org.db.CommonTables;
import com.valnelix.org.model.AnswerData;
import com.valnelix.org.model.QuetionAnswerData;
import com.valnelix.org.util.AppConstant;

import java.util.ArrayList;

public class QuestionAnswerActivity extends AppCompatActivity {
	CommonTables db;
	String categoryId;
	private Toolbar mToolbar,toolbar;
	int position;
	private long remainingTime;
	/**
	 * One-second ticks; onTick is empty, so only onFinish has any effect.
	 */
	private final long interval = 1 * 1000;
	private CountDownTimer countDownTimer;
	private Button btnNext;
	private RecyclerView recyclerQue;
	private AnswerAdapter adapter;
	private ArrayList<AnswerData> answerList;
	private LinearLayoutManager myLayoutManager;
	private boolean timerHasStarted = false;
	/**
	 * Set to true only by notifyAdapter, after answers have been scored.
	 */
	public boolean isDisplayResult=false;
	/**
	 * rightAnswer starts at 0 and is only ever incremented, in displayResult.
	 */
	int totalQuetion, rightAnswer=0, isRight,flag;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_polls);
		// Index of this category in QuestionAnswerFragment.quetionAnswerList; displayResult uses
		// it to mark that entry attended. Defaults to 0 when the extra is missing.
		position=getIntent().getIntExtra("position",0);
		db = new CommonTables(this);
		categoryId = getIntent().getStringExtra("categoryId");
		db.open();

		setUpToolbar();
		// Absolute end time in epoch milliseconds; 0 means the category has no time limit, and
		// then no timer is created.
		long endTime=getIntent().getLongExtra("TimeEnd",0);
		// For example, an end time 90,000 ms from now gives a 90-second countdown.
		remainingTime=endTime-System.currentTimeMillis();
		// remainingTime must already be set here because initializeView passes it to the timer. If
		// the end time has already passed, the value is negative, and Android's CountDownTimer
		// then calls onFinish as soon as it is started.
		initializeView(endTime);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A quiz left before its end time is not scored when its time would have run out.
		if (countDownTimer != null)
			countDownTimer.cancel();
		// The adapter opens its own database connection, so it is closed separately; adapter stays
		// null when the category has no answer rows.
		if (adapter != null)
			adapter.db.close();
		db.close();
	}

   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed: before scoring it asks for confirmation, after scoring
		// it simply finishes. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isDisplayResult) {
				exitAlert();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * The toolbar up arrow follows the same rule as the back key.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case android.R.id.home:
			if (!isDisplayResult) {
				exitAlert();
			} else {
				finish();
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	private void initializeView(long endTime) {
		btnNext=(Button)findViewById(R.id.btnNext);
		recyclerQue = (RecyclerView) findViewById(R.id.recyclerQue);
		answerList = new ArrayList<AnswerData>();
		myLayoutManager = new LinearLayoutManager(this);
		recyclerQue.setLayoutManager(myLayoutManager);

		// Answer rows supply one AnswerData each, while the single category row supplies the
		// attended and submitted flags (columns 2 and 3), which are copied into every AnswerData.
		Cursor cursor = db.getCategoryAnswer(categoryId);
		Cursor categoryCursor = db.getCategory(categoryId);

		int isAttended = 0, isSubmited = 0;

		// With no answer rows, answerList stays empty and no adapter is created.
		if (cursor.moveToFirst()) {
			totalQuetion = cursor.getCount();
			if (categoryCursor.moveToFirst()) {
				isAttended = categoryCursor.getInt(2);
				isSubmited = categoryCursor.getInt(3);
			}
			do {

				AnswerData ans = new AnswerData(cursor.getString(0),
						cursor.getInt(3),
						cursor.getString(4),
						cursor.getString(2),
						cursor.getString(1),
						cursor.getInt(6),
						cursor.getInt(5),
						isAttended, isSubmited);
				answerList.add(ans);
			} while (cursor.moveToNext());

			adapter = new AnswerAdapter(answerList,QuestionAnswerActivity.this);
			recyclerQue.setAdapter(adapter);
		}
		cursor.close();
		categoryCursor.close();

		// A timer exists only for time-limited categories; otherwise scoring happens only through
		// the Next button.
		if (endTime!= 0) {

			Log.d("timeVotingPadEnd",String.valueOf(endTime));
			Log.d("timeVotingPad",String.valueOf(remainingTime));

			countDownTimer = new MyCountDownTimer(remainingTime, interval);
			if(!timerHasStarted) {
				countDownTimer.start();
				timerHasStarted = true;
			}
			else{
				countDownTimer.cancel();
				timerHasStarted = false;
			}
		}



		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A selected position of 0 means the question is unanswered. For example,
				// selections 2, 0 and 1 show selectAlert, while 2, 3 and 1 lead to submitAlert.
				boolean isSelectedAll = true;
				for(int i = 0; i< answerList.size(); i++){
					if(answerList.get(i).getIs_selected_position()==0){
						isSelectedAll = false;
					}
				}
				if(isSelectedAll)
					submitAlert();
				else
					selectAlert();
			}
		});
	}

	private void setUpToolbar()
	{
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setTitle(AppConstant.spanFont("Questions",this));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

	}

	/**
	 * isTimesUp changes only the dialog message; both paths score the same way.
	 */
	public void displayResult(final boolean isTimesUp) {
		// Scored once: a submit stops the timer, so time-up cannot score the quiz again.
		if (countDownTimer != null)
			countDownTimer.cancel();
		try {
			String strMessage;
			if (isTimesUp) {
				strMessage = "Time is up!";
			} else {
				strMessage = "Answered all the questions successfully.";
			}

			// An answer is right when true_ans equals the selected position. For example, true
			// answer 3 with selection 3 stores "3" and "1", while selection 2 stores "2" and "0".
			for (int i = 0; i < answerList.size(); i++) {
				if (answerList.get(i).getTrue_ans() == answerList.get(i).getIs_selected_position()) {
					db.updateAnswer(answerList.get(i).getQuestionID(), ""+answerList.get(i).getIs_selected_position(), "1");
					answerList.get(i).setIs_right(1);
				}
				else {
					db.updateAnswer(answerList.get(i).getQuestionID(), ""+answerList.get(i).getIs_selected_position(), "0");
					answerList.get(i).setIs_right(0);
				}
			}

			// Counts the is_right flags set by the loop above; for example, 4 matches out of 5
			// gives rightAnswer 4.
			for (int i = 0; i < answerList.size(); i++) {
				if(answerList.get(i).getIs_right()==1)
					rightAnswer++;
			}



			// notifyAdapter sets isDisplayResult and redraws the rows with their new is_right
			// values; the Next button is then disabled.
			notifyAdapter();
			btnNext.setEnabled(false);

			// Updates the fragment's static list and adapter directly, so position must still
			// index this category in that list.
			QuetionAnswerData  question= QuestionAnswerFragment.quetionAnswerList.get(position);
			question.setIsAttended(1);
			QuestionAnswerFragment.adapter.notifyItemChanged(position);
				new AlertDialog.Builder(this)
						.setTitle("Thank You")
						.setCancelable(false)
						.setMessage(strMessage)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Online, the score is sent by
										// SendQuetionAnswerResultTask; offline, it is stored
										// locally through updateCategory. The activity finishes in
										// both cases.
										if (AppConstant.isNetworkAvailable(QuestionAnswerActivity.this))
										new SendQuetionAnswerResultTask(rightAnswer,QuestionAnswerActivity.this,categoryId).execute();
										else
											db.updateCategory(categoryId,rightAnswer,1,0);
										dialog.dismiss();
										finish();
									}
								}).setCancelable(false).show();


		} catch (Exception e) {
			e.printStackTrace();
		}

		// Replaces the Next listener with a no-op, so taps after scoring do nothing.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		}
	private void notifyAdapter() {
		isDisplayResult = true;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation before scoring. The later setCancelable(true) overrides the earlier
	 * false, so back dismisses the dialog like Cancel.
	 */
	private void submitAlert() {

		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setCancelable(false)
				.setMessage(
						"Are you sure you want to submit the answer?")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								displayResult(false);
								dialog.dismiss();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(true).show();
	}

	private void selectAlert() {

		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setCancelable(false)
				.setMessage(
						"please select all quetions answer ")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(true).show();
	}

	/**
	 * OK finishes without scoring; onDestroy then cancels the timer.
	 */
	private void exitAlert(){

		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setCancelable(false)
				.setMessage("Are you sure you want to exit? Data won't be saved. ")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								finish();
								dialog.dismiss();

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(true).show();
	}

	/**
	 * Runs for remainingTime and, on finishing, disables the Next button and scores the quiz with
	 * isTimesUp set to true.
	 */
	public class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long interval) {
			super(millisInFuture, interval);
		}

		@Override
		public void onFinish() {
			btnNext.setClickable(false);
			btnNext.setText("Time Up");
			displayResult(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	}
