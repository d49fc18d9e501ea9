/*
 * Holds the playback preferences as fields that are read from and written to SharedPreferences.
 * load copies every stored value into its field and uses a default for each missing key. save
 * writes the same fields back under the same keys in one editor commit, so the two calls
 * round-trip the state; the deprecated fullscreen flag is the exception, since it is only read.
 * Between those calls, getters, setters and a few public fields let other code read and change the
 * values. toString renders every field as a labeled line through the private int-to-text helpers
 * and SettingsHelper.
 */
package fm.player.data.settings;

import android.content.SharedPreferences;

import fm.player.utils.Alog;

/**
 * load and save override SettingsInterface, so code holding that interface can drive persistence
 * without knowing these keys.
 */
public class PlaybackSettings implements SettingsInterface {

    // ************************************************************ CONST

    @Deprecated
    private static final String KEY_OPEN_FULLSCREEN_PLAYER = "KEY_OPEN_FULLSCREEN_PLAYER";
    /**
     * Each key string is the name under which a value persists. Changing a string makes load miss
     * the value saved earlier and fall back to its default.
     */
    private static final String KEY_OPEN_FULLSCREEN_PLAYER_V2 = "KEY_OPEN_FULLSCREEN_PLAYER_V2";
    private static final String KEY_PLAY_OVER_TRANSIENT = "KEY_PLAY_OVER_TRANSIENT";

    /**
     * Public key strings are visible to other classes. The private ones are used only by load and
     * save here.
     */
    public static final String KEY_SPEED_CONTROL_ENABLED = "KEY_SPEED_CONTROL_ENABLED";
    private static final String KEY_SKIP_FORWARD_DURATION = "KEY_SKIP_FORWARD_DURATION";
    private static final String KEY_SKIP_REWIND_DURATION = "KEY_SKIP_REWIND_DURATION";
    public static final String KEY_WIRED_HEADPHONE_ACTIONS = "KEY_WIRED_HEADPHONE_ACTIONS";
    public static final String KEY_BLUETOOTH_ACTIONS = "KEY_BLUETOOTH_ACTIONS";
    public static final String KEY_CONTROLS_FORWARD_BACK = "KEY_CONTROLS_FORWARD_BACK";
    public static final String KEY_CONTINUOUS_PLAY_JUMP = "KEY_CONTINUOUS_PLAY_JUMP";

    public static final String PREF_AUTONEXT_ENABLED = "PREF_AUTONEXT_ENABLED";
    public static final String PREF_SHOW_STREAM_WARNING = "PREF_SHOW_STREAM_WARNING";
    /**
     * The stored string carries a V2 suffix that the constant name lacks. load and save both use
     * this string, so the string is what decides which stored value is read.
     */
    private static final String KEY_TRACK_PLAY_POSITION = "KEY_TRACK_PLAY_POSITION_V2";
    private static final String KEY_FULL_SCREEN_PLAYER_LOCK_OPTIONS = "KEY_FULL_SCREEN_PLAYER_LOCK_OPTIONS";
    private static final String KEY_REMOTE_ACTION_PLAY_PAUSE = "KEY_REMOTE_ACTION_PLAY_PAUSE";
    private static final String KEY_REMOTE_ACTION_PREV_NEXT = "KEY_REMOTE_ACTION_PREV_NEXT";
    private static final String KEY_REMOTE_ACTION_NEXT_PREV = "KEY_REMOTE_ACTION_NEXT_PREV";
    private static final String KEY_SLEEP_TIMER_SHAKE_TO_EXTEND = "KEY_SLEEP_TIMER_SHAKE_TO_EXTEND";
    private static final String KEY_SLEEP_TIMER_HOW_LONG_TO_EXTEND = "KEY_SLEEP_TIMER_HOW_LONG_TO_EXTEND";
    private static final String KEY_PAUSE_BETWEEN_EPISODES = "KEY_PAUSE_BETWEEN_EPISODES";

    /**
     * Codes held by mOpenFullscreenPlayer. openFullscreenToString maps each code to a label.
     */
    public static final int OPEN_FULLSCREEN_NEVER = 0;
    public static final int OPEN_FULLSCREEN_VIDEO = 1;
    public static final int OPEN_FULLSCREEN_ALWAYS = 2;

    /**
     * These codes are shared by mWiredHeadphoneActions and mBluetoothActions. RESUME_PAUSE
     * combines the RESUME and PAUSE behaviours, as its label in
     * wiredHeadphoneOrBluetoothActionsToString shows.
     */
    public static final int WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_NONE = 0;
    public static final int WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_RESUME = 1;
    public static final int WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_PAUSE = 2;
    public static final int WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_RESUME_PAUSE = 3;

    /**
     * Codes held by mSpeedControlEnabled, mapped to text by speedToString.
     */
    public static final int SPEED_CONTROL_ENABLED_ALWAYS = 0;
    public static final int SPEED_CONTROL_ENABLED_OFFLINE = 1;
    public static final int SPEED_CONTROL_ENABLED_NEVER = 2;

    /**
     * Codes held by continuousPlayJump. The constructor and load both fall back to WIFI.
     */
    public static final int CONTINUOUS_PLAY_JUMP_OFFLINE = 0;
    public static final int CONTINUOUS_PLAY_JUMP_WIFI = 1;
    public static final int CONTINUOUS_PLAY_JUMP_ALWAYS = 2;

    public static final boolean DEFAULT_TRACK_PLAY_POSITION = true;

    /**
     * Durations are kept in seconds. The Milliseconds getters multiply them by 1000, so the
     * default 30 becomes 30000.
     */
    public static final int SKIP_FORWARD_DURATION_DEFAULT_VALUE = 30; // in seconds
    public static final int SKIP_REWIND_DURATION_DEFAULT_VALUE = 10; // in seconds

    /**
     * Zero doubles as the off marker: pauseBetweenEpisodesToString prints Off exactly when the
     * value equals this constant.
     */
    public static final int DEFAULT_PAUSE_BETWEEN_EPISODES = 0; // in seconds

    // ************************************************************ MEMBERS

    public boolean isAutoNext;

    /**
     * Holds one OPEN_FULLSCREEN_* code. It stays 0 (NEVER) until load assigns it, because the
     * constructor does not set it.
     */
    public int mOpenFullscreenPlayer;
    public boolean mPlayOverTransient;

    /**
     * Both fields hold WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_* codes from 0 to 3, and both are 0
     * (NONE) until load.
     */
    public int mBluetoothActions;
    public int mWiredHeadphoneActions;

    /**
     * Starts at NEVER, but load falls back to ALWAYS when no value is stored. The value can
     * therefore change just by loading from empty preferences.
     */
    private int mSpeedControlEnabled = SPEED_CONTROL_ENABLED_NEVER;
    /**
     * Both durations are in seconds. They stay 0 until load or a setter assigns them, because the
     * constructor leaves them unset.
     */
    public int mJumpForwardDuration;
    public int mJumpBackDuration;
    private boolean mControlForwardBack;

    /**
     * A public field with no getter or setter, so other code reads and writes it directly.
     */
    public int continuousPlayJump;

    private boolean mShowStreamWarning;
    private boolean mTrackPlayPosition = DEFAULT_TRACK_PLAY_POSITION;
    private int mFullScreenPlayerLockOption;

    /**
     * Each of the three holds a HeadsetActions code, and toString labels each through
     * headsetActionToString.
     */
    private int mRemotePlayPauseAction;
    private int mRemotePrevNextAction;
    private int mRemoteNextPrevAction;

    /**
     * Holds a SleepTimerShakeToExtend code.
     */
    private int mSleepTimerShakeToExtend;
    /**
     * Minutes. This stays 0 until load, because the constructor does not set it.
     */
    private int mSleepTimerHowLongToExtend;
    private int mPauseBetweenEpisodes;

    // ************************************************************ PUBLIC

    public static final class FullScreenPlayerLockOptions {

        public static final int FOLLOW_OS_RULES = 0;
        public static final int KEEP_WHILE_PLAYING = 1;
        public static final int KEEP_ALWAYS = 2;

        /**
         * KEEP_ALWAYS (2) is used both by the constructor and as the load fallback.
         */
        public static final int DEFAULT = KEEP_ALWAYS;
    }

    public static class HeadsetActions {
        public static final int NONE = 0;
        public static final int JUMP_FORWARD = 1;
        public static final int JUMP_BACK = 2;
        public static final int NEXT = 3;
        public static final int PREVIOUS = 4;

        /**
         * NONE is the start value for all three remote action fields, both in the constructor and
         * in load.
         */
        public static final int DEFAULT = NONE;
    }

    public static class SleepTimerShakeToExtend {
        public static final int DISABLED = 0;
        public static final int SMALL_SHAKE = 1;
        public static final int NORMAL_SHAKE = 2;
        public static final int BIG_SHAKE = 3;

        /**
         * BIG_SHAKE (3) is used both by the constructor and as the load fallback.
         */
        public static final int DEFAULT = BIG_SHAKE;
    }

    /**
     * Used only as the load fallback. The constructor leaves the extend minutes at 0.
     */
    public static final int SLEEP_TIMER_HOW_LONG_TO_EXTEND_MINUTES_DEFAULT = 15;

    /**
     * Sets defaults for some fields only. isAutoNext, both durations, both headphone action
     * fields, the fullscreen mode, the stream warning and the extend minutes keep Java's false or
     * 0 until load runs, so call load before relying on them.
     */
    public PlaybackSettings() {
        mFullScreenPlayerLockOption = FullScreenPlayerLockOptions.DEFAULT;
        continuousPlayJump = CONTINUOUS_PLAY_JUMP_WIFI;
        mRemotePlayPauseAction = HeadsetActions.DEFAULT;
        mRemotePrevNextAction = HeadsetActions.DEFAULT;
        mRemoteNextPrevAction = HeadsetActions.DEFAULT;
        mSleepTimerShakeToExtend = SleepTimerShakeToExtend.DEFAULT;
        mPauseBetweenEpisodes = DEFAULT_PAUSE_BETWEEN_EPISODES;
    }

    public int getJumpForwardDuration() {
        return mJumpForwardDuration;
    }

    public int getJumpBackDuration() {
        return mJumpBackDuration;
    }

    public int getOpenFullscreenPlayer() {
        return mOpenFullscreenPlayer;
    }

    public boolean isPlayOverTransient() {
        return mPlayOverTransient;
    }

    public int getWiredHeadphoneActions() {
        return mWiredHeadphoneActions;
    }

    public int getBluetoothActions() {
        return mBluetoothActions;
    }

    public int getSpeedControlEnabled() {
        return mSpeedControlEnabled;
    }

    public boolean isControlForwardBack() {
        return mControlForwardBack;
    }

    public boolean isShowStreamWarning() {
        return mShowStreamWarning;
    }

    public boolean isTrackPlayPosition() {
        return mTrackPlayPosition;
    }

    /**
     * Converts stored seconds with int arithmetic: 30 gives 30000. A value above 2147483 seconds
     * overflows the multiplication and wraps to a negative number.
     */
    public int getSkipForwardDurationMilliseconds() {
        return mJumpForwardDuration * 1000;
    }

    /**
     * The same conversion as the forward variant: the default of 10 seconds gives 10000.
     */
    public int getSkipRewindDurationMilliseconds() {
        return mJumpBackDuration * 1000;
    }

    /**
     * Stores the seconds without a range check and records the new value through Alog under the
     * PlaybackSettings tag. Nothing is persisted until save runs.
     */
    public void setJumpForwardDuration(int jumpForwardDuration) {
        this.mJumpForwardDuration = jumpForwardDuration;
        Alog.addLogMessage("PlaybackSettings", "set skip forward " + mJumpForwardDuration);

    }

    /**
     * Like setJumpForwardDuration, this logs the new value and only changes memory.
     */
    public void setJumpBackDuration(int jumpBackDuration) {
        this.mJumpBackDuration = jumpBackDuration;
        Alog.addLogMessage("PlaybackSettings", "set skip rewind " + mJumpBackDuration);
    }

    /**
     * Setters change only the in-memory field, and the value reaches SharedPreferences on the next
     * save. None of them checks the value against the declared codes.
     */
    public void setBluetoothActions(int bluetoothActions) {
        this.mBluetoothActions = bluetoothActions;
    }

    public void setOpenFullscreenPlayer(int openFullscreenPlayer) {
        this.mOpenFullscreenPlayer = openFullscreenPlayer;
    }

    public void setPlayOverTransient(boolean playOverTransient) {
        mPlayOverTransient = playOverTransient;
    }

    public void setWiredHeadphoneActions(int wiredHeadphoneActions) {
        this.mWiredHeadphoneActions = wiredHeadphoneActions;
    }

    public void setSpeedControlEnabled(int speedControlEnabled) {
        this.mSpeedControlEnabled = speedControlEnabled;
    }

    public void setControlForwardBack(boolean controlForwardBack) {
        mControlForwardBack = controlForwardBack;
    }

    public void setShowStreamWarning(boolean showStreamWarning) {
        this.mShowStreamWarning = showStreamWarning;
    }

    public void setTrackPlayPosition(boolean trackPlayPosition) {
        mTrackPlayPosition = trackPlayPosition;
    }

    public void setFullScreenPlayerLockOption(int fullScreenPlayerLockOption) {
        this.mFullScreenPlayerLockOption = fullScreenPlayerLockOption;
    }

    public int getFullScreenPlayerLockOption() {
        return mFullScreenPlayerLockOption;
    }

    public void setRemotePlayPauseAction(int remotePlayPauseAction) {
        mRemotePlayPauseAction = remotePlayPauseAction;
    }

    public void setRemotePrevNextAction(int remotePrevNextAction) {
        mRemotePrevNextAction = remotePrevNextAction;
    }

    public void setRemoteNextPrevAction(int remoteNextPrevAction) {
        mRemoteNextPrevAction = remoteNextPrevAction;
    }

    public int getRemotePlayPauseAction() {
        return mRemotePlayPauseAction;
    }

    public int getRemotePrevNextAction() {
        return mRemotePrevNextAction;
    }

    public int getRemoteNextPrevAction() {
        return mRemoteNextPrevAction;
    }

    public void setSleepTimerShakeToExtend(int sleepTimerShakeToExtend) {
        mSleepTimerShakeToExtend = sleepTimerShakeToExtend;
    }

    public int getSleepTimerShakeToExtend() {
        return mSleepTimerShakeToExtend;
    }

    /**
     * Takes minutes. toString prints the value directly followed by "minutes".
     */
    public void setSleepTimerHowLongToExtend(int minutes) {
        this.mSleepTimerHowLongToExtend = minutes;
    }

    public int getSleepTimerHowLongToExtend() {
        return mSleepTimerHowLongToExtend;
    }

    public void setPauseBetweenEpisodes(int pauseBetweenEpisodes) {
        this.mPauseBetweenEpisodes = pauseBetweenEpisodes;
    }

    public int getPauseBetweenEpisodes() {
        return mPauseBetweenEpisodes;
    }

    /* ************************************************************ LOAD, SAVE */

    @Override
    public void load(SharedPreferences preferences) {
        // Continuous play falls back to on when the key was never stored.
        isAutoNext = preferences.getBoolean(PREF_AUTONEXT_ENABLED, true);

        // fall back to the deprecated boolean setting when the new one is not stored yet
        int open;
        if (preferences.getBoolean(KEY_OPEN_FULLSCREEN_PLAYER, false)) {
            open = OPEN_FULLSCREEN_ALWAYS;
        } else {
            open = OPEN_FULLSCREEN_VIDEO;
        }
        // Example: a legacy flag of true with no V2 key gives ALWAYS (2), and a missing or false
        // flag gives VIDEO (1). Once save has written the V2 key, that stored value wins whatever
        // the old flag holds.
        mOpenFullscreenPlayer = preferences.getInt(KEY_OPEN_FULLSCREEN_PLAYER_V2, open);

        mPlayOverTransient = preferences.getBoolean(KEY_PLAY_OVER_TRANSIENT, false);

        // The fallback is ALWAYS (0), which differs from the NEVER field initializer.
        mSpeedControlEnabled = preferences.getInt(KEY_SPEED_CONTROL_ENABLED, SPEED_CONTROL_ENABLED_ALWAYS);
        // Both durations are read as seconds; missing keys give 30 and 10.
        mJumpForwardDuration = preferences.getInt(KEY_SKIP_FORWARD_DURATION, SKIP_FORWARD_DURATION_DEFAULT_VALUE);
        mJumpBackDuration = preferences.getInt(KEY_SKIP_REWIND_DURATION, SKIP_REWIND_DURATION_DEFAULT_VALUE);
        // Both headphone settings fall back to RESUME_PAUSE (3).
        mBluetoothActions = preferences.getInt(KEY_BLUETOOTH_ACTIONS, WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_RESUME_PAUSE);
        mWiredHeadphoneActions = preferences.getInt(KEY_WIRED_HEADPHONE_ACTIONS, WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_RESUME_PAUSE);
        mControlForwardBack = preferences.getBoolean(KEY_CONTROLS_FORWARD_BACK, false);
        continuousPlayJump = preferences.getInt(KEY_CONTINUOUS_PLAY_JUMP, CONTINUOUS_PLAY_JUMP_WIFI);
        // The stream warning is on by default, and playback position tracking is on by default
        // too.
        mShowStreamWarning = preferences.getBoolean(PREF_SHOW_STREAM_WARNING, true);

        mTrackPlayPosition = preferences.getBoolean(KEY_TRACK_PLAY_POSITION, DEFAULT_TRACK_PLAY_POSITION);
        mFullScreenPlayerLockOption = preferences.getInt(KEY_FULL_SCREEN_PLAYER_LOCK_OPTIONS, FullScreenPlayerLockOptions.DEFAULT);

        // All three remote actions fall back to HeadsetActions.NONE.
        mRemotePlayPauseAction = preferences.getInt(KEY_REMOTE_ACTION_PLAY_PAUSE, HeadsetActions.DEFAULT);
        mRemotePrevNextAction = preferences.getInt(KEY_REMOTE_ACTION_PREV_NEXT, HeadsetActions.DEFAULT);
        mRemoteNextPrevAction = preferences.getInt(KEY_REMOTE_ACTION_NEXT_PREV, HeadsetActions.DEFAULT);

        // Missing keys give BIG_SHAKE, 15 minutes of extension and no pause between episodes.
        mSleepTimerShakeToExtend = preferences.getInt(KEY_SLEEP_TIMER_SHAKE_TO_EXTEND, SleepTimerShakeToExtend.DEFAULT);
        mSleepTimerHowLongToExtend = preferences.getInt(KEY_SLEEP_TIMER_HOW_LONG_TO_EXTEND, SLEEP_TIMER_HOW_LONG_TO_EXTEND_MINUTES_DEFAULT);
        mPauseBetweenEpisodes = preferences.getInt(KEY_PAUSE_BETWEEN_EPISODES, DEFAULT_PAUSE_BETWEEN_EPISODES);
    }

    @Override
    public void save(SharedPreferences preferences) {
        // One editor batches every put, so all the values are written together by the single
        // commit at the end.
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putBoolean(PREF_AUTONEXT_ENABLED, isAutoNext);

        // Only the V2 fullscreen key is written. The deprecated boolean stays as stored, and from
        // then on load ignores it because the V2 key exists.
        preferencesEditor.putInt(KEY_OPEN_FULLSCREEN_PLAYER_V2, mOpenFullscreenPlayer);
        preferencesEditor.putBoolean(KEY_PLAY_OVER_TRANSIENT, mPlayOverTransient);

        preferencesEditor.putInt(KEY_SPEED_CONTROL_ENABLED, mSpeedControlEnabled);
        preferencesEditor.putInt(KEY_SKIP_FORWARD_DURATION, mJumpForwardDuration);
        preferencesEditor.putInt(KEY_SKIP_REWIND_DURATION, mJumpBackDuration);
        preferencesEditor.putInt(KEY_WIRED_HEADPHONE_ACTIONS, mWiredHeadphoneActions);
        preferencesEditor.putInt(KEY_BLUETOOTH_ACTIONS, mBluetoothActions);
        preferencesEditor.putBoolean(KEY_CONTROLS_FORWARD_BACK, mControlForwardBack);
        preferencesEditor.putInt(KEY_CONTINUOUS_PLAY_JUMP, continuousPlayJump);
        preferencesEditor.putBoolean(PREF_SHOW_STREAM_WARNING, mShowStreamWarning);

        preferencesEditor.putBoolean(KEY_TRACK_PLAY_POSITION, mTrackPlayPosition);
        preferencesEditor.putInt(KEY_FULL_SCREEN_PLAYER_LOCK_OPTIONS, mFullScreenPlayerLockOption);

        preferencesEditor.putInt(KEY_REMOTE_ACTION_PLAY_PAUSE, mRemotePlayPauseAction);
        preferencesEditor.putInt(KEY_REMOTE_ACTION_PREV_NEXT, mRemotePrevNextAction);
        preferencesEditor.putInt(KEY_REMOTE_ACTION_NEXT_PREV, mRemoteNextPrevAction);

        preferencesEditor.putInt(KEY_SLEEP_TIMER_SHAKE_TO_EXTEND, mSleepTimerShakeToExtend);
        preferencesEditor.putInt(KEY_SLEEP_TIMER_HOW_LONG_TO_EXTEND, mSleepTimerHowLongToExtend);

        preferencesEditor.putInt(KEY_PAUSE_BETWEEN_EPISODES, mPauseBetweenEpisodes);

        // commit persists the batch synchronously before returning, unlike SharedPreferences
        // apply.
        preferencesEditor.commit();
    }

    // ************************************************************ PRIVATE

    private static String openFullscreenToString(int open) {
        // Every label helper returns "unknown" for a code outside its known cases instead of
        // throwing. toString therefore still works if a stored int is out of range.
        switch (open) {
            case OPEN_FULLSCREEN_NEVER:
                return "Never";
            case OPEN_FULLSCREEN_VIDEO:
                return "Video only";
            case OPEN_FULLSCREEN_ALWAYS:
                return "Always";
            default:
                return "unknown";
        }
    }

    /**
     * toString uses this one mapping for both the wired and the Bluetooth fields.
     */
    private static String wiredHeadphoneOrBluetoothActionsToString(int actions) {
        switch (actions) {
            case WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_NONE:
                return "None";
            case WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_RESUME:
                return "Resume (when connected)";
            case WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_PAUSE:
                return "Pause (when disconnected)";
            case WIRED_HEADPHONE_OR_BLUETOOTH_ACTIONS_RESUME_PAUSE:
                return "Resume and Pause (when connected and disconnected)";
            default:
                return "unknown";
        }
    }

    /**
     * Called by both toString and getCurrentSpeedSettingText, so they show the same text for the
     * same code.
     */
    private static String speedToString(int speedEnabled) {
        switch (speedEnabled) {
            case SPEED_CONTROL_ENABLED_ALWAYS:
                return "Always";
            case SPEED_CONTROL_ENABLED_OFFLINE:
                return "Offline episodes only";
            case SPEED_CONTROL_ENABLED_NEVER:
                return "Never";
            default:
                return "unknown";
        }
    }

    /**
     * Maps the continuousPlayJump codes; the OFFLINE code is labeled as never jumping to streamed
     * episodes.
     */
    private static String whenContinuousPlayJumpToString(int whenContinuousPlayJump) {
        switch (whenContinuousPlayJump) {
            case CONTINUOUS_PLAY_JUMP_OFFLINE:
                return "Never - only jump to offline episodes";
            case CONTINUOUS_PLAY_JUMP_WIFI:
                return "Wi-fi";
            case CONTINUOUS_PLAY_JUMP_ALWAYS:
                return "Always";
            default:
                return "unknown";
        }
    }

    /**
     * Used for all three remote action fields.
     */
    private static String headsetActionToString(int action) {
        switch (action) {
            case HeadsetActions.NONE:
                return "Do nothing";
            case HeadsetActions.JUMP_FORWARD:
                return "Jump forward";
            case HeadsetActions.JUMP_BACK:
                return "Jump back";
            case HeadsetActions.NEXT:
                return "Next";
            case HeadsetActions.PREVIOUS:
                return "Previous";
            default:
                return "unknown";
        }
    }

    /**
     * Maps the mFullScreenPlayerLockOption codes to labels about keeping the display on.
     */
    private static String fullScreenLockOptionToString(int option) {
        switch (option) {
            case FullScreenPlayerLockOptions.FOLLOW_OS_RULES:
                return "Follow OS rules";
            case FullScreenPlayerLockOptions.KEEP_WHILE_PLAYING:
                return "Keep display on while playing";
            case FullScreenPlayerLockOptions.KEEP_ALWAYS:
                return "Keep display on always";
            default:
                return "unknown";
        }
    }

    private static String sleepTimerShakeToExtendToString(int sleepTimerShakeToExtend) {
        switch (sleepTimerShakeToExtend) {
            case SleepTimerShakeToExtend.DISABLED:
                return "Disabled";
            case SleepTimerShakeToExtend.SMALL_SHAKE:
                return "Small shake";
            case SleepTimerShakeToExtend.NORMAL_SHAKE:
                return "Normal shake";
            case SleepTimerShakeToExtend.BIG_SHAKE:
                return "Big shake";
            default:
                return "unknown";
        }
    }

    /**
     * Zero prints "Off". Any other value, including a negative one, prints as seconds: 45 gives
     * "45 seconds".
     */
    private static String pauseBetweenEpisodesToString(int pauseBetweenEpisodes) {
        if (pauseBetweenEpisodes == DEFAULT_PAUSE_BETWEEN_EPISODES) {
            return "Off";
        } else {
            return String.valueOf(pauseBetweenEpisodes) + " seconds";
        }
    }

    /**
     * Returns a readable text of the current speed control setting.
     */
    public String getCurrentSpeedSettingText() {
        // Returns "unknown" for a code outside 0 to 2.
        return speedToString(mSpeedControlEnabled);
    }

    @Override
    public String toString() {
        // Each line has the form "Label: value" and ends in a newline. Booleans go through
        // SettingsHelper as ON or OFF, and int codes go through the private helpers.
        StringBuilder output = new StringBuilder();

        output.append("Continuous-play: ").append(SettingsHelper.booleanToOnOff(isAutoNext)).append("\n");
        output.append("Wired headphone actions: ").append(wiredHeadphoneOrBluetoothActionsToString(mWiredHeadphoneActions)).append("\n");
        output.append("Bluetooth actions: ").append(wiredHeadphoneOrBluetoothActionsToString(mBluetoothActions)).append("\n");
        output.append("Skip forward/back on Bluetooth and remote controls(lockscreen only pre android 5): ").append(SettingsHelper.booleanToOnOff(mControlForwardBack)).append("\n");
        output.append("Allow speed control: ").append(speedToString(mSpeedControlEnabled)).append("\n");
        // No space comes before the unit, so the default prints "Skip ahead time: 30seconds".
        output.append("Skip ahead time: ").append(mJumpForwardDuration).append("seconds\n");
        output.append("Skip back time: ").append(mJumpBackDuration).append("seconds\n");
        output.append("Play over transient sound: ").append(SettingsHelper.booleanToOnOff(mPlayOverTransient)).append("\n");
        output.append("Open fullscreen player automatically: ").append(openFullscreenToString(mOpenFullscreenPlayer)).append("\n");
        output.append("When can continuous-play jump to streamed episodes: ").append(whenContinuousPlayJumpToString(continuousPlayJump)).append("\n");
        output.append("Show stream warning: ").append(SettingsHelper.booleanToOnOff(mShowStreamWarning)).append("\n");
        output.append("Track play position: ").append(SettingsHelper.booleanToOnOff(mTrackPlayPosition)).append("\n");
        output.append("Screen timeout in fullscreen mode: ").append(fullScreenLockOptionToString(mFullScreenPlayerLockOption)).append("\n");
        output.append("Headset play/pause action: ").append(headsetActionToString(mRemotePlayPauseAction)).append("\n");
        output.append("Headset previous-next action: ").append(headsetActionToString(mRemotePrevNextAction)).append("\n");
        output.append("Headset next-previous action: ").append(headsetActionToString(mRemoteNextPrevAction)).append("\n");
        output.append("Shake to extend sleep timer: ").append(sleepTimerShakeToExtendToString(mSleepTimerShakeToExtend)).append("\n");
        // Uses the same unit style, so the default prints "15minutes".
        output.append("Sleep timer how long to extend: ").append(mSleepTimerHowLongToExtend).append("minutes\n");
        output.append("Pause between episodes: ").append(pauseBetweenEpisodesToString(mPauseBetweenEpisodes)).append("\n");

        return output.toString();
    }
}
