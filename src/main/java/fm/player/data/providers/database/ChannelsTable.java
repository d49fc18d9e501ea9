/*
 * Defines the channels table: its column names, the SQL that creates it with just an _id key and a
 * unique channel_id, and the numbered schema steps that later add every other column. ApiDatabase
 * runs the create statement and then calls onUpdateToVersion once per version, so each if block
 * runs only when its exact version is reached. A column constant is usable in queries only after
 * the step that adds it has run.
 */
package fm.player.data.providers.database;

import io.requery.android.database.sqlite.SQLiteDatabase;

public class ChannelsTable {
    public static final String TABLE_CHANNELS = "channels";
    public static final String ID = "channel_id";
    public static final String LOOKUP = "channel_lookup";
    public static final String LATEST_LOOKUP = "channel_latest_lookup";
    public static final String TITLE = "channel_title";
    public static final String SHORT_TITLE = "channel_short_title";
    public static final String SUMMARY = "channel_summary";
    public static final String SLUG = "channel_slug";
    public static final String SHARE_URL = "channel_share_url";
    public static final String CREATED_AT = "channel_created_at";
    public static final String UPDATED_AT = "channel_updated_at";
    public static final String UPDATED_AT_PREVIOUS = "channel_updated_at_previous";
    /**
     * Still added in step 1, so the column exists in every schema even though nothing outside this
     * class can name it.
     */
    @Deprecated
  	private static final String IS_STARRED = "channel_is_starred";
    public static final String CATEGORIES_SLUG = "categories_slug";
  	public static final String SUBCATEGORIES_SLUG = "subcategories_slug";
  	public static final String SUBCATEGORIES_TITLE = "subcategories_title";
  	public static final String CHANNEL_TYPE = "channel_type";
    public static final String IS_CUSTOM_SUBSCRIPTION = "channel_is_custom_subscription";
  	public static final String ACCESS = "channel_access";
    public static final String TRACK_PLAY_POSITION = "channel_track_play_position";
    public static final String DOWNLOAD_CONDITIONS = "channel_download_conditions";
    public static final String AUTO_REMOVE_PLAYED = "channel_auto_remove_played";

    public static final String DOWNLOAD_LIMIT = "channel_download_limit";

    /**
     * Produces "channels LEFT JOIN subscriptions ON channels.channel_id=subscriptions.channel_id".
     * Channels with no subscription row still appear, with null subscription columns.
     */
    public static final String CHANNELS_LEFT_JOIN_SUBSCRIPTIONS = TABLE_CHANNELS + " LEFT JOIN "
            + "subscriptions ON " + TABLE_CHANNELS + "." + ID + "="
            + "subscriptions.channel_id";
    
    /**
     * ON CONFLICT REPLACE turns a second insert of the same channel_id into delete-then-insert.
     * The old row is removed together with any columns the new values leave out, and the new row
     * gets a new _id unless one is supplied.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHANNELS 
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ID + " TEXT NOT NULL, UNIQUE (" + ID + ") ON CONFLICT REPLACE)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNELS);
    }

	/**
	 * Each block matches one exact version, so a step skipped by the loop would leave its columns
	 * missing. A new column needs a new block tied to a raised DATABASE_VERSION.
	 */
	public static void onUpdateToVersion(SQLiteDatabase db, int newVersion) {
        if (newVersion == 1) {
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + CATEGORIES_SLUG + " TEXT ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + SUBCATEGORIES_SLUG + " TEXT ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + SUBCATEGORIES_TITLE + " TEXT ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + TITLE + " TEXT ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + SLUG + " TEXT ");
        	// Existing rows read the text '0' here rather than null, because SQLite fills an added
        	// column with its default.
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + CREATED_AT + "  TEXT DEFAULT '0' ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + UPDATED_AT + " TEXT ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + UPDATED_AT_PREVIOUS + " TEXT  ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + IS_STARRED + " BOOLEAN DEFAULT 0 ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + LOOKUP + " TEXT ");
        	db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + LATEST_LOOKUP + " TEXT ");
        }
		if (newVersion == 3) {
			db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + SHARE_URL + " TEXT ");
		}
        if (newVersion == 13) {
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + IS_CUSTOM_SUBSCRIPTION + " BOOLEAN DEFAULT 0 ");
        }
        if (newVersion == 20) {
            // This statement has no IF NOT EXISTS, so it relies on step 20 running at most once
            // for a given file, which the ascending upgrade loop provides.
            db.execSQL("CREATE INDEX index_channels_on_channel_id ON "+ TABLE_CHANNELS + " (channel_id)");
        }
        if (newVersion == 25) {
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + CHANNEL_TYPE + " TEXT ");
        }
        if (newVersion == 57) {
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + ACCESS + " TEXT ");
        }
        if (newVersion == 59) {
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + SHORT_TITLE + " TEXT ");
        }
        if (newVersion == 60) {
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + SUMMARY + " TEXT ");
        }
        if (newVersion == 67) {
            // Existing channels start at 0 for all three settings.
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + DOWNLOAD_CONDITIONS + " INTEGER DEFAULT 0 ");
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + DOWNLOAD_LIMIT + " INTEGER DEFAULT 0 ");
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + AUTO_REMOVE_PLAYED + " INTEGER DEFAULT 0 ");
        }
        if (newVersion == 73) {
            // Unlike the other integer settings, this one defaults to 1, so channels already
            // stored start with 1 rather than 0.
            db.execSQL("ALTER TABLE " + TABLE_CHANNELS + " ADD COLUMN " + TRACK_PLAY_POSITION + " INTEGER DEFAULT 1 ");
        }
	}

	public static void onDeleteContent(SQLiteDatabase db) {
		db.execSQL("DELETE FROM " + TABLE_CHANNELS);
	}
}
