package com.valnelix.org.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;
import com.valnelix.org.BOSApplication;
import com.valnelix.org.core.ApplicationSessionStateCallback;
import com.valnelix.org.core.ChatService;
import com.valnelix.org.util.UserDataPreferences;

import java.util.List;

/**
 * Base of the screens that use the chat. An authenticated user who has logged into the chat
 * before (a chat user id is stored) but has no live chat session now, as after the app was
 * started again, gets the session rebuilt; the screen hears of it through the
 * ApplicationSessionStateCallback methods.
 */
public class BaseActivity extends AppCompatActivity implements ApplicationSessionStateCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserDataPreferences.getIsAuth(this) && !UserDataPreferences.getChatUserId(this).isEmpty() && !isSessionActive()) {
            recreateSession();
        }
    }

    /**
     * True while the chat user is logged into the chat.
     */
    public boolean isSessionActive() {
        return QBChatService.getInstance().isLoggedIn();
    }

    private void recreateSession() {
        onStartSessionRecreation();
        QBAuth.createSession(new QBEntityCallbackImpl<QBSession>() {
            @Override
            public void onSuccess(QBSession session, Bundle params) {
                QBUser user = new QBUser();
                user.setLogin(BOSApplication.CHAT_USERNAME);
                user.setPassword(BOSApplication.CHAT_PASS);
                ChatService.initIfNeed(BaseActivity.this);
                ChatService.getInstance().login(user, new QBEntityCallbackImpl() {
                    @Override
                    public void onSuccess() {
                        onFinishSessionRecreation(true);
                    }

                    @Override
                    public void onError(List errors) {
                        onFinishSessionRecreation(false);
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                onFinishSessionRecreation(false);
            }
        });
    }

    @Override
    public void onStartSessionRecreation() {
    }

    @Override
    public void onFinishSessionRecreation(boolean success) {
    }
}
