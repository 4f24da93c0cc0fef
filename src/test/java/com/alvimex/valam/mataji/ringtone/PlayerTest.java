/*
 * Robolectric tests of the player opened from a tapped row of the first tab. They check the
 * details and times it shows, seeking, pause and resume, what happens when a track ends, and
 * moving to the next or previous track without passing either end of the list. They also check
 * that playback still starts when a full-screen ad is due. The play button's tag "0" means playing
 * and "1" means paused or stopped, which is what playing() relies on.
 */
package com.alvimex.valam.mataji.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

public class PlayerTest extends AppTest {

    static String text(PlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedRowPlaysWithItsDetailsAndTimes() {
        PlayerActivity p = openPlayer(1);
        Ringtone_Model row = MainActivity.Ringtone_list.get(1);
        assertEquals(row.Name, text(p, R.id.txt_title));
        assertEquals(row.A_name, text(p, R.id.Txt_Album));
        assertEquals(row.Artist, text(p, R.id.Txt_artistname));
        // Rows carry addresses on the local test server.
        assertTrue(row.Path.startsWith("http://127.0.0.1:"));
        // tone3.mp3: 20271 bytes at 32 kbit/s
        assertEquals(5067, p.mp.getDuration());
        // 20271 bytes times 8 gives 162168 bits; at 32 bits per millisecond that is 5067 ms, shown
        // rounded down as "00:05".
        assertEquals("00:05", text(p, R.id.txt_totalduration));
        assertEquals(5067, p.seekbar.getMax());

        // Once the seekbar has passed 1000 ms, the elapsed time label reads "00:01".
        Host.idleUntil(() -> p.seekbar.getProgress() >= 1000);
        assertEquals("00:01", text(p, R.id.txt_duration));
        p.seekbar.setProgress(4000);
        // Calling setProgress from code does not end a drag, so the test calls onStopTrackingTouch
        // itself, as a finished drag would.
        shadowOf(p.seekbar).getOnSeekBarChangeListener().onStopTrackingTouch(p.seekbar);
        Host.idleUntil(() -> p.mp.getCurrentPosition() >= 4000);

        p.img_play.performClick();
        assertFalse(p.mp.isPlaying());
        // Pausing sets the tag to "1", and the next tap resumes playback.
        assertEquals("1", p.img_play.getTag());
        p.img_play.performClick();
        assertTrue(playing(p));
        // Played to its end, the player stops and rewinds its display, which then stays still.
        Host.idleUntil(() -> "1".equals(p.img_play.getTag()));
        long end = System.currentTimeMillis();
        // Waits 300 ms of real time after the stop to check that the display stays rewound.
        Host.idleUntil(() -> System.currentTimeMillis() - end > 300);
        assertEquals("00:00", text(p, R.id.txt_duration));
        assertEquals(0, p.seekbar.getProgress());
    }

    @Test
    public void nextAndPreviousMoveWithinTheListAndStopAtItsEnds() {
        PlayerActivity p = openPlayer(0);
        p.img_pre.performClick();
        // At row 0, previous keeps the position at 0.
        assertEquals(0, p.Pos);
        p.img_next.performClick();
        assertEquals(1, p.Pos);
        Host.idleUntil(() -> playing(p));
        assertEquals(MainActivity.Ringtone_list.get(1).Name, text(p, R.id.txt_title));
        // Jumps to the last row, so the next tap can check that next does not pass the end.
        p.Pos = MainActivity.Ringtone_list.size() - 1;
        p.img_next.performClick();
        assertEquals(MainActivity.Ringtone_list.size() - 1, p.Pos);
        p.Pos = 1;
        p.img_pre.performClick();
        assertEquals(0, p.Pos);
        Host.idleUntil(() -> playing(p));
        assertEquals(MainActivity.Ringtone_list.get(0).Name, text(p, R.id.txt_title));
        // The track moved to plays to its end, and the player stops and rewinds its display.
        p.mp.seekTo(p.mp.getDuration() - 300);
        Host.idleUntil(() -> "1".equals(p.img_play.getTag()));
        assertEquals("00:00", text(p, R.id.txt_duration));
    }

    @Test
    public void whenTheAdIsDueTheTrackStillPlaysAfterIt() {
        ListView list = firstPage();
        // Moves the ad count past ShowAdds so that opening the player makes the ad due; the count
        // is then back at 1.
        Constants.adcount = Constants.ShowAdds + 1;
        PlayerActivity p = tap(list, 0, PlayerActivity.class);
        assertEquals(1, Constants.adcount);
        Host.idleUntil(() -> playing(p));
    }

    /** On Robolectric's default screen (320dp), with text measured as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabTitlesAndAllSixButtonsShowWhole() {
        ListView list = firstPage();
        LinearLayout tabs = (LinearLayout) ((TabLayout) ((MainActivity) list.getContext()).findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) ((TabLayout.TabView) tabs.getChildAt(i)).getChildAt(1);
            // Each tab label fits on one line at this width.
            assertEquals(1, title.getLineCount());
        }
        PlayerActivity p = tap(list, 0, PlayerActivity.class);
        for (int id : new int[]{R.id.Img_Previous, R.id.Img_play, R.id.Img_next, R.id.Img_Download, R.id.img_set, R.id.img_share}) {
            View button = p.findViewById(id);
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown));
            // The part of each button on screen is as wide as the button, so none of the six is
            // cut off at the screen edge.
            assertEquals(button.getWidth(), shown.width());
        }
    }
}
