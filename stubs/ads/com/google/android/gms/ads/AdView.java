/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads is not served to this build): only the
 * members this app calls. It serves no ad; every load ends as a load with no fill would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot that stays empty: no ad is ever loaded into it. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
    }
}
