/*
 * A plain stand-in for Google Play services wearable (NodeApi, short name l): no watch is connected
 * here, so the node list is empty.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.c;

import java.util.Collections;
import java.util.List;

public final class l {

    l() {
    }

    /** The connected nodes. */
    public com.google.android.gms.common.api.d<a_2> a(c client) {
        return new com.google.android.gms.common.api.d<>(new a_2(Collections.<k>emptyList()));
    }

    public static final class a_2 {
        private final List<k> mNodes;

        a_2(List<k> nodes) {
            mNodes = nodes;
        }

        public List<k> b() {
            return mNodes;
        }
    }
}
