// Stand-in for the QuickBlox SDK's chats (QBPrivateChat, QBGroupChat): the chat of one dialog on
// the in-process LocalChatServer. A message sent goes to the dialog's history and to the listeners
// of every chat open on that dialog.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LocalChatServer;

import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.List;

public class QBChat {

    private final String dialogId;
    private final List<QBMessageListener<QBChat>> listeners = new ArrayList<QBMessageListener<QBChat>>();

    public QBChat(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        LocalChatServer.send(this, message);
    }

    public void addMessageListener(QBMessageListener<QBChat> listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(QBMessageListener<QBChat> listener) {
        listeners.remove(listener);
    }

    public List<QBMessageListener<QBChat>> getMessageListeners() {
        return new ArrayList<QBMessageListener<QBChat>>(listeners);
    }
}
