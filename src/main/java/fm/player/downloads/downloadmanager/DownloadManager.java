/*
 * Schedules episode downloads: requests go into an ordered queue, and startDownload launches a
 * DownloadThread for the next entry past the running ones until mAllowedParallelCount threads run.
 * Threads report back through the DownloadListener callbacks. Each callback first updates episode
 * records on the calling thread, then posts to the main looper to drop the thread and request,
 * pass the event to mDownloadListener and start the next download. mDownloadQueue and
 * mDownloadThreads are shared state, and the code treats the first runningSize() queue entries as
 * the running ones. When nothing runs and the queue is empty or starts with null, the listener
 * gets noMoreRequestInQueue.
 */
package fm.player.downloads.downloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.crashlytics.android.a_2;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.FA;
import fm.player.data.providers.ApiContract;
import fm.player.downloads.DownloadErrorException;
import fm.player.eventsbus.Events;
import fm.player.mediaplayer.utils.Mp3Reader;
import fm.player.utils.Alog;
import fm.player.utils.ReportExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DownloadManager implements DownloadListener {

    final static String TAG = DownloadManager.class.getSimpleName();
    /**
     * Holds running requests first, then waiting ones; entries leave it only through the trim
     * methods or after a finish or error callback.
     */
    ArrayList<Request> mDownloadQueue;
    /**
     * One entry per started thread; its size is the running count, which is also used as the queue
     * index of the next request to start.
     */
    ArrayList<DownloadThread> mDownloadThreads = new ArrayList<DownloadThread>();
    DownloadListener mDownloadListener;
    Context mContext;
    RealSystemFacade mRealSystemFacade;
    /**
     * Wall-clock milliseconds of the last start, finish, error or forced removal; zero until the
     * first of these.
     */
    long mLastChangeTime;

    private int mAllowedParallelCount = 1; // default download only 1 file at a time
    /**
     * Bound to the main looper, so list changes made in the callbacks and every call to
     * mDownloadListener run on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until setUnsupportedFileTypes is called; it is handed to each new DownloadThread, so a
     * later change reaches only threads started afterwards.
     */
    List<String> mUnsupportedFileTypes;


    public DownloadManager(Context context, DownloadListener listener) {
        mContext = context;
        mDownloadQueue = new ArrayList<Request>();
        mDownloadListener = listener;
        mRealSystemFacade = new RealSystemFacade(mContext);
    }

    /**
     * Duplicates are found with Request.equals. A duplicate is not added again; only its priority
     * is copied onto the queued entry, which keeps its place in the queue. A download is then
     * started if a slot is free.
     */
    public void addRequest(Request request) {
        if (!mDownloadQueue.contains(request)) {
            mDownloadQueue.add(request);
        } else {
            Request r = mDownloadQueue.get(mDownloadQueue.indexOf(request));
            r.priority = request.priority;
        }
        startDownload();
    }

    public void setUnsupportedFileTypes(String[] unsupportedFileTypes){
        // Arrays.asList gives a fixed-size list backed by the passed array.
        mUnsupportedFileTypes = Arrays.asList(unsupportedFileTypes);
    }

    public void removeQueuedRequests() {
        int runningSize = runningSize();
        // Removing at the same index shifts later entries down; e.g. with 1 running entry and 4
        // entries in all, index 1 is removed three times, leaving only the running one.
        while (mDownloadQueue.size() > runningSize) {
            mDownloadQueue.remove(runningSize);
        }
    }

    public ArrayList<Request> getRunningRequests() {
        ArrayList<Request> running = new ArrayList<>();
        for (Request r : mDownloadQueue) {
            if (r.getStatus() == DownloadStatus.STATUS_RUNNING) {
                running.add(r);
            }
        }
        return running;
    }

    /**
     * Marks every request in the queue as paused and removes the requests that are not running from the queue.
     */
    public void pauseAllDownloads() {
        // Running requests are marked too; they stay in the queue until their thread calls back,
        // and if it reports finished, downloadFinished maps CONTROL_PAUSED to a queued episode.
        for (Request r : mDownloadQueue) {
            Alog.addLogMessage(TAG, "pause all downloads. Set status CONTROL PAUSED");
            r.setStatus(DownloadStatus.CONTROL_PAUSED);
        }
        int runningSize = runningSize();
        while (mDownloadQueue.size() > runningSize) {
            mDownloadQueue.remove(runningSize);
        }
    }

    public void forceCheckNetworkAndBatteryConditions(){
        // Null entries are skipped; a thread dropped by forceRemoveRunning is no longer in the
        // list and is not flagged.
        for(DownloadThread t: mDownloadThreads){
            if(t!=null){
                t.setPolicyDirty(true);
            }
        }
    }

    /**
     * Removes the download threads that run this request from the list of running threads.
     * This method does not stop the data transfer of those threads.
     */
    public void forceRemoveRunning(Request request) {
        // Only the thread list changes: the request stays in mDownloadQueue, so getQueuedSize
        // counts it as waiting and startDownload can pick it again once it sits at index
        // runningSize().
        for(Iterator<DownloadThread> iterator = mDownloadThreads.iterator();iterator.hasNext(); ) {
            DownloadThread t = iterator.next();
            if(request.equals(t.getDownloadRequest())){
                iterator.remove();
            }
        }
        saveLastChangeTime();
    }

    /**
     * Counts running requests as well as waiting ones.
     */
    public boolean hasSomeWork() {
        if (mDownloadQueue.size() > 0) {
            return true;
        }
        return false;
    }

    private boolean isDownloading() {
        if (runningSize() > 0) {
            return true;
        }
        return false;
    }

    private int runningSize() {
        return mDownloadThreads.size();
    }

    public int getQueuedSize() {
        // E.g. 5 entries with 1 running thread gives 4.
        return mDownloadQueue.size() - runningSize();
    }

    private void saveLastChangeTime(){
        mLastChangeTime = System.currentTimeMillis();
    }

    public long getLastChangeTime() {
        return mLastChangeTime;
    }

    private void startDownload() {
        Alog.v(TAG, "startDownload");

        // Despite its name this is the running count, and also the queue index of the first
        // request not yet started.
        int allowedParallel = runningSize();
        if (allowedParallel < mAllowedParallelCount) {

            // we can start another download, if there is something next in queue
            if (mDownloadQueue.size() > allowedParallel) {
                // Example: limit 1, no threads, queue [A, B] starts A at index 0; the next call
                // finds 1 running, starts nothing and, since a download runs, sends no empty-queue
                // notice.
                final Request r = mDownloadQueue.get(allowedParallel);
                if (r != null) {
                    r.setStatus(DownloadStatus.STATUS_RUNNING);

                    final DownloadThread dt = new DownloadThread(mContext, mRealSystemFacade, r, new StorageManager(mContext),
                            DownloadManager.this, mUnsupportedFileTypes);
                    mDownloadThreads.add(dt);
                    // Each running request will be handled in its own thread.
                    new Thread(dt, "DownloadThread-startDownload").start();
                    return;
                }
            }
        }

        // not downloading and queue is empty
        if (!isDownloading() && (mDownloadQueue.isEmpty() || mDownloadQueue.get(0) == null)){
            Alog.v(TAG, "not downloading, queue is empty");
            if(!mDownloadQueue.isEmpty() && mDownloadQueue.get(0) == null){
                Alog.addLogMessage(TAG, "First request in queue is null");
            }
            // notify listener on main thread that we are done
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Alog.v(TAG, "not downloading, queue is empty handler(main) noMoreRequestInQueue execute");
                    mDownloadListener.noMoreRequestInQueue();
                }
            });
        }
    }

    /**
     * Takes effect on the next startDownload call; raising it does not start extra downloads by
     * itself, and lowering it leaves running threads alone.
     */
    public void setAllowedParallelCount(int allowedParallelCount){
        mAllowedParallelCount = allowedParallelCount;
    }

    @Override
    public void onDownloadStarted(final Request request) {
        Alog.v(TAG, "onDownloadStarted thread: " + Alog.getThreadName(Thread.currentThread()));
        // Runs on the calling thread before the post, so the episode record is updated before the
        // listener hears of it on the main thread.
        DownloadServiceHelper.updateEpisodeDownloadStarted(mContext, request.mEpisodeId);
        saveLastChangeTime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Alog.v(TAG, "onDownloadStarted handler(main) execute");
                mDownloadListener.onDownloadStarted(request);
            }
        });
    }

    @Override
    public void onDownloadFinished(final Request request, final DownloadThread downloadThread) {
        Alog.v(TAG, "onDownloadFinished thread: " + Alog.getThreadName(Thread.currentThread()));
        // Episode records are written on the calling thread first; the list changes wait for the
        // main thread.
        downloadFinished(request);
        saveLastChangeTime();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both removals must come before startDownload: if the thread stayed, the running
                // count would stay high, and if the request stayed at the front, e.g. queue [A, B]
                // with limit 1, index 0 would start A again.
                mDownloadThreads.remove(downloadThread); //remove download thread from list
                mDownloadQueue.remove(request); // remove request from queue when download completes so queue is clear
                Alog.v(TAG, "onDownloadFinished handler(main) execute");
                mDownloadListener.onDownloadFinished(request, downloadThread);
                startDownload();
            }
        });
    }

    @Override
    public void onProgressUpdate(final Request request, final int downloadeSoFarBytes, final int totalBytes,
                                 final int progress, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloadListener.onProgressUpdate(request, downloadeSoFarBytes, totalBytes, progress, message);
            }
        });
    }

    /**
     * Left empty: the manager sends this event to mDownloadListener itself from startDownload.
     */
    @Override
    public void noMoreRequestInQueue() {

    }

    @Override
    public void onDownloadError(final Request request, final String errorstatus, final DownloadThread downloadThread) {
        Alog.v(TAG, "onDownloadError");
        // These three statuses are only logged; no episode error is written for them here.
        if (request.getStatus() == DownloadStatus.STATUS_CANCELED ||
                request.getStatus() == DownloadStatus.STATUS_WAITING_FOR_CHARGING ||
                request.getStatus() == DownloadStatus.STATUS_WAITING_FOR_NETWORK) {
            Alog.addLogMessage(TAG, request.toString() + " message: " + errorstatus);
        } else {
            Alog.addLogMessageError("DownloadManager error", request.toString() + " message: " + errorstatus);
            // Report to crashlytics only errors of downloads that were already retried,
            // skipping insufficient space, cannot resume and HTML placeholder errors.
            if (request.downloadRetryCount > 0 && request.seriesFetchConfidence >= 8 &&
                    request.getStatus() != DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR &&
                    request.getStatus() != DownloadStatus.STATUS_CANNOT_RESUME &&
                    request.getStatus() != DownloadStatus.STATUS_ERROR_HTML_PLACEHOLDER) {
                a_2.a(new DownloadErrorException(request.mEpisodeId, request.getErrorStatusMessage(), errorstatus + " ---\n " + request.toString()));
            }
            // The stored retry count is one more than the request's, e.g. a first failure with
            // count 0 stores 1.
            DownloadServiceHelper.updateEpisodeError(mContext, request.mEpisodeId, request.getStatus(), DownloadStatus.statusToString(mContext, request.getStatus()),
                    (request.downloadRetryCount + 1));
        }
        saveLastChangeTime();
        Alog.saveLogs(mContext);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same cleanup order as onDownloadFinished; downloadFinished is not called on this
                // path, so its paused and canceled mappings do not apply here.
                mDownloadThreads.remove(downloadThread); //remove download thread from list
                mDownloadQueue.remove(request); // remove request from queue when download completes so queue is clear
                Alog.v(TAG, "onDownloadError handler(main) execute");
                mDownloadListener.onDownloadError(request, errorstatus, downloadThread);
                startDownload();
            }
        });
    }

    private void downloadFinished(Request request) {
        Alog.threadInfo(TAG, "downloadFinished ", Thread.currentThread());
        Alog.addLogMessage(TAG, "downloadFinished status " + request.getStatus() + " file " + request.getDownloadedFilePath()
                + " Thread: " + Alog.getThreadName(Thread.currentThread()));
        // Only STATUS_SUCCESS with a non-empty path to an existing file longer than zero bytes
        // marks the episode downloaded.
        if (request.getStatus() == DownloadStatus.STATUS_SUCCESS) {
            String localUri = request.getDownloadedFilePath();
            File file = null;
            if(!TextUtils.isEmpty(localUri)) {
                file = new File(localUri);
                Alog.addLogMessage(TAG, "downloadFinished downloaded file localUri: " + localUri);
                Alog.addLogMessage(TAG, "downloadFinished downloaded file exists: " + file.exists());
                Alog.addLogMessage(TAG, "downloadFinished downloaded file length: " + file.length());

            }
            if (file != null && file.exists() && file.length() > 0) {
                DownloadServiceHelper.updateEpisodeDownloaded(mContext, request.mEpisodeId, localUri);
                EventBus.getDefault().post(new Events.EpisodeDownloaded(request.mEpisodeId, localUri));
                //update duration to episode object
                updateDuration(mContext, request.mEpisodeId, file.getPath());

                // track how much we downloaded
                FA.downloadCompleted(mContext, request.mEpisodeId, file.length() / 1000000, request.getAllowedNetworkLevelString(),
                        request.mSeriesId);

            } else {
                Alog.addLogMessage(TAG, "Downloaded file localUri(path): " + localUri + " file is null or doesn' exist or " +
                        "length is 0 or localUri(path) is null");
                // An existing zero-length file is deleted; an empty path or a missing file leaves
                // nothing to delete.
                if(file != null && file.exists()) {
                    Alog.addLogMessage(TAG, "Delete file  size 0 file localUri: " + localUri);
                    file.delete();
                }
                DownloadServiceHelper.updateEpisodeError(mContext, request.mEpisodeId, DownloadStatus.STATUS_ERROR_FILE_SIZE_DOESNT_EXIST_OR_SIZE_ZERO,
                        mContext.getString(R.string.download_error_file_size_zero));
                ReportExceptionHandler.reportHandledException(request.toString(),
                        new Exception("downloaded file localUri(path): " + localUri + " file exists: " + (file != null && file.exists())
                                + " file length: " + (file != null ? file.length() : 0)));
            }

        } else if (request.getStatus() == DownloadStatus.STATUS_CANCELED) {
            Alog.addLogMessage(TAG, "downloadFinished, STATUS_CANCELED, set to queued: " + request.mEpisodeId);
            DownloadServiceHelper.updateEpisodeCloud(mContext, request.mEpisodeId);
        } else if (request.getStatus() == DownloadStatus.CONTROL_PAUSED) {
            // the download was paused, set status back to queued
            Alog.addLogMessage(TAG, "downloadFinished, CONTROL_PAUSED, set to queued: " + request.mEpisodeId);
            DownloadServiceHelper.updateEpisodeQueued(mContext, request.mEpisodeId, request.getFileName());
        } else {
            // there was some kind of error, update episode's DOWNLOAD_STATE field
            Alog.addLogMessage(TAG, "downloadFinished, ERROR: " + request.getStatus() + " , set to error: " + request.mEpisodeId);
            DownloadServiceHelper.updateEpisodeError(mContext, request.mEpisodeId, request.getStatus(), DownloadStatus.statusToString(mContext, request.getStatus()));

        }
        // Runs after every branch so observers of these four URIs see the new state.
        mContext.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
    }

    private void updateDuration(Context context, final String episodeId, final String path) {
        final Context appContext = context.getApplicationContext();
        // Reading the file's metadata runs off the calling thread; the update is skipped when the
        // duration is zero or less.
        new Thread() {
            @Override
            public void run() {
                Alog.addLogMessage(TAG, "downloadFinished: duration get  episodeId: " + episodeId + " path: " + path);
                // Milliseconds divided by 1000, e.g. 125,400 ms gives 125 seconds.
                int durationSec = Mp3Reader.getMetaData(path).duration / 1000;
                Alog.addLogMessage(TAG, "downloadFinished: duration end: " + durationSec + " episodeId: " + episodeId + " path: " + path);
                if (durationSec > 0) {
                    ContentValues values = new ContentValues();
                    values.put("episode_duration", durationSec);
                    appContext.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), values, null, null);
                }
            }
        }.start();
    }
}
