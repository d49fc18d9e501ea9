/*
 * Moves Play Later data in two steps. migrateEpisodesToSelectionsTable copies episodes flagged as
 * Play Later into the selections table under the user's Play Later channel id, skipping episode
 * ids that are already there, and sets the local-migration preference only when the batch
 * succeeds. uploadPlayLaterEpisodes does nothing while that id is still the temporary one;
 * otherwise it moves rows from the temporary id to the real one and posts PlayLaterMigrated. If
 * opt-in is enabled, it also sends every selection of the channel to the API as an add operation.
 * Rows written while the setting held the temporary id are the ones the later update rewrites.
 */
package fm.player.channels.playlists;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.greenrobot.event.EventBus;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SelectionsHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

class MigrateHelper {

    private static final String TAG = MigrateHelper.class.getSimpleName();

    public static void migrateEpisodesToSelectionsTable(Context context) {

        Alog.addLogMessage(TAG, "Migrate episodes to SelectionsTable");

        // This can still be the temporary id from PlaylistsHelper, in which case the new rows
        // carry that id.
        String userChannelId = Settings.getInstance(context).getUserPlayLaterChannelId();
        Alog.addLogMessage(TAG, "Play Later channel id: "+userChannelId);

        // Only episodes whose Play Later column equals 1 are read; the projection order fixes the
        // column indexes used in the loop.
        Cursor episodesCursor = context.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{
                        "episode_id",
                        "episode_play_later_order_position",
                        "episode_title",
                },
                "episode_play_later" + "=?", new String[]{"1"}, null);

        // Episode ids already on the local Play Later list, so a repeated run adds no duplicate
        // selections.
        ArrayList<String> localPlayLaterEpisodeIds = QueryHelper.getPlayLaterEpisodeIds(context);

        ArrayList<ContentProviderOperation> ops = new ArrayList();

        if (episodesCursor != null && episodesCursor.moveToFirst()) {
            while (!episodesCursor.isAfterLast()) {

                // Indexes 0, 1 and 2 follow the projection: id, Play Later order position, title.
                String episodeId = episodesCursor.getString(0);
                long episodePosition = episodesCursor.getLong(1);
                String title = episodesCursor.getString(2);

                // Example: with episodes A and B flagged and A already listed, only B gets an
                // insert operation, keeping its stored order position as its rank.
                if (!localPlayLaterEpisodeIds.contains(episodeId)) {
                    ops.add(SelectionsHelper.createAddBatchSelection(episodeId, userChannelId, episodePosition));
                    Alog.addLogMessage(TAG, "migrate episode: "+title);
                } else {
                    Alog.addLogMessage(TAG, "episode: "+title+" already migrated");
                }

                episodesCursor.moveToNext();
            }
        }

        // The cursor is closed before the batch runs, including when it held no rows.
        if(episodesCursor != null)
            episodesCursor.close();

        try {
            // All operations go in one batch to the "fm.player" authority. A failure is logged
            // and leaves the migrated flag unset, and an empty list is still submitted.
            context.getContentResolver().applyBatch("fm.player", ops);
            Alog.addLogMessage(TAG, "Migrated " + ops.size() + " episode(s) to SelectionsTable ");

        } catch (Exception e) {
            Alog.addLogMessage(TAG, "Migrate episodes to SelectionsTable Error: "+e.getMessage());
            Alog.saveLogs(context);
            return;
        }

        // Set only when the batch succeeded.
        PrefUtils.setPlayLaterMigratedLocalData(context);
        Alog.saveLogs(context);
    }

    public static void uploadPlayLaterEpisodes(Context context) {

        Alog.addLogMessage(TAG, "Upload Play Later episodes");
        // The whole method depends on this id: it must differ from the temporary id before
        // anything is changed.
        String userChannelId = Settings.getInstance(context).getUserPlayLaterChannelId();

        // On this branch no rows change, no event is posted and no preference is set, so a later
        // call can retry.
        if(PlaylistsHelper.getPlayLaterTempChannelId().equals(userChannelId)) {
            Alog.addLogMessage(TAG, "We  don't have play later channel id from api");

        } else {

            // Update fake PlayLaterChannelId to real one
            ContentValues values = new ContentValues();
            // The update moves every row stored under the temporary id to the real id in one call.
            values.put("selections_channel_id", userChannelId);
            context.getContentResolver().update(ApiContract.Selections.getSelectionsUri(), values,
                    "selections_channel_id" + "=?",
                    new String[]{PlaylistsHelper.getPlayLaterTempChannelId()});
            Alog.addLogMessage(TAG, "Migrated fake id to real id: "+userChannelId);


            // Posted after the id update whether or not the opt-in upload follows.
            EventBus.getDefault().post(new Events.PlayLaterMigrated());

            if(PrefUtils.isPlayLaterOptInEnabled(context)) {

                // Upload selections to the api
                Cursor cursor = context.getContentResolver().query(ApiContract.Selections.getSelectionsUri(),
                        new String[]{
                                "selections_episode_id",
                                "selections_rank"
                        },
                        "selections_channel_id" + "=?",
                        new String[]{userChannelId},
                        null);

                // One operation per selection row, each with add set to true and the rank taken
                // from selections_rank.
                ArrayList<PlaylistReorderOperation> operations = new  ArrayList<>();
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        PlaylistReorderOperation operation = new PlaylistReorderOperation(userChannelId,
                                cursor.getString(0), cursor.getLong(1), true);

                        operations.add(operation);

                        Alog.addLogMessage(TAG, "upload episode id: "+cursor.getString(0));

                        cursor.moveToNext();
                    }
                }

                if(cursor != null)
                    cursor.close();

                PlayerFmApiImpl playerApi = new PlayerFmApiImpl(context);
                // The complete list is sent in one batch call, even when it is empty.
                playerApi.updatePlaylistBatch(operations, false);

                // Set right after the batch call returns; the call's outcome is not checked here.
                PrefUtils.setPlayLaterMigratedDataToAPi(context);
            }
        }
    }
}
