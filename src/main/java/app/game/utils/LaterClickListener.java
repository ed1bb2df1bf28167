/*
 * Dialog button handler that only closes the dialog.
 */
package app.game.utils;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * "Later" button of the rating dialog: closes it; the launch count goes on.
 */
public class LaterClickListener implements DialogInterface.OnClickListener {
    public final Dialog dialog;

    public LaterClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Nothing is stored, so the rating dialog can be offered again on a later launch.
        dialogInterface.dismiss();
    }
}
