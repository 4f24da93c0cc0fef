/*
 * Plays one ringtone from the shared MainActivity.Ringtone_list at index Pos, streaming it from
 * its URL or playing a copy already saved in the app's Downloads subfolder, and lets the user step
 * to the next or previous entry, download the file, set it as ringtone, notification or alarm, or
 * share it. A track starts when onCreate or a next/previous handler builds a MediaPlayer and
 * either runs Preparing directly or goes through Prepare, which may show a full-screen ad first;
 * Preparing then clicks the play button, and BtnPlayRing restarts the timer that drives the seek
 * bar. Downloads run in DownloadFileAsync, which writes through MediaStore, records the entry in
 * DBHelper, reports it through the API service and then replays a pending set or share click using
 * the isSetRingtone and isShareRingtone flags. The handlers share mp, timer, rfile, Path and Pos,
 * and rfile.exists() decides whether set and share act at once or ask to download first.
 */
package com.alvimex.valam.mataji.ringtone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;
import com.alvimex.valam.mataji.ringtone.model.Download_Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerActivity extends BaseActivity implements AdsViewed {
    /**
     * The native ad currently shown in the placeholder; refreshAd destroys it when a newer one
     * loads, and onDestroy destroys the last one.
     */
    private NativeAd nativeAd;
    /**
     * Holds this activity; it is used as the context for the FileProvider lookup, the internet
     * check and apiService.
     */
    BaseActivity base;
    TextView txtartist, txtalbum, txttime, txttotaltime, txttitle;
    ImageButton img_pre, img_next, img_play;
    /**
     * Current player; track changes release it and assign a new one, so every handler must read
     * this field rather than keep its own reference.
     */
    MediaPlayer mp;
    /**
     * The completion and buffering listeners are kept in fields so that each new player made by
     * BtnNextRing and BtnPreviousRing gets the same listeners.
     */
    MediaPlayer.OnCompletionListener onCompletion;
    MediaPlayer.OnBufferingUpdateListener onBuffering;
    /**
     * Index of the current track in MainActivity.Ringtone_list; the next and previous handlers
     * undo their step when it would leave the list.
     */
    int Pos = 0;
    /**
     * Data source handed to the player: either the local file path or the remote path with spaces
     * written as %20.
     */
    String Path = "";
    LinearLayout adContainer;
    ProgressBar spinner, spinner1;
    SeekBar seekbar;
    /**
     * Drives the seek bar; a cancelled java.util.Timer cannot schedule again, so MP_Seek replaces
     * it with a new one each time.
     */
    Timer timer;
    /**
     * Dialog id passed to showDialog and removeDialog; onCreateDialog builds the download progress
     * dialog for it.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Public Downloads directory plus the app's folder name; local copies are looked up here by
     * the last segment of the entry's path.
     */
    String FolderPath = "";
    /**
     * pb, dialog, cur_val and txt_filesize are assigned only in onCreateDialog, so
     * DownloadFileAsync may touch them only after showDialog has run.
     */
    ProgressBar pb;
    Dialog dialog;
    TextView cur_val, txt_filesize;
    DBHelper mydb;
    /**
     * Where the current track's local copy is or would be; its existence is the test for
     * "downloaded" in Btn_Download, setRingtone and Share_ringtone.
     */
    File rfile;
    /**
     * Set when the user agrees to download from the set-as prompt, so that
     * DownloadFileAsync.onPostExecute clicks the set button again; cleared when setRingtone finds
     * the file present.
     */
    boolean isSetRingtone = false;
    /**
     * Same role as isSetRingtone for the share button.
     */
    boolean isShareRingtone = false;

    /**
     * Converts a position in milliseconds to "mm:ss". Taking the whole seconds mod 3600 drops full
     * hours, so 125000 ms gives "02:05", and 3725000 ms also gives "02:05".
     */
    public String Gettime(long timeDifference1) {
        long totalSeconds = timeDifference1 / 1000;
        // Despite its name, minutes first holds the seconds left over after whole hours (0 to
        // 3599); the next two lines split that into seconds and minutes. For 61000 ms: 61 seconds,
        // 61 left, seconds 1, minutes 1, giving "01:01".
        long minutes = totalSeconds - (totalSeconds / 3600) * 3600;
        long seconds = minutes - (minutes / 60) * 60;
        minutes = minutes / 60;
        return String.format("%02d:%02d",
                minutes, seconds);
    }

    /**
     * Reads Pos from the launching intent, shows the entry's texts and chooses the data source: a
     * local copy in FolderPath is played at once, otherwise the remote path is used, which needs a
     * connection. Listeners, the seek bar handler and the timer are attached after the first
     * prepare has been started; this is in time because Preparing.onPostExecute runs on the main
     * thread only after onCreate returns, and its play click needs timer to exist for MP_Seek to
     * cancel it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        base = this;
        spinner = findViewById(R.id.progressBar);
        spinner1 = findViewById(R.id.progressBar1);
        img_next = findViewById(R.id.Img_next);
        img_pre = findViewById(R.id.Img_Previous);
        img_play = findViewById(R.id.Img_play);
        spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#E1E1E1"), PorterDuff.Mode.MULTIPLY);
        spinner1.getIndeterminateDrawable().setColorFilter(Color.parseColor("#E1E1E1"), PorterDuff.Mode.MULTIPLY);
        mydb = new DBHelper(this);
        // Initialization completion is not awaited; the native ad request in refreshAd starts
        // immediately after.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });
        refreshAd();
        adContainer = findViewById(R.id.banner_container);
        Constants.Show_Banner_Big(PlayerActivity.this, adContainer);
        FolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + getString(R.string.foldername);
        txttime = findViewById(R.id.txt_duration);
        txttotaltime = findViewById(R.id.txt_totalduration);
        txttitle = findViewById(R.id.txt_title);
        txtalbum = findViewById(R.id.Txt_Album);
        txtartist = findViewById(R.id.Txt_artistname);
        Bundle b = getIntent().getExtras();
        // The intent must carry extras, since getExtras is dereferenced directly; a missing "Pos"
        // key falls back to index 0, and Pos must be a valid index into the shared list or the
        // lookups below throw.
        Pos = b.getInt("Pos", 0);
        txttitle.setText(MainActivity.Ringtone_list.get(Pos).Name);
        txtalbum.setText(MainActivity.Ringtone_list.get(Pos).A_name);
        txtartist.setText(MainActivity.Ringtone_list.get(Pos).Artist);
        mp = new MediaPlayer();
        seekbar = findViewById(R.id.Slider_Player);
        seekbar.setProgress(0);
        Path = MainActivity.Ringtone_list.get(Pos).Path;
        // The local name is the text after the last '/' in the entry's path, trimmed, so a path
        // ending in "/Jai Ma.mp3" maps to FolderPath/Jai Ma.mp3.
        rfile = new File(FolderPath, Path.substring(Path.lastIndexOf('/') + 1).trim());
        if (rfile.exists()) {
            // A local copy is played from disk and Preparing is started directly, so this path
            // neither shows the full-screen ad nor advances Constants.adcount.
            Path = rfile.getPath();
            new Preparing().execute();
        } else {
            // Spaces are encoded before streaming, so "Jai Ma.mp3" becomes "Jai%20Ma.mp3".
            Path = MainActivity.Ringtone_list.get(Pos).Path.replaceAll(" ", "%20");
            if (Constants.isOnline(PlayerActivity.this))
                Prepare();
            else {
                // Without a connection and without a local copy there is nothing to play, so after
                // the snackbar is requested the activity closes.
                ShowSnackbar(txttitle, "No Internet Connection");
                if (!rfile.exists()) {
                    finish();
                }
            }
        }
        // On completion the ticking timer stops and the controls return to the start, and tag "1"
        // makes the next play click start the track again from the beginning.
        mp.setOnCompletionListener(onCompletion = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mpss) {
                timer.cancel();
                seekbar.setProgress(0);
                txttime.setText("00:00");
                img_play.setImageResource(R.drawable.play_selector);
                img_play.setTag("1");
            }
        });
        mp.setOnBufferingUpdateListener(onBuffering = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                // Buffer percentage scaled into the seek bar's millisecond range: 40 percent of a
                // 30000 ms track gives a secondary progress of 12000.
                int bufferingLevel = percent * mediaPlayer.getDuration() / 100;
                seekbar.setSecondaryProgress(bufferingLevel);
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks once, when the thumb is released, instead of on every progress
                // change during a drag.
                mp.seekTo(seekbar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }
        });
        timer = new Timer();
        spinner.setVisibility(View.VISIBLE);
        spinner1.setVisibility(View.VISIBLE);
        txtalbum.setText("Please Wait...");
        txtartist.setText("Buffering...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 333 belongs to the write-settings screen opened by setRingtone; if the permission
        // is now granted, the set button is clicked again so the user continues where they left
        // off. Below M setRingtone never opens that screen, so nothing happens there.
        if (requestCode == 333) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(PlayerActivity.this)) {
                    ImageButton btn_set = findViewById(R.id.img_set);
                    btn_set.performClick();
                } else {
                    ShowSnackbar(txttitle, "Need Permission to set Ringtone");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean showRationale = false;
        // A grant for either request code clicks the download button again. For 300, a denial
        // where the system will not show a rationale, as after "don't ask again", leads to a
        // dialog that opens the app's settings page; for 400 a denial does nothing.
        switch (requestCode) {
            case 300:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageButton btn_down = findViewById(R.id.Img_Download);
                    btn_down.performClick();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below M showRationale stays false, so every denial there shows the
                        // settings dialog.
                        showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!showRationale) {
                        new AlertDialog.Builder(this)
                                .setTitle("Permission")
                                .setMessage("Permission Required for Download Ringtone, Please Allow Storage Permission")
                                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new
                                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",
                                                getPackageName(), null);
                                        intent.setData(uri);
                                        // Code 200 is not handled in onActivityResult, so
                                        // returning from the settings page does not retry the
                                        // download by itself.
                                        startActivityForResult(intent, 200);

                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .show();
                    }
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            case 400:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageButton btn_down = findViewById(R.id.Img_Download);
                    btn_down.performClick();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Every few tracks a full-screen ad is shown first; playback then starts from onViewComplated.
    private void Prepare() {
        // Constants.adcount is shared with Btn_Download. With ShowAdds at 3 and the counter reset
        // to 1, calls one to three play directly while raising it to 4, and the fourth sees 4 > 3,
        // shows the ad, resets to 1 and does not start Preparing here.
        if (Constants.adcount > Constants.ShowAdds) {
            Show_FullAdd(PlayerActivity.this);
            Constants.adcount = 1;
        } else {
            Constants.adcount++;
            new Preparing().execute();
        }
    }

    /**
     * The pressed button is disabled at once and is enabled again by Preparing.onPostExecute once
     * the next track is ready.
     */
    public void BtnNextRing(View v) {
        refreshAd();
        v.setEnabled(false);
        // Pos moves first and the else branch steps it back when it passes the end, so Pos always
        // stays a valid index.
        Pos = Pos + 1;
        if (Pos < MainActivity.Ringtone_list.size()) {
            // A released MediaPlayer cannot be reused, so a fresh one with the same listeners is
            // created for the new track. The timer is cancelled so that its ticks stop reading the
            // old player.
            mp.reset();
            mp.release();
            timer.cancel();
            img_play.setTag("1");
            txttitle.setText(MainActivity.Ringtone_list.get(Pos).Name);
            txtalbum.setText(MainActivity.Ringtone_list.get(Pos).A_name);
            txtartist.setText(MainActivity.Ringtone_list.get(Pos).Artist);
            // Entries with id 0 keep their path as stored; others get spaces encoded as %20 for
            // streaming.
            if (MainActivity.Ringtone_list.get(Pos).id == 0)
                Path = MainActivity.Ringtone_list.get(Pos).Path;
            else
                Path = MainActivity.Ringtone_list.get(Pos).Path.replace(" ", "%20");
            // Turning %20 back into spaces gives the same name DownloadFileAsync saves under, so
            // "Jai%20Ma.mp3" finds FolderPath/Jai Ma.mp3.
            rfile = new File(FolderPath, Path.substring(Path.lastIndexOf('/') + 1).replace("%20", " ").trim());
            // A downloaded copy plays from disk, as in onCreate.
            if (rfile.exists())
                Path = rfile.getPath();
            mp = new MediaPlayer();
            mp.setOnCompletionListener(onCompletion);
            mp.setOnBufferingUpdateListener(onBuffering);
            // Unlike onCreate, track changes always go through Prepare, so even a local copy
            // counts toward the full-screen ad.
            Prepare();
            seekbar.setProgress(0);
        } else Pos = Pos - 1;
    }

    /**
     * Mirror of BtnNextRing; stepping below 0 is undone, so Pos stays at 0 at the start of the
     * list.
     */
    public void BtnPreviousRing(View v) {
        refreshAd();
        v.setEnabled(false);
        Pos = Pos - 1;
        if (Pos >= 0) {
            mp.reset();
            mp.release();
            timer.cancel();
            img_play.setTag("1");
            txttitle.setText(MainActivity.Ringtone_list.get(Pos).Name);
            txtalbum.setText(MainActivity.Ringtone_list.get(Pos).A_name);
            txtartist.setText(MainActivity.Ringtone_list.get(Pos).Artist);
            if (MainActivity.Ringtone_list.get(Pos).id == 0)
                Path = MainActivity.Ringtone_list.get(Pos).Path;
            else
                Path = MainActivity.Ringtone_list.get(Pos).Path.replace(" ", "%20");
            rfile = new File(FolderPath, Path.substring(Path.lastIndexOf('/') + 1).replace("%20", " ").trim());
            // A downloaded copy plays from disk, as in onCreate.
            if (rfile.exists())
                Path = rfile.getPath();
            mp = new MediaPlayer();
            mp.setOnCompletionListener(onCompletion);
            mp.setOnBufferingUpdateListener(onBuffering);
            Prepare();
            seekbar.setProgress(0);
        } else Pos = Pos + 1;
    }

    /**
     * Prepares the player off the UI thread so that a remote stream's blocking prepare does not
     * freeze the screen. doInBackground reads the outer mp and Path when it runs, so both must be
     * set before execute, and the controls stay disabled from onPreExecute until onPostExecute.
     */
    public class Preparing extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            img_next.setEnabled(false);
            img_play.setEnabled(false);
            img_pre.setEnabled(false);
            spinner.setVisibility(View.VISIBLE);
            spinner1.setVisibility(View.VISIBLE);
            txtalbum.setText("Please Wait...");
            txtartist.setText("Buffering...");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any failure here is only printed; onPostExecute runs either way.
                mp.setDataSource(Path);
                mp.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            txtalbum.setText(MainActivity.Ringtone_list.get(Pos).A_name);
            txtartist.setText(MainActivity.Ringtone_list.get(Pos).Artist);
            spinner.setVisibility(View.GONE);
            spinner1.setVisibility(View.GONE);
            img_next.setEnabled(true);
            img_play.setEnabled(true);
            img_pre.setEnabled(true);
            // Duration is read after prepare, in milliseconds, so the seek bar's max uses the same
            // units as getCurrentPosition in MP_Seek.
            txttotaltime.setText(Gettime(mp.getDuration()));
            seekbar.setMax(mp.getDuration());
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp1) {
                    seekbar.setMax(mp.getDuration());
                    txttotaltime.setText(Gettime(mp.getDuration()));
                }
            });
            // Setting tag "1" before the click makes BtnPlayRing take its start branch, so every
            // prepared track begins playing on its own.
            img_play.setTag("1");
            img_play.performClick();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task releases the player it was preparing.
            mp.release();
            super.onCancelled();
        }
    }

    @Override
    public void onPause() {
        if (mp != null) {
            // Pausing here stops the audio while the activity is not in the foreground.
            mp.pause();
        }
        super.onPause();
    }

    /**
     * Turns a file path into a content URI from the app's FileProvider, whose authority is the
     * package name plus ".GenericFileProvider"; that authority has to match the provider declared
     * for the app.
     */
    private Uri getFileProviderUri(String fileName) {

        File path = new File(fileName);
        return FileProvider.getUriForFile(base, base.getPackageName() + ".GenericFileProvider", path);
    }

    /**
     * Playback is paused and the play button marked paused first. With storage permission, an
     * existing local copy gets a snackbar with an Open action instead of a second download;
     * otherwise the click counts toward the full-screen ad as in Prepare and a confirmation dialog
     * starts DownloadFileAsync. Without permission requestPermission is called, and the permission
     * callback clicks this button again on a grant.
     */
    public void Btn_Download(View v) {
        if (mp != null) {
            img_play.setTag("1");
            img_play.setImageResource(R.drawable.play_selector);
            mp.pause();
        }
        if (checkPermission()) {
            if (rfile.exists()) {

                Snackbar.make(txttitle, "Ringtone Already Downloaded", Snackbar.LENGTH_LONG)
                        .setAction("Open", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The read grant lets the app that opens the file read the
                                // FileProvider URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(getFileProviderUri(rfile.getPath()), "audio/mp3");
                                startActivity(intent);
                            }
                        })
                        .show();
            } else {
                if (Constants.adcount > Constants.ShowAdds) {
                    Show_FullAdd(PlayerActivity.this);
                    Constants.adcount = 1;
                } else {
                    Constants.adcount++;
                }
                ImageButton btn_share = findViewById(R.id.img_share);
                ImageButton btn_set = findViewById(R.id.img_set);
                btn_share.setTag("0");
                btn_set.setTag("0");
                new AlertDialog.Builder(this)
                        .setTitle("Download File")
                        .setMessage("Are you sure you want to Download ringtone?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only the first argument, the entry's path, is read by
                                // doInBackground; the name is passed along but unused there.
                                new DownloadFileAsync().execute(MainActivity.Ringtone_list.get(Pos).Path, MainActivity.Ringtone_list.get(Pos).Name);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        } else {
           requestPermission();
        }
    }

    /**
     * Downloads the current entry into the public Downloads subfolder through MediaStore while the
     * progress dialog shows percent and size. On Q and later the row is inserted with
     * RELATIVE_PATH and the system places the file; earlier versions create the folder and give
     * the full DATA path. The error flag, set when any step of the transfer throws, decides in
     * onPostExecute whether the entry is recorded and which message follows.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        String fileName = "";
        ContentValues values = new ContentValues();
        Uri uri;
        boolean error=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog must run first: on its first use for this id it calls onCreateDialog,
            // which assigns the cur_val and txt_filesize fields used on the next lines.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
            cur_val.setText("00" + "%");
            txt_filesize.setText("0Kb" + " / " + Utils.getInstance().getSize(MainActivity.Ringtone_list.get(Pos).Size));

        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            // The file name is the last path segment with %20 turned back into spaces, so
            // ".../Jai%20Ma.mp3" is saved as "Jai Ma.mp3", the same name rfile uses.
            fileName = aurl[0].substring(aurl[0].lastIndexOf('/') + 1);
            fileName = fileName.replace("%20", " ");
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.foldername));
                uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            } else {
                // Before Q the DATA path is written directly, so the folder must exist; mkdir
                // creates only that last folder, not missing parents.
                File direct = new File(FolderPath);
                if (!direct.exists()) {
                    direct.mkdir();
                }
                values.put(MediaStore.MediaColumns.DATA, FolderPath + File.separator + fileName);
                // The content URI is chosen from rfile's path, and the new row is inserted there.
                Uri tempuri = MediaStore.Audio.Media.getContentUriForPath(rfile.getAbsolutePath());
                uri = getContentResolver().insert(tempuri, values);
            }
            try {
                URL url = new URL(aurl[0].replace(" ", "%20"));
                // The first connection only supplies the content length; url.openStream opens a
                // second connection for the body.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = getContentResolver().openOutputStream(uri);

                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // A length of -1 means the server sent none, and then no progress is
                    // published. The percent is computed in long before the cast: 51200 of 204800
                    // bytes gives 5120000 / 204800 = 25.
                    if (lenghtOfFile > 0)
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.close();
                input.close();
            } catch (Exception e) {
                error=true;
                e.printStackTrace();
                // The unfinished file goes, so it is not taken for a download.
                if (uri != null)
                    getContentResolver().delete(uri, null, null);
            }
            // This path is returned even when error is set; onPostExecute records it only without
            // an error.
            return FolderPath + File.separator + fileName;
        }

        /**
         * Runs on the UI thread for each published percent. The size shown is estimated from the
         * entry's Size field, truncated to an int, times the percent, not from bytes received:
         * Size "300.5" at 40 percent shows "120Kb / " plus the formatted total.
         */
        protected void onProgressUpdate(String... progress) {
            // Two-digit padding turns 5 into "05%".
            cur_val.setText(String.format("%02d", Integer.parseInt(progress[0])) + "%");
            pb.setProgress(Integer.parseInt(progress[0]));
            int currentFileSize = (int) Float.parseFloat(MainActivity.Ringtone_list.get(Pos).Size);
            int FileSize = Integer.parseInt(progress[0]) * currentFileSize / 100;
            txt_filesize.setText(FileSize + "Kb" + " / " + Utils.getInstance().getSize(currentFileSize + ""));
        }

        /**
         * On success the shared list entry is pointed at the local file, saved through DBHelper,
         * reported by Update_Download, and rfile now points at updatePath, the path doInBackground
         * returned. A pending set or share click then takes priority over every message; otherwise
         * the error snackbar, or the saved snackbar followed by the rating dialog once the
         * "download" count in preferences exceeds 5 with no "rate" recorded, else updatedownload.
         */
        @Override
        protected void onPostExecute(final String path) {

            // doInBackground already decoded %20 in the name, so this replace only matters if
            // FolderPath itself contains it.
            String updatePath=path.replace("%20"," ");
            if (dialog.isShowing())
                dialog.dismiss();
            // ringtone is the shared list element itself, not a copy, so setting Path below also
            // points the in-memory list entry at the local file.
            Ringtone_Model ringtone = MainActivity.Ringtone_list.get(Pos);
            if (!error) {
                ringtone.Path = updatePath;
                mydb.insertRingtone(ringtone);
                Update_Download(ringtone.id + "");
                rfile = new File(updatePath);
            }
                // removeDialog discards the dialog, so the next download builds a fresh one in
                // onCreateDialog with the current entry's name.
                removeDialog(DIALOG_DOWNLOAD_PROGRESS);
                // If a download that was started from the set or share prompt failed, the click
                // still happens; that handler then finds no file at rfile and asks to download
                // again.
                if (isSetRingtone) {
                    ImageButton btn_set = findViewById(R.id.img_set);
                    btn_set.performClick();
                } else if (isShareRingtone)  {
                    ImageButton btn_share = findViewById(R.id.img_share);
                    btn_share.performClick();
                }else if (error){
                    ShowSnackbar(txttitle, "Some Error Occur, Please Check Permission");
                }else {
                    ShowSnackbar(txttitle, "Ringtone Saved :-" + Environment.DIRECTORY_DOWNLOADS+"/"+getString(R.string.foldername)+"/"+fileName);

                    int rate = sharedPreferences.getInt("rate", 0);
                    if (sharedPreferences.getInt("download", 0) > 5 && rate == 0) {
                        showRateDialog();
                    } else {
                        updatedownload();
                    }
                }


        }
    }

    /**
     * Builds the non-cancelable progress dialog for DIALOG_DOWNLOAD_PROGRESS, stores its widgets
     * in fields for DownloadFileAsync and shows it. The name shown is taken from Pos when the
     * dialog is built; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                dialog = new Dialog(this, R.style.TransparentProgressDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.myprogressdialog);
                dialog.setCancelable(false);
                pb = dialog.findViewById(R.id.progress_bar);
                pb.setProgress(0);
                TextView hometxt = dialog.findViewById(R.id.tv1);
                hometxt.setText("Downloading file");
                TextView fileName = dialog.findViewById(R.id.cur_pg_tv);
                fileName.setText(MainActivity.Ringtone_list.get(Pos).Name);
                cur_val = dialog.findViewById(R.id.cur_pg_per);
                txt_filesize = dialog.findViewById(R.id.txt_filesize);
                cur_val.setText(pb.getProgress() + "");
                dialog.show();
                return dialog;
            default:
                return null;
        }
    }

    /**
     * On M and later, changing the system default sound needs the write-settings permission;
     * without it the settings screen opens with code 333 and onActivityResult clicks this button
     * again. With a local copy a chooser offers ringtone, notification or alarm; without one the
     * user is asked to download first, with isSetRingtone set so the finished download returns
     * here.
     */
    public void setRingtone(View V) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean settingsCanWrite = Settings.System.canWrite(this);
            if (!settingsCanWrite) {
                Intent changeSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                changeSettings.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(changeSettings, 333);
                return;
            }
        }
        if (rfile.exists()) {
            isSetRingtone = false;
            final AlertDialog.Builder setAsDialog = new AlertDialog.Builder(this);

            String[] setAsItems = {
                    "Set as Ringtone",
                    "Set as Notification",
                    "Set As Alaram"};

            setAsDialog.setItems(setAsItems,
                    new DialogInterface.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = null;
                            // Duration and artist come from the file's own metadata; release is
                            // declared to throw IOException, which is why it is wrapped.
                            MediaMetadataRetriever m = new MediaMetadataRetriever();
                            m.setDataSource(rfile.getAbsolutePath());
                            String songName = MainActivity.Ringtone_list.get(Pos).Name;
                            String duration = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String artist = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            try {
                                m.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, rfile.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, songName);
                            values.put(MediaStore.MediaColumns.SIZE, rfile.length());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                            // ARTIST and DURATION are added only from R onward.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
                                values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
                            }
                            Cursor cursor;
                            String[] selectionArgs;
                            String where;
                            Uri uriTemp;
                            // The MediaStore row is found by folder on Q and later, where
                            // RELATIVE_PATH is stored with a trailing separator, and by exact
                            // absolute DATA path before Q.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                selectionArgs = new String[]{Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.foldername) + File.separator};
                                where = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
                                uriTemp = MediaStore.Files.getContentUri("external");
                            } else {
                                selectionArgs = new String[]{rfile.getAbsolutePath()};
                                uriTemp = MediaStore.Audio.Media.getContentUriForPath(rfile.getAbsolutePath());
                                where = MediaStore.MediaColumns.DATA + "=?";
                            }
                            cursor = getContentResolver().query(uriTemp, null, where, selectionArgs, null);
                            if (cursor.getCount() != 0) {
                                while (cursor.moveToNext()) {
                                    String currentTitle = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                                    // The folder can hold several files, so the row is chosen by
                                    // matching the display name to the saved file's name.
                                    if (currentTitle.equals(rfile.getName())) {
                                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                                        uri = ContentUris.withAppendedId(uriTemp, id);
                                        break;
                                    }
                                }
                                values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
                                // which is the index into setAsItems: 0 ringtone, 1
                                // notification, 2 alarm. Each case sets exactly one of the three
                                // flags.
                                switch (which) {
                                    case 0:
                                        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                                        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                                        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                                        // The flags are written to the matched row, narrowed by
                                        // the same where clause, and the system default for the
                                        // chosen type is then pointed at that row's URI.
                                        getContentResolver().update(uri, values, where, selectionArgs);
                                        RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
                                        break;
                                    case 1:
                                        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                                        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                                        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
                                        getContentResolver().update(uri, values, where, selectionArgs);
                                        RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
                                        break;
                                    case 2:
                                        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
                                        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
                                        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                                        getContentResolver().update(uri, values, where, selectionArgs);
                                        RingtoneManager.setActualDefaultRingtoneUri(PlayerActivity.this, RingtoneManager.TYPE_ALARM, uri);
                                        break;

                                }
                                // The success snackbar follows whenever the query found at least
                                // one row in the folder.
                                ShowSnackbar(txttitle, "Ringtone Set Successfully");
                            } else {

                                //Ringtone Not Available
                                ShowSnackbar(txttitle, "No file found in ->" + Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.foldername));

                            }
                            cursor.close();

                        }
                    });
            setAsDialog.show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Set As Ringtone")
                    .setMessage("Download Ringtone First Before Set,Download?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The flag is set before the download click, so
                            // DownloadFileAsync.onPostExecute clicks the set button when it
                            // finishes.
                            isSetRingtone = true;
                            ImageButton btn_down = findViewById(R.id.Img_Download);
                            btn_down.performClick();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isSetRingtone = false;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    /**
     * Tag "1" means paused or stopped, so a click starts playback and flips the tag to "0"; any
     * other tag pauses and sets it back to "1". MP_Seek runs after either branch, so the seek bar
     * keeps tracking the position while paused.
     */
    public void BtnPlayRing(View v) {
        if (v.getTag().toString().equalsIgnoreCase("1") && (mp != null)) {
            img_play.setTag("0");
            img_play.setImageResource(R.drawable.pause_selector);
            mp.start();
        } else if (mp != null) {
            img_play.setTag("1");
            img_play.setImageResource(R.drawable.play_selector);
            mp.pause();
        }
        MP_Seek();
    }

    private void MP_Seek() {
        // Updates the seek bar and elapsed time every 100 ms on the UI thread. The previous timer
        // stops first, so only one is ticking.
        timer.cancel();
        timer = new Timer();
        // First tick at once, then every 100 ms on the timer's thread; the work is posted to the
        // UI thread because views may only be touched there.
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            // Exceptions are ignored, so a tick that lands while the player is
                            // released or not yet prepared simply does nothing.
                            seekbar.setProgress(mp.getCurrentPosition());
                            txttime.setText(Gettime(mp.getCurrentPosition()));
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * The ad, the player and the timer share one try, so if one step throws, the later ones are
     * skipped and the error is only printed.
     */
    @Override
    protected void onDestroy() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            mp.stop();
            mp.release();
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * With a local copy, runs the same MediaStore lookup as setRingtone to get a content URI for
     * the file and offers it in an ACTION_SEND chooser as EXTRA_STREAM. Without one the user is
     * asked to download first, with isShareRingtone set so the finished download clicks share
     * again.
     */
    public void Share_ringtone(View v) {
        if (rfile.exists()) {
            isShareRingtone = false;
            Uri uri = null;
            String[] selectionArgs;
            String where;
            Uri uriTemp;
            Cursor cursor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                selectionArgs = new String[]{Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.foldername) + File.separator};
                where = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
                uriTemp = MediaStore.Files.getContentUri("external");
            } else {
                selectionArgs = new String[]{rfile.getAbsolutePath()};
                uriTemp = MediaStore.Audio.Media.getContentUriForPath(rfile.getAbsolutePath());
                where = MediaStore.MediaColumns.DATA + "=?";
            }
            cursor = getContentResolver().query(uriTemp, null, where, selectionArgs, null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String currentTitle = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                    // The folder can hold several files, so the row is picked by matching its
                    // display name to the saved file's name.
                    if (currentTitle.equals(rfile.getName())) {
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        uri = ContentUris.withAppendedId(uriTemp, id);
                        break;
                    }
                }
                Intent share = new Intent(
                        Intent.ACTION_SEND);
                share.setType("audio/mp3");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share Ringtone File"));
            } else {

                //Ringtone Not Available
                ShowSnackbar(txttitle, "No file found in ->" + Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.foldername));

            }
            cursor.close();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Share Ringtone")
                    .setMessage("Download Ringtone First Before Share,Download?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            isShareRingtone = true;
                            ImageButton btn_down = findViewById(R.id.Img_Download);
                            btn_down.performClick();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    /**
     * Sends the category from Constants.Cat, thread "download" and the entry id through the
     * Retrofit apiService on a background call. The reply body is read but not acted on, failures
     * are only printed, and without internet only a snackbar is shown, with no retry.
     */
    private void Update_Download(final String id) {
        if (Utils.getInstance().isInternetAvailable(base)) {
            Map<String, String> req = new HashMap<>();
            req.put("category", Constants.Cat);
            req.put("thread", "download");
            req.put("id", id + "");
            Call<Download_Response> call = base.apiService.updateDownload(req);
            call.enqueue(new Callback<Download_Response>() {
                @Override
                public void onResponse(Call<Download_Response> call, Response<Download_Response> response) {
                    if (response.isSuccessful()) {
                        Download_Response model = response.body();
                    }
                }

                @Override
                public void onFailure(Call<Download_Response> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } else {
            Utils.getInstance().showSnackBar(txttitle, "No Internet Connection");
        }
    }

    /**
     * AdsViewed callback; it runs Preparing for the track that Path and mp currently hold.
     */
    @Override
    public void onViewComplated() {
        new Preparing().execute();
    }

    /**
     * Requests one native ad with the unit id from R.string.natve and video starting muted; each
     * call starts a new request, and this runs on creation and on every next or previous press.
     */
    private void refreshAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.natve));

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        boolean isDestroyed = false;

                        // isDestroyed exists only from API 17, so older versions rely on the
                        // finishing and configuration checks alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            isDestroyed = isDestroyed();
                        }
                        // An ad that arrives after the activity is gone, finishing or being
                        // recreated is destroyed at once instead of shown.
                        if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                            nativeAd.destroy();
                            return;
                        }
                        // Release the previously shown ad before replacing it.
                        if (PlayerActivity.this.nativeAd != null) {
                            PlayerActivity.this.nativeAd.destroy();
                        }
                        PlayerActivity.this.nativeAd = nativeAd;
                        FrameLayout frameLayout =
                                findViewById(R.id.fl_adplaceholder);
                        // The ad layout is inflated without a parent, filled by
                        // populateNativeAdView and then made the placeholder's only child.
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);

                        populateNativeAdView(nativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


}
