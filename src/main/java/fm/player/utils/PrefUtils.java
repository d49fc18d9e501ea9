/*
 * Keeps the app's small persistent state in one shared preferences store, reached on every call
 * through App.getSharedPreferences(context), behind static getter and setter pairs. The stored
 * values are counters, one-shot flags, migration markers, timestamps, UI choices and playback
 * speeds. Each getter passes its own default for an absent key, so the values in this class decide
 * what a fresh install sees. Setters finish with either apply, which updates the in-memory copy at
 * once and writes to disk in the background, or commit, which blocks until the disk write
 * completes. A few getters work out their result from other state: the play-later opt-in check
 * consults Features and the user id, and the playback speed getters fall back on each other.
 */
package fm.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import fm.player.App;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;

/**
 * Has no instance state. Every method is static and needs the Context only to reach the shared
 * store, so all callers read and write the same values.
 */
public class PrefUtils {

    /**
     * Key for the launch counter, an int that reads 0 until increaseLaunchesCount first runs.
     */
    private static final String PREF_LAUNCHES_COUNT = "PREF_LAUNCHES_COUNT";
    /**
     * Key for the session counter, an int that reads 0 until increaseSessionsCount first runs.
     */
    private static final String PREF_SESSIONS_COUNT = "PREF_SESSIONS_COUNT";
    /**
     * Public so code outside this class can refer to the same key; this class reads and writes it
     * only as a boolean that defaults to false.
     */
    public static final String PREF_APP_WAS_UPDATED = "PREF_APP_WAS_UPDATED";
    /**
     * Stores a time in epoch milliseconds; getFirstTimeOpen returns 0 while nothing has been
     * saved.
     */
    private static final String PREF_FIRST_TIME_OPEN = "PREF_FIRST_TIME_OPEN";
    /**
     * Holds one of the CHANNEL_LIST_STYLE_ values below as an int.
     */
    private static final String PREF_CATALOGUE_CHANNEL_LIST_STYLE = "PREF_CATALOGUE_CHANNEL_LIST_STYLE";
    /**
     * Holds an int; the getter returns -1 while nothing has been saved, so -1 means no saved
     * choice.
     */
    private static final String PREF_NOT_SUBSCRIBED_SERIES_SORT_ORDER_TEMP = "PREF_NOT_SUBSCRIBED_SERIES_SORT_ORDER_TEMP";

    /**
     * Values for PREF_CATALOGUE_CHANNEL_LIST_STYLE. The getter falls back to 1, the episodes
     * style, and the setter stores any int without checking that it is one of these five.
     */
    public final static int CHANNEL_LIST_STYLE_EPISODES = 1;
    public final static int CHANNEL_LIST_STYLE_SERIES = 2;
    public final static int CHANNEL_LIST_STYLE_TOPICS = 3;
    public final static int CHANNEL_LIST_STYLE_SUBSCRIBED_SERIES = 4;
    public static final int CHANNEL_LIST_STYLE_TRENDING_SERIES = 5;

    private static final String PREF_PASSED_APP_INTRO = "PREF_PASSED_APP_INTRO";
    private static final String PREF_PASSED_ON_BOARD = "PREF_PASSED_ON_BOARD";
    /**
     * Written only by setPassedOnboard, with a fixed version string; no method in this class reads
     * it.
     */
    private static final String PREF_LAST_VERSION_WHATS_NEW_INFO_SHOWED = "PREF_LAST_VERSION_WHATS_NEW_INFO_SHOWED";

    /**
     * This key and the next two are written together in one commit by savePlusInfo.
     */
    private static final String PREF_GOOGLE_PLUS_PROFILE_IMAGE = "PREF_GOOGLE_PLUS_PROFILE_IMAGE";
    private static final String PREF_GOOGLE_PLUS_COVER_IMAGE = "PREF_GOOGLE_PLUS_COVER_IMAGE";
    private static final String PREF_HAS_GOOGLE_PLUS_INFO = "PREF_HAS_GOOGLE_PLUS_INFO";

    /**
     * This flag and the next are written with commit, so the value is on disk by the time the
     * setter returns.
     */
    private static final String PREF_HISTORY_BACKUPED = "PREF_HISTORY_BACKUPED";
    private static final String PREF_HISTORY_UPLOADED = "PREF_HISTORY_UPLOADED";

    private static final String PREF_HISTORY_TO_SELECTIONS_MIGRATED = "PREF_HISTORY_TO_SELECTIONS_MIGRATED";

    private static final String PREF_DOWNLOADED_FILES_SIZE_MIGRATED = "PREF_DOWNLOADED_FILES_SIZE_MIGRATED";
    /**
     * The stored key string carries a _V2 suffix, so only a value saved under that exact string
     * reads as migrated.
     */
    private static final String PREF_DOWNLOADED_EPISODES_IMAGES_MIGRATED = "PREF_DOWNLOADED_EPISODES_IMAGES_MIGRATED_V2";

    private static final String PREF_CATALOGUE_LANGUAGE_SELECTED = "PREF_CATALOGUE_LANGUAGE_SELECTED";
    private static final String PREF_SEARCH_LANGUAGE_SELECTED = "PREF_SEARCH_LANGUAGE_SELECTED";
    private static final String PREF_CUSTOM_LOCALE = "PREF_CUSTOM_LOCALE";
    /**
     * Holds an epoch-millisecond time supplied by the caller; reads 0 while unset.
     */
    private static final String PREF_ASK_RATE_ASKED_AT = "PREF_ASK_RATE_ASKED_AT";
    private static final String PREF_IS_DISCOVER_SYNCED = "PREF_IS_DISCOVER_SYNCED";
    private static final String PREF_FAQ_UPDATE_TIME = "PREF_FAQ_UPDATE_TIME";
    private static final String PREF_IS_ALLOW_DOWNLOADING_DISMISSED = "PREF_IS_ALLOW_DOWNLOADING_DISMISSED";
    private static final String PREF_IS_KEEP_SUBSCRIPTIONS_DISMISSED = "PREF_IS_KEEP_SUBSCRIPTIONS_DISMISSED";
    private static final String PREF_ADVANCED_AUDIO_INTRO_DISPLAYED = "PREF_ADVANCED_AUDIO_INTRO_DISPLAYED";
    private static final String PREF_CHROMECAST_INTRODUCTION_SHOWN = "PREF_CHROMECAST_INTRODUCTION_SHOWN";
    private static final String PREF_CHROMECAST_INTRODUCTION_SHOWN_MIGRATED = "PREF_CHROMECAST_INTRODUCTION_SHOWN_MIGRATED";
    /**
     * The three keys from here hold string ids or a package name and read as null while unset.
     */
    private static final String PREF_LAST_SELECTED_PLAYLIST_ID = "PREF_LAST_SELECTED_PLAYLIST_ID";
    private static final String PREF_LAST_SELECTED_SUBSCRIPTIONS_CATEGORY_ID = "PREF_LAST_SELECTED_SUBSCRIPTIONS_CATEGORY_ID";
    private static final String PREF_LAST_SELECTED_SHARING_APP = "PREF_LAST_SELECTED_SHARING_APP";
    /**
     * Public boolean keys for download list filters; each getter defaults to false.
     */
    public static final String PREF_SHOW_DOWNLOADED_ONLY = "PREF_SHOW_DOWNLOADED_ONLY";
    public static final String PREF_DOWNLOAD_SHOW_ERRORS = "PREF_DOWNLOAD_SHOW_ERRORS";
    public static final String PREF_DOWNLOAD_SHOW_QUEUED = "PREF_DOWNLOAD_SHOW_QUEUED";
    private static final String PREF_KEY_DOWNLOADS_GROUP_BY_SERIES = "PREF_KEY_DOWNLOADS_GROUP_BY_SERIES";
    /**
     * Shares the group-by-series idea with the key above but defaults to true in its getter, while
     * the downloads key defaults to false.
     */
    private static final String PREF_KEY_GROUP_BY_SERIES = "PREF_KEY_GROUP_BY_SERIES";

    public static final String PREF_FULLSCREEN_PLAYER_SHOW_REMAINING_TIME = "PREF_FULLSCREEN_PLAYER_SHOW_REMAINING_TIME";
    public static final String PREF_MINI_PLAYER_SHOW_REMAINING_TIME = "PREF_MINI_PLAYER_SHOW_REMAINING_TIME";

    /**
     * The three audio effect flags use _V2 key strings and all default to false.
     */
    private static final String PREF_SILENCE_SKIP = "PREF_SILENCE_SKIP_V2";
    private static final String PREF_VOLUME_BOOST = "PREF_VOLUME_BOOST_V2";
    private static final String PREF_NOISE_REDUCTION = "PREF_NOISE_REDUCTION_V2";

    private static final String PREF_SHOW_SUBSCRIPTIONS_DOWNLOAD_INFO_CARD = "PREF_SHOW_SUBSCRIPTIONS_DOWNLOAD_INFO_CARD";

    private static final String PREF_SHOW_DOWNLOAD_NOW_INFO = "PREF_SHOW_DOWNLOAD_NOW_INFO";

    /**
     * Defaults to true in its getter, so the warning counts as enabled until a caller saves false.
     */
    private static final String PREF_SHOW_DOWNLOAD_NOW_WARNING = "PREF_SHOW_DOWNLOAD_NOW_WARNING_V2";

    private static final String PREF_SERIES_SETTINGS_UPLOADED = "PREF_SERIES_SETTINGS_UPLOADED";

    private static final String PREF_SHOW_PLAYED_EPISODES_TEMP = "PREF_SHOW_PLAYED_EPISODES_TEMP";

    /**
     * Stored under a _V2 key string and written with commit.
     */
    private static final String PREF_FAVORITES_SYNCED = "PREF_FAVORITES_SYNCED_V2";

    /**
     * Text and time are saved together by setReportProblemText, so the time always belongs to the
     * latest saved text.
     */
    private static final String PREF_REPORT_PROBLEM_TEXT = "PREF_REPORT_PROBLEM_TEXT";
    private static final String PREF_REPORT_PROBLEM_TIME = "PREF_REPORT_PROBLEM_TIME";

    private static final String PREF_HIDE_SUBSCRIPTIONS_SUGGESTIONS = "PREF_HIDE_SUBSCRIPTIONS_SUGGESTIONS";
    private static final String PREF_JOIN_PIONEERS_DISMISSED = "PREF_JOIN_PIONEERS_DISMISSED_V2";

    /**
     * Public key; its value gates getPlaybackSpeedUserPreferred, which reads 1.0 while this flag
     * is false.
     */
    public static final String PREF_PLAYBACK_SPEED_ENABLED = "PREF_PLAYBACK_SPEED_ENABLED";
    /**
     * Three public float keys for playback speeds; the active and per-series getters fall back to
     * the user-preferred speed when their key is absent.
     */
    public static final String VALUE_PLAY_SPEED_USER_PREFERRED = "VALUE_PLAY_SPEED_USER_PREFERRED";
    public static final String VALUE_PLAY_SPEED_ACTIVE = "VALUE_PLAY_SPEED_ACTIVE";
    public static final String VALUE_PLAY_SPEED_ACTIVE_PER_SERIES = "VALUE_PLAY_SPEED_ACTIVE_PER_SERIES";

    private static final String PREF_CHANGELOG_ASK_SHARE_CLOSED = "PREF_CHANGELOG_ASK_SHARE_CLOSED";
    private static final String PREF_CHANGELOG_ASK_REVIEW_CLOSED = "PREF_CHANGELOG_ASK_REVIEW_CLOSED";
    /**
     * Timestamp written by setChangelogReviewClosed and read by getChangelogAskShareClosedAt.
     */
    private static final String PREF_CHANGELOG_ASK_SHARE_CLOSED_AT = "PREF_CHANGELOG_ASK_SHARE_CLOSED_AT";

    private static final String PREF_PLAY_LATER_OPT_IN_ENABLED = "PREF_PLAY_LATER_OPT_IN_ENABLED";
    public static final String PREF_PLAY_LATER_INFO_CLOSED = "PREF_PLAY_LATER_INFO_CLOSED";

    /**
     * Int counter written with commit; reads 0 while unset.
     */
    private static final String PREF_TESLA_UNREAD_NEW_EPISODES_COUNT = "PREF_TESLA_UNREAD_NEW_EPISODES_COUNT";

    private static final String PREF_EPISODES_PLAY_LATER_FLAG_MIGRATED = "PREF_EPISODES_PLAY_LATER_FLAG_MIGRATED";

    private static final String PREF_USE_NEW_UI = "PREF_USE_NEW_UI";

    private static final String PREF_PREVIOUS_USER_ID = "PREF_PREVIOUS_USER_ID";

    /**
     * The stored key string carries a _V3 suffix.
     */
    private static final String PREF_SERIES_LATEST_UNPLAYED_MIGRATED = "PREF_SERIES_LATEST_UNPLAYED_MIGRATED_V3";

    private static final String PREF_LOGIN_PROMPT_COUNT = "PREF_LOGIN_PROMPT_COUNT";

    private static final String PREF_LOGIN_PROMPT_LAST_TIME = "PREF_LOGIN_PROMPT_LAST_TIME";

    /**
     * Int style with a default of 4 in getWidgetStyle.
     */
    private static final String PREF_WIDGET_STYLE = "PREF_WIDGET_STYLE";

    /**
     * These three keys are written together in a single edit by setSwipePromotionWasDisplayed.
     */
    private static final String PREF_SWIPE_PROMOTION_WAS_DISPLAYED = "PREF_SWIPE_PROMOTION_WAS_DISPLAYED";
    private static final String PREF_SWIPE_PROMOTION_DISPLAYED_AT = "PREF_SWIPE_PROMOTION_DISPLAYED_AT";
    private static final String PREF_SWIPE_PROMOTION_DISPLAYED_NEW_USER = "PREF_SWIPE_PROMOTION_DISPLAYED_NEW_USER";

    private static final String PREF_HIDE_PODCAST_OF_DAY_NOTIFICATIONS_DIALOG_DISPLAYED = "PREF_HIDE_PODCAST_OF_DAY_NOTIFICATIONS_DIALOG_DISPLAYED";
    private static final String PREF_NEW_EPISODES_NOTIFICATIONS_DIALOG_DISPLAYED = "PREF_NEW_EPISODES_NOTIFICATIONS_DIALOG_DISPLAYED";

    /**
     * Stored as a long even though setPlaylistsCount takes an int, so it must be read with
     * getLong.
     */
    private static final String PREF_PLAYLISTS_COUNT = "PREF_PLAYLISTS_COUNT";

    private static final String PREF_POWER_DOWNLOADING_LOCATION_PERMISSION_NEVER_ASK_AGAIN = "PREF_POWER_DOWNLOADING_LOCATION_PERMISSION_NEVER_ASK_AGAIN";

    /**
     * This and the next migration key use _V2 key strings and are written with apply.
     */
    private static final String PREF_PLAY_LATER_MIGRATION_LOCAL_DATA = "PREF_PLAY_LATER_MIGRATION_LOCAL_DATA_V2";

    private static final String PREF_PLAY_LATER_MIGRATION_UPLOADED_DATA_TO_API = "PREF_PLAY_LATER_MIGRATION_UPLOADED_DATA_TO_API_V2";

    /**
     * Stored under a _V1 key string and written with commit.
     */
    private static final String PREF_DUPLICATE_SELECTIONS_FIXED = "PREF_DUPLICATE_SELECTIONS_FIXED_V1";

    /**
     * Count and time are updated together by setRemindOnboardingNotificationPosted.
     */
    private static final String PREF_REMIND_ONBOARDING_DISPLAYED_COUNT = "PREF_REMIND_ONBOARDING_DISPLAYED_COUNT";
    private static final String PREF_REMIND_ONBOARDING_DISPLAYED_AT = "PREF_REMIND_ONBOARDING_DISPLAYED_AT";

    /**
     * Defaults to false, and while it is false getPlaybackSpeedUserPreferred returns 1.0 whatever
     * speed is stored.
     */
    public static boolean isPlaybackSpeedEnabled(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_PLAYBACK_SPEED_ENABLED, false);
    }

    /**
     * Written with apply, so the next read in this process sees the new value even before the disk
     * write finishes.
     */
    public static void setPlaybackSpeedEnabled(Context context, boolean playbackSpeedEnabled) {
        App.getSharedPreferences(context).edit().putBoolean(PREF_PLAYBACK_SPEED_ENABLED, playbackSpeedEnabled).apply();
    }


    /**
     * Key for a string that has two setters below, one using apply and one using commit.
     */
    private static final String VALUE_LAST_PREPARING_EPISODE_HELPER = "VALUE_LAST_PREPARING_EPISODE_HELPER";

    /**
     * The int is widened and stored with putLong; reading this key with getInt would throw
     * ClassCastException, which is why getPlaylistsCount uses getLong.
     */
    public static void setPlaylistsCount(Context context, int playlistsCount) {
        App.getSharedPreferences(context).edit()
                .putLong(PREF_PLAYLISTS_COUNT, playlistsCount)
                .commit();
    }

    /**
     * Returns 0 when no count has been saved.
     */
    public static long getPlaylistsCount(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_PLAYLISTS_COUNT, 0);
    }


    /**
     * Returns 0 before the first increase.
     */
    public static int getLaunchesCount(Context context) {
        return App.getSharedPreferences(context).getInt(PREF_LAUNCHES_COUNT, 0);
    }

    /**
     * Reads the current count through getLaunchesCount and writes it back plus one, for example 0
     * becomes 1 on the first call. Uses commit, so the caller waits for the disk write.
     */
    public static void increaseLaunchesCount(Context context) {
        int launchesCount = getLaunchesCount(context);
        App.getSharedPreferences(context).edit().putInt(PREF_LAUNCHES_COUNT, launchesCount + 1).commit();
    }


    /**
     * Returns 0 before the first increase.
     */
    public static int getSessionsCount(Context context) {
        return App.getSharedPreferences(context).getInt(PREF_SESSIONS_COUNT, 0);
    }

    /**
     * Same read-then-write-plus-one as increaseLaunchesCount, but finished with apply, so it does
     * not wait for the disk write.
     */
    public static void increaseSessionsCount(Context context) {
        int sessionsCount = getSessionsCount(context);
        App.getSharedPreferences(context).edit().putInt(PREF_SESSIONS_COUNT, sessionsCount + 1).apply();
    }


    /**
     * Uses two separate editors: the first sets the onboarding flag, the second records a
     * what's-new version. Each is applied on its own, and both values are visible in memory as
     * soon as the method returns.
     */
    public static void setPassedOnboard(Context context) {
        App.getSharedPreferences(context).edit().putBoolean(PREF_PASSED_ON_BOARD, true).apply();

        // set last seen whats new info when completes onboarding
        SharedPreferences.Editor edit = App.getSharedPreferences(context).edit();
        // The version recorded is this fixed string, not one read from the running app.
        edit.putString(PREF_LAST_VERSION_WHATS_NEW_INFO_SHOWED, "3.7.4.0");
        edit.apply();
    }

    /**
     * Defaults to false, so a fresh install counts as not onboarded.
     */
    public static boolean isPassedOnboard(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_PASSED_ON_BOARD, false);
    }

    /**
     * Clears only the onboarding flag and leaves the recorded what's-new version as it was.
     */
    public static void resetPassedOnboard(Context context) {
        App.getSharedPreferences(context).edit().putBoolean(PREF_PASSED_ON_BOARD, false).apply();
    }

    /**
     * Stores whatever the caller passes; isAppWasUpdated reads false while nothing has been saved.
     */
    public static void setAppWasUpdated(Context context, boolean wasUpdated) {
        App.getSharedPreferences(context).edit().putBoolean(PREF_APP_WAS_UPDATED, wasUpdated).apply();
    }

    public static boolean isAppWasUpdated(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_APP_WAS_UPDATED, false);
    }

    /**
     * Returns null while nothing has been saved under this key.
     */
    public static String getLastPreparingEpisodeHelperString(Context context) {
        return App.getSharedPreferences(context).getString(VALUE_LAST_PREPARING_EPISODE_HELPER, null);
    }

    /**
     * Writes with apply. The same key is also written by setLastPreparingEpisodeHelperThread, and
     * the value most recently written wins.
     */
    public static void setLastPreparingEpisodeHelper(Context context, String text) {
        App.getSharedPreferences(context).edit().putString(VALUE_LAST_PREPARING_EPISODE_HELPER, text).apply();
    }

    /**
     * Identical to setLastPreparingEpisodeHelper except that commit blocks until the value is on
     * disk; its success result is discarded.
     */
    public static void setLastPreparingEpisodeHelperThread(Context context, String text) {
        App.getSharedPreferences(context).edit().putString(VALUE_LAST_PREPARING_EPISODE_HELPER, text).commit();
    }


    /**
     * Returns null until savePlusInfo has stored a profile image.
     */
    public static String getPlusProfileImage(Context context) {
        return App.getSharedPreferences(context).getString(PREF_GOOGLE_PLUS_PROFILE_IMAGE, null);
    }

    /**
     * Returns null until savePlusInfo has stored a cover image.
     */
    public static String getPlusCoverImage(Context context) {
        return App.getSharedPreferences(context).getString(PREF_GOOGLE_PLUS_COVER_IMAGE, null);
    }


    /**
     * Becomes true only through savePlusInfo; no method in this class sets it back to false.
     */
    public static boolean hasPlusInfo(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_HAS_GOOGLE_PLUS_INFO, false);
    }


    /**
     * All three values go into one editor and one commit, so they reach disk together. A null
     * image is passed to putString, which removes that key, so its getter reads null while the
     * has-info flag still becomes true.
     */
    public static void savePlusInfo(Context context, String profileImage, String coverImage) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_GOOGLE_PLUS_PROFILE_IMAGE, profileImage)
                .putString(PREF_GOOGLE_PLUS_COVER_IMAGE, coverImage)
                .putBoolean(PREF_HAS_GOOGLE_PLUS_INFO, true)
                .commit();
    }

    /**
     * Combines three sources: the stored opt-in flag, the playlists feature check, and the numeric
     * user id. Any one of them is enough to return true.
     */
    public static boolean isPlayLaterOptInEnabled(Context context) {
        boolean enabled = App.getSharedPreferences(context).getBoolean(PREF_PLAY_LATER_OPT_IN_ENABLED, false);

        // The stored flag is checked first; if it is true, Features.playlists is not consulted
        // because of the short-circuit.
        if (enabled || Features.playlists(context)) {
            enabled = true;
        } else {
            // Otherwise enabled for every user whose numeric id is divisible by 10
            if(NumberUtils.parseInt(Settings.getInstance(context).getUserId()) % 10 == 0) {
                enabled = true;
            }
        }
        // The computed result is never written back, so each call repeats the checks against the
        // current flag, feature and user id.
        return enabled;
    }

    /**
     * Only sets the flag to true; no method in this class turns it off again.
     */
    public static void setPlayLaterOptInEnabled(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_PLAY_LATER_OPT_IN_ENABLED, true)
                .apply();
    }


    /**
     * Only sets the flag; unlike setChangelogReviewClosed, it records no time.
     */
    public static void setChangelogShareClosed(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_CHANGELOG_ASK_SHARE_CLOSED, true)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isChangelogShareClosed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_CHANGELOG_ASK_SHARE_CLOSED, false);
    }

    /**
     * Writes the review-closed flag together with the current time. The time goes under the
     * share-closed-at key, the one getChangelogAskShareClosedAt reads.
     */
    public static void setChangelogReviewClosed(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_CHANGELOG_ASK_REVIEW_CLOSED, true)
                .putLong(PREF_CHANGELOG_ASK_SHARE_CLOSED_AT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isChangelogReviewClosed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_CHANGELOG_ASK_REVIEW_CLOSED, false);
    }

    /**
     * Returns 0 until setChangelogReviewClosed has stored a time.
     */
    public static long getChangelogAskShareClosedAt(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_CHANGELOG_ASK_SHARE_CLOSED_AT, 0);
    }

    /**
     * Sets catalogue channel list style, based on CHANNEL_LIST_STYLE_X values.
     *
     * @param context
     * @param channelListStyle
     */
    public static void setPrefCatalogueChannelListStyle(Context context, int channelListStyle) {
        // The style is stored as given, with no range check against the CHANNEL_LIST_STYLE_
        // values.
        App.getSharedPreferences(context).edit()
                .putInt(PREF_CATALOGUE_CHANNEL_LIST_STYLE, channelListStyle)
                .apply();
    }

    /**
     * Gets catalogue channel list style, based on CHANNEL_LIST_STYLE_X values.
     *
     * @param context
     * @return
     */
    public static int getPrefCatalogueChannelListStyle(Context context) {
        // Falls back to CHANNEL_LIST_STYLE_EPISODES, which is 1, when no style has been saved.
        return App.getSharedPreferences(context).getInt(PREF_CATALOGUE_CHANNEL_LIST_STYLE, CHANNEL_LIST_STYLE_EPISODES);
    }

    /**
     * Stores the int argument, named channelListStyle here, under the sort order key without
     * checking it.
     */
    public static void setPrefNotSubscribedSeriesSortOrderTemp(Context context, int channelListStyle) {
        App.getSharedPreferences(context).edit()
                .putInt(PREF_NOT_SUBSCRIBED_SERIES_SORT_ORDER_TEMP, channelListStyle)
                .apply();
    }

    public static int getPrefNotSubscribedSeriesSortOrderTemp(Context context) {
        // Returns -1 when nothing has been saved.
        return App.getSharedPreferences(context).getInt(PREF_NOT_SUBSCRIBED_SERIES_SORT_ORDER_TEMP, -1);
    }


    /**
     * Written with commit, so the flag is on disk when the method returns.
     */
    public static void setDiscoverSynced(Context context) {
        App.getSharedPreferences(context).edit().putBoolean(PrefUtils.PREF_IS_DISCOVER_SYNCED, true).commit();
    }

    public static boolean isDiscoverSynced(Context context) {
        // Defaults to false until setDiscoverSynced runs.
        return App.getSharedPreferences(context).getBoolean(PREF_IS_DISCOVER_SYNCED, false);
    }


    /**
     * Stores the caller's value with commit; getFaqUpdateTime reads 0 while unset.
     */
    public static void setFaqUpdateTime(Context context, long updateTime) {
        App.getSharedPreferences(context).edit()
                .putLong(PREF_FAQ_UPDATE_TIME, updateTime)
                .commit();
    }

    public static long getFaqUpdateTime(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_FAQ_UPDATE_TIME, 0);
    }


    /**
     * Use this method to check if downloading dialog on new subscriptions was already prompted on this or older version.
     *
     * @param context
     * @return whether the prompt was dismissed
     */
    public static boolean isKeepSubscriptionsDismissed(Context context) {
        // Defaults to true, so a missing key counts as dismissed.
        return App.getSharedPreferences(context).getBoolean(PREF_IS_KEEP_SUBSCRIPTIONS_DISMISSED, true);
    }

    /**
     * Writes true, which matches the getter's default for an absent key.
     */
    public static void setDismissKeepSubscriptions(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_IS_KEEP_SUBSCRIPTIONS_DISMISSED, true)
                .apply();
    }

    /**
     * Reset of auto download settings on subscriptions prompt dismissal
     *
     * @param context
     */
    public static void resetDismissKeepSubscriptions(Context context) {
        // Removes the key instead of writing false, so the next read falls back to the getter's
        // default of true.
        App.getSharedPreferences(context).edit()
                .remove(PREF_IS_KEEP_SUBSCRIPTIONS_DISMISSED)
                .apply();
    }


    /**
     * Use this method to check if downloading dialog on new subscriptions was already prompted on this or older version.
     *
     * @param context
     * @return whether the prompt was dismissed
     */
    public static boolean isAllowDownloadingDismissed(Context context) {
        // Defaults to false here, so once the reset below removes the key, the value reads false
        // again.
        return App.getSharedPreferences(context).getBoolean(PREF_IS_ALLOW_DOWNLOADING_DISMISSED, false);
    }

    /**
     * Only sets the flag to true; resetDismissAllowDownloading is the way back to false.
     */
    public static void setDismissAllowDownloading(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_IS_ALLOW_DOWNLOADING_DISMISSED, true)
                .apply();
    }

    /**
     * Reset of auto download settings on subscriptions prompt dismissal
     *
     * @param context
     */
    public static void resetDismissAllowDownloading(Context context) {
        // Removes the key, so isAllowDownloadingDismissed returns its default false afterwards.
        App.getSharedPreferences(context).edit()
                .remove(PREF_IS_ALLOW_DOWNLOADING_DISMISSED)
                .apply();
    }


    /**
     * Stores the caller's boolean; no method in this class reads this key.
     */
    public static void setNewEpisodesNotificationsDialogDisplayed(Context context, boolean dialogWasDisplayed) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_NEW_EPISODES_NOTIFICATIONS_DIALOG_DISPLAYED, dialogWasDisplayed)
                .apply();
    }

    /**
     * Returns 0 when no first-open time has been saved.
     */
    public static long getFirstTimeOpen(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_FIRST_TIME_OPEN, 0L);
    }

    /**
     * Stamps the current time in epoch milliseconds and overwrites any earlier value; the overload
     * below takes an explicit time instead.
     */
    public static void setFirstTimeOpen(Context context) {
        App.getSharedPreferences(context).edit()
                .putLong(PREF_FIRST_TIME_OPEN, System.currentTimeMillis())
                .apply();
    }

    /**
     * Stores the given time as is; passing 0 makes it read the same as never set.
     */
    public static void setFirstTimeOpen(Context context, long timeOpen) {
        App.getSharedPreferences(context).edit()
                .putLong(PREF_FIRST_TIME_OPEN, timeOpen)
                .apply();
    }


    /**
     * Returns whether user has passed intro or not
     */
    public static boolean isPassedAppintro(Context context) {
        // Defaults to false.
        return App.getSharedPreferences(context).getBoolean(PREF_PASSED_APP_INTRO, false);
    }

    /**
     * Equivalent to setPassedAppintro(context, true).
     */
    public static void setPassedAppintro(Context context) {
        App.getSharedPreferences(context).edit().putBoolean(PREF_PASSED_APP_INTRO, true).apply();
    }

    /**
     * Stores the given boolean, so passing false resets the intro flag.
     */
    public static void setPassedAppintro(Context context, boolean enabled) {
        App.getSharedPreferences(context).edit().putBoolean(PREF_PASSED_APP_INTRO, enabled).apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isHistoryBackuped(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_HISTORY_BACKUPED, false);
    }

    /**
     * Written with commit, so the value is on disk before the caller continues.
     */
    public static void setHistoryBackuped(Context context, boolean backuped) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_HISTORY_BACKUPED, backuped)
                .commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isHistoryUploaded(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_HISTORY_UPLOADED, false);
    }

    /**
     * Written with commit, so the value is on disk before the caller continues.
     */
    public static void setHistoryUploaded(Context context, boolean uploaded) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_HISTORY_UPLOADED, uploaded)
                .commit();
    }

    /**
     * Defaults to false until setHistoryToSelectionsMigrated runs.
     */
    public static boolean isHistoryToSelectionsMigrated(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_HISTORY_TO_SELECTIONS_MIGRATED, false);
    }

    /**
     * Only sets true, with commit; nothing in this class clears it.
     */
    public static void setHistoryToSelectionsMigrated(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_HISTORY_TO_SELECTIONS_MIGRATED, true)
                .commit();
    }


    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isFavoritesSynced(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_FAVORITES_SYNCED, false);
    }

    /**
     * Only sets true, with commit.
     */
    public static void setFavoritesSynced(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_FAVORITES_SYNCED, true)
                .commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isDownloadedFilesSizeMigrated(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_DOWNLOADED_FILES_SIZE_MIGRATED, false);
    }

    /**
     * Only sets true, with commit.
     */
    public static void setDownloadedFilesSizeMigrated(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_DOWNLOADED_FILES_SIZE_MIGRATED, true)
                .commit();
    }

    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isDownloadeEpisodesImagesMigrated(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_DOWNLOADED_EPISODES_IMAGES_MIGRATED, false);
    }

    /**
     * Only sets true, with commit.
     */
    public static void setDownloadeEpisodesImagesMigrated(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_DOWNLOADED_EPISODES_IMAGES_MIGRATED, true)
                .commit();
    }

    /**
     * Passing null removes the key, so the getter returns null again.
     */
    public static void setCatalogueLanguageSelected(Context context, String language) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_CATALOGUE_LANGUAGE_SELECTED, language)
                .apply();
    }

    /**
     * Returns null when no catalogue language has been chosen.
     */
    public static String getCatalogueLanguageSelected(Context context) {
        return App.getSharedPreferences(context).getString(PREF_CATALOGUE_LANGUAGE_SELECTED, null);
    }

    /**
     * Passing null removes the key, so the getter returns null again.
     */
    public static void setSearchLanguageSelected(Context context, String language) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_SEARCH_LANGUAGE_SELECTED, language)
                .apply();
    }

    /**
     * Returns null when no search language has been chosen.
     */
    public static String getSearchLanguageSelected(Context context) {
        return App.getSharedPreferences(context).getString(PREF_SEARCH_LANGUAGE_SELECTED, null);
    }

    /**
     * Returns 0 while no time has been stored.
     */
    public static long getAskRateAskedAt(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_ASK_RATE_ASKED_AT, 0);
    }

    /**
     * Stores the caller's time as is.
     */
    public static void setAskRateAskedAt(Context context, long time) {
        App.getSharedPreferences(context).edit()
                .putLong(PREF_ASK_RATE_ASKED_AT, time)
                .apply();
    }

    /**
     * Only sets true; nothing in this class clears it.
     */
    public static void setAdvancedAudioIntroDisplayed(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_ADVANCED_AUDIO_INTRO_DISPLAYED, true)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean wasAdvancedAudioIntroDisplayed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_ADVANCED_AUDIO_INTRO_DISPLAYED, false);
    }

    /**
     * Sets the shown flag; resetChromecastIntroductionShown writes false back.
     */
    public static void setChromecastIntroductionShown(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_CHROMECAST_INTRODUCTION_SHOWN, true)
                .apply();
    }
    /**
     * Defaults to false.
     */
    public static boolean isChromecastIntroductionShown(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_CHROMECAST_INTRODUCTION_SHOWN, false);
    }

    /**
     * Sets a separate marker that the shown-flag reset below does not touch.
     */
    public static void setChromecastIntroMigrated(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_CHROMECAST_INTRODUCTION_SHOWN_MIGRATED, true)
                .apply();
    }
    /**
     * Defaults to false.
     */
    public static boolean isChromecastIntroMigrated(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_CHROMECAST_INTRODUCTION_SHOWN_MIGRATED, false);
    }

    /**
     * Writes false instead of removing the key; the result is the same because the getter also
     * defaults to false.
     */
    public static void resetChromecastIntroductionShown(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_CHROMECAST_INTRODUCTION_SHOWN, false)
                .apply();
    }

    /**
     * Stores the id string; null removes the key.
     */
    public static void setLastSelectedPlaylistId(Context context, String id) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_LAST_SELECTED_PLAYLIST_ID, id)
                .apply();
    }

    /**
     * Returns null when no playlist has been saved.
     */
    public static String getLastSelectedPlaylistId(Context context) {
        return App.getSharedPreferences(context).getString(PREF_LAST_SELECTED_PLAYLIST_ID, null);
    }

    /**
     * Stores the id string; null removes the key.
     */
    public static void setLastSelectedSubscriptionsCategoryId(Context context, String id) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_LAST_SELECTED_SUBSCRIPTIONS_CATEGORY_ID, id)
                .apply();
    }

    /**
     * Returns null when no category has been saved.
     */
    public static String getLastSelectedSubscriptionsCategoryId(Context context) {
        return App.getSharedPreferences(context).getString(PREF_LAST_SELECTED_SUBSCRIPTIONS_CATEGORY_ID, null);
    }

    /**
     * Stores a package name string; null removes the key.
     */
    public static void setLastSharingApp(Context context, String packageName) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_LAST_SELECTED_SHARING_APP, packageName)
                .apply();
    }

    /**
     * Returns null when no sharing app has been saved.
     */
    public static String getLastSharingApp(Context context) {
        return App.getSharedPreferences(context).getString(PREF_LAST_SELECTED_SHARING_APP, null);
    }

    /**
     * Defaults to false.
     */
    public static boolean isShowDownloadedOnly(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SHOW_DOWNLOADED_ONLY, false);
    }

    public static void setShowDownloadedOnly(Context context, boolean showDownloadedOnly) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SHOW_DOWNLOADED_ONLY, showDownloadedOnly)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isDownloadsShowErrors(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_DOWNLOAD_SHOW_ERRORS, false);
    }

    public static void setDownloadsShowErrors(Context context, boolean showErrors) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_DOWNLOAD_SHOW_ERRORS, showErrors)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isDownloadsShowQueued(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_DOWNLOAD_SHOW_QUEUED, false);
    }

    public static void setDownloadsShowQueued(Context context, boolean showQueued) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_DOWNLOAD_SHOW_QUEUED, showQueued)
                .apply();
    }

    /**
     * Defaults to false, unlike the subscriptions grouping flag below.
     */
    public static boolean isDownloadsGroupBySeries(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_KEY_DOWNLOADS_GROUP_BY_SERIES, false);
    }

    public static void setDownloadsGroupBySeries(Context context, boolean groupBySeries) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_KEY_DOWNLOADS_GROUP_BY_SERIES, groupBySeries)
                .apply();
    }

    /**
     * Defaults to true, so subscriptions are grouped until a caller saves false.
     */
    public static boolean isSubscriptionsGroupBySeries(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_KEY_GROUP_BY_SERIES, true);
    }

    public static void setSubscriptionsGroupBySeries(Context context, boolean groupBySeries) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_KEY_GROUP_BY_SERIES, groupBySeries)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isFullscreenPlayerShowRemainingTime(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_FULLSCREEN_PLAYER_SHOW_REMAINING_TIME, false);
    }

    public static void setFullscreenPlayerShowRemainingTime(Context context, boolean showRemainingTime) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_FULLSCREEN_PLAYER_SHOW_REMAINING_TIME, showRemainingTime)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isMiniPlayerShowRemainingTime(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_MINI_PLAYER_SHOW_REMAINING_TIME, false);
    }

    public static void setMiniPlayerShowRemainingTime(Context context, boolean showRemainingTime) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_MINI_PLAYER_SHOW_REMAINING_TIME, showRemainingTime)
                .apply();
    }

    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isSilenceSkip(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SILENCE_SKIP, false);
    }

    public static void setSilenceSkip(Context context, boolean isSilenceSkipEnabled) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SILENCE_SKIP, isSilenceSkipEnabled)
                .apply();
    }

    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isVolumeBoost(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_VOLUME_BOOST, false);
    }

    public static void setVolumeBoost(Context context, boolean isVolumeBoostEnabled) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_VOLUME_BOOST, isVolumeBoostEnabled)
                .apply();
    }

    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isNoiseReduction(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_NOISE_REDUCTION, false);
    }

    public static void setNoiseReduction(Context context, boolean isNoiseReductionEnabled) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_NOISE_REDUCTION, isNoiseReductionEnabled)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isShowSubscriptionsDownloadInfoCard(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SHOW_SUBSCRIPTIONS_DOWNLOAD_INFO_CARD, false);
    }

    public static void setShowSubscriptionsDownloadInfoCard(Context context, boolean isShowSubscriptionsDownloadInfoCardEnabled) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SHOW_SUBSCRIPTIONS_DOWNLOAD_INFO_CARD, isShowSubscriptionsDownloadInfoCardEnabled)
                .apply();
    }

    /**
     * Defaults to true.
     */
    public static boolean isShowDownloadNowInfo(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SHOW_DOWNLOAD_NOW_INFO, true);
    }

    public static void setShowDownloadNowInfo(Context context, boolean isShowDownloadNowInfoEnabled) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SHOW_DOWNLOAD_NOW_INFO, isShowDownloadNowInfoEnabled)
                .apply();
    }

    /**
     * Reads the _V2 key and defaults to true.
     */
    public static boolean isShowDownloadNowWarning(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SHOW_DOWNLOAD_NOW_WARNING, true);
    }

    public static void setShowDownloadNowWarning(Context context, boolean show) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SHOW_DOWNLOAD_NOW_WARNING, show)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isSeriesSettingsUploaded(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SERIES_SETTINGS_UPLOADED, false);
    }

    /**
     * Written with commit.
     */
    public static void setSeriesSettingsUploaded(Context context, boolean uploaded) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SERIES_SETTINGS_UPLOADED, uploaded)
                .commit();
    }

    /**
     * When no temporary value is stored, the result is Settings' show-played-episodes value. That
     * default is read on every call, so it follows Settings until a temporary value is saved.
     */
    public static boolean getShowPlayedEpisodesTemp(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SHOW_PLAYED_EPISODES_TEMP, Settings.getInstance(context).getShowPlayedEpisodes());
    }

    /**
     * Once written, this value overrides the Settings fallback in the getter until the key is
     * removed.
     */
    public static void setShowPlayedEpisodesTemp(Context context, boolean showPlayedEpisodes) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SHOW_PLAYED_EPISODES_TEMP, showPlayedEpisodes)
                .apply();
    }

    /**
     * Stamps the current time alongside the text in the same edit, so saving null text still
     * updates the time.
     */
    public static void setReportProblemText(Context context, String reportProblemText) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_REPORT_PROBLEM_TEXT, reportProblemText)
                .putLong(PREF_REPORT_PROBLEM_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Returns null when no text has been saved.
     */
    public static String getReportProblemText(Context context) {
        return App.getSharedPreferences(context).getString(PREF_REPORT_PROBLEM_TEXT, null);
    }

    /**
     * Returns 0 until setReportProblemText has run.
     */
    public static long getReportProblemTime(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_REPORT_PROBLEM_TIME, 0);
    }

    public static boolean isHideSubscriptionsSuggestions(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_HIDE_SUBSCRIPTIONS_SUGGESTIONS, false);
    }

    public static void setHideSubscriptionsSuggestions(Context context, boolean hideSubscriptionsSuggestions) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_HIDE_SUBSCRIPTIONS_SUGGESTIONS, hideSubscriptionsSuggestions)
                .apply();
    }


    /**
     * Returns 1.0 whenever playback speed is disabled. When it is enabled, returns the stored
     * speed, or 1.3 if none is stored. For example, enabled with nothing stored gives 1.3, and
     * disabled with 2.0 stored gives 1.0.
     */
    public static float getPlaybackSpeedUserPreferred(Context context) {
        if (isPlaybackSpeedEnabled(context)) {
            return App.getSharedPreferences(context).getFloat(VALUE_PLAY_SPEED_USER_PREFERRED, 1.3f);
        } else {
            return 1.0f;
        }
    }

    /**
     * Stores the speed without range checks; it takes effect in the getter only while playback
     * speed is enabled.
     */
    public static void setPlaybackSpeedUserPreferred(Context context, float speed) {
        App.getSharedPreferences(context).edit().putFloat(VALUE_PLAY_SPEED_USER_PREFERRED, speed).apply();
    }

    /**
     * The fallback is computed on every call through getPlaybackSpeedUserPreferred. With no active
     * speed stored, the result is 1.0 when speed is disabled or the preferred speed (1.3 by
     * default) when it is enabled. A stored active speed is returned whether or not speed is
     * enabled.
     */
    public static float getPlaybackSpeedActive(Context context) {
        return App.getSharedPreferences(context).getFloat(VALUE_PLAY_SPEED_ACTIVE, getPlaybackSpeedUserPreferred(context));
    }

    /**
     * Once stored, this value is returned by getPlaybackSpeedActive no matter what the enabled
     * flag says.
     */
    public static void setPlaybackSpeedActive(Context context, float speed) {
        App.getSharedPreferences(context).edit().putFloat(VALUE_PLAY_SPEED_ACTIVE, speed).apply();
    }

    /**
     * Same fallback chain as getPlaybackSpeedActive, but for the per-series key.
     */
    public static float getPlaybackSpeedActivePerSeries(Context context) {
        return App.getSharedPreferences(context).getFloat(VALUE_PLAY_SPEED_ACTIVE_PER_SERIES, getPlaybackSpeedUserPreferred(context));
    }

    /**
     * Stores the speed without range checks.
     */
    public static void setPlaybackSpeedActivePerSeries(Context context, float speed) {
        App.getSharedPreferences(context).edit().putFloat(VALUE_PLAY_SPEED_ACTIVE_PER_SERIES, speed).apply();
    }

    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isJoinPioneersDismissed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_JOIN_PIONEERS_DISMISSED, false);
    }

    /**
     * Only sets true; nothing in this class clears it.
     */
    public static void setDismissJoinPioneers(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_JOIN_PIONEERS_DISMISSED, true)
                .apply();
    }



    /**
     * Returns null when no custom locale string has been stored.
     */
    public static String getCustomLocale(Context context) {
        return App.getSharedPreferences(context).getString(PREF_CUSTOM_LOCALE, null);
    }

    /**
     * Stores the string as given; null removes the key.
     */
    public static void setCustomLocale(Context context, String localeString) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_CUSTOM_LOCALE, localeString)
                .apply();
    }

    /**
     * Returns 0 while no count has been stored.
     */
    public static int getTeslaUnreadNewEpisodesCount(Context context) {
        return App.getSharedPreferences(context).getInt(PREF_TESLA_UNREAD_NEW_EPISODES_COUNT, 0);
    }

    /**
     * Written with commit, so the count is on disk before the caller continues.
     */
    public static void setTeslaUnreadNewEpisodesCount(Context context, int unreadEpisodesCount) {
        App.getSharedPreferences(context).edit()
                .putInt(PREF_TESLA_UNREAD_NEW_EPISODES_COUNT, unreadEpisodesCount)
                .commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isPlayLaterInfoClosed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_PLAY_LATER_INFO_CLOSED, false);
    }

    /**
     * Only sets true.
     */
    public static void setPlayLaterInfoClosed(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_PLAY_LATER_INFO_CLOSED, true)
                .apply();
    }

    /**
     * Returns whether the play-later flag migration has been marked done; defaults to false.
     */
    public static boolean isMigrateEpisodesPlayLaterFlag(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_EPISODES_PLAY_LATER_FLAG_MIGRATED, false);
    }

    /**
     * Marks the migration done, with commit.
     */
    public static void setMigrateEpisodesPlayLaterFlag(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_EPISODES_PLAY_LATER_FLAG_MIGRATED, true)
                .commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isUseNewUi(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_USE_NEW_UI, false);
    }

    /**
     * Stores the boolean passed in, named createNewUi here.
     */
    public static void setUseNewUi(Context context, boolean createNewUi) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_USE_NEW_UI, createNewUi)
                .apply();
    }

    /**
     * Stores the id string; null removes the key.
     */
    public static void setPreviousUserId(Context context, String previousUserId) {
        App.getSharedPreferences(context).edit()
                .putString(PREF_PREVIOUS_USER_ID, previousUserId)
                .apply();
    }

    /**
     * Returns null when no previous user id has been stored.
     */
    public static String getPreviousUserId(Context context) {
        return App.getSharedPreferences(context).getString(PREF_PREVIOUS_USER_ID, null);
    }


    /**
     * Sets the _V3 marker with commit.
     */
    public static void setSeriesLatestUnplayedMigrated(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SERIES_LATEST_UNPLAYED_MIGRATED, true)
                .commit();
    }

    /**
     * Defaults to false.
     */
    public static boolean isSeriesLatestUnplayedMigrated(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SERIES_LATEST_UNPLAYED_MIGRATED, false);
    }

    /**
     * Returns 0 before the first increase.
     */
    public static int getLoginPromptCount(Context context) {
        return App.getSharedPreferences(context).getInt(PREF_LOGIN_PROMPT_COUNT, 0);
    }

    /**
     * Reads through getLoginPromptCount and writes back the value plus one with apply, for example
     * 2 becomes 3.
     */
    public static void increaseLoginPromptCount(Context context) {
        int loginPromptCount = getLoginPromptCount(context);
        App.getSharedPreferences(context).edit()
                .putInt(PREF_LOGIN_PROMPT_COUNT, loginPromptCount + 1)
                .apply();
    }


    /**
     * Returns 0 while no time has been stored.
     */
    public static long getLoginPromptLastTime(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_LOGIN_PROMPT_LAST_TIME, 0L);
    }

    /**
     * Stores the caller's time as is.
     */
    public static void setLoginPromptLastTime(Context context, long lastTime) {
        App.getSharedPreferences(context).edit()
                .putLong(PREF_LOGIN_PROMPT_LAST_TIME, lastTime)
                .apply();
    }

    /**
     * Returns 4 when no style has been saved.
     */
    public static int getWidgetStyle(Context context) {
        return App.getSharedPreferences(context).getInt(PREF_WIDGET_STYLE, 4);
    }

    /**
     * Stores any int without checking it.
     */
    public static void setWidgetStyle(Context context, int widgetStyle) {
        App.getSharedPreferences(context).edit()
                .putInt(PREF_WIDGET_STYLE, widgetStyle)
                .apply();
    }

    /**
     * Sets the displayed flag, the current time and the new-user flag in one apply, so the three
     * values change together.
     */
    public static void setSwipePromotionWasDisplayed(Context context, boolean isNewUser) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_SWIPE_PROMOTION_WAS_DISPLAYED, true)
                .putLong(PREF_SWIPE_PROMOTION_DISPLAYED_AT, System.currentTimeMillis())
                .putBoolean(PREF_SWIPE_PROMOTION_DISPLAYED_NEW_USER, isNewUser)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean getSwipePromotionWasDisplayed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SWIPE_PROMOTION_WAS_DISPLAYED, false);
    }

    /**
     * Returns -1 rather than 0 when the promotion has not been recorded.
     */
    public static long getSwipePromotionDisplayedAt(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_SWIPE_PROMOTION_DISPLAYED_AT, -1L);
    }

    /**
     * Defaults to false.
     */
    public static boolean getSwipePromotionDisplayedNewUser(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_SWIPE_PROMOTION_DISPLAYED_NEW_USER, false);
    }
    /**
     * Defaults to false.
     */
    public static boolean isHidePodcastOfDayNotificationsDialogDisplayed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_HIDE_PODCAST_OF_DAY_NOTIFICATIONS_DIALOG_DISPLAYED, false);
    }

    /**
     * Only sets true.
     */
    public static void setHidePodcastOfDayNotificationsDialogDisplayed(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_HIDE_PODCAST_OF_DAY_NOTIFICATIONS_DIALOG_DISPLAYED, true)
                .apply();
    }

    /**
     * Defaults to false.
     */
    public static boolean isPowerDownloadingLocationPermissionNeverAskAgain(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_POWER_DOWNLOADING_LOCATION_PERMISSION_NEVER_ASK_AGAIN, false);
    }

    /**
     * Stores the boolean passed in, so a caller can also set it back to false.
     */
    public static void setPowerDownloadingLocationPermissionNeverAskAgain(Context context, boolean enabled) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_POWER_DOWNLOADING_LOCATION_PERMISSION_NEVER_ASK_AGAIN, enabled)
                .apply();
    }

    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isPlayLaterMigratedLocalData(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_PLAY_LATER_MIGRATION_LOCAL_DATA, false);
    }

    /**
     * Only sets true, with apply.
     */
    public static void setPlayLaterMigratedLocalData(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_PLAY_LATER_MIGRATION_LOCAL_DATA, true)
                .apply();
    }

    /**
     * Reads the _V2 key and defaults to false.
     */
    public static boolean isPlayLaterMigratedDataToAPi(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_PLAY_LATER_MIGRATION_UPLOADED_DATA_TO_API, false);
    }

    /**
     * Only sets true, with apply.
     */
    public static void setPlayLaterMigratedDataToAPi(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_PLAY_LATER_MIGRATION_UPLOADED_DATA_TO_API, true)
                .apply();
    }

    /**
     * Reads the _V1 key and defaults to false.
     */
    public static boolean isDuplicateSelectionsFixed(Context context) {
        return App.getSharedPreferences(context).getBoolean(PREF_DUPLICATE_SELECTIONS_FIXED, false);
    }

    /**
     * Only sets true, with commit.
     */
    public static void setDuplicateSelectionsFixed(Context context) {
        App.getSharedPreferences(context).edit()
                .putBoolean(PREF_DUPLICATE_SELECTIONS_FIXED, true)
                .commit();
    }

    /**
     * Reads the current count, adds one and writes it together with the current time in one apply.
     * For example, a count of 2 becomes 3, stamped with now.
     */
    public static void setRemindOnboardingNotificationPosted(Context context) {
        int reminderCounts = getRemindOnboardingNotificationDisplayedCount(context) + 1;
        App.getSharedPreferences(context).edit()
                .putLong(PREF_REMIND_ONBOARDING_DISPLAYED_AT, System.currentTimeMillis())
                .putInt(PREF_REMIND_ONBOARDING_DISPLAYED_COUNT, reminderCounts)
                .apply();
    }

    /**
     * Returns 0 until the first reminder has been recorded.
     */
    public static long getRemindOnboardingNotificationPostedAt(Context context) {
        return App.getSharedPreferences(context).getLong(PREF_REMIND_ONBOARDING_DISPLAYED_AT, 0L);    }

    /**
     * Returns 0 before the first reminder is recorded.
     */
    public static int getRemindOnboardingNotificationDisplayedCount(Context context) {
        return App.getSharedPreferences(context).getInt(PREF_REMIND_ONBOARDING_DISPLAYED_COUNT, 0);
    }

}
