/*
 * A plain stand-in for AppAuth sign-in (argument checks, short name o).
 */
package net.openid.appauth;

import android.text.TextUtils;

public final class o {

    private o() {
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    public static String a(String value, Object message) {
        return b(value, message);
    }

    /**
     * A null value gives IllegalArgumentException here, while AppAuth's own string checks either
     * throw NullPointerException for null or let it through.
     */
    public static String b(String value, Object message) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }

    public static void a(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
