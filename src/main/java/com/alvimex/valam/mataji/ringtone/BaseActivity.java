package com.alvimex.valam.mataji.ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvimex.valam.mataji.ringtone.network.ApiClient;
import com.alvimex.valam.mataji.ringtone.network.ApiInterface;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shared base of every screen: the ringtone service, the progress dialog, snackbars, the
 * full-screen ad, the storage permission and the download count behind the rate prompt.
 */
public class BaseActivity extends AppCompatActivity {

    public ApiInterface apiService;
    public SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        getclient();
    }

    /**
     * Builds the service for the current ApiClient.BASE_URL.
     */
    public void getclient() {
        apiService = ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Only one progress dialog shows at a time, so two lists loading together share it.
     */
    public void showProgress() {
        if (!CustomProgress.getInstance().isShowing()) {
            CustomProgress.getInstance().showProgress(this, false);
        }
    }

    public void dismissProgress() {
        CustomProgress.getInstance().hideProgress();
    }

    /**
     * A list can report before its view is on screen, where a snackbar finds no parent, so the
     * snackbar waits until the view is attached.
     */
    public void ShowSnackbar(final View view, final String msg) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Utils.getInstance().showSnackBar(view, msg);
            }
        });
    }

    /**
     * Loads and shows an interstitial. Once it is closed, or when none can be loaded or shown,
     * an AdsViewed activity is told so that it can go on.
     */
    public void Show_FullAdd(final Activity activity) {
        InterstitialAd.load(activity, getString(R.string.ad_mob_full), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adViewed(activity);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                adViewed(activity);
                            }
                        });
                        interstitialAd.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        adViewed(activity);
                    }
                });
    }

    private void adViewed(Activity activity) {
        if (activity instanceof AdsViewed) {
            ((AdsViewed) activity).onViewComplated();
        }
    }

    /**
     * From API 29 MediaStore writes into Downloads without any storage permission.
     */
    public boolean checkPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
    }

    /**
     * Counts one more saved ringtone toward the rate prompt.
     */
    public void updatedownload() {
        sharedPreferences.edit().putInt("download", sharedPreferences.getInt("download", 0) + 1).apply();
    }

    /**
     * "Rate Now" stores the rating, so the prompt is not shown again, and opens the app's store
     * page. "Later" leaves it to a later download.
     */
    public void showRateDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Rate Us")
                .setMessage("Do you like these ringtones? Please rate the app.")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sharedPreferences.edit().putInt("rate", 1).apply();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.setNativeAd(nativeAd);
    }
}
