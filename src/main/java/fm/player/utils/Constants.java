package fm.player.utils;

/**
 *
 * Application-wide constants.
 *
 */
public class Constants {

    /**
     * Prepended to many action and extra keys below. Some keys spell out the same "fm.player."
     * text literally instead, so changing this value changes only the keys built from it.
     */
    private static final String PREFIX = "fm.player.";

    /**
     * Used to store last item which was playing in player in case we need to recover it.
     */
    public static final String VALUE_LAST_PREPARING_EPISODE_HELPER = "VALUE_LAST_PREPARING_EPISODE_HELPER";
    
    /**
     * Notification source
     */
    public static final String VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION = "VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION";


    /**
     * Used to pass downloads count
     */
    public static final String VALUE_DOWNLOADS_COUNT = "VALUE_DOWNLOADS_COUNT";
    
    /**
     * Used to pass downloads size in bytes
     */
    public static final String VALUE_DOWNLOADS_SIZE_BYTES = "VALUE_DOWNLOADS_SIZE_BYTES";

    /**
     * Default user id to fetch discover API from
     */
    public static final String API_DEFAULT_USER_ID = "682";

    /**
     * Default user permalink to fetch discover API from
     */
    public static final String API_DEFAULT_USER = "sampleuser";
    
    /**
     * Holds the same value as API_DEFAULT_USER_ID. They are separate constants, so changing one
     * does not change the other.
     */
    public static final String ANDROID_SAVVY_USER_ID = "682";

    /**
     * Default user id's featured channels to fetch discover API from
     */
    public static final String API_DEFAULT_USER_FM_CHANNEL = "895";
    
    public static final String ANDROID_SAVVY_TOPICS_CHANNEL_ID = "2224152";

    /**
     * Preference keys
     */

    public static final String PREF_GOOGLE_PLUS_COVER_IMAGE = "PREF_GOOGLE_PLUS_COVER_IMAGE";
    public static final String PREF_GOOGLE_PLUS_PROFILE_IMAGE = "PREF_GOOGLE_PLUS_PROFILE_IMAGE";
    public static final String PREF_HAS_GOOGLE_PLUS_INFO = "PREF_HAS_GOOGLE_PLUS_INFO";

    public static final String PREF_PERMAPLAYER_EXPANDED = "PREF_PERMAPLAYER_EXPANDED";

    /**
     * The stored key ends in "_V2", unlike the constant name. Preferences are looked up by this
     * string, so editing it leaves values saved under the old key unread.
     */
    public static final String PREF_FAVORITES_SYNCED = "PREF_FAVORITES_SYNCED_V2";
    public static final String PREF_IS_DISCOVER_SYNCED = "PREF_IS_DISCOVER_SYNCED";
    public static final String PREF_LAST_SYNC_TIME = "PREF_LAST_SYNC_TIME";
    
    public static final String PREF_LAST_NEW_EPISODES_NOTIFICATION_TIME = "PREF_LAST_NEW_EPISODES_NOTIFICATION_TIME";
    public static final String PREF_PLAYBACK_CLOSED_CORRECTLY = "PREF_PLAYBACK_CLOSED_CORRECTLY";
    public static final String PREF_PASSED_ON_BOARD = "PREF_PASSED_ON_BOARD";

    public static final String PREF_PREVIOUS_USER_ID = "PREF_PREVIOUS_USER_ID";

    public static final String PREF_UNSTAR_CHANNEL_WARNING_HIDE = "PREF_UNSTAR_CHANNEL_WARNING_HIDE";
    public static final String PREF_UNSTAR_SERIES_WARNING_HIDE = "PREF_UNSTAR_SERIES_WARNING_HIDE";
    public static final String PREF_IS_ALLOW_DOWNLOADING_DISMISSED = "PREF_IS_ALLOW_DOWNLOADING_DISMISSED";
    public static final String PREF_IS_KEEP_SUBSCRIPTIONS_DISMISSED = "PREF_IS_KEEP_SUBSCRIPTIONS_DISMISSED";
    public static final String PREF_SEARCH_EXPLICIT_ALLOWED = "PREF_SEARCH_EXPLICIT_ALLOWED";
    public static final String PREF_UPDATE_SUGGESTION_DISMISSED_AT = "PREF_UPDATE_SUGGESTION_DISMISSED_AT";
    public static final String PREF_INITIALIZED_FIRST_TIME_AT = "PREF_INITIALIZED_FIRST_TIME_AT";
    public static final String PREF_LATEST_AVAILABLE_VERSION_CODE = "PREF_LATEST_AVAILABLE_VERSION_CODE";
    public static final String PREF_UPDATE_SUGGESTION_DONT_SHOW_AGAIN = "PREF_UPDATE_SUGGESTION_DONT_SHOW_AGAIN";
    public static final String PREF_PLAYER_LAST_PLAYER_STATE = "PREF_PLAYER_LAST_PLAYER_STATE";
   
    public static final String PREF_LAST_SELECTED_NAVIGATION_DRAWER_ITEM_KEY = "PREF_LAST_SELECTED_NAVIGATION_DRAWER_ITEM_KEY";
    public static final String PREF_LAST_SELECTED_SHOWS_INDEX_KEY = "PREF_LAST_SELECTED_SHOWS_INDEX_KEY";
    public static final String PREF_APP_RATE_ASKED_COUNT_COUNT = "PREF_APP_RATE_ASKED_COUNT_COUNT";
    public static final String PREF_APP_RATED_NEXT_REVIEW_AFTER = "PREF_APP_RATED_NEXT_REVIEW_AFTER";
    public static final String PREF_LAUNCHES_COUNT = "PREF_LAUNCHES_COUNT";

    public static final String PREF_LAST_APP_CRASH = "PREF_LAST_APP_CRASH";

    /**
     * Preference used to store the last version which showed whats new info
     */
    public static final String PREF_LAST_VERSION_WHATS_NEW_INFO_SHOWED = "PREF_LAST_VERSION_WHATS_NEW_INFO_SHOWED";

    /**
     * Used to inform that whats next dialog should wait till end of current episode
     */
    public static final String PREF_WHATS_NEXT_DIALOG_WAIT_UNTIL_CURRENT_EPISODE_END = "PREF_WHATS_NEXT_DIALOG_WAIT_UNTIL_CURRENT_EPISODE_END";

    public static final String PREF_DISPLAY_EXPERIMENTAL_SETTINGS = "PREF_DISPLAY_EXPERIMENTAL_SETTINGS";
    public static final String PREF_MARK_PLAYED_INCLUDE_PLAY_LATER_CHECKED = "PREF_MARK_PLAYED_INCLUDE_PLAY_LATER_CHECKED";

    /**
     * Whether the suggestion to join pioneers group was dismissed
     */
    public static final String PREF_JOIN_PIONEERS_DISMISSED = "PREF_JOIN_PIONEERS_DISMISSED_V2";

    /**
     * Used to remember when suggestions were last visible.
     */
    public static final String PREF_LAST_TIME_SUGGESTIONS_VISIBLE = "PREF_LAST_TIME_SUGGESTIONS_VISIBLE";
    
    public static final String PREF_IS_INITIALIZED = "PREF_IS_INITIALIZED";
    
    /**
     * Whether the series grid shows episodes count
     */
    public static final String PREF_SERIES_GRID_SHOW_EPISODES_COUNT = "PREF_SERIES_GRID_SHOW_EPISODES_COUNT";

    /**
     * Index of the discover tab
     */
    public static final int TAB_INDEX_DISCOVER = 0;   

    /**
     * How many items before end of list to trigger load more action
     */
    public static final int LOAD_MORE_THRESHOLD = 1;

    /**
     * Extra with series id
     */
    public static final String EXTRAS_SERIES_ID = PREFIX + "EXTRAS_SERIES_ID";

    /**
     * Sync policy used when fetching data.
     */
    public static final String SCHEDULED_SYNC = "SCHEDULED_SYNC";

    /**
     * Intent action used to trigger play of current preloaded episode.
     */
    public static final String ACTION_PLAY = PREFIX + "playback.play";

    /**
     * Intent action used to pause playback of current episode.
     */
    public static final String ACTION_PAUSE = PREFIX + "playback.pause";

    /**
     * Intent action used to stop playback of current episode.
     */
    public static final String ACTION_STOP = PREFIX + "playback.stop";

    /**
     * The value uses the uppercase ACTION_ style, not the "playback." style of the other playback
     * actions. Intent filters and receivers must match this exact string.
     */
    public static final String ACTION_MARK_AS_PLAYED_AND_STOP = PREFIX + "ACTION_MARK_AS_PLAYED_AND_STOP";

    /**
     * Intent action used to move the currently loaded episode playback forward for one step.
     */
    public static final String ACTION_NEXT = PREFIX + "playback.next";

    /**
     * Intent action used to move the currently loaded episode playback back for one step.
     */
    public static final String ACTION_PREVIOUS = PREFIX + "playback.previous";

    /**
     * Intent action used to set playback of current episode to given position.
     */
    public static final String ACTION_SEEK_TO = PREFIX + "ACTION_SEEK_TO";

    /**
     * Intent action used to toggle playback of current episode.
     */
    public static final String ACTION_TOGGLE = PREFIX + "playback.toggle";

    /**
     * Intent action used to jump the currently loaded episode playback forward.
     */
    public static final String ACTION_JUMP_FORWARD = PREFIX + "playback.jumpforward";

    /**
     * Intent action used to jump the currently loaded episode playback back.
     */
    public static final String ACTION_JUMP_BACK = PREFIX + "playback.jumpback";

    /**
     * Paired with ACTION_INTENT_UPDATE_UNCONDITIONAL. The two differ only in their final segment,
     * so they are distinct actions.
     */
    public static final String ACTION_INTENT_UPDATE_CONDITIONAL = PREFIX + "update.conditional";

    public static final String ACTION_INTENT_UPDATE_UNCONDITIONAL = PREFIX + "update.unconditional";

    /**
     * Intent action used to trigger download of episodes.
     */
    public static final String ACTION_DOWNLOAD_EPISODES = PREFIX + "ACTION_DOWNLOAD_EPISODES";

    /**
     * Intent action used to trigger download of episodes unconditionally
     */
    public static final String ACTION_INTENT_DOWNLOAD_UNCONDITIONAL = PREFIX + "download.unconditional";
    
    /**
     * Intent action used to trigger reload of channels etc.
     */
    public static final String ACTION_RELOAD = PREFIX + "ACTION_RELOAD";

    /**
     * Intent action used to restore recently stopped episode.
     */
    public static final String ACTION_RESTORE_LAST = PREFIX + "ACTION_RESTORE_LAST";

    /**
     * Written out in full rather than built from PREFIX. It equals PREFIX +
     * "ACTION_SYNCHRONIZE_APP" today, but it will not follow a change to PREFIX.
     */
    public static final String ACTION_SYNCHRONIZE_APP ="fm.player.ACTION_SYNCHRONIZE_APP";
    
    /**
     * Also a literal, like ACTION_SYNCHRONIZE_APP, so it is independent of PREFIX.
     */
    public static final String ACTION_SYNCHRONIZE_APP_MANUAL ="fm.player.ACTION_SYNCHRONIZE_APP_MANUAL";

    /**
     * Also a literal, independent of PREFIX.
     */
    public static final String ACTION_STOP_SERVICES ="fm.player.ACTION_STOP_SERVICES";

    public static final String ACTION_CONNECT_TO_CAST = PREFIX + "ACTION_CONNECT_TO_CAST";

    public static final String ACTION_CREATE_TOURIST = PREFIX + "ACTION_CREATE_TOURIST";

    public static final String ACTION_API_UPLOAD_BATCH = PREFIX + "ACTION_API_UPLOAD_BATCH";


    /**
     * Extras keys.
     */
    public static final String EXTRAS_UP_ACTION_RETURN_TO_CREATOR = "EXTRAS_UP_ACTION_RETURN_TO_CREATOR";

    /**
     * Extras in this block have no PREFIX. Keys must match exactly between the code that puts an
     * extra and the code that reads it.
     */
    public static final String EXTRAS_CHANNEL = "EXTRAS_CHANNEL";

    public static final String EXTRAS_USER_CHANGED_SYNC = "EXTRAS_USER_CHANGED_SYNC";

    /**
     * Unlike the neighbouring extras, this key carries PREFIX. Sender and receiver must use this
     * exact constant, because an unprefixed "EXTRAS_IS_SLEEP_ACTION" is a different key.
     */
    public static final String EXTRAS_IS_SLEEP_ACTION = PREFIX + "EXTRAS_IS_SLEEP_ACTION";

    public static final String EXTRAS_EPISODE_DETAIL_CHANNEL_URI = "EXTRAS_EPISODE_DETAIL_CHANNEL_URI";

    public static final String EXTRAS_SELECTED_CHANNELS_IDS = "EXTRAS_SELECTED_CHANNELS_IDS";

    /**
     * CHANEL_URI extras
     */
    public static final String EXTRAS_ARG_CHANNEL_URI = PREFIX + "EXTRAS_ARG_CHANNEL_URI";

    /**
     * Channel title extras
     */
    public static final String EXTRAS_ARG_CHANNEL_TITLE = PREFIX + "EXTRAS_ARG_CHANNEL_TITLE";

    /**
     * Arguments used as extras for series
     */
    public static final String EXTRAS_ARG_SERIE_ID = PREFIX + "EXTRAS_ARG_SERIE_ID";
    public static final String EXTRAS_ARG_SERIES_TITLE = PREFIX + "EXTRAS_ARG_SERIES_TITLE";
    public static final String EXTRAS_ARG_AUTO_SUBSCRIBE = PREFIX + "EXTRAS_ARG_AUTO_SUBSCRIBE";

    /**
     * Used to mark that we came from new episodes notification
     */
    public static final String EXTRAS_STARTED_FROM_NEW_EPISODE_NOTIFICATION = "EXTRAS_STARTED_FROM_NEW_EPISODE_NOTIFICATION";

    /**
     * What view to select
     */
    public static final String EXTRAS_VIEW = "EXTRAS_VIEW";

    /**
     * Flag to download unconditionally
     */
    public static final String EXTRAS_DOWNLOAD_UNCONDITIONAL = "fm.player.EXTRAS_DOWNLOAD_UNCONDITIONAL";

    /**
     * Used to direct what episode to open.
     */
    public static final String EXTRAS_EPISODE_ID = PREFIX + "EXTRAS_EPISODE_ID";
    
    /**
     * Episode force stream flag.
     */
    public static final String EXTRAS_FORCE_STREAM = "EXTRAS_FORCE_STREAM";

    /**
     * Cache file names. Renaming one means data cached under the old name is not found by lookups
     * using the new name.
     */
    public static final String DISCOVER_RELATED_CHANNEL_SERIES_CACHE_FILE_NAME = "discover_related_channel_series.json";

    public static final String DISCOVER_STARRED_CHANNEL_SERIES_CACHE_FILE_NAME  = "discover_starred_channel_series.json";

    public static final String DISCOVER_CATALOGUE_SUB_CHANNELS_CACHE_FILE_NAME  = "catalogue_sub_channels.json";

    /**
     * Used to cache categories for suggestions offline
     */
    public static final String CATEGORIES_SUGGESTIONS_FILE_NAME = "categories_suggestions_file_name.json";

    public static final String EXTRAS_INTENT_SOURCE = "EXTRAS_INTENT_SOURCE";

    public static final String EXTRAS_LANGUAGE = "EXTRAS_LANGUAGE";

    /**
     * Used to import feed url into app
     */
    public static final String EXTRAS_ACTION_IMPORT_RSS_FEED_URL = "fm.player.EXTRAS_ACTION_IMPORT_RSS_FEED_URL";
    /**
     * A literal "fm.player." key, like the import action above, so it is not affected by PREFIX.
     */
    public static final String EXTRAS_RSS_FEED_URL_VALUE = "fm.player.EXTRAS_RSS_FEED_URL_VALUE";

    /** Used for imports from file
     */
    public static final String EXTRAS_ARG_IMPORT_FEED_FILE_PATH = "fm.player.EXTRAS_ARG_IMPORT_FEED_FILE_PATH";

    /**
     * To access documentation of app
     */
    public static final String DOCS_WEB_DOMAIN = "docs.app.example";

    /**
     * This page path has no leading slash, while the stylesheet and script paths below start with
     * one. Each form must be kept as it is, or built URLs will gain or lose a "/".
     */
    public static final String DOCS_FAQ_PAGE_POSTFIX = "faq/index.html";
    public static final String DOCS_CSS_STYLE = "/stylesheets/style.css";
    public static final String DOCS_JS_FILE = "/scripts/script.js";

    /**
     * User agents for app
     */
    public static final String USER_AGENT_2 = "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36";
    /**
     * USER_AGENT_2 above is a browser-style string. This one is the app's own name, and the two
     * are not interchangeable.
     */
    public static final String USER_AGENT = "Player FM";

    /**
     * Playback speed step and limits
     */
    public static final float PLAYBACK_SPEED_STEP = 0.1f;
    /**
     * With PLAYBACK_SPEED_STEP of 0.1 and a minimum of 0.4, this gives (5.0 - 0.4) / 0.1 = 46
     * steps, or 47 selectable speeds. Any new limit should stay a whole number of steps from the
     * minimum.
     */
    public static final float MAX_PLAYBACK_SPEED = 5.0f;
    /**
     * Lower bound of the speed range. For example, 0.4 plus four steps of 0.1 reaches 0.8.
     */
    public static final float MINIMUM_PLAYBACK_SPEED = 0.4f;

    public static final String EXTRAS_STOP_AND_FORGET = "EXTRAS_STOP_AND_FORGET";

    /**
     * Same value as ALL_LANGUAGES_CODE, but kept as a separate constant, so editing one leaves the
     * other unchanged.
     */
    public static final String SEARCH_DEFAULT_FALLBACK_LANG = "mu";
    /**
     * Catalogue falls back to a single language ("en"), while search falls back to the value also
     * used for all languages.
     */
    public static final String CATALOGUE_DEFAULT_FALLBACK_LANG = "en";

    public static final String ALL_LANGUAGES_CODE = "mu";
}
