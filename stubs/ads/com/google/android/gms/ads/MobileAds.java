/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served to this build): only the
 * members this app calls. It serves no ad; every load ends as a load with no fill would.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
