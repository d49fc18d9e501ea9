/*
 * A plain stand-in for Google Play services analytics (GoogleAnalytics, short name c): there
 * is no analytics service here; hits are dropped.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class c {

    private static c sInstance;

    private c() {
    }

    public static synchronized c a(Context context) {
        if (sInstance == null) {
            sInstance = new c();
        }
        return sInstance;
    }

    /** The app's tracker. */
    public g b() {
        return new g();
    }
}
