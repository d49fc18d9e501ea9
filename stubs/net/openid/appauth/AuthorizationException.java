/*
 * A plain stand-in for AppAuth sign-in (AuthorizationException).
 */
package net.openid.appauth;

import android.content.Intent;

import org.json.JSONObject;

public final class AuthorizationException extends Exception {

    public static final String EXTRA_EXCEPTION = "net.openid.appauth.AuthorizationException";

    public AuthorizationException(String message) {
        super(message);
    }

    /** The error of the intent, or null. */
    public static AuthorizationException a(Intent intent) {
        String message = intent.getStringExtra(EXTRA_EXCEPTION);
        return message == null ? null : new AuthorizationException(message);
    }

    /** As JSON. */
    public JSONObject a() {
        JSONObject json = new JSONObject();
        l.b(json, "errorDescription", getMessage());
        return json;
    }
}
