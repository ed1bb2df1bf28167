/*
 * Cancel handler for the terms dialog; cancelling, such as with the back button, ends the
 * activity.
 */
package app.preference;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling the terms dialog closes the activity, like refusing.
 */
public class LicenseCancelListener implements DialogInterface.OnCancelListener {
    public final Activity activity;

    public LicenseCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
