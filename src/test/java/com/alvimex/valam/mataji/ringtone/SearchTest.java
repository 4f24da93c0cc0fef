/*
 * Exercises the search screen, SearchAct, and its player under Robolectric against the local
 * RingtoneServer. That server's search thread keeps the category's entries whose title, album or
 * artist contains the query, in catalogue order. openSearch builds the activity and waits for its
 * toolbar menu, and searchFor submits a word through the SearchView and waits for results. The
 * tests then check the rows and the player's play, download, set and share actions, an empty
 * submit and the collapse of the field. catalogue() swaps in a catalogue with missing audio for
 * one test.
 */
package com.alvimex.valam.mataji.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Host;

public class SearchTest extends AppTest {

    static MenuItem searchItem(SearchAct search) {
        return ((Toolbar) search.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
    }

    static SearchAct openSearch() {
        // setup() takes the activity through create, start and resume; the wait then runs the
        // looper until the search item exists, so callers can use it without a null check.
        SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
        Host.idleUntil(() -> searchItem(search) != null);
        return search;
    }

    /** The results of a search for word, once they show. */
    static ListView searchFor(String word) {
        SearchAct search = openSearch();
        ((SearchView) searchItem(search).getActionView()).setQuery(word, true);
        ListView list = search.findViewById(R.id.listview);
        // The adapter's last item is not a result (the first test's loop leaves it out), so a
        // count above 1 means at least one match has arrived.
        Host.idleUntil(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    @Test
    public void aWordListsExactlyTheServersMatchesAndATapPlaysIt() throws Exception {
        SearchAct search = openSearch();
        ((SearchView) searchItem(search).getActionView()).setQuery("garba", true);
        ListView list = search.findViewById(R.id.listview);
        List<String> expected = new ArrayList<>();
        for (String line : Files.readAllLines(Host.CATALOGUE.toPath())) {
            String[] f = line.split("\t");
            // Builds the expected names from the catalogue file: entries of category valam whose
            // title, album and artist, lower-cased, contain garba, kept in file order, the order
            // the server's search also keeps.
            if (f[1].equals("valam") && (f[2] + f[3] + f[4]).toLowerCase().contains("garba")) expected.add(f[2]);
        }
        Host.idleUntil(() -> list.getAdapter().getCount() > 1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            shown.add(((Ringtone_Model) list.getItemAtPosition(i)).Name);
        }
        assertEquals(expected, shown);

        // Tapping row 2 must open the player on that same entry, whose title shows in txt_title
        // once it plays.
        SearchPlayerActivity p = tap(list, 2, SearchPlayerActivity.class);
        Host.idleUntil(() -> p.mp.isPlaying());
        assertEquals(expected.get(2), ((TextView) p.findViewById(R.id.txt_title)).getText().toString());

        // A second search; the rows are scrolled before its answer comes.
        ((SearchView) searchItem(search).getActionView()).setQuery("dhol", true);
        // The scroll falls between the submit and the answer; the check after it is that the
        // adapter then starts with the first dhol match.
        list.scrollListBy(300);
        Host.idleUntil(() -> list.getAdapter().getCount() > 1);
        assertEquals("Gokul Dhol", ((Ringtone_Model) list.getItemAtPosition(0)).Name);
    }

    @Test
    public void theSearchPlayerDownloadsSetsAndShares() {
        ListView list = searchFor("dhol");
        Ringtone_Model m = SearchAct.Ringtone_list.get(0);
        m.Name = "Dhol Remix"; // a title other than its file's name
        SearchPlayerActivity p = tap(list, 0, SearchPlayerActivity.class);
        Host.idleUntil(() -> p.mp.isPlaying());
        DownloadTest.download(p, m);
        // The saved file is named after the server's mp3ringname, the catalogue title plus .mp3,
        // and not after the model's Name set above.
        File saved = new File(p.FolderPath, "Gokul Dhol.mp3");
        assertTrue(saved.length() > 0);
        // Back at it from the next one, the copy is found and played.
        p.img_next.performClick();
        Host.idleUntil(() -> p.mp.isPlaying());
        p.img_pre.performClick();
        Host.idleUntil(() -> p.mp.isPlaying());
        assertEquals(saved.getPath(), p.Path);
        p.findViewById(R.id.Img_Download).performClick();
        waitSnackbar(p, "Ringtone Already Downloaded");
        p.findViewById(R.id.img_set).performClick();
        DownloadTest.setsAs(p, m, 1, Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
        p.findViewById(R.id.img_share).performClick();
        DownloadTest.sharedAfterwards(p, m);
    }

    @Test
    public void aFailedDownloadIsNotRecorded() {
        SearchPlayerActivity p = tap(searchFor("dhol"), 0, SearchPlayerActivity.class);
        // Waits for img_play to be enabled rather than for playback: the server answers 404 for
        // audio that is not a file, and MediaDecoder turns an unreadable source into an I/O error
        // at once.
        Host.idleUntil(() -> p.img_play.isEnabled());
        DownloadTest.failsAndAsksAgain(p, SearchAct.Ringtone_list.get(0), server);
    }

    @Override
    File catalogue() { // the first match for "dhol" names an audio file the server lacks
        return name().equals("aFailedDownloadIsNotRecorded") ? lackingAudio(15) : super.catalogue();
    }

    @Test
    public void anEmptySubmitAsksForTextAndSendsNothing() {
        SearchAct search = openSearch();
        // SearchView itself drops an empty submit; its listener is what the app gives it.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(
                searchItem(search).getActionView(), "mOnQueryChangeListener");
        listener.onQueryTextSubmit("");
        assertEquals("Please Type Something", ShadowToast.getTextOfLatestToast());
        // The list is not filled and no progress dialog shows, which together mean no request went
        // out.
        assertEquals(0, SearchAct.Ringtone_list.size());
        assertTrue(!CustomProgress.getInstance().isShowing());
    }

    @Test
    public void collapsingTheFieldClosesTheScreen() {
        SearchAct search = openSearch();
        assertTrue(searchItem(search).isActionViewExpanded());
        // Collapsing the field is enough to finish SearchAct; no back press is sent.
        searchItem(search).collapseActionView();
        assertTrue(search.isFinishing());
    }
}
