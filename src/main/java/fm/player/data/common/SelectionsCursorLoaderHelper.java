/*
 * Builds CursorLoaders that look up one episode's rows in the selections table for a single
 * channel. One uses the fixed channel "-5"; the other uses the user's bookmarks channel from
 * Settings and also returns the stored segments json.
 */
package fm.player.data.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;

public class SelectionsCursorLoaderHelper {

    private static final String TAG = "SelectionsCursorLoaderH";

    /**
     * Any returned row means the episode has a selection under channel "-5"; an empty cursor means
     * it has none.
     */
    public static CursorLoader getManualDeletesForEpisode(Context context, String episodeID) {
        return new CursorLoader(context,
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"selections_episode_id"},
                "selections_channel_id=? AND selections_episode_id=?",
                new String[]{"-5", episodeID},
                null);
    }

    /**
     * The bookmarks channel id is read from Settings only when the loader is built, so a later
     * change needs a new loader.
     */
    public static CursorLoader getBookmarksForEpisode(Context context, String episodeID) {
        Uri uri = ApiContract.Selections.getSelectionsUri();
        String bookmarksChannelId = Settings.getInstance(context).getUserBookmarksChannelId();
        return new CursorLoader(context,
                uri,
                new String[]{"selections_episode_id", "selections_segments_json"},
                "selections_channel_id=? AND selections_episode_id=?",
                new String[]{bookmarksChannelId, episodeID},
                null);

    }

}
