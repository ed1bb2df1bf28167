// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Play services sign-in).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}
