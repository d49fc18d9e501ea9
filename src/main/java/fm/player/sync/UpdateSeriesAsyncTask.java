package fm.player.sync;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;

import fm.player.utils.Alog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task modelled on AsyncTask that runs work on a shared pool. finish, and so onPostExecute,
 * onCancelled and onFinished, runs only when sHandler receives MESSAGE_POST_RESULT; this class
 * itself posts only progress messages.
 */
public abstract class UpdateSeriesAsyncTask<Params, Progress, Result> {
    private static final String LOG_TAG = "AsyncTask";

    private static final int CORE_POOL_SIZE = 10;
    private static final int MAXIMUM_POOL_SIZE = 64;
    private static final int DEFAULT_THREAD_COUNT = 64;
    private static final int KEEP_ALIVE = 1;

    /**
     * Threads are named "UpdateSeriesAsyncTask #1", "#2" and so on. The counter is shared by the
     * whole pool and never resets.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "UpdateSeriesAsyncTask #" + mCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * Core and maximum size are both 64 and the queue is unbounded, so at most 64 tasks run at
     * once and the rest wait in order. Threads are created one per submission until 64 exist.
     */
    public static final ThreadPoolExecutor PARALLEL_NETWORK_THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), sThreadFactory);

    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * Built during class initialisation with the no-argument Handler constructor, so it binds to
     * the looper of the thread that first loads this class. That thread must have a Looper, or
     * class initialisation fails.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    /**
     * Volatile so that a later setDefaultExecutor is seen by threads calling execute.
     */
    private static volatile Executor sDefaultExecutor = PARALLEL_NETWORK_THREAD_POOL_EXECUTOR;
    private FutureTask<Result> mFuture;

    /**
     * Set by cancel before the future is cancelled, so isCancelled stays true even when the future
     * had already completed.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    /**
     * A null or disconnected network, and any unlisted type or subtype, fall back to
     * DEFAULT_THREAD_COUNT. The chosen count only reaches setThreadCount.
     */
    public static void adjustThreadCount(NetworkInfo info) {
        if (info == null || !info.isConnectedOrConnecting()) {
            setThreadCount(DEFAULT_THREAD_COUNT);
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    setThreadCount(7);
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            setThreadCount(6);
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            setThreadCount(4);
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            setThreadCount(2);
                            break;
                        default:
                            setThreadCount(DEFAULT_THREAD_COUNT);
                            break;
                    }
                    break;
                default:
                    setThreadCount(DEFAULT_THREAD_COUNT);
                    break;
            }
        }
    }

    /**
     * Runs a plain Runnable on the default executor, with no status, callbacks or cancellation.
     */
    public static void execute(Runnable r) {
        sDefaultExecutor.execute(r);
    }

    /**
     * Runs before {@link #doInBackground}, on the thread that executes the task.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    protected void onPreExecute() {
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     *
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param params The parameters of the task.
     *
     * @return A result, defined by the subclass of this task.
     *
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Called with the value returned by {@link #doInBackground} when the task finishes.
     *
     * This method won't be invoked if the task was cancelled.
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     *
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    protected void onFinished() {
    }

    /**
     * Runs on the UI thread after {@link #publishProgress} is invoked.
     * The specified values are the values passed to {@link #publishProgress}.
     *
     * @param values The values indicating progress.
     *
     * @see #publishProgress
     * @see #doInBackground
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * <p>Indicates the current status of the task. Each status will be set only once
     * during the lifetime of a task.</p>
     */
    public static class Status {
        /** Indicates that the task has not been executed yet. */
        public static final int PENDING = 0;
        /** Indicates that the task is running. */
        public static final int RUNNING = 1;
        /** Indicates that the task has finished. */
        public static final int FINISHED = 2;
    }

    /**
     * Returns the current status of this task.
     *
     * @return The current status.
     */
    public final int getStatus() {
        return mStatus;
    }

    /**
     * The result is returned unchanged; nothing is sent to sHandler here.
     */
    private Result postResult(Result result) {
        // Leaving the UI part out (making result available to UI thread)
        return result;
    }

    /**
     * Delivers a result only when the worker never started, for example when it was cancelled
     * while still queued.
     */
    private void postResultIfNotInvoked(Result result) {
        if (!mTaskInvoked.get()) {
            postResult(result);
        }
    }

    /**
     * Creates a new asynchronous task.
     */
    public UpdateSeriesAsyncTask() {
        mWorker = new WorkerRunnable<Params, Result>() {
            public Result call() throws Exception {
                // Set before doInBackground so that done() skips a second delivery, even if
                // doInBackground throws.
                mTaskInvoked.set(true);

                Result result = null;
                // The pool thread keeps background priority after this task ends.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                //noinspection unchecked
                result = doInBackground(mParams);

                return postResult(result);
            }
        };

        // done() runs on whichever thread completed or cancelled the future.
        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w(LOG_TAG, e);
                } catch (ExecutionException e) {
                    // Thrown from done(), so a failure in doInBackground escapes the pool thread
                    // as an uncaught exception carrying the original cause.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // A future cancelled before it ran still delivers a null result once.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    /**
     * onFinished runs only after a normal completion, and it already sees FINISHED.
     */
    private void finish(Result result) {
        boolean finishedNormally = false;
        if (isCancelled()) {
            onCancelled(result);
        } else {
            finishedNormally = true;
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
        if (finishedNormally) {
            onFinished();
        }
    }

    /**
     * Touching sHandler forces class initialisation. Call this on the main thread so the handler
     * binds to the main looper.
     */
    public static void init() {
        sHandler.getLooper();
    }

    // Only logs the requested count; the pool size is left unchanged.
    private static void setThreadCount(int threadCount) {
        Alog.v("ImageFetcher.AsyncTaks", "setThreadCount: " + threadCount);
    }

    /**
     * Executes the task with the specified parameters. The task returns
     * itself (this) so that the caller can keep a reference to it.
     *
     * This method is typically used with {@link #PARALLEL_NETWORK_THREAD_POOL_EXECUTOR} to
     * allow multiple tasks to run in parallel on a pool of threads, however you can
     * also use your own {@link Executor} for custom behavior.

     * Do not call this method from {@link #doInBackground}.
     *
     * @param exec The executor to use.
     * @param params The parameters of the task.
     *
     * @return This instance of AsyncTask.
     *
     * @throws IllegalStateException If {@link #getStatus()} returns either
     *         {@link UpdateSeriesAsyncTask.Status#RUNNING} or {@link UpdateSeriesAsyncTask.Status#FINISHED}.
     *
     * @see #PARALLEL_NETWORK_THREAD_POOL_EXECUTOR
     */
    public final UpdateSeriesAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                          Params... params) {
        // A task runs once; any status other than PENDING is rejected.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case Status.RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case Status.FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        // Set before onPreExecute, so calling execute again from inside onPreExecute throws.
        mStatus = Status.RUNNING;

        onPreExecute();

        // Stored before the hand-off to the executor, and that hand-off makes the params visible
        // to the worker thread.
        mWorker.mParams = params;
        exec.execute(mFuture);

        return this;
    }

    /**
     * Protected, so subclasses may write it; executeOnExecutor relies on it being PENDING.
     */
    protected volatile int mStatus = Status.PENDING;

    /**
     * This method can be invoked from {@link #doInBackground} to
     * publish updates on the UI thread while the background computation is
     * still running. Each call to this method will trigger the execution of
     * {@link #onProgressUpdate} on the UI thread.
     *
     * {@link #onProgressUpdate} will not be called if the task has been
     * canceled.
     *
     * @param values The progress values to update the UI with.
     *
     * @see #onProgressUpdate
     * @see #doInBackground
     */
    protected final void publishProgress(Progress... values) {
        // Progress is dropped once cancelled and is delivered on sHandler's thread.
        if (!isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Returns true if {@link #cancel(boolean)} has been called on this task.
     * The value returned by this method should be checked periodically from
     * {@link #doInBackground} to end the task as soon as possible.
     *
     * @return true if task was cancelled
     *
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Waits if necessary for the computation to complete, and then
     * retrieves its result.
     *
     * @return The computed result.
     *
     * @throws java.util.concurrent.CancellationException If the computation was cancelled.
     * @throws java.util.concurrent.ExecutionException If the computation threw an exception.
     * @throws InterruptedException If the current thread was interrupted
     *         while waiting.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return mFuture.get();
    }

    /**
     * Waits if necessary for at most the given time for the computation
     * to complete, and then retrieves its result.
     *
     * @param timeout Time to wait before cancelling the operation.
     * @param unit The time unit for the timeout.
     *
     * @return The computed result.
     *
     * @throws java.util.concurrent.CancellationException If the computation was cancelled.
     * @throws java.util.concurrent.ExecutionException If the computation threw an exception.
     * @throws InterruptedException If the current thread was interrupted
     *         while waiting.
     * @throws java.util.concurrent.TimeoutException If the wait timed out.
     */
    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return mFuture.get(timeout, unit);
    }

    private static class AsyncTaskResult<Data> {
        final UpdateSeriesAsyncTask mTask;
        final Data[] mData;

        @SuppressWarnings({"uncheckedExplicitTypeParameter"})
        AsyncTaskResult(UpdateSeriesAsyncTask task, Data... data) {
            mTask = task;
            mData = data;
        }
    }

    private static class InternalHandler extends Handler {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper thread sHandler was bound to.
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate(result.mData);
                    break;
            }
        }
    }

    private abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] mParams;
    }

    /**
    * Sets the default executor used by {@link #execute(Runnable)} and {@link #execute(Object[])}.
    */
   public static void setDefaultExecutor(Executor exec) {
       // Affects only later calls to execute; tasks already submitted keep their executor.
       sDefaultExecutor = exec;
   }

    private final WorkerRunnable<Params, Result> mWorker;

    /**
     * Executes the task with the specified parameters on the default executor.
     * The task returns itself (this) so that the caller can keep a reference to it.
     *
     * @param params The parameters of the task.
     *
     * @return This instance of AsyncTask.
     *
     * @throws IllegalStateException If {@link #getStatus()} returns either
     *         {@link UpdateSeriesAsyncTask.Status#RUNNING} or {@link UpdateSeriesAsyncTask.Status#FINISHED}.
     */
    public final UpdateSeriesAsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    /**
     * The flag is set even when the future had already finished and this returns false.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Replaces the future with a fresh one that wraps the same worker.
     */
    protected void resetFuture() {
        // mStatus and mTaskInvoked are left unchanged. The new future runs only if mStatus is back
        // at PENDING, which a subclass can set; if it is cancelled before running after an earlier
        // run, no null result is delivered.
        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w(LOG_TAG, e);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occured while executing "
                            + "doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked(null);
                }
            }
        };
    }
}
