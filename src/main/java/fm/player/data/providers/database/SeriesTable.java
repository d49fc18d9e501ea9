/*
 * Defines the series table: its name, its column names, join expressions that link series rows to
 * episodes, plays, selections, subscriptions, channels and series settings, and the SQL that
 * creates, empties, drops and migrates the table. As with the settings table, the create statement
 * makes only the row id and the series id. Every other column and every index comes from
 * onUpdateToVersion, one exact version per branch. The join strings are FROM-clause fragments
 * built from these names and from SeriesSettingsTable's names.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * Table for storing series and join with tables.
 */
public class SeriesTable {

    public static final String TABLE_SERIES = "series";

    /**
     * Every column name is prefixed with series_, e.g. series_id, which keeps it apart from the
     * joined tables' columns. The strings are the stored names, so changing one would miss the
     * column in databases that were already migrated.
     */
    public static final String ID = TABLE_SERIES + "_" + "id";
    public static final String SLUG = TABLE_SERIES + "_" + "slug";
    public static final String TITLE = TABLE_SERIES + "_" + "title";
    public static final String AUTHOR = TABLE_SERIES + "_" + "author";
    public static final String DESCRIPTION = TABLE_SERIES + "_" + "description";
    public static final String HOME = TABLE_SERIES + "_" + "home";
    public static final String URL = TABLE_SERIES + "_" + "url";
    public static final String IMAGE_URL = TABLE_SERIES + "_" + "image_url";
    public static final String CHANNELS_COUNT = TABLE_SERIES + "_" + "channels_count";
    public static final String IS_SUBSCRIBED = TABLE_SERIES + "_" + "is_subscribed";
    public static final String NUMBER_OF_EPISODES = TABLE_SERIES + "_" + "number_of_episodes";
    public static final String AVERAGE_DURATION = TABLE_SERIES + "_" + "average_duration";
    public static final String AVERAGE_INTERVAL = TABLE_SERIES + "_" + "average_interval";
    public static final String EARLIEST_PUBLISHED_AT = TABLE_SERIES + "_" + "earliest_published_at";
    public static final String LATEST_PUBLISHED_AT = TABLE_SERIES + "_" + "latest_published_at";
    public static final String LATEST_UNPLAYED_PUBLISHED_AT = TABLE_SERIES + "_" + "latest_unplayed_published_at";
    public static final String RELATED_LOOKUP = TABLE_SERIES + "_" + "related_lookup";
    public static final String RELATED_SERIES_JSON = TABLE_SERIES + "_" + "related_series_json";
    public static final String FEED_OWNER = TABLE_SERIES + "_" + "feed_owner";
    public static final String LOOKUP = TABLE_SERIES + "_" + "lookup";
    public static final String LATEST_LOOKUP = TABLE_SERIES + "_" + "latest_lookup";
    /**
     * The stored name ends in _v2 and differs from the constant's name; the migration at version
     * 35 and all readers go through this constant.
     */
    public static final String PREVIOUS_LOOKUP = TABLE_SERIES + "_" + "previous_lookup_v2";
    public static final String SHARE_URL = TABLE_SERIES + "_" + "share_url";
    public static final String IMAGE_URL_BASE = TABLE_SERIES + "_" + "image_url_base";
    /**
     * The stored name is spelled image_sufix, and databases migrated at version 28 hold exactly
     * that name.
     */
    public static final String IMAGE_SUFFIX = TABLE_SERIES + "_" + "image_sufix";
    public static final String TAGS_JSON = TABLE_SERIES + "_" + "tags_json";
    public static final String SERIES_COLOR = TABLE_SERIES + "_" + "color";
    public static final String SERIES_COLOR_2 = TABLE_SERIES + "_" + "color_2";
    public static final String FETCH_STATUS = TABLE_SERIES + "_" + "fetch_status";
    public static final String FETCH_ERROR_TYPE = TABLE_SERIES + "_" + "fetch_error_type";
    public static final String FETCH_FETCHED_AT = TABLE_SERIES + "_" + "fetch_fetched_at";
    public static final String FETCH_TRIED_AT = TABLE_SERIES + "_" + "fetch_tried_at";
    public static final String FETCH_CONFIDENCE = TABLE_SERIES + "_" + "fetch_confidence";
    public static final String ARCHIVED_REASON = TABLE_SERIES + "_" + "archived_reason";
    public static final String ARCHIVED_AT = TABLE_SERIES + "_" + "archived_at";
    public static final String SUBSCRIBED_COUNT = TABLE_SERIES + "_" + "subscribed_count";
    /**
     * Series rows still get this column at version 24, and SeriesSettingsTable has its own
     * download limit column from its version 43. Both default to -1.
     */
    @Deprecated
    public static final String DOWNLOAD_LIMIT = TABLE_SERIES + "_" + "download_limit";
    public static final String ARCHIVED_REPLACEMENT = TABLE_SERIES + "_" + "archived_replacement";
    public static final String NUMBER_OF_SUBSCRIPTIONS =  TABLE_SERIES + "_" +"number_of_subscriptions";
    public static final String UNPLAYED_EPISODES_COUNT = TABLE_SERIES + "_" + "unplayed_episodes_count";


    /**
     * Gives one row per episode of a series. The inner join drops series with no episodes, while
     * the left joins keep each episode and leave plays, selections and settings columns NULL where
     * no row matches. An episode with several matching plays or selections rows appears once per
     * match.
     */
    public static final String SERIES_JOIN_EPISODES = TABLE_SERIES
            + " INNER JOIN episodes ON " + TABLE_SERIES + "." + ID + "=episodes.episode_series_id"
            + " LEFT JOIN plays ON plays.play_episode_id=episodes.episode_id"
            + " LEFT JOIN selections ON selections.selections_episode_id=episodes.episode_id"
            + " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * Gives one row per series and channel pair. The two inner joins keep only series that have a
     * subscriptions row whose channel_id matches a channels row. Settings columns are NULL for
     * series without a settings row.
     */
    public static final String SERIES_CHANNELS = TABLE_SERIES
            + " INNER JOIN subscriptions ON " + TABLE_SERIES + "." + ID + "=subscriptions.series_id"
            + " INNER JOIN channels ON channels.channel_id=subscriptions.channel_id"
            + " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    private static final String LEFT_JOIN_SELECTIONS = " LEFT JOIN "
            + "selections ON selections.selections_episode_id=episodes.episode_id";

    /**
     * Starts with a space and refers to the series table without naming it, so it must be appended
     * after a FROM clause that already includes series.
     */
    public static final String LEFT_JOIN_SERIES_SETTINGS = " LEFT JOIN "
            + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * Keeps every series row, with settings columns NULL when the series has no settings row. The
     * UNIQUE constraint on the settings series id means at most one settings row matches each
     * series.
     */
    public static final String SERIES_JOIN_SETTING = TABLE_SERIES + " LEFT JOIN "
            + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;

    /**
     * ON CONFLICT REPLACE makes inserting an existing series id replace the whole row. Columns not
     * given in the new insert take their defaults or NULL instead of keeping their old values.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SERIES + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ID + " TEXT NOT NULL, "
            + "UNIQUE (" + ID + ") ON CONFLICT REPLACE)";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Dropping the table also drops the indexes made at versions 20 and 42; onCreate recreates
     * only the base table.
     */
    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SERIES);
    }

    /**
     * Removes all rows but keeps the table, its columns and its indexes.
     */
    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_SERIES);
    }

    /**
     * Each branch matches one exact version, so reaching the full schema needs a call for every
     * listed version in ascending order. For example, a database at 41 needs calls with 42, 45, 46
     * and 47 to reach 47. The order matters because version 42 indexes columns added at 1 and 38.
     * ALTER TABLE ADD COLUMN and CREATE INDEX without IF NOT EXISTS fail when the column or index
     * already exists, so no version may be applied twice.
     */
    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
        if (version == 1) {
            /* Add columns for series */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + SLUG + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + TITLE + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + AUTHOR + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + DESCRIPTION + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + HOME + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + URL + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + IMAGE_URL + " TEXT ");
            // These count, duration and published-at columns are declared TEXT. Values stored in
            // them get text affinity, so comparisons, ORDER BY and the indexes from version 42 use
            // text ordering, not numeric ordering.
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + CHANNELS_COUNT + " TEXT ");
            // SQLite gives BOOLEAN numeric affinity; existing rows start at 0.
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + IS_SUBSCRIBED + " BOOLEAN DEFAULT 0 ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + NUMBER_OF_EPISODES + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + AVERAGE_DURATION + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + AVERAGE_INTERVAL + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + EARLIEST_PUBLISHED_AT + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + LATEST_PUBLISHED_AT + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + FEED_OWNER + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + LOOKUP + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + LATEST_LOOKUP + " TEXT ");
        }
        if (version == 3) {
            /* Add column share_url to series table */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + SHARE_URL + " TEXT ");
        }
        if (version == 15) {
              /* Add column image URL base to series table */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + IMAGE_URL_BASE + " TEXT ");
        }
        if (version == 16) {
             /* Add columns for series color and tags */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + SERIES_COLOR + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + TAGS_JSON + " TEXT ");
        }
        if (version == 20) {
            /* Add index for series table */
            db.execSQL("CREATE INDEX index_series_on_id ON " + TABLE_SERIES + " (" + ID + ")");
        }
        if (version == 24) {
            /* Add column download_limit to series table */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + DOWNLOAD_LIMIT + " INTEGER DEFAULT -1 ");
        }
        if (version == 28) {
            /* Add column image suffix to series table */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + IMAGE_SUFFIX + " TEXT ");

        }
        if (version == 29) {
            /* Add column for series color two*/
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + SERIES_COLOR_2 + " TEXT ");
        }
        if (version == 35) {
            /* Add column for previous lookup*/
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + PREVIOUS_LOOKUP + " TEXT ");
        }
        if (version == 37) {
            /* Add columns for related lookup */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + RELATED_LOOKUP + " TEXT ");
        }
        if (version == 38) {
            /* Add columns for latest unplayed timestamp */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + LATEST_UNPLAYED_PUBLISHED_AT + " TEXT ");
        }
        if (version == 41) {
            /* Add columns for series status and confidence */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + FETCH_STATUS + " TEXT ");
            // Existing rows get -1 for confidence, while fetch status starts NULL.
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + FETCH_CONFIDENCE + " INTEGER DEFAULT -1 ");
        }
        if (version == 42) {
            /* Add index for series */
            db.execSQL("CREATE INDEX index_series_on_latest_unplayed_published_at ON " + TABLE_SERIES + " (" + LATEST_UNPLAYED_PUBLISHED_AT + ")");
            db.execSQL("CREATE INDEX index_series_on_latest_published_at ON " + TABLE_SERIES + " (" + LATEST_PUBLISHED_AT + ")");
            db.execSQL("CREATE INDEX index_series_on_earliest_published_at ON " + TABLE_SERIES +" (" + EARLIEST_PUBLISHED_AT + ")");
        }
        if (version == 45) {
            /* Add columns for fetch errors */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + FETCH_ERROR_TYPE + " TEXT ");
            // The tried-at and fetched-at columns are INTEGER with no default, unlike the TEXT
            // published-at columns, so existing rows read NULL.
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + FETCH_TRIED_AT + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + FETCH_FETCHED_AT + " INTEGER ");
        }
        if (version == 46) {
            /* Add columns archive reason and timestamp */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + ARCHIVED_REASON + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + ARCHIVED_AT + " INTEGER ");
        }
        if (version == 47) {
            // Added one version after the archive reason and time; existing rows read NULL.
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + ARCHIVED_REPLACEMENT + " TEXT ");
        }
        if (version == 53) {
            /* Add column subscribed count */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + SUBSCRIBED_COUNT + " INTEGER DEFAULT -1");

        }
        if (version == 54) {
            /* Add column number of subscriptions*/
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + NUMBER_OF_SUBSCRIPTIONS + " TEXT ");
        }
        if (version == 58) {
            /* Add unplayed episodes count column */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + UNPLAYED_EPISODES_COUNT + " INTEGER DEFAULT -1 ");
        }
        if (version == 62) {
            /* Add column for storing string of related series */
            db.execSQL("ALTER TABLE " + TABLE_SERIES + " ADD COLUMN " + RELATED_SERIES_JSON + " TEXT ");
        }
    }
}
