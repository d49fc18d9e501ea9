/*
 * A plain stand-in for Google Play services (ResultCallback, short name i).
 */
package com.google.android.gms.common.api;

public interface i<R> {
    void onResult(R result);
}
