// Stand-in for the QuickBlox cloud behind the SDK stand-ins in com.quickblox.*: one in-process
// store of users, the session, dialogs and messages, and the chats open on them. Users are seeded
// from stubs/data/seed.json "users" (when the file is there) as the app signs its users up: login
// and password the cell number, full name the name, a picture path as "user_picture" custom data.
// Requests run at once; their answers reach the callbacks on the main looper, as the SDK's do.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChat;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * All state is static and shared by every caller; answer() runs requests under the class lock, the
 * same lock the synchronized methods take. Ids come from a counter starting at 1001, so seeded
 * users get the first ids in file order. Stored users keep their passwords, but users are only
 * handed out as password-free copies. Read marks live in readBy, keyed by message id: the sender
 * is marked when a message is sent, and the session user is marked when fetching the dialog's
 * messages.
 */
public final class LocalChatServer {

    /** One request to the server: its answer, or an exception whose message is the error. */
    public interface Request<T> {
        T run() throws Exception;
    }

    private static final Map<Integer, QBUser> users = new LinkedHashMap<Integer, QBUser>();
    private static final Map<String, QBDialog> dialogs = new LinkedHashMap<String, QBDialog>();
    private static final List<QBChatMessage> messages = new ArrayList<QBChatMessage>();
    private static final Map<String, Set<Integer>> readBy = new HashMap<String, Set<Integer>>();
    private static final List<QBChat> chats = new ArrayList<QBChat>();
    private static QBSession session;
    private static Integer chatUserId;
    private static int nextUserId = 1001;

    static {
        File seed = new File(System.getProperty("user.dir") + "/stubs/data/seed.json");
        if (seed.exists()) {
            try {
                JSONArray list = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getJSONArray("users");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    QBUser user = new QBUser();
                    user.setLogin(item.getString("cell"));
                    user.setPassword(item.getString("cell"));
                    user.setFullName(item.getString("name"));
                    // optString gives "" for a missing key, so users without an image get no
                    // custom data.
                    if (!item.optString("image").isEmpty()) {
                        user.setCustomData(new JSONObject().put("user_picture", "https://api.media-host.example:1341/" + item.getString("image")).toString());
                    }
                    addUser(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private LocalChatServer() {
    }

    /**
     * Runs the request now and answers on the main looper: a null answer through onSuccess(),
     * any other through onSuccess(result, bundle), a failure through onError.
     */
    public static <T> void answer(final QBEntityCallbackImpl<T> callback, Request<T> request) {
        T result = null;
        String error = null;
        try {
            synchronized (LocalChatServer.class) {
                result = request.run();
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so a failure still reaches onError
            // rather than counting as a null success.
            error = String.valueOf(e.getMessage());
        }
        final T answer = result;
        final String failure = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(new ArrayList<String>(Collections.singletonList(failure)));
                } else if (answer == null) {
                    callback.onSuccess();
                } else {
                    callback.onSuccess(answer, new Bundle());
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---------------------------------------------------------------- sessions and users

    public static QBSession createSession() {
        session = new QBSession(UUID.randomUUID().toString().replace("-", ""));
        return session;
    }

    private static Integer sessionUser() throws Exception {
        if (session == null || session.getUserId() == null) {
            throw new Exception("Unauthorized");
        }
        return session.getUserId();
    }

    private static QBUser addUser(QBUser user) {
        QBUser stored = copy(user);
        // copy drops the password, so it is put back for the stored user.
        stored.setPassword(user.getPassword());
        stored.setId(nextUserId++);
        users.put(stored.getId(), stored);
        return stored;
    }

    /** A user as the server hands it out: everything but the password. */
    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser();
        copy.setId(user.getId());
        copy.setLogin(user.getLogin());
        copy.setFullName(user.getFullName());
        copy.setCustomData(user.getCustomData());
        return copy;
    }

    private static QBUser byLogin(String login) {
        for (QBUser user : users.values()) {
            if (user.getLogin().equals(login)) {
                return user;
            }
        }
        return null;
    }

    public static QBUser signUp(QBUser user) throws Exception {
        if (session == null) {
            throw new Exception("Token is required");
        }
        if (byLogin(user.getLogin()) != null) {
            throw new Exception("login has already been taken");
        }
        return copy(addUser(user));
    }

    public static QBUser signIn(QBUser user) throws Exception {
        if (session == null) {
            throw new Exception("Token is required");
        }
        QBUser stored = byLogin(user.getLogin());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            throw new Exception("Unauthorized");
        }
        session.setUserId(stored.getId());
        return copy(stored);
    }

    public static ArrayList<QBUser> getUsers() throws Exception {
        sessionUser();
        ArrayList<QBUser> list = new ArrayList<QBUser>();
        for (QBUser user : users.values()) {
            list.add(copy(user));
        }
        return list;
    }

    // ---------------------------------------------------------------- chat login

    public static void chatLogin(QBUser user) throws Exception {
        QBUser stored = user.getId() == null ? null : users.get(user.getId());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            throw new Exception("Not authorized");
        }
        chatUserId = stored.getId();
    }

    public static synchronized void chatLogout() {
        chatUserId = null;
    }

    public static synchronized QBUser chatUser() {
        return chatUserId == null ? null : copy(users.get(chatUserId));
    }

    // ---------------------------------------------------------------- dialogs

    public static QBDialog createDialog(QBDialog dialog) throws Exception {
        Integer me = sessionUser();
        QBDialog stored = new QBDialog();
        stored.setDialogId(UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        stored.setType(dialog.getType());
        stored.setName(dialog.getName());
        ArrayList<Integer> occupants = new ArrayList<Integer>();
        occupants.add(me);
        for (Integer id : dialog.getOccupants()) {
            if (!users.containsKey(id)) {
                throw new Exception("User " + id + " not found");
            }
            // The caller comes first and repeats are skipped: user 1001 passing [1002, 1001, 1002]
            // gets [1001, 1002]. An unknown id throws before anything is stored.
            if (!occupants.contains(id)) {
                occupants.add(id);
            }
        }
        stored.setOccupantsIds(occupants);
        if (dialog.getType() != QBDialogType.PRIVATE) {
            stored.setRoomJid(stored.getDialogId() + "@muc.chat.example");
        }
        dialogs.put(stored.getDialogId(), stored);
        return view(stored, me);
    }

    private static QBDialog privateDialog(Integer me, int opponentId) throws Exception {
        for (QBDialog dialog : dialogs.values()) {
            if (dialog.getType() == QBDialogType.PRIVATE && dialog.getOccupants().contains(me) && dialog.getOccupants().contains(opponentId)) {
                return dialog;
            }
        }
        QBDialog dialog = new QBDialog();
        dialog.setType(QBDialogType.PRIVATE);
        dialog.setOccupantsIds(Arrays.asList(opponentId));
        // The stored dialog is returned, not the per-user view that createDialog answers.
        return dialogs.get(createDialog(dialog).getDialogId());
    }

    public static QBDialog createPrivateDialog(int opponentId) throws Exception {
        Integer me = sessionUser();
        return view(privateDialog(me, opponentId), me);
    }

    /** The dialog as one user sees it: a private one named after the other user, with the unread count. */
    private static QBDialog view(QBDialog dialog, Integer me) {
        QBDialog view = new QBDialog();
        view.setDialogId(dialog.getDialogId());
        view.setType(dialog.getType());
        view.setName(dialog.getName());
        view.setOccupantsIds(dialog.getOccupants());
        view.setLastMessage(dialog.getLastMessage());
        view.setLastMessageDateSent(dialog.getLastMessageDateSent());
        view.setRoomJid(dialog.getRoomJid());
        if (dialog.getType() == QBDialogType.PRIVATE) {
            for (Integer id : dialog.getOccupants()) {
                if (!id.equals(me)) {
                    view.setName(users.get(id).getFullName());
                }
            }
        }
        int unread = 0;
        for (QBChatMessage message : messages) {
            // Every stored message has a readBy entry, because send adds both together.
            if (dialog.getDialogId().equals(message.getDialogId()) && !readBy.get(message.getId()).contains(me)) {
                unread++;
            }
        }
        view.setUnreadMessageCount(unread);
        return view;
    }

    public static ArrayList<QBDialog> getDialogs() throws Exception {
        Integer me = sessionUser();
        ArrayList<QBDialog> list = new ArrayList<QBDialog>();
        for (QBDialog dialog : dialogs.values()) {
            if (dialog.getType() == QBDialogType.PUBLIC_GROUP || dialog.getOccupants().contains(me)) {
                list.add(view(dialog, me));
            }
        }
        Collections.sort(list, new Comparator<QBDialog>() {
            @Override
            public int compare(QBDialog a, QBDialog b) {
                // Newest last message first; dialogs with no messages keep 0 and sort last.
                return Long.compare(b.getLastMessageDateSent(), a.getLastMessageDateSent());
            }
        });
        return list;
    }

    public static ArrayList<QBChatMessage> getMessages(String dialogId) throws Exception {
        Integer me = sessionUser();
        ArrayList<QBChatMessage> list = new ArrayList<QBChatMessage>();
        for (QBChatMessage message : messages) {
            if (message.getDialogId().equals(dialogId)) {
                readBy.get(message.getId()).add(me);
                list.add(message);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- chats and messages

    public static synchronized String privateDialogId(int opponentId) {
        try {
            return privateDialog(chatUserId, opponentId).getDialogId();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static synchronized String roomDialogId(String roomJid) {
        for (QBDialog dialog : dialogs.values()) {
            if (roomJid.equals(dialog.getRoomJid())) {
                return dialog.getDialogId();
            }
        }
        return null;
    }

    public static synchronized QBChat openChat(String dialogId) {
        QBChat chat = new QBChat(dialogId);
        chats.add(chat);
        return chat;
    }

    /**
     * Stores the message from the logged-in chat user in its dialog, makes it the dialog's last
     * message, and hands it to the listeners of every chat open on the dialog.
     */
    public static synchronized void send(QBChat chat, final QBChatMessage message) throws SmackException.NotConnectedException {
        if (chatUserId == null) {
            throw new SmackException.NotConnectedException();
        }
        QBDialog dialog = dialogs.get(chat.getDialogId());
        message.setDialogId(dialog.getDialogId());
        message.setSenderId(chatUserId);
        // A date the caller already set is kept.
        if (message.getDateSent() == 0) {
            message.setDateSent(System.currentTimeMillis() / 1000);
        }
        messages.add(message);
        readBy.put(message.getId(), new HashSet<Integer>(Collections.singleton(chatUserId)));
        dialog.setLastMessage(message.getBody());
        dialog.setLastMessageDateSent(message.getDateSent());
        for (final QBChat open : chats) {
            if (open.getDialogId() != null && open.getDialogId().equals(dialog.getDialogId())) {
                // Listeners run later on the main looper, not inside this call.
                for (final QBMessageListener<QBChat> listener : open.getMessageListeners()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.processMessage(open, message);
                        }
                    });
                }
            }
        }
    }
}
