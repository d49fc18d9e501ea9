/*
 * Keeps the app's user preferences in memory as one process-wide object backed by a single
 * SharedPreferences file. On construction it builds seven grouped settings objects (user,
 * connection, download, removal, playback, notifications, display), asks each to load itself, then
 * reads its own login, experimental, sort-order and dialog keys. Getters and setters only touch
 * the in-memory fields, and nothing reaches storage until save() is called. save() posts one
 * coalesced write to a background HandlerThread, where every group and every own key is written
 * again and committed. reset() drops the cached instance so the next getInstance reloads from the
 * preferences file.
 */
package fm.player.data.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import fm.player.App;
import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.data.io.models.Membership;
import fm.player.data.providers.ApiContract;
import fm.player.permissions.PermissionUtil;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Settings {

    /**
     * Log tag passed to Alog by save and saveInternal.
     */
    private static final String TAG = "Settings";


    /**
     * Episode-list sort orders, stored as plain ints under the KEY_SORT_ORDER keys that are not
     * series keys; the values run 1 to 10 with no gaps.
     */
    public static final int SORT_ORDER_NEWEST = 1;
    public static final int SORT_ORDER_OLDEST = 2;
    public static final int SORT_ORDER_LONGEST = 3;
    public static final int SORT_ORDER_SHORTEST = 4;
    public static final int SORT_ORDER_RANDOM = 5;
    public static final int SORT_ORDER_PLAY_LATER_NEWEST = 6;
    public static final int SORT_ORDER_PLAY_LATER_OLDEST = 7;
    public static final int SORT_ORDER_EPISODES_SERIES = 8;
    public static final int SORT_ORDER_FILENAME_A_Z = 9;
    public static final int SORT_ORDER_FILENAME_Z_A = 10;

    /**
     * Series sort orders use their own numbering from 0 to 3, so the same int means a different
     * order depending on which field holds it; for example 1 is SORT_ORDER_NEWEST as an episode
     * order but SORT_ORDER_SERIES_NEWEST as a series order.
     */
    public static final int SORT_ORDER_SERIES_TITLE = 0;
    public static final int SORT_ORDER_SERIES_NEWEST = 1;
    public static final int SORT_ORDER_SERIES_NEWEST_UNPLAYED = 2;
    public static final int SORT_ORDER_SERIES_OLDEST = 3;

    /**
     * Two-way lookup between sort-order ints and lowercase words; both maps are filled once in the
     * static block below, and an entry added to one needs its inverse in the other.
     */
    private static final HashMap<Integer, String> SERIES_SORT_ORDER_VALUES = new HashMap<>();
    private static final HashMap<String, Integer> SERIES_SORT_ORDER_KEYS = new HashMap<>();
    static {
        // Only the ints 1 to 5 are mapped, so getSeriesSortOrder returns null for anything else,
        // including SORT_ORDER_SERIES_TITLE (0) and orders 6 to 10.
        SERIES_SORT_ORDER_VALUES.put(SORT_ORDER_NEWEST, "newest");
        SERIES_SORT_ORDER_VALUES.put(SORT_ORDER_OLDEST, "oldest");
        SERIES_SORT_ORDER_VALUES.put(SORT_ORDER_LONGEST, "longest");
        SERIES_SORT_ORDER_VALUES.put(SORT_ORDER_SHORTEST, "shortest");
        SERIES_SORT_ORDER_VALUES.put(SORT_ORDER_RANDOM, "random");

        SERIES_SORT_ORDER_KEYS.put("newest", SORT_ORDER_NEWEST);
        SERIES_SORT_ORDER_KEYS.put("oldest", SORT_ORDER_OLDEST);
        SERIES_SORT_ORDER_KEYS.put("longest", SORT_ORDER_LONGEST);
        SERIES_SORT_ORDER_KEYS.put("shortest", SORT_ORDER_SHORTEST);
        SERIES_SORT_ORDER_KEYS.put("random", SORT_ORDER_RANDOM);
    }

    /**
     * Markers rather than durations: -1 is what setUpdateIntervalNever stores, and 0 is the
     * schedule-driven value; getUpdateInterval can return either as is.
     */
    public static final long INTERVAL_NEVER = -1;
    public static final long INTERVAL_SYNC_SCHEDULE = 0;

    /**
     * Milliseconds, computed in int arithmetic before widening to long; the largest,
     * INTERVAL_WEEK, is 3600000 * 24 * 7 = 604800000, below Integer.MAX_VALUE (2147483647). A
     * four-week value written the same way (2419200000) would overflow int unless a long literal
     * such as 3600000L starts the product.
     */
    public static final long INTERVAL_1HOUR = 3600000;
    public static final long INTERVAL_2HOURS = 3600000 * 2;
    public static final long INTERVAL_4HOURS = 3600000 * 4;
    public static final long INTERVAL_6HOURS = 3600000 * 6;
    public static final long INTERVAL_12HOURS = 3600000 * 12;
    public static final long INTERVAL_24HOURS = 3600000 * 24;
    public static final long INTERVAL_WEEK = 3600000 * 24 * 7;

    /**
     * Returned by getUpdateInterval in place of the stored interval when both experimental flags
     * are on.
     */
    public static final long UPDATE_INTERVAL_EXPERIMENTAL = 120000; // 2 min

    /**
     * Login types stored under KEY_LOGGED_IN_TYPE; LOGGED_OUT (0) is also the value load uses when
     * the key is absent.
     */
    public static final int LOGGED_OUT = 0;
    public static final int LOGGED_IN_TYPE_CLASSIC = 1;
    public static final int LOGGED_IN_TYPE_GOOGLE_PLUS = 2;
    public static final int LOGGED_IN_TYPE_TOURIST = 3;
    public static final int LOGGED_IN_TYPE_TOURIST_LOCAL = 4;

    /**
     * Set by getInstance on first use and set back to null by reset.
     */
    private static Settings sInstance;

    /**
     * Each constant's string is also the key name in the preferences file, so changing a value
     * would leave data saved under the old name unread.
     */
    private static final String KEY_LOGGED_IN_TYPE = "KEY_LOGGED_IN_TYPE";
    private static final String KEY_LOGGED_IN_SESSION_VALUE = "KEY_LOGGED_IN_SESSION_VALUE";
    private static final String KEY_LOGGED_IN_SESSION_VALUE_EXPIRE = "KEY_LOGGED_IN_SESSION_VALUE_EXPIRE";

    private static final String KEY_SHOW_EXPERIMENTAL_SETTINGS = "KEY_SHOW_EXPERIMENTAL_SETTINGS";
    private static final String KEY_ENABLED_EXPERIMENTAL_UPDATE_INTERVAL = "KEY_ENABLED_EXPERIMENTAL_UPDATE_INTERVAL";
    private static final String KEY_EXPERIMENTAL_USE_CANDIDATE = "KEY_EXPERIMENTAL_USE_CANDIDATE";
    private static final String KEY_EXPERIMENTAL_DISABLE_SHARED_TRANSITIONS = "KEY_EXPERIMENTAL_DISABLE_SHARED_TRANSITIONS";
    private static final String KEY_EXPERIMENTAL_DISPLAY_IMAGE_SOURCE = "KEY_EXPERIMENTAL_DISPLAY_IMAGE_SOURCE";
    private static final String KEY_EXPERIMENTAL_LOG_RESPONSE_HEADERS = "KEY_EXPERIMENTAL_LOG_RESPONSE_HEADERS";
    private static final String KEY_EXPERIMENTAL_USER_AGENT = "KEY_EXPERIMENTAL_USER_AGENT";
    private static final String KEY_EXPERIMENTAL_DISABLE_GOLD_PLAN = "KEY_EXPERIMENTAL_DISABLE_GOLD_PLAN";
    public static final String KEY_HOST_NAME = "KEY_HOST_NAME";

    private static final String KEY_SORT_ORDER = "KEY_SORT_ORDER";
    private static final String KEY_SORT_ORDER_PLAY_LATER = "KEY_SORT_ORDER_PLAY_LATER";
    private static final String KEY_SORT_ORDER_SUBSCRIPTIONS = "KEY_SORT_ORDER_SUBSCRIPTIONS";
    private static final String KEY_SORT_ORDER_DOWNLOADS = "KEY_SORT_ORDER_DOWNLOADS";
    private static final String KEY_SORT_ORDER_HISTORY = "KEY_SORT_ORDER_HISTORY";

    private static final String KEY_SORT_ORDER_SERIES_SUBSCRIPTIONS = "KEY_SORT_ORDER_SERIES_SUBSCRIPTIONS";
    private static final String KEY_SORT_ORDER_SERIES_DOWNLOADS = "KEY_SORT_ORDER_SERIES_DOWNLOADS";
    private static final String KEY_SORT_ORDER_SERIES_HISTORY = "KEY_SORT_ORDER_SERIES_HISTORY";

    public static final String KEY_DOWNLOAD_SETTINGS_SUMMARY_ENABLED = "KEY_DOWNLOAD_SETTINGS_SUMMARY_ENABLED";
    public static final String KEY_SHOW_PLAY_VIDEO_PODCAST_DIALOG = "KEY_SHOW_PLAY_VIDEO_PODCAST_DIALOG";

    /**
     * Defaults to true in load, unlike the experimental flags, which default to false.
     */
    private boolean mShowPlayVideoPodcastDialog;

    /**
     * In-memory copies of stored values; load fills them and saveInternal writes them back, so a
     * field added here needs a line in both methods.
     */
    private int mLoggedInType;
    private String mLoggedInSessionValue;
    private String mLoggedInSessionValueExpire;
    private boolean mShowExperimentalSettings;
    private boolean mEnabledExperimentalUpdateInterval;
    private boolean mExperimentalUseCandidate;
    private boolean mExperimentalDisableSharedTransitions;
    private boolean mExperimentalDisplayImageSource;
    private boolean mLogResponseHeaders;
    private String mExperimentalUserAgent;
    private boolean mExperimentalDisableGoldPlan;
    private String mHostname;


    /**
     * The four list orders take mSortOrder as their default when their own key is absent.
     */
    private int mSortOrder;
    private int mSortOrderPlayLater;
    private int mSortOrderSubscriptions;
    private int mSortOrderDownloads;
    private int mSortOrderHistory;

    private int mSortOrderSeriesSubscriptions;
    private int mSortOrderSeriesDownloads;
    private int mSortOrderSeriesHistory;

    /**
     * Always the application context, because the private constructor is only reached through
     * getInstance, so the singleton never holds an Activity.
     */
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /**
     * Null until the first save(), which creates it on a new HandlerThread; every later save posts
     * to the same handler.
     */
    private Handler mHandler;

    /**
     * Grouped settings objects; each loads from and saves to the same SharedPreferences through
     * its own load and save methods.
     */
    private User mUser;
    private ConnectionSettings mConnectionSettings;
    private DownloadSettings mDownloadSettings;
    private RemovalSettings mRemovalSettings;
    private PlaybackSettings mPlaybackSettings;
    private NotificationsSettings mNotificationsSettings;
    private DisplaySettings mDisplaySettings;

    /**
     * The groups must be created before load() runs, because load calls into each one.
     */
    private Settings(Context context) {
        mContext = context;
        mSharedPreferences = App.getSharedPreferences(mContext.getApplicationContext());

        mUser = new User();
        mConnectionSettings = new ConnectionSettings();
        mDownloadSettings = new DownloadSettings();
        mRemovalSettings = new RemovalSettings();
        mPlaybackSettings = new PlaybackSettings();
        mNotificationsSettings = new NotificationsSettings();
        mDisplaySettings = new DisplaySettings();

        load();
    }

    /**
     * The argument matters only on the first call; later calls return the cached instance and
     * ignore it. Converting to the application context keeps a short-lived context passed here
     * from being retained.
     */
    static public Settings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Settings(context.getApplicationContext());
        }
        return  sInstance;
    }

    /**
     * Maps a sort int to its word, e.g. 2 gives "oldest"; ints outside 1 to 5 give null.
     */
    static public String getSeriesSortOrder(int sortOrderKey) {
        return SERIES_SORT_ORDER_VALUES.get(sortOrderKey);
    }

    /**
     * Inverse of getSeriesSortOrder, e.g. "random" gives 5. Matching is case-sensitive, and for a
     * string not in the map get returns null, which throws NullPointerException when unboxed to
     * the int return type.
     */
    static public int getSeriesSortOrderKey(String sortOrder) {
        return SERIES_SORT_ORDER_KEYS.get(sortOrder);
    }

    /**
     * Group loads run first, then this class's own keys; among own keys only the order of the sort
     * orders matters, since the list orders default to mSortOrder.
     */
    private void load() {
        mUser.load(mSharedPreferences);
        mConnectionSettings.load(mSharedPreferences);
        mDownloadSettings.load(mSharedPreferences);
        mRemovalSettings.load(mSharedPreferences);
        mPlaybackSettings.load(mSharedPreferences);
        mNotificationsSettings.load(mSharedPreferences);
        mDisplaySettings.load(mSharedPreferences);

        mLoggedInType = mSharedPreferences.getInt(KEY_LOGGED_IN_TYPE, LOGGED_OUT);
        mLoggedInSessionValue = mSharedPreferences.getString(KEY_LOGGED_IN_SESSION_VALUE, null);
        mLoggedInSessionValueExpire =  mSharedPreferences.getString(KEY_LOGGED_IN_SESSION_VALUE_EXPIRE, null);

        mShowExperimentalSettings = mSharedPreferences.getBoolean(KEY_SHOW_EXPERIMENTAL_SETTINGS, false);
        mEnabledExperimentalUpdateInterval = mSharedPreferences.getBoolean(KEY_ENABLED_EXPERIMENTAL_UPDATE_INTERVAL, false);
        mExperimentalUseCandidate = mSharedPreferences.getBoolean(KEY_EXPERIMENTAL_USE_CANDIDATE, false);
        mExperimentalDisableSharedTransitions = mSharedPreferences.getBoolean(KEY_EXPERIMENTAL_DISABLE_SHARED_TRANSITIONS, false);
        mExperimentalDisplayImageSource = mSharedPreferences.getBoolean(KEY_EXPERIMENTAL_DISPLAY_IMAGE_SOURCE, false);
        mLogResponseHeaders = mSharedPreferences.getBoolean(KEY_EXPERIMENTAL_LOG_RESPONSE_HEADERS, false);
        mExperimentalUserAgent = mSharedPreferences.getString(KEY_EXPERIMENTAL_USER_AGENT, null);
        mExperimentalDisableGoldPlan = mSharedPreferences.getBoolean(KEY_EXPERIMENTAL_DISABLE_GOLD_PLAN, false);
        mHostname = mSharedPreferences.getString(KEY_HOST_NAME, null);

        mShowPlayVideoPodcastDialog = mSharedPreferences.getBoolean(KEY_SHOW_PLAY_VIDEO_PODCAST_DIALOG, true);

        // Example: with only KEY_SORT_ORDER stored, as 2, subscriptions, play later, downloads and
        // history all read back as 2; with nothing stored, all five become SORT_ORDER_NEWEST (1).
        mSortOrder = mSharedPreferences.getInt(KEY_SORT_ORDER, SORT_ORDER_NEWEST);
        mSortOrderSubscriptions = mSharedPreferences.getInt(KEY_SORT_ORDER_SUBSCRIPTIONS, mSortOrder);
        mSortOrderPlayLater = mSharedPreferences.getInt(KEY_SORT_ORDER_PLAY_LATER, mSortOrder);
        mSortOrderDownloads = mSharedPreferences.getInt(KEY_SORT_ORDER_DOWNLOADS, mSortOrder);
        mSortOrderHistory = mSharedPreferences.getInt(KEY_SORT_ORDER_HISTORY, mSortOrder);

        // Series orders do not follow mSortOrder; absent keys give
        // SORT_ORDER_SERIES_NEWEST_UNPLAYED (2).
        mSortOrderSeriesSubscriptions = mSharedPreferences.getInt(KEY_SORT_ORDER_SERIES_SUBSCRIPTIONS, SORT_ORDER_SERIES_NEWEST_UNPLAYED);
        mSortOrderSeriesDownloads = mSharedPreferences.getInt(KEY_SORT_ORDER_SERIES_DOWNLOADS, SORT_ORDER_SERIES_NEWEST_UNPLAYED);
        mSortOrderSeriesHistory = mSharedPreferences.getInt(KEY_SORT_ORDER_SERIES_HISTORY, SORT_ORDER_SERIES_NEWEST_UNPLAYED);
    }

    /**
     * Clears only the static reference: callers still holding the old object keep using it and its
     * save handler, while the next getInstance builds a new object from the preferences file.
     */
    static public void reset() {
        sInstance = null;
    }

    /**
     * Runs on the save thread. It writes every field each time rather than only changed ones,
     * which lets save() drop a pending write safely, since the write that does run picks up every
     * value set before it starts.
     */
    private void saveInternal() {

        Alog.threadInfo(TAG, "saveInternal: ", Thread.currentThread());

        // Each group writes its own keys first; this method then opens its own editor for the keys
        // held directly in this class.
        mUser.save(mSharedPreferences);
        mConnectionSettings.save(mSharedPreferences);
        mDownloadSettings.save(mSharedPreferences);
        mRemovalSettings.save(mSharedPreferences);
        mPlaybackSettings.save(mSharedPreferences);
        mNotificationsSettings.save(mSharedPreferences);
        mDisplaySettings.save(mSharedPreferences);

        SharedPreferences.Editor editor = mSharedPreferences.edit();

        editor.putInt(KEY_LOGGED_IN_TYPE, mLoggedInType);
        // A null session value or expiry is passed to putString as is, which SharedPreferences
        // treats as removing that key.
        editor.putString(KEY_LOGGED_IN_SESSION_VALUE, mLoggedInSessionValue);
        editor.putString(KEY_LOGGED_IN_SESSION_VALUE_EXPIRE, mLoggedInSessionValueExpire);

        editor.putBoolean(KEY_SHOW_EXPERIMENTAL_SETTINGS, mShowExperimentalSettings);
        editor.putBoolean(KEY_ENABLED_EXPERIMENTAL_UPDATE_INTERVAL, mEnabledExperimentalUpdateInterval);
        editor.putBoolean(KEY_EXPERIMENTAL_USE_CANDIDATE, mExperimentalUseCandidate);
        editor.putBoolean(KEY_EXPERIMENTAL_DISABLE_SHARED_TRANSITIONS, mExperimentalDisableSharedTransitions);
        editor.putBoolean(KEY_EXPERIMENTAL_DISPLAY_IMAGE_SOURCE, mExperimentalDisplayImageSource);
        editor.putBoolean(KEY_EXPERIMENTAL_LOG_RESPONSE_HEADERS, mLogResponseHeaders);
        editor.putString(KEY_EXPERIMENTAL_USER_AGENT, mExperimentalUserAgent);
        editor.putBoolean(KEY_EXPERIMENTAL_DISABLE_GOLD_PLAN, mExperimentalDisableGoldPlan);
        editor.putString(KEY_HOST_NAME, mHostname);

        editor.putInt(KEY_SORT_ORDER, mSortOrder);
        // Every list order is written explicitly, so after the first save they no longer fall back
        // to KEY_SORT_ORDER on load; changing the base order later leaves them as they were.
        editor.putInt(KEY_SORT_ORDER_PLAY_LATER, mSortOrderPlayLater);
        editor.putInt(KEY_SORT_ORDER_SUBSCRIPTIONS, mSortOrderSubscriptions);
        editor.putInt(KEY_SORT_ORDER_HISTORY, mSortOrderHistory);
        editor.putInt(KEY_SORT_ORDER_DOWNLOADS, mSortOrderDownloads);

        editor.putInt(KEY_SORT_ORDER_SERIES_SUBSCRIPTIONS, mSortOrderSeriesSubscriptions);
        editor.putInt(KEY_SORT_ORDER_SERIES_DOWNLOADS, mSortOrderSeriesDownloads);
        editor.putInt(KEY_SORT_ORDER_SERIES_HISTORY, mSortOrderSeriesHistory);

        editor.putBoolean(KEY_SHOW_PLAY_VIDEO_PODCAST_DIALOG, mShowPlayVideoPodcastDialog);

        // commit blocks until the write completes; the block falls on the save thread, not on the
        // thread that called save().
        editor.commit();
    }

    /**
     * These accessors return the group objects held by this instance, so changes made through them
     * are persisted only when save() is called.
     */
    public ConnectionSettings connections() {
        return mConnectionSettings;
    }

    /**
     * Clears data in the user and connection groups, sets the display theme to 1, and schedules a
     * save. The login type, session value and experimental fields held directly in this class are
     * not changed by this method.
     */
    public void deleteUserData() {
        mUser.deleteUserData();
        mConnectionSettings.deleteUserData();
        mDisplaySettings.setTheme(1);
        save();
    }

    public DisplaySettings display() {
        return mDisplaySettings;
    }

    public DownloadSettings download() {
        return mDownloadSettings;
    }

    public int getAutoUpdate() {
        return mConnectionSettings.autoUpdate;
    }

    public int getContinuousPlayJump() {
        return mPlaybackSettings.continuousPlayJump;
    }

    public int getDownloadPlayLater() {
        return mDownloadSettings.downloadPlayLater;
    }

    public int getDownloadSubscriptions() {
        return mDownloadSettings.downloadSubscriptions;
    }

    public int getDownloadsCompression() {
        return mDownloadSettings.downloadsCompression;
    }

    public String getDownloadsCustomPath() {
        return mDownloadSettings.downloadsCustomPath;
    }

    /**
     * Reads the value loaded from KEY_HOST_NAME; null when no value has been stored.
     */
    public String getExperimentalHostname() {
        return mHostname;
    }

    public String getExperimentalUserAgent() {
        return mExperimentalUserAgent;
    }

    public int getKeepOfflineCountPlayLater() {
        return mDownloadSettings.keepOfflineCountPlayLater;
    }

    public int getKeepOfflineCountYourChannel() {
        return mDownloadSettings.keepOfflineCountYourChannel;
    }

    public int getKeepOfflineSubscriptionsPerSeries() {
        return mDownloadSettings.keepOfflineSubscriptionsPerSeries;
    }

    public String getLoggedInSessionValue() {
        return mLoggedInSessionValue;
    }

    public String getLoggedInSessionValueExpire() {
        return mLoggedInSessionValueExpire;
    }

    public int getLoggedInType() {
        return mLoggedInType;
    }

    public int getPowerDownloadingWifi() {
        return mDownloadSettings.powerDownloadingWifi;
    }

    /**
     * Returns the list object held by the download group itself, not a copy, so changes a caller
     * makes to it appear in the group and are written by the next save.
     */
    public ArrayList<String> getPowerDownloadingWifiBlacklist() {
        return mDownloadSettings.powerDownloadingWifiBlacklist;
    }

    public ArrayList<String> getPowerDownloadingWifiWhitelist() {
        return mDownloadSettings.powerDownloadingWifiWhitelist;
    }

    public boolean getShowPlayedEpisodes() {
        return mDisplaySettings.getShowPlayedEpisodes();
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public int getSortOrderDownloads() {
        return mSortOrderDownloads;
    }

    public int getSortOrderHistory() {
        return mSortOrderHistory;
    }

    public int getSortOrderPlayLater() {
        return mSortOrderPlayLater;
    }

    public int getSortOrderSeriesDownloads() {
        return mSortOrderSeriesDownloads;
    }

    public int getSortOrderSeriesHistory() {
        return mSortOrderSeriesHistory;
    }

    public int getSortOrderSeriesSubscriptions() {
        return mSortOrderSeriesSubscriptions;
    }

    public int getSortOrderSubscriptions() {
        return mSortOrderSubscriptions;
    }

    public int getSwipeActionLeft() {
        return mDisplaySettings.getSwipeActionLeft();
    }

    public int getSwipeActionRight() {
        return mDisplaySettings.getSwipeActionRight();
    }

    public boolean getSwipeEpisodeEnabled() {
        return mDisplaySettings.getSwipeEpisodeEnabled();
    }

    /**
     * The two-minute override needs both the experimental settings switch and the experimental
     * interval flag. If either is false, the stored connection interval is returned, which may be
     * INTERVAL_NEVER (-1) or INTERVAL_SYNC_SCHEDULE (0) rather than a duration.
     */
    public long getUpdateInterval() {
        if (isShowExperimentalSettings() && isEnabledExperimentalUpdateInterval()) {
            return UPDATE_INTERVAL_EXPERIMENTAL;
        }

        return mConnectionSettings.updateInterval;
    }

    public String getUserAccess() {
        return mUser.access;
    }

    public String getUserBookmarksChannelId() {
        if (mUser != null) {
            return mUser.bookmarksChannelID;
        }
        return null;
    }

    public String getUserCountry() {
        return mUser.country;
    }

    public long getUserCreatedAt() {
        return mUser.createdAt;
    }

    public String getUserDiscoverChannelId() {
        if (mUser != null) {
            return mUser.discoverChannelID;
        }
        return null;
    }

    public String getUserEmail() {
        return mUser.email;
    }

    public String getUserId() {
        return mUser.id;
    }

    public Membership getUserMembership() {
        return mUser.membership;
    }

    public String getUserName() {
        return mUser.name;
    }

    public String getUserNameToChannel() {
        String name = getUserName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.substring(0,1).toUpperCase(Locale.ENGLISH) + name.substring(1) + "\u00A0FM";
    }

    /**
     * Falls back to the temporary play-later id from PlaylistsHelper when the stored id is null or
     * empty.
     */
    public String getUserPlayLaterChannelId() {
        String id = null;

        if (mUser != null) {
            id = mUser.playLaterChannelID;
        }

        if (TextUtils.isEmpty(id)) {
            return PlaylistsHelper.getPlayLaterTempChannelId();
        }

        return id;
    }

    /**
     * Returns the stored id when it is non-empty, otherwise the fixed string "-8".
     */
    public String getUserPlaysChannelId() {
        if (mUser != null && !TextUtils.isEmpty(mUser.playsChannelID)) {
            return mUser.playsChannelID;
        }
        return "-8";
    }

    /**
     * Resolves and caches the prime channel id on demand. The provider lookup runs only while the
     * cached id is null and isLoggedIn() is true, so a cached empty string is not looked up again,
     * and a user who is not logged in gets the fallback.
     */
    public String getUserPrimeChannelId() {

        if(mUser.primeChannelId == null && isLoggedIn()) {

            // The lookup matches on the channel title built from the user name, so a different
            // user name matches a different channel row.
            String channelName = getUserNameToChannel();

            // Runs on the calling thread through the ContentResolver; only the first matching
            // row's channel_id is used.
            Cursor cursor = mContext.getContentResolver().query(ApiContract.Channels.getChannelsUri(),
                    new String[]{"channel_id"},
                    "channel_title=?",
                    new String[]{channelName},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mUser.primeChannelId = cursor.getString(0);
                    if (mUser.primeChannelId != null) {
                        // A found id is persisted through save(), so the lookup is not repeated
                        // after a restart.
                        save();
                    }
                }
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        // Null or empty after the lookup falls back to the literal "895".
        if (TextUtils.isEmpty(mUser.primeChannelId)) {
            return "895";
        }
        return mUser.primeChannelId;
    }

    public String getUserSeriesSettingsChannelId() {
        if (mUser != null) {
            return mUser.seriesSettingsChannelID;
        }
        return null;
    }

    /**
     * Returns 0 when there is no user object.
     */
    public int getUserSeriesSettingsUpdatedAt() {
        if (mUser != null) {
            return mUser.seriesSettingsUpdatedAt;
        }
        return 0;
    }

    public boolean isAutoDeletePlayed() {
        return mRemovalSettings.autoDeletePlayed;
    }

    public boolean isAutoNext() {
        return mPlaybackSettings.isAutoNext;
    }

    public boolean isAutoRemovePlayedPlayLater() {
        return mRemovalSettings.autoRemovePlayedPlayLater;
    }

    public boolean isDownloadEpisodesAddToMediaStore() {
        return mDownloadSettings.downloadEpisodesAddToMediaStore;
    }

    public boolean isDownloadPerListEnabled() {
        return mDownloadSettings.downloadPerListEnabled;
    }

    public boolean isDownloadPerSeriesEnabled() {
        return mDownloadSettings.downloadPerSeriesEnabled;
    }

    /**
     * Any non-zero compression value, including a negative one, counts as on.
     */
    public boolean isDownloadsCompressionOn() {
        if (mDownloadSettings.downloadsCompression == 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isEnabledExperimentalUpdateInterval() {
        return mEnabledExperimentalUpdateInterval;
    }

    public boolean isExperimentalDisableGoldPlan() {
        return mExperimentalDisableGoldPlan;
    }

    public boolean isExperimentalDisableSharedTransitions() {
        return mExperimentalDisableSharedTransitions;
    }

    public boolean isExperimentalDisplayImageSource() {
        return mExperimentalDisplayImageSource;
    }

    public boolean isExperimentalUseCandidate() {
        return mExperimentalUseCandidate;
    }

    public boolean isForceOffline() {
        return mConnectionSettings.forceOffline;
    }

    public boolean isLogResponseHeaders() {
        return mLogResponseHeaders;
    }

    public boolean isLoggedIn() {
        // Any one of three checks means not logged in: the stored type is LOGGED_OUT, there is no
        // user id, or the id equals the literal "682". A tourist type with another non-null id
        // counts as logged in.
        if (mLoggedInType == LOGGED_OUT || mUser.id == null || mUser.id.equals("682")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Matches only LOGGED_IN_TYPE_TOURIST, so LOGGED_IN_TYPE_TOURIST_LOCAL gives false here.
     */
    public boolean isLoggedInAsTourist() {
        return mLoggedInType == LOGGED_IN_TYPE_TOURIST;
    }

    public boolean isNotificationThemeDark() {
        return mDisplaySettings.isNotificationThemeDark();
    }

    public boolean isShowDownloadedOnlyWhileOn3G4G() {
        return mDisplaySettings.isShowDownloadedOnlyWhileOn3G4G();
    }

    public boolean isShowExperimentalSettings() {
        return mShowExperimentalSettings;
    }

    public boolean isShowPlayVideoPodcastDialogEnabled() {
        return mShowPlayVideoPodcastDialog;
    }

    public boolean isShowSeriesSettingsDialog() {
        return mDisplaySettings.isShowSeriesSettingsDialog();
    }

    public boolean isTrackPlayPosition() {
        return  mPlaybackSettings.isTrackPlayPosition();
    }

    public boolean isUserMailDigest() {
        return mUser.mailDigest;
    }

    public boolean isUserProfilePublic() {
        // A null access value counts as public; otherwise only the exact string "public" does, so
        // "Public" counts as private.
        return mUser.access == null || mUser.access.equals("public");
    }

    public NotificationsSettings notifications() {
        return mNotificationsSettings;
    }

    public PlaybackSettings playback() {
        return mPlaybackSettings;
    }

    /**
     * Saving rapid changes of settings to preferences in background using single thread.
     * Coalescing consecutive changes. There can be only one pending change in queue.
     */
    public void save() {

        Alog.threadInfo(TAG, "save: ", Thread.currentThread());

        // The thread is started on the first save and reused for every later one, so queued writes
        // run one at a time in posting order.
        if (mHandler == null) {
            Alog.v(TAG, "save: start thread");
            HandlerThread thread = new HandlerThread("Settings.Save.Thread");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }

        // Removing every pending message before posting keeps at most one write waiting. A write
        // that is already running is not interrupted, so a new one can follow it; ten quick
        // setter-plus-save calls therefore usually end in one or two commits, each holding all
        // current values.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                saveInternal();
            }
        });
    }

    /**
     * Setters change only memory; the caller must call save() for a change to survive a restart.
     */
    public void setAutoDeletePlayed(boolean autoDeletePlayed) {
        mRemovalSettings.autoDeletePlayed = autoDeletePlayed;
    }

    public void setAutoNext(boolean isAutoNext) {
        mPlaybackSettings.isAutoNext = isAutoNext;
    }

    public void setAutoRemovePlayedPlayLater(boolean autoRemovePlayedPlayLater) {
        mRemovalSettings.autoRemovePlayedPlayLater = autoRemovePlayedPlayLater;
    }

    public void setAutoUpdate(int autoUpdate) {
        mConnectionSettings.autoUpdate = autoUpdate;
    }

    public void setContinuousPlayJump(int continuousPlayJump) {
        mPlaybackSettings.continuousPlayJump = continuousPlayJump;
    }

    public void setDownloadEpisodesAddToMediaStore(boolean downloadEpisodesAddToMediaStore) {
        mDownloadSettings.downloadEpisodesAddToMediaStore = downloadEpisodesAddToMediaStore;
    }

    public void setDownloadPerListEnabled(boolean downloadPerListEnabled) {
        mDownloadSettings.downloadPerListEnabled = downloadPerListEnabled;
    }

    public void setDownloadPerSeriesEnabled(boolean downloadPerSeriesEnabled) {
        mDownloadSettings.downloadPerSeriesEnabled = downloadPerSeriesEnabled;
    }

    public void setDownloadPlayLater(int downloadPlayLater) {
        mDownloadSettings.downloadPlayLater = downloadPlayLater;
    }

    public void setDownloadSubscriptions(int downloadSubscriptions) {
        mDownloadSettings.downloadSubscriptions = downloadSubscriptions;
    }

    public void setDownloadsCompression(int downloadsCompression) {
        mDownloadSettings.downloadsCompression = downloadsCompression;
    }

    public void setDownloadsCustomPath(String path) {
        mDownloadSettings.downloadsCustomPath = path;
    }

    public void setEnabledExperimentalUpdateInterval(boolean enabledExperimentalUpdateInterval) {
        mEnabledExperimentalUpdateInterval = enabledExperimentalUpdateInterval;
    }

    public void setExperimentalDisableGoldPlan(boolean experimentalDisableGoldPlan) {
        mExperimentalDisableGoldPlan = experimentalDisableGoldPlan;
    }

    public void setExperimentalDisableSharedTransitions(boolean experimentalDisableSharedTransitions) {
        mExperimentalDisableSharedTransitions = experimentalDisableSharedTransitions;
    }

    public void setExperimentalDisplayImageSource(boolean experimentalDisplayImageSource) {
        mExperimentalDisplayImageSource = experimentalDisplayImageSource;
    }

    public void setExperimentalHostname(String hostname) {
        mHostname = hostname;
    }

    public void setExperimentalUseCandidate(boolean experimentalUseCandidate) {
        mExperimentalUseCandidate = experimentalUseCandidate;
    }

    public void setExperimentalUserAgent(String userAgent) {
        mExperimentalUserAgent = userAgent;
    }

    public void setForceOffline(boolean forceOffline) {
        mConnectionSettings.forceOffline = forceOffline;
    }

    public void setKeepOfflineCountPlayLater(int keepOfflineCountPlayLater) {
        mDownloadSettings.keepOfflineCountPlayLater = keepOfflineCountPlayLater;
    }

    public void setKeepOfflineCountYourChannel(int keepOfflineCountYourChannel) {
        mDownloadSettings.keepOfflineCountYourChannel = keepOfflineCountYourChannel;
    }

    public void setKeepOfflineSubscriptionsPerSeries(int keepOfflineSubscriptionsPerSeries) {
        mDownloadSettings.keepOfflineSubscriptionsPerSeries = keepOfflineSubscriptionsPerSeries;
    }

    public void setLogResponseHeaders(boolean logResponseHeaders) {
        mLogResponseHeaders = logResponseHeaders;
    }

    /**
     * Session value and expiry are set together; on the next save a null for either removes its
     * key.
     */
    public void setLoggedInSessionValue(String sessionValue, String expire) {
        mLoggedInSessionValue = sessionValue;
        mLoggedInSessionValueExpire = expire;
    }

    public void setLoginType(int loginType) {
        mLoggedInType = loginType;
    }

    public void setMembership(Membership membership) {
        mUser.membership = membership;
    }

    public void setNotificationThemeDark(boolean notificationThemeDark) {
        mDisplaySettings.setNotificationThemeDark(notificationThemeDark);
    }

    public void setPowerDownloadingWifi(int powerDownloadingWifi) {
        mDownloadSettings.powerDownloadingWifi = powerDownloadingWifi;
    }

    public void setPowerDownloadingWifiBlacklist(ArrayList<String> powerDownloadingWifiBlacklist) {
        mDownloadSettings.powerDownloadingWifiBlacklist = powerDownloadingWifiBlacklist;
    }

    public void setPowerDownloadingWifiWhitelist(ArrayList<String> powerDownloadingWifiWhitelist) {
        mDownloadSettings.powerDownloadingWifiWhitelist = powerDownloadingWifiWhitelist;
    }

    public void setShowDownloadedOnlyWhileOn3G4G(boolean showDownloadedOnlyWhileOn3G4G) {
        mDisplaySettings.setShowDownloadedOnlyWhileOn3G4G(showDownloadedOnlyWhileOn3G4G);
    }

    public void setShowExperimentalSettings(boolean show) {
        mShowExperimentalSettings = show;
    }

    public void setShowPlayVideoPodcastDialogEnabled(boolean showPlayVideoPodcastDialog) {
        mShowPlayVideoPodcastDialog = showPlayVideoPodcastDialog;
    }

    public void setShowPlayedEpisodes(boolean showPlayedEpisodes) {
        mDisplaySettings.setShowPlayedEpisodes(showPlayedEpisodes);
    }

    public void setShowSeriesSettingsDialog(boolean show) {
        mDisplaySettings.setShowSeriesSettingsDialog(show);
    }

    /**
     * Changes only the base order; the four list orders are not updated, since they take it only
     * as a load-time default for absent keys.
     */
    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setSortOrderDownloads(int sortOrderDownloads) {
        mSortOrderDownloads = sortOrderDownloads;
    }

    public void setSortOrderHistory(int sortOrderHistory) {
        mSortOrderHistory = sortOrderHistory;
    }

    public void setSortOrderPlayLater(int sortOrderPlayLater) {
        mSortOrderPlayLater = sortOrderPlayLater;
    }

    public void setSortOrderSeriesDownloads(int sortOrderDownloads) {
        mSortOrderSeriesDownloads = sortOrderDownloads;
    }

    public void setSortOrderSeriesHistory(int sortOrderHistory) {
        mSortOrderSeriesHistory = sortOrderHistory;
    }

    public void setSortOrderSeriesSubscriptions(int sortOrderSubscriptions) {
        mSortOrderSeriesSubscriptions = sortOrderSubscriptions;
    }

    public void setSortOrderSubscriptions(int sortOrderSubscriptions) {
        mSortOrderSubscriptions = sortOrderSubscriptions;
    }

    public void setSwipeActionLeft(int action) {
        mDisplaySettings.setSwipeActionLeft(action);
    }

    public void setSwipeActionRight(int action) {
        mDisplaySettings.setSwipeActionRight(action);
    }

    public void setSwipeEpisodeEnabled(boolean enabled) {
        mDisplaySettings.setSwipeEpisodeEnabled(enabled);
    }

    public void setTrackPlayPosition(boolean trackPlayPosition) {
        mPlaybackSettings.setTrackPlayPosition(trackPlayPosition);
    }

    public void setUpdateInterval(long interval) {
        mConnectionSettings.updateInterval = interval;
    }

    /**
     * Stores INTERVAL_NEVER (-1), but getUpdateInterval still returns 120000 while both
     * experimental flags are on.
     */
    public void setUpdateIntervalNever() {
        mConnectionSettings.updateInterval = INTERVAL_NEVER;
    }

    public void setUserAccess(String access) {
        mUser.access = access;
    }

    public void setUserBookmarksChannelId(String bookmarksChannelID) {
        mUser.bookmarksChannelID = bookmarksChannelID;
    }

    public void setUserCountry(String country) {
        mUser.country = country;
    }

    public void setUserCreatedAt(long createdAt) {
        mUser.createdAt = createdAt;
    }

    public void setUserDiscoverChannelId(String discoverChannelID) {
        mUser.discoverChannelID = discoverChannelID;
    }

    public void setUserEmail(String email) {
        mUser.email = email;
    }

    public void setUserId(String id) {
        mUser.id = id;
    }

    public void setUserMailDigest(boolean mailDigest) {
        mUser.mailDigest = mailDigest;
    }

    public void setUserName(String name) {
        mUser.name = name;
    }

    public void setUserPlayLaterChannelId(String playLaterChannelID) {
        mUser.playLaterChannelID = playLaterChannelID;
    }

    public void setUserPlaysChannelId(String playsChannelID) {
        mUser.playsChannelID = playsChannelID;
    }

    public void setUserPrimeChannelId(String channelId) {
        mUser.primeChannelId = channelId;
    }

    public void setUserProfilePublic(boolean isProfilePublic) {
        // Writes "public" or "private"; isUserProfilePublic reads this back and also treats null
        // as public.
        mUser.access = isProfilePublic ? "public" : "private";
    }

    public void setUserSeriesSettingsChannelId(String seriesSettingsChannelID) {
        mUser.seriesSettingsChannelID = seriesSettingsChannelID;
    }

    public void setUserSeriesSettingsUpdatedAt(int seriesSettingsUpdatedAt) {
        mUser.seriesSettingsUpdatedAt = seriesSettingsUpdatedAt;
    }

    public void setUserSubscriptionsLimit(int subscriptionsLimit) {
        mUser.subscriptionsLimit = subscriptionsLimit;
    }

    @Override
    public String toString() {
        // Builds a text dump: each group's own toString under a heading, then storage permission
        // state, then every raw key and value in the preferences file, which shows the grouped
        // values again in stored form.
        StringBuilder sb = new StringBuilder();

        sb.append("\nUSER:\n").append(mUser.toString()).append("\n");
        sb.append("\nCONNECTION:\n").append(mConnectionSettings.toString()).append("\n");
        sb.append("\nDOWNLOADS:\n").append(mDownloadSettings.toString()).append("\n");
        sb.append("\nREMOVALS:\n").append(mRemovalSettings.toString()).append("\n");
        sb.append("\nPLAYBACK:\n").append(mPlaybackSettings.toString()).append("\n");
        sb.append("\nNOTIFICATIONS:\n").append(mNotificationsSettings.toString()).append("\n");
        sb.append("\nDISPLAY SETTING:\n").append(mDisplaySettings.toString()).append("\n");

        // Permission lines are added only on API 23 (M) and above, where storage permissions are
        // granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sb.append("\nPERMISSIONS:\n");
            sb.append("\nWRITE EXTERNAL STORAGE: ").append(PermissionUtil.hasWriteExternalStoragePermission(mContext) ? "ON" : "OFF");
            sb.append("\nREAD EXTERNAL STORAGE: ").append(PermissionUtil.hasReadExternalStoragePermission(mContext) ? "ON" : "OFF");
            sb.append("\n");
        }

        // getAll returns every key in the file, including keys this class does not read;
        // HashMap-style iteration order means the raw lines come out unsorted.
        Map<String, ?> map = mSharedPreferences.getAll();
        sb.append("\n\nRaw keys: \n");

        Set<String> keys = map.keySet();
        Object value;
        for (Object key : keys) {
            value = map.get(key);
            sb.append(key).append(":").append(value).append("\n");
        }

        return sb.toString();
    }
}
