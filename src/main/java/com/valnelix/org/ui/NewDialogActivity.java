/*
 * Lets the user pick chat users and creates a chat with them. onCreate fills the list from the
 * cached users so it shows at once, then asks the chat service for all users. That answer replaces
 * the list, is cached for next time and clears any selection. The create button reads the
 * adapter's selection: one user gives a private dialog and several give a group dialog. Either way
 * the created dialog is passed to ChatActivity and this screen closes.
 */
package com.valnelix.org.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.valnelix.org.R;
import com.valnelix.org.adapter.MembersAdapter;
import com.valnelix.org.util.UserDataPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the chat users (the cached list first, then the service's). One checked user makes a
 * private chat, more make a group named after them; the new dialog opens in ChatActivity.
 */
public class NewDialogActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = NewDialogActivity.class.getSimpleName();

    private ListView usersList;
    private Button createChatButton;
    private ProgressBar progressBar;
    private MembersAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and
     * notifyDataSetChanged redraws it.
     */
    private ArrayList<QBUser> users = new ArrayList<QBUser>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_dialog);

        Toolbar toolbar = (Toolbar) findViewById(R.id.newDialogToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Chat");

        usersList = (ListView) findViewById(R.id.usersList);
        createChatButton = (Button) findViewById(R.id.createChatButton);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        createChatButton.setOnClickListener(this);

        // On any exception here the list starts empty and fills once the service answers.
        try {
            users.addAll(UserDataPreferences.getChatUserList(this));
        } catch (Exception e) {
            // No user list cached yet.
            Log.d(TAG, "No cached chat users");
        }
        adapter = new MembersAdapter(users, this);
        usersList.setAdapter(adapter);

        // The answer arrives later in a callback; until then the cached users are shown and can be
        // selected.
        QBUsers.getUsers(new QBEntityCallbackImpl<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> result, Bundle params) {
                progressBar.setVisibility(View.GONE);
                // Caching the result first means the next visit starts from it even if that
                // visit's request fails.
                UserDataPreferences.setChatUserList(NewDialogActivity.this, result);
                users.clear();
                users.addAll(result);
                // Any selection made on the cached entries is dropped with them, and the button
                // label goes back to its default.
                adapter.getSelected().clear();
                setButtonText("Create Chat");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(List<String> errors) {
                // On failure the cached list stays as it was.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NewDialogActivity.this, "Could not load users.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setButtonText(String text) {
        createChatButton.setText(text);
    }

    @Override
    public void onClick(View v) {
        List<QBUser> selected = adapter.getSelected();
        // With nothing selected no request is sent.
        if (selected.size() == 0) {
            Toast.makeText(this, "Please select a user.", Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // One callback serves both branches below, so private and group dialogs end the same way.
        QBEntityCallbackImpl<QBDialog> callback = new QBEntityCallbackImpl<QBDialog>() {
            @Override
            public void onSuccess(QBDialog dialog, Bundle args) {
                progressBar.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // The dialog goes as the serialized "dialog" extra; finish closes this screen, so
                // Back from the chat skips it.
                bundle.putSerializable("dialog", dialog);
                Intent intent = new Intent(NewDialogActivity.this, ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(List<String> errors) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(NewDialogActivity.this, "Could not create the chat.", Toast.LENGTH_SHORT).show();
            }
        };

        if (selected.size() == 1) {
            // A private dialog needs only the other user's id.
            QBChatService.getInstance().getPrivateChatManager().createDialog(selected.get(0).getId(), callback);
        } else {
            // A group is named after its members, e.g. "Anita Desai, Vikram Rao".
            String name = "";
            ArrayList<Integer> occupantIds = new ArrayList<Integer>();
            for (QBUser user : selected) {
                // The first name starts the string and each later one is appended after ", "; each
                // id joins the occupant list in the same order.
                name = name.isEmpty() ? user.getFullName() : name + ", " + user.getFullName();
                occupantIds.add(user.getId());
            }
            QBDialog dialogToCreate = new QBDialog();
            dialogToCreate.setType(QBDialogType.GROUP);
            dialogToCreate.setName(name);
            dialogToCreate.setOccupantsIds(occupantIds);
            QBChatService.getInstance().getGroupChatManager().createDialog(dialogToCreate, callback);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
