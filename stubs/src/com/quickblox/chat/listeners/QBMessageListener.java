// Stand-in for the QuickBlox SDK's com.quickblox.chat.listeners.QBMessageListener: hears the
// messages arriving in a chat.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T extends QBChat> {

    void processMessage(T chat, QBChatMessage message);
}
