/*
 * Asks the activity to rebuild its options menu; OptionsMenuCompat picks this class only from
 * Honeycomb on.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.app.Activity;

@SuppressLint("NewApi")
public class ModernInvalidator implements OptionsMenuCompat.Invalidator {
    @Override
    public void invalidate(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
