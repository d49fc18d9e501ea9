/*
 * A plain stand-in for AppAuth sign-in (the store of pending requests, short name n):
 * a maps a state to its request, b to the intent that takes the response.
 */
package net.openid.appauth;

import android.app.PendingIntent;

import java.util.HashMap;
import java.util.Map;

public final class n {

    private static n sInstance;

    public final Map<String, d> a = new HashMap<>();
    public final Map<String, PendingIntent> b = new HashMap<>();

    private n() {
    }

    public static synchronized n a() {
        if (sInstance == null) {
            sInstance = new n();
        }
        return sInstance;
    }
}
