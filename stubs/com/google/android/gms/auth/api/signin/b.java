/*
 * A plain stand-in for Google Play services (GoogleSignInResult, short name b): a is the
 * status, b the account when it succeeded.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class b {

    public final Status a;
    public final GoogleSignInAccount b;

    public b(Status status, GoogleSignInAccount account) {
        a = status;
        b = account;
    }
}
