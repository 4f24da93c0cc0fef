package com.alvimex.valam.mataji.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.UnaryOperator;

import host.Host;
import host.RingtoneServer;

/**
 * Shared setup: the stand-in server and host parts started as the README's start does, and the
 * app's static counters back at their start values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TestName testName = new TestName();

    RingtoneServer server;

    String name() {
        return testName.getMethodName();
    }

    File catalogue() {
        return Host.CATALOGUE;
    }

    /** A copy of the stand-in's catalogue, changed as a test needs. */
    static File catalogue(UnaryOperator<List<String>> change) {
        try {
            File f = File.createTempFile("catalogue", ".tsv");
            Files.write(f.toPath(), change.apply(Files.readAllLines(Host.CATALOGUE.toPath())));
            return f;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's catalogue with the audio of line i (1 for the first entry) missing. */
    static File lackingAudio(int i) {
        return catalogue(lines -> {
            lines.set(i, lines.get(i).replaceAll("\t[^\t]*$", "\tmissing.mp3"));
            return lines;
        });
    }

    @Before
    public void startHost() throws Exception {
        Constants.adcount = 1;
        CustomProgress.customProgress = null;
        server = Host.start(catalogue());
    }

    @After
    public void stopHost() {
        server.stop();
    }

    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The first tab's list once its first page is in. */
    ListView firstPage() {
        ListView list = tab(launch(), 0, RingListFragment.class);
        Host.idleUntil(() -> list.getAdapter().getCount() > 20);
        return list;
    }

    static boolean playing(PlayerActivity p) {
        return "0".equals(p.img_play.getTag()) && p.mp.isPlaying();
    }

    /** Opens the player at row i of the first tab, as a tap does, and waits until it plays. */
    PlayerActivity openPlayer(int i) {
        PlayerActivity p = tap(firstPage(), i, PlayerActivity.class);
        Host.idleUntil(() -> playing(p));
        return p;
    }

    /** The list of the tab that shows fragment type, once that tab is selected. */
    static ListView tab(MainActivity main, int index, Class<? extends Fragment> type) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView().findViewById(R.id.listview);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String snackbar(Activity a) {
        TextView t = a.findViewById(R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    static void waitSnackbar(Activity a, String text) {
        Host.idleUntil(() -> text.equals(snackbar(a)));
    }

    /** Taps row i of a list as a user does, and returns the activity it opened. */
    static <T extends Activity> T tap(ListView list, int i, Class<T> type) {
        View row = list.getAdapter().getView(i, null, list);
        row.performClick();
        Activity from = (Activity) list.getContext();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
