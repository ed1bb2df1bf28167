package app.core;

import android.content.Context;

import com.google.android.gms.instantapps.InstantApps;

/**
 * Tells whether the code runs inside the instant app.
 */
public final class InstantAppUtils {
    private InstantAppUtils() {
    }

    public static boolean isInstantApp(Context context) {
        return InstantApps.isInstantApp(context);
    }
}
