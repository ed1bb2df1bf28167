/*
 * Dialog button handler for refusing the terms.
 */
package app.preference;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Refusing the terms closes the activity; nothing is stored, so the dialog comes back next time.
 */
public class LicenseRefuseListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public LicenseRefuseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
