/*
 * Writes rows of the selections table, each tying an episode to a channel with a rank, a random
 * uuid and, optionally, segments json. createSelection and deleteSelection act on the resolver at
 * once. The create*BatchSelection methods only return ContentProviderOperations for the caller to
 * apply in a batch. Every method matches rows by the pair of episode id and channel id.
 */
package fm.player.data.common;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import fm.player.data.io.models.Segment;
import fm.player.data.io.models.Selection;
import fm.player.data.providers.ApiContract;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.UUID;

public class SelectionsHelper {

    private static final String TAG = "SelectionsHelper";

    /**
     * Upsert keyed by episode and channel: a query checks for a row, and the method then either
     * updates it or inserts one. The update overwrites every column in values, uuid included, so
     * an existing selection receives a new uuid each time.
     */
    public static void createSelection(Context context, String episodeId, String channelID, long rank, ArrayList<Segment> segments) {
        ContentValues values = new ContentValues();
        values.put("selections_channel_id", channelID);
        values.put("selections_episode_id", episodeId);
        values.put("selections_rank", rank);
        values.put("selections_uuid", UUID.randomUUID().toString());
        values.put("selections_segments_json", Selection.getSegmentsToJson(segments));

        Alog.v(TAG, "createSelection: episode: " + episodeId + " rank: " + rank);
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Selections.getSelectionsUri(),
                new String[]{"_id"},
                "selections_episode_id=? AND selections_channel_id=?",
                new String[]{episodeId, channelID},
                null);

        // Only whether the cursor has a row matters, so it is closed before any write.
        boolean exists = cursor != null && cursor.moveToFirst();

        if (cursor != null) {
            cursor.close();
        }
        if (exists) {
            context.getContentResolver().update(
                    ApiContract.Selections.getSelectionsUri(),
                    values,
                    "selections_episode_id=? AND selections_channel_id=?",
                    new String[]{episodeId, channelID});
        } else {
            context.getContentResolver().insert(ApiContract.Selections.getSelectionsUri(), values);
        }
    }

    /**
     * Removes every row for the pair; matching nothing is not an error.
     */
    public static void deleteSelection(Context context, String episodeId, String channelId) {
        context.getContentResolver().delete(ApiContract.Selections.getSelectionsUri(),
                                                          "selections_episode_id=? AND selections_channel_id=?",
                                                          new String[]{episodeId, channelId});
    }

    /**
     * Changes only the rank of matching rows; when no row matches, applying it updates zero rows.
     */
    public static ContentProviderOperation createUpdateBatchSelection(String episodeId, String channelId, long rank) {
        Alog.v(TAG, "createUpdateBatchSelection: " + " episode: " + episodeId + " rank: " + rank);
        return ContentProviderOperation.newUpdate(ApiContract.Selections.getSelectionsUri())
                .withValue("selections_rank", rank)
                .withSelection("selections_episode_id=? AND selections_channel_id=?", new String[]{episodeId, channelId})
                .build();

    }

    public static ContentProviderOperation createDeleteBatchSelection(String episodeId, String channelId) {
        return ContentProviderOperation.newDelete(ApiContract.Selections.getSelectionsUri())
                .withSelection("selections_episode_id=? AND selections_channel_id=?", new String[]{episodeId, channelId})
                .build();
    }

    /**
     * Unlike createSelection, this insert neither checks for an existing row nor sets segments
     * json, and it gives each call a new uuid.
     */
    public static ContentProviderOperation createAddBatchSelection(String episodeId, String channelID, long rank) {
        Alog.v(TAG, "createAddBatchSelection: episode: " + episodeId + " rank: " + rank);
        return ContentProviderOperation.newInsert(ApiContract.Selections.getSelectionsUri())
                .withValue("selections_uuid", UUID.randomUUID().toString())
                .withValue("selections_rank", rank)
                .withValue("selections_episode_id", episodeId)
                .withValue("selections_channel_id", channelID)
                .build();
    }

}
