/*
 * Each method returns a CursorLoader over an ApiContract path. The list loader and the detail
 * loader share getSeriesCursorLoader, so for a given channel both read the same rows in the same
 * order. The order is the channel's series sort choice from DataUtils, turned into ORDER BY text.
 */
package fm.player.data.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import fm.player.data.providers.ApiContract.Channels;
import fm.player.data.providers.ApiContract.Episodes;
import fm.player.data.providers.ApiContract.Series;
import fm.player.data.providers.SeriesQuery;
import fm.player.data.settings.Settings;

/**
 * Builds the CursorLoaders for series lists, one series with its settings, and the series queue of
 * the detail pager.
 */
public class SeriesCursorLoaderHelper {

    /**
     * The series of a list screen, in SeriesQuery.PROJECTION_SERIES_VIEW, ordered by the list's
     * series sort order. Downloads, history and play later list the series of their episodes.
     */
    public static CursorLoader getSeriesListCursorLoader(Context context, Uri channelUri) {
        // The channel's stored series sort choice becomes the query's ORDER BY text.
        String orderBy = DataUtils.sortOrderSeriesToQueryParam(context, DataUtils.getSeriesSortOrderForChannel(context, channelUri));
        return getSeriesCursorLoader(context, channelUri, SeriesQuery.PROJECTION_SERIES_VIEW, orderBy);
    }

    /**
     * Column 0 is the series id, 1 and 2 its colours: the series of the list the detail was opened
     * from, or the one series when there is no such list.
     */
    public static CursorLoader getSeriesDetailCursorLoader(Context context, Uri channelUri, String seriesId) {
        // Qualified, so the id comes from the series table even when the path joins other tables.
        String[] projection = new String[]{"series.series_id", "series_color", "series_color_2"};
        // With no list to follow (no channel, or the channels root), the loader reads just the one
        // series, unsorted.
        if (channelUri == null || channelUri.equals(Channels.getChannelsUri())) {
            return new CursorLoader(context, Series.getSeriesUri(seriesId), projection, null, null, null);
        }
        String orderBy = DataUtils.sortOrderSeriesToQueryParam(context, DataUtils.getSeriesSortOrderForChannel(context, channelUri));
        return getSeriesCursorLoader(context, channelUri, projection, orderBy);
    }

    private static CursorLoader getSeriesCursorLoader(Context context, Uri channelUri, String[] projection, String orderBy) {
        // The checks run in this order and the first match wins. A channel that matches none of
        // them reads the distinct series of its own episodes.
        if (DataUtils.isAllSubscriptionsChannel(channelUri)) {
            // All subscriptions: the series of stored episodes whose series carries the subscribed
            // flag, bound as the string 1.
            return new CursorLoader(context, Episodes.getEpisodesDistinctSeriesUri(), projection,
                    "series_is_subscribed=?", new String[]{"1"}, orderBy);
        } else if (DataUtils.isDownloadsChannel(channelUri)) {
            // Downloads keep the series whose episodes match the given episode state id.
            return new CursorLoader(context, Episodes.getEpisodesDistinctSeriesNoJoinUri(), projection,
                    "episode_state_id=?", new String[]{"3"}, orderBy);
        } else if (DataUtils.isHistoryChannel(channelUri, context)) {
            // History keeps series that have any episode with a recorded play time.
            return new CursorLoader(context, Episodes.getEpisodesDistinctSeriesNoJoinUri(), projection,
                    "play_latest_time IS NOT NULL", null, orderBy);
        } else if (DataUtils.isPlayLaterChannel(channelUri, context)) {
            // Play later keeps series that have an episode selected into the user's play-later
            // channel, whose id Settings supplies.
            return new CursorLoader(context, Episodes.getEpisodesDistinctSeriesNoJoinUri(), projection,
                    "selections.selections_channel_id=?", new String[]{Settings.getInstance(context).getUserPlayLaterChannelId()}, orderBy);
        }
        return new CursorLoader(context, Channels.getEpisodesDistinctSeriesUri(channelUri), projection, null, null, orderBy);
    }

    /**
     * One series row with its settings columns and the count of its episodes stored here.
     */
    public static CursorLoader getSeries(Context context, String seriesId) {
        // series.* and series_settings.* both come from the joined item path. The correlated
        // subquery counts the episode rows whose series id equals this row's, so a series with no
        // stored episodes gives 0.
        return new CursorLoader(context, Series.getSeriesUri(seriesId),
                new String[]{"series.*", "series_settings.*",
                        "(SELECT COUNT(*) FROM episodes WHERE episodes.episode_series_id=series.series_id) AS LocalEpisodesCount"},
                null, null, null);
    }

    /**
     * Only the title, the tags JSON and the download, notification, rank and audio setting columns
     * of one series.
     */
    public static CursorLoader getSeriesSettings(Context context, String seriesId) {
        return new CursorLoader(context, Series.getSeriesUri(seriesId),
                new String[]{"series_title", "series_settings_download_limit", "series_settings_download_order",
                        "series_settings_notifications_enabled", "series_settings_rank", "series_tags_json",
                        "series_settings_audio_use_settings", "series_settings_audio_speed", "series_settings_audio_volume_boost",
                        "series_settings_audio_skip_silence", "series_settings_audio_reduce_noise"},
                null, null, null);
    }
}
