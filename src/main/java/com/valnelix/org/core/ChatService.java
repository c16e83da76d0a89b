package com.valnelix.org.core;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's single hold on the QuickBlox chat: signs the chat user in and logs it into the chat,
 * lists the user's dialogs together with the users they name, and tells a private dialog's other
 * user.
 */
public class ChatService {

    private static ChatService instance;

    private QBChatService chatService;

    // Every chat user by id, refreshed with each dialog list.
    private Map<Integer, QBUser> dialogsUsers = new HashMap<Integer, QBUser>();

    public static synchronized void initIfNeed(Context ctx) {
        if (instance == null) {
            instance = new ChatService();
        }
    }

    /**
     * Null until initIfNeed has run.
     */
    public static synchronized ChatService getInstance() {
        return instance;
    }

    private ChatService() {
        chatService = QBChatService.getInstance();
    }

    /**
     * Signs the user in, which gives it its id, then logs it into the chat. The callback hears
     * onSuccess() or onError(errors).
     */
    public void login(final QBUser user, final QBEntityCallbackImpl callback) {
        QBUsers.signIn(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle args) {
                user.setId(qbUser.getId());
                chatService.login(user, callback);
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    public void logout() {
        chatService.logout();
    }

    public QBUser getCurrentUser() {
        return chatService.getUser();
    }

    /**
     * The callback's onSuccess gets the ArrayList of QBDialog once the users are known too, so
     * getDialogsUsers can name every occupant.
     */
    public void getDialogs(final QBEntityCallbackImpl callback) {
        QBChatService.getChatDialogs(new QBEntityCallbackImpl<ArrayList<QBDialog>>() {
            @Override
            public void onSuccess(final ArrayList<QBDialog> dialogs, final Bundle args) {
                QBUsers.getUsers(new QBEntityCallbackImpl<ArrayList<QBUser>>() {
                    @Override
                    public void onSuccess(ArrayList<QBUser> users, Bundle params) {
                        dialogsUsers.clear();
                        for (QBUser user : users) {
                            dialogsUsers.put(user.getId(), user);
                        }
                        callback.onSuccess(dialogs, args);
                    }

                    @Override
                    public void onError(List<String> errors) {
                        callback.onError(errors);
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                callback.onError(errors);
            }
        });
    }

    public Map<Integer, QBUser> getDialogsUsers() {
        return dialogsUsers;
    }

    /**
     * The occupant that is not the logged-in user, or -1.
     */
    public Integer getOpponentIDForPrivateDialog(QBDialog dialog) {
        Integer opponentID = -1;
        for (Integer userID : dialog.getOccupants()) {
            if (!userID.equals(getCurrentUser().getId())) {
                opponentID = userID;
                break;
            }
        }
        return opponentID;
    }
}
