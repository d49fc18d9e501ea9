/*
 * Starts the app's background work by building explicit Intents and passing them to SyncService or
 * DownloadService. Each Intent's action names the operation and its extras carry the arguments.
 * One shared instance wraps the application context. scheduleSync sets or cancels a repeating
 * wake-up alarm from the sync settings and the stored last sync time, and on API 24 and later also
 * schedules a persisted periodic job. createTourist and synchronizeApp send the stop-services
 * action to SyncService before their own action, so the stop request goes out first.
 */
package fm.player.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import fm.player.App;
import fm.player.data.settings.Settings;
import fm.player.downloads.downloadmanager.DownloadService;
import fm.player.onboarding.ChannelOnboard;
import fm.player.sync.SyncJobService;
import fm.player.sync.SyncService;

import java.util.ArrayList;
import java.util.Date;

/**
 * Helpers for starting Api operations
 */
public class ServiceHelper extends ContextWrapper {

    private final static String TAG = ServiceHelper.class.getSimpleName();

    protected AlarmManager mAlarmManager;

    protected PendingIntent mPendingIntent;

    private static ServiceHelper sInstance;

    private ServiceHelper(Context base) {
        super(base);
    }

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an Activity.
     */
    public static ServiceHelper getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ServiceHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Stops running services first, then sends the selected channels and language to SyncService.
     */
    public void createTourist (ArrayList<ChannelOnboard> selectedChannels, String locale) {

        stopServices();

        Bundle extras = new Bundle();
        extras.putParcelableArrayList("EXTRAS_SELECTED_CHANNELS_IDS", selectedChannels);
        extras.putString("EXTRAS_LANGUAGE", locale);

        startService(SyncService.class, "fm.player.ACTION_CREATE_TOURIST", extras);
    }

    public void downloadEpisodes(String testCalledFrom) {

        Alog.addLogMessage(TAG, "Sending download episodes event now. test Called from: " + testCalledFrom);

        ServiceHelper.getInstance(this).startService(DownloadService.class, "fm.player.ACTION_DOWNLOAD_EPISODES", new Bundle());
    }

    public void downloadEpisodesUnconditional(String testCalledFrom) {

        Alog.addLogMessage(TAG, "Sending download episodes event now. test Called from: " + testCalledFrom);
        Bundle extras = new Bundle();
        // This flag is the only difference from downloadEpisodes; DownloadService reads it from
        // the extras.
        extras.putBoolean("fm.player.EXTRAS_DOWNLOAD_UNCONDITIONAL", true);
        ServiceHelper.getInstance(this).startService(DownloadService.class, "fm.player.ACTION_DOWNLOAD_EPISODES", extras);
    }

    protected AlarmManager getAlarmManager() {
        // Fetches the system AlarmManager on every call, stores it in mAlarmManager and returns
        // it.
        return mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    public PendingIntent getScheduledSyncInvocationPendingIntent(String testCalledFrom) {
        Intent serviceIntent = getServiceIntent(SyncService.class, "fm.player.ACTION_SYNCHRONIZE_APP", new Bundle());
        serviceIntent.putExtra("SCHEDULED_SYNC", true);
        // The request code is the hash of the caller label, so each label gets its own
        // PendingIntent, and FLAG_CANCEL_CURRENT replaces an earlier one with the same label.
        return PendingIntent.getService(this, testCalledFrom.hashCode(), serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    protected Intent getServiceIntent(Class<?> cls, String operation, Bundle data) {
        // The operation becomes the Intent action and cls makes the Intent explicit, so only that
        // service receives it.
        Intent intent = new Intent(operation, null, this, cls);
        intent.putExtras(data);
        return intent;
    }

    public void scheduleSync(String testCalledFrom) {

        Alog.v(TAG, "scheduleSync called from " + testCalledFrom);

        Bundle extras = new Bundle();
        extras.putBoolean("EXTRAS_USER_CHANGED_SYNC", false);
        // Request code 0 with FLAG_CANCEL_CURRENT means each call replaces the previous alarm
        // PendingIntent, and cancel below matches it when auto update is off.
        mPendingIntent = PendingIntent.getService(this, 0, getServiceIntent(SyncService.class, "fm.player.ACTION_SYNCHRONIZE_APP", extras), PendingIntent.FLAG_CANCEL_CURRENT);

        long updateInterval = Settings.getInstance(this).getUpdateInterval();
        // if there is interval and auto update is On update every interval exact time and period
        if (Settings.getInstance(this).getAutoUpdate() != 0 && (updateInterval > 0)) {

            // A stored value of 0 means no sync has been recorded, and the first alarm then falls
            // one interval from now.
            long lastSyncStartTime   = App.getSharedPreferences(this).getLong("PREF_LAST_SYNC_TIME", 0);
            long startTime = System.currentTimeMillis() + updateInterval;
            if (lastSyncStartTime != 0) {
                // Example: with a 1 h interval and the last sync at 10:00, the alarm starts at
                // 11:00; if it is already 12:30, it starts 20 s from now.
                startTime = lastSyncStartTime + updateInterval;
                if (startTime < System.currentTimeMillis()) {
                    // if start time is in past trigger alarm now with some small delay (20seconds)
                    startTime = System.currentTimeMillis() + 20000;
                    Alog.v(TAG, "scheduleSync trigger at now + 20seconds");
                }
            }

            Alog.addLogMessage(TAG, "Schedule sync. Set repeating. Last sync start time: " + new Date(lastSyncStartTime).toString() + " next: " + new Date(startTime).toString() + " update interval: " + updateInterval + " milliseconds");

            // The alarm wakes the device at startTime and then repeats every updateInterval.
            getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, startTime, updateInterval, mPendingIntent);

        } else {
            Alog.v(TAG, "scheduleSync autoUpdate is never or updateinterval is 0");
            getAlarmManager().cancel(mPendingIntent);
        }

        // This job is scheduled whatever the auto update setting is, including when the alarm was
        // just cancelled.
        if(Build.VERSION.SDK_INT >= 24) {
            Alog.addLogMessage(TAG, "schedule SyncJob called from " + testCalledFrom);
            JobScheduler syncJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName jobService = new ComponentName(this, SyncJobService.class);
            // Job id 1 is fixed, so scheduling again replaces the earlier job rather than adding
            // another.
            JobInfo.Builder builder = new JobInfo.Builder(1, jobService);
            // A persisted job survives a device reboot, which requires the RECEIVE_BOOT_COMPLETED
            // permission.
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // An interval of 0 or less falls back to one hour.
            builder.setPeriodic(updateInterval > 0 ? updateInterval : 60 * 60 * 1000); // 1h

            // schedule returns JobScheduler.RESULT_SUCCESS or RESULT_FAILURE.
            int result = syncJobScheduler.schedule(builder.build());

            Alog.v(TAG, "scheduleSync: SyncJob id: " + result);
        }
    }

    public void startService(Class<?> cls, String operation, Bundle data) {

        Alog.v(TAG, "start service : " + operation);
        startService(getServiceIntent(cls, operation, data));
    }

    public void stopServices() {

        Bundle extras = new Bundle();
        Alog.addLogMessage(TAG, "stop services");
        startService(SyncService.class, "fm.player.ACTION_STOP_SERVICES", extras);
    }

    /**
     * Synchronize app if enough time has passed since the last sync.
     */
    public void synchronizeAfterOpen() {
        long lastSyncStartTime   = App.getSharedPreferences(this).getLong("PREF_LAST_SYNC_TIME", 0);
        long updateInterval = Settings.getInstance(this).getUpdateInterval();

        // do not sync if is not enough time passed since last sync
        if ((lastSyncStartTime != 0) && ((updateInterval > 0)) && (System.currentTimeMillis() - lastSyncStartTime > updateInterval)) {
            Alog.addLogMessage(TAG, "sync after app opened source");
            startService(SyncService.class, "fm.player.ACTION_SYNCHRONIZE_APP", new Bundle());
        }
    }

    public void synchronizeApp(boolean userChanged) {

        // The stop request is sent before the sync request, so SyncService receives it first.
        stopServices();

        Bundle extras = new Bundle();
        extras.putBoolean("EXTRAS_USER_CHANGED_SYNC", userChanged);
        startService(SyncService.class, "fm.player.ACTION_SYNCHRONIZE_APP", extras);
    }

    /*
        Force synchronize app.
     */
    public void synchronizeAppManual() {

        Bundle extras = new Bundle();
        Alog.addLogMessage(TAG, "manual sync source");
        // Uses its own manual action and, unlike synchronizeApp, sends no stop request first.
        startService(SyncService.class, "fm.player.ACTION_SYNCHRONIZE_APP_MANUAL", extras);
    }

    public void uploadBatch() {
        Alog.addLogMessage(TAG, "upload batch");

        startService(SyncService.class, "fm.player.ACTION_API_UPLOAD_BATCH", new Bundle());
    }
}
