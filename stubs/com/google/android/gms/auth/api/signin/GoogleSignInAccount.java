/*
 * A plain stand-in for Google Play services (GoogleSignInAccount): e is the account's token.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    public final String e;

    public GoogleSignInAccount(String token) {
        e = token;
    }
}
