/*
 * Handles queued intents that mark one episode for manual download or removal, or delete many
 * episodes at once: either every episode in the download error state, or an id list passed in the
 * intent. Each request is stored as a pair of selections under the manual-download and
 * manual-delete channel ids, created in one channel and deleted from the other, so the newer
 * choice replaces the older one. Afterwards the episode retry count is reset, content observers
 * and the event bus are told to reload, and ServiceHelper starts a download run. Intents with any
 * other action are ignored.
 */
package fm.player.downloads.manual;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.FA;
import fm.player.data.common.SelectionsHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.downloads.DownloadEpisodesHelper;
import fm.player.downloads.downloadmanager.DownloadServiceHelper;
import fm.player.eventsbus.Events;
import fm.player.services.QueueIntentService;
import fm.player.utils.Alog;
import fm.player.utils.ServiceHelper;

import java.util.ArrayList;

public class ManualDownloadsIntentService extends QueueIntentService {

    public static final String ACTION_ADD_MANUAL_DOWNLOAD = "ACTION_ADD_MANUAL_DOWNLOAD";
    public static final String ACTION_REMOVE_MANUAL_DOWNLOAD = "ACTION_REMOVE_MANUAL_DOWNLOAD";
    public static final String ACTION_DELETE_ALL_EPISODES_WITH_ERROR = "ACTION_DELETE_ALL_EPISODES_WITH_ERROR";
    public static final String ACTION_DELETE_DOWNLOADED_EPISODES = "ACTION_DELETE_DOWNLOADED_EPISODES";
    public static final String EXTRA_EPISODES_ID_LIST = "EXTRA_EPISODES_ID_LIST";

    private static final String TAG = ManualDownloadsIntentService.class.getSimpleName();

    public ManualDownloadsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_ADD_MANUAL_DOWNLOAD.equals(intent.getAction())) {
            String episodeId = intent.getStringExtra("fm.player.EXTRAS_EPISODE_ID");
            String seriesId = intent.getStringExtra("fm.player.EXTRAS_SERIES_ID");
            DownloadEpisodesHelper downloadHelper = new DownloadEpisodesHelper(this);
            downloadHelper.resetDownloadingToQueued();
            // resetDownloadingToQueued runs before manualDownload, so it completes before the
            // download run that manualDownload starts at its end.
            manualDownload(episodeId, true);
            FA.manualDownload(this, episodeId, intent.getStringExtra("EXTRAS_VIEW"), seriesId);
        } else if (ACTION_REMOVE_MANUAL_DOWNLOAD.equals(intent.getAction())) {
            String episodeId = intent.getStringExtra("fm.player.EXTRAS_EPISODE_ID");
            String seriesId = intent.getStringExtra("fm.player.EXTRAS_SERIES_ID");
            // Removal does not call the download helper; it only swaps the selections and logs the
            // delete event.
            manualDownload(episodeId, false);
            FA.manualDelete(this, episodeId, intent.getStringExtra("EXTRAS_VIEW"), seriesId);
        } else if (ACTION_DELETE_ALL_EPISODES_WITH_ERROR.equals(intent.getAction())) {
            // 5 is the download error state
            ArrayList<String> episodesIds = DownloadServiceHelper.getEpisodesIdsByState(this, EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR);
            // A null or empty list means nothing is deleted and no snackbar is posted.
            if (episodesIds != null && !episodesIds.isEmpty()) {
                deleteEpisodes(episodesIds);
                String msg = getString(R.string.downloads_deleting_all_episodes_with_error);
                EventBus.getDefault().post(new Events.ShowSnackBar(msg, true));
            }
        } else if (ACTION_DELETE_DOWNLOADED_EPISODES.equals(intent.getAction())) {
            ArrayList<String> extraEpisodeList = intent.getStringArrayListExtra(EXTRA_EPISODES_ID_LIST);
            // A missing list extra is ignored, and unlike the error path this path posts no
            // snackbar.
            if (extraEpisodeList != null) {
                deleteEpisodes(extraEpisodeList);
            }
        }
    }

    private void manualDownload(String episodeId, boolean download) {
        // A null or empty id returns before any selection, database or download change.
        if(TextUtils.isEmpty(episodeId)) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        if (download) {
            Alog.addLogMessage(TAG, "Download Now - episode id: " + episodeId);
            // Creating in the download channel and deleting from the delete channel cancels any
            // earlier delete request for this episode; the else branch does the reverse.
            SelectionsHelper.createSelection(this, episodeId, ManualDownloadsHelper.getManualDownloadChannelId(), currentTime, null);
            SelectionsHelper.deleteSelection(this, episodeId, ManualDownloadsHelper.getManualDeleteChannelId());
        } else {
            Alog.addLogMessage(TAG, "Delete episode - episode id: " + episodeId);
            SelectionsHelper.deleteSelection(this, episodeId, ManualDownloadsHelper.getManualDownloadChannelId());
            SelectionsHelper.createSelection(this, episodeId, ManualDownloadsHelper.getManualDeleteChannelId(), currentTime, null);
        }
        // The retry count is reset in both directions, and only on this episode's row.
        ContentValues values = new ContentValues();
        values.put("episode_download_retry_count", 0);
        getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), values, null, null );
        // Observers on five content URIs are notified, and ReloadEpisodes is posted, so the data
        // behind the selection change is reloaded.
        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Plays.getPlaysUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        EventBus.getDefault().post(new Events.ReloadEpisodes());
        ServiceHelper sh = ServiceHelper.getInstance(this);
        sh.downloadEpisodes("Manual Download intent service. Episode added or removed from Manual Download");
    }

    /**
     * Applies the same steps as a removal to each id, but notifies observers and starts the
     * download run once after the loop rather than once per episode.
     */
    private void deleteEpisodes(ArrayList<String> episodesIds) {
        // One ContentValues is reused for every row; each pass puts the same key and value, so
        // every update is identical.
        ContentValues values = new ContentValues();
        for (String episodeId : episodesIds) {
            // Empty ids are skipped and the rest of the list is still processed.
            if (TextUtils.isEmpty(episodeId)) {
                continue;
            }
            // The timestamp is taken inside the loop, so each delete selection gets its own
            // creation time.
            long currentTime = System.currentTimeMillis();
            Alog.addLogMessage(TAG, "Delete episode - episode id: " + episodeId);
            SelectionsHelper.deleteSelection(this, episodeId, ManualDownloadsHelper.getManualDownloadChannelId());
            SelectionsHelper.createSelection(this, episodeId, ManualDownloadsHelper.getManualDeleteChannelId(), currentTime, null);
            values.put("episode_download_retry_count", 0);
            getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), values, null, null);
        }
        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Plays.getPlaysUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        EventBus.getDefault().post(new Events.ReloadEpisodes());
        ServiceHelper sh = ServiceHelper.getInstance(this);
        sh.downloadEpisodes("Delete Downloads intent service. Episode removed from Download");
    }
}
