/*
 * Defines the SQLite table holding one playback record per episode, keyed by episode id, with a
 * join string to episodes and create, clear, migrate and drop operations; every column besides _id
 * and the episode id comes from the version 4 step.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for storing plays data
 */
public class PlayTable {
    public static final String TABLE_PLAYS = "plays";
    /**
     * Declared UNIQUE with ON CONFLICT IGNORE, so inserting a second play for the same episode is
     * silently skipped and the first row stays; later progress has to be written with UPDATE
     * rather than insert.
     */
    public static final String EPISODE_ID = "play_episode_id";
    /**
     * Private and deprecated, yet still added by the version 4 step along with the two position
     * columns below.
     */
    @Deprecated
    private static final String FIRST_TIME = "play_first_time";
    public static final String LATEST_TIME = "play_latest_time";
    @Deprecated
    private static final String LOWEST_POSITION = "play_lowest_position";
    @Deprecated
    private static final String HIGHEST_POSITION = "play_highest_position";
    public static final String LATEST_POSITION = "play_latest_position";
    public static final String PLAYED = "play_played";
    /**
     * Inner join, so plays whose episode id has no row in the episodes table are left out.
     */
    public static final String PLAYS_JOIN_EPISODES =
            TABLE_PLAYS +
                    " INNER JOIN " + EpisodesTable.TABLE_EPISODES +
                    " ON " + TABLE_PLAYS + "." + EPISODE_ID + "=" + EpisodesTable.TABLE_EPISODES + "." + EpisodesTable.ID;

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + EPISODE_ID + " TEXT NOT NULL, "
                    + "UNIQUE (" + EPISODE_ID + ") ON CONFLICT IGNORE)";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_PLAYS);
    }

    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
        if (version == 4) {
            db.execSQL("ALTER TABLE " + TABLE_PLAYS + " ADD COLUMN " + FIRST_TIME + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_PLAYS + " ADD COLUMN " + LATEST_TIME + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_PLAYS + " ADD COLUMN " + LOWEST_POSITION + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_PLAYS + " ADD COLUMN " + HIGHEST_POSITION + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_PLAYS + " ADD COLUMN " + LATEST_POSITION + " TEXT ");
            // SQLite has no boolean type; BOOLEAN gets numeric affinity, so the value is stored as
            // a number, defaulting to 0.
            db.execSQL("ALTER TABLE " + TABLE_PLAYS + " ADD COLUMN " + PLAYED + " BOOLEAN DEFAULT 0 ");
        }
        if (version == 20) {
            db.execSQL("CREATE INDEX index_plays_on_episode_id ON " + TABLE_PLAYS + " (" + EPISODE_ID + ")");
        }
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYS);
    }
}
