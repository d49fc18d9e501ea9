/*
 * Holds the per-series settings table: its name, its column names, and the SQL that creates,
 * empties, drops and migrates it. The create statement makes only the row id and the series id.
 * Every other column is added by onUpdateToVersion, so the table reaches its full shape only after
 * that method has run for each version it lists. SeriesTable joins this table to series rows
 * through SERIES_ID.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * Table for storing series settings.
 */
public class SeriesSettingsTable {

    public static final String TABLE_SERIES_SETTINGS = "series_settings";

    /**
     * Each column name is prefixed with the table name, e.g. series_settings_series_id, so it
     * stays distinct from columns of series and other tables in the joins built in SeriesTable.
     * These strings are the stored names and must stay as they are, since existing databases
     * already hold these columns.
     */
    public static final String SERIES_ID = TABLE_SERIES_SETTINGS + "_" + "series_id";
    public static final String DOWNLOAD_LIMIT = TABLE_SERIES_SETTINGS + "_" + "download_limit";
    public static final String NOTIFICATIONS_ENABLED = TABLE_SERIES_SETTINGS + "_" + "notifications_enabled";
    public static final String DOWNLOAD_ORDER = TABLE_SERIES_SETTINGS + "_" + "download_order";
    public static final String AUDIO_VOLUME_BOOST = TABLE_SERIES_SETTINGS + "_" + "audio_volume_boost";
    public static final String AUDIO_SKIP_SILENCE = TABLE_SERIES_SETTINGS + "_" + "audio_skip_silence";
    public static final String AUDIO_REDUCE_NOISE = TABLE_SERIES_SETTINGS + "_" + "audio_reduce_noise";
    public static final String AUDIO_SPEED = TABLE_SERIES_SETTINGS + "_" + "audio_speed";
    public static final String AUDIO_USE_SETTINGS = TABLE_SERIES_SETTINGS + "_" + "audio_use_settings";
    public static final String PLAYED_UNTIL = TABLE_SERIES_SETTINGS + "_" + "played_until";
    public static final String RANK = TABLE_SERIES_SETTINGS + "_" + "rank";

    /**
     * UNIQUE with ON CONFLICT REPLACE makes an insert for an existing series id delete the old row
     * and insert the new one. One row per series remains, but its _ID changes.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SERIES_SETTINGS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SERIES_ID + " TEXT NOT NULL, "
            + "UNIQUE (" + SERIES_ID + ") ON CONFLICT REPLACE)";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Only drops the table; onCreate must run afterwards for the table to exist again.
     */
    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SERIES_SETTINGS);
    }

    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_SERIES_SETTINGS);
    }

    /**
     * Each branch matches one exact version. An upgrade from 42 to 51 therefore gets all its
     * columns only if this method is called with 43, 44, 50 and 51 in turn. Calling it twice for
     * the same version fails, because SQLite rejects adding a column that already exists.
     */
    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
        if (version == 43) {
        /* Add column download_limit and notifications_enabled to series_settings table */
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + DOWNLOAD_LIMIT + " INTEGER DEFAULT -1 ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + NOTIFICATIONS_ENABLED + " INTEGER DEFAULT 0 ");
        }
        if (version == 44) {
             /* Add column for sorting downloads */
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + DOWNLOAD_ORDER + " INTEGER DEFAULT 0");
        }
        if (version == 50) {
            /* Add columns for audio settings */
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + AUDIO_VOLUME_BOOST + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + AUDIO_SKIP_SILENCE + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + AUDIO_REDUCE_NOISE + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + AUDIO_SPEED + " REAL ");
        }
        if (version == 51) {
            /* Add audio use settings column */
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + AUDIO_USE_SETTINGS + " INTEGER DEFAULT 0");
        }
        if (version == 75) {
            /* Add series played until column */
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + PLAYED_UNTIL + " INTEGER DEFAULT 0");
        }
        if (version == 76) {
            /* Add rank column */
            db.execSQL("ALTER TABLE " + TABLE_SERIES_SETTINGS + " ADD COLUMN " + RANK + " INTEGER DEFAULT 3");
        }
    }
}
