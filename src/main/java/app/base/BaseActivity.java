/*
 * Each activity gets a sign-in client in onCreate; every onResume tries a silent sign-in, and
 * startSignIn opens the interactive screen, whose result comes back through onActivityResult. Both
 * paths end in onSignInResult, which sets signedIn and account and then calls the success or
 * failure hook for subclasses. The client getters build Play Games clients from account, so they
 * return null until a sign-in succeeds.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Play Games sign-in for the activities: a silent sign-in on every resume, the sign-in screen on
 * request, and the clients of the signed-in account.
 */
public abstract class BaseActivity extends Activity
{
    public static final String TAG = "BaseActivity";

    /**
     * Request code that onActivityResult matches to recognise the sign-in screen's result.
     */
    public static final int RC_SIGN_IN = 9001;

    public GoogleSignInClient signInClient;

    public GoogleSignInAccount account;

    public boolean signedIn;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here because onResume, which runs after onCreate, uses it at once.
        signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so signing in elsewhere or a token change is picked up when the
        // user returns; passing this ties the listener to the activity's lifecycle.
        signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                onSignInResult(task);
            }
        });
    }

    /** Opens the sign-in screen; its result arrives in onActivityResult. */
    public void startSignIn()
    {
        startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void signIn()
    {
        startSignIn();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, such as the Play Games screens' RC_GAMES_UI, are ignored here.
        if (requestCode == RC_SIGN_IN) {
            // A cancelled sign-in gives an unsuccessful task, so it ends in onSignInFailed.
            onSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    public void onSignInResult(Task<GoogleSignInAccount> task)
    {
        signedIn = task.isSuccessful();
        // account is set only on success, so after a failed attempt the client getters return null
        // again.
        account = signedIn ? task.getResult() : null;
        if (signedIn) {
            Log.d(TAG, "signed in as " + account.getId());
            onSignInSucceeded();
        }
        else {
            Log.d(TAG, "not signed in: " + task.getException());
            onSignInFailed();
        }
    }

    /** Called after every successful sign-in, silent or started by the user. */
    public void onSignInSucceeded()
    {
    }

    /** Called when no account is signed in after a sign-in attempt. */
    public void onSignInFailed()
    {
    }

    /** The saved games of the signed-in account, or null when nobody is signed in. */
    public SnapshotsClient getSnapshotsClient()
    {
        // A new client is built on each call for the account signed in at that time.
        return account == null ? null : Games.getSnapshotsClient(this, account);
    }

    public LeaderboardsClient getLeaderboardsClient()
    {
        return account == null ? null : Games.getLeaderboardsClient(this, account);
    }

    public AchievementsClient getAchievementsClient()
    {
        return account == null ? null : Games.getAchievementsClient(this, account);
    }
}
