/*
 * Drives the chat screens against LocalChatServer and QBChatService, which keep users and dialogs
 * from test to test, so each test works with dialogs under names of its own. login signs a member
 * in and waits until MainActivity stores the chat user id. newDialog creates dialogs through the
 * service and collects the answer in the shared field made through the callback keep. The row
 * helpers search the adapter rather than the laid-out children. On that footing the tests check
 * the chat list, the new-chat picker, conversation rows, the local chat table, and picture and
 * video downloads.
 */
package com.valnelix.org.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.LocalChatServer;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;
import com.valnelix.org.R;
import com.valnelix.org.adapter.ChatAdapter;
import com.valnelix.org.db.ChatDbAdapter;
import com.valnelix.org.ui.ChatActivity;
import com.valnelix.org.ui.DialogsActivity;
import com.valnelix.org.ui.ImageViewActivity;
import com.valnelix.org.ui.MainActivity;
import com.valnelix.org.ui.NewDialogActivity;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.UserDataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.valnelix.org.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Chat on the in-process chat stand-in (whose state lasts for the whole run). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Logins of two other chat users. idOf maps them to service ids, and the tests expect their
     * full names in lists and in dialog names.
     */
    private static final String SANJAY = "9988776655", MEERA = "9812345670";

    private final Context context = context();

    /** The chat stand-in's store lasts for the whole run: each test starts with nobody logged in. */
    @Before
    public void leaveChat() {
        QBChatService.getInstance().logout();
    }

    /** Logs the user in as OtpActivity does, starts MainActivity and waits for the chat login. */
    private MainActivity login(String cell, String name) {
        signIn(cell, name, true, true);
        // Clearing the stored chat user id first means the wait below passes only once this login
        // stores its own id, not one left by an earlier test.
        UserDataPreferences.setChatUserId(context, "");
        Intent intent = new Intent(context, MainActivity.class).putExtra(MainActivity.LOGGED_IN, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> !UserDataPreferences.getChatUserId(context).isEmpty());
        return main;
    }

    private static int idOf(String cell) throws Exception {
        // Scans the server's users in order for a matching login. An unknown login fails the test
        // with an AssertionError carrying that login.
        for (QBUser user : LocalChatServer.getUsers()) {
            if (user.getLogin().equals(cell)) return user.getId();
        }
        throw new AssertionError(cell);
    }

    /**
     * Shared by keep, newDialog and the private-dialog test. JUnit makes a new instance for each
     * test, so it starts null. newDialog sets it back to null before each creation so the wait
     * sees only the new answer.
     */
    private QBDialog made;

    /** Keeps the dialog the chat service answers. */
    private final QBEntityCallbackImpl<QBDialog> keep = new QBEntityCallbackImpl<QBDialog>() {
        public void onSuccess(QBDialog result, Bundle args) {
            made = result;
        }
    };

    /** A dialog made by the logged-in user through the chat service, as the app makes them. */
    private QBDialog newDialog(QBDialogType type, String name, Integer... occupants) {
        QBDialog dialog = new QBDialog();
        dialog.setType(type);
        dialog.setName(name);
        dialog.setOccupantsIds(Arrays.asList(occupants));
        made = null;
        // The dialog is created by whichever user is logged in at that moment; the occupants are
        // ids obtained from idOf.
        QBChatService.getInstance().getGroupChatManager().createDialog(dialog, keep);
        waitFor(() -> made != null);
        return made;
    }

    /** The drawer's Chat item. */
    private Intent chatListIntent(MainActivity main) {
        // Clicks the drawer item and checks that it targets DialogsActivity. The intent is
        // returned unbuilt so a test can drive the activity's lifecycle itself.
        main.findViewById(R.id.txtDrawerChat).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DialogsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Where the list's adapter draws a row showing the text (the list may need scrolling), or -1. */
    private static int position(ListView list, String text) {
        // Each index gets a freshly built view from the adapter, so a row that is off screen still
        // counts. The first row whose texts contain the text wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    private static View row(ListView list, String text) {
        int i = position(list, text);
        assertTrue(text + " not listed", i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the list row showing the name; returns the intent it starts. */
    private static Intent tap(Activity activity, ListView list, String name) {
        // The clicked view is freshly built by the adapter, and the id passed is always 0.
        list.performItemClick(row(list, name), position(list, name), 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The NewDialogActivity the chat list's new-chat button opens, with its users listed. */
    private NewDialogActivity newChat(MainActivity main) {
        DialogsActivity list = Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).setup().get();
        list.findViewById(R.id.imgNewChat).performClick();
        // The picker is built from the intent the button started, so any extras DialogsActivity
        // sets reach it.
        NewDialogActivity pick = Robolectric.buildActivity(NewDialogActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView users = (ListView) pick.findViewById(R.id.usersList);
        waitFor(() -> position(users, "Meera Iyer") >= 0);
        // The logged-in member must not be offered as someone to chat with.
        assertEquals(-1, position(users, "Rahul Mehta"));
        return pick;
    }

    private static String check(NewDialogActivity pick, String name) {
        ListView users = (ListView) pick.findViewById(R.id.usersList);
        // The checkbox belongs to a freshly built row view. The label returned reads Create Chat
        // for one checked user and Create Group for more, as the tests assert.
        row(users, name).findViewById(R.id.addCheckBox).performClick();
        return ((Button) pick.findViewById(R.id.createChatButton)).getText().toString();
    }

    private static QBDialog create(NewDialogActivity pick) {
        pick.findViewById(R.id.createChatButton).performClick();
        // Creation answers asynchronously. peekNextStartedActivity waits without consuming, then
        // getNextStartedActivity takes the chat intent and its dialog extra.
        waitFor(() -> shadowOf(pick).peekNextStartedActivity() != null);
        return (QBDialog) shadowOf(pick).getNextStartedActivity().getSerializableExtra("dialog");
    }

    /** Types the text into the open conversation, sends it and waits until it shows. */
    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEdit)).setText(text);
        chat.findViewById(R.id.chatSendButton).performClick();
        // Sending is asynchronous, so the message counts as shown only once some adapter row
        // contains its text.
        waitFor(() -> position((ListView) chat.findViewById(R.id.messagesContainer), text) >= 0);
    }

    private static int gravity(View row) {
        // Reads the gravity from the message bubble's layout params. The conversation test expects
        // LEFT for received messages and RIGHT for the user's own.
        return ((LinearLayout.LayoutParams) row.findViewById(R.id.contentWithBackground).getLayoutParams()).gravity;
    }

    @Test
    public void loginLogsIntoChatAndExitLogsOut() {
        MainActivity main = login(SANJAY, "Sanjay Kulkarni");
        // Logging in must send the loggedInBc broadcast through the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "loggedInBc".equals(sent.getAction())));
        QBUser me = QBChatService.getInstance().getUser();
        assertEquals(SANJAY, me.getLogin());
        assertEquals(me.getId().toString(), UserDataPreferences.getChatUserId(context));
        // Two back presses are needed before MainActivity finishes, and finishing must log the
        // user out of chat.
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(QBChatService.getInstance().isLoggedIn());
    }

    @Test
    public void unknownChatUserIsSignedUpFirst() {
        // A login the server does not know yet is signed up with the given name before it logs in.
        login("9555000111", "Kiran Shah");
        assertEquals("Kiran Shah", QBChatService.getInstance().getUser().getFullName());
    }

    @Test
    public void chatListShowsCachedThenServiceDialogsAndOpensOne() throws Exception {
        MainActivity main = login(MEMBER, "Rahul Mehta");
        newDialog(QBDialogType.GROUP, "Ward rounds", idOf(SANJAY));
        ChatDbAdapter db = new ChatDbAdapter(context);
        db.open();
        // This cached row is unknown to the service. It shows at position 0 right after create(),
        // before start and resume, so the list first draws from the local table.
        db.addOrUpdateChat("gone", "Old chat", "[]", "0", "", "GROUP", "", "", 0);
        db.close();
        ActivityController<DialogsActivity> opened = Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).create();
        ListView rooms = (ListView) opened.get().findViewById(R.id.roomsList);
        assertEquals("Old chat", ((QBDialog) rooms.getAdapter().getItem(0)).getName());
        DialogsActivity list = opened.start().postCreate(null).resume().visible().get();
        waitFor(() -> position(rooms, "Ward rounds") >= 0);
        // After resume the service's dialogs arrive and the cached-only row is gone, so the table
        // is replaced rather than merged.
        assertEquals(-1, position(rooms, "Old chat"));
        Intent chat = tap(list, rooms, "Ward rounds");
        assertEquals("Ward rounds", ((QBDialog) chat.getSerializableExtra("dialog")).getName());
        // The tap started ChatActivity for a result with a non-negative request code, which the
        // conversation test later answers.
        assertTrue(shadowOf(list).getNextStartedActivityForResult().requestCode >= 0);
    }

    @Test
    public void privateDialogTakesTheOtherUsersNameAndPictureGroupItsOwn() throws Exception {
        MainActivity main = login(MEMBER, "Rahul Mehta");
        QBChatService.getInstance().getPrivateChatManager().createDialog(idOf(SANJAY), keep);
        waitFor(() -> made != null);
        String privateId = made.getDialogId();
        String groupId = newDialog(QBDialogType.GROUP, "Name rule group", idOf(SANJAY)).getDialogId();
        // Opening the list writes the service's dialogs into the chat table, which is read back
        // below.
        Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).setup();
        ChatDbAdapter db = new ChatDbAdapter(context);
        db.open();
        QBDialog mine = db.getChatDialog(privateId), group = db.getChatDialog(groupId);
        db.close();
        // A private dialog takes the other user's full name and a photo URL built from that user's
        // login, and it has no room JID. A group keeps its own name, has no photo, and has a room
        // JID formed from its dialog id and the group-chat domain.
        assertEquals("Sanjay Kulkarni", mine.getName());
        assertEquals("https://api.media-host.example:1341/uploads/users/9988776655.png", mine.getPhoto());
        assertEquals("", mine.getRoomJid());
        assertEquals("Name rule group", group.getName());
        assertEquals("", group.getPhoto());
        assertEquals(groupId + "@muc.chat.example", group.getRoomJid());
    }

    @Test
    public void createGroupNeedsANameThenOpensThePublicGroup() {
        MainActivity main = login(MEMBER, "Rahul Mehta");
        DialogsActivity list = Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).setup().get();
        list.findViewById(R.id.btnCreatePublicGroup).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Pressing Done with an empty name shows a toast and leaves the dialog open.
        ask.findViewById(R.id.btnGrpDone).performClick();
        assertEquals("Please Enter Name.", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.etGroupName)).setText("Book club");
        ask.findViewById(R.id.btnGrpDone).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        QBDialog group = (QBDialog) shadowOf(list).getNextStartedActivity().getSerializableExtra("dialog");
        assertEquals("Book club", group.getName());
        // The created group is public and carries the typed name.
        assertEquals(QBDialogType.PUBLIC_GROUP, group.getType());

        // A creation the service refuses (a new session with no user in it) takes the wait away.
        LocalChatServer.createSession();
        list.findViewById(R.id.btnCreatePublicGroup).performClick();
        ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.etGroupName)).setText("Chess club");
        ask.findViewById(R.id.btnGrpDone).performClick();
        // The latest dialog after Done is the progress dialog, and the test passes once the
        // refusal dismisses it.
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
    }

    @Test
    public void emptyChatListShowsItsTextWithoutTheSpinner() {
        MainActivity main = login(MEMBER, "Rahul Mehta");
        // Public groups that other tests made show to everyone: set aside, the service's list is empty.
        Map<String, QBDialog> store = ReflectionHelpers.getStaticField(LocalChatServer.class, "dialogs");
        // The map is copied before it is cleared and put back in finally, so dialogs that other
        // tests created survive even if an assertion fails.
        Map<String, QBDialog> kept = new LinkedHashMap<String, QBDialog>(store);
        store.clear();
        try {
            DialogsActivity list = Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).setup().get();
            waitFor(() -> list.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
            // Idling after the empty text shows lets pending UI work finish before the spinner
            // must be GONE.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(View.GONE, list.findViewById(R.id.progressBar).getVisibility());
        } finally {
            store.putAll(kept);
        }
    }

    @Test
    public void aPushReloadsOpenChatListsOnly() throws Exception {
        MainActivity main = login(MEMBER, "Rahul Mehta");
        ActivityController<DialogsActivity> closed = Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).setup();
        // This list is destroyed before the dialog exists, so its rows must never gain it.
        closed.pause().stop().destroy();
        DialogsActivity open = Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).setup().get();
        newDialog(QBDialogType.GROUP, "Late notice", idOf(SANJAY));
        // The push broadcast carries only a message text. The open list reloads from the service
        // and shows the dialog made after it opened.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("new-push-event").putExtra("message", "Sanjay: hi"));
        waitFor(() -> position((ListView) open.findViewById(R.id.roomsList), "Late notice") >= 0);
        assertEquals(-1, position((ListView) closed.get().findViewById(R.id.roomsList), "Late notice"));
    }

    @Test
    public void dialogIdOpensThatChatDirectly() {
        ChatDbAdapter db = new ChatDbAdapter(context);
        db.open();
        // Only a stored row is needed, with no login. The dialogid extra finds the dialog in the
        // chat table, starts its chat and finishes the list.
        db.addOrUpdateChat("d-push", "Pushed chat", "[1001,1005]", "2", "hi", "PRIVATE", "", "", 0);
        db.close();
        DialogsActivity list = Robolectric.buildActivity(DialogsActivity.class,
                new Intent(context, DialogsActivity.class).putExtra("dialogid", "d-push")).setup().get();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals("Pushed chat", ((QBDialog) chat.getSerializableExtra("dialog")).getName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void newChatWithSeveralUsersMakesAGroup() throws Exception {
        // before any list of chat users is stored, the stored list is empty
        assertTrue(UserDataPreferences.getChatUserList(context).isEmpty());
        NewDialogActivity pick = newChat(login(MEMBER, "Rahul Mehta"));
        check(pick, "Sanjay Kulkarni");
        // Checking a second user switches the label to Create Group.
        assertEquals("Create Group", check(pick, "Meera Iyer"));
        QBDialog group = create(pick);
        assertEquals(QBDialogType.GROUP, group.getType());
        // The group name joins the checked users' full names with ", " in check order. The
        // occupants list the creator first, then the users in check order.
        assertEquals("Sanjay Kulkarni, Meera Iyer", group.getName());
        assertEquals(Arrays.asList(idOf(MEMBER), idOf(SANJAY), idOf(MEERA)), group.getOccupants());
    }

    @Test
    public void newChatWithOneUserLeftCheckedMakesAPrivateChat() throws Exception {
        NewDialogActivity pick = newChat(login(MEMBER, "Rahul Mehta"));
        check(pick, "Meera Iyer");
        // Checking an already checked user again unchecks it, which leaves one user and the label
        // Create Chat.
        assertEquals("Create Group", check(pick, "Sanjay Kulkarni"));
        assertEquals("Create Chat", check(pick, "Sanjay Kulkarni"));
        QBDialog chat = create(pick);
        assertEquals(QBDialogType.PRIVATE, chat.getType());
        // The private chat holds the creator and the one user still checked.
        assertEquals(Arrays.asList(idOf(MEMBER), idOf(MEERA)), chat.getOccupants());
    }

    @Test
    public void conversationShowsSendsStoresAndAnswersTheList() throws Exception {
        login(SANJAY, "Sanjay Kulkarni");
        // The other user creates the group with the member, sends a message and destroys the
        // screen, all before the member logs in.
        QBDialog group = newDialog(QBDialogType.GROUP, "Night shift", idOf(MEMBER));
        ActivityController<ChatActivity> his = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("dialog", group)).setup();
        say(his.get(), "Hello Rahul");
        his.destroy();

        MainActivity main = login(MEMBER, "Rahul Mehta");
        DialogsActivity list = Robolectric.buildActivity(DialogsActivity.class, chatListIntent(main)).setup().get();
        ListView rooms = (ListView) list.findViewById(R.id.roomsList);
        waitFor(() -> position(rooms, "Night shift") >= 0);
        Intent open = tap(list, rooms, "Night shift");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.messagesContainer);
        // The member sees the earlier message once the history loads.
        waitFor(() -> position(messages, "Hello Rahul") >= 0);
        say(chat, "Hi Sanjay");

        View in = row(messages, "Hello Rahul"), out = row(messages, "Hi Sanjay");
        TextView sender = (TextView) in.findViewById(R.id.txtMessageSender);
        assertEquals(View.VISIBLE, sender.getVisibility());
        assertEquals("Sanjay Kulkarni", sender.getText().toString());
        assertEquals(View.GONE, out.findViewById(R.id.txtMessageSender).getVisibility());
        // A received message shows its sender's name and sits left. The user's own message hides
        // the sender, sits right and shows a relative time such as "just now".
        assertEquals(Gravity.LEFT, gravity(in));
        assertEquals(Gravity.RIGHT, gravity(out));
        assertTrue(((TextView) out.findViewById(R.id.txtInfo)).getText().toString().matches("just now|\\d+ seconds? ago"));

        ChatDbAdapter db = new ChatDbAdapter(context);
        db.open();
        // Both messages are stored under the dialog id, and the dialog's row in the table now
        // holds the reply as its last message.
        assertEquals(2, db.getChat(group.getDialogId()).getCount());
        assertEquals("Hi Sanjay", db.getChatDialog(group.getDialogId()).getLastMessage());
        db.close();
        chat.finish();
        assertEquals(1000, shadowOf(chat).getResultCode());
        // The result code 1000 that ChatActivity sets on finishing is handed back to the list,
        // which then shows the reply in that row.
        shadowOf(list).receiveResult(open, 1000, shadowOf(chat).getResultIntent());
        waitFor(() -> texts(row(rooms, "Night shift")).contains("Hi Sanjay"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures really decoded, as the start command draws them
    public void chatPictureOpensInTheViewerFromStorageOrDownloaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login(SANJAY, "Sanjay Kulkarni");
        QBDialog group = newDialog(QBDialogType.GROUP, "Scans", idOf(MEMBER));
        QBChatMessage photo = new QBChatMessage();
        // The message is sent as the logged-in user, with the sender's local path and a download
        // URL.
        photo.setProperty("sender", UserDataPreferences.getChatUserId(context));
        photo.setProperty("imagePath", "/sdcard/DCIM/xray-17.png");
        QBAttachment attachment = new QBAttachment("photo");
        attachment.setUrl("https://api.media-host.example:1341/chat/xray-17.png");
        photo.addAttachment(attachment);
        QBChatService.getInstance().getGroupChatManager().createGroupChat(group.getRoomJid()).sendMessage(photo);

        ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class,
                new Intent(context, ChatActivity.class).putExtra("dialog", group)).setup();
        File stored = new File(AppConstant.imageDir, "xray-17.png");
        // Opening the conversation downloads the picture into AppConstant.imageDir under the last
        // part of imagePath.
        waitFor(() -> stored.exists());
        ListView messages = (ListView) opened.get().findViewById(R.id.messagesContainer);
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.imgLayout).performClick();
        Intent view = shadowOf(opened.get()).getNextStartedActivity();
        // The viewer gets only the file name, not the sender's full path.
        assertEquals("xray-17.png", view.getStringExtra("imagePath"));
        opened.destroy();

        ImageViewActivity fromStorage = Robolectric.buildActivity(ImageViewActivity.class, view).create().get();
        // With the file present, the viewer shows no progress bar. After the file is deleted, the
        // viewer shows the bar, downloads the file again and then hides the bar.
        assertEquals(View.GONE, fromStorage.findViewById(R.id.pBar).getVisibility());
        assertTrue(stored.delete());
        ImageViewActivity downloading = Robolectric.buildActivity(ImageViewActivity.class, view).create().get();
        assertEquals(View.VISIBLE, downloading.findViewById(R.id.pBar).getVisibility());
        waitFor(() -> stored.exists());
        assertEquals(View.GONE, downloading.findViewById(R.id.pBar).getVisibility());
    }

    /** A received message with one attachment, as the chat list holds it. */
    private static QBChatMessage attached(String type, String path, String url) {
        QBChatMessage message = new QBChatMessage();
        message.setProperty("sender", "1");
        message.setProperty("imagePath", path);
        QBAttachment attachment = new QBAttachment(type);
        attachment.setUrl(url);
        message.addAttachment(attachment);
        return message;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatRowsShowTheirOwnDownloadsAndKeepOnlyWholeVideos() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both folders are created first so the kept picture can be written before any row asks
        // for it.
        AppConstant.imageDir.mkdirs();
        AppConstant.videoDir.mkdirs();
        File kept = new File(AppConstant.imageDir, "kept.png"), late = new File(AppConstant.imageDir, "late.png");
        File clip = new File(AppConstant.videoDir, "clip"), lost = new File(AppConstant.videoDir, "lost.mp4");
        // kept.png exists locally as an 8 by 8 PNG, so its row needs no download, while late.png
        // has to be downloaded.
        try (FileOutputStream out = new FileOutputStream(kept)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        ChatAdapter adapter = new ChatAdapter(activity, Arrays.asList(
                attached("photo", "/sdcard/DCIM/late.png", "https://api.media-host.example:1341/chat/late.png"),
                attached("photo", "/sdcard/DCIM/kept.png", "https://api.media-host.example:1341/chat/kept.png"),
                attached("video", "/sdcard/DCIM/clip", "https://api.media-host.example:1341/chat/clip.mp4"),
                attached("video", "/sdcard/DCIM/lost.mp4", "https://api.service.example:1341/chat/lost.mp4")), QBDialogType.PRIVATE);

        // a row reused for another message while its picture downloads keeps the new message's picture
        View row = adapter.getView(0, null, list);
        // The view built for the first message is handed back for the second, as a scrolling list
        // would do, while the first download is still running.
        adapter.getView(1, row, list);
        ImageView picture = (ImageView) row.findViewById(R.id.imgChat);
        Drawable shown = picture.getDrawable();
        waitFor(() -> late.exists());
        // When the late download finishes, it must not replace the drawable set for the second
        // message.
        assertSame(shown, picture.getDrawable());

        // a video whose name has no extension is still downloaded
        View video = adapter.getView(2, null, list);
        waitFor(() -> video.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The stored file carries the name from imagePath, which has no extension even though the
        // URL ends in .mp4, and its non-zero length shows the video was written.
        assertTrue(clip.length() > 0);

        // a failed video download leaves no empty file that later rows would take for the video
        View failed = adapter.getView(3, null, list);
        waitFor(() -> failed.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // The fourth row's download is expected to fail, and no file of that name may remain
        // afterwards.
        assertFalse(lost.exists());
    }
}
