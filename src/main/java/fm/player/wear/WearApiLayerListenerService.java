/*
 * Wearable listener service whose every callback, from creation and peer connect or disconnect to
 * data changes and received messages, only writes its argument to the log. None of the handlers
 * forwards, stores or answers anything, so watch traffic arriving here has no further effect.
 */
package fm.player.wear;

import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.e;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.k;

import fm.player.utils.Alog;

public class WearApiLayerListenerService extends WearableListenerService {
    /**
     * The tag differs from the class name, so search logs for "DataLayerListenerService".
     */
    private static final String TAG = "DataLayerListenerService";

    @Override
    public void onCreate() {
        super.onCreate();

        Alog.v(TAG, "WearApiLayerListenerService onCreate ");

    }

    @Override
    public void onPeerConnected(k peer) {
        Alog.v(TAG, "WearApiLayerListenerService onPeerConnected: " + peer);
    }

    @Override
    public void onPeerDisconnected(k peer) {
        Alog.v(TAG, "WearApiLayerListenerService onPeerDisconnected: " + peer);
    }

    @Override
    public void onDataChanged(e dataEvents) {
        Alog.v(TAG, "WearApiLayerListenerService onDataChanged: " + dataEvents);
    }

    @Override
    public void onMessageReceived(j messageEvent) {
        Alog.v(TAG, "WearApiLayerListenerService onMessageReceived: " + messageEvent);
    }

}
