/*
 * Runs MainActivity's events list, the Filter screen and EventDetailActivity under Robolectric
 * against a backend that the tests also query and change through JSONParser requests. openEvents
 * signs a cell in, builds the activity and waits until the six seeded events are bound.
 * shownEvents and position read event ids in adapter order, stored reads willattend, isSync and
 * calendarId straight from the events table, and serverEvent asks the server what it holds for the
 * cell. Tests compare these views of one event, list row, table and server, along with calendar
 * inserts and deletes recorded by the shadow content resolver. Each test uses its own cell number,
 * so server-side attendance set by one does not appear in another's list.
 */
package com.valnelix.org.events;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.valnelix.org.AppTestSupport;
import com.valnelix.org.R;
import com.valnelix.org.db.EventDbAdapter;
import com.valnelix.org.model.FilterTagData;
import com.valnelix.org.model.HomeListItems;
import com.valnelix.org.ui.EventDetailActivity;
import com.valnelix.org.ui.Filter;
import com.valnelix.org.ui.MainActivity;
import com.valnelix.org.util.JSONParser;
import com.valnelix.org.util.UserDataPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import static com.valnelix.org.AppTestSupport.texts;
import static com.valnelix.org.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The events list, its tag filter, the event detail and the attendance sync. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * Set by openEvents; calling it again, as the hint test does, replaces both.
     */
    private MainActivity main;
    private ListView list;

    /** Signs the cell in and opens the app's first screen, Events, until the seed's six events show. */
    private void openEvents(String cell) {
        // the events list is static: a reload an earlier test left running ends before this one's list exists
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Idling then delivers anything that finished reload posted back, before the new activity
        // is built.
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.signIn(cell, "Test User", true, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.list);
        // Six is the seed's event count; waiting for child views too ensures rows are laid out
        // before tests read positions or views.
        waitFor(() -> list.getAdapter().getCount() == 6 && list.getChildCount() > 0);
    }

    private String shownEvents() {
        // Joins ids in adapter order with spaces, so a whole ordering is compared as one string
        // such as "101 102 103 104 105 106".
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.append(((HomeListItems) list.getAdapter().getItem(i)).getEventId()).append(' ');
        }
        return ids.toString().trim();
    }

    private int position(String eventId) {
        // Index in adapter order, or -1 when the event is not shown; in the full list "104" gives
        // 3.
        return Arrays.asList(shownEvents().split(" ")).indexOf(eventId);
    }

    /** The stored willattend, isSync and calendarId of an event. */
    private static int[] stored(String eventId) {
        EventDbAdapter db = new EventDbAdapter(AppTestSupport.context());
        db.open();
        // Queries the table directly through the adapter's open database, so it shows what was
        // written, independent of the app's own queries.
        Cursor c = db.ourDatabase.query("events", new String[]{"willattend", "isSync", "calendarId"},
                "eventid = ?", new String[]{eventId}, null, null, null);
        // The event must exist; for an unknown id the cursor is empty and getInt throws.
        c.moveToFirst();
        int[] row = {c.getInt(0), c.getInt(1), c.getInt(2)};
        c.close();
        db.close();
        return row;
    }

    /** The event as the server sends it to the cell. */
    private static JSONObject serverEvent(String cell, String eventId) throws Exception {
        // Fetches every event the server lists for the cell and then picks the one whose id
        // matches.
        String answer = new JSONParser(AppTestSupport.context()).sendPostReq(
                "https://api.events.example:1341/events-by-users", "{\"association\":7,\"cell\":\"" + cell + "\"}");
        JSONArray events = new JSONObject(answer).getJSONArray("data");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("id").equals(eventId)) {
                return events.getJSONObject(i);
            }
        }
        // An event the server does not list fails the test, with the id as the message.
        throw new AssertionError(eventId);
    }

    private static boolean serverAttending(String cell, String eventId) throws Exception {
        // is_attain is the server's attendance flag for this cell; tests poll it through waitFor
        // until a background request has landed.
        return serverEvent(cell, eventId).getBoolean("is_attain");
    }

    private static ShadowContentResolver calendar() {
        // The shadow records insert statements and deleted URIs, which is how adding and removing
        // the calendar entry are checked.
        return shadowOf(AppTestSupport.context().getContentResolver());
    }

    /** The first view under root showing this text, or null. */
    private static TextView find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches by containment and ignores case, so a search for "Lodge"
        // would also hit "Lodge Pune"; the first match is returned.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }

    /** Lets hint delays pass; the first-use hint with this text, as its box (text, then dismiss word). */
    private static ViewGroup hint(final android.app.Activity activity, final String text) {
        // Hints appear after a delay, so the main looper is advanced one second before searching
        // the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView shown = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, shown);
        // Callers click child 1, the dismiss word, to close the hint.
        return (ViewGroup) shown.getParent();
    }

    private Filter openFilter() {
        main.imgTag.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // Filter activity itself from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Filter.class, intent).setup().get();
    }

    /** Finishes the filter screen with the button and hands its result to the events list. */
    private void closeFilter(Filter filter, int button) {
        filter.findViewById(button).performClick();
        // The button must finish the filter; otherwise no result would be handed back.
        assertTrue(filter.isFinishing());
        // Handing the result back as the system would delivers it to the events list's result
        // handling.
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /**
     * Clicks the checkbox in the same row as the tag's text; the tag must be on screen, or find
     * returns null and this throws.
     */
    private static void checkTag(Filter filter, String tag) {
        ((ViewGroup) find(filter.findViewById(R.id.recylerTag), tag).getParent()).findViewById(R.id.checkBoxTag).performClick();
    }

    @Test
    public void eventsListDownloadsScrollsToFirstUpcomingAndRefreshes() throws Exception {
        String cell = "9000000010";
        // Marks 104 as attended on the server before the app first loads, so the row's mark can
        // only come from the download.
        new JSONParser(AppTestSupport.context()).sendPostReq("https://api.events-backend.example:1341/attain-event",
                "{\"cell\":\"" + cell + "\",\"association\":7,\"eventId\":\"104\",\"willAttend\":true}");
        openEvents(cell);
        // the seed's events by start date; 101 and 102 are over, so the list starts at 103
        assertEquals("101 102 103 104 105 106", shownEvents());
        // The first visible row is index 2, which is event 103, the first upcoming one.
        assertEquals(2, list.getFirstVisiblePosition());
        assertTrue(texts(list).contains("Monthly Members Meeting\n07:00 PM - 09:00 PM\nLodge Office, Fort, Mumbai"));
        // the server has this cell attending 104
        assertTrue(list.getAdapter().getView(position("104"), null, list).findViewById(R.id.imgEventAttend).isSelected());
        assertFalse(list.getAdapter().getView(position("103"), null, list).findViewById(R.id.imgEventAttend).isSelected());
        assertEquals(1, stored("104")[0]);

        main.imgEventRefersh.performClick();
        // The button stays disabled while the reload runs, so a second tap cannot start another.
        assertFalse(main.imgEventRefersh.isEnabled());
        waitFor(() -> "Event list is refereshed.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.imgEventRefersh.isEnabled());
        // The toast may come before the rebind, so the order is waited for separately.
        waitFor(() -> shownEvents().equals("101 102 103 104 105 106"));
    }

    @Test
    public void rowAttendMarkTogglesAttendanceBothWays() throws Exception {
        String cell = "9000000011";
        openEvents(cell);
        // A row view built by the adapter carries the same click handling as a row on screen.
        View attend = list.getAdapter().getView(position("105"), null, list).findViewById(R.id.imgEventAttend);
        attend.performClick();
        // Once the server agrees, the row reads willattend 1 and isSync 0, with a nonzero
        // calendarId from the calendar insert.
        waitFor(() -> serverAttending(cell, "105"));
        int[] row = stored("105");
        assertEquals(1, row[0]);
        assertEquals(0, row[1]);
        assertTrue(row[2] != 0);
        // The last calendar insert carries the event's name as its title.
        assertEquals("State Conference", calendar().getInsertStatements().get(calendar().getInsertStatements().size() - 1)
                .getContentValues().getAsString(CalendarContract.Events.TITLE));

        // A new view is built so that it reflects the adapter's state after the first toggle.
        attend = list.getAdapter().getView(position("105"), null, list).findViewById(R.id.imgEventAttend);
        assertTrue(attend.isSelected());
        attend.performClick();
        waitFor(() -> !serverAttending(cell, "105"));
        assertEquals(0, stored("105")[0]);
        // Removing attendance deletes the calendar event by the calendarId stored when it was
        // added.
        assertTrue(calendar().getDeletedUris().toString().contains("events/" + row[2]));
    }

    @Test
    public void tagFilterShowsOnlyEventsWithASelectedTag() throws Exception {
        openEvents("9000000012");
        // a single tag stored on its own is not read as the filter's tag list
        UserDataPreferences.saveTag(main, "Seminar");
        Filter filter = openFilter();
        RecyclerView tags = (RecyclerView) filter.findViewById(R.id.recylerTag);
        // the events' tags, once each, sorted
        String listed = "";
        // tagDetail is read directly to check that tags are collected, deduplicated and sorted.
        for (FilterTagData tag : filter.tagDetail) {
            listed += tag.getTagName() + ", ";
        }
        assertEquals("Conference, Lodge Mumbai, Lodge Nashik, Lodge Pune, Meeting, Seminar, Workshop, ", listed);
        ((SearchView) filter.findViewById(R.id.searchView)).setQuery("lodge", false);
        // Tags not matching the query leave empty text, so runs of newlines are collapsed before
        // the shown tags are compared.
        waitFor(() -> texts(tags).replaceAll("\n+", " ").trim().equals("Lodge Mumbai Lodge Nashik Lodge Pune"));
        // a shown tag's row keeps its own height beside the hidden ones (zero would fold it at the next measure)
        assertTrue(((View) find(tags, "Lodge Pune").getParent()).getLayoutParams().height != 0);
        // A box checked under a search must stay checked after the query is cleared.
        checkTag(filter, "Lodge Mumbai");
        ((SearchView) filter.findViewById(R.id.searchView)).setQuery("", false);
        // Clearing the query rebinds all tags, so this waits for Seminar to show again before
        // checking it.
        waitFor(() -> find(tags, "Seminar") != null);
        checkTag(filter, "Seminar");
        closeFilter(filter, R.id.btnSave);
        // 101 has both tags and shows once; only 101 of these is over
        waitFor(() -> shownEvents().equals("101 103 104 106"));
        // Of the four events only 101 is over, so the first upcoming one, 103, sits at index 1.
        waitFor(() -> list.getFirstVisiblePosition() == 1);

        // at is 1 here, the position of 103 in the filtered list; Cancel then reloads every event.
        int at = position("103");
        closeFilter(openFilter(), R.id.btnCancel);
        // a row tapped while the list reloads opens the event it shows
        Thread.sleep(500);
        // The click comes half a second in, before the reload replaces the rows, so the id must
        // come from the row shown and not from index 1 of the new list, which is 102.
        list.performItemClick(null, at, at);
        assertEquals("103", shadowOf(main).getNextStartedActivity().getStringExtra("eventId"));
        // The reload then finishes with no filter applied.
        waitFor(() -> shownEvents().equals("101 102 103 104 105 106"));
    }

    @Test
    public void firstUseHintsShowOnceAndChain() {
        openEvents("9000000013");
        // the tag button's hint opens the filter when done
        hint(main, "Click here to choose your Lodge.").getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Dismissing the tag button's hint starts Filter.
        assertEquals(Filter.class.getName(), intent.getComponent().getClassName());
        Filter filter = Robolectric.buildActivity(Filter.class, intent).setup().get();
        hint(filter, "Search your Lodge name.").getChildAt(1).performClick();
        // a touch beside the checkbox hint skips it, which leads to the Save hint
        View overlay = (View) hint(filter, "Check respective box to select it.").getParent();
        // The event goes to the whole overlay, the hint box's parent, rather than to the box.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        hint(filter, "Click done to Filter Events.").getChildAt(1).performClick();

        // A second Filter built from the same intent checks that finished hints stay dismissed.
        Filter again = Robolectric.buildActivity(Filter.class, intent).setup().get();
        // Reopening the main screen for the same cell also checks the tag button's hint.
        openEvents("9000000013");
        // Two seconds is longer than hint waits, so any hint still due would have appeared by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String shown = texts(again.getWindow().getDecorView()) + texts(main.getWindow().getDecorView());
        assertFalse(shown.contains("Search your Lodge name."));
        assertFalse(shown.contains("Click here to choose your Lodge."));
    }

    @Test
    public void filterWithoutTagsGetsPastTheSearchHint() {
        AppTestSupport.signIn("9000000018", "Test User", true, true);
        // With no tags listed there is no checkbox for the next hint, yet Save must still finish
        // the screen.
        Filter filter = Robolectric.buildActivity(Filter.class).setup().get();
        hint(filter, "Search your Lodge name.").getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        filter.findViewById(R.id.btnSave).performClick();
        assertTrue(filter.isFinishing());
    }

    @Test
    public void eventDetailShowsTheEventAndAttendUpdatesTableCalendarAndServer() throws Exception {
        String cell = "9000000014";
        openEvents(cell);
        int at = position("104");
        // The click passes the row view, as a real tap does; the detail is then built from the
        // intent it started.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail.findViewById(android.R.id.content)).contains("Diabetes Care Update\n"
                + "11:00 AM - 03:00 PM\nWhat is new in the care of type 2 diabetes.\nHotel Panchavati, Nashik\nGet Directions\n"
                + "Description\nTalks on new drugs, diet and monitoring, with case discussions from the members' own practice.\n"
                + "Convenor\nDr. Sunil Deshpande : 9823000401\nCo-Convenor\nDr. Asha Kale : 9823000402\nFaculty\nDr. V. Bhat\n"
                + "Entry Fee\nRs 300\nStrength\n120 Persons\nTags\nLodge Nashik,Seminar\nRegister Online\nEvent Link\n"
                + "Visit Society Website\nAttend\n"));
        // the seed puts it three days from today
        assertEquals(String.format("%02d", LocalDate.now().plusDays(3).getDayOfMonth()),
                ((TextView) detail.findViewById(R.id.txtDateEventDetail)).getText().toString());
        // The map's marker and camera are checked against the event's coordinates.
        GoogleMap map = ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(19.9975, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(73.7898, map.getCameraPosition().target.longitude, 1e-9);

        TextView attend = (TextView) detail.findViewById(R.id.btnEventDetailsAttend);
        attend.performClick();
        // The change shows at once in the button label and in the list's item, without waiting for
        // the server.
        assertEquals("Attending", attend.getText().toString());
        assertEquals(1, ((HomeListItems) list.getAdapter().getItem(at)).getIsSelected());
        int[] row = stored("104");
        assertEquals(1, row[0]);
        assertTrue(row[2] != 0);
        assertEquals("Hotel Panchavati, Nashik", calendar().getInsertStatements().get(calendar().getInsertStatements().size() - 1)
                .getContentValues().getAsString(CalendarContract.Events.EVENT_LOCATION));
        // Waiting lets the add request land on the server before the remove is sent.
        waitFor(() -> serverAttending(cell, "104"));
        attend.performClick();
        assertEquals("Attend", attend.getText().toString());
        assertEquals(0, stored("104")[0]);
        assertTrue(calendar().getDeletedUris().toString().contains("events/" + row[2]));
        waitFor(() -> !serverAttending(cell, "104"));

        detail.findViewById(R.id.btnEventDetailDescMore).performClick();
        // More expands the full description and its label becomes Hide.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtEventDetailDescFull).getVisibility());
        assertEquals("Hide", ((TextView) detail.findViewById(R.id.btnEventDetailDescMore)).getText().toString());
        detail.findViewById(R.id.txtEventDetailConvenor).performClick();
        // Tapping the convenor dials the first convenor number.
        assertEquals("tel:9823000401", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.txtEventDetailLink).performClick();
        assertEquals("http://www.society.example/events/104", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.txtEventDetailRegistrationLink).performClick();
        assertEquals("http://www.society.example/register/104", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void eventPushRefreshesTheRowFirstAndAnEventWithoutPlaceHidesTheMap() throws Exception {
        openEvents("9000000015");
        JSONObject event = serverEvent("9000000015", "103");
        // A push carries the whole event as JSON in eventObj; changing its name shows that the
        // detail renders the payload and not the stored row.
        event.put("name", "Monthly Members Meeting (moved)");
        Intent push = new Intent(main, EventDetailActivity.class).putExtra("eventId", "103").putExtra("eventObj", event.toString());
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, push).setup().get();
        assertEquals("Monthly Members Meeting (moved)", ((TextView) detail.findViewById(R.id.txtEventDetailName)).getText().toString());
        // Event 103's data has no place or faculty, so the map, directions and faculty sections
        // are hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.linearMapLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtEventDetailgetDir).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.linearFaculty).getVisibility());
    }

    @Test
    public void networkComingBackSyncsUnsyncedAttendanceOnce() throws Exception {
        String cell = "9000000016";
        openEvents(cell);
        // Marks 106 as attended in the table alone; the sync below is what brings it to the
        // server.
        new EventDbAdapter(main).updateEvent("106", 1);
        Context context = AppTestSupport.context();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so the second half can switch back to it.
        NetworkInfo mobileData = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With wifi now active, the connectivity broadcast syncs unsynced attendance, which sets
        // isSync to 1.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> stored("106")[1] == 1);
        assertTrue(serverAttending(cell, "106"));

        // then mobile data comes up: nothing more, it runs once per start of the main screen
        new EventDbAdapter(main).updateEvent("106", 0);
        shadowOf(connectivity).setActiveNetworkInfo(mobileData);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Half a second of real time plus a second of looper time give a sync the chance to run;
        // isSync staying 0 shows none did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, stored("106")[1]);
        assertTrue(serverAttending(cell, "106"));
    }

    @Test
    public void refreshSendsUnsyncedAttendanceBeforeReloading() throws Exception {
        String cell = "9000000017";
        openEvents(cell);
        // 102 is already over; it is marked locally to check that refresh sends it before
        // fetching.
        new EventDbAdapter(main).updateEvent("102", 1);
        main.imgEventRefersh.performClick();
        // the reloaded row keeps the choice, because the server had it before the list was fetched again
        waitFor(() -> "Event list is refereshed.".equals(ShadowToast.getTextOfLatestToast())
                && shownEvents().equals("101 102 103 104 105 106")
                && ((HomeListItems) list.getAdapter().getItem(position("102"))).getIsSelected() == 1);
        assertEquals(1, stored("102")[0]);
    }
}
