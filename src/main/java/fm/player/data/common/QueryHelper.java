/*
 * Reads the app's local podcast data through the Android ContentResolver, using URIs built by
 * ApiContract, and turns each cursor into ids, sets, maps or partly filled model objects. Each
 * method is static and takes a Context. A method that queries walks its cursor from moveToFirst
 * until isAfterLast and closes it after reading. A null cursor yields false, 0 or an empty
 * collection. The one exception is getAllPlayRecords, which returns null for empty input before it
 * queries anything. Several methods read user-specific channel ids from Settings or
 * ManualDownloadsHelper to choose which selection rows count, and no state is kept between calls,
 * so they can run in any order.
 */
package fm.player.data.common;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.Filter;
import fm.player.data.io.models.Image;
import fm.player.data.io.models.PlayRecord;
import fm.player.data.io.models.Selection;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SeriesSetting;
import fm.player.data.io.models.SeriesStats;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.SeriesQuery;
import fm.player.data.settings.Settings;
import fm.player.downloads.manual.ManualDownloadsHelper;
import fm.player.ui.ParseDeepLinkActivity;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds only static query methods and a log tag; nothing is cached, so each call sees the
 * provider's current data.
 */
public class QueryHelper {

    /**
     * Log tag passed to Alog by the methods that time their queries or log row sizes.
     */
    private static final String TAG = "QueryHelper";

    /**
     * Returns true when at least one episode row has this id, checked on the episodes URI that
     * does no join; a null cursor counts as not found.
     */
    public static boolean existsEpisode(Context context, String episodeId){

        Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id"},
                "episode_id=?",
                new String[] {episodeId},
                null);

        boolean returnValue = false;

        if(cursor != null){
            // getCount on a one-column projection is enough here; no row value is read, only
            // counted, so one matching row or many both give true.
            if(cursor.getCount() > 0){
                returnValue = true;
            }
        }

        if(cursor != null){
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Both ids must match in the same selection row, so an episode that is selected only under
     * some other channel gives false.
     */
    public static boolean existsSelection(Context context, String episodeId, String channelId){

        Cursor cursor = context.getContentResolver().query(ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id"},
                "selections_episode_id=? AND selections_channel_id=?",
                new String[] {episodeId, channelId},
                null);

        boolean returnValue = false;

        if(cursor != null){
            if(cursor.getCount() > 0){
                returnValue = true;
            }
        }

        if(cursor != null){
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Tests whether the provider returns any row for the channel URI built for id "-1"; the class
     * and label are only handed to getChannelUri. It uses moveToFirst, which is false on an empty
     * cursor, so the result matches a getCount above zero.
     */
    public static boolean existsSearchChannel(Context context) {

        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelUri("-1",
                        ParseDeepLinkActivity.class, "ExistsSearchChannel Constant_channel_series_search_result", context),
                new String[]{"channel_id"},
                null,
                null,
                null);

        boolean returnValue = false;

        if (cursor != null && cursor.moveToFirst()) {
            returnValue = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Same existence test as existsEpisode, applied to the series table through its no-join URI
     * and matching on series_id.
     */
    public static boolean existsSeries(Context context, String seriesId){

        Cursor cursor = context.getContentResolver().query(ApiContract.Series.getSeriesNoJoinUri(),
                new String[]{"series_id"},
                "series_id=?",
                new String[] {seriesId},
                null);

        boolean returnValue = false;

        if(cursor != null){
            if(cursor.getCount() > 0){
                returnValue = true;
            }
        }

        if(cursor != null){
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Looks for a per-series settings row with this series id; the resolver is taken from the
     * application context rather than from the caller's context.
     */
    public static boolean existsSeriesSetting(Context context, String seriesId){

        Cursor cursor = context.getApplicationContext().getApplicationContext().getContentResolver().query(ApiContract.SeriesSettings.getSeriesSettingsUri(),
                new String[]{"series_settings_series_id"},
                "series_settings_series_id=?",
                new String[] {seriesId},
                null);

        boolean returnValue = false;

        if(cursor != null){
            if(cursor.getCount() > 0){
                returnValue = true;
            }
        }

        if(cursor != null){
            cursor.close();
        }

        return returnValue;
    }

    /**
     * Collects the series of every episode in the user's play-later selection, whose channel id
     * Settings supplies on each call. The HashSet folds repeats: three queued episodes of series S
     * give {S}.
     */
    public static Set<String> getAllSeriesInPlayLater(Context context) {
        Cursor cursor = context.getContentResolver().query(ApiContract.Selections.getSelectionsEpisodesSeriesUri(),
                new String[]{"series.series_id"},
                "selections_channel_id=?",
                new String[]{Settings.getInstance(context).getUserPlayLaterChannelId()},
                null);

        Set<String> array = new HashSet<>();

        // moveToFirst is false on an empty cursor, so the loop runs only when there is at least
        // one row, and isAfterLast ends it once moveToNext has passed the last row.
        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        // The close happens whether or not any rows were read, so an empty result still releases
        // the cursor.
        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Same join as getAllSeriesInPlayLater but for any playlist id and into an ArrayList, so a
     * series appears once per selection row: two episodes of series S give [S, S].
     */
    public static ArrayList<String> getAllSeriesInPlaylist(Context context, String playlistId) {
        Cursor cursor = context.getContentResolver().query(ApiContract.Selections.getSelectionsEpisodesSeriesUri(),
                new String[]{"series.series_id"},
                "selections_channel_id=?",
                new String[]{playlistId},
                null);

        ArrayList<String> array = new ArrayList<String>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Lists series ids from the channel's series-directory URI in cursor order and keeps
     * duplicates; getAllSeriesFromChannel runs the same query into a Set.
     */
    public static ArrayList<String> getAllSeriesIdsFromChannel(Context context, String channelId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelSeriesDirUri(channelId, context),
                new String[]{"series_id"},
                null,
                null,
                null);

        ArrayList<String> array = new ArrayList<String>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Returns series subscribed through any channel other than channelId. A series subscribed in
     * channelId and also elsewhere is still included, because its other row passes the test. A
     * NULL channel_id fails the SQL != comparison, so such rows are left out as well.
     */
    public static Set<String> getAllSeriesIdsSubscriptionsExceptChannel(Context context, String channelId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Subscriptions.getSubscriptionsUri(),
                new String[]{"series_id"},
                "channel_id !=? ",
                new String[]{channelId},
                null);

        Set<String> array = new HashSet<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Every series_id the series URI returns, with no filter; the HashSet keeps each id once
     * however many rows carry it.
     */
    public static Set<String> getAllSeriesIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Series.getSeriesUri(),
                new String[]{"series_id"},
                null,
                null,
                null);

        Set<String> array = new HashSet<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Every episode id in the table through the no-join URI, in provider order; with no filter the
     * list grows with the whole episode table.
     */
    public static ArrayList<String> getAllEpisodes(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id"},
                null,
                null,
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Builds the channel URI first and derives the episodes-from-channel URI from it; the class
     * and label go only to getChannelUri. Each row's episode id is kept in cursor order.
     */
    public static ArrayList<String> getAllEpisodesFromChannel(Context context, String channelId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getEpisodesFromChannelUri(ApiContract.Channels.getChannelUri(channelId,
                        QueryHelper.class, "getAllEpisodesFromChannel channelId", context)),
                new String[]{"episode_id"},
                null,
                null,
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Ids of all episodes whose episode_series_id equals seriesId, in provider order;
     * getAllEpisodesFromSeriesSorted applies the user's sort for the series instead.
     */
    public static ArrayList<String> getAllEpisodesFromSeries(Context context, String seriesId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id"},
                "episode_series_id = ?",
                new String[]{seriesId},
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Returns the series' episode ids in the order stored for that series in
     * SeriesSortOrderPreferences.
     */
    public static ArrayList<String> getAllEpisodesFromSeriesSorted(Context context, String seriesId) {

        // DataUtils turns the stored sort choice into the ORDER BY text that is passed as the
        // query's sortOrder argument.
        String queryOrder = DataUtils.sortOrderToQueryParam(SeriesSortOrderPreferences.getSortOrder(context, seriesId));


        // This query uses the URI that left-joins plays, not the no-join one, so any play column
        // named in the sort text can be resolved; moving it to the no-join URI would leave such a
        // column unknown to the query.
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{"episode_id"},
                "episode_series_id = ?",
                new String[]{seriesId},
                queryOrder
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Builds Episode stubs holding only id, publish time and played flag. It returns only episodes
     * of the series that have a play row. The left join leaves play_played NULL for episodes with
     * no play record, and the IS NOT NULL test drops them, so they are absent rather than reported
     * as unplayed.
     */
    public static ArrayList<Episode> getAllEpisodesFromSeriesWithPlayStatus(Context context, String seriesId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{"episode_id",
                "episode_published_at",
                        "play_played"},
                "episode_series_id = ? AND play_played IS NOT NULL ",
                new String[]{seriesId},
                null
        );

        ArrayList<Episode> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                Episode episode = new Episode();

                episode.id = cursor.getString(0);
                episode.publishedAt = (cursor.getString(1));
                // Only a stored 1 counts as played; 0 or any other number gives false.
                episode.played = cursor.getInt(2) == 1;

                array.add(episode);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }
    /**
     * Image URL of each episode in the series, one entry per row; entries can repeat, and an entry
     * is null where the column is NULL.
     */
    public static ArrayList<String> getAllEpisodesImageUrlsFromSeries(Context context, String seriesId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_image_url"},
                "episode_series_id = ?",
                new String[]{seriesId},
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }


    /**
     * Ids of episodes whose episode_type equals "local_file" exactly; any other type value is left
     * out.
     */
    public static ArrayList<String> getAllLocalFilesystemEpisodes(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id"},
                "episode_type =? ",
                new String[]{"local_file"},
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }


    /**
     * Ids of episodes whose episode_state_id equals 2, passed as a bound string argument, in
     * provider order.
     */
    public static ArrayList<String> getDownloadingEpisodeIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id"},
                "episode_state_id=?",
                new String[]{"2"},
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Maps each episode with episode_state_id 3 to its episode_local_url. The URI left-joins
     * plays. If one episode came back on several rows, HashMap.put would keep the url from the
     * last of them. A url can be null.
     */
    public static HashMap<String, String> getDownloadedEpisodeIdsLocalUrls(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{"episode_id", "episode_local_url"},
                "episode_state_id=?",
                new String[]{"3"},
                null
        );

        HashMap<String, String> array = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.put(cursor.getString(0), cursor.getString(1));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Same state filter as getDownloadedEpisodeIdsLocalUrls, but on the no-join URI and returning
     * ids only.
     */
    public static ArrayList<String> getDownloadedEpisodeIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id"},
                "episode_state_id=?",
                new String[]{"3"},
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Ids of episodes whose episode_state_id equals 1, in provider order.
     */
    public static ArrayList<String> getQueuedEpisodeIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id"},
                "episode_state_id=?",
                new String[]{"1"},
                null
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }


    /**
     * Returns episode ids from the plays table, newest play_latest_time first, capped at 200
     * entries.
     */
    public static ArrayList<String> getPlayedEpisodeIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Plays.getPlaysUri(),
                new String[]{"play_episode_id"},
                null,
                null,
                "play_latest_time DESC "
        );

        ArrayList<String> array = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            // getPosition is zero-based, so the loop reads positions 0 through 199. With 350 play
            // rows the list holds the 200 most recent ids; with 50 rows it holds all 50.
            while (!cursor.isAfterLast() && cursor.getPosition() < 200) {
                array.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }

    /**
     * Finds custom-subscription channels whose joined subscription row names this series. Only the
     * channel id is copied into each Channel; its other fields keep what the Channel constructor
     * leaves.
     */
    public static ArrayList<Channel> getSubscribedChannels(Context context, String seriesId) {
        ArrayList<Channel> channels = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelsLeftJoinSubscriptions(),
                new String[]{"channel_id", "channel_title", "series_id"},
                "channel_is_custom_subscription=? AND  series_id =?  ",
                new String[]{"1", seriesId},
                null);


        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                Channel channel = new Channel();


                channel.id = (cursor.getString(0));

                channels.add(channel);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return channels;
    }

    /**
     * Ids of channels flagged channel_is_custom_subscription = 1, in provider order.
     */
    public static ArrayList<String> getManagedChannelIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_id"},
                "channel_is_custom_subscription=?",
                new String[]{"1"},
                null);


        ArrayList<String> channelIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                channelIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return channelIds;
    }

    /**
     * Same filter as getManagedChannelIds. Each row becomes a Channel with id, slug, title and
     * short title, read by position from the four projected columns, so reordering the projection
     * means reordering these reads.
     */
    public static ArrayList<Channel> getManagedChannels(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_id", "channel_slug", "channel_title", "channel_short_title"},
                "channel_is_custom_subscription=?",
                new String[]{"1"},
                null);


        ArrayList<Channel> channels = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                Channel channel = new Channel();

                channel.id = cursor.getString(0);
                channel.slug = cursor.getString(1);
                channel.title = cursor.getString(2);
                channel.shortTitle = cursor.getString(3);

                channels.add(channel);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return channels;
    }


    public static ArrayList<String> getPlaylistsAndFileSystemPlaylistsWithAutoRemove(Context context) {
        // Matches playlists and file-system playlists with auto-remove-played set to 1. The
        // parentheses are needed because AND binds tighter than OR; without them a playlist would
        // match whatever its auto-remove flag.
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_id"},
                "( channel_type=? OR " +
                        "channel_type=? ) AND " +
                        "channel_auto_remove_played =? ",
                new String[]{"playlist", "file_system_playlist", String.valueOf(1)},
                null);


        ArrayList<String> channelIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                channelIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return channelIds;
    }


    /**
     * Episode ids in the user's play-later selection, whose channel id comes from Settings. No
     * sort is given, so the order is whatever the provider returns.
     */
    public static ArrayList<String> getPlayLaterEpisodeIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id"},
                "selections_channel_id=?",
                new String[]{Settings.getInstance(context).getUserPlayLaterChannelId()},
                null);


        ArrayList<String> episodeIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                episodeIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeIds;
    }

    /**
     * Reads selections_rank for this episode in the play-later selection. No matching row, or a
     * null cursor, gives 0. With several matching rows, the first row's rank is used.
     */
    public static int getPlayLaterRank(Context context, String episodeId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id", "selections_rank"},
                "selections_channel_id=? AND selections_episode_id =? ",
                new String[]{Settings.getInstance(context).getUserPlayLaterChannelId(), episodeId},
                null);

        int rank = 0;

        if (cursor != null && cursor.moveToFirst()) {
            // Index 1 is the rank because the projection lists the episode id first at index 0.
            rank = cursor.getInt(1);
        }

        if (cursor != null) {
            cursor.close();
        }

        return rank;
    }

    /**
     * Builds one Selection per row of the user's bookmarks selection. Each holds an Episode stub
     * with only its id. Its segments are parsed from the stored JSON by Selection.jsonToSegments.
     */
    public static ArrayList<Selection> getBookmarks(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id", "selections_segments_json"},
                "selections_channel_id =? ",
                new String[]{Settings.getInstance(context).getUserBookmarksChannelId()},
                null);


        ArrayList<Selection> bookmarks = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                Selection selection = new Selection();
                Episode episode = new Episode();
                episode.id = cursor.getString(0);
                selection.segments = Selection.jsonToSegments(cursor.getString(1));
                selection.episode = episode;

                bookmarks.add(selection);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return bookmarks;
    }

    /**
     * Episode ids in the selection whose channel id ManualDownloadsHelper gives for manual
     * downloads, one per row.
     */
    public static ArrayList<String> getManualDownloadEpisodeIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id"},
                "selections_channel_id=?",
                new String[]{ManualDownloadsHelper.getManualDownloadChannelId()},
                null);


        ArrayList<String> episodeIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                episodeIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeIds;
    }


    /**
     * Same as getManualDownloadEpisodeIds, but for the channel id ManualDownloadsHelper gives for
     * manual deletes.
     */
    public static ArrayList<String> getManualDeleteEpisodeIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id"},
                "selections_channel_id=?",
                new String[]{ManualDownloadsHelper.getManualDeleteChannelId()},
                null);


        ArrayList<String> episodeIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                episodeIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeIds;
    }

    /**
     * Episode ids in the selections of any given channel id, one per selection row and in provider
     * order.
     */
    public static ArrayList<String> getEpisodeIdsFromSelectionsForChannel(Context context, String channelId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id"},
                "selections_channel_id =? ",
                new String[]{channelId},
                null);


        ArrayList<String> episodeIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                episodeIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeIds;
    }

    // Playlists (other than bookmarks) containing the episode
    public static ArrayList<String> getEpisodeInPlaylists(Context context, String episodeId) {
        // DISTINCT in the projection makes each matching channel appear once, even if the episode
        // has several selection rows in it.
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsJoinChannelsUri(),
                new String[]{"DISTINCT channel_id"},
                "channel_type=? AND selections_episode_id =? ",
                new String[]{"playlist", episodeId},
                null);


        ArrayList<String> channelIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                // The bookmarks test runs in Java on each row after the query, through
                // ChannelUtils; the SQL alone would also return a bookmarks channel whose type is
                // playlist.
                if (!ChannelUtils.isBookmarksChannel(cursor.getString(0), context)) {
                    channelIds.add(cursor.getString(0));
                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return channelIds;
    }

    /**
     * Episode ids found in any file-system playlist, each at most once because of DISTINCT; an
     * episode in two such playlists gives [E].
     */
    public static ArrayList<String> getEpisodesFromFilesystemPlaylists(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsJoinChannelsUri(),
                new String[]{"DISTINCT selections_episode_id"},
                "channel_type =? ",
                new String[]{"file_system_playlist"},
                null);


        ArrayList<String> episodeIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                episodeIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeIds;
    }

    /**
     * Same query without DISTINCT, so an id appears once per selection row: an episode in two
     * file-system playlists gives [E, E].
     */
    public static ArrayList<String> getEpisodesFromFilesystemPlaylistsIncludeDuplicates(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsJoinChannelsUri(),
                new String[]{"selections_episode_id"},
                "channel_type =? ",
                new String[]{"file_system_playlist"},
                null);


        ArrayList<String> episodeIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                episodeIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeIds;
    }

    /**
     * Episode ids in playlist-type channels, leaving out both the user's bookmarks and plays
     * channels, whose ids Settings supplies. IS NOT is SQLite's null-aware inequality, so a
     * channel row with a NULL id is kept where != would drop it. With no DISTINCT, an episode in
     * two playlists appears twice.
     */
    public static ArrayList<String> getEpisodesFromPlaylistsExcludeBookmarks(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsJoinChannelsUri(),
                new String[]{"selections_episode_id"},
                "channel_type =? AND channel_id IS NOT ? AND channel_id IS NOT ? ",
                new String[]{"playlist",
                        Settings.getInstance(context).getUserBookmarksChannelId(),
                        Settings.getInstance(context).getUserPlaysChannelId()},
                null);


        ArrayList<String> episodeIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                episodeIds.add(cursor.getString(0));

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return episodeIds;
    }

    /**
     * True only when the first play row for the episode stores play_played = 1; no row, or a null
     * cursor, gives false.
     */
    public static boolean isPlayed(Context context, String episodeId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Plays.getPlaysUri(),
                new String[]{"play_played"},
                "play_episode_id = ? ",
                new String[]{
                        episodeId
                },
                null);

        boolean played = false;

        if (cursor != null && cursor.moveToFirst()) {
            played = cursor.getInt(0) == 1;
        }

        if (cursor != null) {
            cursor.close();
        }

        return played;
    }

    /**
     * Loads play records for a batch of episode ids into a map keyed by episode id.
     */
    public static HashMap<String, PlayRecord> getAllPlayRecords(Context context, ArrayList<String> episodeIds) {

        // Null or empty input returns null, not an empty map, so callers must null-check; this
        // also keeps an empty list from building an IN clause with nothing inside.
        if (episodeIds == null || episodeIds.size() == 0) {
            return null;
        }


        // The ids are joined into the SQL text rather than bound: ["12", "34"] becomes
        // play_episode_id IN ( 12,34 ), so SQL reads each id as written, not as a quoted string.
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Plays.getPlaysUri(),
                new String[]{"play_episode_id", "play_played", "play_latest_position"},
                "play_episode_id IN ( " + TextUtils.join(",", episodeIds) + " ) ",
                null,
                null);

        HashMap<String, PlayRecord> array = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                // Each PlayRecord gets the id, played as true only for a stored 1, and the latest
                // position as a string. A second row with the same id would replace the first in
                // the map.
                PlayRecord playRecord = new PlayRecord(cursor.getString(0), cursor.getInt(1) == 1, cursor.getString(2));
                array.put(cursor.getString(0), playRecord);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return array;
    }


    /**
     * Ids of channels whose type is not file_system_playlist; a NULL channel_type also fails !=
     * and is left out.
     */
    public static ArrayList<String> getAllExceptLocalFileSystemPlaylistsChannelIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_id"},
                "channel_type != ?",
                new String[]{"file_system_playlist"},
                null);


        ArrayList<String> channels = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                channels.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return channels;
    }

    /**
     * Runs the same series-directory query as getAllSeriesIdsFromChannel but into a HashSet, so
     * each id appears once.
     */
    public static Set<String> getAllSeriesFromChannel(Context context, String channelId) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelSeriesDirUri(channelId, context),
                new String[]{"series_id"},
                null,
                null,
                null);


        Set<String> seriesIds = new HashSet<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                seriesIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesIds;
    }

    /**
     * Builds display-ready Series objects, with image, palette and stats, for the subscribed
     * series of one channel.
     */
    public static ArrayList<Series> getSubscribedSeriesInChannel(Context context, String channelId) {
        Cursor cursor = null;
        // The id "-7" takes its own branch, which selects subscribed series whose joined channel
        // is a custom subscription. Any other id is matched against subscriptions.channel_id
        // directly.
        if("-7".equals(channelId)){
             cursor = context.getContentResolver().query(
                    ApiContract.Series.getSeriesUri(),
                    SeriesQuery.PROJECTION_SERIES_VIEW,
                    "series_is_subscribed=? AND " +
                            "channel_is_custom_subscription=?",
                    new String[]{"1", "1"},
                    null);
        }else {
             cursor = context.getContentResolver().query(
                    ApiContract.Series.getSeriesUri(),
                    SeriesQuery.PROJECTION_SERIES_VIEW,
                    "series_is_subscribed=? AND subscriptions.channel_id=?",
                    new String[]{
                            "1", channelId
                    },
                    null);
        }

        ArrayList<Series> seriesIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                Series series = new Series();

                // Columns are read through SeriesQuery's index constants, which must line up with
                // PROJECTION_SERIES_VIEW. Both branches use that projection, so one mapping serves
                // both.
                series.id = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_ID);
                series.title = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_TITLE);
                series.image = new Image();
                series.image.url = (cursor.getString(SeriesQuery.SERIES_VIEW_IMAGE_URL));
                series.image.urlBase = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_IMAGE_URL_BASE));
                series.image.suffix = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_IMAGE_SUFFIX));
                series.subscribedChannelsCount = (cursor.getInt(SeriesQuery.SERIES_VIEW_SERIES_SUBSCRIBED_COUNT));
                // isSubscribed is set directly because both branches already require
                // series_is_subscribed = 1.
                series.isSubscribed = true;
                series.relatedLookup = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_RELATED_LOOKUP));
                series.slug = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_SLUG));
                series.share = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_SHARE_URL));
                String colorOne = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_COLOR);
                String colorTwo = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_COLOR_2);
                // The palette holds the two color columns in order; an entry is null where its
                // column is NULL.
                series.image.palette= new String[]{colorOne, colorTwo};
                series.stats = new SeriesStats();
                series.stats.latestPublishedAt = cursor.getString(SeriesQuery.SERIES_VIEW_LATEST_PUBLISHED_AT);
                series.stats.earliestPublishedAt = cursor.getString(SeriesQuery.SERIES_VIEW_EARLIEST_PUBLISHED_AT);
                series.stats.averageDuration = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_AVERAGE_DURATION);
                series.stats.averageInterval = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_AVERAGE_INTERVAL);
                // contains compares with Series.equals before adding, so a series equal to one
                // already listed is skipped and the first row seen for it wins.
                if(!seriesIds.contains(series)){

                    seriesIds.add(series);

                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesIds;
    }

    /**
     * For each subscribed series with a custom-subscription channel, reads the download limit and
     * order from the joined series settings columns.
     */
    public static ArrayList<Series> getSubscribedSeriesLimitOrder(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Series.getSeriesUri(),
                new String[]{"series_id", "series_settings_download_limit", "series_settings_download_order"},
                "series_is_subscribed=? AND channel_is_custom_subscription=?",
                new String[]{"1", "1"},
                null);


        ArrayList<Series> seriesArray = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                Series series = new Series();

                // Cursor.getInt has no separate value for NULL, so the isNull checks below are
                // what tell a missing setting apart from a stored 0 limit or order.
                series.id = cursor.getString(0);
                // no series setting: unlimited (-1) and default order (0)
                series.downloadLimit = cursor.isNull(1) ? -1 : cursor.getInt(1);
                series.downloadOrder = cursor.isNull(2) ? 0 : cursor.getInt(2);

                seriesArray.add(series);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesArray;
    }

    /**
     * Keeps only series whose series_subscribed_count is above 1, mapped to that count: counts
     * A=1, B=3, C=2 give {B=3, C=2}. If one series came back on several rows, the last row's count
     * would stay.
     */
    public static HashMap<String, Integer> getSubscribedSeriesWithMultipleSubscriptionsCount(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Series.getSeriesUri(),
                new String[]{"series_id", "series_subscribed_count"},
                "series_is_subscribed=? AND channel_is_custom_subscription=?",
                new String[]{"1", "1"},
                null);


        HashMap<String, Integer> subscriptionsCounts = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                // A series with a count of 1 or less is read but not stored, so absence from the
                // map means a single subscription or none.
                int subscribedCount = cursor.getInt(1);
                if (subscribedCount > 1) {
                    subscriptionsCounts.put(cursor.getString(0), subscribedCount);
                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return subscriptionsCounts;
    }

    /**
     * Returns subscribed series that have related-series JSON, ordered newest
     * series_latest_published_at first. Only the id and the JSON are filled in.
     */
    public static ArrayList<Series> getSubscribedSeriesWithRelatedSeriesJson(Context context, String channelId, int totallSize) {
        Cursor cursor = null;
        // As in getSubscribedSeriesInChannel, "-7" filters on the custom-subscription flag and any
        // other id on subscriptions.channel_id. The ordering and the non-null JSON test are the
        // same in both branches.
        if("-7".equals(channelId)){
            cursor = context.getContentResolver().query(
                    ApiContract.Series.getSeriesUri(),
                    new String[]{
                            "series.series_id",
                            "series_related_series_json",
                    },
                    "series_is_subscribed=? AND " +
                            "channel_is_custom_subscription=?  AND " +
                            "series_related_series_json IS NOT NULL ",
                    new String[]{"1", "1"},
                    "series_latest_published_at DESC "
            );
        }else {
            cursor = context.getContentResolver().query(
                    ApiContract.Series.getSeriesUri(),
                    new String[]{
                            "series.series_id",
                            "series_related_series_json",
                    },
                    "series_is_subscribed=? AND " + "subscriptions.channel_id=? AND " +
                            "series_related_series_json IS NOT NULL ",
                    new String[]{"1", channelId},
                    "series_latest_published_at DESC "
            );

        }

        ArrayList<Series> seriesIds = new ArrayList<>();

        // rowCount counts rows scanned, not series kept, so skipped duplicates still use up the
        // limit: totallSize 4 with rows A, A, B, C gives [A, B, C]. A totallSize of 0 or less
        // returns an empty list.
        if (cursor != null && cursor.moveToFirst()) {

            // reads at most totallSize rows
            for (int rowCount = 0; !cursor.isAfterLast() && rowCount < totallSize; rowCount++) {

                Series series = new Series();

                series.id = cursor.getString(0);
                // Logs memory use and the series id for each scanned row, then the JSON length
                // when present; the JSON is kept as one whole String in the Series.
                Alog.logUsedMemorySize();
                Alog.v(TAG, "getSubscribedSeriesWithRelatedSeriesJson: SeriesId: " + series.id);
                series.relatedSeriesChannelJson = cursor.getString(1);

                if(series.relatedSeriesChannelJson != null){
                    Alog.v(TAG, "getSubscribedSeriesWithRelatedSeriesJson: bytes: " + series.relatedSeriesChannelJson.length());
                }

                // Same equals-based skip as in getSubscribedSeriesInChannel, so the first row for
                // a series is the one kept.
                if(!seriesIds.contains(series)){

                    seriesIds.add(series);

                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesIds;
    }

    /**
     * Searches subscribed series by title. A title containing dashes is split into terms that must
     * all match.
     */
    public static ArrayList<Series> getSubscribedSeriesByTitle(Context context, String title) {

        String selection = "";
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add("1");

        String[] terms;
        // title must be non-null, since contains is called on it. String.split drops trailing
        // empty strings but keeps leading and inner ones, so "a--b" gives ["a", "", "b"]. An empty
        // term turns its patterns into % and accepts any non-null title.
        if (title.contains("-")) {
            terms = title.split("-");
        } else {
            terms = new String[1];
            terms[0] = title;
        }

        for (String term : terms) {
            // Each term adds an AND group of three LIKE tests: prefix, suffix and substring. For
            // "news-daily" the arguments become ["1", "news%", "%news", "%news%", "daily%",
            // "%daily", "%daily%"], bound in the order the ? marks appear. SQLite's LIKE ignores
            // case for ASCII letters.
            selection += " AND " + "(" +
                    "series_title like ? OR " +
                    "series_title like ? OR " +
                    "series_title like ? " + ")";
            selectionArgs.add(term + "%");
            selectionArgs.add("%" + term);
            selectionArgs.add("%" + term + "%");
        }

        // The leading "1" binds series_is_subscribed, and each term group starts with AND, so the
        // groups append directly after it. Unlike most subscribed queries here, there is no
        // custom-subscription filter.
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Series.getSeriesUri(),
                SeriesQuery.PROJECTION_SERIES_VIEW,
                "series_is_subscribed=? " + selection,
                selectionArgs.toArray(new String[0]),
                null);


        ArrayList<Series> seriesArray = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                Series series = new Series();

                // Field mapping follows getSubscribedSeriesInChannel, except that relatedLookup is
                // not read here.
                series.id = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_ID);
                series.title = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_TITLE);
                series.image = new Image();
                series.image.url = (cursor.getString(SeriesQuery.SERIES_VIEW_IMAGE_URL));
                series.image.urlBase = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_IMAGE_URL_BASE));
                series.image.suffix = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_IMAGE_SUFFIX));
                series.subscribedChannelsCount = (cursor.getInt(SeriesQuery.SERIES_VIEW_SERIES_SUBSCRIBED_COUNT));
                series.isSubscribed = true;
                series.slug = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_SLUG));
                series.share = (cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_SHARE_URL));
                String colorOne = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_COLOR);
                String colorTwo = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_COLOR_2);
                series.image.palette= new String[]{colorOne, colorTwo};
                series.stats = new SeriesStats();
                series.stats.latestPublishedAt = cursor.getString(SeriesQuery.SERIES_VIEW_LATEST_PUBLISHED_AT);
                series.stats.earliestPublishedAt = cursor.getString(SeriesQuery.SERIES_VIEW_EARLIEST_PUBLISHED_AT);
                series.stats.averageDuration = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_AVERAGE_DURATION);
                series.stats.averageInterval = cursor.getString(SeriesQuery.SERIES_VIEW_SERIES_AVERAGE_INTERVAL);

                // The equals-based skip keeps the first row for each series.
                if(!seriesArray.contains(series)){
                    seriesArray.add(series);
                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesArray;
    }

    /**
     * Ids of subscribed series whose joined channel is a custom subscription. An ArrayList is
     * used, so an id would repeat if the join returned it on several rows.
     */
    public static ArrayList<String> getSubscribedSeriesIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Series.getSeriesUri(),
                new String[]{"series_id"},
                "series_is_subscribed=? AND " +
                        "channel_is_custom_subscription=?",
                new String[]{"1", "1"},
                null);


        ArrayList<String> seriesIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                seriesIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesIds;
    }


    /**
     * Ids of channels whose type is file_system_playlist, in provider order.
     */
    public static ArrayList<String> getFileSystemPlaylistsIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_id"},
                "channel_type=? ",
                new String[]{"file_system_playlist"},
                null);


        ArrayList<String> channels = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                channels.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return channels;
    }

    /**
     * Ids of channels whose type is playlist. Any bookmarks or plays channel stored with that type
     * is included too.
     */
    public static ArrayList<String> getPlaylistsIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Channels.getChannelsUri(),
                new String[]{"channel_id"},
                "channel_type=? ",
                new String[]{"playlist"},
                null);


        ArrayList<String> channels = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                channels.add(cursor.getString(0));
                cursor.moveToNext();
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        return channels;
    }

    /**
     * Every series id that has a row in the series settings table, in provider order.
     */
    public static ArrayList<String> getSeriesSettingsSeriesIds(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.SeriesSettings.getSeriesSettingsUri(),
                new String[]{"series_settings_series_id"},
                null,
                null,
                null);


        ArrayList<String> seriesIds = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                seriesIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesIds;
    }

    /**
     * Series settings with series_settings_played_until above 0, as SeriesSetting objects holding
     * the series id and that value as an int. Rows holding 0, a negative value or NULL fail the
     * SQL test.
     */
    public static ArrayList<SeriesSetting> getSeriesSettingsPlayedUntil(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.SeriesSettings.getSeriesSettingsUri(),
                new String[]{
                        "series_settings_series_id",
                        "series_settings_played_until"},
                "series_settings_played_until > 0 ",
                null,
                null);


        ArrayList<SeriesSetting> seriesSettings = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                SeriesSetting seriesSetting = new SeriesSetting();
                seriesSetting.seriesID = cursor.getString(0);
                seriesSetting.playedUntil = cursor.getInt(1);

                seriesSettings.add(seriesSetting);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return seriesSettings;
    }

    /**
     * Loads the episodes, each with its series, held in the user's plays channel selection, keyed
     * by episode id.
     */
    public static HashMap<String, Episode> getEpisodesWithPlayStatus(Context context) {

        // Two timings are logged: the query itself, then the time spent turning rows into objects.
        long starTime = System.currentTimeMillis();

        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsEpisodesSeriesUri(),
                new String[]{
                        "episode_id",
                        "episode_title",
                        "episode_duration",
                        "episode_url",
                        "episode_published_at",
                        "series.series_id",
                        "series_title",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                        "series_latest_published_at",
                        "series_average_duration",
                        "series_average_interval",
                        "series_number_of_subscriptions",
                        "series_color",
                        "series_color_2"
                },
                "selections_channel_id=?",
                new String[]{Settings.getInstance(context).getUserPlaysChannelId()},
                null);

        Alog.v(TAG, "getEpisodesWithPlayStatus: query time: " + (System.currentTimeMillis()-starTime));
        long starTimeTotall = System.currentTimeMillis();

        HashMap<String, Episode> episodes = new HashMap<>();

        if (cursor != null && cursor.moveToFirst()) {
            Alog.v(TAG, "getEpisodesWithPlayStatus: size: " + cursor.getCount());
            while (!cursor.isAfterLast()) {

                Episode episode = new Episode();

                // Columns are found by name with getColumnIndex on every row, so the projection
                // order may change, but each name here must match a projected column or the read
                // fails.
                episode.id = (cursor.getString(cursor.getColumnIndex("episode_id")));
                episode.title = (cursor.getString(cursor.getColumnIndex("episode_title")));
                episode.duration = (cursor.getString(cursor.getColumnIndex("episode_duration")));
                episode.url = (cursor.getString(cursor.getColumnIndex("episode_url")));
                episode.publishedAt = (cursor.getString(cursor.getColumnIndex("episode_published_at")));
                Series series = new Series();
                series.id                = (cursor.getString(cursor.getColumnIndex("series_id")));
                series.title = (cursor.getString(cursor.getColumnIndex("series_title")));
                series.image = new Image();
                series.image.url = (cursor.getString(cursor.getColumnIndex("series_image_url")));
                series.image.urlBase = (cursor.getString(cursor.getColumnIndex("series_image_url_base")));
                series.image.suffix = (cursor.getString(cursor.getColumnIndex("series_image_sufix")));
                String colorOne = cursor.getString(cursor.getColumnIndex("series_color"));
                String colorTwo = cursor.getString(cursor.getColumnIndex("series_color_2"));
                series.image.palette= new String[]{colorOne, colorTwo};
                series.isSubscribed = true;
                series.stats = new SeriesStats();
                series.stats.latestPublishedAt = cursor.getString(cursor.getColumnIndex("series_latest_published_at"));
                series.stats.averageDuration = cursor.getString(cursor.getColumnIndex("series_average_duration"));
                series.stats.averageInterval = cursor.getString(cursor.getColumnIndex("series_average_interval"));
                series.stats.numberOfSubscriptions = cursor.getInt(cursor.getColumnIndex("series_number_of_subscriptions"));
                episode.series = series;

                // calculate runs after episode.series is set, so it sees the series attached to
                // this episode.
                episode.calculate(context);

                // If an episode id came back on several rows, the later row's Episode replaces the
                // earlier one in the map.
                episodes.put(episode.id, episode);

                cursor.moveToNext();
            }
        }

        Alog.v(TAG, "getEpisodesWithPlayStatus: process time: " + (System.currentTimeMillis()-starTimeTotall));

        if (cursor != null) {
            cursor.close();
        }

        return episodes;
    }

    /**
     * Returns up to 10 latest episodes from subscribed series, at most one per series.
     */
    public static ArrayList<Episode> getLatest10SubscribedEpisodes(Context context) {

        // The query has no ORDER BY, so which episode counts as the first for a series depends on
        // the row order the join URI returns.
        long starTime = System.currentTimeMillis();
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Series.getSeriesJoinEpisodesUri(),
                new String[]{
                        "episode_id",
                        "episode_title",
                        "episode_duration",
                        "episode_url",
                        "episode_published_at",
                        "series.series_id",
                        "series_title",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                        "series_latest_published_at",
                        "series_average_duration",
                        "series_average_interval",
                        "series_number_of_subscriptions",
                        "series_color",
                        "series_color_2"
                },
                "series_is_subscribed=?",
                new String[]{"1"},
                null);

        Alog.v(TAG, "getLatest10SubscribedEpisodes: query time: " + (System.currentTimeMillis()-starTime));
        long starTimeTotall = System.currentTimeMillis();



        ArrayList<Episode> episodesArray = new ArrayList<>();
        ArrayList<Series> seriesArray = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            Alog.v(TAG, "getLatest10SubscribedEpisodes: size: " + cursor.getCount());
            int loadedCount = 0;
            // loadedCount rises only when an episode is added, so the scan stops after ten kept
            // episodes or at the cursor's end, whichever comes first.
            while (!cursor.isAfterLast() && loadedCount < 10) {

                Episode episode = new Episode();

                episode.id = (cursor.getString(cursor.getColumnIndex("episode_id")));
                episode.title = (cursor.getString(cursor.getColumnIndex("episode_title")));
                episode.duration = (cursor.getString(cursor.getColumnIndex("episode_duration")));
                episode.url = (cursor.getString(cursor.getColumnIndex("episode_url")));
                episode.publishedAt = (cursor.getString(cursor.getColumnIndex("episode_published_at")));
                Series series = new Series();
                series.id                = (cursor.getString(cursor.getColumnIndex("series_id")));
                series.title = (cursor.getString(cursor.getColumnIndex("series_title")));
                series.image = new Image();
                series.image.url = (cursor.getString(cursor.getColumnIndex("series_image_url")));
                series.image.urlBase = (cursor.getString(cursor.getColumnIndex("series_image_url_base")));
                series.image.suffix = (cursor.getString(cursor.getColumnIndex("series_image_sufix")));
                String colorOne = cursor.getString(cursor.getColumnIndex("series_color"));
                String colorTwo = cursor.getString(cursor.getColumnIndex("series_color_2"));
                series.image.palette= new String[]{colorOne, colorTwo};
                series.isSubscribed = true;
                series.stats = new SeriesStats();
                series.stats.latestPublishedAt = cursor.getString(cursor.getColumnIndex("series_latest_published_at"));
                series.stats.averageDuration = cursor.getString(cursor.getColumnIndex("series_average_duration"));
                series.stats.averageInterval = cursor.getString(cursor.getColumnIndex("series_average_interval"));
                series.stats.numberOfSubscriptions = cursor.getInt(cursor.getColumnIndex("series_number_of_subscriptions"));
                episode.series = series;
                episode.calculate(context);

                // A series is recorded the first time it appears, whether or not its episode was
                // added, so later rows of that series are skipped. Rows E1/S1, E2/S1, E3/S2 give
                // [E1, E3]. Both checks use equals on Series and Episode.
                if(!seriesArray.contains(series)){
                    if(!episodesArray.contains(episode)) {
                        episodesArray.add(episode);
                        loadedCount++;
                    }
                    seriesArray.add(series);
                }

                cursor.moveToNext();
            }
        }

        Alog.v(TAG, "getLatest10SubscribedEpisodes: process time: " + (System.currentTimeMillis() - starTimeTotall));

        if (cursor != null) {
            cursor.close();
        }

        return episodesArray;
    }

    /**
     * Returns one episode per series, the first row seen for each, from the given series ids, or
     * from every series when the list is null. No cap applies.
     */
    public static ArrayList<Episode> getLatestEpisodesFromSeries(Context context, ArrayList<String> seriesIds) {

        long starTime = System.currentTimeMillis();
        Cursor cursor = null;
        // A non-null list is joined unquoted into the IN clause: [7, 9] gives series.series_id IN
        // ( 7,9 ). An empty list gives an IN clause with nothing between the parentheses.
        if(seriesIds != null){
             cursor = context.getContentResolver().query(
                    ApiContract.Series.getSeriesJoinEpisodesUri(),
                    new String[]{
                            "episode_id",
                            "episode_title",
                            "episode_duration",
                            "episode_url",
                            "episode_published_at",
                            "series.series_id",
                            "series_title",
                            "series_image_url",
                            "series_image_url_base",
                            "series_image_sufix",
                            "series_latest_published_at",
                            "series_average_duration",
                            "series_average_interval",
                            "series_number_of_subscriptions",
                    },
                    "series.series_id IN ( " + TextUtils.join(",", seriesIds) + " ) ",
                    null,
                    null);

        }else {
             // With a null list there is no selection at all, so every series row from the join
             // URI is scanned.
             cursor = context.getContentResolver().query(
                    ApiContract.Series.getSeriesJoinEpisodesUri(),
                    new String[]{
                            "episode_id",
                            "episode_title",
                            "episode_duration",
                            "episode_url",
                            "episode_published_at",
                            "series.series_id",
                            "series_title",
                            "series_image_url",
                            "series_image_url_base",
                            "series_image_sufix",
                            "series_latest_published_at",
                            "series_average_duration",
                            "series_average_interval",
                            "series_number_of_subscriptions",
                    },
                    null,
                    null,
                    null);

        }

        Alog.v(TAG, "getLatestEpisodesFromSeries: query time: " + (System.currentTimeMillis()-starTime));
        long starTimeTotall = System.currentTimeMillis();



        ArrayList<Episode> episodesArray = new ArrayList<>();
        ArrayList<Series> seriesArray = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            Alog.v(TAG, "getLatestEpisodesFromSeries: size: " + cursor.getCount());

            while (!cursor.isAfterLast()) {

                Episode episode = new Episode();

                episode.id = (cursor.getString(cursor.getColumnIndex("episode_id")));
                episode.title = (cursor.getString(cursor.getColumnIndex("episode_title")));
                episode.duration = (cursor.getString(cursor.getColumnIndex("episode_duration")));
                episode.url = (cursor.getString(cursor.getColumnIndex("episode_url")));
                episode.publishedAt = (cursor.getString(cursor.getColumnIndex("episode_published_at")));
                Series series = new Series();
                series.id                = (cursor.getString(cursor.getColumnIndex("series_id")));
                series.title = (cursor.getString(cursor.getColumnIndex("series_title")));
                series.image = new Image();
                series.image.url = (cursor.getString(cursor.getColumnIndex("series_image_url")));
                series.image.urlBase = (cursor.getString(cursor.getColumnIndex("series_image_url_base")));
                series.image.suffix = (cursor.getString(cursor.getColumnIndex("series_image_sufix")));
                // This projection has no color columns, so image.palette is never set here, unlike
                // in getLatest10SubscribedEpisodes.
                series.isSubscribed = true;
                series.stats = new SeriesStats();
                series.stats.latestPublishedAt = cursor.getString(cursor.getColumnIndex("series_latest_published_at"));
                series.stats.averageDuration = cursor.getString(cursor.getColumnIndex("series_average_duration"));
                series.stats.averageInterval = cursor.getString(cursor.getColumnIndex("series_average_interval"));
                series.stats.numberOfSubscriptions = cursor.getInt(cursor.getColumnIndex("series_number_of_subscriptions"));
                episode.series = series;
                episode.calculate(context);

                // Same first-row-per-series rule as getLatest10SubscribedEpisodes but with no
                // count limit, so the list has one entry per series that has rows.
                if(!seriesArray.contains(series)){
                    if(!episodesArray.contains(episode)) {
                        episodesArray.add(episode);
                    }
                    seriesArray.add(series);
                }

                cursor.moveToNext();
            }
        }
        Alog.v(TAG, "getLatestEpisodesFromSeries: process time: " + (System.currentTimeMillis()-starTimeTotall));

        if (cursor != null) {
            cursor.close();
        }

        return episodesArray;
    }

    /**
     * Builds a Favorite for each row of the favorites table, wrapping a Channel that carries a
     * Filter.
     */
    public static ArrayList<Favorite> getAllFavorites(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Favorites.getFavoritesUri(),
                new String[]{
                        "favorites_channel_id",
                        "favorites_channel_id",
                        "favorites_channel_title",
                        "favorites_language_code",
                        "favorites_channel_title",
                        "favorites_lookup",
                },
                null,
                null,
                null);

        ArrayList<Favorite> favorites = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                // Reads are by position. Column 0 is the channel id and column 1 repeats it;
                // columns 2 and 4 both hold favorites_channel_title, 3 the language code and 5 the
                // lookup. The Channel gets the id, null and the title; the Filter gets the
                // language code, the title and the lookup.
                Channel channel = new Channel(cursor.getString(0), null, cursor.getString(2));
                channel.filter = new Filter(cursor.getString(3), cursor.getString(4), cursor.getString(5));
                favorites.add(new Favorite(channel));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return favorites;
    }

}
