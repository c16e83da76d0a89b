package com.valnelix.org.core;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.valnelix.org.ui.ChatActivity;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * The Chat of one dialog: a private dialog talks with its other user, a group dialog in its room.
 * Every message arriving in the dialog, the user's own included, is shown by the ChatActivity.
 */
public class DialogChatImpl implements Chat, QBMessageListener<QBChat> {

    private ChatActivity chatActivity;
    private QBChat chat;

    public DialogChatImpl(ChatActivity chatActivity, QBDialog dialog) {
        this.chatActivity = chatActivity;
        if (dialog.getType() == QBDialogType.PRIVATE) {
            Integer opponentID = ChatService.getInstance().getOpponentIDForPrivateDialog(dialog);
            chat = QBChatService.getInstance().getPrivateChatManager().createChat(opponentID, this);
        } else {
            chat = QBChatService.getInstance().getGroupChatManager().createGroupChat(dialog.getRoomJid());
            chat.addMessageListener(this);
        }
    }

    @Override
    public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        chat.sendMessage(message);
    }

    @Override
    public void release() throws XMPPException {
        chat.removeMessageListener(this);
    }

    @Override
    public void processMessage(QBChat chat, QBChatMessage message) {
        // Arrives on the main thread.
        chatActivity.showMessage(message);
    }
}
