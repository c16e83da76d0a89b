// Stand-in for the QuickBlox SDK's com.quickblox.chat.QBChatService: the chat login of one user,
// the chat managers, and the dialog and message lists of the in-process LocalChatServer.
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalChatServer;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class QBChatService {

    private static QBChatService instance;

    private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager();
    private final QBGroupChatManager groupChatManager = new QBGroupChatManager();

    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    /** Logs in the user with its id and password; success is answered through onSuccess(). */
    public void login(final QBUser user, QBEntityCallbackImpl callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<Object>() {
            @Override
            public Object run() throws Exception {
                LocalChatServer.chatLogin(user);
                return null;
            }
        });
    }

    public void logout() {
        LocalChatServer.chatLogout();
    }

    public boolean isLoggedIn() {
        return LocalChatServer.chatUser() != null;
    }

    public QBUser getUser() {
        return LocalChatServer.chatUser();
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    /** The session user's dialogs (and every public group), last message first. */
    public static void getChatDialogs(QBEntityCallbackImpl<ArrayList<QBDialog>> callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<ArrayList<QBDialog>>() {
            @Override
            public ArrayList<QBDialog> run() throws Exception {
                return LocalChatServer.getDialogs();
            }
        });
    }

    /** The dialog's messages in the order sent; reading them marks them read for the session user. */
    public static void getDialogMessages(final QBDialog dialog, QBEntityCallbackImpl<ArrayList<QBChatMessage>> callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<ArrayList<QBChatMessage>>() {
            @Override
            public ArrayList<QBChatMessage> run() throws Exception {
                return LocalChatServer.getMessages(dialog.getDialogId());
            }
        });
    }
}
