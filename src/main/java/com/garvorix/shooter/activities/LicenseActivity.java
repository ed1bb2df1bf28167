/*
 * Shows a license dialog and moves to MenuActivity once the user accepts it. Acceptance is kept in
 * the default shared preferences under "pref_license_accepted", so later launches skip the dialog
 * and go straight to the menu. Denying or cancelling only closes the activity.
 */
package com.garvorix.shooter.activities;

import android.preference.PreferenceManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvorix.shooter.R;

public class LicenseActivity extends Activity
{
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("pref_license_accepted", false)) {
            // Already accepted license, open menu
            startActivity(new Intent(this, MenuActivity.class));
            finish();
            // Returning here keeps the dialog from being built on an activity that is already
            // finishing.
            return;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts 10 dp to pixels from the screen density; at 480 dpi this gives 480 / 160 * 10 =
        // 30 px.
        int paddingInPx = (int) (displayMetrics.densityDpi / 160f * 10f);
        TextView textView = new TextView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
        textView.setText(R.string.license_overview);
        try {
            // Lets links inside the license text be tapped; if this fails, the error is only
            // logged and the dialog still shows.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder licenseAlertBuilder = new AlertDialog.Builder(this);
        licenseAlertBuilder.setView(textView);
        licenseAlertBuilder.setTitle(R.string.title_license);
        // With cancelling off, back presses and outside taps do not dismiss the dialog, so the
        // user must pick a button; the cancel listener still finishes the activity if a cancel
        // happens anyway.
        licenseAlertBuilder.setCancelable(false);
        licenseAlertBuilder.setPositiveButton(R.string.button_accept,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        prefEditor.putBoolean("pref_license_accepted", true);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the flag already reads as true when the menu starts.
                        prefEditor.apply();

                        openGameIntent(LicenseActivity.this);
                    }
                });
        licenseAlertBuilder.setNegativeButton(R.string.button_deny,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LicenseActivity.this.finish();
                    }
                });
        licenseAlertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LicenseActivity.this.finish();
            }
        });
        licenseAlertBuilder.show();
    }

    /**
     * Starts the menu and finishes the given activity so that back does not return to it.
     */
    static void openGameIntent(Activity activity) {
        Intent playIntent = new Intent(activity, MenuActivity.class);
        activity.startActivity(playIntent);
        activity.finish();
    }
}
