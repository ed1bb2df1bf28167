/*
 * Static helpers over the Play instant-apps check, used by the sign-in check and the start-up.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.instantapps.InstantApps;

/**
 * Tells whether the code runs inside the instant app, and stops the start-up when the instant-app data
 * migration fails.
 */
public final class InstantAppUtils {
    private InstantAppUtils() {
    }

    public static boolean isInstantApp(Context context) {
        return InstantApps.isInstantApp(context);
    }

    /** Stops the start-up: the instant-app data migration could not be guarded. */
    public static void fail(Throwable e) {
        // Wraps the cause in an unchecked exception so any caller can throw it without declaring
        // it.
        throw new RuntimeException(e);
    }
}
