/*
 * Alert dialog with a sign-in title and an inflated layout. Its sign-in button calls
 * BaseActivity.signIn on the callback and closes the dialog; a Cancel button only dismisses.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.base.BaseActivity;

import com.garvorix.shooter.R;

public class SignInDialog extends AlertDialog
{
  public SignInDialog(Context context, SignInCallback callback)
  {
    super(context);

    setTitle(R.string.common_signin_button_text);

    // Inflated with no parent, then attached through setView.
    View layout = getLayoutInflater().inflate(R.layout.google_play_services_login_dialog_layout, null);
    this.setView(layout);

    layout.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The callback must be a BaseActivity, or this cast throws ClassCastException when the
        // button is tapped.
        BaseActivity activity = (BaseActivity) callback;
        activity.signIn();

        dismiss();
      }
    });

    setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
  }
}
