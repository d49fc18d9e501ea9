/*
 * Opens the local SQLite file through requery's SQLiteOpenHelper and builds its schema by
 * delegating to one static helper per table. A fresh install and a version bump both go through
 * createOrUpgrade, which first runs every table's create step and then replays each numbered
 * schema step from the old version up to the new one. deleteDatabaseContent empties tables in
 * place, while deleteDatabase removes the whole file.
 */
package fm.player.data.providers.database;

import android.content.Context;

import fm.player.utils.Alog;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class ApiDatabase extends SQLiteOpenHelper {

	private static final String TAG = ApiDatabase.class.getSimpleName();

	private static final String DATABASE_NAME = "apidata.db";
	/**
	 * Raising this number makes the helper call onUpgrade, which then calls every table's
	 * onUpdateToVersion with each new version number in turn.
	 */
	private static final int DATABASE_VERSION = 78;

	public ApiDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Alog.v(TAG, "api database create");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        Alog.addLogMessage(TAG, "creating Database");
        // Starting from 0 means a new file replays steps 1 through 78, so a fresh schema ends up
        // the same as an upgraded one.
        createOrUpgrade(db, 0, DATABASE_VERSION);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Alog.addLogMessage(TAG, "onUpgrade from: " + oldVersion + " to: " + newVersion);
        createOrUpgrade(db, oldVersion, newVersion);
	}

    /**
     * Create steps run before the upgrade loop because the ALTER statements need the table to
     * exist. For the tables shown they use CREATE TABLE IF NOT EXISTS, so repeating them on
     * upgrade leaves existing tables alone.
     */
    private static void createOrUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EpisodesTable.onCreate(db);
        ChannelsTable.onCreate(db);
        SeriesTable.onCreate(db);
        CategoriesTable.onCreate(db);
        SubcategoriesTable.onCreate(db);
        SubscriptionsTable.onCreate(db);
        BatchTable.onCreate(db);
        PlayTable.onCreate(db);
        CataloguesTable.onCreate(db);
        LogsTable.onCreate(db);
        SelectionsTable.onCreate(db);
        FavoritesTable.onCreate(db);
        SeriesSettingsTable.onCreate(db);
        SearchHistoryTable.onCreate(db);

        //upgrades
        if (newVersion > oldVersion) {
            // Versions are visited one at a time in ascending order: going from 76 to 78 runs step
            // 77 for every table, then step 78.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                EpisodesTable.onUpdateToVersion(db, i);
                ChannelsTable.onUpdateToVersion(db, i);
                SeriesTable.onUpdateToVersion(db, i);
                CategoriesTable.onUpdateToVersion(db, i);
                SubcategoriesTable.onUpdateToVersion(db, i);
                SubscriptionsTable.onUpdateToVersion(db, i);
                BatchTable.onUpdateToVersion(db, i);
                PlayTable.onUpdateToVersion(db, i);
                CataloguesTable.onUpdateToVersion(db, i);
                LogsTable.onUpdateToVersion(db, i);
                SelectionsTable.onUpdateToVersion(db, i);
                FavoritesTable.onUpdateToVersion(db, i);
                SeriesSettingsTable.onUpdateToVersion(db, i);
                SearchHistoryTable.onUpdateToVersion(db, i);
            }
        }
    }
	
	public static void deleteDatabase(Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

    /**
     * Removes rows but keeps the tables and the stored version, so no schema rebuild follows.
     */
    public static void deleteDatabaseContent(SQLiteDatabase db) {
        Alog.addLogMessage(TAG, "deleting Database content");

        EpisodesTable.onDeleteContent(db);
        ChannelsTable.onDeleteContent(db);
        SeriesTable.onDeleteContent(db);
        CategoriesTable.onDeleteContent(db);
        SubcategoriesTable.onDeleteContent(db);
        SubscriptionsTable.onDeleteContent(db);
        BatchTable.onDeleteContent(db);
        PlayTable.onDeleteContent(db);
        CataloguesTable.onDeleteContent(db);
        LogsTable.onDeleteContent(db);
        SelectionsTable.onDeleteContent(db);
        FavoritesTable.onDeleteContent(db);
        SearchHistoryTable.onDeleteContent(db);
    }
}
