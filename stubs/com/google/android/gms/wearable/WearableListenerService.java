/*
 * A plain stand-in for Google Play services wearable (WearableListenerService): a service whose
 * callbacks the wearable layer would call; no watch is connected here.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null here, where the library returns its wearable layer binder.
        return null;
    }

    public void onPeerConnected(k peer) {
    }

    public void onPeerDisconnected(k peer) {
    }

    public void onDataChanged(e dataEvents) {
    }

    public void onMessageReceived(j messageEvent) {
    }
}
