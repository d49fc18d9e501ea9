/*
 * Produces the insert, update and delete operations that sync one channel's episodes with the
 * database, along with its selection rows for playlist or discovery channels. It first reads
 * existing ids from the database, then walks the response episodes once. For each episode it
 * chooses insert or update and attaches full or minimal series data. Finally it queues deletes for
 * selection rows the response no longer contains. The operations are only built here, and the
 * caller appends the returned list to its own batch.
 */
package fm.player.data.io.handlers;

import android.content.ContentProviderOperation;
import android.content.Context;

import fm.player.data.common.EpisodesHelper;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.utils.Alog;
import fm.player.utils.ReportExceptionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EpisodesHandler {

    private static final String TAG = EpisodesHandler.class.getSimpleName();

    private Context mContext;

    public EpisodesHandler(Context context) {
        // Holding the application context keeps this handler from referencing any shorter-lived
        // context passed in.
        mContext = context.getApplicationContext();
    }

    public ArrayList<ContentProviderOperation> parse(Channel channel) {

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // A channel without an episodes array yields an empty list, skipping all database reads
        // below.
        if (channel.episodes == null) {
            // no episodes
            return batch;
        }

        long timeParseStart = System.currentTimeMillis();
        // Id snapshots are taken before the loop; oldEpisodes shrinks as episodes are matched,
        // while allEpisodesIDs and allSeriesIDs only serve membership tests.
        ArrayList<String> oldEpisodes = QueryHelper.getAllEpisodesFromChannel(mContext, channel.id);
        ArrayList<String> allEpisodesIDs = QueryHelper.getAllEpisodes(mContext);
        Set<String> allSeriesIDs = QueryHelper.getAllSeriesIds(mContext);
        ArrayList<String> selectionsFromDb = null;
        // selectionsFromDb stays null for other channel kinds; every later use is guarded by the
        // same playlist-or-discovery test.
        if (channel.isPlayList() || channel.isDiscovery()) {
            selectionsFromDb = QueryHelper.getEpisodeIdsFromSelectionsForChannel(mContext, channel.id);
        }
        long timeParseGetAllEpisodesFromChannel = System.currentTimeMillis();
        Alog.v(TAG, "Time parsed episodes getAllEpisodesFromChannel: " + (timeParseGetAllEpisodesFromChannel - timeParseStart));
        long timeParseStartCycle = System.currentTimeMillis();

        // Series sent with the channel are keyed by id, so each episode can be given the full
        // series object instead of its embedded reference.
        Map<String, Series> seriesMap = new HashMap<>();

        if (channel.series != null) {
            for (Series series : channel.series) {
                seriesMap.put(series.id, series);
            }
        }

        Alog.v(TAG, "ChannelHandler.parseEpisodes");

        if (channel.episodes != null) {
            for (Episode episode : channel.episodes) {

                // A series present in the response replaces the episode's own reference.
                // Otherwise, an unknown series id gets a minimal insert queued before the
                // episode's operation, and a series already stored gets nothing.
                if (seriesMap.get(episode.series.id) != null) {
                    episode.series = seriesMap.get(episode.series.id);
                } else {
                    if (!allSeriesIDs.contains(episode.series.id)) {
                        // series is not in the database yet: insert a minimal series
                        // so the episode is stored consistently
                        batch.add(SeriesHelper.getInsertSeriesMinimalOperation(episode.series));
                    }
                }

                ContentProviderOperation operation = null;

                try {
                    // Insert only when the id is absent from both the channel's stored episodes
                    // and all stored episodes; for example, an episode already stored under
                    // another channel is updated, not inserted again.
                    if (!oldEpisodes.contains(episode.id) && !allEpisodesIDs.contains(episode.id)) {
                        // add new episode

                        operation = EpisodesHelper.getInsertEpisodeOperation(episode);
                    } else {
                        // update episode
                        operation = EpisodesHelper.getUpdateEpisodeOperation(episode);

                        // do not delete episode
                        oldEpisodes.remove(episode.id);
                    }
                } catch (Exception ex) {
                    // do not break whole batch because of this one operation
                    // report handled exception and let the batch process continue
                    ReportExceptionHandler.reportHandledException("insert/update episode: " + episode.id + " exception channel: " + channel.latestLookup, ex);
                }

                // operation stays null when building it threw, so that episode gets no insert or
                // update, though its selection operations below are still queued.
                if (operation != null) {
                    batch.add(operation);
                }

                if (channel.isPlayList() || channel.isDiscovery()) {
                    // Example: stored selections [a, b, c] and response episodes [b, d] give an
                    // update for b, an insert for d, and, after the loop, deletes for a and c.
                    if (selectionsFromDb.contains(episode.id)) {
                        // update episode selection
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ApiContract.Selections.getSelectionsUri());

                        builder.withValue("selections_episode_id", episode.id);
                        builder.withValue("selections_channel_id", channel.id);

                        if (episode.selection != null) {
                            builder.withValue("selections_rank", episode.selection.rank);

                            if (episode.selection.source != null && episode.selection.source.channel != null) {
                                builder.withValue("selections_episode_selection_channel_title", episode.selection.source.channel.title());
                                builder.withValue("selections_episode_selection_channel_filter_lookup", episode.selection.source.channel.lookup());
                            }
                        }

                        // The update matches on both episode and channel, so the same episode
                        // selected in another channel is untouched.
                        String where = "selections_episode_id=? AND selections_channel_id =? ";

                        builder.withSelection(where, new String[]{episode.id, channel.id});

                        batch.add(builder.build());

                        // do not delete episode
                        selectionsFromDb.remove(episode.id);

                    } else {
                        // add new episode selection
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ApiContract.Selections.getSelectionsUri());

                        builder.withValue("selections_episode_id", episode.id);
                        builder.withValue("selections_channel_id", channel.id);

                        if (episode.selection != null) {
                            builder.withValue("selections_rank", episode.selection.rank);

                            if (episode.selection.source != null && episode.selection.source.channel != null) {
                                builder.withValue("selections_episode_selection_channel_title", episode.selection.source.channel.title());
                                builder.withValue("selections_episode_selection_channel_filter_lookup", episode.selection.source.channel.lookup());
                            }
                        }

                        // selection UUID
                        builder.withValue("selections_uuid", UUID.randomUUID().toString());

                        batch.add(builder.build());
                    }
                }
            }
        }

        // do not remove/delete episode
        if (channel.episodeIDs != null) {
            // Ids listed in channel.episodeIDs, queued for play later, currently playing,
            // downloaded or played are each taken out of oldEpisodes by these passes.
            for (String episodeId : channel.episodeIDs) {
                if (oldEpisodes.contains(episodeId)) {
                    oldEpisodes.remove(episodeId);
                }
            }
        }
        // do not remove/delete episodes scheduled for play later
        ArrayList<String> idsSet = QueryHelper.getPlayLaterEpisodeIds(mContext);
        for (String episodeId : idsSet) {
            if (oldEpisodes.contains(episodeId)) {
                oldEpisodes.remove(episodeId);
            }
        }
        // do not remove/delete episode which is currently played
        EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(mContext);
        // Playback may have no episode helper, so the current episode id is removed only when one
        // is returned.
        if (episodeHelper != null) {
            oldEpisodes.remove(episodeHelper.getEpisodeId());
        }
        // do not remove/delete episodes that are downloaded
        ArrayList<String> episodeDownloadIds = QueryHelper.getDownloadedEpisodeIds(mContext);
        for (String episodeId : episodeDownloadIds) {
            if (oldEpisodes.contains(episodeId)) {
                oldEpisodes.remove(episodeId);
            }
        }
        // do not remove/delete episodes that were played
        ArrayList<String> playedIds = QueryHelper.getPlayedEpisodeIds(mContext);
        for (String playedId : playedIds) {
            if (oldEpisodes.contains(playedId)) {
                oldEpisodes.remove(playedId);
            }
        }

        // remove old episodes selections
        if (channel.isPlayList()|| channel.isDiscovery()) {
            // Ids still in selectionsFromDb matched no response episode, because matched ones were
            // removed in the loop; each gets a delete scoped to this channel.
            for (String episodeId : selectionsFromDb) {
                String where = "selections_episode_id=? AND selections_channel_id =? ";
                batch.add(ContentProviderOperation.newDelete(ApiContract.Selections.getSelectionsUri()).withSelection(where, new String[]{episodeId, channel.id}).build());
            }
        }

        long timeParseEndCycle = System.currentTimeMillis();
        Alog.v(TAG, "Time parsed episodes cycle: " + (timeParseEndCycle - timeParseStartCycle));

        return batch;
    }
}
