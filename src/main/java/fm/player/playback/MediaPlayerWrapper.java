/*
 * Wraps one CustomMediaPlayer and, on every control call, asks castManager() whether to send the
 * call to it or to the cast manager, so a new setPlaybackLocation value takes effect on the next
 * call without rebuilding anything. The player reports back through the CustomMediaPlayerListener
 * methods here, which pass each event on to the MediaPlayerWrapperListener and also watch the
 * video size. Setup order matters: call setUserAgent before setDataSourceRemote, and
 * setCastMediaInfo before prepareAsync when casting. stop, reset, release, the surface, the video
 * size and the audio effect settings always act on the local player, whatever the location.
 */
package fm.player.playback;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.e;

import java.io.IOException;

import fm.player.App;
import fm.player.mediaplayer.player.CustomMediaPlayer;
import fm.player.mediaplayer.player.CustomMediaPlayerListener;

/**
 * The one player of the playback service, for one episode. It plays on the device through a
 * CustomMediaPlayer; the speed controls work when the episode allows speed and its file type is
 * one that the speed player takes (getSpeed() is 0 otherwise). At playback location 1 (cast; 0 is
 * the device) prepare, start, pause, seek, isPlaying, position and duration go to the cast manager
 * instead: prepare hands it the cast media info with the episode's known duration.
 */
public class MediaPlayerWrapper implements CustomMediaPlayerListener {

    private final Context mContext;
    private final MediaPlayerWrapperListener mListener;
    private final CustomMediaPlayer mPlayer;
    /**
     * Fixed at construction: false when no EpisodeHelper was given, when the helper disallows
     * speed, or when isFileTypeSupported rejects its URL.
     */
    private final boolean mSpeedPlayer;
    /**
     * The helper's duration, or 0 without a helper; only prepareAsync uses it, handing it to the
     * cast manager.
     */
    private final int mEpisodeDuration;
    /**
     * Read only inside setDataSourceRemote, so it must be set before that call; it is null until
     * then.
     */
    private String mUserAgent;
    /**
     * Starts at 0; any value other than 1 keeps every routed call on the local player.
     */
    private int mPlaybackLocation;
    private MediaInfo mCastMediaInfo;
    /**
     * Last size passed to onVideoSizeChanged; both start at 0, so an audio-only stream that stays
     * 0 by 0 never triggers it.
     */
    private int mLastVideoWidth;
    private int mLastVideoHeight;

    public MediaPlayerWrapper(Context context, MediaPlayerWrapperListener listener, EpisodeHelper episodeHelper) {
        mContext = context;
        mListener = listener;
        mPlayer = new CustomMediaPlayer(this);
        // Both conditions are needed: an episode that allows speed but whose URL type isn't
        // supported still gets no speed control.
        mSpeedPlayer = episodeHelper != null && episodeHelper.isSpeedAllowed()
                && CustomMediaPlayer.isFileTypeSupported(episodeHelper.getEpisodeUrl());
        mEpisodeDuration = episodeHelper != null ? episodeHelper.duration : 0;
    }

    /** The cast manager when playing at the cast location, else null. */
    private e castManager() {
        // Evaluated afresh on every call rather than cached, so the routed methods below always
        // follow the current location.
        return mPlaybackLocation == 1 ? App.getCastManager(mContext) : null;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setPlaybackLocation(int playbackLocation) {
        mPlaybackLocation = playbackLocation;
    }

    public int getPlaybackLocation() {
        return mPlaybackLocation;
    }

    public void setCastMediaInfo(MediaInfo castMediaInfo) {
        mCastMediaInfo = castMediaInfo;
    }

    public void setDataSourceLocal(Context context, Uri uri) throws IOException {
        // Local sources are opened with a null user agent; setUserAgent only affects remote URLs.
        mPlayer.setDataSource(context, uri, null);
    }

    public void setDataSourceRemote(String url) throws IOException {
        mPlayer.setDataSource(mContext, Uri.parse(url), mUserAgent);
    }

    public void prepareAsync() {
        if (castManager() != null) {
            // The cast side gets the media info set earlier and the duration taken at
            // construction; the local player is not prepared in this branch.
            castManager().loadMedia(mCastMediaInfo, mEpisodeDuration);
        } else {
            mPlayer.prepareAsync();
        }
    }

    public void start() {
        if (castManager() != null) {
            castManager().play();
        } else {
            mPlayer.start();
        }
    }

    public void pause() {
        if (castManager() != null) {
            castManager().pause();
        } else {
            mPlayer.pause();
        }
    }

    /**
     * Unlike pause, this has no cast branch and always stops the local player.
     */
    public void stop() {
        mPlayer.stop();
    }

    public void reset() {
        mPlayer.reset();
    }

    public void release() {
        mPlayer.release();
    }

    public void seekTo(int milliseconds) {
        if (castManager() != null) {
            castManager().seek(milliseconds);
        } else {
            mPlayer.seekTo(milliseconds);
        }
    }

    public boolean isPlaying() {
        return castManager() != null ? castManager().G == 2 : mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return castManager() != null ? castManager().getCurrentMediaPosition() : mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return castManager() != null ? castManager().getMediaDuration() : mPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public SurfaceTexture getSurfaceTexture() {
        return mPlayer.getSurfaceTexture();
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mPlayer.setSurfaceTexture(surfaceTexture);
    }

    public boolean isSpeedPlayer() {
        return mSpeedPlayer;
    }

    public float getSpeed() {
        // Returns 0 without asking the player when speed is unavailable.
        return mSpeedPlayer ? mPlayer.getSpeed() : 0;
    }

    public void setSpeed(float speed) {
        // Silently ignored when speed is unavailable, so callers need not check isSpeedPlayer
        // first.
        if (mSpeedPlayer) {
            mPlayer.setSpeed(speed);
        }
    }

    public void setVolumeBoost(boolean volumeBoost) {
        mPlayer.setVolumeBoost(volumeBoost);
    }

    public void setSilenceSkip(boolean silenceSkip) {
        mPlayer.setSilenceSkip(silenceSkip);
    }

    public void setReduceNoise(boolean reduceNoise) {
        mPlayer.setReduceNoise(reduceNoise);
    }

    @Override
    public void onPrepared(CustomMediaPlayer mp) {
        // The listener hears onPrepared before the size check, so any onVideoSizeChanged it
        // receives comes after.
        mListener.onPrepared();
        checkVideoSize();
    }

    @Override
    public void onCompletion(CustomMediaPlayer mp) {
        mListener.onCompletion();
    }

    @Override
    public boolean onError(CustomMediaPlayer mp, int what, int extra) {
        // Passes the player's error codes on with a null exception; returning true tells the
        // player the error was handled here.
        mListener.handleError(this, what, extra, null);
        return true;
    }

    @Override
    public void onSeekComplete(CustomMediaPlayer mp) {
        mListener.onSeekComplete();
    }

    @Override
    public void onBufferingUpdate(CustomMediaPlayer mp, int percent) {
        mListener.onBufferingUpdate(percent);
    }

    @Override
    public void onPlaying(CustomMediaPlayer mp, long millis) {
        // The reported time is not used; each playing tick only rechecks the video size, so a size
        // that becomes known or changes during playback is still reported.
        checkVideoSize();
    }

    private void checkVideoSize() {
        int width = mPlayer.getVideoWidth();
        int height = mPlayer.getVideoHeight();
        // Fires only on a change: with 0 by 0 stored, a 1280 by 720 stream fires once, at
        // onPrepared or the first tick, and later ticks with the same size stay silent.
        if (width != mLastVideoWidth || height != mLastVideoHeight) {
            mLastVideoWidth = width;
            mLastVideoHeight = height;
            mListener.onVideoSizeChanged(width, height);
        }
    }
}
