/*
 * Builds the Intents and PendingIntents that drive PlaylistsIntentService for adding, removing,
 * batch reordering and bookmarking playlist items, and starts the one-off play-later migrations.
 * The Intent getters only build intents; the caller must start them. The two pending-intent
 * builders read the user's play-later channel id from Settings and set extra flags before wrapping
 * the intent for a service start. The migrate methods check a PrefUtils flag first and do nothing
 * once it reports the migration as done.
 */
package fm.player.channels.playlists;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fm.player.data.io.models.Segment;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.NumberUtils;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

public class PlaylistsHelper {

    /**
     * Convenience overload that always passes highPriority as false; use the six-argument version
     * to raise priority.
     */
    public static Intent getAddToPlaylistIntent(Context context, String channelId, String selectionItemId, String itemId, String source) {
        return PlaylistsIntentService.addIntent(context, channelId, selectionItemId, itemId, source, false);
    }

    public static Intent getAddToPlaylistIntent(Context context, String channelId, String selectionItemId, String itemId, String source, boolean highPriority) {
        return PlaylistsIntentService.addIntent(context, channelId, selectionItemId, itemId, source, highPriority);
    }

    public static Intent getRemoveFromPlaylistIntent(Context context, String channelId, String selectionItemId, String itemId, String source) {
        return PlaylistsIntentService.removeIntent(context, channelId, selectionItemId, itemId, source, false);
    }

    public static Intent getRemoveFromPlaylistIntent(Context context, String channelId, String selectionItemId, String itemId, String source, boolean highPriority) {
        return PlaylistsIntentService.removeIntent(context, channelId, selectionItemId, itemId, source, highPriority);
    }

    /**
     * Forwards the whole operation list plus the local item id in a single intent, so the service
     * receives every add and remove of one batch together.
     */
    public static Intent getPlayLaterAddRemoveBatchIntent(Context context, ArrayList<PlaylistReorderOperation> operations, String itemLocalId) {
        return PlaylistsIntentService.addRemovetBatch(context, operations, itemLocalId);
    }

    public static Intent getPlaylistUpdateBatchIntent(Context context, ArrayList<PlaylistReorderOperation> operations) {
        return PlaylistsIntentService.updatePlaylistBatch(context, operations);
    }

    /**
     * Same add path as getAddToPlaylistIntent with normal priority, but carries the segment list
     * so the service gets the bookmarked ranges along with the item.
     */
    public static Intent getCreateBookmarkIntent(Context context, String channelId, String selectionItemId, String itemId, String source, ArrayList<Segment> segments) {
        return PlaylistsIntentService.addIntent(context, channelId, selectionItemId, itemId, source, false, segments);
    }

    public static PendingIntent getPlayLaterPendingIntent(Context context, String channelId, String itemId, String source, String segment) {
        String playLaterChannelId = Settings.getInstance(context).getUserPlayLaterChannelId();
        // The addIntent slot that the other overloads fill with source receives the play-later
        // channel id here, so the caller's source reaches the service only through the
        // EXTRAS_INTENT_SOURCE extra below.
        Intent intent = PlaylistsIntentService.addIntent(context, channelId, itemId, segment, playLaterChannelId, false);
        if (source != null) {
            intent.putExtra("EXTRAS_INTENT_SOURCE", source);
        }
        // The request code comes from the channel id and FLAG_UPDATE_CURRENT is set. A later call
        // for the same channel, with an intent that matches by filterEquals (which ignores
        // extras), therefore replaces the extras of the earlier PendingIntent instead of creating
        // a second one.
        return PendingIntent.getService(context.getApplicationContext(), NumberUtils.intValueOf(channelId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPlayLaterNewEpisodeNotificationPendingIntent(Context context, String channelId, String itemId, String source, String segment) {
        String playLaterChannelId = Settings.getInstance(context).getUserPlayLaterChannelId();
        Intent intent = PlaylistsIntentService.addIntent(context, channelId, itemId, segment, playLaterChannelId, false);

        if (source != null) {
            intent.putExtra("EXTRAS_INTENT_SOURCE", source);
        }
        // Marks the request as coming from a new-episode notification; otherwise this builds the
        // same intent as getPlayLaterPendingIntent.
        intent.putExtra("EXTRAS_STARTED_FROM_NEW_EPISODE_NOTIFICATION", true);
        return PendingIntent.getService(context.getApplicationContext(), NumberUtils.intValueOf(channelId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Returns the same literal on every call and does not consult Settings, unlike the user
     * play-later id read in the pending-intent builders.
     */
    public static String getPlayLaterTempChannelId() {
        return "-3";
    }

    /**
     * Nothing in this method records completion, so the PrefUtils flag alone decides whether each
     * call starts the migration service again.
     */
    public static void migratePlayLaterLocalData(Context mContext) {
        boolean isPlayLaterMigratedLocalData = PrefUtils.isPlayLaterMigratedLocalData(mContext);
        Alog.v("PlayLaterHelper", "migrateEpisodesToSelectionsTable isPlayLaterMigratedLocalData: " + isPlayLaterMigratedLocalData);
        if (!isPlayLaterMigratedLocalData) {
            Alog.addLogMessage("PlayLaterHelper", "Start play later migration");
            mContext.startService(PlaylistsIntentService.migratePlayLaterEpisodes(mContext));
        }
    }

    /**
     * Unlike the local migration, this calls MigrateHelper directly on the caller's thread instead
     * of building an intent for the service.
     */
    public static void migratePlayLaterToApi(Context mContext) {
        boolean isPlayLaterMigratedDataToAPi = PrefUtils.isPlayLaterMigratedDataToAPi(mContext);
        Alog.v("PlayLaterHelper", "uploadPlayLaterEpisodes isPlayLaterMigratedDataToAPi: " + isPlayLaterMigratedDataToAPi);
        if (!isPlayLaterMigratedDataToAPi) {
            MigrateHelper.uploadPlayLaterEpisodes(mContext);
        }
    }
}
