/*
 * Tests the announcements screen reached from the drawer of MainActivity: downloading into the
 * local table, listing, the detail screen with its description toggle and link, and the empty
 * state when the network or the server is missing. It also covers a manual refresh that replaces
 * stored rows and the thread on which stored rows reach the list. Each test opens the screen
 * through openAnnouncements, which signs a member in and idles the main looper after the drawer
 * click. The tests read the table through storedArticles, which opens and closes its own adapter
 * on each call.
 */
package com.valnelix.org.articles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.db.ArticlesDbAdapter;
import com.valnelix.org.model.ArticlesListItem;
import com.valnelix.org.ui.ArticlesDetailsActivity;
import com.valnelix.org.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.valnelix.org.AppTestSupport.MEMBER;
import static com.valnelix.org.AppTestSupport.context;
import static com.valnelix.org.AppTestSupport.signIn;
import static com.valnelix.org.AppTestSupport.unreachableServer;
import static com.valnelix.org.AppTestSupport.texts;
import static com.valnelix.org.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements from the drawer, their list and their detail. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Test
    public void downloadsListsAndOpensAnnouncement() {
        final MainActivity main = openAnnouncements();
        final ListView list = (ListView) main.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list must also be VISIBLE, because the empty state hides it with GONE, as
                // assertNoAnnouncements checks.
                return list.getCount() == 4 && list.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(4, storedArticles());

        assertEquals("Office hours", item(list, 0).getArticleName());
        // 86400000 ms is one day, so the expected date is two days before now. The day of month
        // and "MMM yyyy" go on separate lines in the default locale, matching the row's two date
        // texts.
        long renewed = System.currentTimeMillis() - 2 * 86400000L;
        String date = new SimpleDateFormat("dd", Locale.getDefault()).format(new Date(renewed)) + "\n"
                + new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(new Date(renewed)) + "\n";
        // The expected string gives every text of the row followed by a newline: day, month and
        // year, name, short description.
        assertEquals(date + "Membership renewal\nRenew your membership before the end of the month.\n",
                texts(list.getAdapter().getView(3, null, list)));

        ArticlesDetailsActivity detail = openDetail(main, list, 3);
        // The detail repeats the name as a header before the date, and its tags row shows the raw
        // JSON array text.
        assertEquals("Membership renewal\n" + date + "Membership renewal\n"
                        + "Renew your membership before the end of the month.\nDescription\n"
                        + "The renewal form is on the site. Members who renew before the end of the month keep their number"
                        + " and get the conference at the member fee.\nMore\nCreated by\nsecretary\nTags\n[\"Membership\"]\nOpen Link\n",
                texts(detail.getWindow().getDecorView()));

        TextView more = (TextView) detail.findViewById(R.id.btnArticleDetailDescMore);
        // The first click expands: the label becomes Hide, the full description shows and the
        // short one goes. The second click reverses it.
        more.performClick();
        assertEquals("Hide", more.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtArticlesDetailDescFull).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txtArticlesDetailsLongDesc).getVisibility());
        more.performClick();
        assertEquals("More", more.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtArticlesDetailsLongDesc).getVisibility());

        detail.findViewById(R.id.txtArticleDetailLink).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link row starts an ACTION_VIEW intent that carries the announcement's URL as its
        // data.
        assertEquals("http://www.society.example/renewal", page.getDataString());

        // an announcement without a link hides the link row
        ArticlesDetailsActivity noLink = openDetail(main, list, 2);
        assertEquals("New lodge at Nashik", ((TextView) noLink.findViewById(R.id.txtArticlesDetailsName)).getText().toString());
        assertEquals(View.GONE, noLink.findViewById(R.id.linearUrl).getVisibility());
    }

    @Test
    public void noAnnouncementsWithoutNetworkOrServer() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so the second half can restore it after the first half
        // removes it.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network the screen shows the no_internet toast and the empty state, and
        // it stores nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = openAnnouncements();
        assertEquals(context().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNoAnnouncements(main);

        // the network is up but the server cannot be reached: the connection error shows
        shadowOf(cm).setActiveNetworkInfo(connected);
        // unreachableServer returns the ProxySelector that was in place. The finally block puts it
        // back so later tests reach the server again.
        ProxySelector before = unreachableServer();
        try {
            final MainActivity again = openAnnouncements();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The connection error is recognised by an AlertDialog titled Error, and any
                    // other shown dialog is ignored.
                    for (Dialog shown : ShadowDialog.getShownDialogs()) {
                        if (shown instanceof AlertDialog && "Error".equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            assertNoAnnouncements(again);
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void refreshReplacesStoredAnnouncements() {
        ArrayList<ArticlesListItem> stale = new ArrayList<>();
        // With one row already stored, the screen lists only that row instead of the server's
        // four, so it reads the table before downloading.
        stale.add(new ArticlesListItem("old", "Withdrawn notice", 1000L, "gone", "", "active", "admin", "0", "[]", ""));
        new ArticlesDbAdapter(context()).insertArticleList(stale);

        final MainActivity main = openAnnouncements();
        final ListView list = (ListView) main.findViewById(R.id.list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        assertEquals("Withdrawn notice", item(list, 0).getArticleName());

        final View refresh = main.findViewById(R.id.imgEventRefersh);
        refresh.performClick();
        assertEquals("Refreshing...", ShadowToast.getTextOfLatestToast());
        // The refresh button stays disabled while refreshing. The wait ends only when the list has
        // four rows and the button is enabled again.
        assertTrue(!refresh.isEnabled());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 4 && refresh.isEnabled();
            }
        });
        assertEquals("Announcement list is refereshed.", ShadowToast.getTextOfLatestToast());
        // Four stored rows, not five, show that the refresh replaced the stale row rather than
        // adding to it.
        assertEquals(4, storedArticles());
        assertEquals("Office hours", item(list, 0).getArticleName());
    }

    @Test
    public void storedAnnouncementsReachTheListOnTheMainThread() throws InterruptedException {
        ArrayList<ArticlesListItem> stored = new ArrayList<>();
        stored.add(new ArticlesListItem("a1", "Office hours", 1000L, "", "", "active", "admin", "0", "[]", ""));
        new ArticlesDbAdapter(context()).insertArticleList(stored);
        signIn(MEMBER, "Test Member", true, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<Runnable> loads = new ArrayList<>();
        // overrideExecutor makes each AsyncTask hand its work to loads instead of running it, so
        // the test chooses the thread. Exactly one load must follow the drawer click.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        main.findViewById(R.id.txtDrawerArticles).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(1, loads.size());

        // While the stored rows are read in the background the list's adapter keeps what the list
        // was told of (a layout pass then would throw); the rows come in on the main thread.
        Thread reader = new Thread(loads.get(0));
        reader.start();
        reader.join();
        // Right after the background read, the adapter count still equals what the list last saw.
        // Only idling the main looper delivers the stored row.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals("Office hours", item(list, 0).getArticleName());
    }

    private static MainActivity openAnnouncements() {
        signIn(MEMBER, "Test Member", true, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.txtDrawerArticles).performClick();
        // Idling runs the work the drawer click posted, so the returned activity already shows the
        // announcements screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static ArticlesDetailsActivity openDetail(MainActivity main, ListView list, int position) {
        // The row's position is also passed as its id. The click must start
        // ArticlesDetailsActivity, which is then built from that intent so it receives the chosen
        // announcement.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticlesDetailsActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ArticlesDetailsActivity.class, open).setup().get();
    }

    private static void assertNoAnnouncements(MainActivity main) {
        assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
        TextView none = (TextView) main.findViewById(R.id.txtNoDataFound);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Announcements Found", none.getText().toString());
        // An empty state also means nothing was stored in the table.
        assertEquals(0, storedArticles());
    }

    private static ArticlesListItem item(ListView list, int position) {
        return (ArticlesListItem) list.getItemAtPosition(position);
    }

    private static int storedArticles() {
        // Opening and closing a fresh adapter for each count lets this be called at any point of a
        // test.
        ArticlesDbAdapter db = new ArticlesDbAdapter(context());
        db.open();
        int count = db.getCount();
        db.close();
        return count;
    }
}
