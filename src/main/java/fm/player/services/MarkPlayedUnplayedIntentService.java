/*
 * Marks episodes as played or unplayed, or marks a whole series played up to a cutoff. Static
 * helpers build intents for this service, and onHandleIntent handles them by action after
 * filtering through mMatcher, which onCreate must have set up. Played and unplayed write plays
 * rows, remove played episodes from auto-remove playlists, update the prepared playback episode
 * and write selections in the user plays channel for upload. Unplayed also rewinds nearly finished
 * episodes. Played-until stores the series setting and sets each episode's play flag by comparing
 * its publish time with the cutoff.
 */
package fm.player.services;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.SeriesSetting;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.premium.Features;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.Alog;
import fm.player.utils.NotificationsUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Marks episodes as played or unplayed.
 */
public class MarkPlayedUnplayedIntentService extends QueueIntentService {
    /**
     * Log tag, also passed to the superclass constructor.
     */
    private static final String TAG = MarkPlayedUnplayedIntentService.class
            .getSimpleName();

    /**
     * Carries at most 1000 episode ids per intent when sent through markPlayed.
     */
    private static final String EXTRAS_EPISODE_IDS_ARRAY = "EXTRAS_EPISODE_IDS_ARRAY";
    /**
     * The full series id list rides on every batch intent, not split like the episode ids.
     */
    private static final String EXTRAS_SERIES_IDS_ARRAY = "EXTRAS_SERIES_IDS_ARRAY";

    /**
     * The three actions registered in mMatcher, and so the only ones onHandleIntent processes.
     */
    private static final String ACTION_MARK_PLAYED = "ACTION_MARK_PLAYED";
    private static final String ACTION_MARK_UNPLAYED = "ACTION_MARK_UNPLAYED";
    private static final String ACTION_MARK_PLAYED_UNTIL = "ACTION_MARK_PLAYED_UNTIL";

    /**
     * Cutoff compared against each episode's publishedAt parsed as an int; episodes at or before
     * it become played.
     */
    private static final String EXTRAS_PLAYED_UNTIL = "EXTRAS_PLAYED_UNTIL";
    private static final String EXTRAS_SERIES_ID = "EXTRAS_SERIES_ID";

    /**
     * Built in onCreate; onHandleIntent drops intents whose action is not one of the three.
     */
    private IntentFilter mMatcher;

    public MarkPlayedUnplayedIntentService() {
        super(TAG);
    }

    /**
     * Splits the episode ids into chunks of BATCH_SIZE and starts the service once per chunk. For
     * example, 2500 ids give offsets 0, 1000 and 2000, so batches of 1000, 1000 and 500. A null or
     * empty list gives size 0 and starts nothing.
     */
    private static void markPlayed(Context context, final ArrayList<String> episodeIds, boolean played, final ArrayList<String> seriesIds) {

        // Batch processing
        int BATCH_SIZE = 1000;

        // empty or null array
        int size = episodeIds != null ? episodeIds.size() : 0;

        // how many batches needed for this size
        for (int offset = 0; offset < size; offset = offset + BATCH_SIZE) {

            // indexes for batch
            int to = offset + BATCH_SIZE;
            // Clamps the last batch's end to the list size so subList stays in range.
            if (to >= size) {
                to = size;
            }

            //create batch
            final ArrayList<String> batch = new ArrayList<>(episodeIds.subList(offset, to));

            //send intent - 1000 episode ids
            Intent service = new Intent(context, MarkPlayedUnplayedIntentService.class);
            // The batch is a copy of the subList, so the intent gets its own ArrayList instead of
            // a view of the caller's list.
            service.putExtra(EXTRAS_EPISODE_IDS_ARRAY, batch);
            // Because every batch carries all series ids, the series update in onHandleIntent runs
            // once per batch.
            service.putExtra(EXTRAS_SERIES_IDS_ARRAY, seriesIds);
            // The played flag picks between the two actions, and the handler reads it back from
            // the action.
            service.setAction(played ? ACTION_MARK_PLAYED : ACTION_MARK_UNPLAYED);
            context.startService(service);
        }
    }

    /**
     * Passes straight through to markPlayed, so batching applies here too.
     */
    public static void markPlayedMultile(Context context, final ArrayList<String> episodeIds, boolean played, final ArrayList<String> seriesIds) {
        markPlayed(context, episodeIds, played, seriesIds);
    }

    /**
     * Wraps the single episode and series id in one-element lists, which always yields exactly one
     * intent.
     */
    public static void markPlayedSingle(Context context, final String episodeId, boolean played, String seriesId) {

        final ArrayList<String> episodeIds = new ArrayList<>();
        episodeIds.add(episodeId);

        final ArrayList<String> seriesIds = new ArrayList<>();
        seriesIds.add(seriesId);

        markPlayed(context, episodeIds, played, seriesIds);
    }

    /**
     * Builds one insert on the plays URI per episode, with the played flag and episode id. These
     * are applied only after the playlist removals below.
     */
    private void markPlayedUnplayed(final ArrayList<String> episodeIds, boolean played) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Alog.v(TAG, "markPlayedUnplayed: episodes size: " + episodeIds.size());

        for (String episodeId : episodeIds) {
            operations.add(ContentProviderOperation
                    .newInsert(ApiContract.Plays.getPlaysUri())
                    .withValue("play_played", played)
                    .withValue("play_episode_id", episodeId)
                    .build());
        }

        // Remove from play later and other playlists with auto-remove
        if (played) {
            // When marking played, the target playlists are those QueryHelper reports as
            // auto-remove, plus the play-later channel if its auto-remove setting is on.
            boolean autoremoveAddedToPlaylater = Settings.getInstance(this).isAutoRemovePlayedPlayLater();
            final ArrayList<String> playlistIds = QueryHelper.getPlaylistsAndFileSystemPlaylistsWithAutoRemove(this);
            if (autoremoveAddedToPlaylater) {
                String playlaterChannelId = Settings.getInstance(this).getUserPlayLaterChannelId();
                playlistIds.add(playlaterChannelId);
            }
            // Each playlist gets one batch removal covering all of the given episode ids.
            for (String playlistId : playlistIds) {
                Alog.addLogMessage(TAG, "Maked as played - auto remove from playlist id: " + playlistId + ", episodes: " + TextUtils.join(",", episodeIds));
                EpisodeUtils.removeFromPlaylistBatch(this, episodeIds, playlistId, "Maked as played - auto remove");
            }
        }

        // A failed batch is only logged, and the notifications, playback update and selection
        // writes below still run.
        try {
            getContentResolver().applyBatch("fm.player", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
            Alog.addLogMessageError(TAG, "failed to apply mark as played operations. Reason: " + e.getMessage());
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            Alog.addLogMessageError(TAG, "failed to apply mark as played operations. Reason: " + e.getMessage());
        }
        Alog.saveLogs(this);

        // Notifies observers of channels, episodes, plays, series and selections, since play state
        // shows through all of them.
        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Plays.getPlaysUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

        // update prepared episode
        EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(this);
        // If the episode prepared in playback is among these ids, its flag is updated and saved as
        // JSON, so the restored helper matches the new state.
        if (episodeHelper != null && episodeIds.contains(episodeHelper.getEpisodeId())) {
            episodeHelper.setPlayed(played);
            PrefUtils.setLastPreparingEpisodeHelper(getApplicationContext(), EpisodeHelper.toJson(episodeHelper));
        }

        // Asks subscribers to reload episode lists after the database changes.
        EventBus.getDefault().post(new Events.ReloadEpisodes());

        // start downloading
        ServiceHelper.getInstance(this).downloadEpisodes("mark played - unplayed");

        //
        // mark played/unplayed - playlisting
        //

        String userPlaysChannelId = Settings.getInstance(getApplicationContext()).getUserPlaysChannelId();
        // Selection writes happen only when the plays feature is on and a plays channel id is set.
        if (Features.plays(this) && !TextUtils.isEmpty(userPlaysChannelId)) {
            // Current time in seconds as an int; the played sign is applied to it below.
            int nowTime = (int) (System.currentTimeMillis() / 1000);

            // if marking as newly played, set played at to now
            // if marking as unplayed set played at to negative 'now'
            int playedAt = played ? nowTime : 0 - nowTime;

            // With nowTime 1000, played gives playedAt 1000 and unplayed gives -1000, so the sign
            // carries the state.
            for (String episodeId : episodeIds) {
                Alog.addLogMessage(TAG, "mark played/unplayed episode: " + episodeId + " playedAt: " + playedAt);
                // Ids whose parsed value is not positive get no selection write.
                if (NumberUtils.parseInt(episodeId) > 0) {
                    long editedAtTimestamp = System.currentTimeMillis() / 1000;

                    // Update selection
                    ContentValues selectionCv = new ContentValues();
                    selectionCv.put("selections_plays_synced", false);
                    selectionCv.put("selections_played_at", playedAt);
                    selectionCv.put("selections_updated_at", editedAtTimestamp);

                    // An existing selection for this channel and episode is updated in place.
                    // Otherwise a new row is inserted with the channel, episode and a fresh random
                    // UUID.
                    if (QueryHelper.existsSelection(this, episodeId, userPlaysChannelId)) {
                        // Update existing
                        getContentResolver().update(ApiContract.Selections.getSelectionsUri(), selectionCv,
                                "selections_channel_id=? AND selections_episode_id=?", new String[]{
                                        userPlaysChannelId,
                                        episodeId
                                });
                    } else {
                        // Insert new
                        selectionCv.put("selections_channel_id", userPlaysChannelId);
                        selectionCv.put("selections_episode_id", episodeId);
                        selectionCv.put("selections_uuid", UUID.randomUUID().toString());

                        // add to DB
                        getContentResolver().insert(ApiContract.Selections.getSelectionsUri(), selectionCv);
                    }

                    // Applies the same values by channel and episode pair after either branch.
                    getContentResolver().update(ApiContract.Selections.getSelectionsUri(), selectionCv,
                            "selections_channel_id=? AND selections_episode_id=?", new String[]{
                                    userPlaysChannelId,
                                    episodeId
                            });
                }
            }
            // Uploads once after all episodes are written, not per episode.
            new PlayerFmApiImpl(this).uploadBatch(true);
        }

        Alog.saveLogs(this);
    }

    /**
     * Builds but does not start a mark-played intent for one episode and one series; the caller
     * must start it.
     */
    public static Intent newIntentMarkAsPlayed(Context context, String episodeId, String seriesId) {
        Intent intent = new Intent(context, MarkPlayedUnplayedIntentService.class);
        intent.putExtra(EXTRAS_EPISODE_IDS_ARRAY, new ArrayList<>(Arrays.asList(episodeId)));
        intent.putExtra(EXTRAS_SERIES_IDS_ARRAY, new ArrayList<>(Arrays.asList(seriesId)));
        intent.setAction(ACTION_MARK_PLAYED);
        return intent;
    }

    /**
     * Builds but does not start the played-until intent; the series id and cutoff are the only
     * extras.
     */
    public static Intent newIntentMarkPlayedUntil(Context context, String seriesId, int playedUntilTime) {
        Intent intent = new Intent(context, MarkPlayedUnplayedIntentService.class);
        intent.putExtra(EXTRAS_SERIES_ID, seriesId);
        intent.putExtra(EXTRAS_PLAYED_UNTIL, playedUntilTime);
        intent.setAction(ACTION_MARK_PLAYED_UNTIL);
        return intent;
    }

    /**
     * Sets play_latest_position to 0 for episodes within 30 of their duration. For example,
     * duration 1800 with position 1785 leaves 15 and is reset, while position 1700 leaves 100 and
     * is kept. Zero duration or position is never reset.
     */
    private void resetPlayPosition(final ArrayList<String> episodeIds) {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // query in chunks of at most 500 ids, one bound placeholder per id
        for (int start = 0; start < episodeIds.size(); start += 500) {
        // Each chunk holds at most 500 ids, so 1200 ids run as queries of 500, 500 and 200.
        final ArrayList<String> chunk = new ArrayList<>(episodeIds.subList(start, Math.min(start + 500, episodeIds.size())));
        // One "?" per id, so three ids give "?,?,?" and the ids are bound as selection arguments.
        String[] placeholders = new String[chunk.size()];
        Arrays.fill(placeholders, "?");
        Cursor cursor = getContentResolver().query(
                ApiContract.Episodes.getEpisodesLeftJoinPlaysUri(),
                new String[]{
                        "episode_id",
                        "episode_duration",
                        "play_latest_position",
                },
                "episode_id IN ( " + TextUtils.join(",", placeholders) + " ) ",
                chunk.toArray(new String[0]),
                null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(0);
                int duration = cursor.getInt(1);
                int position = cursor.getInt(2);

                // if episode is about to end, reset to beginning
                if (duration > 0
                        && position > 0
                        && (duration - position) < 30) {
                    // Updates the plays row for this episode by episode id.
                    operations.add(ContentProviderOperation
                            .newUpdate(ApiContract.Plays.getPlaysUri())
                            .withSelection("play_episode_id =? ", new String[]{id})
                            .withValue("play_latest_position", 0)
                            .build());
                }
                cursor.moveToNext();
            }
        }
        // Closed per chunk, before the next query opens.
        if (cursor != null) {
            cursor.close();
        }
        }

        // Operations from every chunk are applied in one batch; failures are only printed.
        try {
            getContentResolver().applyBatch("fm.player", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the action filter here, so it exists before any intent reaches onHandleIntent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mMatcher = new IntentFilter();
        mMatcher.addAction(ACTION_MARK_PLAYED);
        mMatcher.addAction(ACTION_MARK_UNPLAYED);
        mMatcher.addAction(ACTION_MARK_PLAYED_UNTIL);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // intent must be not null and must match the expectation
        if (intent == null || !mMatcher.matchAction(intent.getAction())) {
            // Null intents and unknown actions are ignored.
            return;
        }

        // The played-until branch ignores the episode id extras and returns at its end.
        if (ACTION_MARK_PLAYED_UNTIL.equals(intent.getAction())) {
            // A missing cutoff defaults to 0.
            int playedUntil = intent.getIntExtra(EXTRAS_PLAYED_UNTIL, 0);
            String seriesId = intent.getStringExtra(EXTRAS_SERIES_ID);

            // Without a series id nothing is stored or changed.
            if (TextUtils.isEmpty(seriesId)) {
                return;
            }

            // check whether series settings already exist
            boolean exists = QueryHelper.existsSeriesSetting(this, seriesId);
            Alog.addLogMessage(TAG, "onHandleIntent: mark played until here time: " + playedUntil + " series id: " +seriesId);
            ContentValues cv = new ContentValues();
            cv.put("series_settings_played_until", playedUntil);
            cv.put("series_settings_series_id", seriesId);
            // Updates the series setting row if one exists, otherwise inserts it, so each series
            // keeps a single row.
            if (exists) {
                // update
                getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), cv, "series_settings_series_id=?", new String[]{
                        seriesId
                });
            } else {
                // insert
                getContentResolver().insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), cv);
            }

            // Every episode of the series is reset against the cutoff, including ones already
            // marked.
            ArrayList<Episode> episodes = QueryHelper.getAllEpisodesFromSeriesWithPlayStatus(this, seriesId);
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (Episode episode : episodes) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(ApiContract.Plays.getPlaysUri());
                // Published after the cutoff means unplayed (0), otherwise played (1). With cutoff
                // 500, publishedAt 600 gives 0, while 400 and 500 give 1.
                builder.withValue("play_played", NumberUtils.parseInt(episode.publishedAt) > playedUntil ? 0 : 1);
                builder.withSelection("play_episode_id=?", new String[]{episode.id});
                operations.add(builder.build());
                Alog.addLogMessage(TAG, "onHandleIntent: mark played episode id: " + episode.id + " played: " + (NumberUtils.parseInt(episode.publishedAt) > playedUntil ? "false" : "true"));
            }
            try {
                // An empty episode list skips applyBatch.
                if (operations.size() > 0) {
                    getContentResolver().applyBatch("fm.player", operations);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Alog.e(TAG, "applybatch failed", e);
            }
            getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
            getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
            getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
            Alog.saveLogs(this);

            // The uploaded setting carries only playedUntil.
            SeriesSetting seriesSetting = new SeriesSetting();
            seriesSetting.playedUntil = playedUntil;
            // Refreshes the in-memory series settings after the database write above.
            MemCache.updateSeriesSettings(this);

            new PlayerFmApiImpl(this).uploadSeriesSettings(seriesId, seriesSetting);

            // upload plays
            String userPlaysChannelId = Settings.getInstance(getApplicationContext()).getUserPlaysChannelId();
            if (Features.plays(this) && !TextUtils.isEmpty(userPlaysChannelId)) {
                for (Episode episode : episodes) {
                    if (NumberUtils.parseInt(episode.id) > 0) {
                        long editedAtTimestamp = System.currentTimeMillis() / 1000;

                        // if marking as newly played, set played at to now
                        // if marking as unplayed set played at to negative 'now'
                        int nowTime = (int) (System.currentTimeMillis() / 1000);
                        // Uses the same cutoff test as the play flag: episodes published after it
                        // get negative now, others get positive now.
                        int playedAt = NumberUtils.parseInt(episode.publishedAt) > playedUntil ? 0 - nowTime : nowTime;
                        Alog.addLogMessage(TAG, "mark played/unplayed episode: " + episode.id + " playedAt: " + playedAt);

                        // Update selection
                        ContentValues selectionCv = new ContentValues();
                        selectionCv.put("selections_plays_synced", false);
                        selectionCv.put("selections_played_at", playedAt);
                        selectionCv.put("selections_updated_at", editedAtTimestamp);

                        if (QueryHelper.existsSelection(this, episode.id, userPlaysChannelId)) {
                            // Update existing
                            getContentResolver().update(ApiContract.Selections.getSelectionsUri(), selectionCv,
                                    "selections_channel_id=? AND selections_episode_id=?", new String[]{
                                            userPlaysChannelId,
                                            episode.id
                                    });
                        } else {
                            // Insert new
                            selectionCv.put("selections_channel_id", userPlaysChannelId);
                            selectionCv.put("selections_episode_id", episode.id);
                            selectionCv.put("selections_uuid", UUID.randomUUID().toString());

                            // add to DB
                            getContentResolver().insert(ApiContract.Selections.getSelectionsUri(), selectionCv);
                        }

                        getContentResolver().update(ApiContract.Selections.getSelectionsUri(), selectionCv,
                                "selections_channel_id=? AND selections_episode_id=?", new String[]{
                                        userPlaysChannelId,
                                        episode.id
                                });
                    }
                }
                getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                new PlayerFmApiImpl(this).uploadBatch(true);
            }
            // Recomputes the series' latest unplayed value whether or not the plays feature is on.
            SeriesUtils.updateSeriesLatestUnplayed(this, seriesId);
            return;
        }

        // Both lists come from the extras written by markPlayed or newIntentMarkAsPlayed.
        final ArrayList<String> episodeIds = intent.getStringArrayListExtra(EXTRAS_EPISODE_IDS_ARRAY);
        final ArrayList<String> seriesIds = intent.getStringArrayListExtra(EXTRAS_SERIES_IDS_ARRAY);

        // validate input
        if (episodeIds == null || episodeIds.isEmpty()) {
            // No episode ids means no database work and no series update.
            return;
        }

        // mark episodes as played/unplayed
        if (ACTION_MARK_PLAYED.equals(intent.getAction())) {
            // Marking played also clears each episode's new-episode notification, one id at a
            // time.
            markPlayedUnplayed(episodeIds, true);
            for (int i = 0, size = episodeIds.size(); i < size; i++) {
                NotificationsUtils.removeNewEpisodeNotification(this, episodeIds.get(i));
            }
        } else if (ACTION_MARK_UNPLAYED.equals(intent.getAction())) {
            // Unplayed writes the plays rows first, then rewinds nearly finished episodes through
            // resetPlayPosition.
            markPlayedUnplayed(episodeIds, false);
            // reset position of nearly finished episodes
            resetPlayPosition(episodeIds);
        }

        // Null series entries are skipped; a null list returns before the final notifications.
        if (seriesIds != null) {
            // update series latest unplayed column
            for (String seriesId : seriesIds) {
                if (seriesId != null) {
                    SeriesUtils.updateSeriesLatestUnplayed(this, seriesId);
                }
            }
        } else {
            return;
        }
        // These notifications repeat the ones in markPlayedUnplayed, after the series updates.
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
    }
}
