/*
 * A plain stand-in for Google Play services cast (MediaStatus): b is the media item that the
 * receiver plays.
 */
package com.google.android.gms.cast;

public final class MediaStatus {

    public final MediaInfo b;

    public MediaStatus(MediaInfo mediaInfo) {
        b = mediaInfo;
    }
}
