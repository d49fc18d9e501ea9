/*
 * Defines the batch table, which is created with only an _id key and gains its method and path
 * text columns in schema step 1.
 */
package fm.player.data.providers.database;

import io.requery.android.database.sqlite.SQLiteDatabase;

public class BatchTable {

    public static final String TABLE_BATCH = "batch";

    public static final String PATH = "batch_path";
    public static final String METHOD = "batch_method";
    
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_BATCH
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT )";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }
    
    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_BATCH);
    }

	/**
	 * Only step 1 changes this table. ApiDatabase calls this for every version, and other numbers
	 * have no effect.
	 */
	public static void onUpdateToVersion(SQLiteDatabase db, int newVersion) {
		if (newVersion == 1) {
			db.execSQL("ALTER TABLE " + TABLE_BATCH + " ADD COLUMN " + METHOD + " TEXT ");
			db.execSQL("ALTER TABLE " + TABLE_BATCH + " ADD COLUMN " + PATH + " TEXT ");
		}
	}
    
    /**
     * Clears all rows but keeps the table and its columns.
     */
    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_BATCH);
    }
    
}
