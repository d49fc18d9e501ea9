/*
 * Turns media-button key events into playback commands, with optional double-press gestures. A
 * first press records its key code and event time in static fields and posts the normal
 * single-press action to a Handler after a threshold. A matching second press inside that
 * threshold cancels the posted action and runs the gesture action chosen in playback settings
 * instead. Play/pause keys use a 500 ms window on one handler and next/previous keys a 700 ms
 * window on another, but both share the same last-key and last-time fields.
 */
package fm.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import fm.player.App;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.premium.Features;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;

public class RemoteControlReceiver extends BroadcastReceiver {

    private static final String TAG = "RemoteControlReceiver";

    /**
     * Window in which a second play/pause-family press counts as a double press; it is also the
     * delay before the single-press action runs.
     */
    private static final long DOUBLE_CLICK_ACTION_THRESHOLD = 500;
    /**
     * Same role for next and previous, so their single-press actions lag by 700 ms whenever
     * gestures are allowed.
     */
    private static final long NEXT_PREV_CLICK_ACTION_THRESHOLD = 700;

    /**
     * Event time of the press that started a possible double press, in the KeyEvent uptime base;
     * reset to 0 after a double press completes.
     */
    private static long mLatestClickTime = 0L;
    /**
     * Key code of that press, or -1 when none is pending; shared by the play/pause and
     * next/previous families.
     */
    private static int mLatestKeyEvent = -1;
    
    /**
     * Both handlers are created at class initialization with the no-argument constructor, so they
     * post to the looper of the thread that first loads this class, and that thread must have a
     * Looper.
     */
    private static final Handler mPlayPauseClickHandler = new Handler();
    private static final Handler mPrevNextClickHandler = new Handler();

    
    /**
     * When this returns false, every gesture branch below is skipped and keys act at once with no
     * delay.
     */
    private static boolean isRemoteControlActionsAllowed(Context context) {
        return Features.playback(context);
    }

    /**
     * Called when previous is followed by next within 700 ms; runs the action stored as the remote
     * prev-next setting.
     */
    private static void actionClickPrevNext(Context context){
            executeHeadsetAction(context,
                    Settings.getInstance(context).playback().getRemotePrevNextAction());
    }

    /**
     * Called when next is followed by previous within 700 ms; runs the next-prev setting.
     */
    private static void actionClickNextPrev(Context context){
            executeHeadsetAction(context,
                    Settings.getInstance(context).playback().getRemoteNextPrevAction());
    }

    /**
     * Called for any completed play/pause-family double press.
     */
    private static void actionDoubleClickPlayPause(Context context) {
            executeHeadsetAction(context,
                    Settings.getInstance(context).playback().getRemotePlayPauseAction());
    }

    /**
     * Any value outside 1 to 4, including 0, falls through the switch and does nothing.
     */
    private static void executeHeadsetAction(Context context, int action) {
        switch (action){
            case 1: // forward
                PlaybackHelper.getInstance(context).forward();
                break;
            case 2: // rewind
                PlaybackHelper.getInstance(context).rewind();
                break;
            case 3: // next
                PlaybackHelper.getInstance(context).next();
                break;
            case 4: // previous
                PlaybackHelper.getInstance(context).previous();
                break;
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Alog.v(TAG, "RemoteControlReceiver called");
        // When processKey consumed the key and the broadcast is ordered, aborting it keeps
        // lower-priority receivers from also acting on the same button.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (processKey(context, event)) {
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
            }
        }
    }
    
    /**
     * Returns true for every listed key code whatever its action, so up events are reported as
     * consumed even though they trigger nothing. Returns false for a null event, during a call,
     * and for unlisted keys.
     */
    public static boolean processKey(final Context context, KeyEvent event) {
        if (event == null || DeviceAndNetworkUtils.isInCall(context)) {
            return false; //do not abort
        }
        
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (action == KeyEvent.ACTION_DOWN) { //KEYCODE_HEADSETHOOK is additionally delivered also on the time the key is depressed
                    // A second play/pause press counts as a double press only if the remote
                    // play/pause setting is nonzero; with 0 it is handled as a new single press.
                    if (isRemoteControlActionsAllowed(context)) {
                        // remote play/pause action set to 0 means nothing
                        if (mLatestKeyEvent == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                                && event.getEventTime() - mLatestClickTime < DOUBLE_CLICK_ACTION_THRESHOLD
                                && Settings.getInstance(context).playback().getRemotePlayPauseAction() != 0) {
                            // Removing every pending callback cancels the toggle queued by the
                            // first press, so only the gesture action runs.
                            mPlayPauseClickHandler.removeCallbacksAndMessages(null);
                            mLatestClickTime = 0;
                            mLatestKeyEvent = -1;
                            actionDoubleClickPlayPause(context);
                        } else {
                            // Example: presses at event times 1000 and 1300 ms differ by 300,
                            // under 500, so the first toggle is cancelled and the gesture runs.
                            // Presses at 1000 and 1600 differ by 600, so both toggles run, at 1500
                            // and 2100.
                            mLatestClickTime = event.getEventTime();
                            mLatestKeyEvent = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                            mPlayPauseClickHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Paused or playing state is read when the runnable runs, not
                                    // when the key was pressed.
                                    if (PlaybackService.isPaused()) {
                                        PlaybackHelper.getInstance(context).resume();
                                    } else if (PlaybackService.isPlaying()) {
                                        PlaybackHelper.getInstance(context).pause();
                                    }
                                }
                            }, DOUBLE_CLICK_ACTION_THRESHOLD);
                        }
                    } else{
                        // Without gesture permission the toggle happens immediately.
                        if (PlaybackService.isPaused()) {
                            PlaybackHelper.getInstance(context).resume();
                        } else if (PlaybackService.isPlaying()) {
                            PlaybackHelper.getInstance(context).pause();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (isRemoteControlActionsAllowed(context)) {
                        // A play key completes a double press only after a pause key, and the
                        // pause case below only after a play key, so alternating play and pause
                        // within 500 ms forms the gesture.
                        if (mLatestKeyEvent == KeyEvent.KEYCODE_MEDIA_PAUSE
                                && event.getEventTime() - mLatestClickTime < DOUBLE_CLICK_ACTION_THRESHOLD
                                && Settings.getInstance(context).playback().getRemotePlayPauseAction() != 0) {
                            mPlayPauseClickHandler.removeCallbacksAndMessages(null);
                            mLatestClickTime = 0;
                            mLatestKeyEvent = -1;
                            actionDoubleClickPlayPause(context);
                        } else {
                            mLatestClickTime = event.getEventTime();
                            mLatestKeyEvent = KeyEvent.KEYCODE_MEDIA_PLAY;
                            mPlayPauseClickHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (PlaybackService.isPaused()) {
                                        PlaybackHelper.getInstance(context).resume();
                                    }
                                }
                            }, DOUBLE_CLICK_ACTION_THRESHOLD);
                        }
                    } else{
                        if (PlaybackService.isPaused()) {
                            PlaybackHelper.getInstance(context).resume();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (isRemoteControlActionsAllowed(context)) {
                        if (mLatestKeyEvent == KeyEvent.KEYCODE_MEDIA_PLAY
                                && event.getEventTime() - mLatestClickTime < DOUBLE_CLICK_ACTION_THRESHOLD
                                && Settings.getInstance(context).playback().getRemotePlayPauseAction() != 0) {
                            mPlayPauseClickHandler.removeCallbacksAndMessages(null);
                            mLatestClickTime = 0;
                            mLatestKeyEvent = -1;
                            actionDoubleClickPlayPause(context);
                        } else {
                            mLatestClickTime = event.getEventTime();
                            mLatestKeyEvent = KeyEvent.KEYCODE_MEDIA_PAUSE;
                            mPlayPauseClickHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (PlaybackService.isPlaying()) {
                                        PlaybackHelper.getInstance(context).pause();
                                    }
                                }
                            }, DOUBLE_CLICK_ACTION_THRESHOLD);
                        }
                    } else{
                        if (PlaybackService.isPlaying()) {
                            PlaybackHelper.getInstance(context).pause();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (action == KeyEvent.ACTION_DOWN) {
                    // Stop is sent only when a PlaybackService instance exists, and it never takes
                    // part in double-press detection.
                    if (PlaybackService.hasInstance()) {
                        PlaybackHelper.getInstance(context).stop();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (isRemoteControlActionsAllowed(context)) {
                        // Next completes a gesture only after a previous press within 700 ms, and
                        // only when the remote prev-next setting is nonzero.
                        if (mLatestKeyEvent == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                                && event.getEventTime() - mLatestClickTime < NEXT_PREV_CLICK_ACTION_THRESHOLD
                                && Settings.getInstance(context).playback().getRemotePrevNextAction() != 0) {
                            mPrevNextClickHandler.removeCallbacksAndMessages(null);
                            mLatestClickTime = 0;
                            mLatestKeyEvent = -1;
                            actionClickPrevNext(context);
                        } else {
                            mLatestClickTime = event.getEventTime();
                            mLatestKeyEvent = KeyEvent.KEYCODE_MEDIA_NEXT;
                            // With isControlForwardBack set, the delayed single next press seeks
                            // forward instead of changing episode.
                            mPrevNextClickHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // on next key or headset next key event we want to skip next episode
                                    if (Settings.getInstance(context).playback().isControlForwardBack()) {
                                        if (PlaybackService.hasInstance()) {
                                            PlaybackHelper.getInstance(context).forward();
                                        }
                                    } else {
                                        if (PlaybackService.hasInstance()) {
                                            PlaybackHelper.getInstance(context).next();
                                        }
                                    }
                                }
                            }, NEXT_PREV_CLICK_ACTION_THRESHOLD);
                        }
                    } else {
                        // on next key or headset next key event we want to skip next episode
                        if (Settings.getInstance(context).playback().isControlForwardBack()) {
                            if (PlaybackService.hasInstance()) {
                                PlaybackHelper.getInstance(context).forward();
                            }
                        } else {
                            if (PlaybackService.hasInstance()) {
                                PlaybackHelper.getInstance(context).next();
                            }
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (isRemoteControlActionsAllowed(context)) {
                        // Previous completes a gesture only after a next press within 700 ms,
                        // using the next-prev setting.
                        if (mLatestKeyEvent == KeyEvent.KEYCODE_MEDIA_NEXT
                                && event.getEventTime() - mLatestClickTime < NEXT_PREV_CLICK_ACTION_THRESHOLD
                                && Settings.getInstance(context).playback().getRemoteNextPrevAction() != 0) {
                            mPrevNextClickHandler.removeCallbacksAndMessages(null);
                            mLatestClickTime = 0;
                            mLatestKeyEvent = -1;
                            actionClickNextPrev(context);
                        } else {
                            mLatestClickTime = event.getEventTime();
                            mLatestKeyEvent = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                            mPrevNextClickHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // on prev key or headset prev key event we want to skip previous episode
                                    if (Settings.getInstance(context).playback().isControlForwardBack()) {
                                        if (PlaybackService.hasInstance()) {
                                            PlaybackHelper.getInstance(context).rewind();
                                        }
                                    } else {
                                        // Unlike the forward-back branch, previous is requested
                                        // here even when no PlaybackService instance exists.
                                        PlaybackHelper.getInstance(context).previous();
                                    }
                                }
                            }, NEXT_PREV_CLICK_ACTION_THRESHOLD);
                        }
                    } else {
                        // on prev key or headset prev key event we want to skip previous episode
                        if (Settings.getInstance(context).playback().isControlForwardBack()) {
                            if (PlaybackService.hasInstance()) {
                                PlaybackHelper.getInstance(context).rewind();
                            }
                        } else {
                            PlaybackHelper.getInstance(context).previous();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (action == KeyEvent.ACTION_DOWN) {
                    // Fast-forward and rewind use the opposite mapping to next and previous: with
                    // isControlForwardBack off they seek, and with it on they change episode.
                    if (!Settings.getInstance(context).playback().isControlForwardBack()) {
                        if (PlaybackService.hasInstance()) {
                            PlaybackHelper.getInstance(context).forward();
                        }
                    } else {
                        PlaybackHelper.getInstance(context).next();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (!Settings.getInstance(context).playback().isControlForwardBack()) {
                        if (PlaybackService.hasInstance()) {
                            PlaybackHelper.getInstance(context).rewind();
                        }
                    } else {
                        PlaybackHelper.getInstance(context).previous();
                    }
                }
                break;
            // Volume keys are reported as consumed even when no cast manager exists and nothing
            // changes.
            case KeyEvent.KEYCODE_VOLUME_UP: // Volume +
                if (action == KeyEvent.ACTION_DOWN) {
                    onVolumeChange(context, KeyEvent.KEYCODE_VOLUME_UP);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: // Volume -
                if (action == KeyEvent.ACTION_DOWN) {
                    onVolumeChange(context, KeyEvent.KEYCODE_VOLUME_DOWN);
                }
                break;
            default:
                return false; //do not abort, we did not process the key
        }
        
        return true; // key processed
    }

    private static void onVolumeChange(Context context, int keyCode) {
        // Returns early without a cast manager; the manager is fetched again on each later use
        // rather than kept in a local.
        if (App.getCastManager(context) == null) {
            return;
        }
        double delta = 0;
        // The delta is ±0.05 only when f() returns true; otherwise b is still called with 0.
        if (App.getCastManager(context).f()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                delta = 0.05;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                delta = -0.05;
            }
        }
        // Any exception from b is logged and swallowed, so the key still counts as handled.
        try {
            App.getCastManager(context).b(delta);
        } catch (Exception e) {
            Alog.e("BaseActivity", "onVolumeChange() Failed to change volume", e);
        }
    }
}
