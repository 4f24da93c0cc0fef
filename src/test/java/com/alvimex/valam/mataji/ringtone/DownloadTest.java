/*
 * Robolectric tests of saving ringtones from the player, driven by taps and dialog buttons the way
 * a user would drive them. A download writes the server's bytes to the folder, records the file in
 * DBHelper, reports the download to the server and counts it toward the rate prompt. Set-as and
 * share first download the ringtone when it is not yet saved, then change a system setting and the
 * media store flag, or start a share chooser. A file the server lacks ends in an error snackbar.
 * The Downloaded tab plays saved ringtones while offline. Each wait runs the main looper through
 * Host.idleUntil until its condition holds.
 */
package com.alvimex.valam.mataji.ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import host.Host;

public class DownloadTest extends AppTest {

    /**
     * Waits for a showing AlertDialog with this title. A null title matches an untitled dialog,
     * such as the set-as list, whose title view is absent or empty.
     */
    static AlertDialog dialog(String title) {
        Host.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.alertTitle);
            return d instanceof AlertDialog && d.isShowing()
                    && (title == null ? t == null || t.getText().length() == 0 : t != null && title.equals(t.getText().toString()));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void yes(String title) {
        // Clicks the positive button of the titled dialog once that dialog is showing.
        dialog(title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks item which of the set-as list. */
    static void choose(int which) {
        ListView lv = dialog(null).getListView();
        // Builds the row view from the list's adapter and passes which as both the position and
        // the id, as a real tap would.
        lv.performItemClick(lv.getAdapter().getView(which, null, lv), which, which);
    }

    /** The name a ringtone is saved under: its address's last part. */
    static String file(Ringtone_Model m) {
        // For example, a Path ending in ".../tone3.mp3" gives "tone3.mp3". The snackbar and the
        // media store query both use this name, which can differ from the title in m.Name.
        return new File(m.Path).getName();
    }

    /** Taps Download and confirms, as a user does, and waits for the file to be saved. */
    static void download(Activity p, Ringtone_Model m) {
        p.findViewById(R.id.Img_Download).performClick();
        yes("Download File");
        // Blocks until the save is reported, so later checks see the finished file.
        waitSnackbar(p, "Ringtone Saved :-Download/ValamRingtone/" + file(m));
    }

    /** A download the server can't serve says so, records nothing, and may be tried again. */
    static void failsAndAsksAgain(Activity p, Ringtone_Model m, host.RingtoneServer server) {
        String path = m.Path;
        // The server's count is taken before the attempt, so the test can show that a failed
        // download adds nothing to it.
        int before = server.downloads(m.id);
        p.findViewById(R.id.Img_Download).performClick();
        yes("Download File");
        waitSnackbar(p, "Some Error Occur, Please Check Permission");
        // A failed download leaves no row in the local record.
        assertEquals(0, new DBHelper(p).getAllRingtones().size());
        // The model's address stays the server's, so the next try fetches from the same place.
        assertEquals(path, m.Path);
        p.findViewById(R.id.Img_Download).performClick();
        // The confirmation appears again rather than "Already Downloaded", which shows the
        // ringtone was not marked as saved.
        dialog("Download File");
        assertEquals(before, server.downloads(m.id));
    }

    /** The media store row of a saved ringtone. */
    static Cursor row(Activity p, Ringtone_Model m) {
        // Looks the ringtone up by display name. assertTrue fails the test when no row exists, and
        // otherwise leaves the cursor on the first row.
        Cursor c = p.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{file(m)}, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    static Uri uri(Activity p, Ringtone_Model m) {
        // Appends the row's first column to the external files URI; the system setting and the
        // shared stream are compared against this URI.
        return Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), row(p, m).getString(0));
    }

    /** Picks item which of the set-as list; the system default and the row's flag follow. */
    static void setsAs(Activity p, Ringtone_Model m, int which, String setting, String flag) {
        choose(which);
        waitSnackbar(p, "Ringtone Set Successfully");
        // The chosen system setting must now point at this ringtone's media store URI.
        assertEquals(uri(p, m).toString(), Settings.System.getString(p.getContentResolver(), setting));
        Cursor row = row(p, m);
        assertEquals("true", row.getString(row.getColumnIndex(flag)));
    }

    static void sharedAfterwards(Activity p, Ringtone_Model m) {
        // peekNextStartedActivity leaves the intent queued, so the loop can keep polling until a
        // chooser appears and getNextStartedActivity then takes it.
        Host.idleUntil(() -> shadowOf(p).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(p).peekNextStartedActivity().getAction()));
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertEquals(uri(p, m), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    Ringtone_Model current(PlayerActivity p) {
        // The model the player shows, found by its position in the shared list.
        return MainActivity.Ringtone_list.get(p.Pos);
    }

    @Test
    public void downloadSavesTheServersFileRecordsAndCountsIt() throws Exception {
        PlayerActivity p = openPlayer(2);
        Ringtone_Model m = current(p);
        int id = m.id, before = server.downloads(id);
        byte[] served;
        // The test fetches the bytes straight from the server to compare them with the saved file.
        // Spaces are escaped by hand, so "my tone.mp3" becomes "my%20tone.mp3".
        try (InputStream in = new URL(m.Path.replace(" ", "%20")).openStream()) {
            served = in.readAllBytes();
        }
        download(p, m);
        // The saved file is named after the title: FolderPath plus m.Name plus ".mp3".
        File file = new File(p.FolderPath, m.Name + ".mp3");
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals(100, p.pb.getProgress());
        assertEquals(file.getPath(), new DBHelper(p).getAllRingtones().get(0).Path);
        // The server's count is updated after the snackbar appears, so the test waits for it to
        // rise by one.
        Host.idleUntil(() -> server.downloads(id) == before + 1);
        // The count starts at 0 in each test, so a single download leaves it at 1.
        assertEquals(1, p.sharedPreferences.getInt("download", 0));

        // Back at it from the next one, the copy is found and played.
        p.img_next.performClick();
        Host.idleUntil(() -> playing(p));
        p.img_pre.performClick();
        Host.idleUntil(() -> playing(p));
        // After moving away and coming back, the player's Path is the local copy rather than the
        // server address.
        assertEquals(file.getPath(), p.Path);
        p.findViewById(R.id.Img_Download).performClick();
        waitSnackbar(p, "Ringtone Already Downloaded");
        p.findViewById(R.id.snackbar_action).performClick();
        Intent open = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mp3", open.getType());
        // The snackbar's action opens the saved file through the app's FileProvider authority.
        assertEquals("com.alvimex.valam.mataji.ringtone.GenericFileProvider", open.getData().getAuthority());
    }

    @Test
    public void theRatePromptShowsOncePastFiveDownloads() {
        PlayerActivity p = openPlayer(0);
        // Starts the count at 5, so the next download takes it to 6.
        p.sharedPreferences.edit().putInt("download", 5).apply();
        download(p, current(p));
        assertEquals(6, p.sharedPreferences.getInt("download", 0));
        // The latest dialog is then the download confirmation, now closed, so no rate prompt has
        // appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        p.img_next.performClick();
        Host.idleUntil(() -> playing(p));
        download(p, current(p));
        dialog("Rate Us");
        // The download that brings up the prompt leaves the count at 6.
        assertEquals(6, p.sharedPreferences.getInt("download", 0));
    }

    @Test
    public void setAsRingtoneAsksForTheSettingThenSetsTheDefault() {
        PlayerActivity p = openPlayer(0);
        Ringtone_Model m = current(p);
        download(p, m);
        AppOpsManager ops = p.getSystemService(AppOpsManager.class);
        // Refuses the write-settings app op, so tapping Set has to ask for it.
        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), p.getPackageName(), AppOpsManager.MODE_ERRORED);
        p.findViewById(R.id.img_set).performClick();
        ShadowActivity.IntentForResult asked;
        // Skips other activities started for a result until it reaches the one with request code
        // 333.
        do {
            asked = shadowOf(p).getNextStartedActivityForResult();
        } while (asked.requestCode != 333);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());

        shadowOf(ops).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), p.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The op is granted before the result is delivered, so the player can go on and set the
        // ringtone.
        shadowOf(p).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // Item 0 of the set-as list sets the phone ringtone and the IS_RINGTONE flag.
        setsAs(p, m, 0, Settings.System.RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE);
    }

    @Test
    public void setBeforeDownloadDownloadsFirstThenSets() {
        PlayerActivity p = openPlayer(3);
        Ringtone_Model m = current(p);
        m.Name = "Rudi Garba Remix"; // a title other than its file's name
        p.findViewById(R.id.img_set).performClick();
        // Set first asks to confirm, then asks to download, because the ringtone is not yet saved.
        yes("Set As Ringtone");
        yes("Download File");
        // Item 2 of the set-as list sets the alarm sound and the IS_ALARM flag.
        setsAs(p, m, 2, Settings.System.ALARM_ALERT, MediaStore.Audio.AudioColumns.IS_ALARM);
    }

    @Test
    public void shareBeforeDownloadDownloadsFirstThenSharesTheFile() {
        PlayerActivity p = openPlayer(4);
        current(p).Name = "Rudi Valam Mataji Remix"; // a title other than its file's name
        p.findViewById(R.id.img_share).performClick();
        yes("Share Ringtone");
        yes("Download File");
        sharedAfterwards(p, current(p));
    }

    @Test
    public void aFileTheServerLacksEndsInAnError() {
        PlayerActivity p = tap(firstPage(), 1, PlayerActivity.class); // its entry names no audio file here
        // This entry's audio can't play, so the test waits only until the play button is enabled,
        // not until playback starts.
        Host.idleUntil(() -> p.img_play.isEnabled());
        failsAndAsksAgain(p, current(p), server);
    }

    @Override
    File catalogue() { // the second entry names an audio file the server lacks
        // startHost calls this before every test, so only the named test gets the edited copy.
        // Entry 2 of the catalogue is list row 1, the row that test taps.
        return name().equals("aFileTheServerLacksEndsInAnError") ? lackingAudio(2) : super.catalogue();
    }

    @Test
    public void theDownloadedTabListsSavedRingtonesAndPlaysThemOffline() {
        PlayerActivity p = openPlayer(1);
        Ringtone_Model m = current(p);
        download(p, m);
        RingListTest.goOffline();
        // A fresh launch opens the Downloaded tab after the switch to offline, so the list must
        // come from the local record.
        ListView list = tab(launch(), 2, DownloadedFragment.class);
        // That tab lists only the one ringtone saved above.
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        PlayerActivity local = tap(list, 0, PlayerActivity.class);
        Host.idleUntil(() -> playing(local));
        assertEquals(m.Name, ((TextView) local.findViewById(R.id.txt_title)).getText().toString());
        // The offline player plays the file saved under FolderPath, named after the title.
        assertEquals(new File(p.FolderPath, m.Name + ".mp3").getPath(), local.Path);
    }
}
