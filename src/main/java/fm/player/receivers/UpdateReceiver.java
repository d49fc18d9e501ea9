/*
 * When the app's own package is replaced, logs the new version name and marks the play-later info
 * closed for 2.x and 3.0.0 builds. It then starts each data migration whose PrefUtils check
 * reports it has not run, migrates local play-later data, and records that an update happened.
 */
package fm.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.data.settings.Settings;
import fm.player.services.MigrationIntentService;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

public class UpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "UpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // starts only on new version
        if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            String versionName = DeviceAndNetworkUtils.getVersionName(context);
            Alog.addLogMessage(TAG, "App updated to version " + versionName);
            
            if (versionName.startsWith("3.0.0") || versionName.startsWith("2")) { // handle all 2.+ updates
                PrefUtils.setPlayLaterInfoClosed(context);
            }
            
            migrateOldVersionHelper(context);

            PlaylistsHelper.migratePlayLaterLocalData(context);

            // let context know we updated
            PrefUtils.setAppWasUpdated(context, true);
        }
    }

    /**
     * Each migration below starts only while its own PrefUtils check returns false. The discovery
     * migration starts whenever the stored discover channel id is anything other than "-6",
     * including null.
     */
    private void migrateOldVersionHelper(Context context) {
        String discoverChannelId = Settings.getInstance(context).getUserDiscoverChannelId();
        if (!"-6".equals(discoverChannelId)) { // channel -6 is Discovery
            MigrationIntentService.migrateDiscoverToDiscovery(context);
        }

        if (!PrefUtils.isSeriesLatestUnplayedMigrated(context)) {
            MigrationIntentService.migrateSeriesLatestUnplayed(context);
        }

        if (!PrefUtils.isDownloadeEpisodesImagesMigrated(context)) {
            MigrationIntentService.migrateEpisodeImages(context);
        }

        if (!PrefUtils.isDuplicateSelectionsFixed(context)) {
            MigrationIntentService.removeDuplicateSelections(context);
        }

        if (!PrefUtils.isDownloadedFilesSizeMigrated(context)) {
            MigrationIntentService.migrateDownloadedFileSize(context);
        }

        if (!PrefUtils.isHistoryToSelectionsMigrated(context)) {
            MigrationIntentService.migrateHistoryToSelections(context);
        }

        if (!PrefUtils.isMigrateEpisodesPlayLaterFlag(context)) {
            MigrationIntentService.migrateEpisodesPlayLaterFlag(context);
        }
    }
}
