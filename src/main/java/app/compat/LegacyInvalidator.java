package app.compat;

import android.app.Activity;

/**
 * Selected below SDK level 11, where invalidating does nothing.
 */
public class LegacyInvalidator implements OptionsMenuCompat.Invalidator {
    @Override
    public void invalidate(Activity activity) {
        // Empty method, nothing to do
    }
}
