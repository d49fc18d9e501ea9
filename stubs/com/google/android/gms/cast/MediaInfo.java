/*
 * A plain stand-in for Google Play services cast (MediaInfo and its Builder): the media item sent
 * to a receiver; e is its metadata.
 */
package com.google.android.gms.cast;

public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;
    private final String mContentType;
    private final int mStreamType;
    public final MediaMetadata e;

    MediaInfo(String contentId, String contentType, int streamType, MediaMetadata metadata) {
        mContentId = contentId;
        mContentType = contentType;
        mStreamType = streamType;
        e = metadata;
    }

    public String getContentId() {
        return mContentId;
    }

    public static final class Builder {
        private final String mContentId;
        private String mContentType;
        private int mStreamType;
        private MediaMetadata mMetadata;

        public Builder(String contentId) {
            mContentId = contentId;
        }

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            mStreamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mMetadata = metadata;
            return this;
        }

        public MediaInfo build() {
            // Nothing is checked here, so a missing content type or an unset stream type still
            // builds, unlike Play services, which throws IllegalArgumentException.
            return new MediaInfo(mContentId, mContentType, mStreamType, mMetadata);
        }
    }
}
