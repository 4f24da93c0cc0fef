/*
 * Drives the main screen's ringtone tabs under Robolectric against the local RingtoneServer. That
 * server answers a numbered page with up to 20 catalogue entries of the category, and its top20
 * thread with the 20 most downloaded entries. rows and scrollToEnd turn the list's adapter into a
 * count of ringtones and a request for the next page, and Host.idleUntil runs the main looper
 * until that count is reached. catalogue() trims the served catalogue for one test. goOffline or a
 * changed ApiClient.BASE_URL makes the network or the server fail before launch.
 */
package com.alvimex.valam.mataji.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.alvimex.valam.mataji.ringtone.network.ApiClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import host.Host;

public class RingListTest extends AppTest {

    static int rows(ListView list) {
        return list.getAdapter().getCount() - 1; // less the load-more footer
    }

    static void scrollToEnd(ListView list) {
        // Selects the last ringtone row, index rows - 1, so the footer after it comes next into
        // view; with 20 rows that is position 19.
        list.setSelection(rows(list) - 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the list out
    }

    @Test
    public void listsPageByPageUntilAShortPage() {
        Constants.adcount = Constants.ShowAdds + 1; // ads are due: none comes, and paging goes on
        ListView list = tab(launch(), 0, RingListFragment.class);
        Host.idleUntil(() -> rows(list) == 20);
        assertEquals("Valam Aarti", ((Ringtone_Model) list.getItemAtPosition(0)).Name);
        scrollToEnd(list);
        Host.idleUntil(() -> rows(list) == 40);
        scrollToEnd(list);
        // With 45 entries in the category, the server's third page starts at (3 - 1) * 20 = 40 and
        // ends at min(60, 45), so it adds 5 rows and makes 45.
        Host.idleUntil(() -> rows(list) == 45);
        // Page 3 held 5: paging stops, so reaching the end again asks for nothing.
        scrollToEnd(list);
        // Lets 500 ms of wall time pass while the looper runs, so any request the last scroll made
        // would have had time to come back and add rows.
        long asked = System.currentTimeMillis();
        Host.idleUntil(() -> System.currentTimeMillis() - asked > 500);
        assertEquals(45, rows(list));
        // Unlike the end of an empty page, the end of a short page leaves no snackbar behind.
        assertEquals(null, snackbar((Activity) list.getContext()));
    }

    @Test
    public void aPageWithNothingSaysNoMore() {
        MainActivity main = launch();
        ListView list = tab(main, 0, RingListFragment.class);
        Host.idleUntil(() -> rows(list) == 20);
        scrollToEnd(list);
        waitSnackbar(main, "No more ringtone");
        assertEquals(20, rows(list));
    }

    @Override
    File catalogue() { // exactly one full page for the test of a page with nothing
        // The first of the 21 lines is the header that RingtoneServer skips, so 20 entries remain:
        // page 1 is full and page 2 comes back empty.
        return name().equals("aPageWithNothingSaysNoMore") ? catalogue(lines -> lines.subList(0, 21)) : super.catalogue();
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are marked disconnected and no network is set as active, so
        // ConnectivityManager reports no connection of any kind.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineSaysNoInternet() {
        goOffline();
        MainActivity main = launch();
        waitSnackbar(main, "No Internet Connection");
    }

    @Test
    public void failingServerFallsBackOnceThenSaysSo() {
        ApiClient.BASE_URL = Constants.URL; // the hosts file points it at a closed port here
        MainActivity main = launch();
        waitSnackbar(main, "Some Server Problem, Please try again");
        assertEquals(Constants.URL1, ApiClient.BASE_URL);
        assertEquals(Constants.URL1, Constants.Path);
    }

    @Test
    public void top20ListsTheMostDownloadedAndOpensThePlayer() {
        MainActivity main = launch();
        ListView list = tab(main, 1, Top20Fragment.class);
        // The Top 20 list has no load-more footer, so its whole count is compared with 20, the
        // server's PAGE.
        Host.idleUntil(() -> list.getAdapter().getCount() == 20);
        for (int i = 1; i < 20; i++) {
            // Each adjacent pair must hold download counts that do not increase, read back from
            // the server, which sorts top20 by downloads descending and then by id.
            assertTrue(server.downloads(((Ringtone_Model) list.getItemAtPosition(i - 1)).id)
                    >= server.downloads(((Ringtone_Model) list.getItemAtPosition(i)).id));
        }
        // getView builds a fresh row for position 3, and the click is performed on that view
        // without the list being laid out.
        list.getAdapter().getView(3, null, list).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("Pos", -1));
        // The tapped item reaches the player through the static MainActivity.Ringtone_list, which
        // must hold at index 3 the same row that was clicked.
        assertEquals(list.getItemAtPosition(3), MainActivity.Ringtone_list.get(3));
    }
}
