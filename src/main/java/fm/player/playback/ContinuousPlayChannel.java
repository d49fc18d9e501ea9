/*
 * Keeps an ordered queue of unplayed episodes for one channel or one series and moves through it
 * for continuous playback. loadEpisodesForQueue chooses a content URI, selection and sort order
 * for the kind of channel, queries up to 1000 rows, and hands the cursor to buildQueue, which
 * turns rows into EpisodeHelper objects. getNext, getPreviousInfo and getPreviousOfflineInfo then
 * pick a neighbour of the current episode, wrap at the ends, and stamp it with its index and the
 * name set by findPlaylistName. setSeriesSpaceChannel has to run before loading and naming,
 * because both branch on the series flag.
 */
package fm.player.playback;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import fm.player.R;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.common.DataUtils;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesQuery;
import fm.player.data.providers.MemCache;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

/**
 * Natural order is ascending priority, so a sorted list of channels puts the smallest mPriority
 * value first.
 */
public class ContinuousPlayChannel implements Comparable<ContinuousPlayChannel> {

    private static final String TAG = ContinuousPlayChannel.class.getSimpleName();

    // Selects episodes that are not played
    private static final String PLAYED_SELECTION = "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";

    /**
     * Null until findPlaylistName runs; copied onto every helper that the navigation methods
     * return.
     */
    private String mPlaylistName;
    /**
     * True when the queue holds one series' episodes instead of a channel's; it is also matched
     * against isStartedFromSeries to decide whether a helper belongs to this queue.
     */
    private boolean mSeriesSpaceChannel;
    private Context mContext;
    /**
     * May be null at construction; setSeriesSpaceChannel replaces null, and hashCode, the query
     * branches and the navigation methods all dereference it.
     */
    private Uri mChannelUri;
    /**
     * Read only by compareTo.
     */
    private int mPriority;
    /**
     * Replaced wholesale by each buildQueue call and holds unplayed episodes only, in query sort
     * order; the navigation methods index into it.
     */
    private ArrayList<EpisodeHelper> mEpisodesQueue;

    /**
     * Starts with an empty queue, so the navigation methods return null until loadEpisodesForQueue
     * has filled it.
     */
    public ContinuousPlayChannel(Context context, Uri channelUri, int priority) {
        mContext = context;
        mEpisodesQueue = new ArrayList<>();
        mChannelUri = channelUri;
        mPriority = priority;
    }

    /**
     * Rebuilds the queue from the cursor, skipping played rows. When a row matches the passed
     * helper on episode id, channel URI and series flag, that helper object goes into the queue
     * instead of a fresh one, so the instance already playing keeps its own state. The cursor is
     * closed here, whether or not it had rows.
     */
    private void buildQueue(Cursor cursor, EpisodeHelper episodeHelper) {
        mEpisodesQueue = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            Alog.v(TAG, "cursor size: " + cursor.getCount());
            while (!cursor.isAfterLast()) {
                String episodeUrl = cursor.getString(EpisodesQuery.EPISODE_URL);
                String episodeTitle = cursor.getString(EpisodesQuery.EPISODE_TITLE);
                String episodeLocalUrl = cursor.getString(EpisodesQuery.EPISODE_LOCAL_URL);
                String seriesId = cursor.getString(EpisodesQuery.EPISODE_SERIES_ID);
                String publishedAt = cursor.getString(EpisodesQuery.EPISODE_PUBLISHED_AT);
                String id = cursor.getString(EpisodesQuery.EPISODE_ID);
                Uri episodeUri = ApiContract.Episodes.getEpisodeUri(id);
                boolean isPlayed;
                // Because && binds tighter than ||, the memory cache is consulted only when
                // play_played is NULL; a stored 1 always counts as played, and a stored 0 counts
                // as unplayed even if the cache marks the episode.
                if (cursor.getInt(EpisodesQuery.EPISODE_PLAYED) == 1 ||
                        MemCache.isEpisodeMarkedPlayed(mContext, seriesId, NumberUtils.parseInt(publishedAt)) &&
                                cursor.isNull(EpisodesQuery.EPISODE_PLAYED)) {
                    isPlayed = true;
                } else {
                    isPlayed = false;
                }
                String seriesTitle = cursor.getString(EpisodesQuery.SERIES_TITLE);
                String seriesImageUrl = cursor.getString(EpisodesQuery.SERIES_IMAGE_URL);
                String seriesImageSufix = cursor.getString(EpisodesQuery.SERIES_IMAGE_SUFFIX);
                String seriesImageUrlBase = cursor.getString(EpisodesQuery.SERIES_IMAGE_URL_BASE);
                int episodeStateId = cursor.getInt(EpisodesQuery.EPISODE_STATE_ID);
                int episodeDuration = cursor.getInt(EpisodesQuery.EPISODE_DURATION);
                String latestPosition = cursor.getString(EpisodesQuery.EPISODE_PLAY_LATEST_POSITION);
                String seriesColor = cursor.getString(EpisodesQuery.SERIES_COLOR);
                String seriesColor2 = cursor.getString(EpisodesQuery.SERIES_COLOR_2);
                String episodeImageUrl = cursor.getString(EpisodesQuery.EPISODE_IMAGE_URL);
                String episodeImageUrlBase = cursor.getString(EpisodesQuery.EPISODE_IMAGE_URL_BASE);
                // This column is looked up by name at run time, unlike the others, which use fixed
                // EpisodesQuery indexes.
                String episodeImageSufix = cursor.getString(cursor.getColumnIndex("episode_image_sufix"));
                String episodeColorsJson = cursor.getString(EpisodesQuery.EPISODE_COLORS_JSON);
                EpisodeHelper helper = new EpisodeHelper(episodeTitle, episodeUrl, episodeLocalUrl, id, episodeUri, seriesId,
                        mSeriesSpaceChannel, mChannelUri, isPlayed, seriesTitle, seriesImageUrl, seriesImageUrlBase,
                        seriesImageSufix, episodeStateId, seriesColor, seriesColor2,
                        episodeImageUrl, episodeImageUrlBase, episodeImageSufix, episodeColorsJson);
                // The stored position is in seconds: "95" gives currentPosition 95000 ms, while
                // startAt keeps 95 and is set only if it is still 0.
                if (!TextUtils.isEmpty(latestPosition)) {
                    helper.currentPosition = NumberUtils.intValueOf(latestPosition) * 1000;
                    if (helper.startAt == 0)
                        helper.startAt = NumberUtils.intValueOf(latestPosition);
                }
                Alog.v(TAG, "buildQueue: episode: " + episodeTitle + " duration: " + episodeDuration + " current: " + latestPosition);
                // Duration is stored in seconds; 1800 becomes 1800000 ms.
                helper.duration = episodeDuration * 1000;
                helper.isPlayDataSet = true;

                // Played rows are dropped entirely, so queue indexes count only unplayed episodes.
                if (!isPlayed) {
                    if (helper.getEpisodeId().equals(episodeHelper.getEpisodeId()) && helper.getChannelUri().equals(episodeHelper.getChannelUri())
                            && helper.isStartedFromSeries() == episodeHelper.isStartedFromSeries()) {
                        mEpisodesQueue.add(episodeHelper);
                    } else {
                        mEpisodesQueue.add(helper);
                    }
                }
                cursor.moveToNext();
            }
        }
        // Closes the cursor on the empty path as well, since the caller never closes it.
        if (cursor != null)
            cursor.close();
    }

    /**
     * Example: priorities 1 and 3 compare as negative, so the priority-1 channel sorts first.
     */
    @Override
    public int compareTo(ContinuousPlayChannel another) {
        return Integer.valueOf(this.mPriority).compareTo(another.mPriority);
    }

    /**
     * Equality needs the same non-null channel URI and the same series flag; a series queue and a
     * channel queue with an equal URI are different channels.
     */
    @Override
    public boolean equals(Object o) {
        if (mChannelUri != null && mChannelUri.equals(((ContinuousPlayChannel) o).getChannelUri())
                && mSeriesSpaceChannel == ((ContinuousPlayChannel) o).isSeriesSpaceChannel())
            return true;
        else return false;
    }

    /**
     * Sets mPlaylistName. For a series queue it is the given series name. Otherwise the built-in
     * channels (all subscriptions, all channels, downloads, play later, history) map to fixed
     * strings in that order of checks. A URI with two or more path segments is treated as a
     * specific channel, and any other URI falls back to the all-channels name.
     */
    public void findPlaylistName(String seriesName) {
        if (!mSeriesSpaceChannel) {
            if (DataUtils.isAllSubscriptionsChannel(mChannelUri)) {
                mPlaylistName = mContext.getString(R.string.subscribe_category_all);
                return;
            }
            if (mChannelUri.equals(ApiContract.Channels.getChannelsUri())) {
                mPlaylistName = mContext.getString(R.string.navigation_all_channels);
                return;
            }
            if (mChannelUri.equals(ApiContract.Channels.getDownloadsUri())) {
                mPlaylistName = mContext.getString(R.string.navigation_downloads);
                return;
            }
            if (mChannelUri.equals(ApiContract.Channels.getPlayLaterUri())) {
                mPlaylistName = mContext.getString(R.string.navigation_play_later);
                return;
            } else if (DataUtils.isHistoryChannel(mChannelUri, mContext)) {
                mPlaylistName = mContext.getString(R.string.navigation_history);
                return;
            } else if (mChannelUri.getPathSegments().size() >= 2) {
                String channelId = ApiContract.Channels.getChannelId(mChannelUri);
                // for user prime channel return Subscriptions tab name
                if (channelId.equals(Settings.getInstance(mContext).getUserPrimeChannelId())) {
                    mPlaylistName = mContext.getString(R.string.main_tab_subscriptions);
                    return;
                }
                // Reads the channel's title and short title; when no row comes back, mPlaylistName
                // keeps whatever value it already had.
                Cursor cursor = mContext.getContentResolver().query(ApiContract.Channels.getChannelsUri(),
                        new String[]{"channel_title", "channel_short_title"},
                        "channel_id=?",
                        new String[]{channelId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mPlaylistName = cursor.getString(0);
                    String shortName = cursor.getString(1);
                    // A non-empty short title wins: title "Morning Show Weekly" with short title
                    // "Morning" gives "Morning".
                    if (shortName != null && !shortName.isEmpty())
                        mPlaylistName = shortName;
                }
                if (cursor != null)
                    cursor.close();
            } else {
                mPlaylistName = mContext.getString(R.string.navigation_all_channels);
            }
        } else mPlaylistName = seriesName;
    }

    public Uri getChannelUri() {
        return mChannelUri;
    }

    /**
     * Returns the episode after the current one, or null. First it builds a filtered list: for
     * another channel the current episode is dropped so it is not replayed; offline mode keeps
     * only locally stored episodes; anything in ignoreList is removed. Positions set on the result
     * are indexes into this filtered list, not into mEpisodesQueue.
     */
    public EpisodeHelper getNext(EpisodeHelper currentEpisodeHelper, boolean isOfflineMode,
                                 ArrayList<EpisodeHelper> ignoreList) {
        EpisodeHelper nextEpisodeHelper = null;
        boolean isPositionInQueueSet = false;
        boolean isSameChannel = false;
        // Same channel means an equal URI and an equal series flag; only then is the current
        // episode searched for in the queue.
        if (mChannelUri.equals(currentEpisodeHelper.getChannelUri())
                && mSeriesSpaceChannel == currentEpisodeHelper.isStartedFromSeries())
            isSameChannel = true;
        ArrayList<EpisodeHelper> episodeHelperPlayQueue = new ArrayList<>();
        for (EpisodeHelper episodeHelper : mEpisodesQueue) {
            if (!isSameChannel && currentEpisodeHelper.getEpisodeId().equals(episodeHelper.getEpisodeId()))
                continue;
            if (isOfflineMode && episodeHelper.isStoredLocaly() && !ignoreList.contains(episodeHelper))
                episodeHelperPlayQueue.add(episodeHelper);
            else if (!isOfflineMode && !ignoreList.contains(episodeHelper))
                episodeHelperPlayQueue.add(episodeHelper);
        }
        // Nothing survives filtering, for example offline with no downloads, so there is nothing
        // to play next.
        if (episodeHelperPlayQueue.size() == 0) return null;
        for (int i = 0; i < episodeHelperPlayQueue.size(); i++) {
            EpisodeHelper episodeHelper = episodeHelperPlayQueue.get(i);
            // Example: filtered [A, B, C] with current B gives C at position 2; current C wraps to
            // A at position 0; a lone current episode gives null.
            if (isSameChannel && episodeHelper.getEpisodeId().equals(currentEpisodeHelper.getEpisodeId())) {
                isPositionInQueueSet = true;
                if (i + 1 < episodeHelperPlayQueue.size()) {
                    //Set next from list
                    nextEpisodeHelper = episodeHelperPlayQueue.get(i + 1);
                    nextEpisodeHelper.setPositionInPlaylist(i + 1);
                } else {
                    if (episodeHelperPlayQueue.size() == 1)
                        nextEpisodeHelper = null;
                    else {
                        //If no more episodes set first
                        nextEpisodeHelper = episodeHelperPlayQueue.get(0);
                        nextEpisodeHelper.setPositionInPlaylist(0);
                    }
                }
                break;
            }
        }
        // The current episode was not found, for example because it was marked played and dropped
        // on rebuild. Its old position now points at the episode that followed it: [A, B, C] with
        // B at 1 becomes [A, C], so position 1 yields C. A position past the end wraps to 0.
        if (isSameChannel && !isPositionInQueueSet && !episodeHelperPlayQueue.isEmpty()) {
            if (currentEpisodeHelper.getPositionInPlaylist() >= episodeHelperPlayQueue.size()) {
                nextEpisodeHelper = episodeHelperPlayQueue.get(0);
                nextEpisodeHelper.setPositionInPlaylist(0);
            } else {
                nextEpisodeHelper = episodeHelperPlayQueue.get(currentEpisodeHelper.getPositionInPlaylist());
                nextEpisodeHelper.setPositionInPlaylist(currentEpisodeHelper.getPositionInPlaylist());
            }
        }
        // Coming from another channel, playback starts at the head of this channel's filtered
        // list.
        if (!isSameChannel && nextEpisodeHelper == null && !episodeHelperPlayQueue.isEmpty()) {
            nextEpisodeHelper = episodeHelperPlayQueue.get(0);
            nextEpisodeHelper.setPositionInPlaylist(0);
        }
        if (nextEpisodeHelper != null)
            nextEpisodeHelper.setPlaylistName(mPlaylistName);
        return nextEpisodeHelper;
    }

    /**
     * Ids come back in queue order and include every queued episode, whether or not it is stored
     * locally.
     */
    public ArrayList<String> getPlayingQueueIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < mEpisodesQueue.size(); i++) {
            EpisodeHelper episodeHelper = mEpisodesQueue.get(i);
            ids.add(episodeHelper.getEpisodeId());
        }

        return ids;

    }

    public String getPlaylistName() {
        return mPlaylistName;
    }

    /**
     * Mirror of getNext over the unfiltered queue. For a matching current episode it returns the
     * one before it, wrapping to the last. Example: [A, B, C] with current C gives B at position
     * 1, current A gives C at position 2, and a one-item queue gives null.
     */
    public EpisodeHelper getPreviousInfo(EpisodeHelper currentEpisodeHelper) {
        EpisodeHelper previousEpisodeHelper = null;
        boolean isInPlaylist = false;
        for (int i = 0; i < mEpisodesQueue.size(); i++) {
            EpisodeHelper episodeHelper = mEpisodesQueue.get(i);
            if (currentEpisodeHelper != null && currentEpisodeHelper.getChannelUri() != null &&
                    currentEpisodeHelper.getChannelUri().equals(mChannelUri) && episodeHelper != null &&
                    episodeHelper.getEpisodeId() != null &&
                    episodeHelper.getEpisodeId().equals(currentEpisodeHelper.getEpisodeId())
                    && mSeriesSpaceChannel == currentEpisodeHelper.isStartedFromSeries()) {
                isInPlaylist = true;
                if (i - 1 >= 0) {
                    //Set previous from list
                    previousEpisodeHelper = mEpisodesQueue.get(i - 1);
                    previousEpisodeHelper.setPositionInPlaylist(i - 1);
                } else {
                    if (mEpisodesQueue.size() == 1)
                        previousEpisodeHelper = null;
                    else {
                        //If no previous episodes set last
                        previousEpisodeHelper = mEpisodesQueue.get(mEpisodesQueue.size() - 1);
                        previousEpisodeHelper.setPositionInPlaylist(mEpisodesQueue.size() - 1);
                    }
                }
                break;
            }
        }
        boolean isSameChannel = false;
        // Unlike the loop above, this check does not guard against a null currentEpisodeHelper.
        if (mChannelUri.equals(currentEpisodeHelper.getChannelUri()) && mSeriesSpaceChannel == currentEpisodeHelper.isStartedFromSeries())
            isSameChannel = true;
        // Current episode not found in a same-channel queue: its stored position minus one is
        // used, and position 0 wraps to the last item. A position at or past the size selects item
        // 0 without updating its stored position.
        if (isSameChannel && !isInPlaylist && !mEpisodesQueue.isEmpty()) {
            if (currentEpisodeHelper.getPositionInPlaylist() >= mEpisodesQueue.size()) {
                previousEpisodeHelper = mEpisodesQueue.get(0);
            } else {
                if (currentEpisodeHelper.getPositionInPlaylist() - 1 >= 0) {
                    previousEpisodeHelper = mEpisodesQueue.get(currentEpisodeHelper.getPositionInPlaylist() - 1);
                    previousEpisodeHelper.setPositionInPlaylist(currentEpisodeHelper.getPositionInPlaylist() - 1);
                } else {
                    previousEpisodeHelper = mEpisodesQueue.get(mEpisodesQueue.size() - 1);
                    previousEpisodeHelper.setPositionInPlaylist(mEpisodesQueue.size() - 1);
                }
            }
        }
        if (previousEpisodeHelper != null)
            previousEpisodeHelper.setPlaylistName(mPlaylistName);
        return previousEpisodeHelper;
    }

    /**
     * Like getPreviousInfo, but the search runs over the locally stored episodes only, so
     * positions set in the found case are indexes into that subset.
     */
    public EpisodeHelper getPreviousOfflineInfo(EpisodeHelper currentEpisodeHelper) {
        EpisodeHelper previousEpisodeHelper = null;
        boolean isInPlaylist = false;
        ArrayList<EpisodeHelper> offlineEpisodeQueue = new ArrayList<>();
        for (EpisodeHelper episodeHelper : mEpisodesQueue) {
            if (episodeHelper.isStoredLocaly()) {
                offlineEpisodeQueue.add(episodeHelper);
            }
        }
        for (int i = 0; i < offlineEpisodeQueue.size(); i++) {
            EpisodeHelper episodeHelper = offlineEpisodeQueue.get(i);
            if (currentEpisodeHelper.getChannelUri() != null && currentEpisodeHelper.getChannelUri().equals(mChannelUri) && episodeHelper != null &&
                    episodeHelper.getEpisodeId() != null &&
                    episodeHelper.getEpisodeId().equals(currentEpisodeHelper.getEpisodeId()) && mSeriesSpaceChannel == currentEpisodeHelper.isStartedFromSeries()) {
                isInPlaylist = true;
                if (i - 1 >= 0) {
                    //Set previous from list
                    previousEpisodeHelper = offlineEpisodeQueue.get(i - 1);
                    previousEpisodeHelper.setPositionInPlaylist(i - 1);
                } else {
                    if (offlineEpisodeQueue.size() == 1)
                        previousEpisodeHelper = null;
                    else {
                        //If no previous episodes set last
                        previousEpisodeHelper = offlineEpisodeQueue.get(offlineEpisodeQueue.size() - 1);
                        previousEpisodeHelper.setPositionInPlaylist(offlineEpisodeQueue.size() - 1);
                    }
                }
                break;
            }
        }
        boolean isSameChannel = false;
        if (mChannelUri.equals(currentEpisodeHelper.getChannelUri()) && mSeriesSpaceChannel == currentEpisodeHelper.isStartedFromSeries())
            isSameChannel = true;
        // This fallback indexes the full mEpisodesQueue, not the offline subset built above, so
        // the helper it picks need not be stored locally.
        if (isSameChannel && !isInPlaylist && !mEpisodesQueue.isEmpty()) {
            if (currentEpisodeHelper.getPositionInPlaylist() >= mEpisodesQueue.size()) {
                previousEpisodeHelper = mEpisodesQueue.get(0);
                previousEpisodeHelper.setPositionInPlaylist(0);
            } else {
                if (currentEpisodeHelper.getPositionInPlaylist() - 1 >= 0) {
                    previousEpisodeHelper = mEpisodesQueue.get(currentEpisodeHelper.getPositionInPlaylist() - 1);
                    previousEpisodeHelper.setPositionInPlaylist(currentEpisodeHelper.getPositionInPlaylist() - 1);
                } else {
                    previousEpisodeHelper = mEpisodesQueue.get(mEpisodesQueue.size() - 1);
                    previousEpisodeHelper.setPositionInPlaylist(mEpisodesQueue.size() - 1);
                }
            }
        }
        if (previousEpisodeHelper != null)
            previousEpisodeHelper.setPlaylistName(mPlaylistName);
        return previousEpisodeHelper;
    }

    @Override
    public int hashCode() {
        // Hashes the URI only, which stays consistent with equals because equal channels share a
        // URI.
        return mChannelUri.hashCode();
    }

    public boolean isSeriesSpaceChannel() {
        return mSeriesSpaceChannel;
    }

    /**
     * Queries this channel's unplayed episodes and rebuilds the queue from them. Downloaded-only
     * filtering applies when the user preference is on, or when the 3G/4G setting is on and the
     * device is on mobile data; it adds episode_state_id=3 to the selection. The branch picks the
     * URI and sort order from the series flag and the kind of channel.
     */
    public void loadEpisodesForQueue(EpisodeHelper episodeHelper, ContentResolver cr) {
        boolean showDownloadedOnly = (PrefUtils.isShowDownloadedOnly(mContext) || (Settings.getInstance(mContext).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(mContext)));
        Uri uri;
        String sortOrder;
        String selection = null;
        String[] selectionArgs = null;
        // A series queue is filtered by series id and sorted by that series' own sort preference,
        // taken from the passed helper's series id.
        if (mSeriesSpaceChannel) {
            uri = ApiContract.Episodes.getEpisodesLeftJoinPlaysUri();
            selection = "episode_series_id=?  AND " + PLAYED_SELECTION;
            int order = SeriesSortOrderPreferences.getSortOrder(mContext, episodeHelper.getSeriesId());
            sortOrder = DataUtils.sortOrderToQueryParam(order);
            if (showDownloadedOnly) {
                selection = selection + " AND episode_state_id=? ";
                selectionArgs = new String[]{episodeHelper.getSeriesId(), "3"};
            } else selectionArgs = new String[]{episodeHelper.getSeriesId()};
        } else {
            int order = DataUtils.getEpisodesSortOrderForChannel(mContext, mChannelUri);
            sortOrder = DataUtils.sortOrderToQueryParam(order);
            if (DataUtils.isAllSubscriptionsChannel(mChannelUri)) {
                uri = ApiContract.Episodes.getEpisodesUri();
                if (showDownloadedOnly) {
                    selection = "series_is_subscribed=? AND episode_state_id=?  AND " + PLAYED_SELECTION;
                    selectionArgs = new String[]{"1", "3"};
                } else {
                    selection = "series_is_subscribed=? AND " + PLAYED_SELECTION;
                    selectionArgs = new String[]{"1"};
                }
            } else if (mChannelUri.equals(ApiContract.Channels.getChannelsUri())) {
                uri = ApiContract.Episodes.getEpisodesUri();
                if (showDownloadedOnly) {
                    selection = "episode_state_id=?  AND " + PLAYED_SELECTION;
                    selectionArgs = new String[]{"3"};
                } else selection = PLAYED_SELECTION;
            } else if (DataUtils.isDownloadsChannel(mChannelUri)) {
                // The downloads URI already limits rows to downloaded episodes, so only the played
                // filter is added here.
                uri = ApiContract.Episodes.getDownloadedEpisodesUri();
                selection = PLAYED_SELECTION;
            } else if (DataUtils.isPlayLaterChannel(mChannelUri, mContext)) {
                uri = ApiContract.Episodes.getPlayLaterEpisodesUri();
                // Order value 1 puts selections_rank DESC in front of the base sort and 2 puts
                // ASC; any other value leaves the base sort unchanged.
                if (order == 1)
                    sortOrder = "selections_rank DESC, " + sortOrder;
                else if (order == 2)
                    sortOrder = "selections_rank ASC, " + sortOrder;
                if (showDownloadedOnly) {
                    selection = "episode_state_id=?  AND " + PLAYED_SELECTION;
                    selectionArgs = new String[]{"3"};
                } else selection = PLAYED_SELECTION;
            } else if (DataUtils.isHistoryChannel(mChannelUri, mContext)) {
                // History uses no selection at all, so played episodes come back from the query,
                // but buildQueue still drops them from the queue.
                if (order == 1)
                    sortOrder = "play_latest_time DESC, " + sortOrder;
                else if (order == 2)
                    sortOrder = "play_latest_time ASC, " + sortOrder;
                uri = ApiContract.Episodes.getHistoryEpisodesUri();
                selectionArgs = null;
                selection = null;
            } else {
                // Any other channel is looked up by id to read its channel_type; a missing row
                // leaves the type null, which takes the non-playlist branch.
                String channelId = ApiContract.Channels.getChannelId(mChannelUri);
                String channelType = null;
                Cursor channelCursor = cr.query(ApiContract.Channels.getChannelUri(channelId),
                        new String[]{"channel_type"}, null, null, null);
                if (channelCursor != null && channelCursor.moveToFirst())
                    channelType = channelCursor.getString(0);
                if (channelCursor != null) channelCursor.close();

                // Playlist-type channels read from the selections table filtered by channel id,
                // ranked the same way as play later.
                if ("playlist".equals(channelType)
                        || "file_system_playlist".equals(channelType)) {
                    uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();
                    if (order == 1)
                        sortOrder = "selections_rank DESC, " + sortOrder;
                    else if (order == 2)
                        sortOrder = "selections_rank ASC, " + sortOrder;

                    if (showDownloadedOnly) {
                        selection = "selections.selections_channel_id=?  AND episode_state_id=?  AND " + PLAYED_SELECTION;
                        selectionArgs = new String[]{channelId, "3"};
                    } else {
                        selection = "selections.selections_channel_id=?  AND " + PLAYED_SELECTION;
                        selectionArgs = new String[]{channelId};
                    }
                } else {
                    uri = ApiContract.Channels.getEpisodesFromChannelUri(mChannelUri);
                    selectionArgs = null;
                    if (showDownloadedOnly) {
                        selection = "episode_state_id=?  AND " + PLAYED_SELECTION;
                        selectionArgs = new String[]{"3"};
                    } else
                        selection = PLAYED_SELECTION;
                }
            }
        }
        Alog.v(TAG, "start query");
        long s = System.currentTimeMillis();
        // The limit parameter caps the queue at 1000 episodes whatever the channel's size.
        Cursor cursor = cr.query(uri.buildUpon().appendQueryParameter("limit", "1000").build(),
                EpisodesQuery.projectionPlaylistQueue(),
                selection, selectionArgs, sortOrder);
        Alog.v(TAG, "query playlist episodes time: " + (System.currentTimeMillis() - s) + " ms");

        long s2 = System.currentTimeMillis();
        buildQueue(cursor, episodeHelper);

        boolean isSameChannel = false;

        if (mChannelUri.equals(episodeHelper.getChannelUri()) && mSeriesSpaceChannel == episodeHelper.isStartedFromSeries())
            isSameChannel = true;

        // Records the current episode's index in the rebuilt queue so the position fallbacks in
        // getNext and the previous methods start from the right place; for another channel the
        // helper's position is left untouched.
        if (isSameChannel) {
            for (int i = 0; i < mEpisodesQueue.size(); i++) {
                EpisodeHelper helper = mEpisodesQueue.get(i);
                if (episodeHelper.getEpisodeId().equals(helper.getEpisodeId())) {
                    episodeHelper.setPositionInPlaylist(i);
                    break;
                }
            }
        }

        Alog.v(TAG, "build playlist time: " + (System.currentTimeMillis() - s2) + " ms");
    }

    /**
     * A null channel URI becomes the all-channels URI, so equals, hashCode and the query branches
     * always have a URI once this has run.
     */
    public void setSeriesSpaceChannel(boolean seriesSpaceChannel) {
        mSeriesSpaceChannel = seriesSpaceChannel;
        if (mChannelUri == null)
            mChannelUri = ApiContract.Channels.getChannelsUri();
    }
}
