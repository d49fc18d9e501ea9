/*
 * Records playback history as a queued background service: callers build an intent with
 * updateHistoryIntent or uploadHistoryIntent, and onHandleIntent runs the branch matching its
 * action. The update branch writes the listening position to the plays table, then inserts or
 * refreshes the episode's row in the user's plays channel selections, marks it unsynced, and
 * notifies observers of selections and episodes. The upload branch sends pending history to the
 * API in one batch call when the network checks allow it. A null intent or any other action does
 * nothing.
 */
package fm.player.playback;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.services.QueueIntentService;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

import java.util.UUID;

/**
 * Service which takes care about updating history on API server, and on local residence.
 */
public class HistoryIntentService extends QueueIntentService {

    private static final String TAG = "HistoryIntentService";

    /**
     * These action strings pick the branch in onHandleIntent; the argument keys below are read
     * only by the update branch.
     */
    private static final String ACTION_UPDATE_HISTORY = "ACTION_UPDATE_HISTORY";
    private static final String ACTION_UPLOAD_HISTORY = "ACTION_UPLOAD_HISTORY";

    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";
    private static final String ARG_LATEST_TIME = "ARG_LATEST_TIME";
    private static final String ARG_POSITION_SECONDS = "ARG_POSITION_SECONDS";



    public HistoryIntentService() {
        super("HistoryIntentService");
    }

    /**
     * Updates history for an episode (updates rank time)
     */
    public static Intent updateHistoryIntent(Context context, String episodeId, long latestTime, int positionSeconds) {
        Intent intent = new Intent(context, HistoryIntentService.class);
        intent.setAction(ACTION_UPDATE_HISTORY);
        intent.putExtra(ARG_EPISODE_ID, episodeId);
        intent.putExtra(ARG_LATEST_TIME, latestTime);
        intent.putExtra(ARG_POSITION_SECONDS, positionSeconds);
        return intent;
    }

    /**
     * Uploads batch of history records to API server.
     */
    public static Intent uploadHistoryIntent(Context context) {
        Intent intent = new Intent(context, HistoryIntentService.class);
        intent.setAction(ACTION_UPLOAD_HISTORY);
        return intent;
    }



    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null && ACTION_UPDATE_HISTORY.equals(intent.getAction())) {

            String episodeId = intent.getStringExtra(ARG_EPISODE_ID);
            // A missing latest time falls back to the handling moment so the rank is still set; a
            // missing position becomes 0.
            long latestTime = intent.getLongExtra(ARG_LATEST_TIME, System.currentTimeMillis());
            int positionSeconds = intent.getIntExtra(ARG_POSITION_SECONDS, 0);

            // store the current episode helper if it belongs to this episode
            EpisodeHelper mEpisodeHelper = PlaybackService.getEpisodeHelper(this);
            // The helper's JSON is saved only when the player's current helper belongs to the same
            // episode, so another episode's state is never stored by this update.
            if (mEpisodeHelper != null && episodeId.equals(mEpisodeHelper.getEpisodeId())) {
                PrefUtils.setLastPreparingEpisodeHelperThread(getApplicationContext(), EpisodeHelper.toJson(mEpisodeHelper));
            }

            // update local play position
            ContentValues values = new ContentValues();
            values.put("play_latest_position", positionSeconds);
            // This column gets milliseconds, while selections_updated_at below gets seconds.
            values.put("play_latest_time", System.currentTimeMillis());
            getContentResolver().update(ApiContract.Plays.getPlaysUri(), values, "play_episode_id=?", new String[]{episodeId});

            // update rank time
            String userPlaysChannelId = Settings.getInstance(getApplicationContext()).getUserPlaysChannelId();
            // Integer division truncates, e.g. 5,250 ms becomes 5 s.
            long updatedAt = System.currentTimeMillis() / 1000; // in seconds

            ContentValues selectionValues = new ContentValues();
            // A false flag leaves the row for the next batch upload to pick up.
            selectionValues.put("selections_plays_synced", false); // mark as not yet synced
            selectionValues.put("selections_updated_at", updatedAt);
            // The rank takes the caller's latest time unchanged, so ordering follows that value.
            selectionValues.put("selections_rank", latestTime);
            // Checking first lets a repeated update for the same channel and episode change the
            // existing row instead of adding another.
            if (QueryHelper.existsSelection(this, episodeId, userPlaysChannelId)) {
                getContentResolver().update(
                        ApiContract.Selections.getSelectionsUri(),
                        selectionValues,
                        "selections_channel_id=? AND " +
                        "selections_episode_id=?",
                        new String[]{userPlaysChannelId, episodeId});
            } else {
                // Key columns and a fresh random UUID are set only on insert; an existing row
                // keeps its UUID.
                selectionValues.put("selections_channel_id", userPlaysChannelId);
                selectionValues.put("selections_episode_id", episodeId);
                selectionValues.put("selections_uuid", UUID.randomUUID().toString());
                getContentResolver().insert(ApiContract.Selections.getSelectionsUri(), selectionValues);
            }

            // Both URIs are notified so observers of selection lists and of episode lists reload.
            getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
            getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);

        } else if (intent != null && ACTION_UPLOAD_HISTORY.equals(intent.getAction())) {
            // Both checks must pass; otherwise this intent uploads nothing.
            if (DeviceAndNetworkUtils.canRunNetworkOperation(this, false) && DeviceAndNetworkUtils.checkCanUseNetwork(this,
                    1, "upload batch")) {
                Alog.addLogMessage(TAG, "upload history batch");
                new PlayerFmApiImpl(this).uploadBatch(true);
                Alog.addLogMessage(TAG, "Upload history batch finished");
            }
        }
    }
}
