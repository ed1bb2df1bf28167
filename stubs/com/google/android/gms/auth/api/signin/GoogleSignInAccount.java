// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Play services sign-in): a local player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
