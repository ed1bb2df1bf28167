/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), which Maven Central does not serve.
 * There is no ad network: initialization happens once per application and only records that it happened,
 * which setting the muted state needs. The muted state is kept for whoever asks.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";
    private static Context initializedApp;
    private static boolean appMuted;

    /** A repeat call for the same application skips initialization. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != initializedApp) {
            initializedApp = app;
            Log.i(TAG, "Initializing on calling thread");
        }
    }

    public static synchronized void setAppMuted(boolean muted) {
        if (initializedApp == null) {
            throw new IllegalStateException("MobileAds.initialize() must be called prior to setting app muted state.");
        }
        appMuted = muted;
    }

    public static synchronized boolean isAppMuted() {
        return appMuted;
    }
}
