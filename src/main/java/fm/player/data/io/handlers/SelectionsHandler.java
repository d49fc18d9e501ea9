/*
 * Builds, without writing anything itself, a list of content-provider operations that syncs a
 * channel's selections into the local database. Before the loop it reads which episodes, series,
 * selection rows and (for the plays channel) play records already exist. The loop then uses those
 * lookups to pick insert or update for each row. Archived selections only produce deletes. Live
 * ones produce an episode upsert, a minimal series insert when the series is unknown, a selection
 * upsert for playlist or discovery channels, and a play-record upsert for the plays channel. All
 * lookups happen before the returned batch is applied, so decisions reflect the database as it was
 * at parse time.
 */
package fm.player.data.io.handlers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import fm.player.data.common.ChannelUtils;
import fm.player.data.common.EpisodesHelper;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Selection;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.utils.Alog;
import fm.player.utils.ReportExceptionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class SelectionsHandler {

    private static final String TAG = SelectionsHandler.class.getSimpleName();

    /**
     * Holds the application context rather than the caller's, so keeping this handler does not pin
     * an activity or service.
     */
    private Context mContext;

    public SelectionsHandler(Context context) {

        mContext = context.getApplicationContext();
    }

    /**
     * The channel must be non-null, because its title is read before any check; a channel with
     * null selections yields an empty list.
     */
    public ArrayList<ContentProviderOperation> parse(Channel channel) {

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        long startTime = System.currentTimeMillis();

        Alog.v(TAG, "parse: selectionhandler channel: " + channel.title);
        if (channel.selections != null) {

            // Both are lists searched linearly by contains; an episode found in either one is
            // updated rather than inserted.
            ArrayList<String> existingEpisodesForChannelId = QueryHelper.getAllEpisodesFromChannel(mContext, channel.id);
            ArrayList<String> existingEpisodes = QueryHelper.getAllEpisodes(mContext);

            // existing series ids
            Set<String> sesriesInDb = QueryHelper.getAllSeriesIds(mContext);

            // episode ids of all selections of this channel saved in db
            ArrayList<String> selectionsInDb = QueryHelper.getEpisodeIdsFromSelectionsForChannel(mContext, channel.id);

            // These two flags decide the play-later episode flag, the play-later cleanup on
            // archive, and whether play records are built.
            boolean isPlayLaterChannel = ChannelUtils.isPlayLaterChannel(channel, mContext);
            boolean isPlaysChannel = ChannelUtils.isPlaysChannel(channel, mContext);

            // Stays null for other channels; it is only dereferenced inside the isPlaysChannel
            // branch further down.
            HashMap<String, ?> playsForCurrentSelections = null;
            if (isPlaysChannel) {
                playsForCurrentSelections = QueryHelper.getAllPlayRecords(mContext, channel.getEpisodeIdsFromSelectionsArray());
            }

            long afterTime = System.currentTimeMillis();
            Alog.v(TAG, "Time parsed episodes getAllEpisodesFromChannel: " + (afterTime - startTime));

            // Resetting here makes the final log time only the loop. When selections is null, that
            // log instead covers the whole call from the first timestamp.
            startTime = System.currentTimeMillis();

            // fetch serieses to a map, so we can correct stale episode.series data later on

            HashMap<String, Series> currentSeries = new HashMap<>();

            // Keyed by series id, so if the response repeats an id, the last series with that id
            // wins.
            if (channel.series != null) {
                for (Series series : channel.series) {
                    currentSeries.put(series.id, series);
                }
            }

            Alog.v(TAG, "ChannelHandler.parseEpisodes");

            for (Selection selection : channel.selections) {

                // archived selections are removed
                if (selection.archived != null) {
                    // An archived selection without an episode is only logged; no delete can be
                    // built because the episode id is unknown.
                    if (selection.episode == null) {
                        Alog.addLogMessage(TAG, "Selection with null episode, rank: " + selection.rank);
                    } else if (selection.episode.warnings != null) {
                        Alog.addLogMessage(TAG, "Selection with episode warning, rank: " + selection.rank + " episode id: " + selection.episode.id + " warnings: " + Arrays.toString(selection.episode.warnings));
                    }
                    if (selection.episode != null) {
                        // The delete is scoped to the episode and channel pair, so the same
                        // episode's selection in other channels is untouched.
                        batch.add(ContentProviderOperation.newDelete(ApiContract.Selections.getSelectionsUri())
                                .withSelection("selections_episode_id=? AND selections_channel_id =? ", new String[]{selection.episode.id, channel.id}).build());

                        // Archiving from the play-later channel also clears the episode's
                        // play-later flag, so the episode row stops claiming it is queued.
                        if (isPlayLaterChannel) {
                            batch.add(ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodeUri(selection.episode.id))
                                    .withValue("episode_play_later", 0).build());
                        }
                    }
                    // Archived selections skip every insert and update step below.
                    continue;
                }

                if (selection.episode == null) {
                    Alog.addLogMessage(TAG, "Selection with null episode, rank: " + selection.rank);
                    continue;
                }

                // use series that we already have from the channel response
                if (selection.episode.series != null) {
                    // Replaces the episode's embedded series with the fuller copy from the same
                    // response.
                    if (currentSeries.get(selection.episode.series.id) != null) {
                        selection.episode.series = currentSeries.get(selection.episode.series.id);
                    } else if (!sesriesInDb.contains(selection.episode.series.id)) {
                        // series is missing in both the response and the DB,
                        // insert a minimal one so the episode can reference it
                        batch.add(SeriesHelper.getInsertSeriesMinimalOperation(selection.episode.series));
                    }
                }

                // Only episode operation building is guarded; on failure the error is reported and
                // the selection and play operations below are still added.
                try {
                    // Fills a missing episode duration from the selection, for example selection
                    // duration 300 with an empty episode duration gives "300".
                    if (selection.duration != null && TextUtils.isEmpty(selection.episode.duration)) {
                        selection.episode.duration = String.valueOf(selection.duration);
                    }

                    if (existingEpisodesForChannelId.contains(selection.episode.id) || existingEpisodes.contains(selection.episode.id)) {
                        // Non-play-later channels pass null here, not false, as the play-later
                        // argument.
                        batch.add(EpisodesHelper.getUpdateEpisodeOperation(selection.episode, isPlayLaterChannel ? true : null));
                        // Removes only the first matching entry from the channel's episode list.
                        existingEpisodesForChannelId.remove(selection.episode.id);
                    } else {
                        batch.add(EpisodesHelper.getInsertEpisodeOperation(selection.episode, isPlayLaterChannel ? true : null));
                    }

                } catch (Exception e) {
                    ReportExceptionHandler.reportHandledException("insert/update episode: " + selection.episode.id + " exception channel: " + channel.latestLookup, e);
                }

                // Selection rows are stored only for playlist and discovery channels.
                if (channel.isPlayList() || channel.isDiscovery()) {
                    // selection already exists in DB, update it
                    if (selectionsInDb.contains(selection.episode.id)) {
                        // The update rewrites the key columns along with rank, segments and play
                        // state for the row matched by episode and channel.
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ApiContract.Selections.getSelectionsUri());
                        builder.withValue("selections_episode_id", selection.episode.id);
                        builder.withValue("selections_channel_id", channel.id);
                        builder.withValue("selections_rank", selection.rank);
                        builder.withValue("selections_segments_json", selection.getSegmentsToJson());
                        builder.withValue("selections_plays_synced", true);
                        // A missing playedAt is stored as 0.
                        builder.withValue("selections_played_at", selection.playedAt != null ? selection.playedAt : 0);
                        builder.withSelection("selections_episode_id=? AND selections_channel_id =? ", new String[]{selection.episode.id, channel.id});
                        batch.add(builder.build());
                        // Dropping the id means a second selection for the same episode in this
                        // response takes the insert branch.
                        selectionsInDb.remove(selection.episode.id);
                    } else {
                        // new selection gets a fresh UUID
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ApiContract.Selections.getSelectionsUri());
                        builder.withValue("selections_episode_id", selection.episode.id);
                        builder.withValue("selections_channel_id", channel.id);
                        builder.withValue("selections_rank", selection.rank);
                        builder.withValue("selections_segments_json", selection.getSegmentsToJson());
                        builder.withValue("selections_plays_synced", true);
                        builder.withValue("selections_played_at", selection.playedAt != null ? selection.playedAt : 0);
                        // Only inserted rows get a new UUID; the update branch leaves an existing
                        // row's UUID unchanged.
                        builder.withValue("selections_uuid", UUID.randomUUID().toString());
                        batch.add(builder.build());
                    }
                }

                if (isPlaysChannel) {
                    // The lookup map is keyed by episode id, built from this channel's selection
                    // episode ids.
                    if (playsForCurrentSelections.containsKey(selection.episode.id)) {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ApiContract.Plays.getPlaysUri());
                        builder.withValue("play_latest_position", selection.finish);
                        builder.withValue("play_latest_time", selection.rank);
                        // A selection counts as played only when playedAt is present and positive,
                        // so null or 0 gives false.
                        boolean played = selection.playedAt != null && selection.playedAt > 0;
                        builder.withValue("play_played", played);
                        // Matches every play row for this episode, not just one tied to this
                        // channel.
                        builder.withSelection("play_episode_id=?", new String[]{selection.episode.id});
                        batch.add(builder.build());
                    } else {
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ApiContract.Plays.getPlaysUri());
                        builder.withValue("play_latest_position", selection.finish);
                        builder.withValue("play_latest_time", selection.rank);
                        boolean played = selection.playedAt != null && selection.playedAt > 0;
                        builder.withValue("play_played", played);
                        builder.withValue("play_episode_id", selection.episode.id);
                        batch.add(builder.build());
                    }
                }

            }
        }

        long afterTime = System.currentTimeMillis();
        Alog.v(TAG, "Time parsed selections cycle: " + (afterTime - startTime));
        // The caller is expected to apply the batch; an empty list means nothing to change.
        return batch;
    }
}
