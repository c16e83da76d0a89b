/*
 * Runs one conversation in three stages. Messages from the local chat table show at once. A Chat
 * opens once a chat session exists, either now or after recreation. The service history then
 * replaces what is on screen. Sending goes through the Chat, and the copy that arrives back
 * through showMessage is the one stored and listed; sendMessage itself adds nothing to the list.
 * The dialog extra must be present, since onCreate reads its name and type straight away.
 */
package com.valnelix.org.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.valnelix.org.R;
import com.valnelix.org.adapter.ChatAdapter;
import com.valnelix.org.core.Chat;
import com.valnelix.org.core.ChatService;
import com.valnelix.org.core.DialogChatImpl;
import com.valnelix.org.db.ChatDbAdapter;
import com.valnelix.org.util.UserDataPreferences;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.ArrayList;
import java.util.List;

/**
 * One dialog's conversation, started with the "dialog" extra (and "listPosition", -1 when no
 * list row is behind it). Shows the stored messages, then the service's; sends typed text. Every
 * message shown is stored in the chat table and becomes the dialog's last message. The chat list
 * gets result 1000 back.
 */
public class ChatActivity extends BaseActivity {

    private static final String TAG = ChatActivity.class.getSimpleName();

    private EditText messageEditText;
    private ListView messagesContainer;
    private Button sendButton;
    private ProgressBar progressBar;

    private ChatAdapter adapter;
    private ChatDbAdapter dbAdapter;
    private QBDialog dialog;
    /**
     * Passed back unchanged to the chat list in finish().
     */
    private int listPosition;
    /**
     * Null until initChat runs; onDestroy checks for that.
     */
    private Chat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        dialog = (QBDialog) getIntent().getSerializableExtra("dialog");
        listPosition = getIntent().getIntExtra("listPosition", -1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.chatToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(dialog.getName());

        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageEditText = (EditText) findViewById(R.id.messageEdit);
        sendButton = (Button) findViewById(R.id.chatSendButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        dbAdapter = new ChatDbAdapter(this);
        // The adapter gets the dialog type along with an empty list, which the db and service
        // messages then fill.
        adapter = new ChatAdapter(this, new ArrayList<QBChatMessage>(), dialog.getType());
        messagesContainer.setAdapter(adapter);
        // Shown before any network call, so the screen has content even without a connection.
        showLocalMessages();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Without a chat session the stored messages stay on show and sending waits for
        // onFinishSessionRecreation.
        if (isSessionActive()) {
            initChat();
        }
    }

    /**
     * BaseActivity calls this once a rebuilt session has logged in or failed.
     */
    @Override
    public void onFinishSessionRecreation(final boolean success) {
        if (success) {
            initChat();
        }
    }

    /**
     * The Chat is made before the history request, so messages arriving while the history loads
     * still reach showMessage.
     */
    private void initChat() {
        chat = new DialogChatImpl(this, dialog);
        sendButton.setEnabled(true);
        loadChatHistory();
    }

    private void showLocalMessages() {
        dbAdapter.open();
        Cursor cursor = dbAdapter.getChat(dialog.getDialogId());
        // Column 1 of each row is handed to getMessage to rebuild that message; rows are added in
        // the cursor's order.
        while (cursor.moveToNext()) {
            adapter.add(dbAdapter.getMessage(cursor.getString(1)));
        }
        cursor.close();
        dbAdapter.close();
        adapter.notifyDataSetChanged();
        scrollDown();
    }

    /**
     * The service's messages replace the stored ones on screen and are stored themselves.
     */
    private void loadChatHistory() {
        progressBar.setVisibility(View.VISIBLE);
        QBChatService.getDialogMessages(dialog, new QBEntityCallbackImpl<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle args) {
                progressBar.setVisibility(View.GONE);
                // Each message is stored together with whether its sender property matches the
                // stored chat user id.
                for (QBChatMessage message : messages) {
                    dbAdapter.addChat(message, isOwn(message), dialog);
                }
                // clearData also drops any message that showMessage added while the request was
                // out, unless the history includes it.
                adapter.clearData();
                adapter.add(messages);
                adapter.notifyDataSetChanged();
                scrollDown();
            }

            @Override
            public void onError(List<String> errors) {
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "History not loaded: " + errors);
            }
        });
    }

    private void sendMessage() {
        String messageText = messageEditText.getText().toString();
        // Empty text is ignored. Whitespace-only text is still sent, because isEmpty checks only
        // for null or zero length.
        if (TextUtils.isEmpty(messageText)) {
            return;
        }
        QBChatMessage chatMessage = new QBChatMessage();
        chatMessage.setBody(messageText);
        // ChatAdapter and ChatDbAdapter read the sender's chat user id and name from these.
        chatMessage.setProperty("sender", UserDataPreferences.getChatUserId(this));
        chatMessage.setProperty("username", UserDataPreferences.getUserName(this));
        // The time is in seconds, not milliseconds: for example, 1500123 ms becomes 1500 by
        // integer division.
        chatMessage.setDateSent(System.currentTimeMillis() / 1000);
        // Group messages go to the room, so only a private message needs a recipient, which is the
        // occupant who is not the current user.
        if (dialog.getType() == QBDialogType.PRIVATE) {
            chatMessage.setRecipientId(ChatService.getInstance().getOpponentIDForPrivateDialog(dialog));
        }
        try {
            chat.sendMessage(chatMessage);
            // The box is cleared only after a send that did not throw, so failed text stays for
            // another try.
            messageEditText.setText("");
        } catch (XMPPException | SmackException.NotConnectedException e) {
            Log.e(TAG, "failed to send a message", e);
            Toast.makeText(this, "You are not connected to chat.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the Chat, on the main thread, for every message arriving in this dialog (the
     * user's own too).
     */
    public void showMessage(QBChatMessage message) {
        // Stores the message, then makes its body the dialog's last message, which the chat list
        // shows after reloading from the db.
        dbAdapter.addChat(message, isOwn(message), dialog);
        dbAdapter.updateLastMsg(dialog.getDialogId(), message.getBody());
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scrollDown();
    }

    private boolean isOwn(QBChatMessage message) {
        // Compares, as strings, the stored chat user id with the sender property that sendMessage
        // sets; a message without that property counts as not own.
        return UserDataPreferences.getChatUserId(this).equals(message.getProperty("sender"));
    }

    private void scrollDown() {
        // Selecting the last row scrolls the list to the newest message.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Tells the chat list to reload its dialogs from the db.
        Intent data = new Intent();
        data.putExtra("listPosition", listPosition);
        // Result code 1000 is set on every finish, from the back button or from up, together with
        // the row position.
        setResult(1000, data);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Chat exists only if initChat ran; releasing it removes the listener, so no message
        // reaches the destroyed activity.
        if (chat != null) {
            try {
                chat.release();
            } catch (XMPPException e) {
                Log.e(TAG, "failed to release the chat", e);
            }
        }
    }
}
