/*
 * A plain stand-in for Google Play services (the activity that manages a client's life cycle,
 * short name bw).
 */
package com.google.android.gms.internal;

import android.app.Activity;

public final class bw {

    public final Activity a;

    public bw(Activity activity) {
        a = activity;
    }
}
