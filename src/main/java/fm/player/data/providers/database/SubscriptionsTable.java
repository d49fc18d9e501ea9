/*
 * Runs the SQL for a table of channel_id and series_id pairs; each static method issues one
 * statement on the caller's database, and onUpgrade drops the table without rebuilding it.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table linking series to the channels that hold them (a subscription of a series in a
 * channel).
 */
public class SubscriptionsTable {
    public static final String TABLE_SUBSCRIPTIONS = "subscriptions";
    public static final String CHANNEL_ID = "channel_id";
    /**
     * Only the pair is unique, so one series can sit in many channels; re-inserting an existing
     * pair removes the old row and stores it again under a new _id. Null in either column aborts
     * the insert.
     */
    public static final String SERIES_ID = "series_id";

    /**
     * A series is held once per channel: inserting the same pair again replaces the row.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SUBSCRIPTIONS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CHANNEL_ID + " TEXT NOT NULL, "
            + SERIES_ID + " TEXT NOT NULL, "
            + "UNIQUE (" + CHANNEL_ID + "," + SERIES_ID + ") ON CONFLICT REPLACE)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBSCRIPTIONS);
    }

    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
    }

    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_SUBSCRIPTIONS);
    }
}
