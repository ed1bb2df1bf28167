/*
 * Chooses once, at class load, an Invalidator that rebuilds an activity's options menu from
 * Honeycomb on and does nothing on older levels.
 */
package app.compat;

import android.app.Activity;
import android.os.Build;

public class OptionsMenuCompat {
    public interface Invalidator {
        void invalidate(Activity activity);
    }

    public static final Invalidator invalidator =
            SdkVersion.getSdkLevel() >= Build.VERSION_CODES.HONEYCOMB ? new ModernInvalidator() : new LegacyInvalidator();
}
