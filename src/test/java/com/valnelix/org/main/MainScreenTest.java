/*
 * Robolectric tests for MainActivity and the screens it opens: drawer navigation, members-only
 * items that send an unauthenticated user to UpdateProfileActivity, back-press handling, a profile
 * edit checked against the stub server, Contact Us and About Us links, push endpoint registration,
 * and push messages that post notifications. The main and click helpers run the main looper after
 * each step, so fragment transactions and posted work are done before the title or the fragment in
 * frame_container is read. Started activities are checked through their Intents instead of being
 * run, except where a test builds the next screen from that Intent. deliverPush takes a push from
 * the broadcast, through GCMIntentService, to the Intent held by the posted notification.
 */
package com.valnelix.org.main;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valnelix.org.GCMIntentService;
import com.valnelix.org.QuetionAnswer.QuestionAnswerFragment;
import com.valnelix.org.R;
import com.valnelix.org.ui.AboutUsFragment;
import com.valnelix.org.ui.ArticlesFragment;
import com.valnelix.org.ui.ComitteeFragment;
import com.valnelix.org.ui.ContactUsFragment;
import com.valnelix.org.ui.DialogsActivity;
import com.valnelix.org.ui.EventDetailActivity;
import com.valnelix.org.ui.HomeFragment;
import com.valnelix.org.ui.MainActivity;
import com.valnelix.org.ui.MembersAreaFragment;
import com.valnelix.org.ui.UpdateProfileActivity;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.valnelix.org.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Main screen and drawer, profile, Contact Us, About Us and push. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static MainActivity main(Intent intent) {
        // Runs the main looper after setup so the first fragment and any posted work are in place
        // before tests read the screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MainActivity main() {
        // An Intent with no extras, as from a plain start of the app.
        return main(new Intent(context(), MainActivity.class));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Clicks that swap fragments commit them later, so the looper is run before the caller
        // checks the title or fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity activity) {
        // Whatever fragment currently fills the content frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void drawerItemsOpenTheirScreensLogoOpensStoreVersionShows() {
        signIn(MEMBER, "Rahul Mehta", true, true);
        MainActivity activity = main();
        assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("Events", title(activity));
        assertTrue(shown(activity) instanceof HomeFragment);
        // Each row holds a drawer item id, the action bar title it must set and the fragment class
        // it must show; the last row returns to Events so the loop ends where it began.
        Object[][] items = {{R.id.txtDrawerExecutive, "Committee", ComitteeFragment.class},
                {R.id.txtMembersArea, "E-Directory", MembersAreaFragment.class},
                {R.id.txtDrawerArticles, "Announcements", ArticlesFragment.class},
                {R.id.txtDrawerQuiz, "Questions", QuestionAnswerFragment.class},
                {R.id.txtDrawerContactUs, "Contact Us", ContactUsFragment.class},
                {R.id.txtDrawerCredits, "About Us", AboutUsFragment.class},
                {R.id.txtDrawerAllEvents, "Events", HomeFragment.class}};
        for (Object[] item : items) {
            click(activity, (Integer) item[0]);
            assertEquals(item[1], title(activity));
            assertEquals(item[2], shown(activity).getClass());
        }
        // Chat opens DialogsActivity rather than a fragment.
        click(activity, R.id.txtDrawerChat);
        assertEquals(DialogsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The logo opens a store listing through a market: URI.
        click(activity, R.id.imgDrawerSmartLogo);
        assertEquals("market://details?id=com.example.studioapp", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void membersOnlyItemsSendUnauthenticatedUserToProfileThenEDirectory() {
        // Signed in with the NOT_AUTHENTICATED number.
        signIn(NOT_AUTHENTICATED, "Anita Desai", true, false);
        MainActivity activity = main();
        Intent profile = null;
        // Each of these three members-only items must start UpdateProfileActivity with
        // isMemberArea set and leave the main screen on Events.
        for (int id : new int[]{R.id.txtMembersArea, R.id.txtDrawerChat, R.id.txtDrawerQuiz}) {
            click(activity, id);
            profile = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpdateProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertTrue(profile.getBooleanExtra("isMemberArea", false));
            assertEquals("Events", title(activity));
        }
        // The Intent from the last click opens the profile screen, which explains that
        // authentication is needed.
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class, profile).setup().get();
        assertTrue(texts(update.getWindow().getDecorView()).contains("The Members Area needs authentication."));
        // The members-area button starts an Intent with is_member set, and feeding it back into
        // MainActivity opens E-Directory with the authentication prompt.
        click(update, R.id.btnMemberArea);
        Intent member = shadowOf(update).getNextStartedActivity();
        assertTrue(member.getBooleanExtra("is_member", false));
        MainActivity directory = main(member);
        assertEquals("E-Directory", title(directory));
        assertTrue(texts(shown(directory).getView()).contains("You are one step away from being authenticated"));
    }

    @Test
    public void backClearsSearchThenReturnsToEventsThenExitsOnSecondPressWithin2s() {
        signIn(MEMBER, "Rahul Mehta", true, true);
        MainActivity activity = main();
        Object[][] searchable = {{R.id.txtMembersArea, "E-Directory"}, {R.id.txtDrawerExecutive, "Committee"}};
        for (Object[] screen : searchable) {
            click(activity, (Integer) screen[0]);
            // Sets the query text without submitting it.
            activity.searchView.setQuery("Ra", false);
            // The first back press only clears the query and stays on the searchable screen; the
            // second returns to Events.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen[1], title(activity));
            assertEquals("", activity.searchView.getQuery().toString());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Events", title(activity));
            assertTrue(shown(activity) instanceof HomeFragment);
        }
        // On Events, the first back press only shows the exit toast.
        activity.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        // Letting 2.1 seconds pass ends the two-second window, so the next press counts as a first
        // press again and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileShowsEditsSavesAndDrawerReloads() throws Exception {
        Context context = context();
        String cell = "9000001200";
        // Registers the number on the stub server directly, so the profile screen has a server
        // record to update.
        new JSONParser(context).sendPostReq("https://api.service.example:1341/api/v1/register",
                "{\"cell\":\"" + cell + "\",\"name\":\"Kavita Joshi\",\"association\":7}");
        UserDataPreferences.saveCellNoANdID(context, cell, "Kavita Joshi", "", "BDS", "kavita@mail.example", "null", "+91", "IN");
        MainActivity activity = main();
        // The profile row is started for a result with request code 11, which the test checks and
        // later answers.
        click(activity, R.id.profilLayout);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        UpdateProfileActivity profile = Robolectric.buildActivity(UpdateProfileActivity.class, started.intent).setup().get();
        EditText name = (EditText) profile.findViewById(R.id.etProfileName);
        assertEquals("Kavita Joshi", name.getText().toString());
        assertEquals("kavita@mail.example", ((EditText) profile.findViewById(R.id.etProfileEmail)).getText().toString());
        assertEquals("BDS", ((EditText) profile.findViewById(R.id.etProfileEducation)).getText().toString());
        name.setText("Kavita Shah");
        ((EditText) profile.findViewById(R.id.etProfileCell2)).setText("9822000000");
        // Saving sends the edits to the server and finishes the profile screen, which the test
        // waits for.
        click(profile, R.id.btnSaveProfile);
        waitFor(profile::isFinishing);
        assertEquals("Kavita Shah", UserDataPreferences.getUserName(context));
        // Reads the server's stored record back through update-profile with only cell and
        // association, and expects the new name and second number in "data".
        JSONObject stored = new JSONObject(new JSONParser(context).sendPostReq("https://api.service.example:1341/api/v1/update-profile",
                "{\"cell\":\"" + cell + "\",\"association\":7}")).getJSONObject("data");
        assertEquals("Kavita Shah", stored.getString("name"));
        assertEquals("9822000000", stored.getString("cell2"));
        // Answering the request with RESULT_OK makes the drawer header reload the name from
        // preferences.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Hello Kavita Shah", ((TextView) activity.findViewById(R.id.txtNavDrawerUserName)).getText().toString());
    }

    @Test
    public void contactUsShowsDetailsAndCallsMailsOpensSite() {
        signIn(MEMBER, "Rahul Mehta", true, true);
        MainActivity activity = main();
        click(activity, R.id.txtDrawerContactUs);
        assertTrue(texts(shown(activity).getView()).contains("Society House, 12 Example Road, Mumbai 400001"));
        // Each contact line starts an Intent whose data URI fits it: tel:, mailto: or a web
        // address.
        click(activity, R.id.txtContactPhone);
        assertEquals("tel:+912223456789", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.txtContactMail);
        assertEquals("mailto:info@society.example", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.txtContactSite);
        assertEquals("http://www.society.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void creditsOpensAboutUsAndItsLink() {
        signIn(MEMBER, "Rahul Mehta", true, true);
        MainActivity activity = main();
        click(activity, R.id.txtDrawerCredits);
        assertTrue(texts(shown(activity).getView()).contains("Designed and developed by"));
        // The link opens an ACTION_VIEW Intent to the vendor page.
        click(activity, R.id.txtSmartWebLogin);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.appvendor.example/consultant/", site.getDataString());
    }

    /** Runs one AsyncTask on the default serial executor, so every task queued before it is done. */
    private static void drainSerialTasks() {
        final AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Only runs once every task queued before it on the serial executor has finished.
                done.set(true);
                return null;
            }
        }.execute();
        // Returns only after the flag is set, that is after the earlier tasks are done.
        waitFor(done::get);
    }

    @Test
    public void mainStartRegistersPushEndpointOnce() {
        signIn(MEMBER, "Rahul Mehta", true, true);
        Context context = context();
        // The phone-state permission is granted before MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With an endpoint already stored, starting the main screen must leave it unchanged once
        // queued tasks have run.
        UserDataPreferences.saveEndpointArn(context, "arn:stored");
        main();
        drainSerialTasks();
        assertEquals("arn:stored", UserDataPreferences.getEndpointArn(context));
        // An empty value makes the next start register with the stub and store the endpoint it
        // returns, which arrives in the background and so is awaited.
        UserDataPreferences.saveEndpointArn(context, "");
        main();
        waitFor(() -> !UserDataPreferences.getEndpointArn(context).isEmpty());
        assertTrue(UserDataPreferences.getEndpointArn(context).startsWith("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/valnelix/"));
    }

    private static Intent deliverPush(Intent push) {
        Context context = context();
        // The GCM receive action and the app's package send the push to the app's own receiver.
        context.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver only starts the service, and Robolectric does not run it, so it is built
        // from that Intent and its handleIntent is called here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches the notification whose content text equals the push message, since other
        // notifications may already be posted.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (push.getStringExtra("message").equals(shadowOf(notification).getContentText().toString())) {
                // Returns the Intent saved in the notification's PendingIntent, which is what a
                // tap would start.
                return shadowOf(notification.contentIntent).getSavedIntent();
            }
        }
        // Fails the test when no posted notification carries the message.
        throw new AssertionError("no notification for " + push);
    }

    @Test
    public void pushesPostNotificationsOpeningEventOrChat() {
        // An event the phone has not downloaded yet is stored from the push and shown.
        String eventObj = "{\"id\":\"107\",\"name\":\"CME on diabetes\",\"location\":\"Hall 2, Pune\","
                + "\"start_date\":\"2027-01-20T10:00:00.000Z\",\"end_date\":\"2027-01-20T13:00:00.000Z\",\"tags\":[\"CME\"]}";
        // The push carries the whole event, so the detail screen can show an event the phone has
        // not downloaded yet.
        Intent event = deliverPush(new Intent().putExtra("message", "New event: CME on diabetes")
                .putExtra("eventId", "107").putExtra("eventObj", eventObj));
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("107", event.getStringExtra("eventId"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, event).setup().get();
        assertEquals("CME on diabetes", ((TextView) detail.findViewById(R.id.txtEventDetailName)).getText().toString());
        TextView attend = (TextView) detail.findViewById(R.id.btnEventDetailsAttend);
        // Tapping attend must switch the button label to "Attending".
        attend.performClick();
        assertEquals("Attending", attend.getText().toString());

        final List<String> local = new ArrayList<String>();
        // Collects the messages of in-app "new-push-event" broadcasts, which the chat push must
        // also send.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("new-push-event"));
        Intent chat = deliverPush(new Intent().putExtra("message", "Rahul: hello").putExtra("dialogid", "d42"));
        // The local broadcast is delivered on the main looper, so it is run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one in-app broadcast, carrying the chat message.
        assertEquals("[Rahul: hello]", local.toString());
        assertEquals(DialogsActivity.class.getName(), chat.getComponent().getClassName());
        // The chat notification opens DialogsActivity for the dialog id given in the push.
        assertEquals("d42", chat.getStringExtra("dialogid"));
    }
}
