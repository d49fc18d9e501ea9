/*
 * A plain stand-in for Google Play services wearable (DataApi, short name d): no watch data layer is
 * here, so a put fails with an error status.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

public final class d {

    d() {
    }

    /** Puts a data item. */
    public com.google.android.gms.common.api.d<a_2> a(c client, PutDataRequest request) {
        return new com.google.android.gms.common.api.d<>(new a_2(new Status(Status.ERROR)));
    }

    /** The result of a put. */
    public static final class a_2 {
        private final Status mStatus;

        a_2(Status status) {
            mStatus = status;
        }

        public Status a() {
            return mStatus;
        }
    }
}
