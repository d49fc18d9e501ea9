/*
 * Builds the loader for discover episodes: the discovery channel's selections joined with episodes
 * and series, capped by a limit query parameter, highest selections_rank first. The WHERE clause
 * keeps unplayed episodes. That means either no play_played value together with a publish time
 * after the series' played-until mark (or no mark at all), or play_played equal to 0.
 * Downloaded-only mode adds a required episode state.
 */
package fm.player.data.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.settings.Settings;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

public class DiscoverCursorLoaderHelper {
    public static CursorLoader getEpisodesCursorLoader(Context context, int limit) {
        Uri uri = ApiContract.Selections.getSelectionsEpisodesSeriesUri();
        uri = uri.buildUpon()
                .appendQueryParameter("limit", String.valueOf(limit)).build();

        String selection = "selections.selections_channel_id=?  AND ( (  ( play_played IS NULL   ) "
                + " AND ( series_settings_played_until IS NULL OR "
                + "episode_published_at > series_settings_played_until) ) "
                + " OR "
                + "play_played IS 0 )";

        String[] selectionArgs = new String[]{ChannelConstants.DISCOVERY_CHANNEL_ID};

        // Restrict to downloaded episodes when requested
        if(PrefUtils.isShowDownloadedOnly(context)||
                Settings.getInstance(context).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(context)) {
            // Because && binds tighter than ||, the 3G/4G setting applies only while on mobile
            // data, while isShowDownloadedOnly applies always. The args array is replaced rather
            // than appended, keeping both values in placeholder order.
            selection += " AND episode_state_id=? ";
            selectionArgs = new String[]{ChannelConstants.DISCOVERY_CHANNEL_ID,
                    "3"};
        }

        // Highest-ranked selections come first; the limit parameter then caps how many rows are
        // returned.
        String sortOrder = "selections_rank DESC ";

        return new CursorLoader(context, uri, EpisodesSeriesQuery.projectionEpisodesDiscover(),
                selection, selectionArgs, sortOrder);
    }
}
