/*
 * Defines the SQLite schema for locally stored episodes: column-name constants, download-state
 * codes, the CREATE statement, FROM-clause join strings, and the create, clear, migrate and drop
 * operations. The join strings combine episodes with series, subscriptions, channels, plays,
 * selections and series settings. onCreate builds only the _id and episode_id columns. Every other
 * column and index comes from onUpdateToVersion, which applies just the step whose number equals
 * its argument. A new table therefore reaches the full schema only after that method has run for
 * each version number in ascending order, and the join strings rely on columns those steps add.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for storing episodes data
 */
public class EpisodesTable {
    public static final String TABLE_EPISODES = "episodes";
    /**
     * Business key of an episode. DATABASE_CREATE declares it UNIQUE ON CONFLICT REPLACE, so
     * inserting an episode whose id already exists deletes the old row and inserts a new one with
     * a fresh _id. Any column the new insert omits falls back to its default instead of keeping
     * the old value. Plays and selections match episodes on this value, not on _id, so they still
     * match the replaced row because the value is unchanged.
     */
    public static final String ID = "episode_id";
    /**
     * Added at version 1; subscriptions and series are joined through this value, and it is
     * indexed alone at version 20 and ahead of published_at at version 27.
     */
    public static final String SERIES_ID = "episode_series_id";
    public static final String SLUG = "episode_slug";
    public static final String TITLE = "episode_title";
    public static final String RAW_TITLE = "episode_raw_title";
    public static final String DESCRIPTION = "episode_description";
    public static final String URL = "episode_url";
    public static final String LOCAL_URL = "episode_local_url";
    public static final String HOME = "episode_home";
    public static final String PUBLISHED_AT = "episode_published_at";
    public static final String DOWNLOAD_ID = "episode_download_id";
    /**
     * Added with COMPRESSED at version 69, both DEFAULT 0, so episodes stored before that step
     * read 0 in each.
     */
    public static final String ORIGINAL_FILE_SIZE = "episode_original_file_size";
    public static final String SIZE = "episode_size";
    /**
     * Declared TEXT at version 1, like size and published_at, so numbers written here take text
     * affinity. Comparisons and ORDER BY on it are then textual, e.g. '90' sorts after '1200',
     * unless the query casts, and the version 42 index follows that same text order.
     */
    public static final String DURATION = "episode_duration";
    /**
     * Holds one of the CONSTANT_STATE_* codes below; the version 1 step gives it DEFAULT 0, so a
     * row inserted without a state reads as CONSTANT_STATE_CLOUD.
     */
    public static final String STATE_ID = "episode_state_id";
    /**
     * The column, named with an _code suffix, is created as INTEGER at version 1; the free-text
     * reason goes in DOWNLOAD_ERROR_REASON_TEXT, added at version 18.
     */
    public static final String DOWNLOAD_ERROR_REASON = "episode_download_error_code";
    public static final String DOWNLOAD_RETRY_COUNT = "episode_download_retry_count";
    public static final String DOWNLOAD_ERROR_REASON_TEXT = "episode_download_error_text";
    public static final String EXTRA_LOADED = "episode_extra_loaded";
    public static final String EXPLICIT = "episode_explicit";
    public static final String DOWNLOADED_AT = "episode_downloaded_at";
    public static final String SHARE_URL = "episode_share_url";
    public static final String PLAY_LATER = "episode_play_later";
    /**
     * Still referenced by the version 7 step, which adds this column, so the constant is needed as
     * long as that step exists.
     */
    @Deprecated
    public static final String PLAY_LATER_ADDED_AT = "episode_play_later_added_at";
    /**
     * Likewise still needed by the version 21 step, which adds this column as TEXT.
     */
    @Deprecated
    public static final String PLAY_LATER_ORDER_POSITION = "episode_play_later_order_position";
    public static final String NEW_SINCE_LAST_UPDATE = "new_since_last_update";
    public static final String RANDOM_VALUE = "episode_random_value";
    public static final String EPISODE_AS_JSON = "episode_as_json"; // this can contain whole JSON of the episode
    public static final String IS_VIDEO_MEDIA_TYPE = "episode_is_video_media_type";
    public static final String MEDIA_TYPE = "episode_media_type";
    public static final String EPISODE_TYPE = "episode_type";
    public static final String EPISODE_FILE_NAME = "episode_file_name";
    public static final String EPISODE_IMAGE_URL = "episode_image_url";
    public static final String ARCHIVED_AT = "episode_archived_at";
    public static final String IMAGE_SUFFIX = "episode_image_sufix";
    public static final String IMAGE_URL_BASE = "episode_image_url_base";
    public static final String LOCAL_FILE_SIZE = "episode_local_file_size";
    /**
     * Private and referenced only by the version 65 step, which adds the column with DEFAULT 0.
     */
    @Deprecated
    private static final String PLAYLISTS_COUNT = "episode_playlists_count";
    public static final String EPISODE_COLORS_JSON = "episode_colors_json";
    public static final String COMPRESSED = "episode_compressed";
    public static final String COMPRESSION_VALUE = "episode_compression_value";

    //CONSTANTS FOR STATES
    public static final int CONSTANT_STATE_CLOUD = 0;
    public static final int CONSTANT_STATE_QUEUED_DOWNLOAD = 1;
    public static final int CONSTANT_STATE_DOWNLOADING = 2;
    public static final int CONSTANT_STATE_DOWNLOADED = 3;
    public static final int CONSTANT_STATE_PENDING_DELETE = 4;
    public static final int CONSTANT_STATE_DOWNLOAD_ERROR = 5;
    public static final int CONSTANT_STATE_LOCAL_FILE = 6;
    /**
     * Sits apart from the consecutive codes 0 to 6; the schema puts no restriction on STATE_ID, so
     * code reading that column has to cope with this value as well as the others.
     */
    public static final int CONSTANT_STATE_THINKING = 99;

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_EPISODES + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + ID + " TEXT NOT NULL,"
                    + "UNIQUE (" + ID + ") ON CONFLICT REPLACE)";

    /**
     * Shared fragment appended to every join string below except CHANNEL_EPISODES_FOR_CHANNEL; its
     * leading space lets it follow the previous ON clause directly. The selections table has no
     * uniqueness on its episode id, so an episode with two selection rows appears twice in a
     * joined result, and one with none appears once with NULL selection columns.
     */
    private static final String LEFT_JOIN_SELECTIONS = " LEFT JOIN " + SelectionsTable.TABLE_SELECTIONS + " ON " + SelectionsTable.TABLE_SELECTIONS + "." + SelectionsTable.EPISODE_ID + "=" + TABLE_EPISODES + "." + ID;

    /**
     * FROM clause keeping only episodes whose series has both a subscription row and a series row.
     * CROSS JOIN with ON acts as an inner join, but SQLite's planner keeps episodes as the outer
     * loop instead of reordering. Plays and series settings are left-joined, so missing rows give
     * NULL columns. Selections are not joined here, so queries on this string cannot reference
     * selections columns. An episode appears once per matching subscription row.
     */
    public static final String CHANNEL_EPISODES_FOR_CHANNEL =
            TABLE_EPISODES +
                    " CROSS JOIN " + SubscriptionsTable.TABLE_SUBSCRIPTIONS +
                    " ON " + TABLE_EPISODES + "." + SERIES_ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " INNER JOIN " + SeriesTable.TABLE_SERIES + " ON " + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " LEFT JOIN " + PlayTable.TABLE_PLAYS + " ON " + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID + "=" + TABLE_EPISODES + "." + ID +
                    " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * Starts from subscribed series and left-joins episodes, so a subscribed series with no stored
     * episodes still yields one row with NULL episode columns; the plays and selections joins then
     * match on a NULL episode id and add nothing.
     */
    public static final String CHANNEL_EPISODES_FOR_CHANNEL_LEFT_JOIN =
            SeriesTable.TABLE_SERIES +
                    " INNER JOIN " + SubscriptionsTable.TABLE_SUBSCRIPTIONS + " ON " + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " LEFT JOIN " + EpisodesTable.TABLE_EPISODES + " ON " + EpisodesTable.TABLE_EPISODES + "." + EpisodesTable.SERIES_ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " LEFT JOIN " + PlayTable.TABLE_PLAYS + " ON " + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID + "=" + TABLE_EPISODES + "." + ID +
                    LEFT_JOIN_SELECTIONS +
                    " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * All inner joins from channels through subscriptions to series and episodes, so only channels
     * with a subscribed series that has at least one stored episode produce rows, one per episode
     * per subscription.
     */
    public static final String CHANNELS_SERIES_EPISODES =
            ChannelsTable.TABLE_CHANNELS +
                    " INNER JOIN " + SubscriptionsTable.TABLE_SUBSCRIPTIONS + " ON " + ChannelsTable.TABLE_CHANNELS + "." + ChannelsTable.ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.CHANNEL_ID +
                    " INNER JOIN " + SeriesTable.TABLE_SERIES + " ON " + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " INNER JOIN " + TABLE_EPISODES + " ON " + TABLE_EPISODES + "." + SERIES_ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " LEFT JOIN " + PlayTable.TABLE_PLAYS + " ON " + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID + "=" + TABLE_EPISODES + "." + ID +
                    LEFT_JOIN_SELECTIONS +
                    " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * Same chain as CHANNELS_SERIES_EPISODES except that episodes are left-joined, so a subscribed
     * series with no episodes still appears once with NULL episode columns.
     */
    public static final String CHANNELS_SERIES_EPISODES_LEFT_JOIN =
            ChannelsTable.TABLE_CHANNELS +
                    " INNER JOIN " + SubscriptionsTable.TABLE_SUBSCRIPTIONS + " ON " + ChannelsTable.TABLE_CHANNELS + "." + ChannelsTable.ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.CHANNEL_ID +
                    " INNER JOIN " + SeriesTable.TABLE_SERIES + " ON " + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " LEFT JOIN " + TABLE_EPISODES + " ON " + TABLE_EPISODES + "." + SERIES_ID + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.SERIES_ID +
                    " LEFT JOIN " + PlayTable.TABLE_PLAYS + " ON " + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID + "=" + TABLE_EPISODES + "." + ID +
                    LEFT_JOIN_SELECTIONS +
                    " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * Episodes matched to their series with CROSS JOIN, so SQLite scans episodes first; episodes
     * whose series row is missing are dropped, and no subscription is required.
     */
    public static final String SERIES_EPISODES =
            TABLE_EPISODES + " CROSS JOIN " +
                    SeriesTable.TABLE_SERIES +
                    " ON " + EpisodesTable.TABLE_EPISODES + "." + SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID
                    + " LEFT JOIN " + PlayTable.TABLE_PLAYS + " ON " + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID + "=" + TABLE_EPISODES + "." + ID
                    + LEFT_JOIN_SELECTIONS
                    + " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;


    /**
     * Gives the same rows as SERIES_EPISODES: an inner match of episodes to series, with plays,
     * selections and series settings optional. Written as series JOIN episodes, it leaves SQLite
     * free to pick the loop order.
     */
    public static final String EPISODES_LEFT_JOIN_PLAY =
            SeriesTable.TABLE_SERIES +
                    " JOIN " + TABLE_EPISODES +
                    " ON " + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID
                    + " = " + TABLE_EPISODES + "." + SERIES_ID
                    + " LEFT JOIN " + PlayTable.TABLE_PLAYS
                    + " ON " + TABLE_EPISODES + "." + ID + "=" + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID
                    + LEFT_JOIN_SELECTIONS
                    + " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * Starts from episodes and left-joins series, so episodes with no stored series row are kept
     * with NULL series columns; the series-settings join keys on that NULL series id, so those
     * rows get no settings either.
     */
    public static final String EPISODES_JOIN_SEARCH_RESULTS_JOIN_SERIES = TABLE_EPISODES + " "
            + "LEFT JOIN " + SeriesTable.TABLE_SERIES + " ON " + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID + "=" + TABLE_EPISODES + "." + SERIES_ID + " "
            + "LEFT JOIN " + PlayTable.TABLE_PLAYS + " ON " + TABLE_EPISODES + "." + ID + "=" + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID
            + LEFT_JOIN_SELECTIONS
            + " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * IF NOT EXISTS makes a repeat call a no-op, and a new table holds only _id and episode_id
     * until the onUpdateToVersion steps add the rest.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Removes every row but keeps the table, columns and indexes; since _id is AUTOINCREMENT,
     * SQLite does not reuse ids, so new rows continue after the highest id ever assigned.
     */
    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_EPISODES);
    }

    /**
     * Applies only the step whose number equals version; numbers with no step, such as 4, 5 or 9,
     * do nothing. ADD COLUMN and CREATE INDEX here have no IF NOT EXISTS guard, so repeating a
     * version fails with a duplicate-column or existing-index error. Steps must run in ascending
     * order, because the version 20 index, for example, needs episode_series_id from version 1.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
        if (version == 1) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + SERIES_ID + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + SLUG + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + TITLE + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + DESCRIPTION + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + URL + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + LOCAL_URL + " TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + PUBLISHED_AT + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + DOWNLOAD_ID + " TEXT DEFAULT NULL");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + STATE_ID + " INTEGER DEFAULT 0 ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + SIZE + " TEXT DEFAULT NULL ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + DURATION + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + EXPLICIT + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + DOWNLOAD_ERROR_REASON + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + EXTRA_LOADED + " INTEGER DEFAULT 0 ");
        }
        if (version == 2) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + DOWNLOADED_AT + " TEXT ");
        }
        if (version == 3) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + SHARE_URL + " TEXT ");
        }
        if (version == 6) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + PLAY_LATER + " INTEGER DEFAULT 0 ");
        }
        if (version == 7) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + PLAY_LATER_ADDED_AT + " TEXT ");
        }
        if (version == 8) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + NEW_SINCE_LAST_UPDATE + " INTEGER DEFAULT 0 ");
        }
        if (version == 12) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + RAW_TITLE + " TEXT ");
        }
        if (version == 14) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + RANDOM_VALUE + " INTEGER ");
        }
        if (version == 17) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + EPISODE_AS_JSON + " TEXT ");
        }
        if (version == 18) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + DOWNLOAD_ERROR_REASON_TEXT + " TEXT ");
        }
        if (version == 19) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + IS_VIDEO_MEDIA_TYPE + " INTEGER DEFAULT 0 ");
        }
        if (version == 20) {
            db.execSQL("CREATE INDEX index_episodes_on_series_id ON " + TABLE_EPISODES + " (" + SERIES_ID + ")");
            db.execSQL("CREATE INDEX index_episodes_on_published_at ON " + TABLE_EPISODES + " (" + PUBLISHED_AT + ")");
        }
        if (version == 21) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + PLAY_LATER_ORDER_POSITION + " TEXT ");
        }
        if (version == 22) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + MEDIA_TYPE + " TEXT ");
        }
        if (version == 27) {
            // Column order matters here: SQLite can use this index for a series filter alone, or a
            // series filter plus a published_at range or ordering, but not for published_at alone.
            db.execSQL("CREATE INDEX index_episodes_on_series_id_published_at ON " + TABLE_EPISODES + " (" + SERIES_ID + " , " + PUBLISHED_AT + ")");
        }
        if (version == 33) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + HOME + " TEXT ");
        }
        if (version == 40) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + DOWNLOAD_RETRY_COUNT + " INTEGER DEFAULT 0 ");
        }
        if (version == 42) {
            db.execSQL("CREATE INDEX index_episodes_on_duration ON " + TABLE_EPISODES + " (" + DURATION + ")");
        }
        if (version == 48) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + ARCHIVED_AT + " INTEGER ");
        }
        if (version == 52) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + EPISODE_IMAGE_URL + " TEXT ");
        }
        if (version == 55) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + IMAGE_SUFFIX + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + IMAGE_URL_BASE + " TEXT ");
        }
        if (version == 56) {
            db.execSQL("CREATE INDEX index_episodes_on_episode_id ON " + TABLE_EPISODES + " (" + ID + ")");
        }
        if (version == 64) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + LOCAL_FILE_SIZE + " INTEGER DEFAULT 0 ");
        }
        if (version == 65) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + PLAYLISTS_COUNT + " INTEGER DEFAULT 0 ");
        }
        if (version == 66) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + EPISODE_TYPE + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + EPISODE_FILE_NAME + " TEXT ");
        }
        if (version == 69) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + COMPRESSED + " INTEGER DEFAULT 0 ");
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + ORIGINAL_FILE_SIZE + " INTEGER DEFAULT 0 ");
        }
        if (version == 70) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + EPISODE_COLORS_JSON + " TEXT ");
        }
        if (version == 77) {
            db.execSQL("ALTER TABLE " + TABLE_EPISODES + " ADD COLUMN " + COMPRESSION_VALUE + " INTEGER DEFAULT 0 ");
        }
    }

    /**
     * Drops the table with its rows and indexes; a following onCreate restores only the two base
     * columns, so the version steps would have to run again from 1.
     */
    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_EPISODES);
    }
}
