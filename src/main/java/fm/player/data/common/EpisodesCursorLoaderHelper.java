/*
 * Builds Android CursorLoader objects that query the app's content provider. They cover episode
 * lists, ordered lists used when opening a single episode, download-management lists, and small
 * lookups of counts and file paths. Each method reads the user's sort order, played-episode and
 * downloaded-only preferences at call time. It turns them into a SQL selection string, positional
 * selection arguments and an ORDER BY string, and passes these with a provider URI and a
 * projection to a new CursorLoader. Nothing is cached between calls, so a loader reflects the
 * preferences read when it was built and must be rebuilt to pick up changed settings. Each '?' in
 * a selection is bound by position, so the order in which clauses are prepended or appended must
 * match the order of the argument array.
 */
package fm.player.data.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.ApiContract.Channels;
import fm.player.data.providers.ApiContract.Episodes;
import fm.player.data.providers.ApiContract.Selections;
import fm.player.data.providers.ApiContract.Series;
import fm.player.data.providers.EpisodesQuery;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.settings.Settings;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A stateless set of static factory methods; the only field is the log tag.
 */
public class EpisodesCursorLoaderHelper {

    /**
     * Log tag passed to Alog by the two series loaders.
     */
    private static final String TAG = "EpisodesCursorLoaderHel";

    /**
     * Returns the loader for a channel's episode list, picking URI, filter and ordering by the
     * kind of channel the URI names. The checks run in order: all subscriptions, downloads, play
     * later, history, and then any other channel. In every branch, limit is appended unchanged as
     * a 'limit' query parameter. hasPlayed true keeps played episodes; false keeps only rows the
     * unplayed clause admits.
     */
    public static CursorLoader getEpisodesListCursorLoader(Context context, Uri channelUri, boolean hasPlayed, String limit) {

        CursorLoader cursorLoader;

        Uri uri;

        // The per-channel sort order value feeds the final ORDER BY term in every branch. For play
        // later and history it also picks the primary column's direction: 1 is descending, 2 is
        // ascending.
        int episodesSortOrder = DataUtils.getEpisodesSortOrderForChannel(context, channelUri);
        String orderDirection = DataUtils.sortOrderToQueryParam(episodesSortOrder);

        String where = "";
        String[] selectionArgs = null;

        // With hasPlayed, the clause admits rows whose play_played is NULL, 0 or 1. Otherwise a
        // row passes if play_played is 0, or if play_played is NULL and either the series has no
        // played-until value or the episode was published after it. For example, an episode with
        // no play record published before the series' played-until time is dropped. Neither clause
        // has placeholders, so arguments added later start at the first '?'.
        if (hasPlayed) {
            where += " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where += "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
        }

        // For all subscriptions, the extra conditions are appended after the played clause, so
        // their arguments are the only ones bound.
        if (DataUtils.isAllSubscriptionsChannel(channelUri)) {
            // Downloaded-only applies when the user preference is on, or when the mobile-only
            // variant is on and the device is currently on a mobile network. The same test is
            // repeated in the play-later, other-channel and series branches.
            if (PrefUtils.isShowDownloadedOnly(context) || (Settings.getInstance(context).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(context))) {
                uri = Episodes.getEpisodesUri().buildUpon().appendQueryParameter("limit", limit).build();
                where += " AND episode_state_id=? AND series_is_subscribed=? ";
                // The values bind in clause order: '3' goes to episode_state_id and '1' to
                // series_is_subscribed.
                selectionArgs = new String[]{"3", "1"};

            } else {
                uri = Episodes.getEpisodesUri().buildUpon().appendQueryParameter("limit", limit).build();
                where += " AND series_is_subscribed=? ";
                selectionArgs = new String[]{"1"};
            }

            // All list loaders use the full episodes-series projection, while the detail loader
            // below fetches only four columns.
            cursorLoader = new CursorLoader(context, uri, EpisodesSeriesQuery.projectionEpisodes(), where, selectionArgs, orderDirection);

        } else if (DataUtils.isDownloadsChannel(channelUri)) {

            // we have 5 states of episodes
            where = " ( episode_state_id=? OR episode_state_id=? OR episode_state_id=? OR episode_state_id=? OR episode_state_id=?  )  AND " + where;

            // The five state placeholders are prepended ahead of the played clause, so these five
            // values bind to them in this order.
            selectionArgs = new String[]{"2", "1", "5", "3", "4"};

            // Downloads read from the left-join-plays episodes URI rather than the plain episodes
            // URI.
            uri = Episodes.getEpisodesLeftJoinPlaysUri().buildUpon().appendQueryParameter("limit", limit).build();
            // The first CASE maps state 2 to -1 and state 5 to 0, and every other state keeps its
            // own value, so ascending order groups rows as 2, 5, 1, 3, 4. Within state 1, rows are
            // then ranked by selections_rank and by published time, both descending. Every other
            // state gets 0 for those two keys, so the channel's sort order alone settles ties
            // among them.
            cursorLoader = new CursorLoader(context, uri,
                    EpisodesSeriesQuery.projectionEpisodes(), where,
                    selectionArgs,
                    " case when episode_state_id = 2 then -1 else case when episode_state_id = 5 then 0 else episode_state_id end end ASC "
                            + " , "
                            + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                            + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                            + " , " + orderDirection);

        } else if (DataUtils.isPlayLaterChannel(channelUri, context)) {

            // selectionArgs is set only when the downloaded-only filter applies; otherwise it
            // stays null, which matches a selection with no placeholders.
            if (PrefUtils.isShowDownloadedOnly(context) || (Settings.getInstance(context).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(context))) {
                where += " AND episode_state_id=? ";
                selectionArgs = new String[]{"3"};
            }

            String orderBy;
            // Sort order 1 ranks by selections_rank descending and 2 by selections_rank ascending,
            // each with orderDirection as the tie-break; any other value uses orderDirection
            // alone.
            if (episodesSortOrder == 1) {
                orderBy = "selections_rank DESC, " + orderDirection;
            } else if (episodesSortOrder == 2) {
                orderBy = "selections_rank ASC, " + orderDirection;
            } else {
                orderBy = orderDirection;
            }

            uri = Episodes.getPlayLaterEpisodesUri()
                    .buildUpon()
                    .appendQueryParameter("limit", limit)
                    .build();

            cursorLoader = new CursorLoader(context, uri, EpisodesSeriesQuery.projectionEpisodes(), where, selectionArgs, orderBy);


        } else if (DataUtils.isHistoryChannel(channelUri, context)) {

            // Same rule as play later, but the primary column is play_latest_time: 1 sorts
            // descending, 2 ascending, and anything else uses only orderDirection.
            String orderBy;
            if (episodesSortOrder == 1) {
                orderBy = "play_latest_time DESC, " + orderDirection;
            } else if (episodesSortOrder == 2) {
                orderBy = "play_latest_time ASC, " + orderDirection;
            } else {
                orderBy = orderDirection;
            }

            uri = Episodes.getHistoryEpisodesUri().buildUpon().appendQueryParameter("limit", limit).build();
            // History passes no selection at all, so neither hasPlayed nor the downloaded-only
            // preference filters this list.
            cursorLoader = new CursorLoader(context, uri, EpisodesSeriesQuery.projectionEpisodes(), null, null, orderBy);

        } else {
            // all other lists

            uri = Channels.getEpisodesFromChannelUri(channelUri).buildUpon().appendQueryParameter("limit", limit).build();

            // Any other channel queries that channel's own episodes URI, with the same optional
            // downloaded-only filter binding '3'.
            if (PrefUtils.isShowDownloadedOnly(context) || (Settings.getInstance(context).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(context))) {
                where += " AND episode_state_id=? ";
                selectionArgs = new String[]{"3"};
            }

            cursorLoader = new CursorLoader(context, uri, EpisodesSeriesQuery.projectionEpisodes(), where, selectionArgs, orderDirection);
        }
        return cursorLoader;
    }

    /**
     * Returns a loader with only episode_id and the series colour columns, ordered the same way as
     * the list the episode belongs to. It returns null when the URI matches no known channel kind
     * and selectionsCollectionId is not 'subscription', 'playlist' or 'file_system_playlist'.
     */
    public static CursorLoader getEpisodeDetailCursorLoader(Context context, Uri channelOrSelectionsCollectionUri, String episodeId, boolean hasPlayed, String seriesId, boolean fromSeries, String selectionsCollectionId) {

        int orderId = Settings.getInstance(context).getSortOrder();
        String orderDirection = DataUtils.sortOrderToQueryParam(orderId);

        String where = "";

        // The clause always starts with an episode_id placeholder, so every branch that passes
        // where must supply episodeId at that position. With hasPlayed, 'OR 1=1' lets every row
        // through. Otherwise the requested episode is kept even when the unplayed clause would
        // drop it, for example an episode already marked played.
        if (hasPlayed) {
            where += " ( episode_id = ?"
                    + " OR 1=1 ) ";
        } else {
            where += " ( episode_id = ?"
                    + " OR "
                    + "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )"
                    + " )";
        }

        CursorLoader cursor = null;

        // From a series, the series episodes URI is queried with the played clause but a null
        // ORDER BY, so the provider's default ordering applies.
        if (fromSeries) {
            cursor = new CursorLoader(context,
                    Series.getSeriesEpisodesUri(seriesId),
                    new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                    where,
                    new String[]{episodeId},
                    null);
        } else {
            // Outside a series, the channel's own sort order replaces the global one for every
            // branch below.
            int episodesSortOrder = DataUtils.getEpisodesSortOrderForChannel(context, channelOrSelectionsCollectionUri);
            orderDirection = DataUtils.sortOrderToQueryParam(episodesSortOrder);

            // A null URI or the bare channels URI loads just the one episode, with no filter and
            // no ordering.
            if (channelOrSelectionsCollectionUri == null || channelOrSelectionsCollectionUri.equals(Channels.getChannelsUri())) {
                // play single unfiltered episode
                return new CursorLoader(context,
                        Episodes.getEpisodeUri(episodeId),
                        new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                        null,
                        null,
                        null);

            } else if (DataUtils.isAllSubscriptionsChannel(channelOrSelectionsCollectionUri)) {

                // get episodes from all subscriptions
                where += " AND series_is_subscribed=? ";
                // The subscribed placeholder is appended after the episode_id one, so the
                // arguments are episodeId and then '1'.
                return new CursorLoader(context,
                        Episodes.getEpisodesUri(),
                        new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                        where,
                        new String[]{episodeId, "1"},
                        orderDirection);

            } else if (DataUtils.isDownloadsChannel(channelOrSelectionsCollectionUri)) {
                // get episodes from downloads
                if (PrefUtils.isDownloadsShowQueued(context)) {
                    // With queued episodes shown, state 5 sorts as 2 and the others keep their
                    // value, so ascending order gives 1, 5, 3, 4. State 1 rows are then ranked by
                    // selections_rank and published time as in the list loader.
                    String orderBy = " case when episode_state_id = 5 then 2 else episode_state_id end ASC "
                            + " , "
                            + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                            + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                            + " , " + orderDirection;

                    where = " ( episode_state_id=? OR episode_state_id=? OR episode_state_id=? OR episode_state_id=?  )  AND " + where;

                    // The state clause was prepended, so its four values come first and episodeId
                    // binds last to the episode_id placeholder.
                    return new CursorLoader(context,
                            Episodes.getEpisodesLeftJoinPlaysUri(),
                            new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                            where,
                            new String[]{"1", "5", "3", "4", episodeId},
                            orderBy);

                } else {
                    // Without queued episodes, state 1 is left out of the selection; the same
                    // mapping orders the rows 5, 3, 4, and episodeId is again the last argument.
                    String orderBy = " case when episode_state_id = 5 then 2 else episode_state_id end ASC "
                            + " , " + orderDirection;

                    where = " ( episode_state_id=? OR episode_state_id=? OR episode_state_id=?  )  AND " + where;

                    return new CursorLoader(context,
                            Episodes.getEpisodesLeftJoinPlaysUri(),
                            new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                            where,
                            new String[]{"5", "3", "4", episodeId},
                            orderBy);
                }

            } else if (DataUtils.isPlayLaterChannel(channelOrSelectionsCollectionUri, context)) {

                // Play later uses the selections_rank rule: 1 for descending, 2 for ascending, any
                // other value for orderDirection alone.
                String orderBy;
                if (episodesSortOrder == 1) {
                    orderBy = "selections_rank DESC, " + orderDirection;
                } else if (episodesSortOrder == 2) {
                    orderBy = "selections_rank ASC, " + orderDirection;
                } else {
                    orderBy = orderDirection;
                }

                // Only episodeId is bound here; no downloaded-only filter is added in this branch.
                return new CursorLoader(context, Episodes.getPlayLaterEpisodesUri(),
                        new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                        where, new String[]{episodeId}, orderBy);

            } else if (DataUtils.isHistoryChannel(channelOrSelectionsCollectionUri, context)) {

                // History uses play_latest_time as the primary key with the same 1 and 2 rule.
                String orderBy;
                if (episodesSortOrder == 1) {
                    orderBy = "play_latest_time DESC, " + orderDirection;
                } else if (episodesSortOrder == 2) {
                    orderBy = "play_latest_time ASC, " + orderDirection;
                } else {
                    orderBy = orderDirection;
                }

                // No selection is passed, so neither episodeId nor the played clause applies and
                // the whole history list comes back in the chosen order.
                return new CursorLoader(context,
                        Episodes.getHistoryEpisodesUri(),
                        new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                        null, null, orderBy);

            } else if (DataUtils.isDiscoverChannel(channelOrSelectionsCollectionUri)) {

                // get episodes from discover

                String discoverSelectionId = Channels.getChannelId(channelOrSelectionsCollectionUri);

                // Despite its name, this string is a selection fragment. It always applies the
                // unplayed clause with the episode_id exception, whatever hasPlayed says, and the
                // where built earlier is replaced. The discover channel id binds first, then
                // episodeId.
                String orderBy = " ( episode_id = ?"
                        + " OR "
                        + "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )"
                        + " )";

                where = "selections.selections_channel_id=? "
                        + " AND " + orderBy;

                // Discover lists are ordered only by selections_rank descending; the channel's
                // sort order is not used.
                return new CursorLoader(context,
                        Selections.getSelectionsEpisodesSeriesUri(),
                        new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                        where,
                        new String[]{discoverSelectionId, episodeId},
                        "selections_rank DESC ");

            } else if ("subscription".equals(selectionsCollectionId)) {
                // Calling equals on the literal means a null selectionsCollectionId does not throw
                // and simply falls through. The 'subscription' case queries the channel's episodes
                // URI with the played clause and the channel's order.
                return new CursorLoader(context,
                        Channels.getEpisodesFromChannelUri(channelOrSelectionsCollectionUri),
                        new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                        where,
                        new String[]{episodeId},
                        orderDirection);
            } else if ("playlist".equals(selectionsCollectionId) || "file_system_playlist".equals(selectionsCollectionId)) {

                where = "selections.selections_channel_id=? "
                        + " AND " + where;

                // The channel id taken from the URI binds to selections.selections_channel_id.
                // That clause was prepended, so it comes before episodeId.
                String discoverSelectionId = Channels.getChannelId(channelOrSelectionsCollectionUri);

                // Playlists use the selections_rank rule: 1 for descending, 2 for ascending, any
                // other value for orderDirection alone.
                String orderBy;
                if (episodesSortOrder == 1) {
                    orderBy = "selections_rank DESC, " + orderDirection;
                } else if (episodesSortOrder == 2) {
                    orderBy = "selections_rank ASC, " + orderDirection;
                } else {
                    orderBy = orderDirection;
                }

                return new CursorLoader(context,
                        Selections.getSelectionsEpisodesSeriesUri(),
                        new String[]{"episode_id", "series_color", "series_color_2", "episode_colors_json"},
                        where,
                        new String[]{discoverSelectionId, episodeId},
                        orderBy);
            } else {
                // Callers must handle a null loader when the URI and collection id match none of
                // the cases above.
                return null;
            }

        }

        // Only the fromSeries path reaches here; every other path returns inside its own branch.
        return cursor;
    }

    /**
     * Returns the series episodes loader limited to the given episode ids. It uses the series' own
     * sort order and the global played and downloaded-only preferences.
     */
    public static CursorLoader getEpisodesListForSeries(Context context, String channelId, ArrayList<String> seriesEpisodesIds, boolean isSubscribed) {
        // Sort order and filtering set for series

        int sortByOverrideId = SeriesSortOrderPreferences.getSortOrder(context, channelId);

        // For a series the user is not subscribed to, a non-negative temporary sort order
        // overrides the saved one. For example, a stored temporary value of -1 keeps the series
        // order, while 2 replaces it.
        if (!isSubscribed) {
            int prefSortOrderTemp = PrefUtils.getPrefNotSubscribedSeriesSortOrderTemp(context);
            if (prefSortOrderTemp >= 0) {
                sortByOverrideId = prefSortOrderTemp;
            }
        }

        String orderDirection;
        orderDirection = DataUtils.sortOrderToQueryParam(sortByOverrideId);

        // Played episodes are shown if either the persistent setting or the temporary flag is on.
        boolean hasPlayed = Settings.getInstance(context).getShowPlayedEpisodes() || PrefUtils.getShowPlayedEpisodesTemp(context);

        String where;
        String[] selectionsArgs = null;

        if (hasPlayed) {
            where = " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where = "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";

        }

        // The downloaded-only filter uses the same preference-or-mobile test as the channel lists
        // and binds '3'.
        if (PrefUtils.isShowDownloadedOnly(context) || (Settings.getInstance(context).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(context))) {
            where += " AND episode_state_id=? ";
            selectionsArgs = new String[]{"3"};
        }

        String selection = "";

        // One '?' is built per id, so ids are bound as arguments rather than written into the SQL;
        // three ids give ' AND episode_id IN ( ?,?,? ) '.
        String[] placeholders = new String[seriesEpisodesIds.size()];
        Arrays.fill(placeholders, "?");
        selection += " AND episode_id IN ( " + TextUtils.join(",", placeholders) + " ) ";

        where += selection;

        // The state argument must come before the ids because its placeholder precedes the IN
        // list; downloaded-only with ids a and b gives ['3', a, b].
        ArrayList<String> args = new ArrayList<String>();
        if (selectionsArgs != null) {
            args.addAll(Arrays.asList(selectionsArgs));
        }
        args.addAll(seriesEpisodesIds);
        selectionsArgs = args.toArray(new String[args.size()]);

        Alog.v(TAG, "getEpisodesListForSeries: series: " + channelId + " sortOrder: " + orderDirection + " subscribed: " + isSubscribed);

        return new CursorLoader(context, Series.getSeriesEpisodesUri(channelId), EpisodesSeriesQuery.projectionEpisodes(),
                where, selectionsArgs, orderDirection);
    }

    /**
     * Applies the same sort override, played rules and downloaded-only rules as the overload
     * above, without limiting the result to particular episode ids.
     */
    public static CursorLoader getEpisodesListForSeries(Context context, Uri uri, String channelId, boolean isSubscribed) {
        // Sort order and filtering set for series

        int sortByOverrideId = SeriesSortOrderPreferences.getSortOrder(context, channelId);

        if (!isSubscribed) {
            int prefSortOrderTemp = PrefUtils.getPrefNotSubscribedSeriesSortOrderTemp(context);
            if (prefSortOrderTemp >= 0) {
                sortByOverrideId = prefSortOrderTemp;
            }
        }

        String orderDirection;
        orderDirection = DataUtils.sortOrderToQueryParam(sortByOverrideId);

        boolean hasPlayed = Settings.getInstance(context).getShowPlayedEpisodes() || PrefUtils.getShowPlayedEpisodesTemp(context);

        String where;
        String[] selectionsArgs = null;

        if (hasPlayed) {
            where = " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where = "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";

        }

        // When the filter applies, '3' is the only argument; otherwise the arguments stay null.
        if (PrefUtils.isShowDownloadedOnly(context) || (Settings.getInstance(context).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(context))) {
            where += " AND episode_state_id=? ";
            selectionsArgs = new String[]{"3"};
        }

        Alog.v(TAG, "getEpisodesListForSeries: series: " + channelId + " sortOrder: " + orderDirection + " subscribed: " + isSubscribed);

        return new CursorLoader(context, Series.getSeriesEpisodesUri(channelId), EpisodesSeriesQuery.projectionEpisodes(),
                where, selectionsArgs, orderDirection);
    }

    /**
     * Selects only _id for state-1 rows from the no-join episodes URI, so each matching episode
     * yields one small row and no ordering is needed.
     */
    public static CursorLoader getQueuedEpisodesCount(Context context) {
        return new CursorLoader(context,
                Episodes.getEpisodesNoJoinUri(),
                new String[]{"_id"
                },
                "episode_state_id=? ",
                new String[]{"1"}, null);
    }

    /**
     * Same shape as the queued count, selecting rows in state 5.
     */
    public static CursorLoader getErrorEpisodesCount(Context context) {

        return new CursorLoader(context,
                Episodes.getEpisodesNoJoinUri(),
                new String[]{"_id"
                },
                "episode_state_id=? ",
                new String[]{"5"}, null);
    }

    /**
     * Returns one row per state-3 episode from the left-join-plays URI. Each row has the local
     * path, duration, played flag, local and original file sizes, and the compressed flag.
     */
    public static CursorLoader getDownloadedEpisodesCountLocalUrlDuration(Context context) {

        return new CursorLoader(context,
                Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{"_id", "episode_id", "episode_local_url", "episode_duration", "play_played", "episode_local_file_size", "episode_compressed", "episode_original_file_size"
                },
                "episode_state_id=? ",
                new String[]{"3"}, null);
    }

    /**
     * Same columns for state-3 episodes of subscribed series; '1' binds series_is_subscribed and
     * '3' binds the state, in clause order.
     */
    public static CursorLoader getSubscriptionsDownloadedEpisodesIds(Context context) {
        return new CursorLoader(context,
                Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{"episode_id", "episode_local_url", "episode_duration", "play_played", "episode_local_file_size", "episode_compressed", "episode_original_file_size"
                },
                "series_is_subscribed=?  AND episode_state_id=?",
                new String[]{"1", "3"}, null);
    }

    /**
     * Same columns for state-3 episodes read from the play-later URI.
     */
    public static CursorLoader getPlayLaterDownloadedEpisodesIds(Context context) {
        return new CursorLoader(context,
                Episodes.getPlayLaterEpisodesUri(),
                new String[]{"episode_id", "episode_local_url", "episode_duration", "play_played", "episode_local_file_size", "episode_compressed", "episode_original_file_size"
                },
                "episode_state_id=?",
                new String[]{"3"}, null);
    }

    /**
     * Same columns for state-3 episodes in the selections whose channel id is '-4'; the arguments
     * follow clause order.
     */
    public static CursorLoader getManualDownloadedEpisodesIds(Context context) {
        return new CursorLoader(context,
                Selections.getSelectionsEpisodesSeriesUri(),
                new String[]{"episode_id", "episode_local_url", "episode_duration", "play_played", "episode_local_file_size", "episode_compressed", "episode_original_file_size"
                },
                "selections_channel_id=?  AND episode_state_id=?",
                new String[]{"-4", "3"}, null);
    }

    /**
     * Returns the id and local path of state-3 episodes whose episode_compressed value is 0.
     */
    public static CursorLoader getUncompressedUnPlayedEpisodesPathsCursorLoader(Context context) {
        return new CursorLoader(context,
                Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_id", "episode_local_url"
                },
                " ( episode_state_id=? AND episode_compressed=?  ) ",
                new String[]{"3", "0"}, null);
    }

    /**
     * Queries the given episode URI with a projection built from the user's play-later channel id,
     * with no selection and no ordering.
     */
    public static CursorLoader getEpisode(Context context, Uri episodeUri) {
        return new CursorLoader(context, episodeUri, EpisodesQuery.projectionDescription(Settings.getInstance(context).getUserPlayLaterChannelId()), null, null, null);
    }

    // Downloads management

    public static CursorLoader getDownloadsDownloadedEpisodesListCursorLoader(Context context, boolean hasPlayed) {

        CursorLoader cursorLoader;

        // The download-management lists below all take their sort order from the downloads channel
        // and build the same played clause. They also share the CASE ordering that puts state 2
        // first, then 5, then 1, 3 and 4.
        int orderBy = DataUtils.getEpisodesSortOrderForChannel(context, Channels.getDownloadsUri());
        String orderDirection = DataUtils.sortOrderToQueryParam(orderBy);

        String where = "";

        if (hasPlayed) {
            where += " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where += "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
        }

        Uri uri = Episodes.getEpisodesLeftJoinPlaysUri();
        // For the states selected here, rows of the lower state group first. The state-1 keys are
        // 0 for them, so orderDirection orders the rows within each state.
        String orderString = " case when episode_state_id = 2 then -1 else case when episode_state_id = 5 then 0 else episode_state_id end end ASC "
                + " , "
                + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                + " , " + orderDirection;

        // While screenshots are being taken, the list is capped at 40 rows and selects states 3
        // and 0 instead of 3 and 4.
        boolean takingScreenshots = TakeScreenshots.isScreenshotsTakingRunning();
        if (takingScreenshots) {
            cursorLoader = new CursorLoader(context,
                    uri.buildUpon().appendQueryParameter("limit", "40").build(),
                    EpisodesSeriesQuery.projectionEpisodes(),
                    " ( episode_state_id=? OR episode_state_id=?  )  AND " + where,
                    new String[]{"3", "0"},
                    orderString);
        } else {
            cursorLoader = new CursorLoader(context,
                    uri,
                    EpisodesSeriesQuery.projectionEpisodes(),
                    " ( episode_state_id=? OR episode_state_id=?  )  AND " + where,
                    new String[]{"3", "4"},
                    orderString);
        }

        return cursorLoader;
    }

    public static CursorLoader getDownloadsQueuedAndDownloadingEpisodesListCursorLoader(Context context, boolean hasPlayed) {

        CursorLoader cursorLoader;

        int orderBy = DataUtils.getEpisodesSortOrderForChannel(context, Channels.getDownloadsUri());
        String orderDirection = DataUtils.sortOrderToQueryParam(orderBy);

        String where = "";

        if (hasPlayed) {
            where += " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where += "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
        }

        String where2 = " ( episode_state_id=? OR episode_state_id=?  )  AND " + where;

        Uri uri = Episodes.getEpisodesLeftJoinPlaysUri();
        // Only states 1 and 2 are selected: state 2 rows, with key -1, come before state 1 rows,
        // which are then ranked by selections_rank and published time, both descending.
        String orderString = " case when episode_state_id = 2 then -1 else case when episode_state_id = 5 then 0 else episode_state_id end end ASC "
                + " , "
                + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                + " , " + orderDirection;

        // '1' and '2' bind the two state placeholders that were prepended ahead of the played
        // clause.
        cursorLoader = new CursorLoader(context,
                uri,
                EpisodesSeriesQuery.projectionEpisodes(),
                where2,
                new String[]{"1", "2"},
                orderString);

        return cursorLoader;
    }

    public static CursorLoader getDownloadsErrorsEpisodesListCursorLoader(Context context, boolean hasPlayed) {

        CursorLoader cursorLoader;

        int orderBy = DataUtils.getEpisodesSortOrderForChannel(context, Channels.getDownloadsUri());
        String orderDirection = DataUtils.sortOrderToQueryParam(orderBy);

        String where = "";

        if (hasPlayed) {
            where += " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where += "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
        }

        Uri uri = Episodes.getEpisodesLeftJoinPlaysUri();
        String orderString = " case when episode_state_id = 2 then -1 else case when episode_state_id = 5 then 0 else episode_state_id end end ASC "
                + " , "
                + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                + " , " + orderDirection;

        // Only state-5 rows are selected; their CASE keys are all equal, so orderDirection alone
        // orders the list.
        cursorLoader = new CursorLoader(context,
                uri,
                EpisodesSeriesQuery.projectionEpisodes(),
                " ( episode_state_id=? " + " )  AND " + where,
                new String[]{"5"},
                orderString);

        return cursorLoader;
    }

    public static CursorLoader getDownloadsPlayLaterEpisodesListCursorLoader(Context context, boolean hasPlayed) {

        CursorLoader cursorLoader;

        int orderBy = DataUtils.getEpisodesSortOrderForChannel(context, Channels.getDownloadsUri());
        String orderDirection = DataUtils.sortOrderToQueryParam(orderBy);

        String where = "";

        if (hasPlayed) {
            where += " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where += "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
        }

        String where2 = " ( episode_state_id=? OR episode_state_id=?  )  AND " + where;

        // Play-later episodes in states 3 and 4, read from the play-later URI; state 3 rows sort
        // first.
        Uri uri = Episodes.getPlayLaterEpisodesUri();
        String orderString = " case when episode_state_id = 2 then -1 else case when episode_state_id = 5 then 0 else episode_state_id end end ASC "
                + " , "
                + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                + " , " + orderDirection;

        cursorLoader = new CursorLoader(context,
                uri,
                EpisodesSeriesQuery.projectionEpisodes(),
                where2,
                new String[]{"3", "4"},
                orderString);

        return cursorLoader;
    }

    public static CursorLoader getDownloadsSubscriptionsEpisodesListCursorLoader(Context context, boolean hasPlayed) {

        CursorLoader cursorLoader;

        int orderBy = DataUtils.getEpisodesSortOrderForChannel(context, Channels.getDownloadsUri());
        String orderDirection = DataUtils.sortOrderToQueryParam(orderBy);

        String where = "";

        if (hasPlayed) {
            where += " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where += "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
        }

        // The series_is_subscribed placeholder comes first in the clause, so the arguments are '1'
        // followed by the two states.
        String where2 = "series_is_subscribed=? "
                + " AND "
                + "( episode_state_id=? OR episode_state_id=?  )  AND " + where;

        Uri uri = Episodes.getEpisodesLeftJoinPlaysUri();
        String orderString = " case when episode_state_id = 2 then -1 else case when episode_state_id = 5 then 0 else episode_state_id end end ASC "
                + " , "
                + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                + " , " + orderDirection;

        cursorLoader = new CursorLoader(context,
                uri,
                EpisodesSeriesQuery.projectionEpisodes(),
                where2,
                new String[]{"1", "3", "4"},
                orderString);

        return cursorLoader;
    }

    public static CursorLoader getDownloadsManualEpisodesListCursorLoader(Context context, boolean hasPlayed) {

        CursorLoader cursorLoader;

        int orderBy = DataUtils.getEpisodesSortOrderForChannel(context, Channels.getDownloadsUri());
        String orderDirection = DataUtils.sortOrderToQueryParam(orderBy);

        String where = "";

        if (hasPlayed) {
            where += " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
        } else {
            where += "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
        }

        // selections_channel_id binds '-4' ahead of states 3 and 4, matching the clause order.
        String where2 = "selections_channel_id=?  AND "
                + "( episode_state_id=? OR episode_state_id=?  )  AND " + where;

        Uri uri = Episodes.getEpisodesLeftJoinPlaysUri();
        String orderString = " case when episode_state_id = 2 then -1 else case when episode_state_id = 5 then 0 else episode_state_id end end ASC "
                + " , "
                + " case when episode_state_id = 1 then selections_rank   else 0 end DESC, "
                + " case when episode_state_id = 1 then episode_published_at   else 0 end  DESC"
                + " , " + orderDirection;

        cursorLoader = new CursorLoader(context,
                uri,
                EpisodesSeriesQuery.projectionEpisodes(),
                where2,
                new String[]{"-4", "3", "4"},
                orderString);

        return cursorLoader;
    }
}
