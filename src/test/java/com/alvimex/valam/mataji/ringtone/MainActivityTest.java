/*
 * Tests the launcher: the tab labels, the search entry and the snackbar style.
 */
package com.alvimex.valam.mataji.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import host.Host;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithThreeTabsAndASearchEntry() {
        MainActivity main = launch();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Ringtones", tabs.getTabAt(0).getText().toString());
        assertEquals("Top 20", tabs.getTabAt(1).getText().toString());
        assertEquals("Downloaded", tabs.getTabAt(2).getText().toString());

        Toolbar bar = main.findViewById(R.id.action_bar);
        // The toolbar menu is filled after launch, so the test waits until the search item exists
        // before using it.
        Host.idleUntil(() -> bar.getMenu().findItem(R.id.action_open_search) != null);
        bar.getMenu().performIdentifierAction(R.id.action_open_search, 0);
        assertEquals(SearchAct.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void snackbarShowsItsTextInWhite() {
        MainActivity main = launch();
        // The tab strip serves as the snackbar's anchor view; ShowSnackbar posts its work, so the
        // text appears only after the looper runs.
        main.ShowSnackbar(main.findViewById(R.id.tabs), "Hello");
        waitSnackbar(main, "Hello");
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.snackbar_text)).getCurrentTextColor());
    }
}
