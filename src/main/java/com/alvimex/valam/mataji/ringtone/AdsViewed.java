/*
 * Single-method callback interface; implementers receive onViewComplated when a caller signals
 * that an ad view has finished.
 */
package com.alvimex.valam.mataji.ringtone;

public interface AdsViewed {

    void onViewComplated();
}
