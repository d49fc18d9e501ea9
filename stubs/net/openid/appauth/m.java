/*
 * A plain stand-in for AppAuth sign-in (its logger, short name m).
 */
package net.openid.appauth;

import android.util.Log;

public final class m {

    private static final String TAG = "AppAuth";

    private m() {
    }

    /**
     * Always logs. AppAuth's Logger drops messages below the level the tag is loggable at.
     */
    public static void a(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void b(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }
}
