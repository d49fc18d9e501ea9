/*
 * Builds the list of episodes that should be downloaded and the list of downloaded episodes whose
 * files should be kept, then uses them to move episodes between download states and to delete
 * files. getAllEpisodesForDownload and getDownloadsToKeep call the same sources in the same order:
 * manual downloads, play later, your channel, other playlists and optionally each subscribed
 * series. They go through addEpisodesToDownload or addLatestDownloadedEpisodesToKeep, which merge
 * repeats using EpisodeToDownload equality and finally drop manually deleted ids. prepareEpisodes
 * turns the first list into queued, cloud and downloaded states through the update helpers, which
 * each write one episode row through the ContentResolver. The delete methods check files or
 * downloaded rows against these lists and the playing episode, then notify observers. No state is
 * kept between calls; Settings, the provider and the disk are read fresh each time.
 */
package fm.player.downloads.downloadmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import fm.player.App;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadUtils;
import fm.player.downloads.EpisodeToDownload;
import fm.player.mediaplayer.utils.Mp3Reader;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;
import fm.player.utils.IOHelper;
import fm.player.utils.NumberUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Helper methods and priority determination for downloading
 */
public class DownloadServiceHelper {
    private static final String TAG = DownloadServiceHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Source identifiers passed as the priority argument. Each one picks both the
     * download-conditions value and the query used in addEpisodesToDownload and
     * addLatestDownloadedEpisodesToKeep. List order comes from the order in which callers pass
     * them, not from these numbers.
     */
    private static final int MANUAL_DOWNLOADS = 0;
    private static final int PLAY_LATER = 1;
    private static final int YOUR_CHANNEL = 2;
    private static final int SUBSCRIPTION_PER_SERIES = 3;
    private static final int PLAYLIST = 4;

    /**
     * Returns episodes in insertion order: manual downloads first, then play later, your channel,
     * other playlists and per-series subscriptions. An episode returned again by a later source
     * keeps its first position and only gains that source's conditions.
     */
    public static ArrayList<EpisodeToDownload> getAllEpisodesForDownload(Context context) {
        // get all episodes for download sorted by their priority and not played
        ArrayList<EpisodeToDownload> episodesToDownload = new ArrayList<>();

        // A logged-out user gets an empty list. prepareEpisodes then finds every queued, error and
        // downloading episode missing from it and sets them all back to cloud.
        if (!Settings.getInstance(context).isLoggedIn()) {
            return episodesToDownload;
        }

        // 1. add data from MANUAL_DOWNLOADS
        addEpisodesToDownload(context, episodesToDownload, MANUAL_DOWNLOADS, null, null);

        // 2. add data from PLAY_LATER
        addEpisodesToDownload(context, episodesToDownload, PLAY_LATER, null, null);

        // 3. add all from YOUR_CHANNEL
        addEpisodesToDownload(context, episodesToDownload, YOUR_CHANNEL, null, null);

        // Every playlist id known to QueryHelper, which can include the play later channel.
        ArrayList<String> playlistIds = QueryHelper.getPlaylistsIds(context);
        // play later is handled separately
        String userPlayLaterChannelId = Settings.getInstance(context).getUserPlayLaterChannelId();
        // Play later was already added with its own setting-based limit and conditions. Removing
        // its id keeps it from being queried a second time as an ordinary playlist. remove(Object)
        // drops only the first equal entry and does nothing if the id is absent.
        playlistIds.remove(userPlayLaterChannelId);
        for (String playlistId: playlistIds) {
            addEpisodesToDownload(context, episodesToDownload, PLAYLIST, playlistId, null);
        }

        // Per-series subscription downloads are added only when this setting is on. Otherwise
        // subscribed series add nothing here beyond the your-channel query.
        boolean perChannelDownloads = Settings.getInstance(context).isDownloadPerSeriesEnabled();
        if (perChannelDownloads) {

            // Each Series carries its own downloadLimit and downloadOrder, which
            // addEpisodesToDownload reads to build that series' query.
            ArrayList<Series> allSubscribedSeriesIds = QueryHelper.getSubscribedSeriesLimitOrder(context);
            // Start time is used only for the timing log after the loop.
            long timeToAddOneSerie = System.currentTimeMillis();
            for (Series series : allSubscribedSeriesIds) {
                addEpisodesToDownload(context, episodesToDownload, SUBSCRIPTION_PER_SERIES, null, series);
            }

            Alog.v(TAG, "getAllEpisodesForDownload: test time to add all: " + (System.currentTimeMillis() - timeToAddOneSerie) + "ms");
        }

        // Filtering runs last, so an episode the user deleted by hand is dropped no matter which
        // source or sources added it.
        episodesToDownload = removeManualDeleteEpisodes(context, episodesToDownload);

        return episodesToDownload;
    }

    /**
     * Filters the given list in place and returns that same list object. The iterator's remove is
     * used so that entries can be deleted during the loop without a
     * ConcurrentModificationException. An empty list skips the query entirely.
     */
    private static ArrayList<EpisodeToDownload> removeManualDeleteEpisodes(Context context, ArrayList<EpisodeToDownload> episodesToDownload) {
        if (!episodesToDownload.isEmpty()) {
            ArrayList<String> manualDeletEpisodesIds = QueryHelper.getManualDeleteEpisodeIds(context);

            Iterator<EpisodeToDownload> epIterator = episodesToDownload.iterator();
            while (epIterator.hasNext()) {
                // contains on an ArrayList is a linear scan, so the cost grows with the list size
                // times the number of manually deleted ids.
                if (manualDeletEpisodesIds.contains(epIterator.next().episodeId)) {
                    epIterator.remove();
                }
            }
        }

        return episodesToDownload;
    }

    /**
     * Runs one source query and appends each unplayed row as an EpisodeToDownload that carries
     * this source's download conditions. If a row is already present by equals, its conditions are
     * merged into the existing entry and setManualDownload is called on it with this source's
     * starred value. channelId is read only for PLAYLIST and series only for
     * SUBSCRIPTION_PER_SERIES; series must be non-null there because its fields are dereferenced.
     */
    private static void addEpisodesToDownload(Context context, ArrayList<EpisodeToDownload> episodesToDownload, int priority, String channelId, Series series) {
        // Stays 0 when the priority matches no case or when the playlist channel row is missing.
        int conditions = 0;

        switch (priority) {
            case MANUAL_DOWNLOADS:
                // Manual downloads use a fixed conditions value instead of one read from Settings.
                conditions = 4;
                break;
            case PLAY_LATER:
                conditions = Settings.getInstance(context).getDownloadPlayLater();
                break;
            case SUBSCRIPTION_PER_SERIES:
                conditions = Settings.getInstance(context).getDownloadSubscriptions();
                break;
            case YOUR_CHANNEL:
                // Your channel shares the subscriptions download-conditions setting with
                // per-series downloads.
                conditions = Settings.getInstance(context).getDownloadSubscriptions();
                break;
            case PLAYLIST:
                // A playlist's conditions come from its own channel row. If the cursor is null or
                // empty, conditions keeps its value of 0.
                Cursor playlistCursor = context.getContentResolver().query(ApiContract.Channels.getChannelUri(channelId), new String[]{"channel_download_conditions"}, null, null, null);
                if (playlistCursor != null && playlistCursor.moveToFirst()) {
                    conditions = playlistCursor.getInt(0);
                }

                // The cursor is closed whether or not a row was read, so it never leaks.
                if (playlistCursor != null) {
                    playlistCursor.close();
                }
                break;
        }

        Uri uri;
        String selection;
        String[] selectionArgs;
        String order;
        // True only for manual downloads. It becomes the manual-download flag on every entry this
        // call creates or merges.
        boolean starred = false;

        // The projection must hold every column that helperCursorToEpisodeToDownload and the loop
        // below read. getColumnIndex returns -1 for a missing column, and reading at -1 fails.
        String[] projection = new String[]{"episode_id", "episode_title", "episode_state_id", "episode_url",
                "episode_download_retry_count", "play_played", "episode_local_url", "series_image_url", "series_image_url_base", "series_image_sufix",
                "episode_series_id", "series_fetch_confidence", "episode_published_at"};

        // Remains null when a source's keep-offline count is not positive, and then the method
        // adds nothing.
        Cursor cursor = null;
        switch (priority) {
            case MANUAL_DOWNLOADS:
                starred = true;
                selection = "selections_channel_id=?";
                // Unlike the other sources, this query has no limit parameter, so every row of
                // this selection channel is returned in rank order.
                selectionArgs = new String[]{"-4"};
                order = "selections_rank DESC ";
                uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();

                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, order);
                break;

            case PLAY_LATER:
                // A count of zero or less switches play later off as a download source.
                int keepOfflineCountPlayLater = Settings.getInstance(context).getKeepOfflineCountPlayLater();
                if (keepOfflineCountPlayLater > 0) {
                    selection = "selections_channel_id=?";
                    selectionArgs = new String[]{
                            Settings.getInstance(context).getUserPlayLaterChannelId()
                    };
                    // Rank decides first, and newer publish times break ties. CAST makes the
                    // comparison numeric, so 1000 sorts above 999 even though the column is read
                    // as a string.
                    order = "selections_rank DESC , CAST (episode_published_at as number)  DESC ";
                    uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();
                    // The keep-offline count is passed to the provider as a limit query parameter
                    // on the URI, which caps the rows returned.
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCountPlayLater)).build();

                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, order);
                }

                break;

            case YOUR_CHANNEL:

                int keepOfflineCountYourChannel = 0;

                // Your channel counts only when per-list downloads are enabled. Otherwise its
                // count stays 0 and no query runs.
                boolean isPerListSet = Settings.getInstance(context).isDownloadPerListEnabled();
                if (isPerListSet) {
                    keepOfflineCountYourChannel = Settings.getInstance(context).getKeepOfflineCountYourChannel();
                }

                if (keepOfflineCountYourChannel > 0) {
                    String query_SELECTION_IS_SUBSCRIBED = "series_is_subscribed=? ";
                    String[] query_SELECTION_IS_SUBSCRIBED_params = new String[1];
                    query_SELECTION_IS_SUBSCRIBED_params[0] = "1";
                    // No sort order is given, so which subscribed episodes fill the limit depends
                    // on the provider's default row order.
                    String query_ORDER = null;
                    uri = ApiContract.Episodes.getEpisodesUri();
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCountYourChannel)).build();

                    cursor = context.getContentResolver().query(uri, projection, query_SELECTION_IS_SUBSCRIBED, query_SELECTION_IS_SUBSCRIBED_params, query_ORDER);

                }

                break;

            case SUBSCRIPTION_PER_SERIES:
                // A series' own downloadLimit of 0 or more overrides the global per-series
                // setting. For example, a series limit of 0 switches that series off even when the
                // global value is 5, while -1 falls back to the global value.
                int keepOfflineCount = series.downloadLimit >= 0 ? series.downloadLimit : Settings.getInstance(context).getKeepOfflineSubscriptionsPerSeries();
                if (keepOfflineCount > 0) {

                    // This URI left-joins plays, so play_played is NULL for episodes with no play
                    // row. The played filter below relies on that.
                    uri = ApiContract.Episodes.getEpisodesLeftJoinPlaysUri();
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCount))
                            .build();
                    String query_ORDER = null;

                    // orders 1 and 3 take only unplayed episodes
                    int orderValue = series.downloadOrder;
                    String playedCondition = "";
                    switch (orderValue) {
                        case 1:
                            // A row counts as unplayed when play_played is 0, or when it has no
                            // play row and was published after the series' played-until mark (or
                            // the series has no mark). For example, with a mark of 1000, an
                            // episode published at 900 with no play row is excluded.
                            playedCondition = " AND ( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
                        case 0:
                            query_ORDER = "CAST (episode_published_at as number)  DESC";
                            break;
                        case 3:
                            playedCondition = " AND ( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
                        case 2:
                            query_ORDER = "CAST (episode_published_at as number)  ASC";
                            break;
                    }

                    // playedCondition starts with " AND", so when it is empty the selection is
                    // just the series id filter.
                    cursor = context.getContentResolver().query(uri, projection, "episode_series_id=? " + playedCondition, new String[]{series.id}, query_ORDER);
                }

                break;

            case PLAYLIST:
                // Becomes true only when the channel row exists; it is turned off again below if
                // the stored limit is not positive.
                boolean shouldAddToQueue = false;

                int keepOfflineCountPlaylists = 0;
                Cursor playlistLimitCursor = context.getContentResolver().query(ApiContract.Channels.getChannelUri(channelId), new String[]{"channel_download_limit"}, null, null, null);
                if (playlistLimitCursor != null && playlistLimitCursor.moveToFirst()) {
                    keepOfflineCountPlaylists = playlistLimitCursor.getInt(0);
                    shouldAddToQueue = true;
                }

                if (playlistLimitCursor != null) {
                    playlistLimitCursor.close();
                }

                // A missing row and a stored limit of 0 or less both mean this playlist is not
                // downloaded.
                if (keepOfflineCountPlaylists <= 0) {
                    shouldAddToQueue = false;
                }

                if (shouldAddToQueue) {
                    selection = "selections_channel_id=?";
                    selectionArgs = new String[]{
                            channelId
                    };
                    // Same ordering as play later: rank first, then newest publish time.
                    order = "selections_rank DESC , CAST (episode_published_at as number)  DESC ";
                    uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCountPlaylists)).build();

                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, order);
                    Alog.v(TAG, "addEpisodesToDownload: ");
                }

                break;
        }

        // Each row goes through the played check before it is converted, so played episodes never
        // enter the list and prepareEpisodes will not queue them.
        if (cursor != null && cursor.moveToFirst()) {
            // Column indices are looked up once, before the loop, instead of on every row.
            int iMarkedPlayed = cursor.getColumnIndex("play_played");
            int iPublished = cursor.getColumnIndex("episode_published_at");
            int iSeriesId = cursor.getColumnIndex("episode_series_id");

            while (!cursor.isAfterLast()) {
                String published = cursor.getString(iPublished);
                String seriesId = cursor.getString(iSeriesId);
                boolean markedPlayed = false;
                // An explicit play_played of 1 wins. MemCache counts only when play_played is
                // NULL, so an explicit 0 means unplayed even if MemCache reports the episode as
                // played. MemCache is still called for such rows because it comes first in the &&,
                // but its result is not used.
                if (cursor.getInt(iMarkedPlayed) == 1) {
                    markedPlayed = true;
                } else if (MemCache.isEpisodeMarkedPlayed(context, seriesId, NumberUtils.parseInt(published)) && cursor.isNull(iMarkedPlayed)) {
                    markedPlayed = true;
                }

                if (!markedPlayed) {

                    EpisodeToDownload episodeToDownload;

                    episodeToDownload = helperCursorToEpisodeToDownload(context, cursor, starred);
                    episodeToDownload.addDownloadCondition(conditions);
                    // Duplicates are detected with EpisodeToDownload.equals, which is what merges
                    // one episode found by several sources into a single entry.
                    if (!episodesToDownload.contains(episodeToDownload)) {
                        episodesToDownload.add(episodeToDownload);
                    } else {
                        // indexOf is another linear scan; the existing entry keeps its position
                        // and only gains these conditions.
                        episodesToDownload.get(episodesToDownload.indexOf(episodeToDownload)).addDownloadCondition(conditions);
                        episodesToDownload.get(episodesToDownload.indexOf(episodeToDownload)).setManualDownload(starred);
                    }
                }

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Adds latest downloaded episodes that should be kept, so their files are not deleted.
     */
    private static void addLatestDownloadedEpisodesToKeep(Context context, ArrayList<EpisodeToDownload> episodesToDownload, int priority, String channelId, Series series) {

        // Same structure as addEpisodesToDownload, but every query also requires episode_state_id
        // 3 (downloaded), so only files that already exist on the device become keep candidates.
        // No download conditions are attached to the entries.
        Uri uri;
        String selection;
        String[] selectionArgs;
        // Newest-first default. It stays in effect for per-series queries whose downloadOrder is
        // outside 0 to 3, because query_ORDER starts from it.
        String order = "CAST (episode_published_at as number)  DESC ";
        boolean starred = false;

        String[] projection = new String[]{
                "episode_id",
                "episode_title",
                "episode_state_id",
                "episode_url",
                "episode_download_retry_count",
                "play_played",
                "episode_local_url",
                "series_image_url",
                "series_image_url_base",
                "series_image_sufix",
                "episode_series_id",
                "series_fetch_confidence",
                "episode_published_at"
        };

        Cursor cursor = null;
        switch (priority) {
            case MANUAL_DOWNLOADS:
                starred = true;
                // Manual downloads are kept without a limit, in rank order.
                selection = "episode_state_id=? AND selections_channel_id=?";
                selectionArgs = new String[]{
                        "3",
                        "-4"
                };
                order = "selections_rank DESC ";
                uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();

                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, order);
                break;

            case PLAY_LATER:
                int keepOfflineCountPlayLater = Settings.getInstance(context).getKeepOfflineCountPlayLater();
                if (keepOfflineCountPlayLater > 0) {
                    selection = "episode_state_id=? AND selections_channel_id=?";
                    selectionArgs = new String[]{
                            "3",
                            Settings.getInstance(context).getUserPlayLaterChannelId()
                    };
                    uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();
                    // Rank only, without the publish-time tie-break used when choosing episodes to
                    // download.
                    order = "selections_rank DESC ";
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCountPlayLater)).build();

                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, order);
                }

                break;

            case YOUR_CHANNEL:

                int keepOfflineCountYourChannel = 0;

                boolean isPerListSet = Settings.getInstance(context).isDownloadPerListEnabled();
                if (isPerListSet) {
                    keepOfflineCountYourChannel = Settings.getInstance(context).getKeepOfflineCountYourChannel();
                }

                // Same gate as in addEpisodesToDownload: per-list must be enabled and the count
                // must be positive.
                if (keepOfflineCountYourChannel > 0) {

                    String query_SELECTION_IS_SUBSCRIBED = "episode_state_id=? AND series_is_subscribed=? ";
                    String[] query_SELECTION_IS_SUBSCRIBED_params = new String[2];

                    query_SELECTION_IS_SUBSCRIBED_params[0] = "3";
                    query_SELECTION_IS_SUBSCRIBED_params[1] = "1";

                    String query_ORDER = null;
                    // Here your-channel rows are ordered newest first, whereas the download query
                    // gives no order.
                    query_ORDER = "CAST (episode_published_at as number)  DESC ";

                    uri = ApiContract.Episodes.getEpisodesUri();
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCountYourChannel)).build();

                    cursor = context.getContentResolver().query(uri, projection, query_SELECTION_IS_SUBSCRIBED, query_SELECTION_IS_SUBSCRIBED_params, query_ORDER);

                }

                break;

            case SUBSCRIPTION_PER_SERIES:
                // Same override as in addEpisodesToDownload: a series limit of 0 or more wins, and
                // a negative value falls back to the global setting.
                int keepOfflineCount = series.downloadLimit >= 0 ? series.downloadLimit : Settings.getInstance(context).getKeepOfflineSubscriptionsPerSeries();
                if (keepOfflineCount > 0) {

                    uri = ApiContract.Episodes.getEpisodesLeftJoinPlaysUri();
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCount))
                            .build();
                    String query_SELECTION_SERIES_ID;
                    String[] query_SELECTION_SERIES_ID_params;
                    String query_ORDER = order;

                    // orders 1 and 3 take only unplayed episodes
                    int orderValue = series.downloadOrder;
                    String playedCondition = "";
                    switch (orderValue) {
                        case 1:
                            // This unplayed filter looks only at play_played and leaves out the
                            // series played-until check used in addEpisodesToDownload. A
                            // downloaded episode older than that mark but with no play row can
                            // therefore still be kept.
                            playedCondition = " AND ( play_played IS NULL OR play_played IS 0 )";
                        case 0:
                            query_ORDER = "CAST (episode_published_at as number)  DESC";
                            break;
                        case 3:
                            playedCondition = " AND ( play_played IS NULL OR play_played IS 0 )";
                        case 2:
                            query_ORDER = "CAST (episode_published_at as number)  ASC";
                            break;
                    }
                    // The state filter comes before playedCondition, which supplies its own
                    // leading " AND" or is empty.
                    query_SELECTION_SERIES_ID = "episode_series_id=?  AND episode_state_id=?" + playedCondition;
                    query_SELECTION_SERIES_ID_params = new String[2];


                    query_SELECTION_SERIES_ID_params[0] = series.id;
                    query_SELECTION_SERIES_ID_params[1] = "3";

                    cursor = context.getContentResolver().query(uri, projection, query_SELECTION_SERIES_ID, query_SELECTION_SERIES_ID_params, query_ORDER);
                }

                break;
            case PLAYLIST:
                boolean shouldAddToQueue = false;

                int keepOfflineCountPlaylists = 0;
                Cursor playlistLimitCursor = context.getContentResolver().query(ApiContract.Channels.getChannelUri(channelId), new String[]{"channel_download_limit"}, null, null, null);
                if (playlistLimitCursor != null && playlistLimitCursor.moveToFirst()) {
                    keepOfflineCountPlaylists = playlistLimitCursor.getInt(0);
                    shouldAddToQueue = true;
                }

                if (playlistLimitCursor != null) {
                    playlistLimitCursor.close();
                }

                // A missing channel row or a limit of 0 or less means no file of this playlist is
                // protected by it.
                if (keepOfflineCountPlaylists <= 0) {
                    shouldAddToQueue = false;
                }

                if (shouldAddToQueue) {
                    selection = "episode_state_id=? AND selections_channel_id=?";
                    selectionArgs = new String[]{
                            "3",
                            channelId
                    };
                    order = "selections_rank DESC ";
                    uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();
                    uri = uri.buildUpon()
                            .appendQueryParameter("limit", String.valueOf(keepOfflineCountPlaylists)).build();

                    cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, order);
                    Alog.v(TAG, "addLatestDownloadedEpisodesToKeep: ");
                }

                break;
        }

        // Unlike addEpisodesToDownload, rows here are not checked for played status and get no
        // conditions. Each row just marks its episode as one to keep.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                EpisodeToDownload episodeToDownload;

                episodeToDownload = helperCursorToEpisodeToDownload(context, cursor, starred);

                if (!episodesToDownload.contains(episodeToDownload)) {
                    episodesToDownload.add(episodeToDownload);
                } else {
                    // For an entry already in the list, only the manual flag is touched.
                    episodesToDownload.get(episodesToDownload.indexOf(episodeToDownload)).setManualDownload(starred);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Converts the cursor's current row into an EpisodeToDownload without moving the cursor. The
     * cursor must expose all thirteen columns looked up below. The played flag follows the same
     * rule as addEpisodesToDownload, and the stored local path is copied into fileName.
     */
    private static EpisodeToDownload helperCursorToEpisodeToDownload(Context context, Cursor cursor, boolean starred) {
        int iId = cursor.getColumnIndex("episode_id");
        int iTitle = cursor.getColumnIndex("episode_title");
        int iState = cursor.getColumnIndex("episode_state_id");
        int iMarkedPlayed = cursor.getColumnIndex("play_played");
        int iUrl = cursor.getColumnIndex("episode_url");
        int iLocalUrl = cursor.getColumnIndex("episode_local_url");
        int iSeriesImage = cursor.getColumnIndex("series_image_url");
        int iSeriesImageBase = cursor.getColumnIndex("series_image_url_base");
        int iSeriesImageSufix = cursor.getColumnIndex("series_image_sufix");
        int iSeriesId = cursor.getColumnIndex("episode_series_id");
        int iRetry = cursor.getColumnIndex("episode_download_retry_count");
        int iSeriesFetchConfidence = cursor.getColumnIndex("series_fetch_confidence");
        int iPublished = cursor.getColumnIndex("episode_published_at");

        String episodeId = cursor.getString(iId);
        String title = cursor.getString(iTitle);
        int state = cursor.getInt(iState);
        String url = cursor.getString(iUrl);
        String seriesImageUrl = cursor.getString(iSeriesImage);
        String seriesImageUrlBase = cursor.getString(iSeriesImageBase);
        String seriesId = cursor.getString(iSeriesId);
        String seriesImageSufix = cursor.getString(iSeriesImageSufix);
        int retryCount = cursor.getInt(iRetry);
        int seriesFetchConfidence = cursor.getInt(iSeriesFetchConfidence);
        String published = cursor.getString(iPublished);
        boolean markedPlayed = false;
        // play_played 1 wins; MemCache is consulted only when the column is NULL, so an explicit 0
        // stays unplayed.
        if (cursor.getInt(iMarkedPlayed) == 1) {
            markedPlayed = true;
        } else if (MemCache.isEpisodeMarkedPlayed(context, seriesId, NumberUtils.parseInt(published)) && cursor.isNull(iMarkedPlayed)) {
            markedPlayed = true;
        }

        EpisodeToDownload episode = new EpisodeToDownload(episodeId, title, state, markedPlayed, url, seriesImageUrl, seriesImageUrlBase, seriesImageSufix, seriesId, retryCount, seriesFetchConfidence);

        // add file name to episode
        String fileName = cursor.getString(iLocalUrl);
        // episode_local_url is copied as is, so it can be null for episodes that were never
        // downloaded.
        episode.fileName = fileName;

        // The caller's starred value becomes the entry's manual-download flag.
        episode.setManualDownload(starred);
        return episode;
    }

    /**
     * Deletes files in the download folder that are not referenced by any queued, downloading,
     * downloaded or pending delete episode.
     */
    public static void deleteFilesWithoutEpisodeReference(Context context) {
        // The whole scan is inside one try. Any exception, such as Arrays.asList throwing because
        // listFiles returned null, skips all deletion, but the notifications after the catch still
        // run.
        try {

            File downloadPathFile = new File(IOHelper.getDownloadEpisodesPath(context));

            if (downloadPathFile.exists() && downloadPathFile.isDirectory()) {
                // get all files in download folder
                List<File> listFiles = Arrays.asList(downloadPathFile.listFiles());
                ArrayList<String> filesPreparedForDeletion = new ArrayList<String>();

                for (File f : listFiles) {
                    // Paths from getPath are later compared with episode_local_url strings by
                    // exact equality, so a file is spared only when the stored path is the same
                    // string.
                    filesPreparedForDeletion.add(f.getPath());
                }

                // iterate through all episodes whose files should exist so they are not deleted
                Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                        new String[]{
                                "episode_id",
                                "episode_local_url",
                                "episode_state_id",
                                "episode_title",
                        },
                        "episode_state_id=? OR episode_state_id=? OR episode_state_id=? OR episode_state_id=?",
                        new String[]{"3", "2", "1", "4"}, // 3-downloaded, 2-downloading, 1-queued 4-pending delete
                        null);

                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String localUrl = cursor.getString(1);

                        // remove(Object) removes the first equal path; a null or unknown localUrl
                        // removes nothing.
                        filesPreparedForDeletion.remove(localUrl);

                        cursor.moveToNext();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                for (String deleteOldEpisodeFilePath : filesPreparedForDeletion) {

                    Alog.addLogMessage(TAG, "Delete file without episode. File: " + deleteOldEpisodeFilePath);

                    File deleteOldEpisodeFilePathFile = new File(deleteOldEpisodeFilePath);
                    // The existence check skips paths that disappeared after the folder was
                    // listed.
                    if (deleteOldEpisodeFilePathFile.exists()) {
                        // do not delete the compressed folder
                        if (!"compressed".equals(deleteOldEpisodeFilePathFile.getName().toLowerCase())) {
                            Alog.addLogMessage(TAG, "Delete old downloaded recursive: " + deleteOldEpisodeFilePathFile.getName());
                            // The recursive delete is passed ".nomedia" as the file name to
                            // ignore.
                            FileUtils.deleteRecursiveIgnoreFile(deleteOldEpisodeFilePathFile, ".nomedia");
                        }
                    }

                }
            }
        } catch (Exception e) {
        }

        // Observers of episodes, channels, series and selections are notified even when nothing
        // was deleted or the scan threw.
        context.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
    }

    /**
     * Deletes files of downloaded episodes that are not among the downloads to keep.
     */
    public static void deleteOldDownloadedEpisodes(Context context) {
        // For each downloaded episode not in getDownloadsToKeep, deletes its file and sets the row
        // back to cloud. The episode that is playing from a local file is only marked pending
        // delete.
        Cursor cursor;

        Alog.addLogMessage(TAG, "Delete old downloaded episode files");

        // iterate through all downloaded episodes
        cursor = context.getContentResolver().query(ApiContract.Episodes.getDownloadedEpisodesUri(), new String[]{
                "episode_id",
                "episode_local_url"
        }, null, null, null);


        if (cursor != null && cursor.moveToFirst()) {
            // The keep list is built only when at least one downloaded row exists, which avoids
            // running all the source queries for nothing.
            ArrayList<EpisodeToDownload> filesForKeep = getDownloadsToKeep(context);
            while (!cursor.isAfterLast()) {
                // Entry built from the id alone; the keep check relies on EpisodeToDownload.equals
                // to match it against the full entries in the keep list.
                EpisodeToDownload episiodeFromDatabase = new EpisodeToDownload(cursor.getString(0));
                if (!filesForKeep.contains(episiodeFromDatabase)) {

                    // The playing episode is looked up again for every row that is to be removed.
                    EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(context);
                    String currentlyPlayingEpisodeId = null;
                    if (episodeHelper != null && episodeHelper.isStoredLocaly()) {
                        currentlyPlayingEpisodeId = episodeHelper.getEpisodeId();
                    }

                    // The playing file is not deleted; pending-delete state is set instead. If
                    // prepareEpisodes later finds the episode in the download list again, it sets
                    // the episode back to downloaded.
                    if (!TextUtils.isEmpty(currentlyPlayingEpisodeId) && currentlyPlayingEpisodeId.equals(cursor.getString(0))) {
                        Alog.addLogMessage(TAG, "Can't delete file. Episode is playing now");
                        updatePendingDelete(context, cursor.getString(0));
                    } else {
                        String fileLocation = cursor.getString(1);

                        if (!TextUtils.isEmpty(fileLocation) && !TextUtils.isEmpty(fileLocation)) {
                            File fileToDelete = new File(fileLocation);
                            if (fileToDelete.exists()) {
                                // The media store entry is removed first, while the file still
                                // exists at that path.
                                DownloadUtils.removeFileFromMediaStore(context, fileToDelete.getAbsolutePath());
                                Alog.addLogMessage(TAG, "Delete file old file: " + fileToDelete.getPath());
                                fileToDelete.delete();
                            }
                            // The row goes to cloud even if the file was already gone, as long as
                            // a path was stored. A row with an empty path stays downloaded.
                            updateEpisodeCloud(context, cursor.getString(0));
                        }
                    }
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        context.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
    }

    /**
     * Mirrors getAllEpisodesForDownload source by source, but with the downloaded-only queries and
     * without the login check. Every downloaded episode missing from the result can be deleted by
     * deleteOldDownloadedEpisodes.
     */
    private static ArrayList<EpisodeToDownload> getDownloadsToKeep(Context context) {
        ArrayList<EpisodeToDownload> filesForKeep = new ArrayList<EpisodeToDownload>();
        addLatestDownloadedEpisodesToKeep(context, filesForKeep, MANUAL_DOWNLOADS, null, null);
        addLatestDownloadedEpisodesToKeep(context, filesForKeep, PLAY_LATER, null, null);
        addLatestDownloadedEpisodesToKeep(context, filesForKeep, YOUR_CHANNEL, null, null);

        ArrayList<String> playlistIds = QueryHelper.getPlaylistsIds(context);
        // play later is handled separately
        String userPlayLaterChannelId = Settings.getInstance(context).getUserPlayLaterChannelId();
        // Play later is kept through its own query above, not as an ordinary playlist.
        playlistIds.remove(userPlayLaterChannelId);
        for (String playlistId: playlistIds) {
            addLatestDownloadedEpisodesToKeep(context, filesForKeep, PLAYLIST, playlistId, null);
        }

        boolean perChannelDownloads = Settings.getInstance(context).isDownloadPerSeriesEnabled();
        if (perChannelDownloads) {
            ArrayList<Series> allSubscribedSeriesIds = QueryHelper.getSubscribedSeriesLimitOrder(context);

            long timeToAddOneSerie = System.currentTimeMillis();
            for (Series series : allSubscribedSeriesIds) {
                addLatestDownloadedEpisodesToKeep(context, filesForKeep, SUBSCRIPTION_PER_SERIES, null, series);
            }

            Alog.v(TAG, "getDownloadsToKeep: test time to add all: " + (System.currentTimeMillis() - timeToAddOneSerie) + "ms");
        }

        // Manually deleted ids are dropped here too, so their files become eligible for deletion
        // even if a source would keep them.
        filesForKeep = removeManualDeleteEpisodes(context, filesForKeep);

        return filesForKeep;
    }

    /**
     * Returns the ids of channels flagged as custom subscriptions, leaving out the user's prime
     * channel. The list is empty when the cursor is null or has no rows.
     */
    private static ArrayList<String> getAllCustomSubscriptionChannelsIds(Context context) {
        ArrayList<String> channelIds = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri channelsUri = ApiContract.Channels.getChannelsUri();
        String userPrimeChannelId = Settings.getInstance(context).getUserPrimeChannelId();
        Cursor cursor = contentResolver.query(channelsUri, new String[]{"channel_id"},
                "channel_is_custom_subscription=? AND channels.channel_id!=?", new String[]{"1", userPrimeChannelId},
                null);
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
     * Update all data about downloads size to shared preferences
     */
    public static void updateDownloadsSize(Context context) {
        // Stores in shared preferences the number of downloaded rows and the total byte size of
        // their files.
        Cursor cursor;
        int count = 0;
        long size = 0;

        Alog.addLogMessage(TAG, "Calculate and save files size of downloads");

        cursor = context.getContentResolver().query(ApiContract.Episodes.getDownloadedEpisodesUri(), new String[]{"episode_local_url"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // count is the number of downloaded rows, including rows whose path is empty or whose
            // file is missing, while size adds only existing files. For example, three rows with
            // one missing file give a count of 3 and the size of two files.
            count = cursor.getCount();
            while (!cursor.isAfterLast()) {
                String filePath = cursor.getString(0);

                if (!TextUtils.isEmpty(filePath)) {
                    File downloadedFileIfExist = new File(filePath);

                    if (downloadedFileIfExist.exists()) {
                        size = size + downloadedFileIfExist.length();
                    }
                }

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        SharedPreferences.Editor editor = App.getSharedPreferences(context).edit();
        editor.putLong("VALUE_DOWNLOADS_SIZE_BYTES", size);
        editor.putInt("VALUE_DOWNLOADS_COUNT", count);
        // commit writes synchronously, so the values are saved before this method returns.
        editor.commit();
    }

    public static void updateDuration(Context context) {
        Cursor cursor;
        Alog.addLogMessage(TAG, "Calculate and update duration of downloaded episodes");

        // Only downloaded episodes whose duration is still NULL are read, so rows that already
        // have a duration are not parsed again.
        cursor = context.getContentResolver().query(ApiContract.Episodes.getDownloadedEpisodesUri(), new String[]{
                        "episode_id",
                        "episode_local_url",
                },
                "episode_duration IS NULL ",
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // The try is per row, so one unreadable or missing file does not stop the
                // remaining rows.
                try {
                    String fileName = cursor.getString(1);

                    // Integer division by 1000 truncates; for example, 125999 becomes 125.
                    int duration = Mp3Reader.getMetaData(fileName).duration / 1000;

                    // A result of 0 or less is not written, so the duration stays NULL and the row
                    // is tried again on the next call.
                    if (duration > 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("episode_duration", duration);
                        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(cursor.getString(0)), cv, null, null);
                    }
                } catch (Exception e) {
                    Alog.e(TAG, "updateDuration failed", e);
                }

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * When auto-delete is on, deletes the files of played episodes that are downloaded or pending
     * delete, and sets their rows to cloud. Episodes of type local_file and the episode playing
     * from a local file are not deleted.
     */
    public static void deletePlayedDownloads(Context context) {

        boolean autoDeletePlayed = Settings.getInstance(context).isAutoDeletePlayed();

        if (!autoDeletePlayed) {
            Alog.addLogMessage(TAG, "Delete played downloads is turned OFF");
            return;
        }

        Alog.addLogMessage(TAG, "Delete played downloads");

        // 0-cloud; 1-queued; 2-downloading; 3-downloaded; 4-pending delete
        Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(), new String[]{
                        "episode_id",
                        "episode_local_url",
                        "play_played",
                        "episode_type",
                        "episode_series_id",
                        "episode_published_at",
                },
                " ( episode_state_id=? OR episode_state_id=? ) ",
                new String[]{
                        "3",
                        "4",
                },
                null
        );


        if (cursor != null && cursor.moveToFirst()) {
            int isPlayedColumnIndex = cursor.getColumnIndex("play_played");
            while (!cursor.isAfterLast()) {
                // Unlike addEpisodesToDownload, these column indices are looked up again on every
                // row.
                String seriesId = cursor.getString(cursor.getColumnIndex("episode_series_id"));
                String published = cursor.getString(cursor.getColumnIndex("episode_published_at"));
                boolean markedPlayed = false;
                // Same played rule as elsewhere: 1 wins, and MemCache counts only when play_played
                // is NULL.
                if (cursor.getInt(isPlayedColumnIndex) == 1) {
                    markedPlayed = true;
                } else if (MemCache.isEpisodeMarkedPlayed(context, seriesId, NumberUtils.parseInt(published)) && cursor.isNull(isPlayedColumnIndex)) {
                    markedPlayed = true;
                }

                if (markedPlayed) {

                    EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(context);
                    String currentlyPlayingEpisodeId = null;
                    if (episodeHelper != null && episodeHelper.isStoredLocaly()) {
                        currentlyPlayingEpisodeId = episodeHelper.getEpisodeId();
                    }

                    // skip local files
                    if (!"local_file".equals(cursor.getString(3))) {
                        // The playing episode gets pending-delete state instead; a row already in
                        // that state is simply written again.
                        if (!TextUtils.isEmpty(currentlyPlayingEpisodeId) && currentlyPlayingEpisodeId.equals(cursor.getString(0))) {
                            Alog.addLogMessage(TAG, "Can't delete file. Episode is playing now");
                            updatePendingDelete(context, cursor.getString(0));
                        } else {
                            String fileLocation = cursor.getString(1);

                            // There is no existence check and no media store removal here.
                            // File.delete returns false for a missing file, and the row still goes
                            // to cloud whenever a path was stored.
                            if (!TextUtils.isEmpty(fileLocation)) {
                                File fileToDelete = new File(fileLocation);
                                Alog.addLogMessage(TAG, "Delete file played file: " + fileToDelete.getPath());
                                fileToDelete.delete();
                                updateEpisodeCloud(context, cursor.getString(0));
                            }
                        }
                    }
                }

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Notifications go out after the whole pass, not once per deleted file.
        context.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  UPDATE EPISODE FUNCTIONS - QUEUED, DOWNLOADED, PENDING DELETE, ERROR etc.
    //
    ////////////////////////////////////////////////////////////////////////////////////////////
    public static void updateEpisodeCloud(Context context, String episodeId) {
        // set episode back to cloud and clear its local file
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_CLOUD);
        cv.putNull("episode_local_url");
        cv.putNull("episode_local_file_size");
        Alog.addLogMessage(TAG, "Update episode state to cloud. Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
    }

    /**
     * Sets queued state and records the planned file path at the same time.
     */
    public static void updateEpisodeQueued(Context context, String episodeId, String fileName) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD);
        cv.put("episode_local_url", fileName);
        Alog.addLogMessage(TAG, "Update episode state to queued. Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
    }

    /**
     * Sets queued state but leaves episode_local_url as it is. pauseDownloads uses this to put
     * downloading episodes back in the queue.
     */
    public static void updateEpisodeQueued(Context context, String episodeId) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD);
        Alog.addLogMessage(TAG, "Update episode state to queued. Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
    }

    /**
     * Only the state changes; the local path stays so that the file can still be found and deleted
     * later.
     */
    public static void updatePendingDelete(Context context, String episodeId) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_PENDING_DELETE);
        Alog.addLogMessage(TAG, "Update episode state to pending delete. Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
    }

    /**
     * Error state also clears the local path and size, along with recording the error code and
     * text.
     */
    public static void updateEpisodeError(Context context, String episodeId, int errorCode, String errorText) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR);
        cv.putNull("episode_local_url");
        cv.putNull("episode_local_file_size");
        cv.put("episode_download_error_code", errorCode);
        cv.put("episode_download_error_text", errorText);
        Alog.addLogMessage(TAG, "Update episode state to error. Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
    }

    /**
     * Same as the four-argument version, but also stores the retry count that
     * addEpisodesToDownload later reads into each EpisodeToDownload.
     */
    public static void updateEpisodeError(Context context, String episodeId, int errorCode, String errorText, int retryCount) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR);
        cv.putNull("episode_local_url");
        cv.putNull("episode_local_file_size");
        cv.put("episode_download_error_code", errorCode);
        cv.put("episode_download_error_text", errorText);
        cv.put("episode_download_retry_count", retryCount);
        Alog.addLogMessage(TAG, "Update episode state to error(retry). Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
    }

    /**
     * The only update helper here that notifies observers itself, and only for episodes and
     * selections.
     */
    public static void updateEpisodeDownloadStarted(Context context, String episodeId) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_DOWNLOADING);
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
        Alog.addLogMessage(TAG, "Update episode state to downloading. Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        context.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
    }

    /**
     * Marks the episode downloaded with its path, its file size and the download time in
     * milliseconds from System.currentTimeMillis.
     */
    public static void updateEpisodeDownloaded(Context context, String episodeId, String downloadedFilePath) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_DOWNLOADED);
        cv.put("episode_local_url", downloadedFilePath);
        // save file size to database
        try {
            Alog.addLogMessage(TAG, "updateEpisodeDownloaded: set file size: " + new File(downloadedFilePath).length() + " path: " + downloadedFilePath);
            cv.put("episode_local_file_size", new File(downloadedFilePath).length());
        } catch (Exception e) {
            Alog.e(TAG, "new File(downloadedFilePath).length() error", e, true);
        }
        cv.put("episode_downloaded_at", System.currentTimeMillis());
        Alog.addLogMessage(TAG, "Update episode state to downloaded. Episode id: " + episodeId + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    //    UPDATE EPISODE FUNCTIONS OVER
    //
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static ArrayList<String> getAllDownloadedEpisodesIds(Context context) {
        // Ids of all rows returned by the downloaded-episodes URI, used by prepareEpisodes to
        // avoid queuing what is already on the device.
        ArrayList<String> allDownloadedEpisodesIds = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getDownloadedEpisodesUri(), new String[]{
                        "episode_id"
                },
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                allDownloadedEpisodesIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return allDownloadedEpisodesIds;
    }

    /**
     * Makes the episode states match the current download list. Wanted cloud episodes become
     * queued, wanted pending-delete episodes become downloaded, and queued, error or downloading
     * episodes that are no longer wanted become cloud. useMobile lets never-download episodes
     * still be queued and kept in the queue. Returns the download list it computed.
     */
    public static ArrayList<EpisodeToDownload> prepareEpisodes(Context context, boolean useMobile) {
        Alog.addLogMessage(TAG, "prepareEpisodes, getAllEpisodesForDownload() ");
        ArrayList<EpisodeToDownload> allEpisodesForDownload = getAllEpisodesForDownload(context);

        Alog.addLogMessage(TAG, "prepareEpisodes, getAllDownloadedEpisodesIds() ");
        ArrayList<String> allDownloadedEpisodesIds = getAllDownloadedEpisodesIds(context);

        for (EpisodeToDownload episodeToDownload : allEpisodesForDownload) {
            // Set CLOUD episodes that are not downloaded yet to QUEUED

            if (!allDownloadedEpisodesIds.contains(episodeToDownload.episodeId)
                    && episodeToDownload.state == EpisodesTable.CONSTANT_STATE_CLOUD
                    && !episodeToDownload.played
                    && (!episodeToDownload.isNeverDownload() || useMobile)
                    ) {
                Alog.addLogMessage(TAG, "change state to queued, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                updateEpisodeQueued(context, episodeToDownload.episodeId);
            }

            // Set PENDING DELETE episodes back to DOWNLOADED
            if (episodeToDownload.state == EpisodesTable.CONSTANT_STATE_PENDING_DELETE) {
                ContentValues cv = new ContentValues();
                cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_DOWNLOADED);
                Alog.addLogMessage(TAG, "change pending delete to downloaded, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeToDownload.episodeId), cv, null, null);
            }

        }

        // Queued episodes that are not episode for download anymore should be changed to CLOUD.
        for (EpisodeToDownload episodeToDownload : getEpisodesByState(context, EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD)) {
            if (!allEpisodesForDownload.contains(episodeToDownload)) {
                // set state to cloud becasue episode is no longer to download
                Alog.addLogMessage(TAG, "episode is not episodes for download anymore so we remove it from queue, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                updateEpisodeCloud(context, episodeToDownload.episodeId);
            } else {
                // The entry from the download list is used because it holds the merged conditions;
                // the entry built from the state query has none.
                if (allEpisodesForDownload.get(allEpisodesForDownload.indexOf(episodeToDownload)).isNeverDownload() && !useMobile) {
                    Alog.addLogMessage(TAG, "pisode is in episodes for download, but download condition is set to never, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                    updateEpisodeCloud(context, episodeToDownload.episodeId);
                }
            }

        }

        // Error episodes that are not episode for download anymore should be changed to CLOUD.
        for (EpisodeToDownload episodeToDownload : getEpisodesByState(context, EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR)) {
            if (!allEpisodesForDownload.contains(episodeToDownload)) {
                // set state to cloud becasue episode is no longer to download
                Alog.addLogMessage(TAG, "episode is in error state so remove it from queue, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                updateEpisodeCloud(context, episodeToDownload.episodeId);
            } else {
                // Same rule as for queued episodes: without mobile permission, a never-download
                // episode leaves the error state and goes back to cloud.
                if (allEpisodesForDownload.get(allEpisodesForDownload.indexOf(episodeToDownload)).isNeverDownload() && !useMobile) {
                    Alog.addLogMessage(TAG, "episode is in error state and set to never download so set it to cloud, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                    updateEpisodeCloud(context, episodeToDownload.episodeId);
                }
            }
        }

        // Downloading episodes that are no more in queue should be changed to CLOUD.
        for (EpisodeToDownload episodeToDownload : getEpisodesByState(context, EpisodesTable.CONSTANT_STATE_DOWNLOADING)) {
            if (!allEpisodesForDownload.contains(episodeToDownload)) {
                // set state to cloud becasue episode is no longer to download
                Alog.addLogMessage(TAG, "downloading episode is no more in queue, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                updateEpisodeCloud(context, episodeToDownload.episodeId);
            } else {
                // Same rule for downloading episodes. Only the row state changes here; nothing in
                // this method stops a transfer.
                if (allEpisodesForDownload.get(allEpisodesForDownload.indexOf(episodeToDownload)).isNeverDownload() && !useMobile) {
                    Alog.addLogMessage(TAG, "episode is in downloading state and set to never download so set it to cloud, episode id: " + episodeToDownload.episodeId + " title: " + episodeToDownload.episodeTitle);
                    updateEpisodeCloud(context, episodeToDownload.episodeId);
                }
            }
        }

        return allEpisodesForDownload;
    }

    /**
     * Returns an EpisodeToDownload for every row in the given state, with the played flag worked
     * out by the same rule as elsewhere. episode_local_url is not in the projection, so fileName
     * is never set and no conditions are attached.
     */
    private static ArrayList<EpisodeToDownload> getEpisodesByState(Context context, int episodeState) {
        ArrayList<EpisodeToDownload> downloadingEpisodes = new ArrayList<EpisodeToDownload>();

        // get all episodes with the given state
        Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{
                        "episode_id",
                        "episode_title",
                        "episode_state_id",
                        "episode_url",
                        "episode_download_retry_count",
                        "play_played",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                        "episode_series_id",
                        "series_fetch_confidence",
                        "episode_published_at"
                },
                "episode_state_id=? ",
                new String[]{String.valueOf(episodeState)},
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int iId = cursor.getColumnIndex("episode_id");
            int iTitle = cursor.getColumnIndex("episode_title");
            int iState = cursor.getColumnIndex("episode_state_id");
            int iMarkedPlayed = cursor.getColumnIndex("play_played");
            int iUrl = cursor.getColumnIndex("episode_url");
            int iSeriesImage = cursor.getColumnIndex("series_image_url");
            int iSeriesImageBase = cursor.getColumnIndex("series_image_url_base");
            int iSeriesImageSufix = cursor.getColumnIndex("series_image_sufix");
            int iSeriesId = cursor.getColumnIndex("episode_series_id");
            int iRetry = cursor.getColumnIndex("episode_download_retry_count");
            int iSeriesFetchConfidence = cursor.getColumnIndex("series_fetch_confidence");
            int iPublished = cursor.getColumnIndex("episode_published_at");

            while (!cursor.isAfterLast()) {

                String episodeId = cursor.getString(iId);
                String title = cursor.getString(iTitle);
                int state = cursor.getInt(iState);
                String url = cursor.getString(iUrl);
                String seriesImageUrl = cursor.getString(iSeriesImage);
                String seriesImageUrlBase = cursor.getString(iSeriesImageBase);
                String seriesId = cursor.getString(iSeriesId);
                String seriesImageSufix = cursor.getString(iSeriesImageSufix);
                int retryCount = cursor.getInt(iRetry);
                int seriesFetchConfidence = cursor.getInt(iSeriesFetchConfidence);
                String published = cursor.getString(iPublished);

                boolean markedPlayed = false;
                // play_played 1 wins; MemCache is used only when the joined play row is missing
                // and the column is NULL.
                if (cursor.getInt(iMarkedPlayed) == 1) {
                    markedPlayed = true;
                } else if(MemCache.isEpisodeMarkedPlayed(context, seriesId, NumberUtils.parseInt(published)) && cursor.isNull(iMarkedPlayed)) {
                    markedPlayed = true;
                }

                EpisodeToDownload episodeToDownload = new EpisodeToDownload(episodeId, title, state, markedPlayed, url, seriesImageUrl, seriesImageUrlBase, seriesImageSufix, seriesId, retryCount, seriesFetchConfidence);

                downloadingEpisodes.add(episodeToDownload);
                cursor.moveToNext();
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadingEpisodes;
    }

    /**
     * Lighter version of getEpisodesByState that returns only ids and queries the episodes table
     * without joins.
     */
    public static ArrayList<String> getEpisodesIdsByState(Context context, int episodeState) {
        ArrayList<String> downloadingEpisodesIds = new ArrayList<String>();

        // get ids of all episodes with the given state
        Cursor cursor = context.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{
                        "episode_id"
                },
                "episode_state_id=? ",
                new String[]{String.valueOf(episodeState)},
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int iId = cursor.getColumnIndex("episode_id");

            while (!cursor.isAfterLast()) {
                downloadingEpisodesIds.add(cursor.getString(iId));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return downloadingEpisodesIds;
    }

    /**
     * Moves every downloading episode back to queued, keeping its local path. No change
     * notification is sent.
     */
    public static void pauseDownloads(Context context) {
        for (EpisodeToDownload episodeToDownload : getEpisodesByState(context, EpisodesTable.CONSTANT_STATE_DOWNLOADING)) {
            updateEpisodeQueued(context, episodeToDownload.episodeId);
        }
    }

}
