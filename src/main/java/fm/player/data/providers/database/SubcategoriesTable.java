/*
 * Runs the SQL for a table keyed by a text subcategory_id; each static method issues one statement
 * on the caller's database.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for subcategories; a subcategory is addressed by its id.
 */
public class SubcategoriesTable {
    public static final String TABLE_SUBCATEGORIES = "subcategories";
    public static final String ID = "subcategory_id";

    /**
     * ON CONFLICT REPLACE makes a repeat insert of a subcategory_id delete the old row and insert
     * anew, so one row remains with a fresh _id; a null id fails NOT NULL and the insert aborts.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SUBCATEGORIES + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ID + " TEXT NOT NULL, "
            + "UNIQUE (" + ID + ") ON CONFLICT REPLACE)";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SUBCATEGORIES);
    }

    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
    }

    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_SUBCATEGORIES);
    }
}
