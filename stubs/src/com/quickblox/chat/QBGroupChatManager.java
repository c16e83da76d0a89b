// Stand-in for the QuickBlox SDK's com.quickblox.chat.QBGroupChatManager: creates group and public
// group dialogs and opens the chat of a dialog's room.
package com.quickblox.chat;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalChatServer;
import com.quickblox.core.QBEntityCallbackImpl;

public class QBGroupChatManager {

    public void createDialog(final QBDialog dialog, QBEntityCallbackImpl<QBDialog> callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<QBDialog>() {
            @Override
            public QBDialog run() throws Exception {
                return LocalChatServer.createDialog(dialog);
            }
        });
    }

    public QBChat createGroupChat(String roomJid) {
        return LocalChatServer.openChat(LocalChatServer.roomDialogId(roomJid));
    }
}
