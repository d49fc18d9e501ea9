/*
 * A plain stand-in for Google Play services (UserRecoverableAuthException): field a is the
 * intent that would let the user recover.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    public final Intent a;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        a = intent;
    }
}
