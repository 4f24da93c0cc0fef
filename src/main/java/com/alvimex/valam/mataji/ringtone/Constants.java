/*
 * Shared app-wide settings and helpers: the ringtone category sent with list requests, a primary
 * and a backup server address, mutable ad-counter state read by the list screen, a network check,
 * and a helper that adds an AdMob banner to a given container.
 */
package com.alvimex.valam.mataji.ringtone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Constants {

    public static final String Cat = "valam";
    public static final String URL = "https://ringtone.example/";
    public static final String URL1 = "https://backup-host.example/ringtone/";
    
    /**
     * Current server base. The list fragment compares it with URL after a failed request to decide
     * whether to switch to the backup host.
     */
    public static String Path = URL;
    /**
     * Counts successful page loads and item taps. Once it is above ShowAdds (4), each successful
     * page load asks for a full-screen ad. With only page loads, the first four raise it from 1 to
     * 5 and the fifth shows the ad.
     */
    public static int adcount = 1;
    public static int ShowAdds = 4;

    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports connected-or-connecting,
        // available and connected. A null active network gives false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Builds a new smart-size banner using the banner unit id from resources, starts loading it
     * and appends it to the container. Each call adds another banner view.
     */
    public static void Show_Banner(Context ctx, ViewGroup ly) {
        AdView adView;
        adView = new AdView(ctx);
        adView.setAdUnitId(ctx.getString(R.string.ad_mob_banner));
        adView.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        ly.addView(adView);
    }

    public static void Show_Banner_Big(Context ctx, ViewGroup ly) {
        ly.removeAllViews();

    }

}
