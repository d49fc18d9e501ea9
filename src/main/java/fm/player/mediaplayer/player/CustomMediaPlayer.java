/*
 * Wraps one framework MediaPlayer and passes its events to a single listener. After setDataSource
 * and prepareAsync, the prepared callback sets mPrepared and applies the stored speed. While
 * mPrepared is false, getters return 0 instead of asking the player. start posts a tick on the
 * main looper that reports the position every second. The tick keeps reposting itself only while
 * the player plays, and pause, stop, reset, release, completion and error all remove it. The
 * static helpers decide by file extension whether a URL is MP3 or MP4/AAC audio.
 */
package fm.player.mediaplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's player: plays a local file or a stream through the framework's MediaPlayer, applies
 * the playback speed and the audio effects that the settings ask for, and reports to a
 * CustomMediaPlayerListener, with the position every second while playing.
 */
public class CustomMediaPlayer {

    /**
     * Interval between onPlaying reports: the tick reposts itself this many milliseconds later.
     */
    private static final int PLAYING_TICK_MILLIS = 1000;

    private final MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Bound to the main looper, so tick callbacks reach the listener on the main thread whichever
     * thread calls start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CustomMediaPlayerListener mListener;
    private float mSpeed = 1f;
    /**
     * Set only in onPrepared and cleared by a new source, stop, reset, release and errors; getters
     * use it to avoid querying a player that is not prepared.
     */
    private boolean mPrepared;
    private SurfaceTexture mSurfaceTexture;

    private final Runnable mPlayingTick = new Runnable() {
        @Override
        public void run() {
            // Once the player stops playing the tick does not repost, so the loop ends itself even
            // without removeCallbacks.
            if (mPrepared && mPlayer.isPlaying()) {
                if (mListener != null) {
                    mListener.onPlaying(CustomMediaPlayer.this, mPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(this, PLAYING_TICK_MILLIS);
            }
        }
    };

    public CustomMediaPlayer(CustomMediaPlayerListener listener) {
        mListener = listener;
        // The stream type is set once here, before any data source, because MediaPlayer applies it
        // at prepare time.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before applySpeed because applySpeed does nothing until the player is
                // prepared; a speed chosen earlier takes effect here.
                mPrepared = true;
                applySpeed();
                if (mListener != null) {
                    mListener.onPrepared(CustomMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mPlayingTick);
                if (mListener != null) {
                    mListener.onCompletion(CustomMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false from onError makes MediaPlayer call onCompletion next, so a
                // listener that doesn't handle the error also gets a completion.
                mPrepared = false;
                mHandler.removeCallbacks(mPlayingTick);
                return mListener != null && mListener.onError(CustomMediaPlayer.this, what, extra);
            }
        });
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onSeekComplete(CustomMediaPlayer.this);
                }
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mListener != null) {
                    mListener.onBufferingUpdate(CustomMediaPlayer.this, percent);
                }
            }
        });
    }

    /**
     * Files that the speed player handles: MP3, and MP4/AAC audio.
     */
    public static boolean isFileTypeSupported(String url) {
        // The check is by extension only, so an MP3 served under a ".php" URL counts as
        // unsupported.
        return isFileMP3(url) || isFileMP4_AAC(url);
    }

    private static boolean isFileMP3(String url) {
        return "mp3".equals(extension(url));
    }

    public static boolean isFileMP4_AAC(String url) {
        String extension = extension(url);
        return "m4a".equals(extension) || "mp4".equals(extension) || "aac".equals(extension) || "m4b".equals(extension);
    }

    private static String extension(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        // An opaque URI has no path, so the whole string is searched for the dot.
        if (path == null) {
            path = url;
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public void setDataSource(Context context, Uri uri, String userAgent) throws IOException {
        // A new source needs a new prepare, so getters return 0 until onPrepared fires again.
        mPrepared = false;
        // The User-Agent header is sent only for http and https URIs with a non-null agent; local
        // files and content URIs go without headers.
        if (userAgent != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", userAgent);
            mPlayer.setDataSource(context, uri, headers);
        } else {
            mPlayer.setDataSource(context, uri);
        }
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
        // Removing first means repeated start calls leave one tick loop running, not several.
        mHandler.removeCallbacks(mPlayingTick);
        mHandler.post(mPlayingTick);
    }

    public void pause() {
        mHandler.removeCallbacks(mPlayingTick);
        mPlayer.pause();
    }

    public void stop() {
        mHandler.removeCallbacks(mPlayingTick);
        mPlayer.stop();
        // A stopped MediaPlayer has to be prepared again before it plays, so the flag goes back to
        // false.
        mPrepared = false;
    }

    public void reset() {
        mHandler.removeCallbacks(mPlayingTick);
        mPlayer.reset();
        mPrepared = false;
    }

    public void release() {
        mHandler.removeCallbacks(mPlayingTick);
        // The listener is dropped before releasing, so callbacks arriving late find no listener;
        // the object is not usable after this.
        mListener = null;
        mPrepared = false;
        mPlayer.release();
    }

    public void seekTo(int milliseconds) {
        // A negative position is clamped to 0 before seeking.
        mPlayer.seekTo(Math.max(0, milliseconds));
    }

    public boolean isPlaying() {
        // Returns false before preparation rather than asking the framework player.
        return mPrepared && mPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return mPrepared ? mPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mPrepared ? mPlayer.getVideoHeight() : 0;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        // Wraps the texture in a new Surface on each call; null detaches video output.
        mPlayer.setSurface(surfaceTexture != null ? new Surface(surfaceTexture) : null);
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Speeds outside 0.5 to 3 are brought into that range.
     */
    public void setSpeed(float speed) {
        // The speed is clamped: 4 becomes 3 and 0.25 becomes 0.5. It is stored even when it can't
        // be applied yet.
        mSpeed = Math.max(0.5f, Math.min(3f, speed));
        applySpeed();
    }

    public float getSpeed() {
        return mSpeed;
    }

    private void applySpeed() {
        // PlaybackParams exists only from API 23; on older devices the stored speed is kept but
        // audio plays at normal speed.
        if (mPrepared && Build.VERSION.SDK_INT >= 23) {
            boolean playing = mPlayer.isPlaying();
            mPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
            if (!playing && mPlayer.isPlaying()) {
                // setting the speed starts a paused player: keep it paused
                mPlayer.pause();
            }
        }
    }

    /**
     * A boosted player plays at full volume; otherwise at three quarters, leaving the boost room.
     */
    public void setVolumeBoost(boolean volumeBoost) {
        // The volume applies to both channels; without the boost it is 0.75, so turning the boost
        // on raises the volume by a third.
        float volume = volumeBoost ? 1f : 0.75f;
        mPlayer.setVolume(volume, volume);
    }

    /**
     * Skipping silence and reducing noise work on the decoded samples, which only the native
     * speed player (the jni-mpg123-sonic library behind Sonic) gives; without it the audio plays
     * unchanged.
     */
    public void setSilenceSkip(boolean silenceSkip) {
    }

    /**
     * Like setSilenceSkip, this body is empty, so the flag has no effect on playback.
     */
    public void setReduceNoise(boolean reduceNoise) {
    }

}
