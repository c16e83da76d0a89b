/*
 * Shows the list of chat conversations, first from the local chat database and then refreshed from
 * the chat server. Each server fetch in getDialogs hands its result to buildListView, which
 * rewrites the "chatgroup" table one dialog at a time and then calls showLocalData to reload
 * listDialogs, the list the adapter displays, from that table. Fetches start on resume when a
 * session is active, on a "loggedInBc" broadcast, on a "new-push-event" local broadcast and after
 * a successful session recreation. Tapping a row, an incoming "dialogid" extra or creating a
 * public group each open ChatActivity with the dialog in a bundle.
 */
package com.valnelix.org.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelix.org.BOSApplication;
import com.valnelix.org.R;
import com.valnelix.org.adapter.DialogsAdapter;
import com.valnelix.org.core.ChatService;
import com.valnelix.org.db.ChatDbAdapter;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.PermissionUtil;
import com.valnelix.org.util.UserDataPreferences;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = DialogsActivity.class.getSimpleName();

	/**
	 * Wraps listDialogs directly, so any change to that list needs notifyDataSetChanged before it
	 * shows on screen.
	 */
	private DialogsAdapter adapter;


	/**
	 * Created anew in every onResume and unregistered in onPause, so each registration is paired
	 * with one foreground period.
	 */
	private BroadcastReceiver loginReceiver;
	private ListView dialogsListView;

	/**
	 * Registered with LocalBroadcastManager in onCreate and removed in onDestroy, so pushes
	 * trigger a refresh even while the activity is paused; without an active session the event is
	 * only logged.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.i(TAG, "Receiving event new-push-event with data: " + message);
			if (isSessionActive()) {
				Log.d(TAG, "getDialog Called");
				getDialogs();
			}
		}
	};
	private Button btnCreatePublicGroup;

	private ProgressBar progressBar;

	private TextView textView;

	public Toolbar toolbar;
	private ImageView image;

	/**
	 * Opened and closed around each batch of reads or writes rather than held open for the
	 * activity's lifetime.
	 */
	ChatDbAdapter dbAdapter;
	/**
	 * Non-cancelable spinner shown while a public group is being created; hideProgDialog removes
	 * it on success or error.
	 */
	private ProgressDialog progDialog;
	private ImageView imgNewChat;

	/**
	 * Shared list backing the adapter; showLocalData clears and refills it in place so the adapter
	 * keeps the same reference.
	 */
	List<QBDialog> listDialogs;

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(loginReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Offline, neither the local reload nor the fetch runs here, so the list keeps whatever
		// onCreate or an earlier load put in it.
		if (AppConstant.isNetworkAvailable(this)) {
			try {
				showLocalData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isSessionActive()) { //Check if QB Session is active then GetDialogs
				getDialogs();  //Get List of dialogs/chat/group + Chat Image
			}
		}
		// The priority only matters among receivers of an ordered broadcast of this action.
		IntentFilter intentFilter = new IntentFilter("loggedInBc");
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

		// register BroadcastReceiver
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// The spinner stays visible until getDialogs' callback hides it on success or
				// error.
				progressBar.setVisibility(View.VISIBLE);
				getDialogs();
			}
		};

		// This is a global registration, so this receiver fires only for "loggedInBc" sent through
		// sendBroadcast, not through LocalBroadcastManager.
		registerReceiver(loginReceiver, intentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogs_activity);

		// Storage permission is requested at start on Android 6 and later; the screen is built
		// without waiting for the answer.
		if (AppConstant.isAndroid6()) {
			if (!AppConstant.hasStoragePermissionsGranted(this)) {
				AppConstant.requestStoragePermissions(this);
			}
		}

		/*** Google Analytics ***/
		BOSApplication application = (BOSApplication) getApplication();
		application.getDefaultTracker().setScreenName("Chat List");

		progDialog = new ProgressDialog(this);
		progDialog.setCancelable(false);
		progDialog.setMessage("Please wait...");

		listDialogs = new ArrayList<>();

		// FIND VIEWS
		toolbar = (Toolbar) findViewById(R.id.mainToolbar);
		imgNewChat = (ImageView) findViewById(R.id.imgNewChat);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		dbAdapter = new ChatDbAdapter(this);
		dialogsListView = (ListView) findViewById(R.id.roomsList);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		textView = (TextView) findViewById(R.id.textView);

		btnCreatePublicGroup = (Button) findViewById(R.id.btnCreatePublicGroup);

		// REGISTER RECEIVER
		LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver, new IntentFilter("new-push-event"));

		// EVENT LISTENER
		btnCreatePublicGroup.setOnClickListener(this);
		imgNewChat.setOnClickListener(this);

		// The adapter must exist before showLocalData runs below, because that method calls
		// notifyDataSetChanged on it.
		adapter = new DialogsAdapter(listDialogs, this);
		dialogsListView.setAdapter(adapter);
		dialogsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The unread count is cleared in the database before the chat opens, so the row no
				// longer shows unread messages on return.
				QBDialog selectedDialog = (QBDialog) adapter.getItem(position);
				dbAdapter.updateUnReadCount(selectedDialog.getDialogId());
				adapter.notifyDataSetChanged();
				Bundle bundle = new Bundle();
				bundle.putSerializable("dialog", selectedDialog);
				// The tapped position travels with the dialog; the direct opening below passes -1
				// instead.
				bundle.putInt("listPosition", position);
				startChatActivity(bundle);
			}
		});
		// Stored rows appear at once, before any server fetch; an empty table leaves the spinner
		// visible.
		showLocalData();

		// A "dialogid" extra jumps straight into that chat and finishes this screen, but only when
		// the dialog is already stored locally; otherwise the list stays shown.
		if (getIntent().hasExtra("dialogid")) {
			dbAdapter.open();
			if (dbAdapter.getChatDialogAvailable(getIntent().getStringExtra("dialogid"))) {
				Log.d(TAG, "Dialog Id " + getIntent().getStringExtra("dialogid"));
				QBDialog selectedDialog = dbAdapter.getChatDialog(getIntent().getStringExtra("dialogid"));
				dbAdapter.updateUnReadCount(selectedDialog.getDialogId());
				Bundle bundle = new Bundle();
				bundle.putSerializable("dialog", selectedDialog);
				bundle.putInt("listPosition", -1);
				startChatActivity(bundle);
				finish();
			}
			// finish() does not stop this method, so the database is still closed on both paths.
			dbAdapter.close();
		}
		getSupportActionBar().setTitle("Chats");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1000 from a started activity reloads from the database only, without
		// contacting the server.
		if (resultCode == 1000) {
			showLocalData();
		}

	}

	/**
	 * Refills listDialogs from the stored dialogs, closing the database before the adapter
	 * redraws.
	 */
	private void showLocalData() {
		dbAdapter.open();
		listDialogs.clear();
		listDialogs.addAll(dbAdapter.getChatDialogs());
		dbAdapter.close();
		adapter.notifyDataSetChanged();
		// With zero rows the spinner is shown while a server list is still expected; buildListView
		// and the fetch callbacks hide it.
		if (listDialogs.size() == 0) progressBar.setVisibility(View.VISIBLE);


	}

	public void getDialogs() {
		// Both callbacks hide the spinner, so callers need no cleanup of their own.
		ChatService.getInstance().getDialogs(new QBEntityCallbackImpl() {
			@Override
			public void onSuccess(Object object, Bundle bundle) {
				progressBar.setVisibility(View.GONE);

				// The callback's untyped result is cast to the dialog list.
				ArrayList<QBDialog> dialogs = (ArrayList<QBDialog>) object;

				try {

					// Any exception while storing dialogs is only printed; the list keeps what was
					// last loaded.
					buildListView(dialogs);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			@Override
			public void onError(List errors) {
				progressBar.setVisibility(View.GONE);
				//On error, try to recreate the QB session.
				try {
					// Only the session is recreated here; onFinishSessionRecreation refetches when
					// it reports success.
					UserDataPreferences.createSession(DialogsActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mirrors the server list into the local table: a null list changes nothing, while an empty
	 * list shows the empty-state text and leaves the table empty.
	 */
	void buildListView(List<QBDialog> dialogs) {

		if (dialogs != null) {
			Log.d(TAG,"dialogs:"+dialogs);
			if (dialogs.size() == 0)
				hideListView(true);
			else
				hideListView(false);


			dbAdapter.open();
			// Emptying the table first makes dialogs no longer returned by the server disappear
			// from the list.
			dbAdapter.resetTable("chatgroup");
			String dialogId, dialogName, pictureUrl = "", Message, unReadCount, dialogType, occupantsId, sendJid;

			for (QBDialog dialog : dialogs) {
				// Both are reset on each pass so one dialog's picture or room JID never carries
				// into the next.
				pictureUrl = "";
				sendJid = "";
				Message = dialog.getLastMessage();

				unReadCount = String.valueOf(dialog.getUnreadMessageCount());

				dialogType = String.valueOf(dialog.getType());
				// Occupant IDs are stored as a JSON array string, e.g. occupants 12 and 34 become
				// "[12,34]".
				JSONArray arrOccupants = new JSONArray();
				for (int i = 0; i < dialog.getOccupants().size(); i++) {
					arrOccupants.put(dialog.getOccupants().get(i));
				}

				if (dialog.getType() == QBDialogType.PRIVATE) {

					QBUser user;
					// For a private dialog the shown name and picture belong to the other
					// participant, looked up by ID in the service's user map.
					Integer opponentId = ChatService.getInstance().getOpponentIDForPrivateDialog(dialog);
					user = ChatService.getInstance().getDialogsUsers().get(opponentId);
					dialogName = user.getFullName();

					try {
						if (user.getCustomData() != null) {
							JSONObject jsonObject = new JSONObject(user.getCustomData().toString());
							// The picture URL comes from the "user_picture" field of the user's
							// custom data JSON; malformed JSON leaves it empty.
							pictureUrl = jsonObject.getString("user_picture");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Group dialogs keep their own name and store the room JID instead of a
					// picture.
					dialogName = dialog.getName();
					sendJid = dialog.getRoomJid();
				}
				// A dialog with no messages yet stores an empty last message rather than null.
				if (Message == null) Message = "";
				dialogId = dialog.getDialogId();
				long LastMsgTime = dialog.getLastMessageDateSent();
				Log.d(TAG, dialog.getDialogId());

				dbAdapter.addOrUpdateChat(dialogId, dialogName,
						arrOccupants.toString(), unReadCount, Message, dialogType, pictureUrl, sendJid, LastMsgTime);
			}
			dbAdapter.close();
			// The display is reloaded from the table, so it shows exactly what was written, in the
			// order getChatDialogs returns.
			showLocalData();
			progressBar.setVisibility(View.GONE);
		}

	}


	///////////////////////////////// UI Configuration ///////////////////////////////////////////

	private void hideListView(boolean hide) {
		// Exactly one of the list and the empty-state text is visible at a time.
		if (hide) {
			dialogsListView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
			dialogsListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		// The toolbar home button closes this screen, like back.
		if (item.getItemId() == android.R.id.home) {
			mainActivityIntent();
			consumed = true;
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	private void mainActivityIntent() {
		this.finish();
	}

	@Override
	public void onStartSessionRecreation() {

	}

	@Override
	public void onFinishSessionRecreation(final boolean success) {
		// The work is posted to the main thread because it touches views; a failed recreation
		// leaves the screen as it is.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (success) {
					progressBar.setVisibility(View.VISIBLE);
					getDialogs();
				}
			}
		});
	}

	/**
	 * Asks for a group name; the picture view is hidden and its click handler does nothing.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.group_popup);
		final EditText etGroupName = (EditText) dialog.findViewById(R.id.etGroupName);
		image = (ImageView) dialog.findViewById(R.id.imggroupPic);
		image.setVisibility(View.GONE);
		Button dialogButton = (Button) dialog.findViewById(R.id.btnGrpDone);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name or no network only shows a toast and keeps the input dialog open.
				if (etGroupName.getText().length() == 0)
					Toast.makeText(DialogsActivity.this, "Please Enter Name.", Toast.LENGTH_SHORT).show();
				else if (AppConstant.isNetworkAvailable(DialogsActivity.this)) {
					// The dialog is not cancelable and is hidden by hideProgDialog when creation
					// succeeds or fails.
					progDialog.show();
					CreateChat(etGroupName.getText().toString());
					dialog.dismiss();
				} else
					Toast.makeText(DialogsActivity.this, "Please connect to Internet.", Toast.LENGTH_SHORT).show();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		dialog.show();
	}


	private void startGroupChat(QBDialog dialog) {

		Bundle bundle = new Bundle();
		bundle.putSerializable("dialog", dialog); //Set Dialog
		startChatActivity(bundle);
	}

	private void startChatActivity(Bundle bundle) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtras(bundle);
		// Request code 1 routes the chat screen's result to onActivityResult; startGroupChat
		// passes no listPosition.
		startActivityForResult(intent, 1);
	}

	private void CreateChat(String name) {
		QBDialog dialogToCreate = new QBDialog();

		// Only type and name are set; the dialog handed to onSuccess is the one opened, not
		// dialogToCreate.
		dialogToCreate.setType(QBDialogType.PUBLIC_GROUP);
		dialogToCreate.setName(name);

		QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate, new QBEntityCallbackImpl<QBDialog>() {
			@Override
			public void onSuccess(QBDialog dialog, Bundle args) {
				hideProgDialog();
				startGroupChat(dialog);
			}

			@Override
			public void onError(List<String> strings) {
				hideProgDialog();
			}
		});
	}


	private void hideProgDialog() {
		// Does nothing when the spinner is not showing, so both creation callbacks can call it.
		if (progDialog != null)
			if (progDialog.isShowing()) progDialog.dismiss();
	}


	/**
	 * Request code 5 ties this request to onRequestPermissionsResult; below Android 6, or with the
	 * permission already granted, it goes straight to subscribeGcm.
	 */
	private void checkPermissionForGcm() {
		if (AppConstant.isAndroid6()) {

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

				// If the user denied the phone state permission before, show a snackbar
				// explaining why it is needed before requesting it again.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
					Snackbar.make(dialogsListView, "Permission is needed to receive Push Notifications.",
							Snackbar.LENGTH_INDEFINITE).setAction("ok", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ActivityCompat.requestPermissions(DialogsActivity.this,
									new String[]{Manifest.permission.READ_PHONE_STATE},
									5);
						}
					}).show();
				} else {
					// Permission has not been granted yet. Request it directly.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
							5);
				}
			} else {
				subscribeGcm(this);
			}
		} else {
			subscribeGcm(this);
		}
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 5 is handled here; any other result goes to the superclass.
		if (requestCode == 5) {
			// A denial ends here, with no message and no retry.
			if (PermissionUtil.verifyPermissions(grantResults)) {
				subscribeGcm(this);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	private static void subscribeGcm(final Context ctx) {


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mainActivityIntent();
	}

	@Override
	public void onClick(View v) {
		// Both clickable views share this listener and are told apart by view ID.
		switch (v.getId()) {

			case R.id.imgNewChat:
				Intent intent = new Intent(this, NewDialogActivity.class);
				startActivity(intent);
				break;
			case R.id.btnCreatePublicGroup:
				showDialog(); //Show dialog to enter Group Name
				break;
		}
	}



}
