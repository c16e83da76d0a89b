// Stand-in for the QuickBlox SDK's com.quickblox.users.QBUsers: sign-up, sign-in and the user list,
// answered by the in-process LocalChatServer.
package com.quickblox.users;

import com.quickblox.core.LocalChatServer;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class QBUsers {

    public static void signUp(final QBUser user, QBEntityCallbackImpl<QBUser> callback) {
        // The QuickBlox SDK sends these requests to its REST API over the network; this stub has
        // the in-process LocalChatServer answer them instead.
        LocalChatServer.answer(callback, new LocalChatServer.Request<QBUser>() {
            @Override
            public QBUser run() throws Exception {
                return LocalChatServer.signUp(user);
            }
        });
    }

    public static void signIn(final QBUser user, QBEntityCallbackImpl<QBUser> callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<QBUser>() {
            @Override
            public QBUser run() throws Exception {
                return LocalChatServer.signIn(user);
            }
        });
    }

    public static void getUsers(QBEntityCallbackImpl<ArrayList<QBUser>> callback) {
        LocalChatServer.answer(callback, new LocalChatServer.Request<ArrayList<QBUser>>() {
            @Override
            public ArrayList<QBUser> run() throws Exception {
                return LocalChatServer.getUsers();
            }
        });
    }
}
