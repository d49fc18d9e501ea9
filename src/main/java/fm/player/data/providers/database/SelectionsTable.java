/*
 * Defines the SQLite table of selections, each linking a channel to an episode by their text ids.
 * It also holds join strings to channels and to episodes with their series, plays and series
 * settings, plus create, clear, migrate and drop operations. The create statement holds only _id,
 * uuid, channel id and episode id. Timing, rank, comment and sync columns come from
 * onUpdateToVersion, which runs just the step whose number equals its argument.
 */
package fm.player.data.providers.database;

import android.provider.BaseColumns;

import io.requery.android.database.sqlite.SQLiteDatabase;

/**
 * The table for storing selections data
 */
public class SelectionsTable {
    public static final String TABLE_SELECTIONS = "selections";
    public static final String UUID = "selections_uuid";
    public static final String START = "selections_start";
    public static final String FINISH = "selections_finish";
    public static final String RANK = "selections_rank";
    public static final String COMMENT = "selections_comment";
    public static final String CHANNEL_ID = "selections_channel_id";
    /**
     * This column, UPDATED_AT and PLAYED_AT are added with DEFAULT 0, so rows that existed before
     * versions 71, 72 and 74 read 0.
     */
    public static final String PLAYS_SYNCED = "selections_plays_synced";
    public static final String PLAYED_AT = "selections_played_at";
    public static final String EPISODE_ID = "selections_episode_id";
    public static final String EPISODE_SELECTION_CHANNEL_TITLE = "selections_episode_selection_channel_title";
    public static final String EPISODE_SELECTION_CHANNEL_LOOKUP = "selections_episode_selection_channel_filter_lookup";
    public static final String SEGMENTS_JSON = "selections_segments_json";
    public static final String UPDATED_AT = "selections_updated_at";
    /**
     * Inner join, so a selection whose channel id has no channels row is left out.
     */
    public static final String SELECTIONS_JOIN_CHANNELS =
            TABLE_SELECTIONS +
                    " INNER JOIN " + ChannelsTable.TABLE_CHANNELS +
                    " ON " + TABLE_SELECTIONS + "." + CHANNEL_ID + "=" + ChannelsTable.TABLE_CHANNELS + "." + ChannelsTable.ID;
    /**
     * Selections reach series through their episode. Both inner joins drop selections whose
     * episode or series is not stored, while plays and series settings may be missing and give
     * NULL columns.
     */
    public static final String SELECTIONS_JOIN_EPISODES_JOIN_SERIES =
            TABLE_SELECTIONS +
                    " INNER JOIN " + EpisodesTable.TABLE_EPISODES +
                    " ON " + TABLE_SELECTIONS + "." + EPISODE_ID + "=" + EpisodesTable.TABLE_EPISODES + "." + EpisodesTable.ID
                    + " INNER JOIN " + SeriesTable.TABLE_SERIES + " ON " + EpisodesTable.TABLE_EPISODES + "." + EpisodesTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID
                    + " LEFT JOIN " + PlayTable.TABLE_PLAYS
                    + " ON " + PlayTable.TABLE_PLAYS + "." + PlayTable.EPISODE_ID + "=" + EpisodesTable.TABLE_EPISODES + "." + EpisodesTable.ID
                    + " LEFT JOIN " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + " ON " + SeriesSettingsTable.TABLE_SERIES_SETTINGS + "." + SeriesSettingsTable.SERIES_ID + "=" + SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;
    public static final String REFERENCES_CHANNEL_ID = "REFERENCES " + ChannelsTable.TABLE_CHANNELS + "(" + ChannelsTable.ID + ")";
    /**
     * Targets episodes.episode_id, which is UNIQUE in EpisodesTable, as SQLite requires of a
     * foreign key's parent column.
     */
    public static final String REFERENCES_EPISODE_ID = "REFERENCES " + EpisodesTable.TABLE_EPISODES + "(" + EpisodesTable.ID + ")";

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_SELECTIONS + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + UUID + " TEXT NOT NULL "
                    + ", "
                    + CHANNEL_ID + " TEXT NOT NULL "
                    + REFERENCES_CHANNEL_ID
                    + ","
                    + EPISODE_ID + " TEXT NOT NULL "
                    + REFERENCES_EPISODE_ID
                    + " "
                    + ")";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Clears all selections; the episodes and channels they point to are untouched.
     */
    public static void onDeleteContent(SQLiteDatabase database) {
        database.execSQL("DELETE FROM " + TABLE_SELECTIONS);
    }

    /**
     * Steps must run once each and in ascending order: the version 56 rank index needs the column
     * added at version 11, and neither ADD COLUMN nor CREATE INDEX here is guarded against
     * repeats.
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    public static void onUpdateToVersion(SQLiteDatabase db, int version) {
        if (version == 11) {
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + START + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + FINISH + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + RANK + " INTEGER ");
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + COMMENT + " TEXT ");
        }
        if (version == 26) {
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + EPISODE_SELECTION_CHANNEL_TITLE + " TEXT ");
        }
        if (version == 32) {
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + EPISODE_SELECTION_CHANNEL_LOOKUP + " TEXT ");
        }
        if (version == 36) {
            db.execSQL("CREATE INDEX index_selections_on_episode_id ON " + TABLE_SELECTIONS + " (" + EPISODE_ID + ")");
        }
        if (version == 56) {
            db.execSQL("CREATE INDEX index_selections_on_selections_rank ON " + TABLE_SELECTIONS + " (" + RANK + ")");
        }
        if (version == 68) {
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + SEGMENTS_JSON + " TEXT ");
        }
        if (version == 71) {
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + PLAYS_SYNCED + " INTEGER DEFAULT 0 ");
        }
        if (version == 72) {
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + UPDATED_AT + " INTEGER DEFAULT 0 ");
        }
        if (version == 74) {
            db.execSQL("ALTER TABLE " + TABLE_SELECTIONS + " ADD COLUMN " + PLAYED_AT + " INTEGER DEFAULT 0 ");
        }
    }

    /**
     * Drops the table and its indexes; a later onCreate restores only the four base columns.
     */
    public static void onUpgrade(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SELECTIONS);
    }
}
