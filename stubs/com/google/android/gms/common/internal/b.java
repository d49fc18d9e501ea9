/*
 * A plain stand-in for Google Play services (argument checks, short name b).
 */
package com.google.android.gms.common.internal;

public final class b {

    private b() {
    }

    public static void b(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }
}
