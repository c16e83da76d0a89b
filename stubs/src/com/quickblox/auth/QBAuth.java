// Stand-in for the QuickBlox SDK's com.quickblox.auth.QBAuth: creates the application session
// (on the in-process LocalChatServer) that user requests need.
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.LocalChatServer;
import com.quickblox.core.QBEntityCallbackImpl;

public class QBAuth {

    public static void createSession(QBEntityCallbackImpl<QBSession> callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<QBSession>() {
            @Override
            public QBSession run() {
                return LocalChatServer.createSession();
            }
        });
    }
}
