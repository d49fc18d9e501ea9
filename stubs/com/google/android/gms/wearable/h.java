/*
 * A plain stand-in for Google Play services wearable (DataMap, short name h): a holds the values.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;

public final class h {

    public final HashMap<String, Object> a = new HashMap<>();

    public void a(String key, String value) {
        a.put(key, value);
    }

    public void a(String key, long value) {
        a.put(key, value);
    }
}
