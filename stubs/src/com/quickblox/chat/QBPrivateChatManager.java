// Stand-in for the QuickBlox SDK's com.quickblox.chat.QBPrivateChatManager: the private dialog
// with another user, and the chat on it.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalChatServer;
import com.quickblox.core.QBEntityCallbackImpl;

public class QBPrivateChatManager {

    /** Answers the private dialog with the opponent, the existing one if there is one. */
    public void createDialog(final int opponentId, QBEntityCallbackImpl<QBDialog> callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<QBDialog>() {
            @Override
            public QBDialog run() throws Exception {
                return LocalChatServer.createPrivateDialog(opponentId);
            }
        });
    }

    public QBChat createChat(int opponentId, QBMessageListener<QBChat> listener) {
        QBChat chat = LocalChatServer.openChat(LocalChatServer.privateDialogId(opponentId));
        chat.addMessageListener(listener);
        return chat;
    }
}
