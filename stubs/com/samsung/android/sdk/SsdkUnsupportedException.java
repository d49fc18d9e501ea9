/*
 * A plain stand-in for Samsung's rich-notification SDK (SsdkUnsupportedException).
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    private final int mType;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
