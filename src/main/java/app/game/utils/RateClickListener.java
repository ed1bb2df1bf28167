/*
 * Dialog button handler that marks the rating as done, tries to open the store page, and closes
 * the dialog.
 */
package app.game.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.util3.StoreLinks;

/**
 * "Rate" button of the rating dialog: opens the store page and never asks again.
 */
public class RateClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;
    public final Dialog dialog;
    public final Context context;

    public RateClickListener(SharedPreferences.Editor editor, Dialog dialog, Context context) {
        this.editor = editor;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Stored before the store is opened, so the user is not asked again even if no app can
        // open the page.
        editor.putBoolean("dontshowagain", true).apply();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(StoreLinks.storePageUrl(context, null, null, null))));
        } catch (ActivityNotFoundException e) {
            // A missing store app is only logged; the dialog is still dismissed below.
            e.printStackTrace();
        }
        dialogInterface.dismiss();
    }
}
