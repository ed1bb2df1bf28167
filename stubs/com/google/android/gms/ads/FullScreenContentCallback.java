/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.FullScreenContentCallback): events of a
 * full-screen (interstitial or rewarded) ad, empty by default.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
