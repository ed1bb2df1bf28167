/*
 * Success listener for a Play Games request that returns a screen's intent; it starts that screen
 * from the activity.
 */
package app.base.signin;

import android.content.Intent;

import app.base.BaseActivity;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Opens the Play Games screen whose intent a signed-in request returned.
 */
public class SignInSuccessListener implements OnSuccessListener<Intent>
{
    /**
     * Request code for the Play Games screens; BaseActivity.onActivityResult does not handle it,
     * since it differs from RC_SIGN_IN.
     */
    public static final int RC_GAMES_UI = 9004;

    public final BaseActivity activity;

    public SignInSuccessListener(BaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Intent intent)
    {
        activity.startActivityForResult(intent, RC_GAMES_UI);
    }
}
