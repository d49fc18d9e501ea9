/*
 * Runs the scheduled sync job. It calls uploadBatch, then either synchronizes the whole app or
 * only starts episode downloads, which also happens offline. The full sync needs a network,
 * auto-update enabled and the update interval elapsed. All work is handed to ServiceHelper inside
 * onStartJob and logs are saved. Both callbacks return false, so the job counts as finished and is
 * not rescheduled on stop.
 */
package fm.player.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;

import fm.player.App;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ServiceHelper;

public class SyncJobService extends JobService {

    private static final String TAG = "SyncJobService";
    public static final int SYNC_JOB_ID = 1;

    @Override
    public boolean onStartJob(final JobParameters params) {
        final ServiceHelper serviceHelper = ServiceHelper.getInstance(SyncJobService.this);
        Alog.v(TAG, "onStartJob: ");
        if(DeviceAndNetworkUtils.canRunNetworkOperation(SyncJobService.this, false)) {
            serviceHelper.uploadBatch();
            Alog.addLogMessage(TAG, "canRunNetworkOperation");

            long updateInterval = Settings.getInstance(SyncJobService.this).getUpdateInterval();
            // Defaults to 0 when no sync time is stored, so any positive interval counts as
            // elapsed.
            long lastSync = App.getSharedPreferences(SyncJobService.this).getLong("PREF_LAST_SYNC_TIME", 0);
            long now = System.currentTimeMillis();

            // The interval is compared with elapsed milliseconds. With an interval of 3600000 and
            // a last sync 7200000 ms ago, the whole app syncs; at 1800000 ms ago, only episodes
            // download. An auto-update value of 0, or an interval of 0 or less, never triggers a
            // full sync.
            boolean syncWholeAppData = Settings.getInstance(SyncJobService.this).getAutoUpdate() != 0 && updateInterval > 0 && updateInterval < (now - lastSync);
            if (syncWholeAppData) {
                Alog.addLogMessage("DelayedNetworkReceiver", "Interval passed since last update so update now.");
                // sync whole app
                serviceHelper.synchronizeApp(false);
            } else {
                serviceHelper.downloadEpisodes("DelayedNetworkReceiver  CanRunNetworkOperation is true");
            }
        } else {
            serviceHelper.downloadEpisodes("DelayedNetworkReceiver. canRunNetworkOperation is false");
            Alog.addLogMessage("DelayedNetworkReceiver", "offline");
        }
        Alog.saveLogs(this);
        // false to indicate that no more work to do. This job running to completion.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false to indicate that system does not need to reschedule job. Either job is finished or canceled
        return false;
    }
}
