/*
 * Contract for a chat channel that sends QuickBlox chat messages over XMPP and can be released
 * when no longer needed; both operations may fail with Smack exceptions, which callers must
 * handle.
 */
package com.valnelix.org.core;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public interface Chat {

    void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException;

    void release() throws XMPPException;
}
