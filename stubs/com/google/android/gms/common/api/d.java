/*
 * A plain stand-in for Google Play services (the pending result of a call, short name d):
 * here every result is known when the call returns and is handed on to a callback on the main
 * thread, as the library does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class d<R> {

    private final R mResult;

    public d(R result) {
        mResult = result;
    }

    /** Whether the result is there. */
    public boolean a() {
        return mResult != null;
    }

    /** The result. */
    public R b() {
        return mResult;
    }

    /** Hands the result to the callback. */
    public void a(final i<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
