/*
 * Completion listener for a sign-out request; it resets the activity's sign-in fields.
 */
package app.base;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Finishes a sign-out: the activity no longer has a signed-in account.
 */
public class SignOutCallback implements OnCompleteListener<Void>
{
    public final BaseActivity activity;

    public SignOutCallback(BaseActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Void> task)
    {
        Log.d(BaseActivity.TAG, "signOut(): " + (task.isSuccessful() ? "success" : "failed"));
        // The fields are cleared whether the sign-out succeeded or failed, so the activity then
        // behaves as signed out.
        activity.signedIn = false;
        activity.account = null;
    }
}
