/*
 * Dialog button handler that stores the do-not-ask flag and closes the dialog.
 */
package app.game.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * "No, thanks" button of the rating dialog: never asks again.
 */
public class NoThanksClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;
    public final Dialog dialog;

    public NoThanksClickListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The same key RateClickListener sets; the code that decides whether to show the dialog
        // reads it.
        editor.putBoolean("dontshowagain", true).apply();
        dialogInterface.dismiss();
    }
}
