/*
 * Runs the SQL for a table of search terms with an update time and a creation timestamp; each
 * static method issues one statement on the caller's database.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for the search terms the user ran, newest updated first.
 */
public class SearchHistoryTable {
    public static final String TABLE_SEARCH_HISTORY = "search_history";
    /**
     * Not UNIQUE, so nothing in the table stops the same term being stored in several rows.
     */
    public static final String SEARCH_QUERY = "search_history_search_query";
    public static final String SEARCH_UPDATED = "search_history_search_updated";
    /**
     * Filled by the table default strftime('%s','now') * 1000: epoch milliseconds truncated to
     * whole seconds, so an insert 7.8 s past the epoch stores 7000.
     */
    public static final String SEARCH_TIMESTAMP = "search_history_search_timestamp";

    /**
     * The timestamp is the time the term was first saved; updated moves on each new search of it.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SEARCH_HISTORY + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SEARCH_QUERY + " TEXT, "
            + SEARCH_UPDATED + " INTEGER, "
            + SEARCH_TIMESTAMP + " INTEGER DEFAULT (strftime('%s','now') * 1000))";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
    }

    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
    }

    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_SEARCH_HISTORY);
    }
}
