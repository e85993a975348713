package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Stand-in for Google sign-in: the account the user picked, as the sign-in screen hands it back
 * in its result Intent under GoogleSignIn.EXTRA_ACCOUNT.
 */
public class GoogleSignInAccount implements Serializable {
    private final String idToken;
    private final String email;

    public GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
