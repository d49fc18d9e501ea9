/*
 * A plain stand-in for Google Play services (ConnectionResult): the outcome of connecting to
 * Play services. No registry serves Play services under these names.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /** The error code. */
    public final int c_3;

    public ConnectionResult(int errorCode) {
        c_3 = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + c_3 + "}";
    }
}
