/*
 * A plain stand-in for the Cast companion library (its helpers, short name d).
 */
package com.google.android.libraries.cast.companionlibrary.a;

public final class d {

    private d() {
    }

    /** The object, which must not be null. */
    public static <T> T a(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }
}
