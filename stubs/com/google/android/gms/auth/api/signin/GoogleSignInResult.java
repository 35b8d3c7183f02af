// Stand-in for Google Sign-In's result: never successful, no account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}
