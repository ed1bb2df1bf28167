/*
 * Holds the sound setting and hint count for subclasses that implement load; saveHints is the only
 * writer here.
 */
package app.core.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.garvorix.shooter.R;

/**
 * Settings loaded from the preferences when created and again on each attach. The hint count is
 * stored together with a check value that load compares it with.
 */
public abstract class BaseSettings {
    public boolean soundEnabled;
    public int hintsCount;

    public BaseSettings(Context context) {
        // load runs from the constructor, before a subclass's field initializers, so any
        // initializer on a field load sets would overwrite the loaded value.
        load(context);
    }

    public BaseSettings() {
    }

    public abstract void load(Context context);

    public void attach(Context context) {
        load(context);
    }

    /** Adds added to the hint count and stores the count with its check value. */
    public void saveHints(Context context, int added) {
        // A negative added spends hints; the sum is stored as is, with no bound.
        hintsCount += added;
        // apply writes in the background; the new count is already in hintsCount for this object.
        // The check value is computed from the new count, so the pair always changes together.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(context.getString(R.string.pref_hints_count_key), hintsCount)
                .putInt(context.getString(R.string.pref_sound_volume_key),
                        Float.valueOf((hintsCount + 4.235f) * 5.4325f).hashCode())
                .apply();
    }
}
