/*
 * Stand-in for Google Play Instant (com.google.android.gms.instantapps.InstantApps), which no registry
 * serves. The installed app is never an instant app below API 26; from 26 on the platform says so.
 */
package com.google.android.gms.instantapps;

import android.content.Context;
import android.os.Build;

public final class InstantApps {
    private InstantApps() {
    }

    public static boolean isInstantApp(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
    }

    public static InstantAppsClient getInstantAppsClient(Context context) {
        return new InstantAppsClient(context);
    }
}
