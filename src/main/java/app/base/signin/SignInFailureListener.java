/*
 * Failure listener attached to a Play Games request; it only logs, leaving the activity's state as
 * it was.
 */
package app.base.signin;

import android.util.Log;

import app.base.BaseActivity;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a signed-in Play Games request that failed.
 */
public class SignInFailureListener implements OnFailureListener
{
    public final BaseActivity activity;

    public SignInFailureListener(BaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e)
    {
        // The activity's class name in the message tells which screen made the request.
        Log.e(BaseActivity.TAG, "Play Games request failed in " + activity.getLocalClassName(), e);
    }
}
