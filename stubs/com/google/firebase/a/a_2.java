/*
 * A plain stand-in for Firebase analytics (FirebaseAnalytics, short name a_2): there is no
 * analytics service here, so events and user properties are dropped.
 */
package com.google.firebase.a;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.aj;

public final class a_2 {

    public final aj a;

    public a_2(aj service) {
        a = service;
    }

    /** Logs an event. */
    public void a(String name, Bundle params) {
    }

    /** Sets a user property. */
    public void a(String name, String value) {
    }
}
