/*
 * A plain stand-in for Google Play services wearable (Node, short name k): a() is its id.
 */
package com.google.android.gms.wearable;

public final class k {

    private final String mId;

    public k(String id) {
        mId = id;
    }

    public String a() {
        return mId;
    }
}
