/*
 * Runs episode playback as an Android service. Action intents arrive in onStartCommand, which
 * drives prepare, play, pause, seek, next and stop on a MediaPlayerWrapper; the wrapper reports
 * back through onPrepared, onSeekComplete, onCompletion and handleError. The current episode is
 * held in the static sEpisodeHelper and the running service in sInstance, so the static queries
 * work without binding. Every state change is persisted and pushed to the event bus, the
 * foreground notification, the remote control, widgets and content observers. Handlers run
 * progress updates, position saves and history uploads, and a cast callback moves playback between
 * the device and a cast receiver.
 */
package fm.player.playback;

import android.app.Notification;
import android.app.SearchManager;
import android.app.Service;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.media.g;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.cast.a.c;
import com.google.android.libraries.cast.companionlibrary.cast.a.d;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.analytics.FA;
import fm.player.analytics.GAUtils;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.common.ChannelUtils;
import fm.player.data.io.models.AudioEffects;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.UiState;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.IOHelper;
import fm.player.utils.NotificationsUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ParallelAsyncTask;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ProgressUtils;
import com.squareup.seismic.ShakeDetector;
import fm.player.widget.WidgetManager;
import fm.player.widget.WidgetProvider;

import java.io.File;
import java.io.IOException;

/**
 * Serves as its own player listener, so the wrapper created in prepare calls back into this
 * instance, and as the shake listener that the sleep-timer shake detector calls through hearShake.
 */
public class PlaybackService extends Service implements MediaPlayerWrapperListener, ShakeDetector.Listener {
    /**
     * Used by onPrepared to drop a saved start position that lies within the last 30 s: for a 3
     * 600 000 ms episode, any start above 3 570 000 ms restarts from 0 unless ignoreIfCloseToEnd
     * is set.
     */
    public static final int CLOSE_TO_END_MILLISECONDS = 30000;
    /**
     * Used by onCompletion: completion counts as a real end, and the episode is marked played,
     * only when less than 5 s of the duration remains.
     */
    public static final int MARK_PLAYED_CLOSE_TO_END_MILLISECONDS = 5000;
    private static final String TAG = PlaybackService.class.getSimpleName();
    /**
     * One id is shared by startForeground, notify and cancel, so every update replaces the same
     * notification and stop removes it.
     */
    private static final int NOTIFICATION_ID = 123;
    /**
     * Interval of the mUpdateProgressTask loop, which runs only while isPlaying() is true.
     */
    private static final int UI_UPDATE_TIME_MILLISECONDS = 1000;
    /**
     * Base period of the saveCurrentTime loop; each tick also credits SAVE_TIME_INTERVAL / 1000 =
     * 5 seconds to the played-time counter.
     */
    private static final int SAVE_TIME_INTERVAL = 5000;
    /**
     * Period of uploadHistoryRunnable, which is first posted from onCreate and then reposts itself
     * while an instance exists.
     */
    private static final int UPLOAD_HISTORY_INTERVAL = 60000;

    /**
     * Set at the end of onCreate and cleared in onDestroy; all static state queries return false
     * or null while it is null.
     */
    private static PlaybackService sInstance;
    /**
     * The episode being prepared or played, kept static so it outlives the service. prepare
     * assigns it, stop and onDestroy clear it, and getEpisodeHelper can restore it from
     * preferences.
     */
    private static EpisodeHelper sEpisodeHelper;
    private PlaybackNotification mPlaybackNotification;
    /**
     * Set by sleepCalled; when true, a later shake goes to the next episode instead of resuming
     * the current one.
     */
    private boolean mSleepAfterCurrentEpisode;
    private Handler mSaveCurrentTimeHandler = new Handler();
    /**
     * Tracks whether startForeground is in effect. updateNotification uses it to choose between
     * startForeground and notify, and the delayed runnables check it before detaching.
     */
    private boolean mInForeground;
    private Bitmap mIconRemoteControl;
    private Bitmap mIconNotification;
    private Bitmap mIconWidget;
    private RemoteControl mRemoteControl;
    private WidgetManager mWidgetManager = new WidgetManager();
    /**
     * Set only when a call pauses playback, so the IDLE call state resumes only sessions that the
     * call itself interrupted.
     */
    private boolean mPausedOnCall;
    private TelephonyManager mTelephonyManager;
    private NotificationManagerCompat mNotificationManager;


    /**
     * Cleared by removeCallbacks and handed out through getWidgetHandler, so callers that post
     * widget progress work share one queue the service can drop.
     */
    private Handler mWidgetProgressbarHandler;


    /**
     * Off-screen image views that act as load targets for ImageFetcher; the bitmaps used are taken
     * from the load listeners, not from these views.
     */
    private ImageView mFakeBigImageView;
    private ImageView mFakeImageView;
    /**
     * Keys of the series and episode images now loading; initImage uses them to avoid starting the
     * same load twice, and the small-image listener accepts a result only if its key matches one
     * of them.
     */
    private String mLoadingSeriesIconKey;
    private String mLoadingEpisodeIconKey;
    /**
     * Key of the image whose bitmaps are now in mIconNotification and mIconWidget; initImage
     * returns early when the current series id already matches it.
     */
    private String mPlayingIconLoadedKey;
    /**
     * Created lazily in sendPlaybackStateUpdate and reused for every PlaybackStateEvent, so
     * setData overwrites the same object each time.
     */
    PlaybackState mPlaybackState;
    private Handler mHeadsetHandler = new Handler();
    private AudioManager mAudioManager;
    private LockManager mLockManager = new LockManager();
    private UnmountReceiver mUnmountReceiver;
    /**
     * Actual player state, written only through setPlayerState so that each change is also
     * persisted for restarts.
     */
    private int mPlayerState = PlaybackState.PLAYER_STATE_NOT_PREPARED;
    /**
     * mIsStreaming and mIsPlayingLocal are set together in prepare from the chosen data source.
     * reload, the stop-on-error paths and the speed-setting check read them.
     */
    private boolean mIsStreaming = false;
    private boolean mIsPlayingLocal = false;
    /**
     * Updated by requestAudioFocus and the focus listener. Resuming after a seek or prepare, the
     * headset-connect handlers and the delayed stop-foreground all depend on it.
     */
    private boolean mHaveAudioFocus = false;

    /**
     * mPrepareStartedAt is stamped before prepareAsync; onPrepared subtracts it to get
     * mPrepareTime, which is sent with each PlaybackStateEvent.
     */
    private long mPrepareStartedAt;
    private long mPrepareTime;
    /**
     * Last user intent (play, pause, forward, rewind, seek), kept separately from mPlayerState.
     * Automatic resumes after calls, focus gain, seek completion or network recovery are skipped
     * when it is USER_INPUT_STATE_PAUSE.
     */
    private int mUserInputState;
    private MediaPlayerWrapper mMediaPlayer;
    /**
     * URL of the episode last passed to prepare. A different URL forces a rebuild of the player;
     * the download events null it to force a rebuild for the same episode.
     */
    private String mPlayingEpisodeUrl;
    // GA
    private PlayedTimeCounter mPlayedTimeCounter = new PlayedTimeCounter();
    private HeadsetConnectionReceiver mHeadsetConnectionReceiver;
    /**
     * Whether saved positions are sent as-is; when false, saveCurrentTime sends 0. onPrepared
     * resets it to true and LoadDoNotTrackPlaybackTask then loads the real value.
     */
    private boolean mTrackPlayPosition = true;
    /**
     * Holds the delayed auto-next; next(boolean, int) clears it first, so only the latest
     * scheduled next can run.
     */
    private Handler mPauseBetweenEpisodesHandler = new Handler();
    /**
     * Queue for mStopForeground and mUpdatePausedNotification; pause, stop and a playing
     * updateNotification remove both before rescheduling.
     */
    private Handler mPauseHandler = new Handler();
    /**
     * Leaves the foreground state 60 s after a pause(true), but only if the player is still paused
     * and audio focus was not regained, so a short interruption keeps the service in the
     * foreground.
     */
    private Runnable mStopForeground = new Runnable() {
        @Override
        public void run() {
            Alog.addLogMessage(TAG, "run: delayed mStopForeground");
            if (isPaused() && !mHaveAudioFocus) {
                Alog.addLogMessage(TAG, "run: delayed mStopForeground stopForeground executed");
                // On API 24 and above STOP_FOREGROUND_DETACH keeps the notification shown. Below
                // that, the notification stays and mUpdatePausedNotification runs 5 s later to
                // replace it.
                if (Build.VERSION.SDK_INT >= 24) {
                    stopForeground(Service.STOP_FOREGROUND_DETACH);
                } else {
                    stopForeground(false);
                    mPauseHandler.postDelayed(mUpdatePausedNotification, 5000);
                }
                mInForeground = false;
                updateNotification();
                updateRemote();
            }
        }
    };

    /**
     * Removes the notification that was tied to the foreground state and posts it again through
     * updateNotification, which now takes the notify path because the service is not playing.
     */
    private Runnable mUpdatePausedNotification = new Runnable() {
        @Override
        public void run() {
            // Skips the swap if playback restarted in the meantime and the service went back to
            // the foreground.
            if (!mInForeground) {
                stopForeground(true);
                updateNotification();
            }
        }
    };

    /**
     * Sends a history upload intent every UPLOAD_HISTORY_INTERVAL. The loop is not removed in
     * onDestroy; it ends at its next run, which still sends one upload and then finds no instance.
     */
    Runnable uploadHistoryRunnable = new Runnable() {
        @Override
        public void run() {
            Alog.v(TAG, "upload history Runnable run: send intent");
            Intent uploadIntent = HistoryIntentService.uploadHistoryIntent(PlaybackService.this);
            startService(uploadIntent);
            if (hasInstance()) {
                Alog.v(TAG, "upload history Runnable run: postDelayed");
                mUploadPlayHistory.postDelayed(uploadHistoryRunnable, UPLOAD_HISTORY_INTERVAL);
            } else {
                Alog.v(TAG, "upload history Runnable run: No instance, end");
            }
        }
    };

    /**
     * Periodic position-save loop, restarted by play, actionSavePosition and the cast playing
     * state. It also feeds the played-time counter and reschedules itself only under the
     * conditions checked below.
     */
    Runnable saveCurrentTime = new Runnable() {
        @Override
        public void run() {
            Alog.addLogMessage(TAG, "Save play position called");
            saveLogs();
            float speed = 1.0F;
            // Played time is credited only while audio is really advancing, locally or on a cast
            // receiver; paused ticks add nothing.
            if (isPrepared() && mMediaPlayer != null && (mMediaPlayer.isPlaying() || isCasting())) {
                String ep = "none";
                String eptit = "none";
                String serTit = "none";
                if (sEpisodeHelper != null) {
                    ep = sEpisodeHelper.isGenericPlayerAudio() ? "generic" : sEpisodeHelper.getEpisodeId();
                    eptit = sEpisodeHelper.isGenericPlayerAudio() ? "generic" : sEpisodeHelper.getEpisodeTitle();
                    serTit = sEpisodeHelper.isGenericPlayerAudio() ? "generic" : sEpisodeHelper.getSeriesId();
                }

                // When the counter belongs to another episode, its time is reported first, so one
                // report never mixes two episodes.
                if (!ep.equals(mPlayedTimeCounter.getEpisodeId())) {
                    reportPlayedTime();
                }
                speed = mMediaPlayer.getSpeed();
                mPlayedTimeCounter.add(SAVE_TIME_INTERVAL / 1000, speed, ep, eptit, mIsStreaming, serTit);
            }

            // Generic audio has no episode row, so no position is saved, but the loop keeps
            // running while prepared so played time is still counted.
            if (sEpisodeHelper != null && sEpisodeHelper.isGenericPlayerAudio()) {
                Alog.addLogMessage(TAG, "Save play position general audio - don't save");
                if (isPrepared()) {
                    Alog.addLogMessage(TAG, "Save play position general audio - schedule next call");
                    mSaveCurrentTimeHandler.postDelayed(saveCurrentTime, SAVE_TIME_INTERVAL);
                }
            } else {
                saveCurrentTime();
                if (isPrepared() && mMediaPlayer != null && (mMediaPlayer.isPlaying() || isCasting())) {
                    // Shortens the delay at higher speeds and never lengthens it: at speed 2.0 the
                    // next save comes after 2500 ms, and at 0.5 it stays at 5000 ms because the
                    // divisor is clamped to 1.
                    float delay = (float) SAVE_TIME_INTERVAL / Math.max(speed, 1.0F);
                    Alog.addLogMessage(TAG, "Save play position schedule next call delay: " + delay);
                    mSaveCurrentTimeHandler.postDelayed(saveCurrentTime, (long) delay);
                }
            }
        }
    };
    /**
     * Last values shown in the notification. mUpdateProgressTask compares new values with them so
     * the notification is rebuilt only on a visible change, and updateNotification reads them.
     */
    private long mLastTimeProgressUpdated;
    private int mCurrentProgress;
    private int mCurrentTimeMinutes;
    private int mRemainingTimeMinutes;
    /**
     * Receives the large lock-screen image. The bitmap is copied before it is handed to the remote
     * control, and a missing image falls back to the bundled widget thumbnail so the lock screen
     * still shows art.
     */
    private ImageFetcher.ImageFetcherLoadListener mBigImageFetcherLoadListener = new ImageFetcher.ImageFetcherLoadListener() {
        @Override
        public void imageLoaded(Bitmap bitmap, String seriesId) {
            Alog.addLogMessage(TAG, "initImage:  big imageLoaded: seriesId: " + seriesId + " is bitmap null ? " + (bitmap == null));
            mIconRemoteControl = ImageUtils.copyBitmap(bitmap);

            if (mRemoteControl != null) {
                mRemoteControl.setRemoteControlPlayingIcon(mIconRemoteControl);
            }
            updateRemote();
        }

        @Override
        public void imageNotFound(String seriesId) {
            Alog.addLogMessage(TAG, "initImage:  big imageNotFound: seriesId: " + seriesId);
            mIconRemoteControl = ImageUtils.copyBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.widget_thumbnail_new));
            if (mRemoteControl != null) {
                mRemoteControl.setRemoteControlPlayingIcon(mIconRemoteControl);
            }
            updateRemote();
        }
    };
    /**
     * Time of a completion that happened while streaming offline. A NetworkStateChangedEvent
     * within 60 s of it resumes playback; prepare and that resume reset it to 0.
     */
    private long mOnCompletedCalledWhileOffline;
    /**
     * Receives the small image used for the notification and the widget. Remote control,
     * notification and widget are refreshed whether or not the result is accepted.
     */
    private ImageFetcher.ImageFetcherLoadListener mImageFetcherLoadListener = new ImageFetcher.ImageFetcherLoadListener() {
        @Override
        public void imageLoaded(Bitmap bitmap, String seriesId) {
            Alog.addLogMessage(TAG, "initImage:  imageLoaded: seriesId: " + seriesId + " is bitmap null ? " + (bitmap == null)
                    + " mLoadingSeriesIconKey: " + mLoadingSeriesIconKey + " mLoadingEpisodeIconKey: " + mLoadingEpisodeIconKey);
            // A result is taken only when it is non-null and its key matches a pending load, so a
            // late image from an earlier episode cannot replace the current one.
            if (bitmap != null && ((mLoadingSeriesIconKey != null && mLoadingSeriesIconKey.equals(seriesId))
                    || (mLoadingEpisodeIconKey != null && mLoadingEpisodeIconKey.equals(seriesId)))) {
                Alog.addLogMessage(TAG, "initImage:  imageLoaded: set bitmap for notification");
                mIconNotification = ImageUtils.copyBitmap(bitmap);
                int width = getResources().getDimensionPixelSize(R.dimen.resizable_widget_image_size);
                int height = getResources().getDimensionPixelSize(R.dimen.resizable_widget_image_size);
                // The widget gets its own copy scaled to the resizable widget size, which
                // getWidgetBitmap returns.
                mIconWidget = Bitmap.createScaledBitmap(bitmap, width, height, true);
                mPlayingIconLoadedKey = seriesId;
                // Clearing both pending keys lets initImage start a new load later;
                // mPlayingIconLoadedKey now blocks repeats for this key.
                mLoadingSeriesIconKey = null;
                mLoadingEpisodeIconKey = null;
            } else {
                Alog.addLogMessage(TAG, "initImage:  imageLoaded: bitmap is null or loadingIcon key is null or series id is different ");
            }

            updateRemote();
            updateNotification();
            WidgetProvider.updateWidget(getContext(), -1);
        }

        @Override
        public void imageNotFound(String seriesId) {
            Alog.addLogMessage(TAG, "initImage:  imageNotFound: seriesId: " + seriesId);
            updateRemote();
            updateNotification();
            WidgetProvider.updateWidget(getContext(), -1);
        }
    };
    private Handler mUpdateProgressHandler = new Handler();
    /**
     * A single event object is reused for progress and buffering posts, so each setData call
     * overwrites the previous values.
     */
    private Events.ProgressUpdateEvent mProgressUpdateEvent = new Events.ProgressUpdateEvent();
    /**
     * Last buffering percent posted; repeated reports of the same percent are dropped.
     */
    private int mBufferingPrevious = 0;

    /**
     * Progress loop: each run posts a ProgressUpdateEvent, refreshes the notification when a shown
     * value changes, and reschedules itself every second while playing.
     */
    private Runnable mUpdateProgressTask = new Runnable() {
        public void run() {
            if (isPrepared()) {
                int currentDuration;
                // While paused the player position is not read; the cached
                // sEpisodeHelper.currentPosition is reused, which the playing branch keeps
                // current.
                if (mMediaPlayer != null && (mMediaPlayer.isPlaying() || isCasting())) {
                    currentDuration = mMediaPlayer.getCurrentPosition();
                    sEpisodeHelper.currentPosition = currentDuration;
                } else {
                    currentDuration = sEpisodeHelper.currentPosition;
                }

                int totalDuration = mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
                int progress = ProgressUtils.getProgressPercentage(currentDuration, totalDuration);
                float speed = mMediaPlayer != null ? mMediaPlayer.getSpeed() : 0;

                // At or past the end nothing is posted, so a finished episode does not report zero
                // or negative remaining time.
                if (currentDuration < totalDuration) {
                    int currentTimeMinutes = ProgressUtils.milliSecondsToMinutes(currentDuration);
                    int remainingTimeMinutes = ProgressUtils.milliSecondsToMinutes(totalDuration - currentDuration);
                    String remainingTime = ProgressUtils.milliSecondsToTimer(totalDuration - currentDuration);
                    String elapsedTime = ProgressUtils.milliSecondsToTimer(currentDuration);
                    Alog.v(TAG, "ProgressUpdateEvent Progress updating current position: " + currentDuration + " total duration: " + totalDuration + " progress: " + progress + " state " + mPlayerState);
                    de.greenrobot.event.EventBus.getDefault().post(mProgressUpdateEvent.setData(sEpisodeHelper.getEpisodeId(), progress, elapsedTime, remainingTime,
                            currentDuration, totalDuration - currentDuration, totalDuration));
                    if (mCurrentTimeMinutes != currentTimeMinutes || mRemainingTimeMinutes != remainingTimeMinutes || mCurrentProgress != progress) {
                        // progress has changed by one minute or by one percent
                        mCurrentProgress = progress;
                        mCurrentTimeMinutes = currentTimeMinutes;
                        mRemainingTimeMinutes = remainingTimeMinutes;
                        mLastTimeProgressUpdated = System.currentTimeMillis();
                        Alog.v(TAG, "progress changed: " + progress + " - call update notification");
                        updateNotification();
                    }
                }

                if (isPlaying()) {
                    // Running again
                    mUpdateProgressHandler.removeCallbacks(mUpdateProgressTask);
                    // Removing before posting keeps a single loop alive even though play, seek
                    // completion and sendPlaybackStateUpdate each post this task as well.
                    mUpdateProgressHandler.postDelayed(mUpdateProgressTask, UI_UPDATE_TIME_MILLISECONDS);
                }
            }
        }
    };

    /**
     * Pauses on ringing or an active call and resumes at IDLE. When casting, the phone state is
     * ignored completely and the superclass is not called.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (isCasting()) {
                Alog.addLogMessage(TAG, "Phone call state changed - isCasting - ignore phone call state");
            } else {
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (isPlaying() || isPreparing()) {
                        if (state == TelephonyManager.CALL_STATE_RINGING) {
                            Alog.addLogMessage(TAG, "Phone call state RINGING - pause");
                        } else {
                            Alog.addLogMessage(TAG, "Phone call state OFFHOOK(dialing, active or on hold), - pause");
                        }
                        // The delayed form keeps the foreground notification for 60 s, so the
                        // service is not demoted during a short call.
                        pause(true);
                        mPausedOnCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    Alog.addLogMessage(TAG, "Phone call state IDLE - play: " + mPausedOnCall);
                    // Resumes only if this listener paused playback, the user has not paused
                    // since, and the player is still paused; a user pause during the call prevents
                    // the automatic restart.
                    if (mPausedOnCall && mUserInputState != PlaybackState.USER_INPUT_STATE_PAUSE && mPlayerState == PlaybackState.PLAYER_STATE_PAUSED) {
                        mPausedOnCall = false;
                        play();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        }
    };

    /**
     * Reacts to audio-focus changes from the system. Each branch updates mHaveAudioFocus, then the
     * notification and remote control are refreshed.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Alog.addLogMessage(TAG, focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ? "AUDIOFOCUS_LOSS_TRANSIENT - pause" : "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK - pause");
                // While casting, sound plays on the receiver, so losing focus only sets a flag;
                // requestAudioFocus later treats that flag as focus already held.
                if (isCasting()) {
                    mAudioFocusLostDuringCasting = true;
                } else {
                    // With the play-over-transient setting on, a transient or duckable loss does
                    // not pause, but mHaveAudioFocus is still cleared.
                    if (!Settings.getInstance(getApplicationContext()).playback().isPlayOverTransient()) {
                        pause(true);
                    }
                }
                mHaveAudioFocus = false;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // A permanent loss gives up the request entirely; play intents must call
                // requestAudioFocus again before playback can resume.
                mAudioManager.abandonAudioFocus(audioFocusChangeListener);
                Alog.addLogMessage(TAG, "AUDIOFOCUS_LOSS - pause");
                if (isCasting()) {
                    mAudioFocusLostDuringCasting = true;
                } else {
                    pause(true);
                }
                mHaveAudioFocus = false;
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Alog.addLogMessage(TAG, "AUDIOFOCUS_GAIN - delay 1 second");
                // Waits 1.5 s before resuming, then resumes only if the user did not pause and the
                // player is paused. Focus is marked held even when no resume happens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mUserInputState != PlaybackState.USER_INPUT_STATE_PAUSE && mPlayerState == PlaybackState.PLAYER_STATE_PAUSED) {
                            Alog.addLogMessage(TAG, "AUDIOFOCUS_GAIN - resume");
                            if (isPaused()) {
                                PlaybackHelper.getInstance(getApplicationContext()).resume();
                            }
                            if (isCasting()) {
                                mAudioFocusLostDuringCasting = false;
                            }
                        }
                        mHaveAudioFocus = true;
                    }
                }, 1500);
            }

            updateNotification();
            updateRemote();
        }
    };
    /**
     * Plays once the Bluetooth audio route is actually on. It polls every 100 ms until then and is
     * cancelled by removeCallbacks or by a Bluetooth disconnect.
     */
    Runnable mDelayPlayAfterBluetooth = new Runnable() {
        @Override
        public void run() {
            Alog.addLogMessage(TAG, "checkBluetooth isBluetoothA2dpOn: " + mAudioManager.isBluetoothA2dpOn());
            if (mAudioManager != null && mAudioManager.isBluetoothA2dpOn()) {
                Alog.addLogMessage(TAG, "bluetooth connected delayed play");
                Alog.saveLogs(getContext());
                play();
            } else {
                mHeadsetHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Time of the last Bluetooth disconnect that happened while paused; a connect within 4 s of it
     * is ignored by HeadsetConnectionReceiver.
     */
    private long mLastBluetoothDisconnectTime = 0;

    //**************** CASTING
    private int mPlaybackLocation;
    /**
     * Set when focus is lost while casting and cleared on focus gain; while set, requestAudioFocus
     * succeeds without asking the system.
     */
    private boolean mAudioFocusLostDuringCasting;
    /**
     * Limits the reconnect call in onApplicationConnectionFailed: it is made only while the
     * counter is zero or below, and the counter is then incremented.
     */
    private int mCastReconnectCounter = 0;
    /**
     * Cast callback passed to the cast manager in onCreate and onDestroy. It moves playback
     * between device (location 0) and receiver (location 1) and turns remote status into local
     * player state.
     */
    private c mAudioCastConsumer = new d() {

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
            Alog.addLogMessage(TAG, "Cast onApplicationConnected was launched: " + wasLaunched + " sessionId: " + sessionId);
            // 1 is the value onCreate and prepare use for cast playback; prepare copies it into
            // each new wrapper.
            mPlaybackLocation = 1;
            if (wasLaunched) {
                Alog.v(TAG, "Cast onApplicationConnected pause() and prepare() ");
                pause();
                // Marking the player not prepared makes the next prepare rebuild the wrapper for
                // the receiver instead of resuming the local player.
                setPlayerState(PlaybackState.PLAYER_STATE_NOT_PREPARED);
                if (sEpisodeHelper == null) {
                    Alog.addLogMessage(TAG, "Cast onApplicationConnected sEpisodeHelper == null");
                    return;
                }
                prepare(sEpisodeHelper, false);
            }
        }


        @Override
        public void onApplicationConnectionFailed(int errorCode) {
            Alog.addLogMessage(TAG, "Cast onApplicationConnectionFailed, error code: " + errorCode + " reconnect counter: " + mCastReconnectCounter);

            // With the counter at zero the reconnect is tried once and the counter becomes 1, so
            // further failures only log.
            if (mCastReconnectCounter <= 0) {
                mCastReconnectCounter++;
                App.getCastManager(getApplicationContext()).o();
            }
        }

        @Override
        public void onApplicationDisconnected(int errorCode) {
            super.onApplicationDisconnected(errorCode);
            Alog.addLogMessage(TAG, "Cast onApplicationDisconnected, error code: " + errorCode);
            chromecastDisconnected();
        }

        @Override
        public void onApplicationStopFailed(int errorCode) {
            super.onApplicationStopFailed(errorCode);
            Alog.addLogMessage(TAG, "Cast onApplicationStopFailed ");
        }

        @Override
        public void onCastDeviceDetected(g.g_2 info) {
            Alog.addLogMessage(TAG, "Cast onCastDeviceDetected ");
        }

        @Override
        public void onConnected() {
            super.onConnected();
            Alog.addLogMessage(TAG, "Cast onConnected ");
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            super.onConnectionFailed(result);
            Alog.addLogMessage(TAG, "Cast onConnectionFailed ");
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Alog.addLogMessage(TAG, "Cast onConnectionSuspended ");
        }

        @Override
        public void onConnectivityRecovered() {
            Alog.addLogMessage(TAG, "Cast onConnectivityRecovered ");
        }

        @Override
        public void onDataMessageReceived(String message) {
            super.onDataMessageReceived(message);
            Alog.addLogMessage(TAG, "Cast onDataMessageReceived " + message);
        }

        @Override
        public void onDataMessageSendFailed(int errorCode) {
            super.onDataMessageSendFailed(errorCode);
            Alog.addLogMessage(TAG, "Cast onDataMessageSendFailed ");
        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            Alog.addLogMessage(TAG, "Cast onDisconnected ");
            chromecastDisconnected();
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            try {
                Alog.addLogMessage(TAG, "Cast onFailed resourceId " + resourceId + " , source: " + getString(resourceId));
            } catch (Exception e) {
                Alog.e(TAG, e.getMessage(), e);
            }
            Alog.addLogMessage(TAG, "Cast onFailed statusCode " + statusCode);
            // Failures during local playback are only logged; while casting, the error text from
            // the resource is shown and playback stops.
            if (mPlaybackLocation == 0) {
                return;
            }
            App.getApp().showToast(getString(resourceId));
            stop();
        }

        @Override
        public void onMediaLoadResult(int statusCode) {
            super.onMediaLoadResult(statusCode);
            // Cast media load completes the same way a local prepare does, so onPrepared applies
            // the start position and seek for both.
            onPrepared();
        }


        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            super.onRemoteMediaPlayerMetadataUpdated();
            Alog.addLogMessage(TAG, "Cast onRemoteMediaPlayerMetadataUpdated ");
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            super.onRemoteMediaPlayerStatusUpdated();
            Alog.addLogMessage(TAG, "Cast onRemoteMediaPlayerStatusUpdated ");
            // Local state is synced from the receiver first; the rest of this method decides
            // whether to adopt the episode the receiver is playing.
            updateCastingStatus();

            try {
                MediaStatus mediaStatus = App.getCastManager(getApplicationContext()).C;
                MediaInfo mediaInfo = mediaStatus != null ? mediaStatus.b : null;
                if (mediaInfo != null) {
                    // The receiver's media info carries the episode as JSON under
                    // "episode_helper"; it is turned back into an EpisodeHelper here.
                    String episodeJson = mediaInfo.e.a("episode_helper");
                    Alog.v(TAG, "Cast onRemoteMediaPlayerStatusUpdated episode_object: " + episodeJson);
                    EpisodeHelper episodeHelper = EpisodeHelper.fromJson(episodeJson);

                    // The remote episode is adopted when there is no local player, the local
                    // player still plays on the device, or the ids differ while the receiver is
                    // not in state 1. Any exception here, including a missing episode, is only
                    // logged.
                    if (mMediaPlayer == null || mMediaPlayer.getPlaybackLocation() == 0 ||
                            (!sEpisodeHelper.getEpisodeId().equals(episodeHelper.getEpisodeId())
                                    && App.getCastManager(getApplicationContext()).G != 1)) {
                        Alog.v(TAG, "Cast onRemoteMediaPlayerStatusUpdated current episode title: " + sEpisodeHelper.getEpisodeTitle());

                        mPlaybackLocation = 1;
                        // The resuming flag makes prepare skip prepareAsync and sync state from
                        // the receiver instead of restarting the media.
                        episodeHelper.setResumingChromecast(true);
                        Alog.v(TAG, "Cast onRemoteMediaPlayerStatusUpdated, resuming chromecast, prepare()");
                        prepare(episodeHelper, false);
                    }
                }
            } catch (Exception e) {
                Alog.e(TAG, e.getMessage());
            }
        }

        @Override
        public void onSeekCompleted() {
            super.onSeekCompleted();
            Alog.addLogMessage(TAG, "Cast onSeekCompleted ");
            // A cast seek completes through the same path as a local one, so play or pause is
            // decided in one place.
            onSeekComplete();
        }

        @Override
        public void onVolumeChanged(double value, boolean isMute) {
            super.onVolumeChanged(value, isMute);
            Alog.addLogMessage(TAG, "Cast onVolumeChanged ");
        }


        // Falls back to local playback after the cast session ends. The episode is prepared again
        // with the user input set to pause, so it loads paused at its saved position.
        private void chromecastDisconnected() {
            // update data and start playback from last known position if playback was casting before
            if (mPlaybackLocation == 0) {
                Alog.v(TAG, "Cast disconnected. Already set local playback");
                return;
            }
            Alog.addLogMessage(TAG, "Cast disconnected. Set play location to local and prepare episode.");
            // set to local playback
            mPlaybackLocation = 0;
            // Together with setting the user input to pause, this forces prepare to rebuild a
            // local wrapper, and onPrepared and onSeekComplete then end in the paused state.
            setPlayerState(PlaybackState.PLAYER_STATE_NOT_PREPARED);
            mUserInputState = PlaybackState.USER_INPUT_STATE_PAUSE;
            if (sEpisodeHelper == null) {
                Alog.addLogMessage(TAG, "Cast disconnected. sEpisodeHelper == null");
                return;
            }
            sEpisodeHelper.setResumingChromecast(false);
            prepare(sEpisodeHelper, false);
        }
    }

    ;
    /**
     * Holds the runnable that turns shake detection off 120 s after sleepCalled; each new sleep
     * call clears it before restarting the window.
     */
    private Handler mShakeToExtendListenerHandler = new Handler();
    /**
     * Replaced on each enableShakeListener after the old one is stopped, so only one detector
     * listens at a time.
     */
    private ShakeDetector mShakeDetector;


    public static boolean isPaused() {
        if (sInstance != null && sInstance.mPlayerState == PlaybackState.PLAYER_STATE_PAUSED) {
            return true;
        }
        return false;
    }

    public static boolean isNotPrepared() {
        if (sInstance != null && sInstance.mPlayerState == PlaybackState.PLAYER_STATE_NOT_PREPARED) {
            return true;
        }
        return false;
    }

    /**
     * Prepared means a wrapper exists and the state is neither NOT_PREPARED nor PREPARING; PAUSED,
     * PLAYING and FINISHED all count. A seek in progress counts as not prepared because seekTo
     * sets PREPARING.
     */
    public static boolean isPrepared() {
        if (sInstance != null && sInstance.mPlayerState != PlaybackState.PLAYER_STATE_NOT_PREPARED
                && sInstance.mPlayerState != PlaybackState.PLAYER_STATE_PREPARING && sInstance.mMediaPlayer != null) {
            return true;
        }
        return false;
    }

    public static boolean isPreparing() {
        if (sInstance != null && sInstance.mPlayerState == PlaybackState.PLAYER_STATE_PREPARING) {
            return true;
        }
        return false;
    }

    /**
     * Reads only the stored state, not the wrapper, so during a seek (state PREPARING) this
     * returns false even if audio is still running.
     */
    public static boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (sInstance != null && sInstance.mMediaPlayer != null) {
                isPlaying = sInstance.mPlayerState == PlaybackState.PLAYER_STATE_PLAYING;
            }
        } catch (IllegalStateException e) {
            Alog.e(TAG, "IllegalStateException in isSubscribed \n" + e.getMessage(), new IllegalStateException(" \n" + e.getMessage()));
            return false;
        }
        return isPlaying;
    }

    /**
     * True only when the player is paused and the last user input was a pause, which separates a
     * user pause from pauses caused by calls or focus loss.
     */
    public static boolean isPausedByUser() {
        return sInstance != null && sInstance.mPlayerState == PlaybackState.PLAYER_STATE_PAUSED && sInstance.mUserInputState == PlaybackState.USER_INPUT_STATE_PAUSE;
    }

    public static boolean isFinished() {
        if (sInstance != null && sInstance.mPlayerState == PlaybackState.PLAYER_STATE_FINISHED) {
            return true;
        }
        return false;
    }

    /**
     * Shows the playing button while preparing as well as playing, unless the user paused;
     * updateNotification uses the same rule to decide isPlaying.
     */
    public static boolean canShowPlayingStateButton() {
        if (sInstance != null
                && (sInstance.mPlayerState == PlaybackState.PLAYER_STATE_PREPARING || sInstance.mPlayerState == PlaybackState.PLAYER_STATE_PLAYING)
                && sInstance.mUserInputState != PlaybackState.USER_INPUT_STATE_PAUSE) {
            return true;
        }
        return false;
    }

    /**
     * mIsPlayingLocal and mIsStreaming are set together in prepare, so for a prepared episode
     * exactly one of them is true.
     */
    public static boolean isPlayingLocal() {
        if (sInstance != null) {
            return sInstance.mIsPlayingLocal;
        }
        return false;
    }

    public static boolean isStreaming() {
        if (sInstance != null && sInstance.mIsStreaming) {
            return true;
        }
        return false;
    }

    public static boolean isChannelPlaying(Uri channelUri) {
        if (sInstance != null && sEpisodeHelper != null && sEpisodeHelper.getChannelUri() != null && sEpisodeHelper.getChannelUri().equals(channelUri)) {
            return true;
        }
        return false;
    }

    public static boolean hasInstance() {
        if (sInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the class, but onCreate and onDestroy write sInstance without that lock.
     */
    public static PlaybackService getInstance() {
        synchronized (PlaybackService.class) {
            return sInstance;
        }
    }


    public static Uri getPlayingChannel() {
        if (sInstance != null && sEpisodeHelper != null) {
            return sEpisodeHelper.getChannelUri();
        }
        return null;
    }

    public static Uri getPlayingEpisode() {
        if (sInstance != null && sEpisodeHelper != null) {
            return sEpisodeHelper.getEpisodeUri();
        }

        return null;
    }

    /**
     * Returns false when no service runs or the URI is null; otherwise compares with the current
     * episode URI, which is null when there is no episode.
     */
    public static boolean isSameEpisode(Uri episodeUri) {
        if (sInstance != null && episodeUri != null) {
            return episodeUri.equals(getPlayingEpisode());
        }

        return false;
    }

    public static String getPlayingEpisodeId() {
        if (sInstance != null) {
            return sInstance.getEpisodeId();
        }

        return "";
    }

    /**
     * Lazily restores the episode from the last saved JSON. An episode that was played to near its
     * end is dropped if the previous service shut down through onDestroy.
     */
    public static EpisodeHelper getEpisodeHelper(Context context) {
        if (sEpisodeHelper == null) {
            sEpisodeHelper = EpisodeHelper.fromJson(PrefUtils.getLastPreparingEpisodeHelperString(context));

            if (sEpisodeHelper != null && sEpisodeHelper.isPlayedAndCloseToTheEnd()) {
                SharedPreferences pref = App.getSharedPreferences(context);
                // onCreate writes false and onDestroy writes true, so the flag stays false only
                // when the process died without onDestroy; a finished episode is then kept. A
                // missing key defaults to true.
                if (pref.getBoolean("PREF_PLAYBACK_CLOSED_CORRECTLY", true)) {
                    // if playback service closed correctly and episode is finished it should not continue in playing
                    sEpisodeHelper = null;
                    return sEpisodeHelper;
                }
            }
            return sEpisodeHelper;
        }
        return sEpisodeHelper;
    }

    public static void setEpisodeHelper(EpisodeHelper episodeHelper) {
        sEpisodeHelper = episodeHelper;
    }

    /**
     * Uses the experimental user-agent setting when it is non-empty, otherwise a fixed default.
     * handleError compares against this value to see whether the fallback was already tried.
     */
    private String getUserAgentDefault() {
        String userAgentDefault = Settings.getInstance(this).getExperimentalUserAgent();
        if (TextUtils.isEmpty(userAgentDefault)) {
            userAgentDefault = "Player FM"; // default user agent to use in communication
        }
        return userAgentDefault;
    }

    /**
     * Desktop browser user-agent string that handleError switches to after a failure with the
     * default agent; onPrepared logs when a prepare succeeds with it.
     */
    private String getUserAgentFallback() {
        return "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the service: marks the shutdown flag as unclean, registers for events and receivers,
     * publishes sInstance, attaches the cast callback and phone listener, and starts the history
     * upload loop.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Alog.addLogMessage(TAG, "onCreate");
        SharedPreferences pref = App.getSharedPreferences(this);
        // Cleared here and set again in onDestroy; getEpisodeHelper reads it to tell a clean
        // shutdown from a killed process.
        pref.edit().putBoolean("PREF_PLAYBACK_CLOSED_CORRECTLY", false).apply();
        de.greenrobot.event.EventBus.getDefault().register(this);

        mPlaybackNotification = new PlaybackNotification();
        mRemoteControl = new RemoteControl(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // WIDGET
        mWidgetProgressbarHandler = new Handler();

        // RECEIVERS
        registerUnmountReceiver();
        registerNoisyAudioStreamReceiver();

        // Published before the cast and telephony registration, so isCasting and the static
        // queries already see this instance in callbacks that may follow.
        sInstance = this;


        // CASTING
        mPlaybackLocation = isCasting() ? 1 : 0;
        // The initial location comes from isCasting just above, so a service started during an
        // active cast session plays on the receiver.
        if (App.getCastManager(getApplicationContext()) != null) {
            App.getCastManager(getApplicationContext()).a(mAudioCastConsumer);
        }

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        mNotificationManager = NotificationManagerCompat.from(this);
        // First upload comes one interval after start; uploadHistoryRunnable then reposts itself.
        mUploadPlayHistory.postDelayed(uploadHistoryRunnable, UPLOAD_HISTORY_INTERVAL);
    }

    /**
     * Dispatches action intents to the playback methods. START_STICKY is returned except on the
     * path that hands a new episode to PlaybackHelper.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Alog.addLogMessage(TAG, "is intent null ? " + (intent == null));
        // A null intent means the system restarted this sticky service. The last episode is
        // restored, with true passed unless the last persisted state was PLAYING.
        if (intent == null) {
            Alog.e(TAG, "onStartCommand intent == null. Service restored after it was killed by os",
                    new Exception("onStartCommand intent == null. Service restored after it was killed by os"),
                    true);
            Alog.logBattery(this);

            saveLogs();

            PlaybackHelper playbackHelper = PlaybackHelper.getInstance(this);
            playbackHelper.restoreLast(getLastPlayerState() != PlaybackState.PLAYER_STATE_PLAYING);
        }

        if (intent != null) {
            String action = intent.getAction();
            Alog.addLogMessage(TAG, "onStartCommand intent action " + action + " state: " + mPlayerState);
            // Control actions that need a loaded episode do nothing in NOT_PREPARED; the service
            // stops itself instead of starting with nothing to control.
            if (mPlayerState == PlaybackState.PLAYER_STATE_NOT_PREPARED && ("fm.player.playback.pause".equals(action) || "fm.player.playback.jumpback".equals(action)
                    || "fm.player.playback.jumpforward".equals(action) || "fm.player.playback.previous".equals(action) || "fm.player.playback.next".equals(action))) {
                Alog.addLogMessage(TAG, "onStartCommand intent action " + action + " called in PLAYER_STATE_NOT_PREPARED. Ignore action and finish service.");
                // ignore
                stopSelf();
            } else {
                // Toggle acts as play when the user last paused or nothing is prepared, and as
                // pause only when the state is PLAYING (checked in a later branch).
                if (action.equals("fm.player.playback.play") || (action.equals("fm.player.playback.toggle") && (mUserInputState == PlaybackState.USER_INPUT_STATE_PAUSE || mPlayerState == PlaybackState.PLAYER_STATE_NOT_PREPARED))) {
                    if (intent.getStringExtra("EXTRAS_INTENT_SOURCE") != null && "VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION".equals(intent.getStringExtra("EXTRAS_INTENT_SOURCE"))) {
                        FA.newEpisodesNotificationAction(this, "Play");
                    }
                    Alog.addLogMessage(TAG, "Command ACTION_PLAY");

                    // Nothing happens without audio focus; the user input is set to PLAY only
                    // after focus is granted.
                    if (requestAudioFocus()) {
                        mUserInputState = PlaybackState.USER_INPUT_STATE_PLAY;

                        boolean forceStream = intent.getBooleanExtra("EXTRAS_FORCE_STREAM", false);
                        String episodeId = intent.getStringExtra("fm.player.EXTRAS_EPISODE_ID");
                        Alog.addLogMessage(TAG, "Episode id: " + episodeId + " force stream: " + forceStream);
                        if (sEpisodeHelper != null) {
                            Alog.addLogMessage(TAG, "Episode helper exists with episode id: " + sEpisodeHelper.getEpisodeId());
                        }

                        // The toast is only informational; the same id then falls through to
                        // prepare, which calls play() because the URL and state match.
                        if (isPlaying() && !TextUtils.isEmpty(episodeId) && sEpisodeHelper != null && episodeId.equals(sEpisodeHelper.getEpisodeId())) {
                            Toast.makeText(getApplicationContext(), R.string.chrome_custom_tabs_already_playing_toast, Toast.LENGTH_SHORT).show();
                        }
                        // A requested episode other than the current one is handed to
                        // PlaybackHelper, and START_NOT_STICKY is returned at once without
                        // preparing here.
                        if ((!TextUtils.isEmpty(episodeId) && sEpisodeHelper == null) || (!TextUtils.isEmpty(episodeId) && sEpisodeHelper != null && !episodeId.equals(sEpisodeHelper.getEpisodeId()))) {
                            NotificationsUtils.removeNewEpisodeNotification(this, episodeId);

                            Alog.addLogMessage(TAG, "Episode helper is not same as requested episode id so need to load it now.");
                            PlaybackHelper.getInstance(this).play(episodeId, null, "New episode notification view");
                            return Service.START_NOT_STICKY;
                        }

                        // Without a current episode the last one is restored; otherwise the
                        // current one is prepared, which either builds a new player or just plays.
                        if (sEpisodeHelper == null) {
                            Alog.addLogMessage(TAG, "Episode helper is null. Play latest episode");
                            saveLogs();
                            PlaybackHelper playbackHelper = PlaybackHelper.getInstance(this);
                            playbackHelper.restoreLast(false);
                        } else {
                            saveLogs();

                            String view = intent.getStringExtra("EXTRAS_VIEW");
                            String channel = intent.getStringExtra("EXTRAS_CHANNEL");
                            Alog.addLogMessage(TAG, "Play requested from view: " + view + ", channel: " + channel);
                            if (view != null) {
                                AnalyticsUtils.play(this, sEpisodeHelper.getEpisodeId(), sEpisodeHelper.getEpisodeTitle(), channel, view, sEpisodeHelper.isStoredLocaly());
                            }
                            prepare(sEpisodeHelper, forceStream);
                        }
                    }
                } else if (action.equals("fm.player.playback.pause") || (action.equals("fm.player.playback.toggle") && mPlayerState == PlaybackState.PLAYER_STATE_PLAYING)) {
                    Alog.addLogMessage(TAG, "Command ACTION_PAUSE");
                    // Set before pause() so that seek completion, focus gain and the call listener
                    // will not resume on their own.
                    mUserInputState = PlaybackState.USER_INPUT_STATE_PAUSE;
                    pause();
                } else if (action.equals("fm.player.ACTION_CONNECT_TO_CAST")) {
                    // Handled as a status update from the receiver, so the episode playing there
                    // may be adopted.
                    mAudioCastConsumer.onRemoteMediaPlayerStatusUpdated();
                } else if (action.equals("fm.player.playback.jumpforward")) {
                    Alog.addLogMessage(TAG, "Command ACTION_JUMP_FORWARD");

                    // When prepared the player seeks now; during preparation only startAt (in
                    // seconds) moves, and onPrepared seeks there once loading ends.
                    if (isPrepared()) {
                        mUserInputState = PlaybackState.USER_INPUT_STATE_FORWARD;
                        forward();
                    } else if (isPreparing()) {
                        sEpisodeHelper.startAt = sEpisodeHelper.startAt + Settings.getInstance(this).playback().getJumpForwardDuration();
                        Alog.addLogMessage(TAG, "Forward called while preparing episode. Setting episode to start at: " + sEpisodeHelper.startAt + " when buffering is finished.");
                    }
                } else if (action.equals("fm.player.playback.jumpback")) {
                    Alog.addLogMessage(TAG, "Command ACTION_JUMP_BACK");

                    if (isPrepared()) {
                        mUserInputState = PlaybackState.USER_INPUT_STATE_REWIND;
                        rewind();
                    } else if (isPreparing()) {
                        // Can make startAt negative; onPrepared resets a negative start to 0.
                        sEpisodeHelper.startAt = sEpisodeHelper.startAt - Settings.getInstance(this).playback().getJumpBackDuration();
                        Alog.addLogMessage(TAG, "Rewind called while preparing episode. Setting episode to start at: " + sEpisodeHelper.startAt + " when buffering is finished.");
                    }
                } else if (action.equals("fm.player.ACTION_RELOAD")) {
                    Alog.addLogMessage(TAG, "Command ACTION_RELOAD");

                    reload();
                } else if (action.equals("fm.player.playback.stop")) {
                    Alog.addLogMessage(TAG, "Command ACTION_STOP");
                    // Stopping also drops the saved episode when asked to, or when it was played
                    // to near its end, so restoreLast will not bring it back.
                    if (intent.getBooleanExtra("EXTRAS_STOP_AND_FORGET", false) || (sEpisodeHelper != null && sEpisodeHelper.isPlayedAndCloseToTheEnd())) {
                        stop(true);
                    } else {
                        stop();
                    }

                    // Called after stop, which runs stopSelf; the cast manager call only happens
                    // while isCasting() is true.
                    disconnectCast();
                } else if (action.equals("fm.player.ACTION_MARK_AS_PLAYED_AND_STOP")) {
                    Alog.addLogMessage(TAG, "Command ACTION_MARK_AS_PLAYED_AND_STOP");
                    if (sEpisodeHelper != null) {
                        // Marks the episode played before stop(true) clears sEpisodeHelper, since
                        // the ids are read from it.
                        setPlayed(sEpisodeHelper.getEpisodeId(), sEpisodeHelper.getEpisodeTitle(), "ACTION_MARK_AS_PLAYED_AND_STOP", sEpisodeHelper.getSeriesId());
                    }
                    stop(true);
                    disconnectCast();
                } else if (action.equals("fm.player.ACTION_SEEK_TO")) {
                    Alog.addLogMessage(TAG, "Command ACTION_SEEK_TO");

                    // The extra is in milliseconds. While preparing it is stored in seconds as
                    // startAt: 125400 becomes 125.
                    int seekTo = intent.getExtras().getInt("seekTo", 0);

                    if (isPrepared()) {
                        mUserInputState = PlaybackState.USER_INPUT_SEEK_TO;
                        seekTo(seekTo);
                    } else if (isPreparing()) {
                        sEpisodeHelper.startAt = seekTo / 1000;
                        Alog.addLogMessage(TAG, "Seek to called while preparing episode. Setting episode to start at: " + sEpisodeHelper.startAt + " when buffering is finished.");
                    }
                } else if (action.equals("fm.player.playback.next")) {
                    Alog.addLogMessage(TAG, "Command ACTION_NEXT");

                    // Manual next uses no delay, and autoNext false keeps the offline-only rule
                    // limited to network availability.
                    next(false, 0);
                } else if (action.equals("fm.player.playback.previous")) {
                    Alog.addLogMessage(TAG, "Command ACTION_PREVIOUS");

                    previous();
                } else if (action.equals("fm.player.ACTION_RESTORE_LAST")) {
                    Alog.addLogMessage(TAG, "Command ACTION_RESTORE_LAST");

                    restoreLast();
                } else if (action.equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
                    Bundle extras = intent.getExtras();
                    String query = extras.getString(SearchManager.QUERY);
                    mRemoteControl.onPlayFromSearch(query);
                }

                // Checked after any action, so an intent may combine a playback command with the
                // sleep action.
                if (intent.getBooleanExtra("fm.player.EXTRAS_IS_SLEEP_ACTION", false)) {
                    sleepCalled(false);
                }
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Asks the cast manager to end the session only while isCasting() is true; the consumer then
     * sees the disconnect.
     */
    private void disconnectCast() {
        if (isCasting()) {
            App.getCastManager(getApplicationContext().getApplicationContext()).h();
        }
    }

    /**
     * Tears down in roughly reverse order of onCreate. sInstance is cleared before the final
     * widget update and played-time report, so static queries already return false during them.
     */
    @Override
    public void onDestroy() {
        Alog.addLogMessage(TAG, "onDestroy - finishing playback background service");
        SharedPreferences pref = App.getSharedPreferences(this);
        // Recording the clean shutdown lets getEpisodeHelper drop an episode that had already been
        // played to near its end.
        pref.edit().putBoolean("PREF_PLAYBACK_CLOSED_CORRECTLY", true).apply();
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Stops the progress, save, widget and Bluetooth loops before the player is released, so
        // none of them touch a released wrapper.
        removeCallbacks();

        if (App.getCastManager(getApplicationContext()) != null) {
            App.getCastManager(getApplicationContext()).b(mAudioCastConsumer);
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        SleepTimerUtils.cancelSleepTimer(this);

        abandonAudioFocus();
        releaseLocks();
        unRegisterUnmountReceiver();
        unRegisterNoisyAudioStreamReceiver();

        // Clearing the static episode matters because it would otherwise outlive the service.
        sEpisodeHelper = null;

        ContinuousPlayGenerator.destroy();

        // RELEASE
        sInstance = null;
        mIconRemoteControl = null;
        mIconNotification = null;
        mIconWidget = null;
        mRemoteControl = null;
        mPlaybackState = null;

        // Runs after sInstance is cleared, so widget code asking this class for state sees no
        // running service.
        updateWidget(3);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        saveLogs();
        reportPlayedTime();
        super.onDestroy();
    }

    /**
     * Event-bus handlers. Those named onEvent run on the posting thread and those named
     * onEventMainThread on the main thread, following the library's naming rule.
     */
    public void onEvent(Events.RewindForwardChanged event) {
        updateNotification();
    }

    /**
     * Playlist-affecting changes all call buildPlaylist, which does nothing when no episode is
     * loaded.
     */
    public void onEvent(Events.DownloadedOnlyChangedEvent event) {
        buildPlaylist();
    }

    public void onEvent(Events.PlaylistOrderChangedEvent event) {
        if (!event.inProgress) {
            Alog.addLogMessage(TAG, "Play Later order changed");
            buildPlaylist();
        }
    }

    public void onEvent(Events.SortOrderChanged event) {
        Alog.addLogMessage(TAG, "Sort order changed");
        buildPlaylist();
    }

    public void onEventMainThread(Events.PlayLaterMigrated event) {
        Alog.addLogMessage(TAG, "Play Later migrated");

        buildPlaylist();
    }

    public void onEvent(Events.BuildPlaylistEvent event) {
        Alog.addLogMessage(TAG, "Build playlist requested by event because data were updated(channels synced or more episodes in series detail loaded)");
        buildPlaylist();
    }

    /**
     * Lets a newly shown screen ask for the full current state, including video size, without
     * waiting for the next change.
     */
    public void onEvent(Events.GetPlaybackStateEvent event) {
        sendPlaybackStateUpdate();
        sendVideoSize();
    }

    public void onEvent(Events.SilenceSkipEvent event) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSilenceSkip(event.enable);
        }
    }

    public void onEvent(Events.NotificationSettingsChangedEvent event) {
        Alog.addLogMessage(TAG, "Sort order changed");

        updateNotification();
    }

    /**
     * Clearing all three keys makes the next initImage reload the artwork, so a changed
     * lock-screen art setting takes effect at once.
     */
    public void onEvent(Events.DisplaySettingsChanged event) {
        Alog.v(TAG, "onEvent: LockscreenArtSettingChanged");

        mPlayingIconLoadedKey = null;
        mLoadingSeriesIconKey = null;
        mLoadingEpisodeIconKey = null;

        updateRemote();
    }

    public void onEvent(Events.ReduceNoiseEvent event) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setReduceNoise(event.enable);
        }
    }

    public void onEvent(Events.VolumeBoostEvent event) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolumeBoost(event.enable);
        }
    }

    /**
     * Reloads the track-position flag in the background for the current channel.
     */
    public void onEvent(Events.TrackPlayPositionSettingChanged event) {
        if (event != null) {
            new LoadDoNotTrackPlaybackTask(this).execute();
        }
    }

    public void onEvent(Events.ChangeSpeedEvent event) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(event.speed);
        }
    }

    /**
     * Posting the progress task refreshes the UI once; the task reschedules itself only while
     * playing.
     */
    public void onEvent(Events.RequestProgressUpdateEvent event) {
        mUpdateProgressHandler.post(mUpdateProgressTask);
    }

    /**
     * If a stream ended early offline less than 60 s ago and the user did not pause, playback
     * resumes when the network comes back. The playlist is rebuilt on every network change.
     */
    public void onEvent(Events.NetworkStateChangedEvent event) {
        if (mUserInputState != PlaybackState.USER_INPUT_STATE_PAUSE && System.currentTimeMillis() - mOnCompletedCalledWhileOffline < 60000) {
            // network connection was restored and on completed was called shortly before this event
            Alog.e(TAG, "Trying to restore playback after network connection was established again ",
                    new Exception("Trying to restore playback after network connection was established again "), true);
            mOnCompletedCalledWhileOffline = 0;
            PlaybackHelper.getInstance(this).resume();
        }
        buildPlaylist();
    }

    /**
     * Pushes the lock-screen art setting and the current player, episode and state to the remote
     * control; failures are logged, not thrown.
     */
    private void updateRemote() {
        // REMOTE CONTROL
        if (mRemoteControl != null) {
            mRemoteControl.setShowLockscreenArt(Settings.getInstance(this).display().isShowLockcreenArt());
        }

        initImage();
        try {
            if (mRemoteControl != null) {
                mRemoteControl.updateRemote(mMediaPlayer, sEpisodeHelper, mPlayerState);
            }
        } catch (Exception ex) {
            Alog.e(TAG, "updateRemote failed", ex, true);
        }
    }

    /**
     * Returns true when focus is held. The remote control is registered only on success, and a
     * cast session that already lost focus counts as success.
     */
    private boolean requestAudioFocus() {
        Alog.addLogMessage(TAG, "Request audio focus");

        if (isCasting() && mAudioFocusLostDuringCasting) {
            mHaveAudioFocus = true;
            addRemoteControl();
            Alog.addLogMessage(TAG, "Audio focus while casting");
            return true;
        }

        // Requests full focus on the music stream; anything other than GRANTED is treated as
        // failure and leaves mHaveAudioFocus false.
        if (mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mHaveAudioFocus = true;
            addRemoteControl();
            Alog.addLogMessage(TAG, "Audio focus granted");
            return true;
        }
        mHaveAudioFocus = false;
        Alog.addLogMessage(TAG, "Audio focus not granted");
        return false;
    }

    /**
     * The remote control is removed before focus is released; both are undone together in stop and
     * onDestroy.
     */
    private void abandonAudioFocus() {
        Alog.addLogMessage(TAG, "Abandon audio focus");
        removeRemoteControl();
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    private void addRemoteControl() {
        initImage();
        try {
            mRemoteControl.addRemoteControl(this, mMediaPlayer, sEpisodeHelper);
        } catch (Exception ex) {
            Alog.e(TAG, "addRemoteControl failed", ex, true);
        }
    }

    private void removeRemoteControl() {
        try {
            mRemoteControl.removeRemoteControl();
        } catch (Exception ex) {
            Alog.e(TAG, "removeRemoteControl failed", ex, true);
        }
    }

    /**
     * The flag passed to the lock manager is true only for an episode that is not playing from
     * local storage; no episode gives false.
     */
    private void acquireLocks() {
        mLockManager.acquireLocks(this, sEpisodeHelper != null && !sEpisodeHelper.isPlayingLocal());
    }

    private void releaseLocks() {
        mLockManager.releaseLocks();
    }

    /**
     * Starts loading artwork for the current episode unless it is already loaded or loading. A
     * series image or episode image goes to both listeners, and bitmaps are cleared while a new
     * load runs.
     */
    private void initImage() {
        String seriesImageUrl = sEpisodeHelper != null ? sEpisodeHelper.getSeriesImageUrl() : null;
        String seriesImageBaseUrl = sEpisodeHelper != null ? sEpisodeHelper.getSeriesImageUrlBase() : null;
        String seriesId = sEpisodeHelper != null ? sEpisodeHelper.getSeriesId() : null;
        String seriesImageSuffix = sEpisodeHelper != null ? sEpisodeHelper.getSeriesImageSuffix() : null;

        String episodeImageUrl = sEpisodeHelper != null ? sEpisodeHelper.getEpisodeImageUrl() : null;

        // Without a series id there is no key to track, so nothing is loaded and the old bitmaps
        // stay.
        if (TextUtils.isEmpty(seriesId)) {
            return;
        }

        if (seriesId.equals(mPlayingIconLoadedKey) || seriesId.equals(mLoadingSeriesIconKey)) {
            Alog.v(TAG, "initImage: series id: " + seriesId + " mPlayingIconLoadedKey: " + mPlayingIconLoadedKey + " mLoadingSeriesIconKey: " + mLoadingSeriesIconKey);
            Alog.v(TAG, "initImage: seriesId.equals(mPlayingIconLoadedKey) || seriesId.equals(mLoadingSeriesIconKey) , return");
            return;
        }

        // An episode image already loaded or loading under its URL key also stops a new load.
        if (episodeImageUrl != null && (episodeImageUrl.equals(mPlayingIconLoadedKey) || episodeImageUrl.equals(mLoadingEpisodeIconKey))) {
            Alog.v(TAG, "initImage: episodeImageUrl: " + episodeImageUrl + " mPlayingIconLoadedKey: " + mPlayingIconLoadedKey + "  mLoadingEpisodeIconKey : " + mLoadingEpisodeIconKey);
            Alog.v(TAG, "initImage: seriesId.equals(mPlayingIconLoadedKey) || seriesId.equals( mLoadingEpisodeIconKey) , return");
            return;
        }

        // Reload when any needed bitmap is missing or recycled or the loaded key differs; the
        // large image is required only while lock-screen art is enabled.
        if ((mIconRemoteControl == null && Settings.getInstance(this).display().isShowLockcreenArt()) || mIconNotification == null || mPlayingIconLoadedKey == null || !seriesId.equals(mPlayingIconLoadedKey) ||
                (mIconRemoteControl != null && mIconRemoteControl.isRecycled()) || mIconNotification.isRecycled()
                ) {
            Alog.addLogMessage(TAG, "initImage seriesId: " + seriesId + " episodeImageUrl: " + episodeImageUrl);
            if (mLoadingSeriesIconKey != null && mLoadingSeriesIconKey.equals(seriesId) ||
                    mLoadingEpisodeIconKey != null && mLoadingEpisodeIconKey.equals(episodeImageUrl)) {
                return;
            }

            // Old bitmaps are dropped before the new load, so the notification shows no art until
            // the small-image listener fills it.
            mPlayingIconLoadedKey = null;
            mIconRemoteControl = null;
            mIconNotification = null;
            mIconWidget = null;

            // Set before the fetches start, so a listener that fires synchronously still finds the
            // keys it checks.
            mLoadingSeriesIconKey = seriesId;
            mLoadingEpisodeIconKey = episodeImageUrl;


            if (mFakeBigImageView == null) {
                mFakeBigImageView = new ImageView(this);
            }
            Alog.v(TAG, "initImage: load image");
            // The large image is fetched only with lock-screen art enabled, and an episode image
            // takes precedence over the series image.
            if (Settings.getInstance(this).display().isShowLockcreenArt()) {
                Alog.addLogMessage(TAG, "initImage: loadBigImage series: " + seriesId + " baseUrl: " + seriesImageBaseUrl + " episodeImageUrl: " + episodeImageUrl);
                if (!TextUtils.isEmpty(episodeImageUrl)) {
                    ImageFetcher.getInstance(getContext()).loadImageEpisode(seriesId, seriesImageUrl, seriesImageBaseUrl, seriesImageSuffix, mFakeBigImageView,
                            mBigImageFetcherLoadListener, null, episodeImageUrl);
                } else {
                    ImageFetcher.getInstance(this).loadBigImage(seriesId, seriesImageUrl, seriesImageBaseUrl, seriesImageSuffix, mFakeBigImageView, mBigImageFetcherLoadListener);
                }
            }


            if (mFakeImageView == null) {
                mFakeImageView = new ImageView(this);
            }

            Alog.addLogMessage(TAG, "initImage: load small image series: " + seriesId + " episodeImageUrl: " + episodeImageUrl);
            // The small image is always fetched, episode image first when present; its listener
            // fills the notification and widget bitmaps.
            if (!TextUtils.isEmpty(episodeImageUrl)) {
                ImageFetcher.getInstance(getContext()).loadImageEpisode(seriesId, seriesImageUrl, seriesImageBaseUrl, seriesImageSuffix, mFakeImageView,
                        mImageFetcherLoadListener, null, episodeImageUrl);
            } else {
                ImageFetcher.getInstance(this).loadImage(seriesId, seriesImageUrl, seriesImageBaseUrl, seriesImageSuffix, mFakeImageView, mImageFetcherLoadListener);
            }
        }
    }

    /**
     * Rebuilds the playback notification and decides whether the service must enter the
     * foreground. It does nothing without a running instance or an episode id.
     */
    private void updateNotification() {
        if (sInstance == null || sEpisodeHelper == null || sEpisodeHelper.getEpisodeId() == null) {
            Alog.addLogMessage(TAG, "Update notification - sInstance is null or episode helper is null or episode id is null");
            return;
        }
        Alog.addLogMessage(TAG, "Update notification for episode id: " + sEpisodeHelper.getEpisodeId() + " episode title: " + sEpisodeHelper.getEpisodeTitle());
        initImage();

        // Preparing counts as playing unless the user paused, so the service goes to the
        // foreground as soon as loading starts.
        boolean isPlaying = mPlayerState == PlaybackState.PLAYER_STATE_PLAYING || (mPlayerState == PlaybackState.PLAYER_STATE_PREPARING && mUserInputState != PlaybackState.USER_INPUT_STATE_PAUSE);
        Notification notification = mPlaybackNotification.getNotification(this, sEpisodeHelper, isPlaying, isCasting(),
                sEpisodeHelper.getEpisodeId(), sEpisodeHelper.getEpisodeTitle(), sEpisodeHelper.getSeriesId(), mIconNotification,
                sEpisodeHelper.getArtist(), mCurrentProgress, mCurrentTimeMinutes, mRemainingTimeMinutes, Settings.getInstance(this).notifications().isNotificationShowMarkAsPlayed());

        if (notification != null) {
            // While playing, any pending demotion from pause is cancelled so the foreground state
            // is not dropped.
            if (isPlaying) {
                Alog.v(TAG, "updateNotification: removeCallbacks mStopForeground");
                mPauseHandler.removeCallbacks(mStopForeground);
                mPauseHandler.removeCallbacks(mUpdatePausedNotification);

            }
            // startForeground is called once per foreground period; later updates, and every
            // update while paused, go through notify with the same id.
            if (!mInForeground && isPlaying) {
                Alog.v(TAG, "updateNotification: mStopForeground remove callbacks");
                mInForeground = true;
                Alog.addLogMessage(TAG, "Update notification Set foreground priority for playback service and display playback controls notification");
                startForeground(NOTIFICATION_ID, notification);
            } else {
                Alog.addLogMessage(TAG, "Update notification. In foreground already. NotificationManager.notify mInForeground: " + mInForeground);
                mNotificationManager.notify(null, NOTIFICATION_ID, notification);
            }
        } else {
            Alog.addLogMessageError(TAG, "Notification is null");
        }
    }

    private void updateWidget(int action) {
        mWidgetManager.updateWidget(this, action);
    }

    /**
     * Registered once in onCreate; the flag check keeps a second call from registering a duplicate
     * receiver.
     */
    private void registerNoisyAudioStreamReceiver() {
        if (mHeadsetConnectionReceiver == null) {
            mHeadsetConnectionReceiver = new HeadsetConnectionReceiver();

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            registerReceiver(mHeadsetConnectionReceiver, intentFilter);
        }
    }

    private void unRegisterNoisyAudioStreamReceiver() {
        if (mHeadsetConnectionReceiver != null) {
            unregisterReceiver(mHeadsetConnectionReceiver);
            mHeadsetConnectionReceiver = null;
        }
    }

    private void registerUnmountReceiver() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new UnmountReceiver();

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
            // ACTION_MEDIA_UNMOUNTED is sent with a file: data URI, so the filter needs the file
            // scheme or the receiver would never match.
            intentFilter.addDataScheme(ContentResolver.SCHEME_FILE);
            registerReceiver(mUnmountReceiver, intentFilter);
        }
    }

    private void unRegisterUnmountReceiver() {
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }
    }

    /**
     * getCurrentPosition and getDuration return 0 when no wrapper exists.
     */
    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Starts the player when prepared; the UI, remote control and widget are refreshed on every
     * call, prepared or not.
     */
    protected void play() {

        Alog.logBattery(this);
        if (isPrepared()) {
            Alog.addLogMessage(TAG, "Episode is prepared. Start(play).");
            mMediaPlayer.start();
            setPlayerState(PlaybackState.PLAYER_STATE_PLAYING);
            mUpdateProgressHandler.post(mUpdateProgressTask);
            Alog.addLogMessage(TAG, "Save play position - after play - remove messages and callbacks, run new");
            // The save loop restarts from a full 5 s delay, so the first save after play comes 5 s
            // later.
            mSaveCurrentTimeHandler.removeCallbacks(saveCurrentTime);
            mSaveCurrentTimeHandler.postDelayed(saveCurrentTime, SAVE_TIME_INTERVAL);
            acquireLocks();
        }

        sendPlaybackStateUpdate();
        updateNotification();
        updateRemote();
        updateWidget(1);
    }

    /**
     * While seeking, the state is PREPARING, which makes isPrepared false; onSeekComplete then
     * sets PLAYING or PAUSED. onPrepared depends on this chain to start playback.
     */
    protected void seekTo(int milliseconds) {
        if (isPrepared()) {
            Alog.addLogMessage(TAG, "Seek to " + milliseconds + " milliseconds");
            setPlayerState(PlaybackState.PLAYER_STATE_PREPARING);
            mMediaPlayer.seekTo(milliseconds);
            Alog.v(TAG, "seek to " + milliseconds);
            updateRemote();
        }
    }

    /**
     * Seek results are resolved here for local and cast seeks. Playing needs both a user input
     * other than pause and audio focus; otherwise the player ends paused.
     */
    @Override
    public void onSeekComplete() {
        updateWidget(4);

        if (mUserInputState != PlaybackState.USER_INPUT_STATE_PAUSE && mHaveAudioFocus) {
            setPlayerState(PlaybackState.PLAYER_STATE_PLAYING);
            Alog.addLogMessage(TAG, "onSeekComplete - not paused by user - play now");
            play();
            // A seek while playing triggers an immediate save so the stored position matches the
            // new one.
            actionSavePosition();
        } else {
            setPlayerState(PlaybackState.PLAYER_STATE_PAUSED);
            Alog.addLogMessage(TAG, "onSeekComplete user paused or lost focus. pause.");
            pause();
            notifyPlayValueChanged();
        }
        mUpdateProgressHandler.post(mUpdateProgressTask);
    }

    private void actionSavePosition() {
        Alog.addLogMessage(TAG, "Save play position - action save position - remove messages and callbacks, run new");
        mSaveCurrentTimeHandler.removeCallbacks(saveCurrentTime);
        mSaveCurrentTimeHandler.post(saveCurrentTime);
    }

    /**
     * Seeks forward by the skip setting, clamped near the end: duration 1 800 000 and position 1
     * 790 000 with a 30 000 ms skip gives 1 799 800.
     */
    protected void forward() {
        updateWidget(5);
        int currentPosition = mMediaPlayer.getCurrentPosition();
        if (mMediaPlayer.getDuration() - currentPosition < Settings.getInstance(this).playback().getSkipForwardDurationMilliseconds()) {
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() - 200);
        } else {
            mMediaPlayer.seekTo(currentPosition + Settings.getInstance(this).playback().getSkipForwardDurationMilliseconds());
        }
    }

    /**
     * Both forward and rewind call the wrapper's seekTo directly, so unlike seekTo above they do
     * not set PREPARING.
     */
    protected void rewind() {
        updateWidget(5);
        int currentPosition = mMediaPlayer.getCurrentPosition();
        mMediaPlayer.seekTo(currentPosition - Settings.getInstance(this).playback().getSkipRewindDurationMilliseconds());
    }

    protected void pause() {
        pause(false);
    }

    /**
     * Pauses the player and leaves the foreground state, either at once or after 60 s when
     * delayStopForeground is true. Position saving, the UI refresh and the played-time report run
     * even if nothing was prepared.
     */
    protected void pause(boolean delayStopForeground) {
        Alog.addLogMessage(TAG, "Pause");
        Alog.logBattery(this);

        // A finished player is not paused, so FINISHED stays set for onCompletion and prepare.
        if (isPrepared() && !isFinished()) {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            setPlayerState(PlaybackState.PLAYER_STATE_PAUSED);
        }
        // Posts an immediate save; saveCurrentTime accepts the PAUSED state set just above.
        actionSavePosition();

        sendPlaybackStateUpdate();

        Alog.v(TAG, "pause: stopForeground false ");
        mPauseHandler.removeCallbacks(mStopForeground);
        mPauseHandler.removeCallbacks(mUpdatePausedNotification);
        // Pending demotions are removed first, so only the newest pause schedules one.
        if (delayStopForeground) {
            Alog.addLogMessage(TAG, "pause: delayStopForeground - post mStopForeground");
            mPauseHandler.postDelayed(mStopForeground, 60000);
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                stopForeground(Service.STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(false);
                mPauseHandler.postDelayed(mUpdatePausedNotification, 5000);
            }
            mInForeground = false;
        }

        updateNotification();
        updateRemote();
        releaseLocks();
        updateWidget(2);
        reportPlayedTime();
    }

    /**
     * Builds a new player for the episode, or just plays when the episode and player are already
     * usable. On a rebuild it persists the episode, picks a local or remote source, restores the
     * saved position, starts async preparation or cast resume, and updates the playlist.
     */
    private void prepare(EpisodeHelper episodeHelper, boolean forceStream) {
        Alog.logBattery(this);
        reportPlayedTime();
        Alog.addLogMessage(TAG, "Prepare");

        // Rebuild when the URL changed, the player is not prepared or finished, a stream is forced
        // over a local file, or a cast session runs but the wrapper is local. Anything else takes
        // the play() branch.
        if ((episodeHelper != null && !episodeHelper.getEpisodeUrl().equals(mPlayingEpisodeUrl)) || mPlayerState == PlaybackState.PLAYER_STATE_NOT_PREPARED
                || mPlayerState == PlaybackState.PLAYER_STATE_FINISHED || (forceStream && mIsPlayingLocal)
                || (isCasting() && mMediaPlayer != null && mMediaPlayer.getPlaybackLocation() == 0)) {
            setPlayerState(PlaybackState.PLAYER_STATE_PREPARING);
            mCurrentProgress = 0;
            mOnCompletedCalledWhileOffline = 0;
            // The static episode and its saved JSON are set before the wrapper exists, so a
            // restart during preparation restores this episode.
            sEpisodeHelper = episodeHelper;
            PrefUtils.setLastPreparingEpisodeHelper(this, EpisodeHelper.toJson(episodeHelper));
            initImage();
            // Old loops are cancelled and the old wrapper released before the new one is made, so
            // no callback of a previous episode runs against the new state.
            removeCallbacks();

            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            // The default agent is set only when none is present, so a fallback chosen in
            // handleError stays in place for the retry.
            if (episodeHelper.userAgent == null) {
                episodeHelper.userAgent = getUserAgentDefault();
            }
            mMediaPlayer = new MediaPlayerWrapper(this, this, episodeHelper);
            mMediaPlayer.setUserAgent(episodeHelper.userAgent);
            // The wrapper takes the current location, so the same prepare call serves the device
            // and the cast receiver.
            mMediaPlayer.setPlaybackLocation(mPlaybackLocation);
            Alog.addLogMessage(TAG, "Playback location: " + (mMediaPlayer.getPlaybackLocation() == 0 ? "device " : " casting "));

            updateWidget(6);
            Alog.addLogMessage(TAG, "Episode info:\n" + episodeHelper.toString());

            try {
                mMediaPlayer.setCastMediaInfo(episodeHelper.getCastMediaInfo());
                // A stored file is used unless a stream is forced. Stored but unreadable storage
                // streams instead and shows a toast; forceStream never shows it.
                if (episodeHelper.isStoredLocaly() && episodeHelper.getEpisodeLocalUrl() != null && !forceStream) {
                    mIsPlayingLocal = true;
                    mIsStreaming = false;
                    episodeHelper.setPlayingLocal(true);
                    mMediaPlayer.setDataSourceLocal(this, Uri.parse(episodeHelper.getEpisodeLocalUrl()));
                } else {
                    if (episodeHelper.isStoredLocaly() && !forceStream
                            && !DeviceAndNetworkUtils.isExternalStorageAvailableForRead(episodeHelper.getEpisodeLocalUrl())) {
                        App.getApp().showToast(getContext().getResources().getString(R.string.alert_storage_unavailable_episode_stream));
                    }
                    mIsPlayingLocal = false;
                    mIsStreaming = true;
                    episodeHelper.setPlayingLocal(false);
                    mMediaPlayer.setDataSourceRemote(episodeHelper.getEpisodeUrl());
                }

                // restore the last saved position of the episode
                if (!sEpisodeHelper.isGenericPlayerAudio() && !sEpisodeHelper.isPlayDataSet) {
                    // A saved position is read only when startAt is still 0, so an explicit start
                    // or a jump made while preparing wins over the stored one.
                    ContentResolver contentResolver = getContentResolver();
                    Cursor cursor = contentResolver.query(ApiContract.Plays.getPlaysUri(),
                            new String[]{"play_latest_position", "play_played"},
                            "play_episode_id=?",
                            new String[]{sEpisodeHelper.getEpisodeId()}, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        String latestPosition = cursor.getString(cursor.getColumnIndex("play_latest_position"));
                        if (sEpisodeHelper.startAt == 0 && !TextUtils.isEmpty(latestPosition)) {
                            sEpisodeHelper.startAt = NumberUtils.intValueOf(latestPosition);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }

                mPrepareStartedAt = System.currentTimeMillis();
                // When adopting a receiver's session nothing is reloaded: state is read from the
                // receiver, the flag is cleared and the episode is saved again without the flag.
                if (sEpisodeHelper.isResumingChromecast()) {
                    Alog.v(TAG, "isResumingChromecast update state");
                    sendPlaybackStateUpdate();
                    updateCastingStatus();
                    sEpisodeHelper.setResumingChromecast(false);
                    PrefUtils.setLastPreparingEpisodeHelper(this, EpisodeHelper.toJson(sEpisodeHelper));
                } else {
                    Alog.v(TAG, "isResumingChromecast false prepareAsync");
                    // Starts asynchronous preparation; onPrepared or handleError continues the
                    // flow. Series audio settings load in parallel and apply when ready.
                    mMediaPlayer.prepareAsync();
                    loadAudioSetting(sEpisodeHelper.getSeriesId());
                }

                ContinuousPlayGenerator.getInstance().setOnlyOffline(!DeviceAndNetworkUtils.canRunNetworkOperation(getContext(), false));
                EpisodeHelper currentEpisodeHelper = ContinuousPlayGenerator.getInstance().getCurrentEpisodeHelper();
                // The playlist is rebuilt only when the generator has no current episode or it
                // belongs to another playlist, so moving within one playlist keeps it.
                if (currentEpisodeHelper == null || currentEpisodeHelper.getPlaylistName() == null
                        || !currentEpisodeHelper.getPlaylistName().equals(sEpisodeHelper.getPlaylistName())) {
                    Alog.addLogMessage(TAG, "Episode is in different playlist or playlist does not exists yet");
                    buildPlaylist();
                }
                ContinuousPlayGenerator.getInstance().setCurrentEpisodeHelper(episodeHelper);

                acquireLocks();
                notifyPlayValueChanged();
                sendPlaybackStateUpdate();
                updateNotification();
                updateRemote();
            } catch (IllegalStateException e) {
                // Each data-source or preparation exception goes to handleError with both codes 0,
                // which starts its retry chain.
                handleError(mMediaPlayer, 0, 0, e);
            } catch (IOException e) {
                handleError(mMediaPlayer, 0, 0, e);
            } catch (IllegalArgumentException e) {
                handleError(mMediaPlayer, 0, 0, e);
            } catch (SecurityException e) {
                handleError(mMediaPlayer, 0, 0, e);
            }
        } else {
            // Same URL and a usable player: only play() runs, which restarts a paused episode
            // without reloading.
            Alog.addLogMessage(TAG, "Already prepared, play");
            play();
        }
        // Stored after either branch; comparing it on the next call decides whether a rebuild is
        // needed.
        mPlayingEpisodeUrl = episodeHelper.getEpisodeUrl();
    }

    /**
     * Loads the per series audio settings in background and applies them to the player.
     */
    private void loadAudioSetting(String seriesId) {
        // Runs the query off the main thread and applies the result in onPostExecute on the main
        // thread.
        new ParallelAsyncTask<String, Void, AudioEffects>() {
            @Override
            protected AudioEffects doInBackground(String... params) {
                String id = params[0];
                long startTime = System.currentTimeMillis();
                AudioEffects audioEffects = null;
                if (!TextUtils.isEmpty(id)) {
                    Cursor cursor = PlaybackService.this.getApplicationContext().getContentResolver().query(ApiContract.Series.getSeriesUri(id),
                            new String[]{"series_settings_audio_use_settings", "series_settings_audio_speed",
                                    "series_settings_audio_volume_boost", "series_settings_audio_skip_silence",
                                    "series_settings_audio_reduce_noise", "series_is_subscribed"}, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        boolean useSettingsNull = cursor.isNull(0);
                        boolean useSettings = cursor.getInt(0) == 1;
                        boolean speedNull = cursor.isNull(1);
                        // A null speed column becomes 1.0; the other columns are read as integers
                        // and compared with 1.
                        float speed = speedNull ? 1.0F : cursor.getFloat(1);
                        boolean volumeBoostNull = cursor.isNull(2);
                        boolean volumeBoost = cursor.getInt(2) == 1;
                        boolean skipSilenceNull = cursor.isNull(3);
                        boolean skipSilence = cursor.getInt(3) == 1;
                        boolean reduceNoiseNull = cursor.isNull(4);
                        boolean reduceNoise = cursor.getInt(4) == 1;
                        boolean subscribed = cursor.getInt(5) == 1;

                        // series settings are used only for subscribed series with enabled settings
                        boolean applySettings = !useSettingsNull && useSettings && subscribed;
                        // No effects object is made unless at least one effect column is set, so a
                        // series with settings enabled but all columns null keeps the player
                        // defaults.
                        if (applySettings && (!speedNull || !volumeBoostNull || !skipSilenceNull || !reduceNoiseNull)) {
                            audioEffects = new AudioEffects(id, speed, volumeBoost, skipSilence, reduceNoise);
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Alog.v(TAG, "applyAudioEffects doInBackground time: " + (System.currentTimeMillis() - startTime) + "ms");
                return audioEffects;
            }

            @Override
            protected void onPostExecute(AudioEffects audioEffects) {
                super.onPostExecute(audioEffects);
                applyAudioEffects(audioEffects);
            }
        }.execute(seriesId);
    }

    private void applyAudioEffects(AudioEffects audioEffects) {
        // The series check drops results that arrive after another episode was prepared, since the
        // task is asynchronous.
        if (audioEffects != null && sEpisodeHelper != null && sEpisodeHelper.getSeriesId().equals(audioEffects.seriesId)
                && mMediaPlayer != null) {
            Alog.v(TAG, "applyAudioEffects: " + audioEffects.toString());
            mMediaPlayer.setSpeed(audioEffects.speed);
            mMediaPlayer.setVolumeBoost(audioEffects.volumeBoost);
            mMediaPlayer.setSilenceSkip(audioEffects.skipSilence);
            mMediaPlayer.setReduceNoise(audioEffects.reduceNoise);
        }
    }

    /**
     * Steps back in the generated playlist; nothing happens when there is no previous entry or it
     * is the current episode.
     */
    private void previous() {
        ContinuousPlayGenerator generator = ContinuousPlayGenerator.getInstance();
        generator.setOnlyOffline(!DeviceAndNetworkUtils.canRunNetworkOperation(getContext(), false));
        EpisodeHelper previousEpisode = generator.getPrevious();


        // The user input is set to PLAY so onPrepared and onSeekComplete start playback of the
        // chosen episode.
        if (previousEpisode != null && !previousEpisode.getEpisodeId().equals(sEpisodeHelper.getEpisodeId())) {
            mUserInputState = PlaybackState.USER_INPUT_STATE_PLAY;
            prepare(previousEpisode, false);
        }
    }

    private void next(boolean autoNext) {
        // call next
        boolean onlyOffline = false;
        // For auto-next, jump setting 0 means offline only, and setting 1 means offline only when
        // not on Wi-Fi. Without network every next is offline only.
        if (autoNext) {
            onlyOffline = Settings.getInstance(this).getContinuousPlayJump() == 0 ||
                    (Settings.getInstance(this).getContinuousPlayJump() == 1 && !DeviceAndNetworkUtils.isOnWIFI(PlaybackService.this));
        }
        if (!onlyOffline) {
            onlyOffline = !DeviceAndNetworkUtils.canRunNetworkOperation(getContext(), false);
        }

        // if connection goes down while playing build playlist with filer onlyOffline
        ContinuousPlayGenerator.getInstance().setOnlyOffline(onlyOffline);

        Alog.addLogMessage(TAG, "Next. Auto next: " + autoNext + ", Current playlist: " + (sEpisodeHelper != null ? sEpisodeHelper.getPlaylistName() : " No playlist name. Episode helper is null"));
        EpisodeHelper nextEpisode = ContinuousPlayGenerator.getInstance().getNext();

        if (nextEpisode != null) {
            Alog.addLogMessage(TAG, "Next episode id: " + nextEpisode.getEpisodeId() + " playlist: " + nextEpisode.getPlaylistName());
        } else {
            Alog.addLogMessage(TAG, "No next episode. Next returned null ");
        }
        saveLogs();

        // A next entry equal to the current episode is ignored, so a one-item playlist does not
        // restart itself.
        if (nextEpisode != null && !nextEpisode.getEpisodeId().equals(sEpisodeHelper.getEpisodeId())) {
            mUserInputState = PlaybackState.USER_INPUT_STATE_PLAY;
            prepare(nextEpisode, false);
        }
    }

    /**
     * Clears any pending delayed next before scheduling, so the newest request replaces earlier
     * ones; a delay of 0 or less runs now.
     */
    private void next(final boolean autoNext, int delayInSeconds) {
        mPauseBetweenEpisodesHandler.removeCallbacksAndMessages(null);
        if (delayInSeconds > 0) {
            mPauseBetweenEpisodesHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    next(autoNext);
                }
            }, DateTimeUtils.secondsToMilliseconds(delayInSeconds));
        } else {
            next(autoNext);
        }
    }

    private void restoreLast() {
        Alog.addLogMessage(TAG, "Restore last playing non played episode if exists");

        PlaybackHelper playbackHelper = PlaybackHelper.getInstance(this);
        playbackHelper.restoreLast(false);
    }

    /**
     * Forces a rebuild of the current episode; passing mIsStreaming keeps a stream streaming
     * instead of switching to a local file.
     */
    protected void reload() {
        Alog.addLogMessage(TAG, "Reload");

        setPlayerState(PlaybackState.PLAYER_STATE_NOT_PREPARED);
        prepare(sEpisodeHelper, mIsStreaming);
    }

    protected void stop() {
        stop(false);
    }

    /**
     * Saves the position while the player is still prepared, then releases everything, clears the
     * episode (and the saved copy when forget is true) and stops the service.
     */
    protected void stop(boolean forget) {
        // not finished episode can be stopped if user presses stop button or if network stream can't be played
        Alog.addLogMessage(TAG, "Stop");
        saveCurrentTime();

        if (isPrepared() && mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        removeCallbacks();

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Set before the UI updates, so listeners see NOT_PREPARED; updateNotification then
        // returns early because the episode is null.
        setPlayerState(PlaybackState.PLAYER_STATE_NOT_PREPARED);
        if (forget) {
            PrefUtils.setLastPreparingEpisodeHelper(this, null);
        }
        sEpisodeHelper = null;

        sendPlaybackStateUpdate();
        updateNotification();
        updateRemote();
        notifyPlayValueChanged();

        releaseLocks();
        abandonAudioFocus();

        // Pending demotions are removed before stopForeground(true), so they cannot post the
        // notification again after it is cancelled.
        mPauseHandler.removeCallbacks(mStopForeground);
        mPauseHandler.removeCallbacks(mUpdatePausedNotification);
        mInForeground = false;

        Alog.v(TAG, "stop: stopForeground true");
        stopForeground(true);
        mNotificationManager.cancel(null, NOTIFICATION_ID);
        stopSelf();
    }

    /**
     * Clears the widget, position-save, progress and Bluetooth-play queues. The pause,
     * between-episode and history-upload queues are not touched here.
     */
    private void removeCallbacks() {
        Alog.addLogMessage(TAG, "removeCallbacks");

        // remove handlers
        mWidgetProgressbarHandler.removeCallbacksAndMessages(null);
        mSaveCurrentTimeHandler.removeCallbacks(saveCurrentTime);
        mUpdateProgressHandler.removeCallbacks(mUpdateProgressTask);
        mHeadsetHandler.removeCallbacks(mDelayPlayAfterBluetooth);
    }

    /**
     * Each state is also stored in preferences so onStartCommand can read the last one after the
     * system restarts the service.
     */
    private void setPlayerState(int state) {
        mPlayerState = state;
        SharedPreferences.Editor edit = App.getSharedPreferences(this).edit();
        edit.putInt("PREF_PLAYER_LAST_PLAYER_STATE", state);
        edit.apply();
    }

    /**
     * Returns -1 when no state was ever stored.
     */
    private int getLastPlayerState() {
        return App.getSharedPreferences(this).getInt("PREF_PLAYER_LAST_PLAYER_STATE", -1);
    }

    /**
     * Sends accumulated seconds only when there are some, then clears the counter so the same time
     * is not reported twice.
     */
    private void reportPlayedTime() {
        int t = mPlayedTimeCounter.getPlayedSeconds();
        Alog.v(TAG, "reportPlayedTime: PlayedTimeCounter time seconds: " + t);
        if (t > 0) {
            FA.recordPlayTime(this, t, mPlayedTimeCounter.getEpisodeId(), mPlayedTimeCounter.getEpisodeTitle(), mPlayedTimeCounter.isStream(), mPlayedTimeCounter.getSeriesId());
            mPlayedTimeCounter.clear();
        }
    }

    /**
     * Writes the current position to the episode and sends it to the history service. It runs only
     * when prepared and playing or paused.
     */
    private void saveCurrentTime() {
        if (isPrepared() && mMediaPlayer != null && (mMediaPlayer.isPlaying() || mPlayerState == PlaybackState.PLAYER_STATE_PAUSED)) {
            String episodeId = sEpisodeHelper.getEpisodeId();
            String episodeTitle = sEpisodeHelper.getEpisodeTitle();
            String seriesId = sEpisodeHelper.getSeriesId();

            sEpisodeHelper.currentPosition = mMediaPlayer.getCurrentPosition();
            sEpisodeHelper.duration = mMediaPlayer.getDuration();

            // startAt holds whole seconds: position 90 500 ms gives 90. A later prepare of the
            // same episode starts from it.
            sEpisodeHelper.startAt = mMediaPlayer.getCurrentPosition() / 1000;

            // Progress is computed from whole-second values, since the duration is also truncated
            // to seconds before being scaled back.
            int progress = ProgressUtils.getProgressPercentage(sEpisodeHelper.startAt * 1000L, (sEpisodeHelper.duration / 1000) * 1000L);

            Alog.addLogMessage(TAG, "Save play position current time. Episode id: " + episodeId + " title: "
                    + episodeTitle + " series id: " + seriesId
                    + " start at: " + sEpisodeHelper.startAt + " current position: " + sEpisodeHelper.currentPosition
                    + " duration: " + (sEpisodeHelper.duration / 1000) + " progress: " + progress + "%");
            Alog.threadInfo(TAG, "Save play position", Thread.currentThread());

            // The episode keeps its real startAt; only the value sent to history becomes 0 when
            // tracking is off.
            int startAt = sEpisodeHelper.startAt;
            if (!mTrackPlayPosition) {
                // If not tracking playback position overwrite startAt time to 0.
                startAt = 0;
                Alog.addLogMessage(TAG, "saveCurrentTime(): Do not track playback position");
            }
            startService(HistoryIntentService.updateHistoryIntent(PlaybackService.this, episodeId, System.currentTimeMillis(), startAt));
        } else {
            Alog.addLogMessage(TAG, "Save play position current time NOT saved. isPrepared: " + isPrepared() +
                    " mMediaPlayer != null " + (mMediaPlayer != null) + " isPlay: " + (mMediaPlayer != null && mMediaPlayer.isPlaying()) +
                    " mPlayerState == PLAYER_STATE_PAUSED: " + (mMediaPlayer != null && mPlayerState == PlaybackState.PLAYER_STATE_PAUSED));
        }
    }

    /**
     * Notifies observers of five provider URIs so lists showing play state reload.
     */
    private void notifyPlayValueChanged() {
        Alog.v(TAG, "notifyPlayValueChanged");

        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Plays.getPlaysUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
    }

    /**
     * Posts the full playback state and kicks the progress task once.
     */
    private void sendPlaybackStateUpdate() {

        Alog.v(TAG, "sendPlaybackStateUpdate");

        if (mPlaybackState == null) {
            mPlaybackState = new PlaybackState();
        }

        boolean canBeSpeeded = false;
        if (mMediaPlayer != null) {
            canBeSpeeded = mMediaPlayer.getSpeed() > 0;
        }

        float playSpeed = mMediaPlayer == null ? 0 : mMediaPlayer.getSpeed();

        // Speed is disabled for setting 2, or for setting 1 while streaming. Setting 0 never
        // disables it.
        boolean speedDisabledInSettings = (Settings.getInstance(this).playback().getSpeedControlEnabled() == 2
                || (mIsStreaming && Settings.getInstance(this).playback().getSpeedControlEnabled() != 0));
        de.greenrobot.event.EventBus.getDefault().post(new Events.PlaybackStateEvent(mPlaybackState.setData(sEpisodeHelper, mUserInputState, mPlayerState, canBeSpeeded, playSpeed,
                speedDisabledInSettings), mPrepareTime));

        // progress
        mUpdateProgressHandler.post(mUpdateProgressTask);

        Alog.addLogMessage(TAG, "SpeedPlayer speedAvailable: " + canBeSpeeded + " mediaplayer speed: " + (mMediaPlayer == null ? "mediaplayer is null " : mMediaPlayer.getSpeed()) + " speed disabled in settings: " + speedDisabledInSettings);
        Alog.saveLogs(this);
    }

    /**
     * Posts the video size of the current episode.
     */
    private void sendVideoSize() {
        // Sends nothing without an episode and a wrapper; otherwise sends its video flag and the
        // wrapper's dimensions.
        if (sEpisodeHelper != null && mMediaPlayer != null) {
            de.greenrobot.event.EventBus.getDefault().post(new Events.VideoSizeChangedEvent(sEpisodeHelper.getEpisodeId(), sEpisodeHelper.isVideo(),
                    mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight()));
        }
    }

    /**
     * The argument is true only from onCompletion; the intent path passes false, so shaking then
     * resumes the same episode.
     */
    private void sleepCalled(boolean isSleepAtTheEndOfEpisodeButtonPressed) {
        mSleepAfterCurrentEpisode = isSleepAtTheEndOfEpisodeButtonPressed;

        Alog.addLogMessage(TAG, "sleepCalled now ");

        App.getApp().showToast(getContext().getResources().getString(R.string.fullscreen_player_sleeptimer_toast_message));
        de.greenrobot.event.EventBus.getDefault().post(new Events.SleepTimerChanged());

        startShakeToExtendListener();
    }

    private void disableShakeListener() {
        if (mShakeDetector != null) {
            mShakeDetector.stop();
        }
    }

    /**
     * Detection needs the premium playback feature, a non-zero shake setting and a positive
     * extension. Setting 1 uses sensitivity 11, setting 3 uses 13, other values keep the detector
     * default.
     */
    private void enableShakeListener() {
        if (Features.playback(this)) {
            Settings settings = Settings.getInstance(this);
            int shakeToAdjust = settings.playback().getSleepTimerShakeToExtend();
            int howLongToExtend = settings.playback().getSleepTimerHowLongToExtend();

            if (shakeToAdjust != 0 && howLongToExtend > 0) {
                disableShakeListener();
                // The following are used to configure the shake gesture.
                SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

                // Start listening for shakes.
                mShakeDetector = new ShakeDetector(this);
                if (shakeToAdjust == 1) {
                    mShakeDetector.setSensitivity(11);
                } else if (shakeToAdjust == 3) {
                    mShakeDetector.setSensitivity(13);
                }
                mShakeDetector.start(sensorManager);
            }
        }
    }

    /**
     * Enables shake detection for 2 min
     */
    private void startShakeToExtendListener() {
        // Restarting clears the previous 120 s timer, so the window always counts from the latest
        // sleep call.
        mShakeToExtendListenerHandler.removeCallbacksAndMessages(null);
        enableShakeListener();
        mShakeToExtendListenerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                disableShakeListener();
            }
        }, 120 * 1000); // 2minutes
    }

    /**
     * Regenerates the continuous-play list from the current episode; without an episode nothing
     * happens.
     */
    private void buildPlaylist() {
        if (sEpisodeHelper != null) {
            Alog.addLogMessage(TAG, "Build playlist");
            ContinuousPlayGenerator.getInstance().generate(this, sEpisodeHelper);
        }
    }


    /**
     * Extends the sleep timer by the configured minutes on top of the time left, then restarts
     * playback.
     */
    @Override
    public void hearShake() {
        int howLongToExtend = Settings.getInstance(getContext()).playback().getSleepTimerHowLongToExtend();

        long mSleepAtMilliseconds = App.getSharedPreferences(getContext()).getLong("SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE", 0);
        long currentTimeMilliseconds = System.currentTimeMillis();
        int currentSleepTimerValue = 0;
        // Time left counts only for a future sleep time: 300 s left plus a 10-minute extension
        // starts the timer at 300 + 600 = 900 s.
        if (mSleepAtMilliseconds > 0 && currentTimeMilliseconds < mSleepAtMilliseconds) {
            // sleep timer works with seconds
            currentSleepTimerValue = (int) ((mSleepAtMilliseconds - currentTimeMilliseconds) / 1000);
        }
        // when adding howLongToExtend has to be converted to seconds
        // current value is in seconds
        SleepTimerUtils.startSleepTimer(getContext(), currentSleepTimerValue + howLongToExtend * 60);
        de.greenrobot.event.EventBus.getDefault().post(new Events.SleepTimerChanged());
        String sleepAddMessage = Phrase.from(getContext().getResources().getQuantityString(R.plurals.sleep_timer_extended_message, howLongToExtend))
                .put("extend_value", howLongToExtend)
                .format().toString();
        Toast.makeText(getContext(), sleepAddMessage, Toast.LENGTH_SHORT).show();

        // After a sleep at the episode end, the finished episode is not replayed; the next one is
        // loaded instead.
        if (mSleepAfterCurrentEpisode) {
            next(false, 0);
        } else {
            play();
        }
    }

    /**
     * Returns an empty string when no episode is loaded.
     */
    public String getEpisodeId() {
        if (PlaybackService.sEpisodeHelper != null) {
            return PlaybackService.sEpisodeHelper.getEpisodeId();
        }
        return "";
    }


    /**
     * Video surface calls pass through to the current wrapper and do nothing while no wrapper
     * exists.
     */
    public SurfaceTexture getSurfaceTexture() {
        SurfaceTexture surfaceTexture = null;
        if (mMediaPlayer != null) {
            surfaceTexture = mMediaPlayer.getSurfaceTexture();
        }
        return surfaceTexture;
    }


    public App getApp() {
        return (App) getApplication();
    }

    public Context getContext() {
        return this;
    }


    /**
     * Returns the scaled copy made by the small-image listener, or null while no image is loaded.
     */
    public Bitmap getWidgetBitmap() {
        return mIconWidget;
    }

    public Handler getWidgetHandler() {
        return mWidgetProgressbarHandler;
    }


    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) {
            Alog.v(TAG + "addvideo", "playbackservice.setsurfacetexture");
            mMediaPlayer.setSurfaceTexture(surfaceTexture);
        }
    }

    /**
     * Casting requires a cast manager, a true f() and a non-null i(); every call also logs.
     */
    private boolean isCasting() {
        if (App.getCastManager(getApplicationContext().getApplicationContext()) != null && App.getCastManager(getApplicationContext()).f() && App.getCastManager(getApplicationContext()).i() != null) {
            Alog.addLogMessage(TAG, "Casting now to device: " + App.getCastManager(getApplicationContext()).i());
            return true;
        }
        return false;
    }

    /**
     * Maps the receiver's player state to local state, then sends the same refreshes as a local
     * state change.
     */
    private void updateCastingStatus() {
        // remote player state: 1 idle, 2 playing, 3 paused, 4 preparing
        switch (App.getCastManager(getApplicationContext()).G) {
            case 1:
                Alog.addLogMessage(TAG, "Cast onRemoteMediaPlayerStatusUpdated PLAYER_STATE_IDLE");
                // For idle with reason 1, completion runs as for a local end; reason 3 keeps the
                // player preparing, and any other reason marks it not prepared.
                switch (App.getCastManager(getApplicationContext()).H) {
                    case 1:
                        Alog.v(TAG, "Cast IDLE_REASON_FINISHED");
                        onCompletion();
                        break;
                    case 3:
                        Alog.v(TAG, "Cast IDLE_REASON_INTERRUPTED");
                        setPlayerState(PlaybackState.PLAYER_STATE_PREPARING);
                        break;
                    default:
                        setPlayerState(PlaybackState.PLAYER_STATE_NOT_PREPARED);
                        break;
                }
                Alog.addLogMessage(TAG, "Cast onRemoteMediaPlayerStatusUpdated PLAYER_STATE_IDLE reason " + App.getCastManager(getApplicationContext()).H);
                break;
            case 2:
                setPlayerState(PlaybackState.PLAYER_STATE_PLAYING);
                // Entering the playing state on the receiver restarts the position-save loop,
                // which runs while isCasting() is true.
                actionSavePosition();
                Alog.addLogMessage(TAG, "Cast onRemoteMediaPlayerStatusUpdated PLAYER_STATE_PLAYING");
                break;
            case 3:
                setPlayerState(PlaybackState.PLAYER_STATE_PAUSED);
                Alog.addLogMessage(TAG, "Cast onRemoteMediaPlayerStatusUpdated PLAYER_STATE_PAUSED");
                break;
            case 4:
                setPlayerState(PlaybackState.PLAYER_STATE_PREPARING);
                Alog.addLogMessage(TAG, "Cast onRemoteMediaPlayerStatusUpdated PLAYER_STATE_PREPARING");
                break;
            default:
                break;
        }

        sendPlaybackStateUpdate();
        updateNotification();
        updateRemote();
        notifyPlayValueChanged();
    }


    // ************************************** MediaPlayerWrapperListener Events ***********************************

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Sends the new dimensions through the same event as GetPlaybackStateEvent.
        sendVideoSize();
    }

    /**
     * Finishes preparation: normalizes startAt, sets PLAYING or PAUSED and seeks to the start,
     * which ends in onSeekComplete. It also records the episode's first play and duration and
     * reloads the track-position flag.
     */
    @Override
    public void onPrepared() {

        // A success with the fallback agent is logged as an error report so such feeds can be
        // found.
        if (sEpisodeHelper.userAgent != null && sEpisodeHelper.userAgent.equals(getUserAgentFallback())) {
            // prepared successfully using fallback userAgent - log it
            String msg = "USER-AGENT - failed to play with default user agent: " + getUserAgentDefault() + " but success with fallback user-agent: " + getUserAgentFallback() + " episode: " + sEpisodeHelper.toString();
            Alog.e(TAG, msg, new Exception(msg), true);
        }

        WidgetProvider.updateWidget(getContext(), 4);
        Alog.addLogMessage(TAG, "Episode prepared. Start at: " + sEpisodeHelper.startAt + " seconds");
        long start = sEpisodeHelper.startAt * 1000;

        // A negative start becomes 0, and a start inside the last 30 s also becomes 0 unless
        // ignoreIfCloseToEnd is set. The flag is cleared next, so it applies to one prepare only.
        if (sEpisodeHelper.startAt < 0) {
            sEpisodeHelper.startAt = 0;
        } else if (mMediaPlayer != null && start > mMediaPlayer.getDuration() - PlaybackService.CLOSE_TO_END_MILLISECONDS && !sEpisodeHelper.ignoreIfCloseToEnd) {
            sEpisodeHelper.startAt = 0;
        }

        sEpisodeHelper.ignoreIfCloseToEnd = false;

        // The state must be prepared (not PREPARING) before seekTo, because seekTo checks
        // isPrepared.
        if (mUserInputState != PlaybackState.USER_INPUT_STATE_PAUSE && mHaveAudioFocus) {
            setPlayerState(PlaybackState.PLAYER_STATE_PLAYING);
        } else {
            setPlayerState(PlaybackState.PLAYER_STATE_PAUSED);
            Alog.addLogMessage(TAG, "User paused or lost audio focus while preparing episode.");
        }

        Alog.addLogMessage(TAG, "Seek to: " + (sEpisodeHelper.startAt * 1000) + " milliseconds");
        // startAt is in seconds: 95 becomes a seek to 95 000 ms, and onSeekComplete then plays or
        // pauses.
        seekTo(sEpisodeHelper.startAt * 1000);


        // Measured from mPrepareStartedAt to this callback; 1200 ms, for example, is under the
        // 5000 ms limit and schedules the ask-rate event 5 s later.
        mPrepareTime = System.currentTimeMillis() - mPrepareStartedAt;

        if (mPrepareTime < 5000) {
            // If prepare was less than 5 second show ask rate dialog
            // wait 5 seconds before show ask to rate dialog
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    de.greenrobot.event.EventBus.getDefault().post(new Events.AskRateEvent(0));
                }
            }, 5000);

        }

        notifyPlayValueChanged();
        sendPlaybackStateUpdate();

        // normal episode- not generic audio
        if (sEpisodeHelper != null && !sEpisodeHelper.isGenericPlayerAudio() && mMediaPlayer != null) {
            // Load duration. When streaming episode duration is not set so it must be set here.
            new SaveFirstTimeTask(PlaybackService.this, sEpisodeHelper.getEpisodeId(), sEpisodeHelper.getEpisodeTitle(),
                    mMediaPlayer.getDuration(), sEpisodeHelper.startAt, mIsStreaming, sEpisodeHelper.getSeriesId()).execute();
        }

        // reinit track play position
        mTrackPlayPosition = true;
        // onPrepared resets the flag to true first, so until the task finishes positions are
        // tracked even for channels that turn it off.
        new LoadDoNotTrackPlaybackTask(PlaybackService.this).execute();

        // Starts the progress loop for the newly prepared episode.
        mUpdateProgressHandler.post(mUpdateProgressTask);
        saveLogs();
    }

    /**
     * Handles the end of playback. Only a PLAYING player counts: a near-end completion marks the
     * episode played and may continue to the next, while an early one is logged.
     */
    @Override
    public void onCompletion() {
        Alog.addLogMessage(TAG, "onCompletion: Episode completed player state: " + mPlayerState);
        Alog.logBattery(this);

        // Repeated completions after the state became FINISHED skip this block, so the episode is
        // not marked played or advanced twice.
        if (mPlayerState == PlaybackState.PLAYER_STATE_PLAYING) {
            // Workaround in case onCompletion gets called because of unable to load audio file
            boolean isCloseToTheEnd = false;

            try {
                int duration = mMediaPlayer.getDuration();

                // Either the live or the cached position may show the end. With duration 3 600 000
                // ms, position 3 597 000 leaves 3000 < 5000, so the episode counts as finished.
                isCloseToTheEnd = duration - mMediaPlayer.getCurrentPosition() < MARK_PLAYED_CLOSE_TO_END_MILLISECONDS
                        || duration - sEpisodeHelper.currentPosition < MARK_PLAYED_CLOSE_TO_END_MILLISECONDS;

                String debugMsg = "Is position close to the end: " + isCloseToTheEnd + ", current position: " +
                        mMediaPlayer.getCurrentPosition() + ", duration: " + mMediaPlayer.getDuration() +
                        ", episode helper current position: " + sEpisodeHelper.currentPosition;

                Alog.addLogMessage(TAG, "onCompletion: " + debugMsg);

                String episodeId = sEpisodeHelper.getEpisodeId();
                String episodeTitle = sEpisodeHelper.getEpisodeTitle();
                String seriesId = sEpisodeHelper.getSeriesId();

                // An early completion marks nothing played; if it came while streaming offline,
                // its time is kept for the network-restore handler.
                if (isCloseToTheEnd) {
                    setPlayed(episodeId, episodeTitle, "Episode completed and close the end, duration: " + mMediaPlayer.getDuration() + " current position: " + mMediaPlayer.getCurrentPosition(), seriesId);
                } else {
                    // remember when completion came while streaming offline so playback can be restored when network is back
                    mOnCompletedCalledWhileOffline = mIsStreaming && !DeviceAndNetworkUtils.isOnline(this) ? System.currentTimeMillis() : 0;
                    Alog.v(TAG, "onCompletion: mOnCompletedCalledWhileOffline: " + mOnCompletedCalledWhileOffline);
                    String msg = "onCompletion called too early. Possible bug.\n" + debugMsg + "\nisOnline: "
                            + DeviceAndNetworkUtils.isOnline(this)
                            + "\n isStreaming: " + mIsStreaming
                            + "\nIs advanced player: " + mMediaPlayer.isSpeedPlayer()
                            + "\nEpisode info: " + sEpisodeHelper.toString();
                    Alog.e(TAG, msg, new Exception(msg), true);
                }
            } catch (Exception e) {
                Alog.addLogMessage(TAG, "onCompletion exception" + e.getMessage());
                e.printStackTrace();
            }


            // FINISHED is set before the next-episode decision, so prepare sees a finished player
            // and rebuilds.
            setPlayerState(PlaybackState.PLAYER_STATE_FINISHED);
            releaseLocks();
            updateNotification();
            updateRemote();
            WidgetProvider.updateWidget(this, 2);

            boolean isSleepAfterCurrentEpisode = SleepTimerUtils.isSleepAfterCurrentEpisode(this);
            boolean isAutoNext = Settings.getInstance(this).isAutoNext();

            // auto next only if playback is not limited because of sleep after current episode will be used
            if (isAutoNext && isCloseToTheEnd && !isSleepAfterCurrentEpisode) {
                // The premium playback feature and a positive pause setting delay the next episode
                // by that many seconds; otherwise it starts at once.
                int pauseBetweenEpisode = Settings.getInstance(this).playback().getPauseBetweenEpisodes();
                if (Features.playback(this) && pauseBetweenEpisode > 0) {
                    Alog.addLogMessage(TAG, "Episode completed and auto next is enabled. Go to next episode in playlist. Delay by " + pauseBetweenEpisode + " seconds");
                    next(true, pauseBetweenEpisode);
                } else {
                    Alog.addLogMessage(TAG, "Episode completed and auto next is enabled. Go to next episode in playlist.");
                    next(true, 0);
                }
            } else {
                // With sleep after the current episode, sleep mode starts only on a real end, but
                // the sleep timer is cancelled either way.
                if (isSleepAfterCurrentEpisode) {
                    if (isCloseToTheEnd) {
                        sleepCalled(true);
                    }
                    SleepTimerUtils.cancelSleepTimer(this);

                    Alog.addLogMessage(TAG, "Episode completed. Sleep after current episode.");
                } else {
                    Alog.addLogMessage(TAG, "Episode completed. Can not go to next. Auto next enabled:  " + isAutoNext + ", is episode close to the end: " + isCloseToTheEnd);
                }
            }
        }

        notifyPlayValueChanged();
        sendPlaybackStateUpdate();

        reportPlayedTime();
        saveLogs();
    }

    private void saveLogs() {
        Alog.saveLogs(this);
    }

    /**
     * Logs and saves before marking, then marks the episode played through EpisodeUtils.
     */
    private void setPlayed(String episodeId, String episodeTitle, String reason, String seriesId) {
        Alog.addLogMessage(TAG, "Mark episode as played. Episode id: "
                + episodeId + " title: " + episodeTitle + " reason: " + reason);
        saveLogs();
        EpisodeUtils.markPlayed(this, episodeId, true, seriesId);
    }


    /**
     * Handle error in playing
     */
    @Override
    public void handleError(MediaPlayerWrapper mediaPlayer, int what, int extra, Exception exception) {
        // Marking NOT_PREPARED first makes every following prepare call rebuild the wrapper
        // instead of calling play().
        setPlayerState(PlaybackState.PLAYER_STATE_NOT_PREPARED);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }

        String msg = "Playback Error code 1:" + what + ", code 2:" + extra + " ";
        Alog.v(TAG, "clicktest " + msg);
        if (sEpisodeHelper != null) {
            msg += sEpisodeHelper.toString();
        }

        Alog.e(TAG, msg, exception != null ? exception : new Exception(msg), true);

        // The first failure of a remote source with the default agent retries with the fallback
        // agent. After that, the agent is cleared and another recovery step runs below.
        if (mIsPlayingLocal || !getUserAgentDefault().equals(sEpisodeHelper.userAgent)) {
            // this was tried for local file or using fallback user agent
            sEpisodeHelper.userAgent = null;
        } else {
            sEpisodeHelper.userAgent = getUserAgentFallback();
            // A speed-player failure with a code above 30000 skips the agent retry and goes
            // straight to the speed-player step.
            if (!mMediaPlayer.isSpeedPlayer() || what <= 30000) {
                // try fallback user agent instead of loading redirected url
                prepare(sEpisodeHelper, false);
                return;
            }
        }

        // Recovery order: disable the speed player and retry, then handle a failed local file,
        // then resolve a redirect once and retry, then give up through nextOnError.
        if (mMediaPlayer.isSpeedPlayer()) {
            // Prepare used speed player - some error occurred so now try to prepare and play original media player
            sEpisodeHelper.setSpeedAllowed(false);
            prepare(sEpisodeHelper, false);
        } else if (mIsPlayingLocal && sEpisodeHelper != null && !sEpisodeHelper.isGenericPlayerAudio()) {
            playStreamIfLocalFileError();
        } else if (sEpisodeHelper != null && !sEpisodeHelper.isRedirectSet()) {
            // The redirect is resolved with IOHelper.getRedirectedUrl and stored on the episode,
            // and preparation is retried.
            sEpisodeHelper.setEpisodeRedirectUrl(IOHelper.getRedirectedUrl(sEpisodeHelper.getEpisodeUrl()));
            prepare(sEpisodeHelper, false);
        } else {
            nextOnError(msg, extra);
        }
    }

    /**
     * Logs why a downloaded file failed (existence, readability, storage state and size), then
     * lets the UI offer a stream if network and UI are available, or moves on.
     */
    private void playStreamIfLocalFileError() {
        Alog.addLogMessageError(TAG, "Failed to play downloaded episode.");
        try {
            File epFile = new File(sEpisodeHelper.getEpisodeLocalUrl());
            String state = DeviceAndNetworkUtils.getExternalStorageState(epFile);
            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }

            String msg = "File exists: " + epFile.exists() + " is readable: " + epFile.canRead() + " externalStorageAvailable: " + mExternalStorageAvailable + " externalStorageWriteable: " + mExternalStorageWriteable;
            if (epFile.exists()) {
                msg += " file size: " + epFile.length() + " bytes";
            }
            Alog.e(TAG, "Failed to play downloaded episode: " + sEpisodeHelper.toString() + "\n" + msg,
                    new Exception("Failed to play downloaded episode: " + sEpisodeHelper.toString() + " " + msg), true);
        } catch (Exception e) {
            e.printStackTrace();
            Alog.addLogMessageError(TAG, e.getMessage());
        }
        saveLogs();
        // With network and a visible UI the failed episode is posted for the UI to handle;
        // otherwise a toast is shown and the error path continues with code 0.
        if (DeviceAndNetworkUtils.canRunNetworkOperation(PlaybackService.this, false) && UiState.isUiVisible()) {
            de.greenrobot.event.EventBus.getDefault().post(new Events.DownloadedEpisodeFailedEvent(EpisodeHelper.toJson(sEpisodeHelper)));
        } else {
            App.getApp().showToast(getContext().getResources().getString(R.string.playback_local_error));
            nextOnError("download failed, can't run network operation", 0);
        }
    }

    /**
     * With auto-next on, an error moves to the next episode; otherwise playback stops. The second
     * argument is the error's extra code from handleError.
     */
    private void nextOnError(String episodeData, int nextEpisodeWaitingTime) {
        if (Settings.getInstance(this).isAutoNext()) {
            Alog.addLogMessage(TAG, "Automatically play next episode because of error: " + episodeData);
            next(true, 0);
        } else {
            stop();
        }

        // An extra code of -1004 shows the seek-impossible message; any other code shows the
        // general player error.
        if (nextEpisodeWaitingTime == -1004) {
            App.getApp().showToast(getContext().getResources().getString(R.string.player_error_seek_unpossible), true);
        } else {
            App.getApp().showToast(getContext().getResources().getString(R.string.player_error));
        }

        updateWidget(3);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Posts only changed percentages and only while an episode is loaded.
        if (sEpisodeHelper != null && mBufferingPrevious != percent) {
            mBufferingPrevious = percent;
            Alog.v(TAG, "onBufferingUpdate: ProgressUpdateEvent percent: " + percent);
            de.greenrobot.event.EventBus.getDefault().post(mProgressUpdateEvent.setData(sEpisodeHelper.getEpisodeId(), percent, true));
        }
    }

    /**
     * A finished download of the streaming episode switches to the local file. Clearing the URL
     * forces a rebuild in prepare even though the episode URL is unchanged.
     */
    public void onEventMainThread(Events.EpisodeDownloaded event) {
        if (sEpisodeHelper != null && sEpisodeHelper.getEpisodeId().equals(event.episodeId) && mIsStreaming) {
            Alog.addLogMessage(TAG, "Episode downloaded. It is streaming right now so switch from stream to downloaded ");
            sEpisodeHelper.setEpisodeLocalUrl(event.downloadedPath);
            sEpisodeHelper.setStoredLocaly(true);
            mPlayingEpisodeUrl = null; // forces to prepare - because it's the same episode with diff urls
            prepare(sEpisodeHelper, false);
        }
    }

    /**
     * Unlike the download handler, this also reloads an episode that is already playing from a
     * local file.
     */
    public void onEventMainThread(Events.EpisodeCompressed event) {
        if (sEpisodeHelper != null && sEpisodeHelper.getEpisodeId().equals(event.episodeId)) {
            Alog.addLogMessage(TAG, "Episode downloaded. It is streaming right now so switch from stream to downloaded ");
            sEpisodeHelper.setEpisodeLocalUrl(event.downloadedPath);
            sEpisodeHelper.setStoredLocaly(true);
            mPlayingEpisodeUrl = null; // forces to prepare - because it's the same episode with diff urls
            prepare(sEpisodeHelper, false);
        }
    }

    //******************************************** END PLAYER CALLBACKS **************************

    @Override
    public void onLowMemory() {
        // Only logs memory use and saves logs; nothing is released here.
        super.onLowMemory();
        Alog.addLogMessage(TAG, "Low memory");
        Alog.logUsedMemorySize();
        Alog.saveLogs(this);
    }

    /**
     * Pauses when file storage is unmounted while a prepared episode plays from a local file;
     * streams go on.
     */
    private class UnmountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                if (isPrepared() && sEpisodeHelper != null && mIsPlayingLocal && mMediaPlayer != null) {
                    App.getApp().showToast(getContext().getResources().getString(R.string.alert_storage_unavailable));
                    pause();
                }
            }
        }
    }

    /**
     * Turns wired and Bluetooth headset changes into play or pause according to settings. The
     * initial sticky broadcast sent at registration is ignored so registering does not trigger an
     * action.
     */
    private class HeadsetConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Route flags are read at the moment of the broadcast; an unplug with Bluetooth audio
            // active does not pause.
            boolean isA2dpConnected = mAudioManager.isBluetoothA2dpOn() || mAudioManager.isBluetoothScoOn();
            boolean isWiredHeadsetPlugged = mAudioManager.isWiredHeadsetOn();
            Alog.addLogMessage(TAG, "HeadsetConnectionReceiver action: " + intent.getAction() + " isInitialStickyBroadcast: " + isInitialStickyBroadcast());

            if (android.content.Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
                Alog.addLogMessage(TAG, "HeadsetConnectionReceiver action volume " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                Alog.addLogMessage(TAG, "HeadsetConnectionReceiver state: " + intent.getIntExtra("state", -1));
                // Plug state 0 pauses only without Bluetooth audio; state 1 plays only with audio
                // focus held and no active call.
                if (intent.getIntExtra("state", -1) == 0 && !isA2dpConnected) {
                    headsetDisConnected(context);
                } else if (intent.getIntExtra("state", -1) == 1 && mHaveAudioFocus && !DeviceAndNetworkUtils.isInCall(context)) {
                    headsetConnected(context);
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
                // A disconnect while paused is time-stamped; a connect less than 4 s later, for
                // example at +2500 ms, returns before any action.
                if (intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE) == BluetoothHeadset.STATE_DISCONNECTED && isPaused()) {
                    Alog.addLogMessage(TAG, "bluetooth disconnected while playback was paused");
                    mLastBluetoothDisconnectTime = System.currentTimeMillis();
                } else if (intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE) == BluetoothHeadset.STATE_CONNECTED && System.currentTimeMillis() - mLastBluetoothDisconnectTime < 4000) {
                    Alog.addLogMessage(TAG, "bluetooth disconnected and connected were made in less than 4 seconds. Ignoring connection event");
                    return;
                }

                Alog.addLogMessage(TAG, "HeadsetConnectionReceiver state bt: " + intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE));
                Alog.addLogMessage(TAG, "HeadsetConnectionReceiver isBluetoothA2dpOn: " + mAudioManager.isBluetoothA2dpOn());

                // A Bluetooth disconnect acts only if the audio route still reports Bluetooth and
                // no wired headset is plugged; a connect needs audio focus and no active call.
                if (intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE) == BluetoothHeadset.STATE_DISCONNECTED && isA2dpConnected && !isWiredHeadsetPlugged) {
                    bluetoothDisConnected(context);
                } else if (intent.getExtras().getInt(BluetoothHeadset.EXTRA_STATE) == BluetoothHeadset.STATE_CONNECTED && mHaveAudioFocus && !DeviceAndNetworkUtils.isInCall(context)) {
                    bluetoothConnected(context);
                }
            }
            Alog.saveLogs(context);
        }
    }

    private void headsetConnected(Context context) {
        int action = Settings.getInstance(context).playback().getWiredHeadphoneActions();

        // Wired setting 1 or 3 resumes on plug-in; setting 2 or 3 pauses on unplug in
        // headsetDisConnected.
        if (action == 3 || action == 1) {
            Alog.addLogMessage(TAG, "HeadsetConnectionReceiver HEADSET PLUG - play");
            mUserInputState = PlaybackState.USER_INPUT_STATE_PLAY;
            play();
        }
    }

    private void headsetDisConnected(Context context) {
        int action = Settings.getInstance(context).playback().getWiredHeadphoneActions();

        if (action == 3 || action == 2) {
            Alog.addLogMessage(TAG, "HeadsetConnectionReceiver HEADSET UN-PLUG - pause");
            mUserInputState = PlaybackState.USER_INPUT_STATE_PAUSE;
            pause();
        }
    }

    private void bluetoothConnected(Context context) {
        int action = Settings.getInstance(context).playback().getBluetoothActions();

        if (action == 3 || action == 1) {
            Alog.addLogMessage(TAG, "HeadsetConnectionReceiver BLUETOOTH HEADSET PLUG - play");
            mUserInputState = PlaybackState.USER_INPUT_STATE_PLAY;
            // Playback waits for mDelayPlayAfterBluetooth, which polls until the Bluetooth audio
            // route is on.
            mHeadsetHandler.post(mDelayPlayAfterBluetooth);
        }
    }

    private void bluetoothDisConnected(Context context) {

        int action = Settings.getInstance(context).playback().getBluetoothActions();

        if (action == 3 || action == 2) {
            Alog.addLogMessage(TAG, "HeadsetConnectionReceiver BLUETOOTH HEADSET UN-PLUG - pause");
            mUserInputState = PlaybackState.USER_INPUT_STATE_PAUSE;
            // The pending delayed play is cancelled, so a quick connect and disconnect cannot
            // resume playback.
            mHeadsetHandler.removeCallbacks(mDelayPlayAfterBluetooth);
            pause();
        }
    }

    /**
     * Loads, in the background, whether positions are tracked for the current channel. Play-later
     * channels use the global setting, channel URIs with fewer than two path segments or no
     * channel track, and other channels use their column.
     */
    private class LoadDoNotTrackPlaybackTask extends ParallelAsyncTask<Void, Void, Void> {

        private Context context;

        LoadDoNotTrackPlaybackTask(Context context) {
            // Keeps the application context so the task does not hold on to the service.
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Thread.currentThread().setName("PlaybackService LoadDoNotTrackPlaybackTask");
            Uri channelUri = null;
            if (sEpisodeHelper != null) {
                channelUri = sEpisodeHelper.getChannelUri();
            }

            if (channelUri != null) {
                if (ChannelUtils.isPlayLaterChannel(ApiContract.Channels.getChannelId(channelUri), context)) {
                    PlaybackService.this.mTrackPlayPosition = Settings.getInstance(context).isTrackPlayPosition();
                    return null;
                }


                if (channelUri.getPathSegments().size() < 2) {
                    PlaybackService.this.mTrackPlayPosition = true;
                    return null;
                }

                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = contentResolver.query(ApiContract.Channels.getChannelsUri(),
                        new String[]{"channel_track_play_position", "channel_id"},
                        "channel_id=?",
                        new String[]{ApiContract.Channels.getChannelId(channelUri)}, null);

                // If no channel row is found the flag keeps its current value, which onPrepared
                // set to true.
                if (cursor != null && cursor.moveToFirst()) {
                    PlaybackService.this.mTrackPlayPosition = cursor.getInt(0) == 1;
                }

                if (cursor != null) {
                    cursor.close();
                }
            } else {
                PlaybackService.this.mTrackPlayPosition = true;
            }
            return null;
        }
    }

    /**
     * Static task built with all values copied in, so it needs no service fields. It inserts a
     * Plays row on the first play and always stores the duration.
     */
    static class SaveFirstTimeTask extends ParallelAsyncTask<Void, Void, Void> {
        private String episodeId;
        private String episodeTitle;
        private int duration;
        private int startAt;
        private boolean stream;
        private String seriesId;
        private Context context;

        SaveFirstTimeTask(Context context, String episodeId, String episodeTitle, int duration, int startAt, boolean stream, String seriesId) {
            this.context = context.getApplicationContext();
            this.episodeId = episodeId;
            this.episodeTitle = episodeTitle;
            this.duration = duration;
            this.startAt = startAt;
            this.stream = stream;
            this.seriesId = seriesId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Alog.v(TAG, "doInBackground: Save First Time episode: " + episodeTitle);
            Thread.currentThread().setName("PlaybackService saveFirstTimeTask");

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(ApiContract.Plays.getPlaysUri(),
                    new String[]{"play_played"},
                    "play_episode_id=?",
                    new String[]{episodeId}, null);

            // Any Plays row for the episode counts as played before; the column value itself is
            // not read.
            boolean played = false;
            if (cursor != null && cursor.moveToFirst()) {
                played = true;
            }

            if (cursor != null) {
                cursor.close();
            }

            // The first play inserts a Plays row with only the episode id and records the
            // first-play analytics events once.
            if (!played) {
                ContentValues values = new ContentValues();
                values.put("play_episode_id", episodeId);
                context.getContentResolver().insert(ApiContract.Plays.getPlaysUri(), values);
                Alog.v(TAG, "doInBackground: Save First Time - PLAY FIRST TIME");
                FA.recordPlayFirstTime(context, episodeId, episodeTitle, stream, seriesId);
                GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_PLAYBACK_ACTIONS, AnalyticsConstants.ACTION_PLAY_FIRST_TIME, episodeTitle);
            }

            ContentValues values = new ContentValues();
            values.put("episode_id", episodeId);
            // Duration is stored in whole seconds: 1 834 567 ms becomes 1834.
            values.put("episode_duration", duration / 1000);

            context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), values, null, null);
            return null;
        }
    }

    /**
     * Handler for uploadHistoryRunnable. It is initialized with the other fields, before onCreate
     * first posts to it.
     */
    private Handler mUploadPlayHistory = new Handler();
}
