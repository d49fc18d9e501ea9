/*
 * Runs one-time data migrations on the service's worker thread, one per start intent. Each static
 * starter sends an intent whose action picks the migration in onHandleIntent. Intents are handled
 * in arrival order, so two migrations never run at the same time. Several migrations read rows
 * through the content resolver, build a list of provider operations and apply them in one batch
 * under the fm.player authority, then notify observers of the URIs they touched. Every migration
 * except the discover move then records its completion through PrefUtils. That flag is written
 * even when a batch fails, because batch errors are only logged.
 */
package fm.player.services;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;

import fm.player.bitmaputils.DiskLruImageCache;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.bitmaputils.ImagesDiskCache;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;
import fm.player.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

public class MigrationIntentService extends QueueIntentService {

    private static final String TAG = "MigrationIntentService";

    /**
     * Each action string selects one migration in onHandleIntent. Each starter sets exactly one of
     * them and adds no extras.
     */
    private static final String ACTION_MIGRATE_SERIES_LATEST_UNPLAYED = "ACTION_MIGRATE_SERIES_LATEST_UNPLAYED";
    private static final String ACTION_MIGRATE_DISCOVER_TO_DISCOVERY = "ACTION_MIGRATE_DISCOVER_TO_DISCOVERY";
    private static final String ACTION_REMOVE_DUPLICATE_SELECTIONS = "ACTION_REMOVE_DUPLICATE_SELECTIONS";
    private static final String ACTION_MIGRATE_EPISODE_IMAGES = "ACTION_MIGRATE_EPISODE_IMAGES";
    private static final String ACTION_MIGRATE_DOWNLOADED_FILE_SIZE = "ACTION_MIGRATE_DOWNLOADED_FILE_SIZE";
    private static final String ACTION_MIGRATE_HISTORY_TO_SELECTIONS = "ACTION_MIGRATE_HISTORY_TO_SELECTIONS";
    private static final String ACTION_MIGRATE_EPISODES_PLAY_LATER_FLAG = "ACTION_MIGRATE_EPISODES_PLAY_LATER_FLAG";

    public MigrationIntentService() {
        super("MigrationIntentService");
    }

    /**
     * The starters only enqueue an intent and return at once. The work runs later on the worker
     * thread, after any intents already queued.
     */
    public static void migrateSeriesLatestUnplayed(Context context) {
        Intent intent = new Intent(context, MigrationIntentService.class);
        intent.setAction(ACTION_MIGRATE_SERIES_LATEST_UNPLAYED);
        context.startService(intent);
    }

    public static void migrateEpisodeImages(Context context) {
        Intent intent = new Intent(context, MigrationIntentService.class);
        intent.setAction(ACTION_MIGRATE_EPISODE_IMAGES);
        context.startService(intent);
    }

    public static void migrateDiscoverToDiscovery(Context context) {
        Intent intent = new Intent(context, MigrationIntentService.class);
        intent.setAction(ACTION_MIGRATE_DISCOVER_TO_DISCOVERY);
        context.startService(intent);
    }

    public static void removeDuplicateSelections(Context context) {
        Intent intent = new Intent(context, MigrationIntentService.class);
        intent.setAction(ACTION_REMOVE_DUPLICATE_SELECTIONS);
        context.startService(intent);
    }

    public static void migrateDownloadedFileSize(Context context) {
        Intent intent = new Intent(context, MigrationIntentService.class);
        intent.setAction(ACTION_MIGRATE_DOWNLOADED_FILE_SIZE);
        context.startService(intent);
    }

    public static void migrateHistoryToSelections(Context context) {
        Intent intent = new Intent(context, MigrationIntentService.class);
        intent.setAction(ACTION_MIGRATE_HISTORY_TO_SELECTIONS);
        context.startService(intent);
    }

    public static void migrateEpisodesPlayLaterFlag(Context context) {
        Intent intent = new Intent(context, MigrationIntentService.class);
        intent.setAction(ACTION_MIGRATE_EPISODES_PLAY_LATER_FLAG);
        context.startService(intent);
    }

    /**
     * The action is compared against each constant in turn, and an action matching none of them
     * does nothing. The start and end log lines bracket the work, so a migration that never
     * finishes shows a start with no end.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_MIGRATE_SERIES_LATEST_UNPLAYED.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "Migrate series latest unplayed - start");
            migrateSeriesLatestUnplayed();
            Alog.addLogMessage(TAG, "Migrate series latest unplayed - ended");
        }
        else if (ACTION_MIGRATE_DISCOVER_TO_DISCOVERY.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "Migrate discover to discovery - start");
            migrateDiscoverToDiscovery();
            Alog.addLogMessage(TAG, "Migrate discover to discovery - ended");
        }
        else if (ACTION_MIGRATE_EPISODE_IMAGES.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "Migrate downloaded episode - start");
            migrateEpisodeImages();
            Alog.addLogMessage(TAG, "Migrate downloaded episode - ended");
        }

        else if (ACTION_REMOVE_DUPLICATE_SELECTIONS.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "Remove duplicate selections - start");
            fixDuplicateSelections();
            Alog.addLogMessage(TAG, "Remove duplicate selections - ended");
        }

        else if (ACTION_MIGRATE_DOWNLOADED_FILE_SIZE.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "Migrate downloaded files size - start");
            migrateDownloadedFilesSize();
            Alog.addLogMessage(TAG, "Migrate downloaded files size - ended");
        }

        else if (ACTION_MIGRATE_HISTORY_TO_SELECTIONS.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "Migrate history to selections - start");
            migrateHistoryToSelections();
            Alog.addLogMessage(TAG, "Migrate history to selections - ended");
        }

        else if (ACTION_MIGRATE_EPISODES_PLAY_LATER_FLAG.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "Migrate episodes play later - start");
            migrateEpisodesPlayLaterFlag();
            Alog.addLogMessage(TAG, "Migrate episodes play later - ended");
        }

    }

    /**
     * Recomputes the latest-unplayed data for every subscribed series, one series at a time. A
     * null id list skips the loop but still sets the done flag. Series and channel observers are
     * notified once at the end so views showing them reload.
     */
    private void migrateSeriesLatestUnplayed() {
        ArrayList<String> subscribedIds = QueryHelper.getSubscribedSeriesIds(this);
        if (subscribedIds != null) {
            for (String seriesId : subscribedIds) {
                SeriesUtils.updateSeriesLatestUnplayed(this, seriesId);
            }
        }
        PrefUtils.setSeriesLatestUnplayedMigrated(MigrationIntentService.this);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
    }

    /**
     * Moves every selection row from the stored discover channel id to the fixed id "-6", then
     * stores "-6" as the new discover channel id. The rows are updated before the setting, so the
     * setting changes only after the rows already point at the new id.
     */
    private void migrateDiscoverToDiscovery() {
        String oldId = Settings.getInstance(this).getUserDiscoverChannelId();
        String newId = "-6";
        ContentValues cv = new ContentValues();
        cv.put("selections_channel_id", newId);
        getContentResolver().update(ApiContract.Selections.getSelectionsUri(), cv,
                "selections_channel_id=?", new String[]{oldId});
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        Settings.getInstance(this).setUserDiscoverChannelId(newId);
        Settings.getInstance(this).save();
    }

    /**
     * Turns play history into selection rows. Each episode with a non-null play_latest_time
     * becomes one insert into the user plays channel, with a fresh random UUID and the play time
     * as its rank. For example, episode e1 played at time 1500 yields the row (uuid, e1, plays
     * channel id, 1500), so ranks follow the play times.
     */
    private void migrateHistoryToSelections() {
        Cursor cursor = getContentResolver().query(ApiContract.Episodes.getEpisodesUri(),
                new String[]{"episode_id", "play_latest_time", "episode_title"},
                "play_latest_time IS NOT NULL ", null, null);

        ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
        // moveToFirst returns false on an empty cursor, which leaves the list empty. The batch is
        // then skipped, but observers are still notified and the flag is still set.
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                cpos.add(ContentProviderOperation.newInsert(ApiContract.Selections.getSelectionsUri()).
                        withValue("selections_uuid", UUID.randomUUID().toString()).
                        withValue("selections_episode_id", cursor.getString(0)).
                        withValue("selections_channel_id", Settings.getInstance(this).getUserPlaysChannelId()).
                        withValue("selections_rank", cursor.getLong(1)).
                        build());
                Alog.v(TAG, "migrateHistoryToSelections: episode title: " + cursor.getString(2)
                        + " id: " + cursor.getString(0) + " rank: " + cursor.getLong(1));
                cursor.moveToNext();
            }
        }
        // The cursor can be closed before the batch because every value needed has already been
        // copied into the operations.
        if (cursor != null) {
            cursor.close();
        }
        if (cpos.size() > 0) {
            try {
                MigrationIntentService.this.getContentResolver().applyBatch("fm.player", cpos);
            }
            catch (Exception e) {
                Alog.e(TAG, "migrateHistoryToSelections batch Error: " + e.getMessage(), e);
            }
        }
        // Both selections and episodes are notified, and the flag is set even after a caught batch
        // error.
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        PrefUtils.setHistoryToSelectionsMigrated(MigrationIntentService.this);
        Alog.addLogMessage(TAG, "migrateHistoryToSelections: finished");
    }

    /**
     * Sets episode_play_later to true for each episode id found in the user play-later channel's
     * selections, using one update per id. The selections themselves are left unchanged. A
     * repeated id only repeats the same update.
     */
    private void migrateEpisodesPlayLaterFlag() {
        ArrayList<String> episodesIds = QueryHelper.getEpisodeIdsFromSelectionsForChannel(this,
                Settings.getInstance(this).getUserPlayLaterChannelId());

        ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
        for (String id : episodesIds) {
            cpos.add(ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodeUri(id)).
                    withValue("episode_play_later", true).
                    build());
            Alog.v(TAG, "migrateEpisodesPlayLaterFlag: episode id: " + id);
        }
        if (cpos.size() > 0) {
            try {
                MigrationIntentService.this.getContentResolver().applyBatch("fm.player", cpos);
            }
            catch (Exception e) {
                Alog.e(TAG, "migrateEpisodesPlayLaterFlag batch Error: " + e.getMessage(), e);
            }
        }
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        PrefUtils.setMigrateEpisodesPlayLaterFlag(MigrationIntentService.this);
        Alog.addLogMessage(TAG, "migrateEpisodesPlayLaterFlag: finished");
    }

    /**
     * Key for finding duplicate selections: two instances are equal when both the channel id and
     * the episode id match. hashCode concatenates the two ids, so "1"+"23" and "12"+"3" share a
     * hash, but equals still tells them apart.
     */
    private static class Selection {
        String channelId;
        String episodeId;

        public Selection(String channelId, String episodeId) {
            this.channelId = channelId;
            this.episodeId = episodeId;
        }

        @Override
        public boolean equals(Object o) {
            if (channelId.equals(((Selection)o).channelId) && episodeId.equals(((Selection)o).episodeId)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return (channelId+episodeId).hashCode();
        }
    }

    /**
     * Keeps the first row seen for each (channel, episode) pair, in the provider's default order,
     * and deletes every later row with the same pair by its _id. For example, rows _id 4 (c1,e7),
     * 9 (c1,e7) and 12 (c2,e7) keep 4 and 12 and delete 9. ArrayList.contains uses
     * Selection.equals and checks the pair against each kept pair.
     */
    private void fixDuplicateSelections() {

        ArrayList<Selection> selections = new ArrayList<>();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Cursor cursor = null;

        cursor = getContentResolver().query(ApiContract.Selections.getSelectionsUri(), new String[] {
                        "_id",
                        "selections_channel_id",
                        "selections_episode_id"
                }, null, null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                String selectionId = cursor.getString(0);
                Selection selection = new Selection(cursor.getString(1), cursor.getString(2));
                if (!selections.contains(selection)) {
                    selections.add(selection);
                } else {
                    operations.add(ContentProviderOperation.newDelete(ApiContract.Selections.getSelectionsUri())
                            .withSelection("_id=?",
                                    new String[]{selectionId})
                            .build());
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Unlike the other batch migrations, this batch is applied even when it is empty. A
        // failure is logged only at verbose level, and the flag is set regardless.
        try {
            getContentResolver().applyBatch("fm.player", operations);
        }
        catch (Exception e) {
            Alog.v(TAG, "fixDuplicateSelections batch Error: " + e.getMessage());
        }

        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

        PrefUtils.setDuplicateSelectionsFixed(MigrationIntentService.this);

    }

    /**
     * Rebuilds episode thumbnails from the art embedded in downloaded files. Any error while
     * deleting the old thumbnail directory is printed, and the migration goes on to process
     * episodes.
     */
    private void migrateEpisodeImages() {
        // make sure the episodes directory is empty - no old images cached there
        try {
            File episodesImagesDir = DiskLruImageCache.getDiskCacheDir(MigrationIntentService.this, "thumbsEpisodes");
            if (episodesImagesDir != null) {
                FileUtils.deleteRecursive(episodesImagesDir);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // now process episodes
        Map<String, String> downloadedEpisodes = QueryHelper.getDownloadedEpisodeIdsLocalUrls(this);

        // Map keys are used as episode ids and values as local file paths. Episodes with no
        // extractable art, or with no cache key, are left unchanged in the database.
        for (Map.Entry<String, String> entry : downloadedEpisodes.entrySet())
        {
            String id = entry.getKey();
            String localUrl = entry.getValue();

            // extract the embedded art and save it to ImagesDiskCache
            Bitmap bitmap = ImageUtils.extractArt(MigrationIntentService.this, localUrl);
            if (bitmap != null) {
                Alog.v(TAG, "notifyDownloadCompleted: image extracted");
                // A cache instance is created for each episode that has art. The bitmap is stored
                // under the key that ImageFetcher derives from the local path.
                ImagesDiskCache imagesCache = ImagesDiskCache.createEpisodesImagesDiskCache(MigrationIntentService.this);
                String cacheKeyName = ImageFetcher.createEpisodeImageCacheKeyName(localUrl);
                if (cacheKeyName != null) {
                    imagesCache.addBitmapToDiskCache(cacheKeyName, bitmap);
                    String[] colors = ColorUtils.bitmapToPallete(bitmap, 0);
                    // save colors to db
                    ContentValues cv = new ContentValues();
                    // Colors are saved only when the palette has a first entry that parses to a
                    // non-zero int, which excludes a fully transparent black first color.
                    if (colors != null && colors.length > 0 && Color.parseColor(colors[0]) != 0) {
                        cv.put("episode_colors_json", Episode.colorsJson(colors));
                    }
                    // The image url is set to the local file path even when no colors are stored,
                    // so each episode whose art was cached points at that file.
                    cv.put("episode_image_url", localUrl);
                    getContentResolver().update(
                            ApiContract.Episodes.getEpisodesUri(),
                            cv,
                            "episode_id=?",
                            new String[]{id});
                }
            }
        }

        PrefUtils.setDownloadeEpisodesImagesMigrated(MigrationIntentService.this);
    }

    /**
     * Stores the on-disk size of each downloaded episode's file. File.length returns 0 for a
     * missing file, so a deleted download records size 0. A null path throws inside the try, and
     * only that episode is skipped.
     */
    private void migrateDownloadedFilesSize() {
        Cursor cursor = getContentResolver().query(ApiContract.Episodes.getDownloadedEpisodesUri(),
                new String[] { "episode_id",
                               "episode_local_url",
                },
                null, null, null);

        ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                String id = cursor.getString(0);
                String localUrl = cursor.getString(1);
                try {
                    long size = new File(localUrl).length();

                    cpos.add(ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodeUri(id)).
                            withValue("episode_local_file_size", size).build());
                }
                catch (Exception e) {
                    Alog.e(TAG, "Failed to migrate file size", e);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // All size updates go in one batch. The flag is set after the batch whatever its outcome,
        // and unlike the other batch migrations, no observers are notified here.
        if (cpos.size() > 0) {
            try {
                MigrationIntentService.this.getContentResolver().applyBatch("fm.player",
                        cpos);
            }
            catch (Exception e) {
                Alog.e(TAG, "migrateDownloadedFilesSize batch Error: " + e.getMessage(), e);
            }
        }
        PrefUtils.setDownloadedFilesSizeMigrated(MigrationIntentService.this);
    }
}
