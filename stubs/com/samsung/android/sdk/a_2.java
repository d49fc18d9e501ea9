/*
 * A plain stand-in for Samsung's rich-notification SDK (the vendor check, short name a_2): this is no
 * Samsung device, so the SDK is never used.
 */
package com.samsung.android.sdk;

public final class a_2 {

    private a_2() {
    }

    /** Whether the device is a Samsung one. */
    public static boolean a() {
        return false;
    }
}
