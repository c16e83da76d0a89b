/*
 * Drives MainActivity under Robolectric through two screens reached from its drawer, the committee
 * list and the member directory, plus the OTP and request flow that a user not yet authenticated
 * sees in the directory's place. Each test signs a user in through AppTestSupport, then calls
 * open, which builds the activity, optionally clicks a drawer item, drains the main looper and
 * returns the view of the fragment found by tag. list then waits for rows or the empty-state text.
 * search types into the activity's toolbar SearchView and renders count, visibility and row texts
 * as one string, so a whole result is compared at once. The activity field is set by open and read
 * by every other helper, so open must run before them.
 */
package com.valnelix.org.directory;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelix.org.AppTestSupport;
import com.valnelix.org.R;
import com.valnelix.org.db.ExecutiveCommitteeDbAdapter;
import com.valnelix.org.db.MembersDbAdapter;
import com.valnelix.org.model.ExecutiveCommitteeListItem;
import com.valnelix.org.ui.MainActivity;
import com.valnelix.org.util.UserDataPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BackendServer;

import static com.valnelix.org.AppTestSupport.context;
import static com.valnelix.org.AppTestSupport.texts;
import static com.valnelix.org.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The committee and the E-Directory, opened from MainActivity's drawer. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    /**
     * Set by each call to open and read by search, started and the dialog checks, so a second
     * open, as in the non-member test, replaces the screen they act on.
     */
    private MainActivity activity;

    /** MainActivity started as Android starts it, then the drawer item clicked; the screen's view. */
    private View open(Intent intent, int drawerItem, String tag) {
        // setup() runs the activity through create, start and resume, so the drawer views exist
        // before they are clicked.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A drawerItem of 0 means no click, so the shown screen is whatever the intent alone makes
        // the activity display, which unauthenticated relies on.
        if (drawerItem != 0) {
            activity.findViewById(drawerItem).performClick();
        }
        // Fragment transactions commit through the main looper, so idling it runs them; without
        // this, findFragmentByTag could return null and the next line would throw.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag must be the one the activity gives the fragment, such as "Committee" or
        // "E-Directory"; any other tag makes this line throw.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private ListView list(View screen) {
        final ListView list = (ListView) screen.findViewById(R.id.list);
        // The rows appear asynchronously, so this blocks until a row is laid out or the no-data
        // text is visible; an empty result therefore returns instead of timing out.
        waitFor(() -> list.getChildCount() > 0 || screen.findViewById(R.id.txtNoDataFound).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Types into the toolbar search as the user does; the list as it then shows. */
    private String search(ListView list, String query) {
        // submit is false, so only the text-change path of the query listener runs, as when typing
        // without pressing search.
        activity.searchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Count, then " hidden" when the list is not VISIBLE, a newline, then the row texts; a
        // search without matches gives "0 hidden\n".
        return list.getCount() + (list.getVisibility() == View.VISIBLE ? "" : " hidden") + "\n" + texts(list);
    }

    private Intent started() {
        // Takes and removes the next intent the activity started, so each click's intent is read
        // exactly once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void committeeIsDownloadedAndListedWithPicturesCallMailAndRefresh() {
        AppTestSupport.signIn(AppTestSupport.MEMBER, "Rahul Mehta", true, true);
        ListView list = list(open(new Intent(), R.id.txtDrawerExecutive, "Committee"));
        // Four rows shown and four rows stored show that the download is both displayed and
        // written to the committee table.
        assertEquals(4, list.getCount());
        ExecutiveCommitteeDbAdapter db = new ExecutiveCommitteeDbAdapter(context());
        db.open();
        assertEquals(4, db.getCount());
        db.close();
        View row = list.getChildAt(0);
        // A row renders name, bracketed designation, phone and mail in that order.
        assertEquals("Dr. Meera Iyer\n(President)\n9812345670\npresident@society.example\n", texts(row));
        final ImageView picture = (ImageView) row.findViewById(R.id.imgProfileExCommittee);
        // The picture arrives after the row is bound, so the test waits until the ImageView holds
        // a bitmap 64 pixels wide.
        waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);

        row.findViewById(R.id.committeeCallLayout).performClick();
        Intent call = started();
        // The call area opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:9812345670", call.getDataString());
        row.findViewById(R.id.committeeEmailLayout).performClick();
        Intent mail = started();
        // SENDTO with a mailto URI targets mail apps only.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:president@society.example", mail.getDataString());

        // Refresh downloads again; the toast signals the end, and the count staying at 4 shows
        // rows are replaced, not appended.
        activity.imgEventRefersh.performClick();
        waitFor(() -> "List is refereshed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getCount());

        // A member without a picture shows the placeholder, not the picture its row showed before.
        final ImageView second = (ImageView) list.getChildAt(1).findViewById(R.id.imgProfileExCommittee);
        // Waiting first lets the second row's earlier picture settle, so the later check sees the
        // search's rebinding and not a load still in progress.
        waitFor(() -> ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth() == 64);
        // The number fragment matches two members, which puts a different member into the reused
        // second row.
        assertTrue(search(list, "98210").startsWith("2\nDr. Ajit Shah\n(Vice President)\n9821000101\nvp@society.example\nDr. Neha Joshi\n"));
        ImageView none = (ImageView) list.getChildAt(1).findViewById(R.id.imgProfileExCommittee);
        // getCreatedFromResId identifies the placeholder resource, so a stale bitmap left in the
        // reused row fails this check.
        assertEquals(R.drawable.avtar, shadowOf(none.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void committeeSearchFiltersTheStoredListAndClosingRestoresIt() {
        AppTestSupport.signIn(AppTestSupport.MEMBER, "Rahul Mehta", true, true);
        // A stored committee is shown as it is, without a download.
        new ExecutiveCommitteeDbAdapter(context()).insertExCommitteeList(new ArrayList<ExecutiveCommitteeListItem>(Arrays.asList(
                new ExecutiveCommitteeListItem("1", "Asha Rane", "", "", "9000011111", "", "", "asha@lodge.example", "Chair"),
                new ExecutiveCommitteeListItem("2", "Vijay Kale", "", "", "9000022222", "", "", "treasury@lodge.example", "Treasurer"))));
        // Two rows rather than the four a download yields show that nothing was fetched and merged
        // in.
        ListView list = list(open(new Intent(), R.id.txtDrawerExecutive, "Committee"));
        assertEquals(2, list.getCount());

        // By name, number, designation or mail, whatever the case.
        assertEquals("1\nAsha Rane\n(Chair)\n9000011111\nasha@lodge.example\n", search(list, "RANE"));
        assertTrue(search(list, "22222").startsWith("1\nVijay Kale\n"));
        assertTrue(search(list, "chai").startsWith("1\nAsha Rane\n"));
        assertTrue(search(list, "TREASURY@").startsWith("1\nVijay Kale\n"));
        // A search without matches hides the list itself and shows the empty-state text in its
        // place.
        assertEquals("0 hidden\n", search(list, "nobody"));
        TextView none = (TextView) activity.getSupportFragmentManager().findFragmentByTag("Committee").getView().findViewById(R.id.txtNoDataFound);
        assertEquals("No Committee Found", none.getText().toString());
        assertEquals(View.VISIBLE, none.getVisibility());

        // The SearchView's clear button has a framework id, so it is looked up by name instead of
        // through R.
        int close = activity.getResources().getIdentifier("android:id/search_close_btn", null, null);
        activity.searchView.findViewById(close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing must restore the full stored list, make it visible again and empty the query.
        assertEquals(2, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("", activity.searchView.getQuery().toString());
    }

    @Test
    public void committeeWithTheServerUnreachableSaysSo() throws IOException {
        AppTestSupport.signIn(AppTestSupport.MEMBER, "Rahul Mehta", true, true);
        // unreachableServer changes the default ProxySelector and returns the previous one, which
        // the finally block restores so later tests reach the server again.
        ProxySelector before = AppTestSupport.unreachableServer();
        try {
            open(new Intent(), R.id.txtDrawerExecutive, "Committee");
            // answer skips the progress dialog and returns the error dialog the failed request
            // raises.
            AlertDialog answer = answer();
            assertEquals("Error", shadowOf(answer).getTitle().toString());
            assertEquals("Unable to connect Server.\nPlease try after some time.", shadowOf(answer).getMessage().toString());
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void directoryIsDownloadedAndItsMembersCalledMailedAndAddedToContacts() {
        AppTestSupport.signIn(AppTestSupport.MEMBER, "Rahul Mehta", true, true);
        ListView list = list(open(new Intent(), R.id.txtMembersArea, "E-Directory"));
        // The screen shows the first 100 rows while the table holds all 150 downloaded, so later
        // pages come from the local table.
        assertEquals(100, list.getCount());
        MembersDbAdapter db = new MembersDbAdapter(context());
        db.open();
        assertEquals(150, db.getCount());
        db.close();

        // Only the matches show: no next page is appended under a search.
        assertTrue(search(list, "aarav agarwal").startsWith("1\nAarav Agarwal\n"));
        View row = list.getChildAt(0);
        assertEquals("Aarav Agarwal\n( MBBS )\n9700000000\n9600000000\naarav.agarwal@mail.example\n", texts(row));
        row.findViewById(R.id.txtContactExmember).performClick();
        // Each of the two phone fields dials its own number.
        assertEquals("tel:9700000000", started().getDataString());
        row.findViewById(R.id.txtContactExmember1).performClick();
        assertEquals("tel:9600000000", started().getDataString());
        row.findViewById(R.id.txtEmailExmember).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:aarav.agarwal@mail.example", mail.getDataString());

        // Android 6+: the first tap asks for WRITE_CONTACTS, once granted the tap saves the contact.
        row.findViewById(R.id.imgShowPopup).performClick();
        // The add action sits in a popup window rather than in the row, so it is reached through
        // the application's latest popup.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnAddToContact).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Before the permission is granted, no contact operation may have been applied.
        assertTrue(shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        // Granting through the shadow acts as the user's consent; the whole popup path is then
        // repeated.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        row.findViewById(R.id.imgShowPopup).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnAddToContact).performClick();
        assertEquals("Contact Saved", ShadowToast.getTextOfLatestToast());
        // The batch of provider operations is checked as text for each field, so the test does not
        // depend on the order or number of inserted rows.
        String ops = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
        for (String value : new String[]{"Aarav Agarwal", "9700000000", "9600000000", "aarav.agarwal@mail.example"}) {
            assertTrue(ops, ops.contains(value));
        }
    }

    @Test
    public void directoryPagesByHundredAndSearchesTheWholeTable() {
        AppTestSupport.signIn(AppTestSupport.MEMBER, "Rahul Mehta", true, true);
        ListView list = list(open(new Intent(), R.id.txtMembersArea, "E-Directory"));
        assertEquals(100, list.getCount());
        // Reaching the bottom loads the next rows (the 101st to the 150th).
        list.setSelection(99);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, list.getCount());
        // At 150 the table is exhausted, so reaching the last row adds nothing.
        list.setSelection(149);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, list.getCount());

        // The search reads the whole table, beyond the rows loaded, by name, number, second number
        // or mail, whatever the case; closing it shows the first page again.
        assertTrue(search(list, "FARAH SAWANT").startsWith("1\nFarah Sawant\n"));
        assertTrue(search(list, "9700007919").startsWith("1\nBhavna Agarwal\n"));
        assertTrue(search(list, "9600031676").startsWith("1\nEshan Agarwal\n"));
        assertTrue(search(list, "omkar.bose@").startsWith("1\nOmkar Bose\n"));
        assertEquals("0 hidden\n", search(list, "nobody"));
        int close = activity.getResources().getIdentifier("android:id/search_close_btn", null, null);
        activity.searchView.findViewById(close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing restores only the first page of 100, not the 150 loaded before the search.
        assertEquals(100, list.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** The E-Directory as UpdateProfileActivity's Members Area button opens it for a user not yet authenticated. */
    private View unauthenticated() {
        // drawerItem 0 leaves the choice of screen to the is_member extra.
        return open(new Intent().putExtra("is_member", true), 0, "E-Directory");
    }

    /** The dialog that shows the server's answer, once the progress dialog has gone. */
    private AlertDialog answer() {
        // ProgressDialog is itself an AlertDialog, so it is excluded; otherwise this would return
        // while the request is still running.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The typed OTP sent with the dialog's Ok. */
    private void enterOtp(AlertDialog dialog, String code) {
        ((EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(code);
        // Ok sends whatever text was set into the first child of the dialog's custom view.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void memberNotAuthenticatedVerifiesTheOtpThatTheSmsFills() {
        AppTestSupport.signIn(AppTestSupport.NOT_AUTHENTICATED, "Anita Desai", true, false);
        View screen = unauthenticated();
        // A member who is not yet authenticated sees this prompt and button label.
        assertEquals("You are one step away from being authenticated to BOA App\nGet OTP Code\n", texts(screen));
        screen.findViewById(R.id.btnAuth).performClick();
        AlertDialog answer = answer();
        assertEquals("Enter OTP code received on mobile no. " + AppTestSupport.NOT_AUTHENTICATED, shadowOf(answer).getTitle().toString());
        // lastOtp reads the code BackendServer issued for that number, so no real SMS is needed.
        String code = BackendServer.lastOtp(AppTestSupport.NOT_AUTHENTICATED);
        // An SMSRECEIVED broadcast with a code extra is what fills the dialog; idling delivers it.
        activity.sendBroadcast(new Intent("SMSRECEIVED").putExtra("code", code));
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = (EditText) ((android.view.ViewGroup) shadowOf(answer).getView()).getChildAt(0);
        assertEquals(code, field.getText().toString());

        // A wrong code is refused and the member stays unauthenticated; the right one shows the list.
        enterOtp(answer, code + "0");
        AlertDialog refused = answer();
        assertEquals("Invalid OTP.", shadowOf(refused).getMessage().toString());
        assertFalse(UserDataPreferences.getIsAuth(context()));
        refused.dismiss();
        screen.findViewById(R.id.btnAuth).performClick();
        // After another tap the code is read from lastOtp again instead of reusing the earlier
        // one, since the new request may issue another.
        enterOtp(answer(), BackendServer.lastOtp(AppTestSupport.NOT_AUTHENTICATED));
        // Once verified, the fragment switches its layout to the list, so this waits for the list
        // view to exist before reading it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("E-Directory").getView().findViewById(R.id.list) != null);
        assertTrue(UserDataPreferences.getIsAuth(context()));
        assertEquals(100, list(activity.getSupportFragmentManager().findFragmentByTag("E-Directory").getView()).getCount());
    }

    @Test
    public void nonMemberRequestIsRecordedAndThenShownAsInProcess() {
        AppTestSupport.signIn("9000000001", "Vikram Rao", false, false);
        View screen = unauthenticated();
        // A non-member gets a different prompt and button from the OTP flow a member gets.
        assertEquals("You are not authenticated user.To Authenticate click below.\nAuthenticate\n", texts(screen));
        screen.findViewById(R.id.btnAuth).performClick();
        AlertDialog answer = answer();
        assertEquals("Authentication Message", shadowOf(answer).getTitle().toString());
        // The request is recorded in preferences, and that flag decides what the screen shows next
        // time.
        assertTrue(UserDataPreferences.getIsRequestedMember(context()));

        // Reopening shows only the in-process notice, without a button.
        assertEquals("Your request is in process.\n", texts(unauthenticated()));
    }
}
