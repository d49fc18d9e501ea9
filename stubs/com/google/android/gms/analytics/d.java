/*
 * A plain stand-in for Google Play services analytics (HitBuilders, short name d; a_2 builds
 * an event hit from its category, action, label and other fields).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class d {

    private d() {
    }

    public static final class a_2 {

        private final Map<String, String> mHit = new HashMap<>();

        public a_2() {
            mHit.put("&t", "event");
        }

        public a_2 a(String category) {
            return a("&ec", category);
        }

        public a_2 b(String action) {
            return a("&ea", action);
        }

        public a_2 c(String label) {
            return a("&el", label);
        }

        public a_2 a(String key, String value) {
            mHit.put(key, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(mHit);
        }
    }
}
