/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.appopen.AppOpenAd). There is no ad network:
 * a load succeeds at once, and show() displays nothing and reports the ad shown, then dismissed. An ad
 * shows only once.
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class AppOpenAd extends FullScreenAdStandIn {
    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback loadCallback) {
        // Calls onAdLoaded inside this call, before load returns, unlike the real library, which
        // fetches the ad and calls back later.
        loadCallback.onAdLoaded(new AppOpenAd());
    }

    public void show(Activity activity) {
        showOnce(null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
