/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), which Maven Central does not serve.
 * There is no ad network: initialization only records that it happened, which setting the muted state needs.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setAppMuted(boolean muted) {
        if (!initialized) {
            throw new IllegalStateException("MobileAds.initialize() must be called prior to setting app muted state.");
        }
    }
}
