package app.preference;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvorix.shooter.gui.MenuActivity;

/**
 * Accepting the terms stores pref_license_accepted, so the dialog does not come back. Given an
 * activity, it then opens the menu in its place.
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
        prefs.edit().putBoolean("pref_license_accepted", true).apply();
        if (activity != null) {
            activity.startActivity(new Intent(activity, MenuActivity.class));
            activity.finish();
        }
    }
}
