/*
 * Runs episode download passes on a background HandlerThread and tracks their progress. Each start
 * command becomes a message to ServiceHandler, which calls startDownloadProcess; downloadNew there
 * builds Requests from the episodes chosen for download and reconciles them with the
 * DownloadManager's running and queued requests. The manager reports back through the
 * DownloadListener callbacks. These post DownloadProgressUpdate events on EventBus and fill
 * mProgress, a map that mUpdateNotification cycles through every two seconds to drive one ongoing
 * notification. When the manager reports an empty queue, a WHAT_NO_MORE_QUEUED message does the
 * final cleanup and stops the service, but only if no start message is pending and the manager has
 * no work left.
 */
package fm.player.downloads.downloadmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.StringBuilderPrinter;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadUtils;
import fm.player.downloads.EpisodeToDownload;
import fm.player.downloads.spacesaver.SpaceSaverIntentService;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.ReportExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements DownloadListener so the DownloadManager created in onCreate can call back into this
 * service for start, progress, finish, error and empty-queue notices.
 */
public class DownloadService extends Service implements DownloadListener {

    private static final String TAG = DownloadService.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * The handler's message codes. Any other what, including 0 from a start intent without the
     * download action, still falls into the start-download branch of handleMessage.
     */
    private static final int WHAT_START_DOWNLOAD = 1;
    private static final int WHAT_NO_MORE_QUEUED = 2;

    /**
     * Set once in onCreate and read by onStartCommand and noMoreRequestInQueue to post work onto
     * the HandlerThread's looper.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;

    /**
     * Episode id to latest title and percent for each active download. Insertion order is kept, so
     * a re-put of an existing id keeps its place in the notification rotation.
     */
    private LinkedHashMap<String, NotificationHelper> mProgress = new LinkedHashMap<>();
    /**
     * Index into the key snapshot of mProgress for the next notification update. It wraps to 0
     * when it passes the end.
     */
    private int mNextNotificationPosition = 0;
    private DownloadNotification mNotification;
    /**
     * Created lazily by the first showOngoingNotification and bound to the looper of the thread
     * making that call; it then reposts mUpdateNotification forever until finish removes it.
     */
    private Handler mNotificationHandler;

    private DownloadManager mDownloadManager;

    /**
     * Returns null on any exception after posting an ERROR progress event, marking the episode
     * as failed with STATUS_ERROR_INVALID_REQUEST_DATA and logging. Callers must skip null.
     */
    private Request buildRequest(EpisodeToDownload episodeToDownload, String downloadsFolderPath, boolean wifiOnly, boolean chargingRequired) {
        try {
            return new Request(episodeToDownload.episodeId, episodeToDownload.episodeTitle, episodeToDownload.url, downloadsFolderPath,
                    wifiOnly, chargingRequired, episodeToDownload.seriesImageUrl, episodeToDownload.seriesImageUrlBase,
                    episodeToDownload.seriesImageSuffix, episodeToDownload.seriesId, episodeToDownload.fileName, episodeToDownload.manualDownload ? 1 : 0,
                    episodeToDownload.manualDownload, episodeToDownload.downloadRetryCount, episodeToDownload.seriesFetchConfidence, getApplicationContext());
        } catch (Exception ex) {
            // notify listeners about download error
            EventBus.getDefault().post(new Events.DownloadProgressUpdate(Events.DownloadProgressUpdate.ERROR, episodeToDownload.episodeId));

            // update DB about this, also logs
            DownloadServiceHelper.updateEpisodeError(this, episodeToDownload.episodeId, DownloadStatus.STATUS_ERROR_INVALID_REQUEST_DATA, ex.getMessage());

            ReportExceptionHandler.reportHandledException(episodeToDownload.toString(), ex);

            Alog.addLogMessageError("DownloadManager error", "message: " + ex.getMessage());
            Alog.saveLogs(this);
            return null;
        }
    }

    /**
     * True as soon as one request has priority above zero. An empty list gives false, which is
     * what lets the pausing branches in downloadNew call requests.get(0) safely.
     */
    private static boolean containsPriorityRequest(List<Request> requests) {
        for (Request item : requests) {
            if (item.priority > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the request list for one pass and then works through it in order: set parallelism,
     * prepare episodes, select candidates, rebuild requests, reconcile running downloads and
     * enqueue those whose conditions match. It calls itself again when the manager changed during
     * the pass.
     */
    private void downloadNew(boolean unconditionalDownload) {

        // set number of parallel downloads here
        if (Features.downloading(this)) {
            int parallelDownloadsCount = Settings.getInstance(this).download().getPowerDownloadingParallelCount();
            // Math.max keeps at least one slot, so a stored count of 0 or a negative count still
            // gives a parallel count of 1.
            mDownloadManager.setAllowedParallelCount(Math.max(1, parallelDownloadsCount));
        } else {
            mDownloadManager.setAllowedParallelCount(1);
        }

        // Taken before prepareEpisodes so it can later be compared with the manager's last change
        // time; any change made after this moment means the episode list may be stale.
        long epizodesPrepareStart = System.currentTimeMillis();
        Alog.addLogMessage(TAG, "Prepare episodes, start time: " + new Date(epizodesPrepareStart).toString() + ", Thread: " + Alog.getThreadName(Thread.currentThread()));

        DownloadServiceHelper.prepareEpisodes(this, unconditionalDownload);

        Alog.addLogMessage(TAG, "downloadNew, getAllEpisodesForDownload() ");

        ArrayList<EpisodeToDownload> allEpisodesForDownload = DownloadServiceHelper.getAllEpisodesForDownload(this);
        if (allEpisodesForDownload != null && allEpisodesForDownload.size() > 0) {
            Alog.addLogMessage(TAG, allEpisodesForDownload.size() + " episode(s) for download");
        } else {
            Alog.addLogMessage(TAG, "NO episodes for download");
        }

        // A null folder path skips everything below, including the request rebuild and the forced
        // condition check; only the logs are saved.
        String downloadsFolderPath = DownloadUtils.prepareDownloadsFolder(DownloadService.this);
        if (downloadsFolderPath != null) {
            ArrayList<EpisodeToDownload> episodesToDownload = new ArrayList<>();

            // get episodes that are in queued or downloading state
            for (EpisodeToDownload episodeToDownload : allEpisodesForDownload) {
                // Episodes already queued or downloading go first. Episodes marked never-download
                // are skipped unless the pass is unconditional.
                if (episodeToDownload.state == EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD ||
                        episodeToDownload.state == EpisodesTable.CONSTANT_STATE_DOWNLOADING) {

                    if (!episodeToDownload.isNeverDownload() || unconditionalDownload) {
                        episodesToDownload.add(episodeToDownload);
                        Alog.addLogMessage(TAG, "episode for download: " + episodeToDownload.toString());
                    }
                }
            }

            // Failed episodes are retried only when nothing is queued or downloading. A retry
            // count of 15 or less is retried, and 16 or more is dropped with a log.
            if (episodesToDownload.isEmpty()) {
                Alog.addLogMessage(TAG, "0 episodes with queued and downloading state. Add episodes with error state.");

                // add episodes with error state to be downloaded again
                for (EpisodeToDownload episodeToDownload : allEpisodesForDownload) {
                    if (episodeToDownload.state == EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR) {

                        if (!episodeToDownload.isNeverDownload() || unconditionalDownload) {
                            if (episodeToDownload.downloadRetryCount > 15) {
                                Alog.addLogMessage(TAG, "downloadNew: episode was retried 15 times. Not trying anymore to download: " + episodeToDownload.toString());
                            } else {
                                episodesToDownload.add(episodeToDownload);
                                Alog.addLogMessage(TAG, "episode for download: " + episodeToDownload.toString());
                            }
                        }
                    }
                }
            }

            // clear any pending requests
            mDownloadManager.removeQueuedRequests();

            // create download requests from episodes
            ArrayList<Request> requests = new ArrayList<>();

            // The manager's queued requests were dropped just above, so requests added in this
            // branch fully replace the old queue. If the network check fails, nothing is re-added
            // and running downloads are paused.
            if (DeviceAndNetworkUtils.canRunNetworkOperation(this, false)) {

                Alog.addLogMessage(TAG, "Creating download requests");
                for (EpisodeToDownload episodeToDownload : episodesToDownload) {
                    Request request = buildRequest(episodeToDownload, downloadsFolderPath, episodeToDownload.isWifiOnly(), episodeToDownload.isChargingRequired());

                    // A null request is a failure that buildRequest has already reported and
                    // marked as an error in the database, so it only needs a log here.
                    if (request != null) {
                        requests.add(request);
                    } else {
                        Alog.addLogMessage(TAG, "request is null, episodeToDownload: " + episodeToDownload.toString());
                    }
                }
                Alog.addLogMessage(TAG, requests.size() + " request(s) created");

                // check each running request against the new requests
                for (Request runningRequest : mDownloadManager.getRunningRequests()) {
                    if (runningRequest != null) {
                        // A running request left at 490 or 1 by an earlier pass (the cancel and
                        // CONTROL_PAUSED values, per the logs below) is force-removed first. It is
                        // still compared against the new requests afterwards.
                        if (runningRequest.getStatus() == 490 || runningRequest.getStatus() == 1) {
                            mDownloadManager.forceRemoveRunning(runningRequest);
                        }

                        Alog.addLogMessage(TAG, "Running request: " + runningRequest.toString());
                        // contains and indexOf use Request.equals, so whether a running request
                        // counts as still wanted depends on how Request defines equality.
                        if (!requests.contains(runningRequest)) {
                            // no longer in download list
                            Alog.addLogMessage(TAG, "request is running but not in new requests CANCEL it");

                            // Cancellation only sets the status; the manager acts on it later. The
                            // next pass force-removes it through the check above.
                            runningRequest.setStatus(490);
                        } else {
                            // pause all that dont have priority
                            if (runningRequest.priority == 0 && containsPriorityRequest(requests)) {
                                Alog.addLogMessage(TAG, "request is running but has no priority and there is request with priority. Set status CONTROL_PAUSED");
                                // When any new request has priority, every running request with
                                // priority 0 is paused, even if it is still in the list.
                                runningRequest.setStatus(1);
                            } else if (containsPriorityRequest(requests) && !runningRequest.equals(requests.get(0))) {
                                // pause if it is not the top request
                                Alog.addLogMessage(TAG, "request is running, has priority, but top episode in request has higher priority and is not same episode. Set status CONTROL_PAUSED");
                                // Only the first request in the new list keeps running when
                                // priorities exist. For example, with running A and B both
                                // prioritised and the list starting with B, A is paused.
                                runningRequest.setStatus(1);
                            } else {
                                // take over conditions and priority from the new request
                                int requestsIndex = requests.indexOf(runningRequest);
                                // indexOf cannot return -1 here because contains matched above.
                                // Copying wifi, charging and priority onto the running object
                                // applies changed settings without replacing the download.
                                Request requestToCheckAgainst = requests.get(requestsIndex);
                                runningRequest.setWifiOnly(requestToCheckAgainst.isWifiOnly());
                                runningRequest.setChargingRequired(requestToCheckAgainst.isChargingRequired());
                                runningRequest.priority = requests.get(requestsIndex).priority;
                            }
                        }
                    }
                }

                // Charging and wifi state are read once and used for every request in this pass.
                boolean isCharging = DeviceAndNetworkUtils.isCharging(this);
                boolean isOnWIFI = DeviceAndNetworkUtils.isOnWIFI(this);

                // restart if episodes prepare time is less then last modified time of downloadmanager. This should mean that there
                // was some request added to download manager or some request was cancelled by user. We dont want to add request that
                // has been removed, or we dont want to remove newly added episode.
                if (epizodesPrepareStart < mDownloadManager.getLastChangeTime()) {
                    // The recursive call repeats the whole pass, including prepareEpisodes and
                    // reconciliation, and the requests built in this pass are discarded. It stops
                    // recursing only once a pass finishes without the manager changing after its
                    // start time.
                    Alog.addLogMessage(TAG, "Creating unique There was some change in downloadmanager after we started preparing episodes, so better to prepare again. prepare start time: " + new Date(epizodesPrepareStart).toString() + ", last change in download manager: " + new Date(mDownloadManager.getLastChangeTime()).toString());

                    downloadNew(unconditionalDownload);
                } else {

                    // The whitelist or blacklist applies only while on wifi; off wifi this stays
                    // true.
                    boolean downloadOnCurrentWifiAllowed = true;
                    if (DeviceAndNetworkUtils.isOnWIFI(getApplicationContext())) {
                        downloadOnCurrentWifiAllowed = isDownloadOnCurrentWifiAllowed(getApplicationContext());
                    }

                    // check queued episodes and start them
                    for (Request request : requests) {
                        // A request is added when its charging and wifi needs are met and the
                        // current wifi is allowed, or when the pass is unconditional or the
                        // download was manual. For example, a charging-required manual download on
                        // battery is still added.
                        boolean canBeDownloaded = isCharging || !request.isChargingRequired();
                        boolean matchWiFiOnly = isOnWIFI || !request.isWifiOnly();
                        if ((canBeDownloaded && matchWiFiOnly && downloadOnCurrentWifiAllowed) || unconditionalDownload || request.manualDownload) {
                            Alog.addLogMessage(TAG, "Add request to download manager. Request: " + request.toString());
                            mDownloadManager.addRequest(request);
                        }
                    }
                }
            } else {
                // Both the manager's running downloads and the database state are paused, so the
                // episodes stay selectable for a later pass.
                Alog.addLogMessage(TAG, "Download is not possible, pause downloads.");
                pauseDownload();
                DownloadServiceHelper.pauseDownloads(this);
            }

            // force to check for conditions
            mDownloadManager.forceCheckNetworkAndBatteryConditions();
        } else {
            // DIR was not created, exit
            Alog.addLogMessage(TAG, "Downloads dir path is null. Can't continue download.");
        }
        // Logs are saved on every path, including the null-folder one.
        Alog.saveLogs(this);
    }

    /**
     * Called from ServiceHandler once no work is pending. stopForeground(true) removes the ongoing
     * notification, and removing the callback stops the two-second rotation so it cannot show the
     * notification again.
     */
    private void finish() {
        Alog.addLogMessage(TAG, "finish, stopself and stopforeground");
        Alog.saveLogs(getBaseContext());
        stopForeground(true);
        stopSelf();

        // remove callback
        if (mNotificationHandler != null) {
            mNotificationHandler.removeCallbacks(mUpdateNotification);
        }
    }

    /**
     * True only when a wifi name is known and appears exactly, by equals, in a non-empty
     * blacklist. A null name or an empty list gives false, which allows downloading.
     */
    private boolean isCurrentWifiBlacklisted(Context context) {
        String wifiName = DeviceAndNetworkUtils.getWifiName(context);
        if (wifiName != null) {
            ArrayList<String> blackList = Settings.getInstance(context).getPowerDownloadingWifiBlacklist();
            if (blackList != null && !blackList.isEmpty()) {
                boolean blackListContainsWifi = false;
                for (String item : blackList) {
                    if (item.equals(wifiName)) {
                        blackListContainsWifi = true;
                        break;
                    }
                }
                if (blackListContainsWifi) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when a wifi name is known and appears exactly in a non-empty whitelist. A null
     * name or an empty whitelist gives false, which blocks downloading in whitelist mode.
     */
    private boolean isCurrentWifiWhitelisted(Context context) {
        String wifiName = DeviceAndNetworkUtils.getWifiName(context);
        if (wifiName != null) {
            ArrayList<String> whiteList = Settings.getInstance(context).getPowerDownloadingWifiWhitelist();

            if (whiteList != null && !whiteList.isEmpty()) {
                boolean whiteListContainsWifi = false;
                for (String item : whiteList) {
                    if (item.equals(wifiName)) {
                        whiteListContainsWifi = true;
                        break;
                    }
                }
                if (whiteListContainsWifi) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without the downloading feature, or with a stored mode other than 0, 1 or 2, this returns
     * true. For example, mode 1 with an empty whitelist returns false.
     */
    private boolean isDownloadOnCurrentWifiAllowed(Context context) {
        boolean result = true;

        if (Features.downloading(context)) {

            int powerDownloadingWifi = Settings.getInstance(context).getPowerDownloadingWifi();

            // 0 = always, 1 = whitelist, 2 = blacklist
            switch (powerDownloadingWifi) {
                case 0:
                    result = true;
                    Alog.addLogMessage(TAG, "isDownloadOnCurrentWifiAllowed: ALWAYS: allowed " + " wifi name: " + DeviceAndNetworkUtils.getWifiName(context));
                    break;
                case 1:
                    result = isCurrentWifiWhitelisted(context);
                    Alog.addLogMessage(TAG, "isDownloadOnCurrentWifiAllowed: WHITELIST: allowed: " + result + " wifi name: " + DeviceAndNetworkUtils.getWifiName(context));
                    break;
                case 2:
                    result = !isCurrentWifiBlacklisted(context);
                    Alog.addLogMessage(TAG, "isDownloadOnCurrentWifiAllowed: BLACKLIST: allowed: " + result + " wifi name: " + DeviceAndNetworkUtils.getWifiName(context));
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Alog.addLogMessage(TAG, "onCreate - creating download service");
        Alog.logBattery(this);
        Alog.saveLogs(this);

        // All download passes and cleanup run on this one thread, so start and no-more-queued
        // messages are handled one at a time in order.
        HandlerThread thread = new HandlerThread("DownloadServiceHandlerThread");
        thread.start();

        mServiceLooper = thread.getLooper();

        Alog.addLogMessage(TAG, "onCreate - creating new ServiceHandler");
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mDownloadManager = new DownloadManager(this, this);
        // Files with these extensions are handed to the manager as unsupported for download.
        mDownloadManager.setUnsupportedFileTypes(new String[]{".swf", ".mov"});

        // register for event
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // unregister for event
        EventBus.getDefault().unregister(this);

        Alog.addLogMessage(TAG, "onDestroy - ServiceHandler service looper quit");
        // Quitting the looper drops any messages still pending for ServiceHandler.
        mServiceLooper.quit();

        Alog.addLogMessage(TAG, "onDestroy - stopping download service");
        Alog.logBattery(this);
        Alog.saveLogs(this);
    }

    @Override
    public void onDownloadError(Request request, String errorMessage, DownloadThread downloadThread) {
        Alog.addLogMessage(TAG, "onDownloadError, Thread: " + Alog.getThreadName(Thread.currentThread()));

        // Dropping the entry first stops the notification rotation from showing this episode
        // again.
        removeNotification(request.mEpisodeId);

        // report only real errors, not requests that were cancelled or paused
        if (request.getStatus() != 490 && request.getStatus() != 195 && request.getStatus() != 197) {
            // notify listeners about download error
            EventBus.getDefault().post(new Events.DownloadProgressUpdate(Events.DownloadProgressUpdate.ERROR, request.mEpisodeId, request.mTitle, request.mSeriesImageUrl, request.mSeriesImageUrlBase, request.mSeriesImageSuffix, request.mSeriesId, mDownloadManager.getQueuedSize(), 0, 0, 0, null));
        }
    }

    @Override
    public void onDownloadFinished(Request request, DownloadThread downloadThread) {
        Alog.addLogMessage(TAG, "onDownloadFinished downloadservice");
        // notify listeners about download finished
        EventBus.getDefault().post(new Events.DownloadProgressUpdate(Events.DownloadProgressUpdate.FINISHED, request.mEpisodeId, request.mTitle, request.mSeriesImageUrl, request.mSeriesImageUrlBase, request.mSeriesImageSuffix, request.mSeriesId, mDownloadManager.getQueuedSize(), 0, 0, 0, null));
        Alog.addLogMessage(TAG, "Download finished for episode id: " + request.mEpisodeId + ", Request: " + request.toString());
        Alog.saveLogs(this);

        removeNotification(request.mEpisodeId);

        // Only a request ending with status 200 is checked for a file to compress.
        if (request.getStatus() == 200) {
            // check the file to verify its size
            // if the size is > 0 then we continue else this is a corrupt file so do nothing
            final String filePath = request.getDownloadedFilePath();
            final File f = new File(filePath);
            if (f.exists() && f.length() > 0) {
                // we can compress file if possible
                spaceSaverCompressFile(request.mEpisodeId, filePath);
            }
        }
    }

    @Override
    public void onDownloadStarted(Request request) {
        // notify listeners about download started
        EventBus.getDefault().post(new Events.DownloadProgressUpdate(Events.DownloadProgressUpdate.STARTED, request.mEpisodeId, request.mTitle, request.mSeriesImageUrl, request.mSeriesImageUrlBase, request.mSeriesImageSuffix, request.mSeriesId, mDownloadManager.getQueuedSize(), 0, 0, 0, null));
        Alog.addLogMessage(TAG, "Download started for episode id: " + request.mEpisodeId + " episode title: " + request.mTitle);
        Alog.saveLogs(this);
        // Registers the episode at 0 percent, which also starts the rotation the first time a
        // download begins.
        showOngoingNotification(request.mEpisodeId, request.mTitle, 0);
    }

    public void onEvent(Events.NetworkStateChangedEvent networkStateChangedEvent) {
        // when network is changed, check for battery and network state immediately
        if (mDownloadManager != null) {
            mDownloadManager.forceCheckNetworkAndBatteryConditions();
        }
    }

    @Override
    public void onProgressUpdate(Request request, int bytesDownloaded, int bytesExpected, int speed, String speedStackTrace) {
        // notify listeners about progress
        EventBus.getDefault().post(new Events.DownloadProgressUpdate(Events.DownloadProgressUpdate.PROGRESS, request.mEpisodeId, request.mTitle,
                request.mSeriesImageUrl, request.mSeriesImageUrlBase, request.mSeriesImageSuffix, request.mSeriesId, mDownloadManager.getQueuedSize(),
                bytesDownloaded, bytesExpected, speed, speedStackTrace));

        // Float math avoids int overflow on large files. For example, 512 of 2048 bytes gives 25.
        // A zero bytesExpected gives infinity, which is clamped to 100, or NaN when nothing is
        // downloaded, which casts to 0.
        int percent = (int) ((bytesDownloaded * 100f) / bytesExpected);
        if (percent > 100) {
            percent = 100;
        }

        showOngoingNotification(request.mEpisodeId, request.mTitle, percent);
    }

    @Override
    public void noMoreRequestInQueue() {
        Alog.addLogMessage(TAG, "No more episodes to download in queue downloadservice");
        // notify listeners about progress
        EventBus.getDefault().post(new Events.DownloadProgressUpdate(Events.DownloadProgressUpdate.NO_MORE_IN_QUEUE, null, null, null, null, null,
                null, mDownloadManager.getQueuedSize(), 0, 0, 0, null));

        // The decision to finish is made on the handler thread, so it runs after any start pass
        // already being handled there.
        Message msg = mServiceHandler.obtainMessage();
        msg.what = WHAT_NO_MORE_QUEUED;
        Alog.addLogMessage(TAG, "ServiceHandler send WHAT_NO_MORE_QUEUED");
        mServiceHandler.sendMessageToHandler(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the job
        Message msg = mServiceHandler.obtainMessage();
        // startId and the intent travel with the message; handleMessage reads the unconditional
        // extra from the intent.
        msg.arg1 = startId;
        msg.obj = intent;
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // Without this action, including a null intent on restart, what stays at the default 0,
        // which still triggers a download pass.
        if ("fm.player.ACTION_DOWNLOAD_EPISODES".equals(action)) {
            msg.what = WHAT_START_DOWNLOAD;
        }
        Alog.addLogMessage(TAG, "ServiceHandler send WHAT_START_DOWNLOAD onStartCommand test ");
        mServiceHandler.sendMessageToHandler(msg);

        // The superclass result decides how the system restarts the service after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs one full start pass: it pauses if the network is unusable, runs downloadNew, then does
     * database and file cleanup whatever the download outcome. Finally it notifies observers of
     * the four content URIs so lists requery.
     */
    private void startDownloadProcess(boolean unconditionalDownload) {
        Alog.addLogMessage(TAG, "STARTING DOWNLOAD DANCE. Checking download conditions. Thread: " + Alog.getThreadName(Thread.currentThread()));

        // downloadNew still runs after this pause; it checks the network again and skips request
        // creation if it is still unusable.
        if (!DeviceAndNetworkUtils.canRunNetworkOperation(this, false)) {
            Alog.addLogMessage(TAG, "Downloads is not possible, pause downloads.");
            pauseDownload();
            DownloadServiceHelper.pauseDownloads(this);
        }

        // download new episodes
        downloadNew(unconditionalDownload);

        // delete downloaded episodes
        DownloadServiceHelper.deleteOldDownloadedEpisodes(this);
        DownloadServiceHelper.deletePlayedDownloads(this);
        // update database downloads size
        DownloadServiceHelper.updateDownloadsSize(this);
        // update database episode duration
        DownloadServiceHelper.updateDuration(this);

        DownloadUtils.updateEpisodesMediaStoreState(this);

        Alog.saveLogs(getBaseContext());

        getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

    }

    private void pauseDownload() {
        Alog.addLogMessage(TAG, "Pause all downloads");
        mDownloadManager.pauseAllDownloads();
    }

    /**
     * Processes messages on the service's HandlerThread; every call into downloadNew and the
     * cleanup helpers from here runs off the main thread.
     */
    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Looper.dump is used only on KitKat and later; older devices log nothing here.
         */
        private void logPendingMessages() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StringBuilder sb = new StringBuilder();
                StringBuilderPrinter printer = new StringBuilderPrinter(sb);
                getLooper().dump(printer, TAG);
                Alog.addLogMessage(TAG, "ServiceHandler Pending messages: " + sb.toString());
                Alog.saveLogs(getApplicationContext());
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            // The no-more-queued cleanup is skipped when a start message is pending, since that
            // pass will run the same checks. Unlike a start pass, it also deletes files that have
            // no episode reference.
            if (msg.what == WHAT_NO_MORE_QUEUED) {
                Alog.addLogMessage(TAG, "ServiceHandler WHAT_NO_MORE_QUEUED");
                logPendingMessages();

                if (!hasMessages(WHAT_START_DOWNLOAD)) {
                    // no more episodes in download queue, finish if no more messages
                    if (!mDownloadManager.hasSomeWork()) {
                        // delete downloaded episodes
                        DownloadServiceHelper.deleteOldDownloadedEpisodes(DownloadService.this);
                        DownloadServiceHelper.deletePlayedDownloads(DownloadService.this);

                        DownloadServiceHelper.deleteFilesWithoutEpisodeReference(DownloadService.this);
                        // update database downloads size
                        DownloadServiceHelper.updateDownloadsSize(DownloadService.this);

                        DownloadUtils.updateEpisodesMediaStoreState(DownloadService.this);

                        Alog.addLogMessage(TAG, "ServiceHandler finish - no more queued");
                        Alog.saveLogs(getBaseContext());
                        finish();
                    }
                }
            } else {
                // Any message other than WHAT_NO_MORE_QUEUED starts a pass. A null intent means a
                // conditional pass.
                boolean unconditionalDownload = false;
                Alog.addLogMessage(TAG, "ServiceHandler else startDownloadProcess what: " + msg.what);
                logPendingMessages();
                Intent intent = (Intent) msg.obj;
                if (intent != null) {
                    unconditionalDownload = intent.getBooleanExtra("fm.player.EXTRAS_DOWNLOAD_UNCONDITIONAL", false);
                }
                startDownloadProcess(unconditionalDownload);

                // check for more messages
                if (!hasMessages(WHAT_START_DOWNLOAD) && !hasMessages(WHAT_NO_MORE_QUEUED)) {
                    // no more episodes in download queue, finish if no more messages
                    if (!mDownloadManager.hasSomeWork()) {
                        // Reached only when no start or no-more-queued message is pending and the
                        // manager reports no work; otherwise the service keeps running and waits
                        // for the manager's callbacks.
                        Alog.addLogMessage(TAG, "ServiceHandler finish");
                        Alog.saveLogs(getBaseContext());
                        finish();
                    }
                }
            }
        }

        /**
         * Any pending message with the same what is removed first, so a burst of start commands
         * collapses to one pending pass. The removed message's intent, with its unconditional
         * extra, is lost.
         */
        public final void sendMessageToHandler(Message msg) {
            removeMessages(msg.what);
            logPendingMessages();
            super.sendMessageDelayed(msg, 0);
        }
    }

    static class NotificationHelper {

        /**
         * Holds the latest title and percent shown for one episode in the rotating notification.
         */
        private NotificationHelper(String episodeId, String episodeTitle, int progress) {
            this.episodeId = episodeId;
            this.episodeTitle = episodeTitle;
            this.progress = progress;
        }

        String episodeId;
        String episodeTitle;
        int progress;
    }

    /**
     * Each run shows one active download and moves to the next, so with three downloads the
     * notification cycles through them in mProgress order, one every two seconds.
     */
    Runnable mUpdateNotification = new Runnable() {

        @Override
        public void run() {
            Alog.v(TAG, "run: mUpdateNotification");
            // A snapshot of the keys, so entries added or removed by callbacks take effect only on
            // the next run.
            Object[] keys = mProgress.keySet().toArray();

            // The index wraps to 0 when downloads have finished and the map has shrunk.
            if (mNextNotificationPosition >= keys.length) {
                mNextNotificationPosition = 0;
            }

            Object key = null;
            for (int i = 0; i < keys.length; i++) {
                if (i == mNextNotificationPosition) {
                    key = keys[i];
                    Alog.v(TAG, "mUpdateNotification key: " + key);
                }
            }
            // Advanced even when the map is empty. The wrap check at the top resets it on the next
            // run.
            mNextNotificationPosition++;

            // With no active downloads nothing is shown, but the runnable still reschedules
            // itself.
            if (key != null) {
                NotificationHelper notificationHelper = mProgress.get(key);
                Alog.v(TAG, "run: mUpdateNotification notificationHelper: " + notificationHelper.episodeTitle + " progress: " + notificationHelper.progress);

                if (mNotification == null) {
                    mNotification = new DownloadNotification();
                }

                String notificationTitle = getResources().getString(R.string.downloads_notification_downloading_podcast);
                int itemCount = keys.length;

                // With more than one download, the title becomes the plural string with the count,
                // for example 3, filled in by Phrase.
                if (itemCount > 1) {
                    notificationTitle = Phrase.from(getResources().getQuantityString(R.plurals.downloads_notification_downloading_podcast_multiple, itemCount)).put("count", itemCount).format().toString();
                }

                // mNotification is created once and reused for every update.
                mNotification.showOngoingNotification(DownloadService.this, notificationTitle, notificationHelper.episodeTitle, notificationHelper.progress);
            }

            // rerun
            mNotificationHandler.postDelayed(this, 2000); // every 2 seconds
        }
    };

    /**
     * Removing an episode from the map only stops future updates for it; the notification itself
     * is removed in finish.
     */
    private void removeNotification(String episodeId) {
        mProgress.remove(episodeId);
    }

    /**
     * Only the first call creates the handler and starts the rotation. Later calls just replace
     * the episode's entry, keeping its place in the order.
     */
    private void showOngoingNotification(String episodeId, String episodeTitle, int progress) {
        if (mNotificationHandler == null) {
            mNotificationHandler = new Handler();
            mNotificationHandler.post(mUpdateNotification);
        }
        mProgress.put(episodeId, new NotificationHelper(episodeId, episodeTitle, progress));
    }

    /**
     * Compression starts only when the space-saver feature is available and compression is turned
     * on in settings. The compression runs in SpaceSaverIntentService, started with the
     * application context.
     */
    private void spaceSaverCompressFile(String episodeId, String filePath) {
        // check if we can compress - call service to compress provided file
        if (Features.spaceSaver(this)) {
            if (Settings.getInstance(this).isDownloadsCompressionOn()) {
                Intent intent = SpaceSaverIntentService.newIntentCompressEpisode(this, episodeId, filePath, false);
                getApplicationContext().startService(intent);
            }
        }
    }
}
