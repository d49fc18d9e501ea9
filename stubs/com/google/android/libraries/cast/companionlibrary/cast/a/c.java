/*
 * A plain stand-in for the Cast companion library (the cast consumer, short name c).
 */
package com.google.android.libraries.cast.companionlibrary.cast.a;

import android.support.v7.media.g;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public interface c {
    void onCastAvailabilityChanged(boolean castPresent);

    void onCastDeviceDetected(g.g_2 info);

    void onConnected();

    void onDisconnected();

    void onConnectionFailed(ConnectionResult result);

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onApplicationConnectionFailed(int errorCode);

    void onApplicationDisconnected(int errorCode);

    void onApplicationStopFailed(int errorCode);

    void onRemoteMediaPlayerStatusUpdated();

    void onRemoteMediaPlayerMetadataUpdated();

    void onMediaLoadResult(int statusCode);

    void onSeekCompleted();

    void onVolumeChanged(double value, boolean isMute);

    void onDataMessageReceived(String message);

    void onDataMessageSendFailed(int errorCode);

    void onFailed(int resourceId, int statusCode);
}
