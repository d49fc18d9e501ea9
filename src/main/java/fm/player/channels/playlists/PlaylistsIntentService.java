/*
 * Applies playlist membership changes in a background queue service: single episode adds and
 * removes, batched add, remove or reorder operations, a play-later migration, and importing local
 * audio files into a filesystem playlist. Callers build intents with the static factory methods,
 * and onHandleIntent dispatches on the intent's action. Each branch writes selections and episode
 * rows through the content resolver and notifies observers. Changes to non-local playlists are
 * also sent to the API through PlayerFmApiImpl. Imported files become Episode and Series rows
 * whose ids are never positive. Every handled intent, whatever its action, ends by refreshing the
 * playlist MemCache.
 */
package fm.player.channels.playlists;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import fm.player.analytics.FA;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.EpisodesHelper;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SelectionsHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Image;
import fm.player.data.io.models.Segment;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.services.QueueIntentService;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.utils.Alog;
import fm.player.utils.NotificationsUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * Runs on the QueueIntentService worker; the batch branch calls the inherited isContinue() to
 * decide whether to send the observer notifications for a batch.
 */
public class PlaylistsIntentService extends QueueIntentService {

    private static final String TAG = "PlaylistsIntentService";

    /**
     * Key for an ArrayList of PlaylistReorderOperation; both batch actions read it and fail if it
     * is absent.
     */
    public static final String EXTRAS_BATCH = "EXTRAS_BATCH";
    /**
     * The update action only rewrites selection ranks; the add/remove action inserts or deletes a
     * selection, chosen per operation by its add flag.
     */
    private static final String ACTION_BATCH_UPDATE_PLAYLIST = "ACTION_BATCH_UPDATE_PLAYLIST";
    private static final String ACTION_BATCH_ADD_REMOVE_PLAYLIST = "ACTION_BATCH_ADD_REMOVE_PLAYLIST";

    private static final String ACTION_ADD_TO_PLAYLIST = "ACTION_ADD_TO_PLAYLIST";
    private static final String ACTION_REMOVE_FROM_PLAYLIST = "ACTION_REMOVE_FROM_PLAYLIST";
    private static final String ACTION_MIGRATE_PLAY_LATER_EPISODES = "ACTION_MIGRATE_PLAY_LATER_EPISODES";

    /**
     * Import action: ARG_FILES_URIS holds the content URIs to read, ARG_CHANNEL_ID the playlist
     * that receives them.
     */
    private static final String ACTION_ADD_FILES_TO_FILE_SYSTEM_PLAYLIST="ACTION_ADD_FILES_TO_FILE_SYSTEM_PLAYLIST";
    private static final String ARG_FILES_URIS ="ARG_FILES_URIS";
    private static final String ARG_BOOKMARKS ="ARG_BOOKMARKS";

    /**
     * ARG_SERIES_ID carries what the factories call channelId (the episode's series), while
     * ARG_CHANNEL_ID carries the playlist the selection belongs to.
     */
    private static final String ARG_EPISODE_ID = "ARG_EPISODE_ID";
    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";
    private static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";
    private static final String ARG_SKIP_EXISTING = "ARG_SKIP_EXISTING";

    public static Intent addFilesIntent(Context context, ArrayList<Uri> uris, String channelId){
        Intent intent = new Intent(context, PlaylistsIntentService.class);
        intent.setAction(ACTION_ADD_FILES_TO_FILE_SYSTEM_PLAYLIST);
        intent.putExtra(ARG_FILES_URIS, uris);
        intent.putExtra(ARG_CHANNEL_ID, channelId);

        return intent;
    }

    /**
     * Bookmarks only matter when the target playlist is the bookmarks channel: a non-empty list
     * creates the selection with those segments, and a null or empty list deletes it.
     */
    public static Intent addIntent(Context context, String episodeId, String view, String channelId, String filesystemChannelId, boolean skipExisting, ArrayList<Segment> bookmarks) {
        Intent intent = new Intent(context, PlaylistsIntentService.class);
        intent.setAction(PlaylistsIntentService.ACTION_ADD_TO_PLAYLIST);
        intent.putExtra(PlaylistsIntentService.ARG_EPISODE_ID, episodeId);
        intent.putExtra(PlaylistsIntentService.ARG_SERIES_ID, channelId);
        intent.putExtra(PlaylistsIntentService.ARG_CHANNEL_ID, filesystemChannelId);
        intent.putExtra("EXTRAS_VIEW", view);
        intent.putExtra(PlaylistsIntentService.ARG_SKIP_EXISTING, skipExisting);
        intent.putExtra(PlaylistsIntentService.ARG_BOOKMARKS, bookmarks);

        return intent;
    }

    /**
     * Same intent without ARG_BOOKMARKS, so onHandleIntent reads the bookmarks as null.
     */
    public static Intent addIntent(Context context, String episodeId, String view, String channelId, String filesystemChannelId, boolean skipExisting) {

        Intent intent = new Intent(context, PlaylistsIntentService.class);
        intent.setAction(PlaylistsIntentService.ACTION_ADD_TO_PLAYLIST);
        intent.putExtra(PlaylistsIntentService.ARG_EPISODE_ID, episodeId);
        intent.putExtra(PlaylistsIntentService.ARG_SERIES_ID, channelId);
        intent.putExtra(PlaylistsIntentService.ARG_CHANNEL_ID, filesystemChannelId);
        intent.putExtra("EXTRAS_VIEW", view);
        intent.putExtra(PlaylistsIntentService.ARG_SKIP_EXISTING, skipExisting);

        return intent;
    }

    /**
     * Produces the remove action; the skipExisting extra is stored but the remove path never reads
     * it.
     */
    public static Intent removeIntent(Context context, String episodeId, String view, String channelId, String filesystemChannelId, boolean skipExisting) {
        Intent intent = new Intent(context, PlaylistsIntentService.class);
        intent.setAction(PlaylistsIntentService.ACTION_REMOVE_FROM_PLAYLIST);
        intent.putExtra(PlaylistsIntentService.ARG_EPISODE_ID, episodeId);
        intent.putExtra(PlaylistsIntentService.ARG_SERIES_ID, channelId);
        intent.putExtra(PlaylistsIntentService.ARG_CHANNEL_ID, filesystemChannelId);
        intent.putExtra("EXTRAS_VIEW", view);
        intent.putExtra(PlaylistsIntentService.ARG_SKIP_EXISTING, skipExisting);

        return intent;
    }

    public static Intent migratePlayLaterEpisodes(Context context) {
        Intent intent = new Intent(context, PlaylistsIntentService.class);
        intent.setAction(PlaylistsIntentService.ACTION_MIGRATE_PLAY_LATER_EPISODES);

        return intent;
    }

    public PlaylistsIntentService() {
        super("PlaylistsIntentService");
    }

    /**
     * Dispatches on the intent's action; an action matching none of the branches only reaches the
     * MemCache refresh at the end.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (ACTION_ADD_TO_PLAYLIST.equals(intent.getAction())) {
            String episodeId = intent.getStringExtra(ARG_EPISODE_ID);
            String channelId = intent.getStringExtra(ARG_SERIES_ID);
            String filesystemChannelId = intent.getStringExtra(ARG_CHANNEL_ID);
            // None of the factories here set this extra; it is set elsewhere, and when true the
            // new-episode notification for this episode is dismissed.
            if(intent.getBooleanExtra("EXTRAS_STARTED_FROM_NEW_EPISODE_NOTIFICATION", false)){
                NotificationsUtils.removeNewEpisodeNotification(this, episodeId);
            }
            boolean skipExisting = intent.getBooleanExtra(ARG_SKIP_EXISTING, false);

            // A null playlist id counts as "not play later" here, so no selection is deleted.
            boolean isPlayLaterChannel = filesystemChannelId != null && filesystemChannelId.equals(Settings.getInstance(this).getUserPlayLaterChannelId());

            if(isPlayLaterChannel){
                // Before adding to the user's play later playlist, the episode's selection in
                // channel "-5" is removed.
                SelectionsHelper.deleteSelection(this, episodeId, "-5");
            }

            // Yields null bookmarks when the intent came from the shorter addIntent overload.
            addRemoveToFromPlaylist(episodeId, true, channelId, filesystemChannelId, skipExisting, intent.<Segment>getParcelableArrayListExtra(ARG_BOOKMARKS));

            // Records the notification action only when the intent source says it came from the
            // new-episodes notification; the add itself is recorded in every case.
            if(intent.getStringExtra("EXTRAS_INTENT_SOURCE") != null && "VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION".equals(intent.getStringExtra("EXTRAS_INTENT_SOURCE"))){
                FA.newEpisodesNotificationAction(this, "Play Later");
            }
            FA.playLaterAdd(this, episodeId, intent.getStringExtra("EXTRAS_VIEW"), channelId);

        } else if (ACTION_REMOVE_FROM_PLAYLIST.equals(intent.getAction())) {
            String episodeId = intent.getStringExtra(ARG_EPISODE_ID);
            String channelId = intent.getStringExtra(ARG_SERIES_ID);
            String filesystemChannelId = intent.getStringExtra(ARG_CHANNEL_ID);
            boolean skipExisting = intent.getBooleanExtra(ARG_SKIP_EXISTING, false);

            addRemoveToFromPlaylist(episodeId, false, channelId, filesystemChannelId, skipExisting, null);
            FA.playLaterRemove(this, episodeId, intent.getStringExtra("EXTRAS_VIEW"), channelId);

        } else if(ACTION_BATCH_UPDATE_PLAYLIST.equals(intent.getAction()) || ACTION_BATCH_ADD_REMOVE_PLAYLIST.equals(intent.getAction())) {
            // A missing EXTRAS_BATCH leaves operations null, and operations.size() then throws.
            ArrayList<PlaylistReorderOperation> operations = intent.getParcelableArrayListExtra(EXTRAS_BATCH);
            ArrayList<ContentProviderOperation> apiOperations = new ArrayList<>(operations.size());
            boolean isUpdate = ACTION_BATCH_UPDATE_PLAYLIST.equals(intent.getAction());

            // build all content provider operations
            boolean localEpisodesTouched = false;
            // Latches on the first operation whose playlist is a filesystem playlist. The id is
            // overwritten on each pass until then, so for channels [A remote, F filesystem, G] it
            // ends as F; if none match, it holds the last operation's channel.
            String firstTouchedFilesystmePlaylistId = null;
            ArrayList<String> fileSystemPlaylistsId = QueryHelper.getFileSystemPlaylistsIds(this);
            for (PlaylistReorderOperation o : operations) {
                if(!localEpisodesTouched){
                    localEpisodesTouched = fileSystemPlaylistsId.contains(o.channelId);
                    firstTouchedFilesystmePlaylistId = o.channelId;
                }

                // Reorders only change ranks; the continue skips the play-later flag update below,
                // so a reorder never changes episode_play_later.
                if(isUpdate) {
                    apiOperations.add(SelectionsHelper.createUpdateBatchSelection(o.episodeId, o.channelId, o.rank));
                    continue;
                } else if(o.add){
                    apiOperations.add(SelectionsHelper.createAddBatchSelection(o.episodeId, o.channelId, o.rank));
                    FA.playLaterBatchAdd(this, o.episodeId, intent.getStringExtra("EXTRAS_VIEW"));

                } else {
                    apiOperations.add(SelectionsHelper.createDeleteBatchSelection(o.episodeId, o.channelId));
                    FA.playLaterBatchRemove(this, o.episodeId, intent.getStringExtra("EXTRAS_VIEW"));
                }

                /**
                 * Update episode_play_later flag in episode table.
                 * Executed only if this action is related to Play Later playlist.
                */
                boolean isPlayLaterChannel = o.channelId != null &&  o.channelId.equals(Settings.getInstance(this).getUserPlayLaterChannelId());
                if(isPlayLaterChannel){
                    // Queued in the same batch as the selection change, so the flag is written in
                    // the same applyBatch call.
                    apiOperations.add(ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodeUri(o.episodeId))
                            .withValue("episode_play_later", o.add ? 1 : 0)
                            .build());
                }
            }

            // sync changes with local db

            try {
                // Failures are only logged: the notifications, cleanup and API sync below still
                // run even when the local batch failed.
                getContentResolver().applyBatch("fm.player", apiOperations);
            } catch (Exception e) {
                Alog.v(TAG, "play later batch Error: "+e.getMessage());
            }

            // notify data sets changed

            if(isContinue()) {
                // Runs when isContinue() is true, which the log line treats as no further batch
                // messages waiting. Otherwise observers are not notified, so a run of queued
                // reorders refreshes the UI once.
                Alog.v(TAG, "reorder no more apply batch messages - notify");
                getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
                getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                getContentResolver().notifyChange(ApiContract.Plays.getPlaysUri(), null);
                getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                Alog.v(TAG, "onHandleIntent: reorder in progress send false");
                // Tells listeners the reorder is finished, then asks the download service to
                // re-evaluate episodes in their new order.
                EventBus.getDefault().post(new Events.PlaylistOrderChangedEvent(false));
                ServiceHelper.getInstance(this).downloadEpisodes("Episodes adapter - episodes reordered");
            } else {
                Alog.v(TAG, "reorder there are more apply batch messages. do not notify");
            }

            // clean up if file system playlists

            if(localEpisodesTouched) {
                // Orphaned local episodes are deleted first, then cover art is recomputed for the
                // series still in the first touched filesystem playlist.
                deleteFilesystemEpisodesWhichAreNotInPlaylist();
                ArrayList<String> series = QueryHelper.getAllSeriesInPlaylist(this, firstTouchedFilesystmePlaylistId);
                updateFilesystemPlaylistsImages(series);
            }

            // sync changes with the API if needed (if not playlist is file system and if it's not special playlist i.e. "Play Later Temp")

            boolean syncChangesToApi = !localEpisodesTouched && !Settings.getInstance(this).getUserPlayLaterChannelId().equals(PlaylistsHelper.getPlayLaterTempChannelId());

            // No API call when any operation hit a filesystem playlist, or when the user's play
            // later id equals the temp play-later id. That comparison assumes
            // getUserPlayLaterChannelId() is non-null.
            if(syncChangesToApi) {
                new PlayerFmApiImpl(this).updatePlaylistBatch(operations, isUpdate);
            }

        } else if (ACTION_MIGRATE_PLAY_LATER_EPISODES.equals(intent.getAction())) {
            MigrateHelper.migrateEpisodesToSelectionsTable(this);

        } else if(ACTION_ADD_FILES_TO_FILE_SYSTEM_PLAYLIST.equals(intent.getAction())){
            // Files whose metadata cannot be read come back as null and are left out, so the
            // playlist receives only the files that parsed.
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(ARG_FILES_URIS);
            String channelId = intent.getStringExtra(ARG_CHANNEL_ID);

            ArrayList<Episode> episodes = new ArrayList<>();
            for(Uri uri: uris) {
                Alog.v(TAG, "onHandleIntent: " + uri);

                Episode e = parseEpisodeFromMetadata(uri);
                if (e != null) episodes.add(e);
            }

            // Sorts by file name, descending and ignoring case: "b.mp3" comes before "A.mp3".
            Collections.sort(episodes, new Comparator<Episode>() {
                @Override
                public int compare(Episode lhs, Episode rhs) {
                    return rhs.fileName.compareToIgnoreCase(lhs.fileName);
                }
            });

            Context c = this;
            int i = 0;
            for(Episode ep: episodes) {
                // Series rows are inserted or updated, so files re-imported with the same artist
                // and album update a single series row.
                if(!QueryHelper.existsSeries(c, ep.series.id)){
                    getContentResolver().insert(ApiContract.Series.getSeriesUri(), SeriesHelper.buildSeriesOperation(ep.series, false, new Gson()));
                } else {
                    getContentResolver().update(ApiContract.Series.getSeriesUri(ep.series.id), SeriesHelper.buildSeriesOperation(ep.series, false, new Gson()), null, null);
                }

                if(!QueryHelper.existsEpisode(c, ep.id)) {
                    // Both branches write the same values; "local_file" is the type that
                    // deleteFilesystemEpisodesWhichAreNotInPlaylist filters on.
                    ContentValues cv = EpisodesHelper.getEpisodeContentValues(ep, EpisodesTable.CONSTANT_STATE_LOCAL_FILE);
                    cv.put("episode_type", "local_file");
                    cv.put("episode_image_url", ep.imageUrl());
                    cv.put("episode_file_name", ep.fileName);
                    c.getContentResolver().insert(ApiContract.Episodes.getEpisodesUri(), cv);
                } else {
                    ContentValues cv = EpisodesHelper.getEpisodeContentValues(ep, EpisodesTable.CONSTANT_STATE_LOCAL_FILE);
                    cv.put("episode_type", "local_file");
                    cv.put("episode_image_url", ep.imageUrl());
                    cv.put("episode_file_name", ep.fileName);
                    c.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(ep.id), cv, null, null);
                }

                // create local selection
                long now = System.currentTimeMillis();
                // The clock is read on every pass and i is added, so values strictly increase in
                // sorted order even when the clock does not move: with now fixed at 1000, three
                // files get 1000, 1001 and 1002.
                SelectionsHelper.createSelection(this, ep.id, channelId, now + i, null);
                i++;
            }

            // Only episodes and selections are notified here, unlike the batch branch, which also
            // notifies channels, plays and series.
            getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
            getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        }

        // Runs after every action so the cached playlists reflect what was just written.
        MemCache.updatePlaylists(this);
    }

    /**
     * Records the view so the add/remove branch can pass it to per-episode analytics.
     */
    public static Intent addRemovetBatch(Context context, ArrayList<PlaylistReorderOperation> operations, String view) {
        Intent intent = new Intent(context, PlaylistsIntentService.class);
        intent.setAction(ACTION_BATCH_ADD_REMOVE_PLAYLIST);
        intent.putParcelableArrayListExtra(EXTRAS_BATCH, operations);
        intent.putExtra("EXTRAS_VIEW", view);

        return intent;
    }

    /**
     * Carries no view, because the update path records no analytics.
     */
    public static Intent updatePlaylistBatch(Context context, ArrayList<PlaylistReorderOperation> operations) {
        Intent intent = new Intent(context, PlaylistsIntentService.class);
        intent.setAction(PlaylistsIntentService.ACTION_BATCH_UPDATE_PLAYLIST);
        intent.putParcelableArrayListExtra(PlaylistsIntentService.EXTRAS_BATCH, operations);

        return intent;
    }

    /**
     * Writes or deletes one selection, notifies observers and the download service, then either
     * sends the change to the API for remote episodes or cleans up filesystem data after a local
     * removal. channelId is only used for the played event and the image refresh.
     */
    private void addRemoveToFromPlaylist(String episodeId, boolean add, String channelId, String filesystemChannelId, boolean skipExisting, ArrayList<Segment> bookmarks) {

        // An empty or null id returns before anything is written or notified.
        if (TextUtils.isEmpty(episodeId)) {
            return;
        }

        // The same timestamp orders the local selection and is sent to the API on add.
        long now = System.currentTimeMillis();

        // bookmarks are using selections table as well
        if (ChannelUtils.isBookmarksChannel(filesystemChannelId, getApplicationContext())) {
            // On the bookmarks channel the add flag is ignored: the bookmarks list decides, so an
            // add with no bookmarks deletes the selection.
            if (bookmarks != null && !bookmarks.isEmpty()) {
                Alog.addLogMessage(TAG, "bookmarks - add episode with id: " + episodeId);

                SelectionsHelper.createSelection(this, episodeId, filesystemChannelId, now, bookmarks);
            } else {
                Alog.addLogMessage(TAG, "bookmarks - remove episode with id: " + episodeId);

                SelectionsHelper.deleteSelection(this, episodeId, filesystemChannelId);
            }
        } else {
            if (add) {
                // With skipExisting set and the selection already present, the method returns
                // before the notifications, the event and the API sync.
                if (!skipExisting || !QueryHelper.existsSelection(this, episodeId, filesystemChannelId)) {
                    Alog.addLogMessage(TAG, "playlist - add episode with id: " + episodeId);

                    SelectionsHelper.createSelection(this, episodeId, filesystemChannelId, now, bookmarks);
                } else {
                    Alog.addLogMessage(TAG, "playlist - add episode with id: " + episodeId + " channel id: " + filesystemChannelId + " already exists, return.");
                    return;
                }

            } else {
                Alog.addLogMessage(TAG, "playlist - remove episode with id: " + episodeId);

                SelectionsHelper.deleteSelection(this, episodeId, filesystemChannelId);
            }
        }

        // notify observer about change in local storage
        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Plays.getPlaysUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

        // reload episodes
        EventBus.getDefault().post(new Events.ReloadEpisodes());

        // Downloads are re-evaluated after every successful add or remove, whether the playlist is
        // remote or local.
        ServiceHelper.getInstance(this).downloadEpisodes("Play later intent service. Episode added or removed from playlist id: " + filesystemChannelId);

        // An already played episode was added to "Play Later"
        if (add && filesystemChannelId.equals(Settings.getInstance(this).getUserPlayLaterChannelId()) && QueryHelper.isPlayed(this, episodeId) && channelId != null) {
            // Sent only when an already played episode is added to the user's play later playlist
            // and its series id is known.
            EventBus.getDefault().post(new Events.PlayLaterIsPlayedEvent(episodeId, channelId));
        }

        // Local files get non-positive ids from hash codes (see parseEpisodeFromMetadata), so
        // "-12345" is treated as local and "987" as remote.
        boolean localEpisode = NumberUtils.parseInt(episodeId) < 0;

        // sync changes only if we are not usign file system playlist. File system playlists  are local only and are not persisted in in cloud.
        if(!localEpisode) {

            // The episode row is touched only for playlists returned by getPlaylistsIds; the
            // play-later flag goes into the values only for the user's play later playlist.
            if (QueryHelper.getPlaylistsIds(this).contains(filesystemChannelId)) {
                ContentValues cv = new ContentValues();

                /**
                 * Update episode_play_later flag in episode table.
                 * Executed only if this action is related to Play Later playlist.
                 */
                boolean isPlayLaterChannel = filesystemChannelId != null &&  filesystemChannelId.equals(Settings.getInstance(this).getUserPlayLaterChannelId());
                if(isPlayLaterChannel){
                    cv.put("episode_play_later", add ? 1 : 0);
                }
                getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);

                // notify observers that episode is added to playlist
                getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
            }

            // An add sends the local timestamp; a remove sends 0 because a timestamp has no
            // meaning for a deletion.
            if (add) {
                new PlayerFmApiImpl(this).addToRemoveFromPlaylist(episodeId, true, now, filesystemChannelId, bookmarks);
            } else {
                new PlayerFmApiImpl(this).addToRemoveFromPlaylist(episodeId, false, 0, filesystemChannelId, bookmarks);
            }
        }

        // Removing a local file may leave it in no filesystem playlist, so orphans are deleted and
        // the series art is recomputed from the files that remain.
        if(localEpisode && !add) {
            deleteFilesystemEpisodesWhichAreNotInPlaylist();
            ArrayList<String> ids = new ArrayList<>();
            ids.add(channelId);
            updateFilesystemPlaylistsImages(ids);
        }
    }

    /**
     * Builds an unsaved Episode with its Series from a content URI: display name, duration, title,
     * artist, album, mime type and embedded art. Returns null if any metadata step throws.
     */
    private Episode parseEpisodeFromMetadata(Uri path) {
        Alog.addLogMessage(TAG, "parseEpisodeFromMetadata: uri: "+path);

        String fileName;

        Cursor returnCursor =
                getContentResolver().query(path, null, null, null, null);
         // Uses the provider's DISPLAY_NAME when the query returns a row; otherwise the URI's last
         // path segment becomes the file name.
         if (returnCursor != null && returnCursor.moveToFirst()) {
            returnCursor.moveToFirst();
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            fileName = returnCursor.getString(nameIndex);
        } else {
            fileName = path.getLastPathSegment();
        }

        if(returnCursor != null) returnCursor.close();

        Alog.addLogMessage(TAG, "parseEpisodeFromMetadata: display name: "+fileName);

        Episode e = new Episode();
        // local episodes get negative ids
        int id = path.hashCode();
        // Positive hashes are negated and negative ones kept, so the id is never positive: hash 42
        // gives "-42", hash -7 gives "-7". The same URI always maps to the same id.
        e.id = String.valueOf(id >= 0 ? 0 - id : id);

        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(this, path);

            String durationStr = (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Duration metadata is in milliseconds and integer division truncates it: "125700"
            // gives "125". Missing duration gives "0", and a non-numeric value throws, so the file
            // is dropped.
            int millSecond = durationStr == null ? 0 : Integer.parseInt(durationStr);
            e.duration = String.valueOf(millSecond/1000);

            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

            // Without a title tag the file name minus its last extension is used: "ep.01.mp3"
            // gives "ep.01", and a name with no dot is used whole.
            if(TextUtils.isEmpty(title)) {
                int lastDot = fileName.lastIndexOf('.');
                if (lastDot != -1) {
                    title = fileName.substring(0, lastDot);
                } else {
                    title = fileName;
                }
            }

            e.fileName = fileName;
            e.description = fileName;
            e.title = title;
            // Playback URL, local URL and image URL are all the content URI.
            // updateFilesystemPlaylistsImages later reopens these image URLs to re-extract the
            // art.
            e.localUrl = path.toString();
            e.url = e.localUrl;
            e.mediaType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            e.image = new Image();

            e.image.url = path.toString();

            Series s = new Series();
            // Falls back from the artist tag to the author tag.
            s.author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if(TextUtils.isEmpty(s.author))
            {
                s.author = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
            }

            s.title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

            // Album names that are empty or shorter than three characters are replaced by the
            // author: album "EP" by "Ann" gives series title "Ann".
            if(TextUtils.isEmpty(s.title) || s.title.length() < 3) {
                s.title = s.author;
            }

            // Files sharing author and album get the same series id, which groups them into one
            // series when they are imported.
            s.id = generateSeriesId(s.title, s.author, e.title);

            Image seriesImg = new Image();

            // Color derived from the series title. It must be a string Color.parseColor accepts,
            // because the cover branch parses it.
            String fallbackColor = ColorUtils.getColorBasedOnStringKey(s.title);

            Bitmap seriesCover = ImageUtils.extractArt(this, path.toString(), false, mmr);

            // With embedded art, the palette is computed from the bitmap, seeded with the fallback
            // color, and shared by episode and series, and the series URL points at this file.
            // Without art, the palette is just the fallback color and the series URL stays unset.
            if(seriesCover != null) {
                Alog.v(TAG, "parseEpisodeFromMetadata: has getEmbeddedPicture");

                int color = Color.parseColor(fallbackColor);
                String palete [] = ColorUtils.bitmapToPallete(seriesCover, color);
                e.image.palette = palete;
                seriesImg.palette = palete;
                seriesImg.url = path.toString();
            } else {
                Alog.v(TAG, "parseEpisodeFromMetadata: no getEmbeddedPicture");
                seriesImg.palette = new String[]{fallbackColor};
            }

            s.image = seriesImg;
            e.series = s;

            // Dumps the raw metadata tags for diagnosing how a file was classified.
            StringBuilder message = new StringBuilder();
            message.append("\nuri: " + path);

            message.append("\nduration: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            message.append("\nMETADATA_KEY_ALBUM: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            message.append("\nMETADATA_KEY_ALBUMARTIST: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
            message.append("\nMETADATA_KEY_ARTIST: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            message.append("\nMETADATA_KEY_AUTHOR: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
            message.append("\nMETADATA_KEY_MIMETYPE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            message.append("\nMETADATA_KEY_TITLE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            message.append("\nMETADATA_KEY_DATE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
            message.append("\nMETADATA_KEY_GENRE: " + mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

            Alog.addLogMessage(TAG, "parseMetadata: " + message.toString());

        } catch (Exception ex) {
            // Any exception, including a bad duration or a failed setDataSource, drops this file
            // from the import.
            Alog.e(TAG, "parseMetadata failed, path: "+path, ex);
            return null;
        } finally {
            // release() runs in every case, so the retriever is freed on both success and failure.
            try { mmr.release(); } catch (java.io.IOException ignored) { } // throws from API 29 on
        }

        Alog.addLogMessage(TAG, "parseEpisodeFromMetadata: episode: "+ e.toJsonString());
        return e;
    }

    /**
     * Picks a key in order: author plus album when there is an author, otherwise the album, then
     * the episode title, then a random UUID. Hashes the key to a non-positive id, so "Ann" +
     * "Tales" gives the key "AnnTales". Java string concatenation turns a null album into "null",
     * so author "Ann" with no album gives "Annnull".
     */
    private static String generateSeriesId(String albumName, String author, String title) {

        String key = albumName;
        if(author != null)
        {
            key = author + albumName;
        }

        // Reached with null only when both author and album are null.
        if(key == null)
        {
            key = title;
        }

        if(key == null)
        {
            // A random key gives a different series id on every import of the same file.
            key = UUID.randomUUID().toString();
        }

        // Negated like episode ids, so series ids from local files are never positive.
        int id = key.hashCode();
        id = (id >= 0 ? 0 - id : id);

        String seriesId = String.valueOf(id);

        Alog.v(TAG, "generateSeriesId: "+albumName+" author: "+author+" id: "+seriesId);
        return seriesId;
    }


    /**
     * Deletes local-file episodes that no filesystem playlist references, together with their play
     * rows. The remainder is every local filesystem episode minus the ones still in a filesystem
     * playlist.
     */
    private void deleteFilesystemEpisodesWhichAreNotInPlaylist() {
        ArrayList<String> episodesInPlaylist = QueryHelper.getEpisodesFromFilesystemPlaylists(this);
        ArrayList<String> allLocalEpisodes = QueryHelper.getAllLocalFilesystemEpisodes(this);
        allLocalEpisodes.removeAll(episodesInPlaylist);

        String episodesToRemoveString = StringUtils.arrayToCommaSeparetedString(allLocalEpisodes);
        Alog.v(TAG, "deleteFilesystemEpisodesWhichAreNotInPlaylist: "+allLocalEpisodes);
        // The ids are spliced into the SQL IN list as text; only "local_file" is bound as an
        // argument, so remote episodes with the same ids are not deleted.
        getContentResolver().delete(ApiContract.Episodes.getEpisodesUri(), "episode_type = ? AND episode_id IN ("+episodesToRemoveString+")  ", new String[]{"local_file"});
        getContentResolver().delete(ApiContract.Plays.getPlaysUri(), "play_episode_id IN ("+episodesToRemoveString+")  ", null);

    }

    /**
     * For each series, uses the first of its episodes' image URLs that yields embedded art,
     * computes a palette and writes it to the series row. A series with no extractable art keeps
     * its current image.
     */
    private void updateFilesystemPlaylistsImages(ArrayList<String> seriesIds){
        Alog.v(TAG, "updateFilesystemPlaylistsImages: series ids: "+ StringUtils.arrayToCommaSeparetedString(seriesIds));
        for(String seriesId: seriesIds) {
            ArrayList<String> urls = QueryHelper.getAllEpisodesImageUrlsFromSeries(this, seriesId);
            Image newSeriesImage = null;
            for (String url : urls) {
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(this, uri);

                        Bitmap seriesCover = ImageUtils.extractArt(this, uri.toString(), false, mmr);
                        if (seriesCover != null) {
                            // The seed color is keyed by series id here, whereas import keys it by
                            // series title, so the two can differ for the same series.
                            int color = Color.parseColor(ColorUtils.getColorBasedOnStringKey(seriesId));
                            newSeriesImage = new Image();
                            newSeriesImage.palette= ColorUtils.bitmapToPallete(seriesCover, color);
                            newSeriesImage.url= uri.toString();
                            // The first successful extraction wins; the remaining URLs are not
                            // opened.
                            break;
                        }
                    } catch (Exception ex) {
                        // A failure on one URL only skips that file; the loop goes on to the next.
                        Alog.e(TAG, "failed to update filesystem image");
                    } finally {
                        try { mmr.release(); } catch (java.io.IOException ignored) { } // throws from API 29 on
                    }
                }
            }

            if (newSeriesImage != null) {
                ContentValues values = new ContentValues();
                values.put("series_image_url", newSeriesImage.url);
                values.put("series_image_sufix", newSeriesImage.suffix);
                values.put("series_image_url_base", newSeriesImage.urlBase);
                values.put("series_color", newSeriesImage.color1());
                values.put("series_color_2", newSeriesImage.color2());
                Alog.v(TAG, "updateFilesystemPlaylistsImages: updating image for series id: "+seriesId+" new image: "+newSeriesImage.url);
                // Only the series row is updated and no notifyChange follows here; callers in this
                // class notify observers themselves.
                getContentResolver().update(ApiContract.Series.getSeriesUri(seriesId), values, null, null);
            }
        }
    }
}
