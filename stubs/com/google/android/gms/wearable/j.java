/*
 * A plain stand-in for Google Play services wearable (MessageEvent, short name j): a() is its path,
 * b() its data.
 */
package com.google.android.gms.wearable;

public final class j {

    private final String mPath;
    private final byte[] mData;

    public j(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String a() {
        return mPath;
    }

    public byte[] b() {
        return mData;
    }
}
