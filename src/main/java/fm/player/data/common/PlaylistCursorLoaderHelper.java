/*
 * Chooses the episode query that backs a channel's episode list. The plays channel reads from the
 * history episodes uri, ordered first by latest play time. Any other channel with an id reads its
 * selection rows joined to episodes and series, filtered by played state and optionally by
 * download state. Both paths take their base sort order from DataUtils for the channel uri.
 */
package fm.player.data.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.settings.Settings;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

public class PlaylistCursorLoaderHelper {

    /**
     * Returns null when the uri yields no channel id and the channel is not the plays channel. For
     * sortOrder 1 or 2 a primary key is put ahead of DataUtils' text; other values use that text
     * alone. For example, sortOrder 1 on a regular channel gives "selections_rank DESC, " followed
     * by the mapped text.
     */
    public static CursorLoader getEpisodesCursorLoader(Context context, Uri channelUri, boolean showPlayed) {
        // detect channel id
        String channelId = ApiContract.Channels.getChannelId(channelUri);
        int sortOrder = DataUtils.getEpisodesSortOrderForChannel(context, channelUri);
        String sortOrderText = DataUtils.sortOrderToQueryParam(sortOrder);

        boolean isPlaysChannel = ChannelUtils.isPlaysChannel(new Channel(channelId), context);
        if (isPlaysChannel) {
            Uri uri = ApiContract.Episodes.getHistoryEpisodesUri();
            if (sortOrder == 1) {
                sortOrderText = "play_latest_time DESC, " + sortOrderText;
            } else if (sortOrder == 2) {
                sortOrderText = "play_latest_time ASC, " + sortOrderText;
            }
            return new CursorLoader(context, uri, EpisodesSeriesQuery.projectionEpisodes(),null,
                        null, sortOrderText);
        }

        CursorLoader loader = null;
        if (!TextUtils.isEmpty(channelId)) {
            Uri uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();
            // With showPlayed, rows whose play_played is null, 0 or 1 are kept. Without it, a row
            // stays only if play_played is 0, or if it has no play record and the series has no
            // played-until mark or the episode was published after that mark.
            String episodeFilter = showPlayed ? " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) " : "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
            String selection = "selections.selections_channel_id=? " + " AND " + episodeFilter;

            String[] selectionArgs= { channelId };

            if (sortOrder == 1) {
                sortOrderText = "selections_rank DESC, " + sortOrderText;
            } else if (sortOrder == 2) {
                sortOrderText = "selections_rank ASC, " + sortOrderText;
            }
            // only downloaded episodes, always or while on mobile data
            if (PrefUtils.isShowDownloadedOnly(context) || (Settings.getInstance(context).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils
                                                                       .isOnMobile(context))) {
                selection += " AND episode_state_id=? ";
                // The arguments are rebuilt for the added placeholder, and their order (channel
                // id, then state) must follow the order of the ? marks in the selection.
                selectionArgs = new String[] {channelId, "3" };
            }

            loader = new CursorLoader(context, uri, EpisodesSeriesQuery.projectionPlaylistEpisodes(),
                                         selection,
                                         selectionArgs, sortOrderText);
        }
        return loader;
    }

}
