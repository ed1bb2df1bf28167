// Stand-in for Play services' sign-in screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity):
// it signs the local player in at once and returns the result to the caller.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_ID, "local_player"));
        finish();
    }
}
