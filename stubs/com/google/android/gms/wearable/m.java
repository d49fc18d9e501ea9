/*
 * A plain stand-in for Google Play services wearable (PutDataMapRequest, short name m): a is its data
 * map, a() the request.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;

public final class m {

    public final h a = new h();
    private final String mPath;

    private m(String path) {
        mPath = path;
    }

    public static m a(String path) {
        return new m(path);
    }

    public PutDataRequest a() {
        return new PutDataRequest(mPath, new HashMap<>(a.a));
    }
}
