/*
 * Runs the SQL for a table with only an autoincrementing _id; each static method issues one
 * statement on the caller's database, and repeating onCreate leaves an existing table untouched.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for catalogues. Nothing reads or writes columns of it beyond _id.
 */
public class CataloguesTable {
    public static final String TABLE_CATALOGUES = "catalogues";

    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CATALOGUES + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database) {
        // Drops without recreating; onCreate must run before the table is used again.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOGUES);
    }

    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
    }

    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_CATALOGUES);
    }
}
