/*
 * A plain stand-in for Google Play services analytics (Tracker, short name g): sending drops
 * the hit, as there is no analytics service here.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class g {

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
    }
}
