/*
 * Part of the Google Mobile Ads stand-in, no class of the real library: what its full-screen ads
 * (interstitial, rewarded, app-open) share. There is no ad network, so an ad displays nothing: showing
 * reports the ad shown, then dismissed, and an ad shows only once.
 */
package com.google.android.gms.ads;

public abstract class FullScreenAdStandIn {
    private FullScreenContentCallback callback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports the ad shown, runs what happens while it is on screen (if anything), then reports it dismissed. */
    protected void showOnce(Runnable whileShown) {
        if (shown) {
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (whileShown != null) {
            whileShown.run();
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
