/*
 * Runs the SQL for a table holding only an autoincrementing _id; each static method issues one
 * statement on the caller's database.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for logs. Nothing reads or writes columns of it beyond _id; the logs themselves go to a file.
 */
public class LogsTable {
    public static final String TABLE_LOGS = "logs";

    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LOGS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
    }

    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
    }

    /**
     * Deletes rows but keeps the table and its AUTOINCREMENT counter, so ids after a clear
     * continue past the old highest rather than restarting at 1.
     */
    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_LOGS);
    }
}
