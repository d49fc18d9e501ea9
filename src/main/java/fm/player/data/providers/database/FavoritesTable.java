/*
 * Defines the SQLite table of favorite channels, keyed by channel and language, with a join string
 * that attaches each favorite to its channel row and the create, clear, one-step migration and
 * drop operations.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for storing favorites data
 */
public class FavoritesTable {
    public static final String TABLE_FAVORITES = "favorites";
    public static final String LANGUAGE_CODE = "favorites_language_code";
    public static final String CHANNEL_TITLE = "favorites_channel_title";
    public static final String LOOKUP = "favorites_lookup";
    /**
     * Together with LANGUAGE_CODE forms a UNIQUE key with ON CONFLICT REPLACE, so saving the same
     * channel and language again replaces the old row; SQLite treats NULLs as distinct there, so
     * rows with a NULL language code never collide.
     */
    public static final String CHANNEL_ID = "favorites_channel_id";

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES
                    + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT " + " , "
                    + CHANNEL_ID + " INTEGER " + " , "
                    + LANGUAGE_CODE + " TEXT DEFAULT NULL " + " , "
                    + "UNIQUE (" + CHANNEL_ID + "," + LANGUAGE_CODE + ") ON CONFLICT REPLACE "
                    + " "
                    + ")";

    /**
     * Inner join, so favorites whose channel has no stored channels row are left out of results.
     */
    public static final String FAVORITES_JOIN_CHANNELS =
            TABLE_FAVORITES +
                    " INNER JOIN " + ChannelsTable.TABLE_CHANNELS +
                    " ON " + TABLE_FAVORITES + "." + CHANNEL_ID + "=" + ChannelsTable.TABLE_CHANNELS + "." + ChannelsTable.ID;


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_FAVORITES);
    }

    /**
     * Only version 31 changes this table; a table made by onCreate lacks the title and lookup
     * columns until that step runs.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
        if (version == 31) {
            db.execSQL("ALTER TABLE " + TABLE_FAVORITES + " ADD COLUMN " + CHANNEL_TITLE + " TEXT ");
            db.execSQL("ALTER TABLE " + TABLE_FAVORITES + " ADD COLUMN " + LOOKUP + " TEXT ");
        }
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
    }
}
