/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoadCallback): receives a loaded ad.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }
}
