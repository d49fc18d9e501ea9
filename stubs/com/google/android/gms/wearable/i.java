/*
 * A plain stand-in for Google Play services wearable (MessageApi, short name i): listeners are kept;
 * no watch is connected here, so no message arrives and sending reaches nobody.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class i {

    private final List<a_2> mListeners = new CopyOnWriteArrayList<>();

    i() {
    }

    /** The message listener. */
    public interface a_2 {
        void onMessageReceived(j messageEvent);
    }

    public void a(c client, a_2 listener) {
        mListeners.add(listener);
    }

    public void b(c client, a_2 listener) {
        mListeners.remove(listener);
    }

    /** Sends a message to a node. */
    public com.google.android.gms.common.api.d<Status> a(c client, String nodeId, String path) {
        return new com.google.android.gms.common.api.d<>(new Status(Status.ERROR));
    }
}
