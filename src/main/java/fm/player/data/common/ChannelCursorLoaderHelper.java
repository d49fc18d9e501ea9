/*
 * Builds CursorLoaders for channel and playlist lookups over the app's content provider. Each
 * method picks either the channels URI or the selections-join-channels URI from ApiContract, a
 * fixed projection, and a WHERE clause whose ? placeholders bind in order to its args array.
 * Several playlist queries exclude the user's plays channel, whose id is read from Settings on
 * each call. No sort order is passed, so rows come back in the provider's default order. A
 * CursorLoader only runs its query in the background once it is started.
 */
package fm.player.data.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;

import java.util.ArrayList;

public class ChannelCursorLoaderHelper {

    /**
     * Covers both ordinary and file-system playlists in one query. The extra channel_type and
     * channel_access columns, absent from the narrower variant below, tell the two kinds apart.
     */
    public static CursorLoader getAllPlaylistsTitlesCursorLoader(Context context) {

        Uri uri = ApiContract.Channels.getChannelsUri();
        String customSubscriptionSelection = "( channel_type=? OR channel_type=? ) AND channel_id IS NOT ?";
        // Args bind left to right: the two ? inside the OR group take the two type names, and the
        // third ? takes the plays channel id.
        String[] selectionArgs = new String[] {"playlist", "file_system_playlist", Settings.getInstance(context).getUserPlaysChannelId()};
        String[] projection = new String[] {"_id", "channel_id", "channel_title", "channel_short_title", "channel_slug", "channel_type", "channel_access"};

        return new CursorLoader(context, uri, projection, customSubscriptionSelection,
                selectionArgs, null);

    }

    /**
     * Returns ordinary playlists only. File-system playlists come from
     * getFileSystemPlaylistsTitlesCursorLoader.
     */
    public static CursorLoader getPlaylistsTitlesCursorLoader(Context context) {

        Uri uri = ApiContract.Channels.getChannelsUri();
        String customSubscriptionSelection = "channel_type=? AND channel_id IS NOT ?";
        String[] selectionArgs = new String[] {"playlist", Settings.getInstance(context).getUserPlaysChannelId()};
        String[] projection = new String[] {"_id", "channel_id", "channel_title", "channel_short_title", "channel_slug"};

        return new CursorLoader(context, uri, projection, customSubscriptionSelection,
                selectionArgs, null);

    }

    /**
     * Uses the selections-to-channels join, so each returned row is a playlist holding this
     * episode. Only _id and channel_id are projected.
     */
    public static CursorLoader getPlaylistsIdsEpisodeIsInCursorLoader(Context context, String episodeId) {

        Uri uri = ApiContract.Selections.getSelectionsJoinChannelsUri();
        String selection = "channel_type=? AND selections_episode_id =?  AND channel_id IS NOT ?";

        String[] selectionArgs = {"playlist", episodeId, Settings.getInstance(context).getUserPlaysChannelId()};

        String[] projection = new String[] {"_id", "channel_id"};

        return new CursorLoader(context, uri, projection, selection,
                selectionArgs, null);
    }

    public static CursorLoader getPlaylistsIdsEpisodesAreInCursorLoader(Context context, ArrayList<String> episodeIds) {

        Uri uri = ApiContract.Selections.getSelectionsJoinChannelsUri();
        // Episode ids are joined straight into the SQL text rather than bound; for example, [12,
        // 34] becomes "IN ( 12,34 )". Only the two remaining ? are bound, in order: the type, then
        // the plays channel id.
        String selection = "channel_type=? AND selections_episode_id IN ( "
                + TextUtils.join(",", episodeIds) + " ) "
                + " AND channel_id IS NOT ?";

        String[] selectionArgs = {"playlist", Settings.getInstance(context).getUserPlaysChannelId()};

        String[] projection = new String[] {"_id", "channel_id"};

        return new CursorLoader(context, uri, projection, selection,
                selectionArgs, null);
    }

    /**
     * Unlike the ordinary playlist variant, this one does not exclude the plays channel id.
     */
    public static CursorLoader getFileSystemPlaylistsIdsEpisodeIsInCursorLoader(Context context, String episodeId) {

        Uri uri = ApiContract.Selections.getSelectionsJoinChannelsUri();
        String selection = "channel_type=? AND selections_episode_id =? ";

        String[] selectionArgs = {"file_system_playlist", episodeId};

        String[] projection = new String[] {"_id", "channel_id"};

        return new CursorLoader(context, uri, projection, selection,
                selectionArgs, null);
    }

    public static CursorLoader getFileSystemPlaylistsIdsEpisodesAreInCursorLoader(Context context, ArrayList<String> episodeIds) {

        Uri uri = ApiContract.Selections.getSelectionsJoinChannelsUri();
        // Ids are spliced into the IN list the same way as in the playlist variant. Here the only
        // bound arg is the channel type.
        String selection = "channel_type=? AND selections_episode_id IN ( "
                + TextUtils.join(",", episodeIds) + " ) ";

        String[] selectionArgs = {"file_system_playlist"};

        String[] projection = new String[] {"_id", "channel_id"};

        return new CursorLoader(context, uri, projection, selection,
                selectionArgs, null);
    }

    /**
     * Passes no selection, so the given channel URI alone decides which rows are returned.
     */
    public static CursorLoader getChannelCursorLoader(Context context, Uri channelUri) {

        String[] projection = new String[]{"_id",
                "channel_title",
                "channel_is_custom_subscription",
                "channel_type"
        };

        return new CursorLoader(context, channelUri, projection,
                null, null, null);
    }

    /**
     * Managed channels are those whose channel_is_custom_subscription flag is 1. The flag is bound
     * as the string "1".
     */
    public static CursorLoader getMannagedChannelTitleCursorLoader(Context context) {

        Uri uri = ApiContract.Channels.getChannelsUri();
        String customSubscriptionSelection = "channel_is_custom_subscription=?";
        String[] selectionArgs = new String[] {"1"};
        String[] projection = new String[] {"_id", "channel_id", "channel_title", "channel_short_title", "channel_slug", "channel_access"};

        return new CursorLoader(context, uri, projection, customSubscriptionSelection,
                selectionArgs, null);

    }

    public static CursorLoader getFileSystemPlaylistsTitlesCursorLoader(Context context) {

        Uri uri = ApiContract.Channels.getChannelsUri();
        String customSubscriptionSelection = "channel_type=?";
        String[] selectionArgs = new String[] {"file_system_playlist"};
        String[] projection = new String[] {"_id", "channel_id", "channel_title", "channel_short_title", "channel_slug"};

        return new CursorLoader(context, uri, projection, customSubscriptionSelection,
                selectionArgs, null);

    }

    /**
     * Left-joins channels to subscriptions, then filters on series_id = ?. Channel rows with no
     * matching subscription carry a null series_id and fail that test. As a result, a row comes
     * back only for managed channels that are subscribed to this series.
     */
    public static CursorLoader getMannagedChannelIsSubscribedCursorLoader(Context context, String seriesId) {

        return new CursorLoader(context, ApiContract.Channels.getChannelsLeftJoinSubscriptions(), new String[]{
                "channel_id",
                "channel_title",
                "series_id",
        }, "channel_is_custom_subscription=? AND  series_id =?  ",
        new String[]{"1",seriesId}, null);
    }
}
