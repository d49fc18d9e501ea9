/*
 * A plain stand-in for Google Play services wearable (Asset): b is its bytes.
 */
package com.google.android.gms.wearable;

public final class Asset {

    public final byte[] b;

    private Asset(byte[] data) {
        b = data;
    }

    public static Asset a(byte[] data) {
        return new Asset(data);
    }
}
