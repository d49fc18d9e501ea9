/*
 * A plain stand-in for Google Play services measurement (the measurement service, short name
 * aj): g_3 is the app's analytics object, f takes user properties; there is no analytics service
 * here, so nothing is sent.
 */
package com.google.android.gms.measurement.internal;

import android.content.Context;

public final class aj {

    private static aj sInstance;

    public final com.google.firebase.a.a_2 g_3;
    public final Properties f = new Properties();

    private aj() {
        g_3 = new com.google.firebase.a.a_2(this);
    }

    public static synchronized aj a(Context context) {
        if (sInstance == null) {
            sInstance = new aj();
        }
        return sInstance;
    }

    public static final class Properties {
        /** Sets a user property under an origin. */
        public void a(String origin, String name, String value) {
        }
    }
}
