/*
 * Lazily builds one process-wide MediaSession, wires MediaSessionCallbackApi21 to it and flags it
 * to handle transport controls and media buttons. The two setters record a PlaybackService and an
 * AutoMediaBrowserService. Release tears the session down only when both references are null, so
 * each holder should clear its reference before calling release. After a release, the next
 * getInstance builds a new session.
 */
package fm.player.playback;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;

import fm.player.auto.AutoMediaBrowserService;
import fm.player.utils.Alog;

public class MediaSessionHelper {

    private final static String TAG = "MediaSessionHelper";

    /**
     * Null until the first getInstance call, and reset to null by a successful release.
     */
    private static MediaSessionHelper sHelper = null;

    private Context mContext = null;
    private MediaSession mSession = null;

    private PlaybackService mPlaybackService = null;
    private AutoMediaBrowserService mAutoService = null;

    private MediaSessionHelper(Context context) {

        mContext = context.getApplicationContext();
        mSession = new MediaSession(context.getApplicationContext(), "MediaSessionInstance");
        mSession.setCallback(new MediaSessionCallbackApi21(mContext));
        mSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);

        // keep skip next/previous controls fixed instead of moving them to overflow
        Bundle extras = new Bundle();
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true);
        extras.putBoolean("com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true);

        mSession.setExtras(extras);

        Alog.v(TAG, "setCallback");
    }

    public static MediaSessionHelper getInstance(Context context) {

        if (sHelper == null) {

            sHelper = new MediaSessionHelper(context);
        }

        return sHelper;
    }

    /**
     * Creates the helper, and with it the session, if none exists yet.
     */
    public static MediaSession getMediaSession(Context context) {

        return getInstance(context).mSession;
    }

    public void release() {

        Alog.v(TAG, "MediaSession release" + " mPlaybackService == null: " + (mPlaybackService == null) + " mAutoService == null: " + (mAutoService == null));

        if (mPlaybackService == null && mAutoService == null) {
            Alog.v(TAG, "MediaSession release");

            mSession.release();
            sHelper = null;
        }
    }

    /**
     * Pass null to drop this holder's claim before calling release.
     */
    public void setAutoService(AutoMediaBrowserService autoService) {

        mAutoService = autoService;
    }

    public void setPlaybackService(PlaybackService playbackService) {

        mPlaybackService = playbackService;
    }
}
