/*
 * A player screen for one entry of the shared SearchAct.Ringtone_list, chosen by the "Pos" intent
 * extra, that streams or plays a downloaded copy, downloads it into a Downloads subfolder through
 * MediaStore, and then sets it as ringtone, notification or alarm, or shares it. Control runs
 * through Prepare (an interstitial-ad counter) into the Preparing task, whose completion clicks
 * the play button, which starts the 100 ms Timer in MP_Seek that drives the seek bar. The fields
 * mp, Path, rfile and Pos describe the current item and are replaced together when the next or
 * previous button is pressed. DownloadFileAsync fills the progress dialog built in onCreateDialog,
 * and the isSetRingtone and isShareRingtone flags make a finished download re-click the set or
 * share button.
 */
package com.alvimex.valam.mataji.ringtone;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AdsViewed so that onViewComplated can start the Preparing task that Prepare skips
 * when it shows a full-screen ad.
 */
public class SearchPlayerActivity extends BaseActivity implements AdsViewed {
    //my Pogress dialouge
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * cur_val and txt_filesize belong to the download dialog; they are assigned in onCreateDialog
     * and are only usable after showDialog has run.
     */
    TextView cur_val, txt_filesize, txttitle,txttotaltime,txtalbum,txtartist,txttime;
    SeekBar seekbar;
    ProgressBar spinner,spinner1,pb;
    Dialog dialog;
    LinearLayout adContainer;

    MediaPlayer mp;
    MediaPlayer.OnCompletionListener onCompletion;
    MediaPlayer.OnBufferingUpdateListener onBuffering;
    /**
     * Index of the current item in SearchAct.Ringtone_list; next and previous move it and undo the
     * move when it would leave the list.
     */
    int Pos=0;
    /**
     * Expected local copy of the current item, FolderPath plus the last segment of its path;
     * exists() on it decides between playing locally and streaming, and between downloading and
     * setting or sharing.
     */
    File rfile;
    /**
     * Data source handed to mp.setDataSource in Preparing: either rfile's absolute path or the
     * remote path with spaces written as %20.
     */
    String Path="";
    /**
     * Public Downloads directory plus the folder name resource, where downloads are written and
     * looked up.
     */
    String FolderPath="";
    BaseActivity base;
    /**
     * Set when the user agrees to download from the set or share prompts, so
     * DownloadFileAsync.onPostExecute clicks that button again after the download.
     */
    boolean isSetRingtone = false;
    boolean isShareRingtone = false;

    /**
     * Turns milliseconds into "mm:ss"; hours are subtracted but not printed. Example: 125000 ms
     * gives 125 s, 0 hours, 2 minutes, 5 seconds, so "02:05"; 3725000 ms also gives "02:05"
     * because its hour is dropped.
     */
    public String Gettime(long timeDifference1) {
        timeDifference1 = timeDifference1 / 1000;
        long hours = 0;
        try {
             hours = timeDifference1 / 3600;
        }
        catch (Exception e){ }
        timeDifference1 = timeDifference1 - (hours * 3600);
        long minutes = timeDifference1 / 60;
        timeDifference1 = timeDifference1 - (minutes * 60);
        long seconds = timeDifference1;
        return String.format("%02d:%02d", minutes, seconds);
    }
    DBHelper mydb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        base = SearchPlayerActivity.this;
        spinner = findViewById(R.id.progressBar);
        spinner1 = findViewById(R.id.progressBar1);
        img_next=findViewById(R.id.Img_next);
        img_pre=findViewById(R.id.Img_Previous);
        img_play=findViewById(R.id.Img_play);
        spinner.getIndeterminateDrawable().setColorFilter(0xFFE1E1E1, PorterDuff.Mode.MULTIPLY);
        spinner1.getIndeterminateDrawable().setColorFilter(0xFFE1E1E1, PorterDuff.Mode.MULTIPLY);
        mydb = new DBHelper(this);
        // The initialization listener is empty, so ad loading below does not wait for it to
        // finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        refreshAd();
        adContainer = findViewById(R.id.banner_container);
        // Constants.Show_Banner_Big places a banner in adContainer; it runs after refreshAd has
        // started the native ad request.
        Constants.Show_Banner_Big(base, adContainer);
        // The same FolderPath is used by DownloadFileAsync, so a file found here is one that this
        // screen saved earlier.
        FolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + getString(R.string.foldername);
        txttime=findViewById(R.id.txt_duration);
        txttotaltime=findViewById(R.id.txt_totalduration);
        txttitle=findViewById(R.id.txt_title);
        txtalbum=findViewById(R.id.Txt_Album);
        txtartist=findViewById(R.id.Txt_artistname);
        // getExtras() must be non-null and "Pos" must index SearchAct.Ringtone_list, otherwise the
        // get calls below throw.
        Pos=getIntent().getExtras().getInt("Pos",0);
        txttitle.setText(SearchAct.Ringtone_list.get(Pos).Name);
        txtalbum.setText(SearchAct.Ringtone_list.get(Pos).A_name);
        txtartist.setText(SearchAct.Ringtone_list.get(Pos).Artist);
        mp = new MediaPlayer();
        seekbar = findViewById(R.id.Slider_Player);
        seekbar.setProgress(0);
        Path=SearchAct.Ringtone_list.get(Pos).Path;
        rfile = new File(FolderPath,Path.substring(Path.lastIndexOf('/')+1));
        // A local copy is prepared at once, with no ad counter step and no network check.
        if (rfile.exists()){
            Path=rfile.getAbsolutePath();
            new Preparing().execute();
        }
        else {
            // For streaming, spaces are replaced with %20 so the URL is valid for MediaPlayer.
            Path = SearchAct.Ringtone_list.get(Pos).Path.replaceAll(" ","%20");
            if (Constants.isOnline(SearchPlayerActivity.this)) {
                Prepare();
            }
            else {
                ShowSnackbar(txttitle,"No Internet Connection");
                // Without a network and without a local copy there is nothing to play, so the
                // screen closes.
                if (!rfile.exists())
                    finish();
            }
        }
        // The listener is kept in a field because next and previous create new MediaPlayer objects
        // and attach this same instance. On completion it stops the timer, resets the bar and time
        // and sets the play tag back to "1".
        mp.setOnCompletionListener(onCompletion = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                timer.cancel();
                seekbar.setProgress(0);
                txttime.setText("00" + ":" + "00");
                img_play.setImageResource(R.drawable.play_selector);
                img_play.setTag("1");
            }
        });
        mp.setOnBufferingUpdateListener(onBuffering = new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Converts the buffered percentage to milliseconds on the seek bar's scale; 40
                // percent of a 30000 ms track gives 12000.
                int bufferingLevel = percent * mp.getDuration() / 100;
                seekbar.setSecondaryProgress(bufferingLevel);
            }
        });
        // Seeking happens only when the user lets go of the thumb, not on every progress change.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                mp.seekTo(seekbar.getProgress());
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            }
        });
        // Created so that onCompletion and onDestroy can call cancel before MP_Seek has run.
        timer = new Timer();
        // Shows the buffering state; Preparing.onPostExecute hides the spinners and restores album
        // and artist text.
        spinner.setVisibility(View.VISIBLE);
        spinner1.setVisibility(View.VISIBLE);
        txtalbum.setText("Please Wait...");
        txtartist.setText("Buffering...");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 333 is the code setRingtone uses when it opens the write-settings screen; if the
        // permission is now granted, clicking img_set runs setRingtone again.
        if (requestCode==333){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(SearchPlayerActivity.this)) {
                    ImageButton img_set = findViewById(R.id.img_set);
                    img_set.performClick();
                }else {
                    ShowSnackbar(txttitle,"Need Permission to set Ringtone");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the storage request with code 300 is granted, the download button is clicked again
        // so Btn_Download reruns with the permission in place.
        if (requestCode == 300) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.Img_Download).performClick();

            } else {
                boolean showRationale = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // With no rationale to show (always the case below Android M, where it stays
                // false), the user is sent to this app's details in system settings to grant
                // storage.
                if (!showRationale) {
                    new AlertDialog.Builder(this)
                            .setTitle("Permission")
                            .setMessage("Permission Required for Download Ringtone, Please Allow Storage Permission")
                            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 200);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .show();
                }
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Every call moves a shared ad counter. Once it passes Constants.ShowAdds a full-screen ad is
     * shown and the counter goes back to 1; in that branch Preparing is not started here, and
     * onViewComplated starts it. Otherwise the counter goes up by one and Preparing runs now.
     */
    private void Prepare() {
        if (Constants.adcount>Constants.ShowAdds){
            Show_FullAdd(this);
            Constants.adcount=1;
        }
        else {
            Constants.adcount++;
            new Preparing().execute();
        }
    }
    /**
     * Moves to the next list entry and prepares it with a fresh MediaPlayer;
     * Preparing.onPostExecute enables the next, play and previous buttons again.
     */
    public void BtnNextRing(View view) {

        refreshAd();
        // Disabling the button keeps a second tap from replacing mp while the current one is still
        // being prepared.
        view.setEnabled(false);
        Pos=Pos+1;
        // At the end of the list Pos is put back, so the index never goes past the last entry.
        if (Pos<SearchAct.Ringtone_list.size()){
            // The old player is reset and released before the field is replaced. Its buffering and
            // completion listeners are set on the new instance.
            mp.reset();
            mp.release();
            timer.cancel();
            img_play.setTag("1");
            txttitle.setText(SearchAct.Ringtone_list.get(Pos).Name);
            txtalbum.setText(SearchAct.Ringtone_list.get(Pos).A_name);
            txtartist.setText(SearchAct.Ringtone_list.get(Pos).Artist);
            // Entries with id 0 keep their path unchanged; other ids get spaces encoded as %20 for
            // use as a URL.
            if (SearchAct.Ringtone_list.get(Pos).id==0)
                Path=SearchAct.Ringtone_list.get(Pos).Path;
            else
                Path = SearchAct.Ringtone_list.get(Pos).Path.replace(" ","%20");
            rfile = new File(FolderPath, Path.substring(Path.lastIndexOf('/') + 1).replace("%20", " "));
            // A downloaded copy is played directly, as in onCreate.
            if (rfile.exists())
                Path = rfile.getAbsolutePath();
            // A released player cannot be reused, so a new one gets the stored listeners before
            // Prepare hands it to Preparing.
            mp = new MediaPlayer();
            mp.setOnCompletionListener(onCompletion);
            mp.setOnBufferingUpdateListener(onBuffering);
            Prepare();
            seekbar.setProgress(0);
        }
        else
            Pos=Pos-1;
    }

    /**
     * Mirror of BtnNextRing going backwards; below index 0 Pos is put back.
     */
    public void BtnPreviousRing(View view) {
        refreshAd();
        view.setEnabled(false);
        Pos=Pos-1;
        if (Pos>=0){
            mp.reset();
            mp.release();
            timer.cancel();
            img_play.setTag("1");
            txttitle.setText(SearchAct.Ringtone_list.get(Pos).Name);
            txtalbum.setText(SearchAct.Ringtone_list.get(Pos).A_name);
            txtartist.setText(SearchAct.Ringtone_list.get(Pos).Artist);

            if (SearchAct.Ringtone_list.get(Pos).id==0)
                Path=SearchAct.Ringtone_list.get(Pos).Path;
            else
                Path = SearchAct.Ringtone_list.get(Pos).Path.replace(" ","%20");
            rfile = new File(FolderPath, Path.substring(Path.lastIndexOf('/') + 1).replace("%20", " "));
            // A downloaded copy is played directly, as in onCreate.
            if (rfile.exists())
                Path = rfile.getAbsolutePath();
            mp = new MediaPlayer();
            mp.setOnCompletionListener(onCompletion);
            mp.setOnBufferingUpdateListener(onBuffering);
            Prepare();
            seekbar.setProgress(0);
        }
        else
            Pos=Pos+1;
    }
    @Override
    public void onPause(){
        // Playback pauses when the screen leaves the foreground; the timer keeps running and
        // nothing restarts playback on resume.
        if (mp!=null)
            mp.pause();
        super.onPause();
    }
    /**
     * The authority is the package name plus ".GenericFileProvider"; FileProvider needs a provider
     * declared with that authority whose paths cover the file.
     */
    private Uri getFileProviderUri(String fileName) {
        File path = new File(fileName);
        return FileProvider.getUriForFile(base, base.getPackageName() + ".GenericFileProvider", path);
    }
    public void Btn_Download(View v){
        // Playback is paused and the button set to its play state before any dialog appears.
        if (mp!=null){
            img_play.setTag("1");
            img_play.setImageResource(R.drawable.play_selector);
            mp.pause();
        }
        // checkPermission and requestPermission come from BaseActivity; a granted request with
        // code 300 clicks this button again from onRequestPermissionsResult.
        if (checkPermission()) {
            // An existing copy is not downloaded again; the snackbar's Open action opens it
            // through a content URI with read permission granted to the receiving app.
            if (rfile.exists()){
                Snackbar.make(txttitle, "Ringtone Already Downloaded",Snackbar.LENGTH_LONG)
                        .setAction("Open", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(getFileProviderUri(rfile.getPath()), "audio/mp3");
                                startActivity(intent);
                            }
                        })
                        .show();

            }else {
                // Same ad counter step as in Prepare, without the preparing part.
                if (Constants.adcount>Constants.ShowAdds){
                    Show_FullAdd(this);
                    Constants.adcount=1;
                }
                else
                    Constants.adcount++;

                // Both set and share buttons get tag "0" before the download starts.
                ImageButton img_share = findViewById(R.id.img_share);
                img_share.setTag("0");
                ImageButton img_set = findViewById(R.id.img_set);
                img_set.setTag("0");


                new AlertDialog.Builder(this)
                        .setTitle("Download File")
                        .setMessage("Are you sure you want to Download ringtone?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The path passed is the raw list path; doInBackground encodes
                                // spaces itself.
                                new DownloadFileAsync().execute(SearchAct.Ringtone_list.get(Pos).Path,SearchAct.Ringtone_list.get(Pos).Name);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else
            requestPermission();
    }

    ImageButton img_play ;
    ImageButton img_next, img_pre;
    /**
     * Tag "1" means playback is stopped or paused and a tap should start it; tag "0" means it is
     * playing and a tap pauses it.
     */
    public void BtnPlayRing(View v) {
        if ((v.getTag().toString().equalsIgnoreCase("1"))&&(mp!=null)){
            img_play.setTag("0");
            img_play.setImageResource(R.drawable.pause_selector);
            mp.start();
        }
        else {
            if (mp!=null){
                img_play.setTag("1");
                img_play.setImageResource(R.drawable.play_selector);
                mp.pause();
            }
        }
        // Called in both branches, so the progress timer is restarted even when pausing.
        MP_Seek();
    }
    Timer timer;
    /**
     * Each call replaces the timer; the task runs at once and then every 100 ms, copying the
     * player position to the seek bar and time label.
     */
    private void MP_Seek() {
        // stop the previous progress timer before starting a new one
        if (timer!=null)
            timer.cancel();
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Exceptions are ignored here, for example getCurrentPosition on a player
                        // that was released while the timer was still scheduled.
                        try {
                            seekbar.setProgress(mp.getCurrentPosition());
                            txttime.setText(Gettime(mp.getCurrentPosition()));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }, 0, 100);
    }
    @Override
    protected void onDestroy() {
        // Ad, player and timer are freed inside one try block, so an exception from an earlier
        // step skips the later ones.
        try {
            if (nativeAd!=null)
                nativeAd.destroy();
            mp.stop();
            mp.release();
            timer.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Builds the download dialog for DIALOG_DOWNLOAD_PROGRESS and stores pb, cur_val and
     * txt_filesize in fields for DownloadFileAsync to update; any other id returns null.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {

        switch (id) {

            case DIALOG_DOWNLOAD_PROGRESS:

                // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses and
                // removes it.
                dialog = new Dialog(this, R.style.TransparentProgressDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.myprogressdialog);
                dialog.setCancelable(false);
                pb = dialog.findViewById(R.id.progress_bar);
                pb.setProgress(0);
                TextView heading = dialog.findViewById(R.id.tv1);
                heading.setText("Downloading file");
                TextView fileName = dialog.findViewById(R.id.cur_pg_tv);
                fileName.setText(SearchAct.Ringtone_list.get(Pos).Name);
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
     * Copies the remote file into MediaStore while updating the progress dialog, then records it
     * locally, reports it to the server and runs any pending set or share. error is set when the
     * copy throws and decides the outcome in onPostExecute.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        boolean error=false;
        String fileName="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog must come first; it creates the dialog through onCreateDialog and so
            // assigns cur_val and txt_filesize, which are used on the next lines.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
            cur_val.setText("00" + "%");
            // Utils.getSize formats the Size string from the list entry for the total shown after
            // "0Kb / ".
            txt_filesize.setText("0" + "Kb / " + Utils.getInstance().getSize(SearchAct.Ringtone_list.get(Pos).Size));
        }
        /**
         * MediaStore row values for the new file, filled in doInBackground before the row is
         * inserted.
         */
        ContentValues values = new ContentValues();
        @Override
        protected String doInBackground(String... aurl) {
            int count;
            fileName = aurl[0].substring(aurl[0].lastIndexOf('/')+1);
            fileName = fileName.replace("%20"," ");

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            Uri uri;
            // From Android Q the row is placed under Downloads/<folder> by RELATIVE_PATH in the
            // external Files collection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.foldername));
                uri = getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            }
            else {
                // Before Q the folder is created if missing and the full path goes into the DATA
                // column.
                File filepathfoldet=new File(FolderPath);
                if (!filepathfoldet.exists()){
                    filepathfoldet.mkdir();
                }
                // Below API 29 the stored path uses the same URL-derived fileName as newer versions.
                values.put(MediaStore.MediaColumns.DATA, FolderPath + File.separator + fileName);
                Uri ringuri = MediaStore.Audio.Media.getContentUriForPath(rfile.getAbsolutePath());
                uri = getContentResolver().insert(ringuri, values);
            }
            try {

                // Spaces are encoded again here, so a path already holding %20 is left as it is.
                URL url = new URL(aurl[0].replace(" ","%20"));
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength returns -1 when the server sends no length; the loop then
                // copies without publishing progress.
                int lenghtOfFile = conection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = getContentResolver().openOutputStream(uri);
                byte data[] = new byte[1024];
                long total = 0;

                // Reads 1 KB at a time; with a 204800 byte file and 51200 bytes read, progress is
                // 51200 * 100 / 204800 = 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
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
            // The same path is returned when the copy failed; onPostExecute uses error, not this
            // value, to tell the cases apart.
            return (FolderPath + File.separator+fileName);
        }
        /**
         * Shows the percentage with at least two digits and estimates the size done from the
         * entry's Size. Example: Size "300.5" and progress 25 give s = 300 and cur_Size = 300 * 25
         * / 100 = 75, shown as "75Kb / " followed by Utils.getSize("300").
         */
        protected void onProgressUpdate(String... progress) {
            cur_val.setText(String.format("%02d",Integer.parseInt(progress[0])) + "%");
            pb.setProgress(Integer.parseInt(progress[0]));

            int s=(int)Float.parseFloat(SearchAct.Ringtone_list.get(Pos).Size);
            int cur_Size=s*Integer.parseInt(progress[0])/100;
            txt_filesize.setText(cur_Size+ "Kb / " + Utils.getInstance().getSize(""+s));
        }
        /**
         * Closes the dialog, records a successful download, and then either re-clicks set or share
         * or shows the result.
         */
        @Override
        protected void onPostExecute(String filePath) {
            filePath=filePath.replace("%20"," ");
            if (dialog.isShowing())
                dialog.dismiss();
            Ringtone_Model m=SearchAct.Ringtone_list.get(Pos);
            // After a good copy, records the entry with its local path in the database and reports
            // the download to the server by id.
            if (!error) {
                // This changes the shared list entry itself, so SearchAct.Ringtone_list now holds
                // the local path for this item.
                m.Path=filePath;
                mydb.insertRingtone(m);
                Update_Download(""+m.id);
                rfile = new File(filePath);
            }
            removeDialog(DIALOG_DOWNLOAD_PROGRESS);

            // A pending set or share takes over from the result message; setRingtone and
            // Share_ringtone clear their flags once the file exists.
            if (isSetRingtone) {
                ImageButton img_set = findViewById(R.id.img_set);
                img_set.performClick();
            }
            else if (isShareRingtone) {
                ImageButton img_share = findViewById(R.id.img_share);
                img_share.performClick();
            } else {
                if (error)
                    ShowSnackbar(txttitle, "Some Error Occur, Please Check Permission");
                else {
                    ShowSnackbar(txttitle, "Ringtone Saved :-" + Environment.DIRECTORY_DOWNLOADS+"/"+getString(R.string.foldername)
                            +"/"+ fileName);
                    // After more than 5 counted downloads, and while the "rate" preference is
                    // still 0, the rate dialog is shown instead of calling updatedownload.
                    int rate=sharedPreferences.getInt("rate", 0);
                    if (sharedPreferences.getInt("download", 0) > 5 && rate==0){
                        showRateDialog();
                    }
                    else
                        updatedownload();

                }
            }
        }
    }

    /**
     * Sets the local copy as ringtone, notification or alarm; without a local copy it asks to
     * download first and re-clicks itself afterwards.
     */
    public void setRingtone(View view) {
        // From Android M the app needs permission to write system settings; the settings screen is
        // opened with request code 333 and this call ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(SearchPlayerActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + this.getPackageName()));
                startActivityForResult(intent, 333);
                return;
            }
        }
        // Clearing the flag here stops a later download from re-clicking set a second time.
        if (rfile.exists()){
            isSetRingtone=false;
            AlertDialog.Builder a_builder = new AlertDialog.Builder(this);
            // The list position chosen becomes item: 0 ringtone, 1 notification, 2 alarm.
            String[] ringtones={"Set as Ringtone","Set as Notification","Set As Alaram"};
            a_builder.setItems(ringtones, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Uri uri,ringuri;
                    // Duration and artist are read from the file's own metadata and are written
                    // only on Android R and later.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(rfile.getAbsolutePath());
                    String title=SearchAct.Ringtone_list.get(Pos).Name;
                    String duration=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String artist=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, rfile.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, title);
                    values.put(MediaStore.MediaColumns.SIZE, rfile.length());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) {
                        values.put(MediaStore.MediaColumns.ARTIST, artist);
                        values.put(MediaStore.MediaColumns.DURATION, duration);
                    }
                    String selection = "";
                    String[] SelArg ={};
                    // From Q rows are matched by RELATIVE_PATH "Download/<folder>/" with a
                    // trailing separator, so every file in the folder is returned and the loop
                    // below picks one by name; before Q the DATA column is matched to the exact
                    // file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        SelArg = new String[]{Environment.DIRECTORY_DOWNLOADS + File.separator +
                                getString(R.string.foldername) + File.separator};
                        ringuri = MediaStore.Files.getContentUri("external");
                        selection = MediaStore.Files.FileColumns.RELATIVE_PATH+"=?";
                    }
                    else {
                        SelArg = new String[]{rfile.getAbsolutePath()};
                        ringuri = MediaStore.Audio.Media.getContentUriForPath(rfile.getAbsolutePath());
                        selection = MediaStore.MediaColumns.DATA+"=?";
                    }
                    // The query must return a cursor; getCount is called on it without a null
                    // check.
                    Cursor c = getContentResolver().query(ringuri, null, selection, SelArg, null);
                    // uri stays null when no row's DISPLAY_NAME equals rfile's name.
                    if (c.getCount() != 0) {
                        uri = null;
                        while (c.moveToNext()) {
                            int nameIndex = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                            String displayName = c.getString(nameIndex);
                            // Matches the exact name of the saved file. The loop stops at the first
                            // match.
                            if (displayName.equals(rfile.getName())) {
                                int idIndex = c.getColumnIndex(MediaStore.MediaColumns._ID);
                                long id = c.getLong(idIndex);
                                uri = ContentUris.withAppendedId(ringuri, id);
                                break;
                            }
                        }
                        // The same row is marked as music and given exactly one of the ringtone,
                        // notification or alarm flags before RingtoneManager makes it the system
                        // default of that type.
                        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                        if (item==0) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            getContentResolver().update(uri, values,selection,SelArg);
                            RingtoneManager.setActualDefaultRingtoneUri(SearchPlayerActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
                        }
                        else if (item==1) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, false);
                            getContentResolver().update(uri, values, selection, SelArg);
                            RingtoneManager.setActualDefaultRingtoneUri(SearchPlayerActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
                        }else if (item==2) {
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION,false);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                            getContentResolver().update(uri, values, selection, SelArg);
                            RingtoneManager.setActualDefaultRingtoneUri(SearchPlayerActivity.this, RingtoneManager.TYPE_ALARM, uri);
                        }
                        ShowSnackbar(txttitle, "Ringtone Set Successfully");
                    }
                        else
                        ShowSnackbar(txttitle, "No file found in ->"+Environment.DIRECTORY_DOWNLOADS+File.separator+getString(R.string.foldername));
                    c.close();

                }
            });
            a_builder.show();
        }
        else {
            // Saying yes sets isSetRingtone and clicks the download button, so DownloadFileAsync
            // clicks img_set again once it finishes.
            new AlertDialog.Builder(this)
                    .setTitle("Set As Ringtone")
                    .setMessage("Download Ringtone First Before Set,Download?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isSetRingtone = true;
                            findViewById(R.id.Img_Download).performClick();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isSetRingtone = false;
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    /**
     * Shares the downloaded copy through ACTION_SEND with its MediaStore content URI; without a
     * local copy it offers to download first and re-clicks share afterwards.
     */
    public void Share_ringtone(View view){
            if (rfile.exists()) {
                isShareRingtone=false;
                Uri uri;
                Uri ringuri;
                Cursor c ;
                String selection="";
                String[] SelArg = {};
                // The row lookup is the same as in setRingtone: by folder from Q on, by exact path
                // before.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    SelArg = new String[]{Environment.DIRECTORY_DOWNLOADS + File.separator +
                            getString(R.string.foldername) + File.separator};
                    ringuri = MediaStore.Files.getContentUri("external");
                    selection = MediaStore.Files.FileColumns.RELATIVE_PATH+"=?";
                }
                else {
                    SelArg = new String[]{rfile.getAbsolutePath()};
                    ringuri = MediaStore.Audio.Media.getContentUriForPath(rfile.getAbsolutePath());
                    selection = MediaStore.MediaColumns.DATA+"=?";
                }
                c = getContentResolver().query(ringuri, null, selection, SelArg, null);
                if (c.getCount() != 0) {
                    uri = null;
                    while (c.moveToNext()) {
                        int nameIndex = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                        String displayName = c.getString(nameIndex);
                        if (displayName.equals(rfile.getName())) {
                            int idIndex = c.getColumnIndex(MediaStore.MediaColumns._ID);
                            long id = c.getLong(idIndex);
                            uri = ContentUris.withAppendedId(ringuri, id);
                            break;
                        }
                    }
                    // The chooser lets the user pick the target app; the stream is the MediaStore
                    // content URI found above.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/mp3");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, "Share Ringtone File"));
                }
                else
                    ShowSnackbar(txttitle, "No file found in ->"+Environment.DIRECTORY_DOWNLOADS+File.separator+getString(R.string.foldername));
                c.close();
            }
        else {
            // Saying yes sets isShareRingtone so DownloadFileAsync clicks img_share after the
            // download.
            new AlertDialog.Builder(this)
                    .setTitle("Share Ringtone")
                    .setMessage("Download Ringtone First Before Share,Download?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isShareRingtone=true;
                            findViewById(R.id.Img_Download).performClick();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    /**
     * Sets the player's data source and prepares it off the UI thread, then enables the controls
     * and clicks play. It relies on mp being a new, unprepared player and Path pointing at the
     * current item.
     */
    public class Preparing extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Controls stay disabled until onPostExecute, so next, previous and play cannot act on
            // a player that is still preparing.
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
        protected Void doInBackground(Void... voids) {
            // prepare() blocks for network sources, which is why it runs in doInBackground;
            // failures are only printed.
            try {
                mp.setDataSource(Path);
                mp.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Puts back the album and artist text that were replaced by the waiting messages.
            txtalbum.setText(SearchAct.Ringtone_list.get(Pos).A_name);
            txtartist.setText(SearchAct.Ringtone_list.get(Pos).Artist);
            spinner.setVisibility(View.GONE);
            spinner1.setVisibility(View.GONE);
            img_next.setEnabled(true);
            img_play.setEnabled(true);
            img_pre.setEnabled(true);
            // The duration sets both the total-time label and the seek bar maximum, in
            // milliseconds.
            txttotaltime.setText(Gettime(mp.getDuration()));
            seekbar.setMax(mp.getDuration());
            // Registered after prepare() has returned, it updates the bar and total time if a
            // prepared callback arrives later.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    seekbar.setMax(mp.getDuration());
                    txttotaltime.setText(Gettime(mp.getDuration()));
                }
            });
            // Setting the tag to "1" before the click makes BtnPlayRing take its start branch, so
            // playback begins on its own.
            img_play.setTag("1");
            img_play.performClick();
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task frees its player.
            mp.release();
            super.onCancelled();
        }
    }

    /**
     * Reports a download to the server through the Retrofit service from BaseActivity, sending
     * category, thread "download" and the entry id; without a network it only shows a snackbar,
     * and request failures are only printed.
     */
    private void Update_Download(final String id) {
        if (Utils.getInstance().isInternetAvailable(base)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("category",Constants.Cat);
            map.put("thread","download");
            map.put("id",""+id);
            base.apiService.updateDownload(map).enqueue(new Callback<Download_Response>() {
                @Override
                public void onResponse(Call<Download_Response> call, Response<Download_Response> response) {
                    if (response.isSuccessful()) {
                        Download_Response server_response = response.body();

                    }
                }
                @Override
                public void onFailure(Call<Download_Response> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
        else {
            Utils.getInstance().showSnackBar(txttitle,"No Internet Connection");
        }
    }

    /**
     * Callback from AdsViewed; it starts the preparation that Prepare leaves out when it shows a
     * full-screen ad.
     */
    @Override
    public void onViewComplated() {
        new Preparing().execute();
    }
    private NativeAd nativeAd;
    /**
     * Requests a native ad with the unit id from the natve string resource and places it in
     * fl_adplaceholder; it runs on create and on every next and previous.
     */
    private void refreshAd() {
    AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.natve));

    builder.forNativeAd(
            new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    // isDestroyed exists from API 17, so below that only isFinishing and
                    // isChangingConfigurations are checked.
                    boolean isDestroyed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = SearchPlayerActivity.this.isDestroyed();
                    }
                    // An ad arriving after the screen has closed or while it is being recreated is
                    // destroyed and not shown.
                    if (isDestroyed || SearchPlayerActivity.this.isFinishing() || SearchPlayerActivity.this.isChangingConfigurations()) {
                        unifiedNativeAd.destroy();
                        return;
                    }
                    // You must call destroy on old ads when you are done with them,
                    // otherwise you will have a memory leak.
                    if (nativeAd!=null)
                        nativeAd.destroy();

                    nativeAd = unifiedNativeAd;
                    // The placeholder's old children are removed, so only the latest ad view is
                    // shown.
                    FrameLayout frameLayout =
                            findViewById(R.id.fl_adplaceholder);
                    NativeAdView adView =
                            (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateNativeAdView(unifiedNativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            });

    // Video ads start muted so they do not play over the ringtone.
    VideoOptions videoOptions =
            new VideoOptions.Builder().setStartMuted(true).build();

    NativeAdOptions adOptions =
            new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

    builder.withNativeAdOptions(adOptions);

    AdLoader adLoader =
            builder
                    .build();

    adLoader.loadAd(new AdRequest.Builder().build());

}

}
