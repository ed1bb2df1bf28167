/*
 * Dialog button handler that records that the terms were accepted.
 */
package app.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Accepting the terms stores pref_license_accepted, so the dialog does not come back. The menu that
 * shows the dialog passes no activity: it stays open underneath.
 */
public class LicenseAcceptListener implements DialogInterface.OnClickListener {
    public final SharedPreferences prefs;
    public final Activity activity;

    public LicenseAcceptListener(SharedPreferences prefs, Activity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the preference is written; activity is kept but not used here.
        prefs.edit().putBoolean("pref_license_accepted", true).apply();
    }
}
