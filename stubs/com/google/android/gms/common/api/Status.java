/*
 * A plain stand-in for Google Play services (Status): the status of a call.
 */
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private final int mCode;

    public Status(int code) {
        mCode = code;
    }

    /** Whether the call succeeded. */
    public boolean b() {
        return mCode <= SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mCode + "}";
    }
}
