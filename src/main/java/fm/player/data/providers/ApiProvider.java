/*
 * Maps URIs under the provider's authority to SQL over ApiDatabase. buildUriMatcher turns each
 * path into a code; a read takes its tables or join, extra filter, grouping and column renames
 * from buildQuery and runs them as one raw query. A write goes through buildWrite, which targets
 * the single table that getTable names and adds an item path's id filter. A single write notifies
 * its top-level path. applyBatch runs every operation in one transaction, and a thread-local flag
 * holds back their notifications until one root notification at the end; cursors watch the root,
 * so they see both kinds.
 */
package fm.player.data.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import fm.player.data.providers.database.ApiDatabase;
import fm.player.data.providers.database.BatchTable;
import fm.player.data.providers.database.CataloguesTable;
import fm.player.data.providers.database.CategoriesTable;
import fm.player.data.providers.database.ChannelsTable;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.providers.database.FavoritesTable;
import fm.player.data.providers.database.PlayTable;
import fm.player.data.providers.database.SearchHistoryTable;
import fm.player.data.providers.database.SelectionsTable;
import fm.player.data.providers.database.SeriesSettingsTable;
import fm.player.data.providers.database.SeriesTable;
import fm.player.data.providers.database.SubcategoriesTable;
import fm.player.data.providers.database.SubscriptionsTable;
import fm.player.data.settings.Settings;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves every path that ApiContract builds (authority fm.player) from ApiDatabase. Reads go
 * through the joins that the table classes define; writes go to the table that a path names, with
 * the id of an item path added to the selection. A "limit" query parameter limits a read.
 */
public class ApiProvider extends ContentProvider {

    /**
     * Codes that sUriMatcher returns for each path; getType, buildQuery, getTable and buildWrite
     * each switch on them. The hundreds digit groups the codes by first path segment (100s
     * episodes, 200s series, 500s channels), and ALL stands for the bare authority.
     */
    private static final int EPISODES = 100;
    private static final int EPISODES_NO_JOIN = 101;
    private static final int EPISODES_DOWNLOADED = 102;
    private static final int EPISODES_HISTORY = 103;
    private static final int EPISODES_PLAY_LATER = 104;
    private static final int EPISODES_DISTINCT_SERIES = 105;
    private static final int EPISODES_DISTINCT_SERIES_NO_JOIN = 106;
    private static final int EPISODES_PLAYS = 107;
    private static final int EPISODES_UPDATE_RANDOM = 108;
    private static final int EPISODES_ID = 109;
    private static final int SERIES = 200;
    private static final int SERIES_NO_JOIN = 201;
    private static final int SERIES_EPISODES = 202;
    private static final int SERIES_ID = 203;
    private static final int SERIES_ID_EPISODES = 204;
    private static final int SERIES_SETTINGS = 300;
    private static final int PLAYS = 400;
    private static final int PLAYS_EPISODES = 401;
    private static final int CHANNELS = 500;
    private static final int CHANNELS_SUBSCRIPTIONS = 501;
    private static final int CHANNELS_DOWNLOADED = 502;
    private static final int CHANNELS_HISTORY = 503;
    private static final int CHANNELS_PLAY_LATER = 504;
    private static final int CHANNELS_ID = 505;
    private static final int CHANNELS_ID_SERIES = 506;
    private static final int CHANNELS_ID_EPISODES = 507;
    private static final int CHANNELS_ID_EPISODES_DISTINCT_SERIES = 508;
    private static final int FAVORITES = 600;
    private static final int SELECTIONS = 700;
    private static final int SELECTIONS_CHANNELS = 701;
    private static final int SELECTIONS_EPISODES = 702;
    private static final int SUBSCRIPTIONS = 800;
    private static final int SUBSCRIPTIONS_CHANNELS = 801;
    private static final int SEARCH_HISTORY = 900;
    private static final int BATCH = 1000;
    private static final int CATEGORIES = 1100;
    private static final int CATEGORIES_ID = 1101;
    private static final int SUBCATEGORIES = 1200;
    private static final int SUBCATEGORIES_ID = 1201;
    private static final int CATALOGUES = 1300;
    private static final int ALL = 1400;

    /**
     * Built once when the class loads and shared by every instance and thread.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * An inner join, so a subscription whose channel has no row is left out of the result.
     */
    private static final String SUBSCRIPTIONS_JOIN_CHANNELS = SubscriptionsTable.TABLE_SUBSCRIPTIONS
            + " INNER JOIN " + ChannelsTable.TABLE_CHANNELS + " ON " + ChannelsTable.TABLE_CHANNELS + "." + ChannelsTable.ID
            + "=" + SubscriptionsTable.TABLE_SUBSCRIPTIONS + "." + SubscriptionsTable.CHANNEL_ID;

    /**
     * Table-qualified episode id, used as the grouping key so an episode matched by several joined
     * rows comes back once.
     */
    private static final String EPISODE_ID = EpisodesTable.TABLE_EPISODES + "." + EpisodesTable.ID;
    private static final String SERIES_SERIES_ID = SeriesTable.TABLE_SERIES + "." + SeriesTable.ID;
    /**
     * Left joins keep series that no channel subscribes to. A series held by several channels
     * gives one row per channel, which the SERIES case then collapses by grouping on the series
     * id.
     */
    private static final String SERIES_LEFT_JOIN_CHANNELS = SeriesTable.TABLE_SERIES
            + " LEFT JOIN subscriptions ON " + SERIES_SERIES_ID + "=subscriptions.series_id"
            + " LEFT JOIN channels ON channels.channel_id=subscriptions.channel_id"
            + SeriesTable.LEFT_JOIN_SERIES_SETTINGS;

    /**
     * Created in onCreate; every read and write takes its database from it.
     */
    private ApiDatabase mOpenHelper;

    /**
     * Set while a batch runs on this thread: its operations notify once, at the end.
     */
    private final ThreadLocal<Boolean> mInBatch = new ThreadLocal<>();

    /**
     * Fixed segments are added before the wildcards, so "no_join" never reads as an id.
     */
    private static UriMatcher buildUriMatcher() {
        // Starting from NO_MATCH makes an unknown URI match -1. getType then falls to its default,
        // and getTable throws.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String a = ApiContract.CONTENT_AUTHORITY;
        // A null path matches the bare authority, which is the base URI; delete on it empties the
        // database.
        matcher.addURI(a, null, ALL);
        matcher.addURI(a, "episodes", EPISODES);
        matcher.addURI(a, "episodes/no_join", EPISODES_NO_JOIN);
        matcher.addURI(a, "episodes/downloaded", EPISODES_DOWNLOADED);
        matcher.addURI(a, "episodes/history", EPISODES_HISTORY);
        matcher.addURI(a, "episodes/play_later", EPISODES_PLAY_LATER);
        matcher.addURI(a, "episodes/distinctseries", EPISODES_DISTINCT_SERIES);
        matcher.addURI(a, "episodes/distinctseries/no_join", EPISODES_DISTINCT_SERIES_NO_JOIN);
        matcher.addURI(a, "episodes/plays", EPISODES_PLAYS);
        matcher.addURI(a, "episodes/update_random", EPISODES_UPDATE_RANDOM);
        // Any other single segment after "episodes" is taken as an episode id, which buildQuery
        // and buildWrite read with getLastPathSegment.
        matcher.addURI(a, "episodes/*", EPISODES_ID);
        matcher.addURI(a, "series", SERIES);
        matcher.addURI(a, "series/no_join", SERIES_NO_JOIN);
        matcher.addURI(a, "series/episodes", SERIES_EPISODES);
        matcher.addURI(a, "series/*", SERIES_ID);
        // The id sits in the middle segment here, and ApiContract.Series.getSeriesId pulls it out
        // for both reads and writes.
        matcher.addURI(a, "series/*/episodes", SERIES_ID_EPISODES);
        matcher.addURI(a, "series_settings", SERIES_SETTINGS);
        matcher.addURI(a, "plays", PLAYS);
        matcher.addURI(a, "plays/episodes", PLAYS_EPISODES);
        matcher.addURI(a, "channels", CHANNELS);
        matcher.addURI(a, "channels/subscriptions", CHANNELS_SUBSCRIPTIONS);
        matcher.addURI(a, "channels/downloaded", CHANNELS_DOWNLOADED);
        matcher.addURI(a, "channels/history", CHANNELS_HISTORY);
        matcher.addURI(a, "channels/play_later", CHANNELS_PLAY_LATER);
        matcher.addURI(a, "channels/*", CHANNELS_ID);
        matcher.addURI(a, "channels/*/series", CHANNELS_ID_SERIES);
        matcher.addURI(a, "channels/*/episodes", CHANNELS_ID_EPISODES);
        // Four segments: the channel id, then the distinct-series view of that channel's episodes.
        matcher.addURI(a, "channels/*/episodes/distinctseries", CHANNELS_ID_EPISODES_DISTINCT_SERIES);
        matcher.addURI(a, "favorites", FAVORITES);
        matcher.addURI(a, "selections", SELECTIONS);
        matcher.addURI(a, "selections/channels", SELECTIONS_CHANNELS);
        matcher.addURI(a, "selections/episodes", SELECTIONS_EPISODES);
        matcher.addURI(a, "subscriptions", SUBSCRIPTIONS);
        matcher.addURI(a, "subscriptions/channels", SUBSCRIPTIONS_CHANNELS);
        matcher.addURI(a, "search_history", SEARCH_HISTORY);
        matcher.addURI(a, "batch", BATCH);
        matcher.addURI(a, "categories", CATEGORIES);
        matcher.addURI(a, "categories/*", CATEGORIES_ID);
        matcher.addURI(a, "subcategories", SUBCATEGORIES);
        matcher.addURI(a, "subcategories/*", SUBCATEGORIES_ID);
        matcher.addURI(a, "catalogues", CATALOGUES);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        // The helper is only constructed here. The readable and writable databases are requested
        // from it on each operation, and returning true reports the provider as loaded.
        mOpenHelper = new ApiDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Item paths give item types; multi-row paths give the type of the rows they return, so
        // several episode and channel paths that list series share the series list type.
        switch (sUriMatcher.match(uri)) {
            case EPISODES_ID:
                return ApiContract.Episodes.CONTENT_ITEM_TYPE;
            case SERIES_ID:
                return ApiContract.Series.CONTENT_ITEM_TYPE;
            case CHANNELS_ID:
                return ApiContract.Channels.CONTENT_ITEM_TYPE;
            case CATEGORIES_ID:
                return ApiContract.Categories.CONTENT_ITEM_TYPE;
            case SUBCATEGORIES_ID:
                return ApiContract.Subcategories.CONTENT_ITEM_TYPE;
            case SERIES:
            case SERIES_NO_JOIN:
            case EPISODES_DISTINCT_SERIES:
            case EPISODES_DISTINCT_SERIES_NO_JOIN:
            case CHANNELS_ID_SERIES:
            case CHANNELS_ID_EPISODES_DISTINCT_SERIES:
                return ApiContract.Series.CONTENT_TYPE;
            case SERIES_SETTINGS:
                return ApiContract.SeriesSettings.CONTENT_TYPE;
            case PLAYS:
                return ApiContract.Plays.CONTENT_TYPE;
            case CHANNELS:
            case CHANNELS_SUBSCRIPTIONS:
                return ApiContract.Channels.CONTENT_TYPE;
            case FAVORITES:
                return ApiContract.Favorites.CONTENT_TYPE;
            case SELECTIONS:
            case SELECTIONS_CHANNELS:
                return ApiContract.Selections.CONTENT_TYPE;
            case SUBSCRIPTIONS:
            case SUBSCRIPTIONS_CHANNELS:
                return ApiContract.Subscriptions.CONTENT_TYPE;
            case SEARCH_HISTORY:
                return ApiContract.SearchHistory.CONTENT_TYPE;
            case BATCH:
                return ApiContract.Batch.CONTENT_TYPE;
            case CATEGORIES:
                return ApiContract.Categories.CONTENT_TYPE;
            case SUBCATEGORIES:
                return ApiContract.Subcategories.CONTENT_TYPE;
            case CATALOGUES:
                return ApiContract.Catalogues.CONTENT_TYPE;
            case ALL:
                // The base URI has no single row type.
                return null;
            default:
                // Covers the episode lists and every code not named above, including an unmatched
                // URI, so getType never throws.
                return ApiContract.Episodes.CONTENT_TYPE;
        }
    }

    /**
     * What a read runs against: tables or a join, a filter that the path adds (its arguments bound
     * after the caller's), a grouping, and the columns that more than one joined table holds,
     * which a bare name in the projection reads from the given table.
     */
    private static class Query {
        String tables;
        String where;
        String[] whereArgs;
        String groupBy;
        /**
         * Pairs of a bare name and the expression it is read from, at even and odd indexes. The
         * empty default lets qualify do nothing for a query built with no pairs.
         */
        String[] qualified = new String[0];

        /**
         * The varargs after the tables become the pairs; new Query(t, "_id", "episodes._id") gives
         * a two-element list.
         */
        Query(String tables, String... qualified) {
            this.tables = tables;
            this.qualified = qualified;
        }

        /**
         * Replaces any earlier filter. Its arguments are bound after the caller's, which matches
         * joinWhere putting this filter second.
         */
        Query where(String where, String... args) {
            this.where = where;
            this.whereArgs = args;
            return this;
        }

        Query groupBy(String groupBy) {
            this.groupBy = groupBy;
            return this;
        }
    }

    /**
     * Not static because some paths read the user's channel ids from Settings at query time. A
     * path with no case here reads its whole table from getTable, which throws for the base URI
     * and for unmatched URIs.
     */
    private Query buildQuery(Uri uri) {
        int match = sUriMatcher.match(uri);
        switch (match) {
            case EPISODES:
                // The bare names _id, series_id and channel_id are read from episodes, series and
                // channels. Grouping by episode id keeps one row per episode however many channel
                // rows the join pairs with it.
                return new Query(EpisodesTable.CHANNELS_SERIES_EPISODES, "_id", "episodes._id",
                        "series_id", SERIES_SERIES_ID, "channel_id", "channels.channel_id").groupBy(EPISODE_ID);
            case EPISODES_NO_JOIN:
                return new Query(EpisodesTable.TABLE_EPISODES);
            case EPISODES_DOWNLOADED:
                // The downloaded-state constant is bound as a string argument, so only episodes in
                // that state are returned.
                return new Query(EpisodesTable.EPISODES_LEFT_JOIN_PLAY, "_id", "episodes._id")
                        .where(EpisodesTable.STATE_ID + "=?", String.valueOf(EpisodesTable.CONSTANT_STATE_DOWNLOADED))
                        .groupBy(EPISODE_ID);
            case EPISODES_HISTORY:
                // A filter with no arguments: the varargs array is empty and joinArgs adds nothing
                // for it.
                return new Query(EpisodesTable.SERIES_EPISODES, "_id", "episodes._id")
                        .where(PlayTable.TABLE_PLAYS + "." + PlayTable.LATEST_TIME + " IS NOT NULL")
                        .groupBy(EPISODE_ID);
            case EPISODES_PLAY_LATER:
                // The play-later channel id is read from Settings on every query, so a new
                // play-later channel applies from the next read.
                return new Query(EpisodesTable.SERIES_EPISODES, "_id", "episodes._id")
                        .where(SelectionsTable.TABLE_SELECTIONS + "." + SelectionsTable.CHANNEL_ID + "=?", playLaterChannelId())
                        .groupBy(EPISODE_ID);
            case EPISODES_DISTINCT_SERIES:
                // Grouped by series id, so each series with matching episodes appears once, and a
                // bare _id reads the series row's id.
                return new Query(EpisodesTable.CHANNELS_SERIES_EPISODES_LEFT_JOIN, "_id", "series._id",
                        "series_id", SERIES_SERIES_ID, "channel_id", "channels.channel_id").groupBy(SERIES_SERIES_ID);
            case EPISODES_DISTINCT_SERIES_NO_JOIN:
                return new Query(EpisodesTable.SERIES_EPISODES, "_id", "series._id").groupBy(SERIES_SERIES_ID);
            case EPISODES_PLAYS:
                return new Query(EpisodesTable.EPISODES_LEFT_JOIN_PLAY, "_id", "episodes._id").groupBy(EPISODE_ID);
            case EPISODES_ID:
                // The last path segment is the episode id, as it is in buildWrite.
                return new Query(EpisodesTable.SERIES_EPISODES, "_id", "episodes._id")
                        .where(EPISODE_ID + "=?", uri.getLastPathSegment()).groupBy(EPISODE_ID);
            case SERIES:
                // with the channels that hold each series, for callers that filter on them
                return new Query(SERIES_LEFT_JOIN_CHANNELS, "_id", "series._id", "series_id", SERIES_SERIES_ID,
                        "channel_id", "channels.channel_id").groupBy(SERIES_SERIES_ID);
            case SERIES_NO_JOIN:
                return new Query(SeriesTable.TABLE_SERIES);
            case SERIES_EPISODES:
                return new Query(SeriesTable.SERIES_JOIN_EPISODES, "_id", "episodes._id").groupBy(EPISODE_ID);
            case SERIES_ID:
                // Unlike the list cases there is no grouping here; the filter alone narrows the
                // rows to the one series.
                return new Query(SeriesTable.SERIES_JOIN_SETTING, "_id", "series._id")
                        .where(SERIES_SERIES_ID + "=?", ApiContract.Series.getSeriesId(uri));
            case SERIES_ID_EPISODES:
                return new Query(SeriesTable.SERIES_JOIN_EPISODES, "_id", "episodes._id")
                        .where(SERIES_SERIES_ID + "=?", ApiContract.Series.getSeriesId(uri)).groupBy(EPISODE_ID);
            case PLAYS_EPISODES:
                // A bare _id reads the play row's id rather than the joined episode's.
                return new Query(PlayTable.PLAYS_JOIN_EPISODES, "_id", "plays._id");
            case CHANNELS_SUBSCRIPTIONS:
                // The left join keeps channels with no subscription rows; channel_id is read from
                // the channels side, which is never null.
                return new Query(ChannelsTable.CHANNELS_LEFT_JOIN_SUBSCRIPTIONS, "_id", "channels._id",
                        "channel_id", "channels.channel_id");
            case CHANNELS_ID:
                return new Query(ChannelsTable.TABLE_CHANNELS)
                        .where(ChannelsTable.ID + "=?", ApiContract.Channels.getChannelId(uri));
            case CHANNELS_DOWNLOADED:
                // no stored channel stands for the downloads
                return new Query(ChannelsTable.TABLE_CHANNELS).where("0");
            case CHANNELS_HISTORY:
                // The user's plays channel id comes from Settings, so the path returns only that
                // channel's row.
                return new Query(ChannelsTable.TABLE_CHANNELS)
                        .where(ChannelsTable.ID + "=?", Settings.getInstance(getContext()).getUserPlaysChannelId());
            case CHANNELS_PLAY_LATER:
                return new Query(ChannelsTable.TABLE_CHANNELS)
                        .where(ChannelsTable.ID + "=?", playLaterChannelId());
            case CHANNELS_ID_SERIES:
                return new Query(SeriesTable.SERIES_CHANNELS, "_id", "series._id", "series_id", SERIES_SERIES_ID,
                        "channel_id", "channels.channel_id")
                        .where("channels." + ChannelsTable.ID + "=?", ApiContract.Channels.getChannelId(uri));
            case CHANNELS_ID_EPISODES:
                // Here channel_id is read from the subscriptions side of the join, the same column
                // the filter tests.
                return new Query(EpisodesTable.CHANNEL_EPISODES_FOR_CHANNEL, "_id", "episodes._id",
                        "series_id", SERIES_SERIES_ID, "channel_id", "subscriptions.channel_id")
                        .where("subscriptions." + SubscriptionsTable.CHANNEL_ID + "=?", ApiContract.Channels.getChannelId(uri))
                        .groupBy(EPISODE_ID);
            case CHANNELS_ID_EPISODES_DISTINCT_SERIES:
                return new Query(EpisodesTable.CHANNEL_EPISODES_FOR_CHANNEL_LEFT_JOIN, "_id", "series._id",
                        "series_id", SERIES_SERIES_ID, "channel_id", "subscriptions.channel_id")
                        .where("subscriptions." + SubscriptionsTable.CHANNEL_ID + "=?", ApiContract.Channels.getChannelId(uri))
                        .groupBy(SERIES_SERIES_ID);
            case SELECTIONS_CHANNELS:
                return new Query(SelectionsTable.SELECTIONS_JOIN_CHANNELS, "_id", "selections._id");
            case SELECTIONS_EPISODES:
                return new Query(SelectionsTable.SELECTIONS_JOIN_EPISODES_JOIN_SERIES, "_id", "episodes._id");
            case SUBSCRIPTIONS_CHANNELS:
                return new Query(SUBSCRIPTIONS_JOIN_CHANNELS, "_id", "subscriptions._id",
                        "channel_id", "subscriptions.channel_id");
            case CATEGORIES_ID:
                return new Query(CategoriesTable.TABLE_CATEGORIES)
                        .where(CategoriesTable.ID + "=?", ApiContract.Categories.getCategoryId(uri));
            case SUBCATEGORIES_ID:
                return new Query(SubcategoriesTable.TABLE_SUBCATEGORIES)
                        .where(SubcategoriesTable.ID + "=?", ApiContract.Subcategories.getSubcategoryId(uri));
            default:
                // Plain table paths such as favorites, categories, catalogues and search_history
                // read every row of their table, narrowed only by the caller's selection.
                return new Query(getTable(uri));
        }
    }

    /**
     * The table that a write on the path changes, and the filter that an item path adds.
     */
    private static String getTable(Uri uri) {
        // Join and view paths map to the table whose rows they list, so a write through a view
        // changes that table. The base URI and unmatched URIs throw.
        switch (sUriMatcher.match(uri)) {
            case EPISODES:
            case EPISODES_NO_JOIN:
            case EPISODES_DOWNLOADED:
            case EPISODES_HISTORY:
            case EPISODES_PLAY_LATER:
            case EPISODES_PLAYS:
            case EPISODES_UPDATE_RANDOM:
            case EPISODES_ID:
            case SERIES_EPISODES:
            case SERIES_ID_EPISODES:
            case CHANNELS_ID_EPISODES:
                return EpisodesTable.TABLE_EPISODES;
            case SERIES:
            case SERIES_NO_JOIN:
            case SERIES_ID:
            case EPISODES_DISTINCT_SERIES:
            case EPISODES_DISTINCT_SERIES_NO_JOIN:
            case CHANNELS_ID_EPISODES_DISTINCT_SERIES:
                return SeriesTable.TABLE_SERIES;
            case SERIES_SETTINGS:
                return SeriesSettingsTable.TABLE_SERIES_SETTINGS;
            case PLAYS:
            case PLAYS_EPISODES:
                return PlayTable.TABLE_PLAYS;
            case CHANNELS:
            case CHANNELS_SUBSCRIPTIONS:
            case CHANNELS_DOWNLOADED:
            case CHANNELS_HISTORY:
            case CHANNELS_PLAY_LATER:
            case CHANNELS_ID:
                return ChannelsTable.TABLE_CHANNELS;
            case CHANNELS_ID_SERIES:
            case SUBSCRIPTIONS:
            case SUBSCRIPTIONS_CHANNELS:
                return SubscriptionsTable.TABLE_SUBSCRIPTIONS;
            case FAVORITES:
                return FavoritesTable.TABLE_FAVORITES;
            case SELECTIONS:
            case SELECTIONS_CHANNELS:
            case SELECTIONS_EPISODES:
                return SelectionsTable.TABLE_SELECTIONS;
            case SEARCH_HISTORY:
                return SearchHistoryTable.TABLE_SEARCH_HISTORY;
            case BATCH:
                return BatchTable.TABLE_BATCH;
            case CATEGORIES:
            case CATEGORIES_ID:
                return CategoriesTable.TABLE_CATEGORIES;
            case SUBCATEGORIES:
            case SUBCATEGORIES_ID:
                return SubcategoriesTable.TABLE_SUBCATEGORIES;
            case CATALOGUES:
                return CataloguesTable.TABLE_CATALOGUES;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * The filters use unqualified column names because a write targets one table with no join.
     * Paths without an id add no filter, so the caller's selection alone decides which rows
     * change, and a null selection reaches every row of the table.
     */
    private static Query buildWrite(Uri uri) {
        Query query = new Query(getTable(uri));
        switch (sUriMatcher.match(uri)) {
            case EPISODES_ID:
                return query.where(EpisodesTable.ID + "=?", uri.getLastPathSegment());
            case SERIES_ID:
                return query.where(SeriesTable.ID + "=?", ApiContract.Series.getSeriesId(uri));
            case SERIES_ID_EPISODES:
                // Filters episodes by their series column, so a write reaches every episode of the
                // series.
                return query.where(EpisodesTable.SERIES_ID + "=?", ApiContract.Series.getSeriesId(uri));
            case CHANNELS_ID:
                return query.where(ChannelsTable.ID + "=?", ApiContract.Channels.getChannelId(uri));
            case CHANNELS_ID_SERIES:
                // Restricts the subscriptions table to rows of the channel in the path.
                return query.where(SubscriptionsTable.CHANNEL_ID + "=?", ApiContract.Channels.getChannelId(uri));
            case CATEGORIES_ID:
                return query.where(CategoriesTable.ID + "=?", ApiContract.Categories.getCategoryId(uri));
            case SUBCATEGORIES_ID:
                return query.where(SubcategoriesTable.ID + "=?", ApiContract.Subcategories.getSubcategoryId(uri));
            default:
                return query;
        }
    }

    /**
     * Read from Settings on each call rather than cached.
     */
    private String playLaterChannelId() {
        return Settings.getInstance(getContext()).getUserPlayLaterChannelId();
    }

    /**
     * "a AND b" of the caller's selection and the path's filter; either may be empty.
     */
    private static String joinWhere(String selection, String where) {
        // For example, selection "title=?" and filter "episodes._id=?" give "(title=?) AND
        // (episodes._id=?)". The parentheses stop an OR in the caller's selection from spanning
        // the AND. When both are empty the caller's value comes back, so the query has no WHERE.
        if (TextUtils.isEmpty(where)) {
            return selection;
        }
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        return "(" + selection + ") AND (" + where + ")";
    }

    /**
     * Caller arguments go first, the path's after, matching the placeholder order from joinWhere.
     * For example, {"x"} and {"42"} give {"x", "42"}. The result is never null, and is empty when
     * both are null.
     */
    private static String[] joinArgs(String[] selectionArgs, String[] whereArgs) {
        ArrayList<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * A bare column that more than one joined table holds is read from the table the path lists
     * first; "*" reads every column.
     */
    private static String[] qualify(String[] projection, String[] qualified) {
        // With no projection the qualification step is skipped and every column of every joined
        // table is returned.
        if (projection == null) {
            return new String[]{"*"};
        }
        // The clone keeps the caller's array unchanged.
        String[] columns = projection.clone();
        for (int i = 0; i < columns.length; i++) {
            // Steps over the name/expression pairs; j + 1 < length skips a trailing unpaired
            // entry. For example, {"_id", "title"} with pairs {"_id", "episodes._id"} becomes
            // {"episodes._id AS _id", "title"}. Only exact matches change, so an already qualified
            // name is left as written.
            for (int j = 0; j + 1 < qualified.length; j += 2) {
                if (qualified[j].equals(columns[i])) {
                    columns[i] = qualified[j + 1] + " AS " + qualified[j];
                }
            }
        }
        return columns;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Query query = buildQuery(uri);
        // No DISTINCT and no HAVING. The "limit" query parameter is null when absent, which leaves
        // out the LIMIT clause.
        String sql = SQLiteQueryBuilder.buildQueryString(false, query.tables, qualify(projection, query.qualified),
                joinWhere(selection, query.where), query.groupBy, null, sortOrder, uri.getQueryParameter("limit"));
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The argument array lines up with the "?" placeholders that joinWhere put in the SQL
        // string, caller's first.
        Cursor cursor = db.rawQuery(sql, joinArgs(selectionArgs, query.whereArgs));
        if (cursor != null) {
            // Every list watches the provider's root: a batch (a whole series' episodes, say)
            // notifies the root once, and a single write notifies its top-level path.
            cursor.setNotificationUri(getContext().getContentResolver(), ApiContract.BASE_CONTENT_URI);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A negative id means the row was not stored.
        long id = insert(mOpenHelper.getWritableDatabase(), uri, values);
        notifyChange(uri);
        // The new row's id is appended to the request path, so an insert into .../episodes giving
        // row 57 returns .../episodes/57. A failed insert still notifies but returns null.
        return id < 0 ? null : uri.buildUpon().appendPath(String.valueOf(id)).build();
    }

    /**
     * Shared by insert and bulkInsert, so bulk rows follow the same channel-id and play-row rules
     * inside one transaction.
     */
    private static long insert(SQLiteDatabase db, Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        // A subscription inserted through a channel's series path takes its channel id from the
        // path unless the values set one. The values are copied first, so the caller's object
        // stays unchanged.
        if (match == CHANNELS_ID_SERIES && !values.containsKey(SubscriptionsTable.CHANNEL_ID)) {
            values = new ContentValues(values);
            values.put(SubscriptionsTable.CHANNEL_ID, ApiContract.Channels.getChannelId(uri));
        }
        long id = db.insert(getTable(uri), null, values);
        // One play row per episode (the table ignores a second insert): marking an episode played
        // or unplayed inserts, so an insert for an episode that has a row changes that row.
        if (id < 0 && match == PLAYS && values.containsKey(PlayTable.EPISODE_ID)) {
            // Without an episode id in the values there is nothing to match, so the fallback is
            // skipped and the negative id is returned.
            String[] episode = {values.getAsString(PlayTable.EPISODE_ID)};
            db.update(PlayTable.TABLE_PLAYS, values, PlayTable.EPISODE_ID + "=?", episode);
            Cursor row = db.rawQuery("SELECT _id FROM " + PlayTable.TABLE_PLAYS + " WHERE " + PlayTable.EPISODE_ID + "=?", episode);
            // Returns the existing row's id after the update, or -1 if no row has that episode id.
            id = row.moveToFirst() ? row.getLong(0) : -1;
            row.close();
        }
        return id;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows commit together. If an insert throws, endTransaction runs without the success
        // mark and every row is rolled back.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Only rows that got an id count; a row the table ignored without the play-row
                // fallback is not counted.
                if (insert(db, uri, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole array, sent after the transaction ends. An empty array
        // returns 0 and still notifies.
        notifyChange(uri);
        return count;
    }

    /**
     * The update_random path gives every episode a new random value for the shuffled sort order.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        if (sUriMatcher.match(uri) == EPISODES_UPDATE_RANDOM) {
            // SQLite's random() gives each row a fresh random integer. The caller's values and
            // selection are ignored, and the count is always 1 whatever the number of rows.
            db.execSQL("UPDATE " + EpisodesTable.TABLE_EPISODES + " SET " + EpisodesTable.RANDOM_VALUE + "=random()");
            count = 1;
        } else if (values == null || values.size() == 0) {
            // nothing to set: nothing changes
            return 0;
        } else {
            // The caller's selection is joined with the path's id filter, so an item path only
            // ever updates its own row.
            Query write = buildWrite(uri);
            count = db.update(write.tables, values, joinWhere(selection, write.where), joinArgs(selectionArgs, write.whereArgs));
        }
        // Skipped when there were no values, since the early return above leaves before it.
        notifyChange(uri);
        return count;
    }

    /**
     * Deleting the base URI empties every table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        if (sUriMatcher.match(uri) == ALL) {
            // The caller's selection is ignored here, and the count is 1 however many rows were
            // removed.
            ApiDatabase.deleteDatabaseContent(db);
            count = 1;
        } else {
            Query write = buildWrite(uri);
            // A null selection on a path without an id filter deletes every row of the table.
            count = db.delete(write.tables, joinWhere(selection, write.where), joinArgs(selectionArgs, write.whereArgs));
        }
        notifyChange(uri);
        return count;
    }

    /**
     * All operations commit together or not at all.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // super.applyBatch calls this provider's insert, update and delete on the same thread, so
        // those operations run inside this transaction and see the flag set.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Set before the transaction begins, so each operation's notifyChange returns early.
        mInBatch.set(true);
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            // Reached only if no operation threw; otherwise endTransaction rolls back every
            // operation.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            // Cleared in finally, even on failure, so later single writes on this thread notify
            // again.
            mInBatch.set(false);
            // Sent even when the batch rolled back. It notifies the root, which every cursor
            // registered in query.
            getContext().getContentResolver().notifyChange(ApiContract.BASE_CONTENT_URI, null);
        }
    }

    /**
     * A change under a top-level path reaches every list read from any path under it.
     */
    private void notifyChange(Uri uri) {
        // Boolean.TRUE.equals treats a thread that never ran a batch, whose value is null, as not
        // batching.
        if (Boolean.TRUE.equals(mInBatch.get())) {
            return;
        }
        // Reduces the path to its first segment: .../episodes/102 notifies .../episodes, and the
        // base URI, which has no segments, notifies itself. Cursors registered at the base URI
        // receive either, since the top path lies beneath it.
        Uri top = uri.getPathSegments().isEmpty() ? uri
                : ApiContract.BASE_CONTENT_URI.buildUpon().appendPath(uri.getPathSegments().get(0)).build();
        getContext().getContentResolver().notifyChange(top, null);
    }
}
