/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served to this build): only the
 * members this app calls. It serves no ad; every load ends as a load with no fill would.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
