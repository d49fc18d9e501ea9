/*
 * Runs a background computation on a shared thread pool and delivers its result and progress back
 * through a static Handler. It follows the lifecycle of onPreExecute, doInBackground,
 * onProgressUpdate, then onPostExecute or onCancelled. Each instance wraps its work in a
 * WorkerRunnable inside a FutureTask. The worker posts the result itself, and the future's done
 * hook posts one only if the worker never ran, so a run does not post from both. mStatus moves
 * from PENDING to RUNNING on execute and to FINISHED after delivery, while adjustThreadCount
 * resizes the shared pool from the active network.
 */
package fm.player.ui.asynctask;

import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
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

public abstract class UpdateSeriesOnUIAsyncTask<Params, Progress, Result> {
    private static final String LOG_TAG = "AsyncTask";

    /**
     * Read by executeOnExecutor to reject a second start; volatile because finish sets it on the
     * handler's thread while other threads read it.
     */
    protected volatile int mStatus = Status.PENDING;


    private static final int DEFAULT_THREAD_COUNT = 7;

    /**
     * A {@link Callable} that schedules work and posts the final result to the handler.
     * @param <Params> Type of data accepted by this task.
     * @param <Result> Type of result returned by this task.
     */
    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] mParams;
    }

    /**
     * Indicates the current status of the task. Each status will be set only once
     * during the lifetime of a task.
     */
    public static class Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        public static final int PENDING = 0;

        /**
         * Indicates that the task is running.
         */
        public static final int RUNNING = 1;

        /**
         * Indicates that {@link UpdateSeriesOnUIAsyncTask#onPostExecute} has finished.
         */
        public static final int FINISHED = 2;
    }

    /**
     * Numbers pool threads from 1 upward, as AsyncTask #1, AsyncTask #2 and so on, with one
     * counter for the pool's lifetime.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + this.mCount.getAndIncrement());
        }
    };

    /**
     * Core and maximum both start at 7 with an unbounded queue, so extra tasks wait in the queue
     * rather than spawning threads beyond the core size.
     */
    public static final ThreadPoolExecutor PARALLEL_NETWORK_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue(), sThreadFactory);

    /**
     * A Handler built without a Looper argument binds to the thread that initializes this class;
     * results and progress are delivered on that thread.
     */
    private static final InternalHandler sHandler = new InternalHandler();
    /**
     * Used by execute(Params...) and the static execute(Runnable); setDefaultExecutor swaps it for
     * all later calls.
     */
    private static volatile Executor sDefaultExecutor = PARALLEL_NETWORK_THREAD_POOL_EXECUTOR;
    private final WorkerRunnable<Params, Result> mWorker;
    private FutureTask<Result> mFuture;
    private final AtomicBoolean mCancelled;
    private final AtomicBoolean mTaskInvoked;

    private static class InternalHandler extends Handler {

        public void handleMessage(Message msg) {
            UpdateSeriesOnUIAsyncTask.AsyncTaskResult result = (UpdateSeriesOnUIAsyncTask.AsyncTaskResult)msg.obj;
            switch(msg.what) {
                case UpdateSeriesOnUIAsyncTask.MESSAGE_POST_RESULT:
                    // Result messages carry exactly one element, the result wrapped by
                    // AsyncTaskResult's varargs constructor.
                    result.mTask.finish(result.mData[0]);
                    break;
                case UpdateSeriesOnUIAsyncTask.MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate(result.mData);
            }

        }
    }

    public UpdateSeriesOnUIAsyncTask() {
        this.mCancelled = new AtomicBoolean();
        this.mTaskInvoked = new AtomicBoolean();
        this.mWorker = new WorkerRunnable<Params, Result>() {

            public Result call() throws Exception {
                // Marked before doInBackground runs, so the future's done hook knows a result is
                // already being posted from here.
                UpdateSeriesOnUIAsyncTask.this.mTaskInvoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                return UpdateSeriesOnUIAsyncTask.this.postResult(UpdateSeriesOnUIAsyncTask.this.doInBackground(this.mParams));
            }
        };
        this.mFuture = new FutureTask<Result>(this.mWorker) {
            protected void done() {
                try {
                    UpdateSeriesOnUIAsyncTask.this.postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // An exception thrown from doInBackground is rethrown here, wrapped, on the
                    // thread that completed the future.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // Null is posted only when call never started, so a task cancelled before
                    // running still reaches finish.
                    UpdateSeriesOnUIAsyncTask.this.postResultIfNotInvoked((Result)null);
                }

            }
        };
    }

    /**
     * A connected network of type 0 is split by subtype into 2, 4 or 6 threads, with other
     * subtypes getting 7; every other type, and a missing or disconnected network, gets the
     * default of 7.
     */
    public static void adjustThreadCount(NetworkInfo active) {
        // thread count depends on the type of the active network
        if (active != null && active.isConnectedOrConnecting()) {
            switch(active.getType()) {
                case 0:
                    switch(active.getSubtype()) {
                        case 1:
                        case 2:
                            setThreadCount(2);
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 12:
                            setThreadCount(4);
                            break;
                        case 13:
                        case 14:
                        case 15:
                            setThreadCount(6);
                            break;
                        default:
                            setThreadCount(DEFAULT_THREAD_COUNT);
                            break;
                    }
                    break;
                case 1:
                case 6:
                case 9:
                    setThreadCount(DEFAULT_THREAD_COUNT);
                    break;
                default:
                    setThreadCount(DEFAULT_THREAD_COUNT);
                    break;
            }
        } else {
            setThreadCount(DEFAULT_THREAD_COUNT);
        }

    }

    private static void setThreadCount(int size) {
        Alog.v("ImageFetcher.AsyncTaks", "setThreadCount: " + size);

        // we have to set both, core and max pool size
        // otherwise we will get IllegalArgumentException
        // When lowering limits from e.g. 7 to 2 we have to first lower the core size (7 -> 2) and only then max size (7 -> 2)
        // when setting limits from e.g 2 to 7 we have to first increase the max size (2 -> 7) and only then core size (2 -> 7)
        if(size <= PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.getMaximumPoolSize()) {
            PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.setCorePoolSize(size);
            PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.setMaximumPoolSize(size);
        } else {
            PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.setMaximumPoolSize(size);
            PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.setCorePoolSize(size);

        }
    }

    /**
     * Runs on the handler's thread; onFinished follows only onPostExecute, never onCancelled, and
     * runs after the status becomes FINISHED.
     */
    private void finish(Result result) {
        boolean on_finished = false;
        if(this.isCancelled()) {
            this.onCancelled(result);
        } else {
            on_finished = true;
            this.onPostExecute(result);
        }

        this.mStatus = Status.FINISHED;
        if (on_finished) {
            this.onFinished();
        }

    }

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {

    }

    protected void onFinished() {

    }

    protected void onProgressUpdate(Progress... values) {

    }

    protected void onCancelled(Result result) {
        this.onCancelled();
    }

    protected void onCancelled() {

    }

    public final boolean isCancelled() {
        return this.mCancelled.get();
    }

    /**
     * The flag is set before the future is cancelled, so finish routes any later result to
     * onCancelled and publishProgress drops updates.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        this.mCancelled.set(true);
        return this.mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Blocks until the future completes and throws CancellationException if it was cancelled.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return this.mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.mFuture.get(timeout, unit);
    }

    public final UpdateSeriesOnUIAsyncTask<Params, Progress, Result> execute(Params... params) {
        return this.executeOnExecutor(sDefaultExecutor, params);
    }

    public final UpdateSeriesOnUIAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // Only a PENDING task may start; RUNNING and FINISHED each throw IllegalStateException.
        if(this.mStatus != Status.PENDING) {
            switch(this.mStatus) {
                case Status.RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case Status.FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        this.mStatus = Status.RUNNING;
        // onPreExecute runs synchronously on the caller's thread, and the params are stored before
        // the future is submitted so call sees them.
        this.onPreExecute();
        this.mWorker.mParams = params;
        exec.execute(this.mFuture);
        return this;
    }

    /**
     * Runs a plain Runnable on the default executor without any task lifecycle.
     */
    public static void execute(Runnable runnable) {
        sDefaultExecutor.execute(runnable);
    }

    protected final void publishProgress(Progress... values) {
        if(!this.isCancelled()) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new UpdateSeriesOnUIAsyncTask.AsyncTaskResult(this, values)).sendToTarget();
        }

    }

    /**
     * Prevents a second post when call has already delivered the result.
     */
    private void postResultIfNotInvoked(Result result) {
        boolean wasTaskInvoked = this.mTaskInvoked.get();
        if(!wasTaskInvoked) {
            this.postResult(result);
        }

    }

    private Result postResult(Result result) {
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new UpdateSeriesOnUIAsyncTask.AsyncTaskResult(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * Touching sHandler forces class initialization, so calling this first from a given thread
     * binds the handler to that thread's looper.
     */
    public static void init() {
        sHandler.getLooper();
    }

    public static void setDefaultExecutor(Executor exec) {
        sDefaultExecutor = exec;
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * A FutureTask runs only once, so this builds a fresh one over the same worker with the same
     * done logic.
     */
    protected void resetFuture() {
        this.mFuture = new FutureTask<Result>(this.mWorker) {
            protected void done() {
                try {
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    postResultIfNotInvoked((Result)null);
                }

            }
        };

    }

    public final int getStatus() {
        return mStatus;
    }

    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    private static final int CORE_POOL_SIZE = 10;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue(CORE_POOL_SIZE);

    /**
     * Pairs the task with its payload so the single static handler can route each message back to
     * the right instance.
     */
    private static class AsyncTaskResult<Data> {
        final UpdateSeriesOnUIAsyncTask mTask;
        final Data[] mData;

        AsyncTaskResult(UpdateSeriesOnUIAsyncTask task, Data... data) {
            this.mTask = task;
            this.mData = data;
        }
    }
}
