// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services sign-in, not served by Maven
// Central). The account signed in through the sign-in screen is kept while the process runs.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored here, unlike the real library, which signs in with them.
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Tasks.forException(new Exception("Sign-in cancelled"));
        }
        signedInAccount = new GoogleSignInAccount(id);
        return Tasks.forResult(signedInAccount);
    }
}
