/*
 * A plain stand-in for Google Play services (GoogleAuthUtil, short name a_2): there is no
 * Google account service here, so no token is ever given.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class a_2 {

    private a_2() {
    }

    /** An OAuth token for the account and scopes. */
    public static String a(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        throw new GoogleAuthException("no Google account service is available");
    }
}
