/*
 * Runs doInBackground on a pool thread through a FutureTask and brings progress and the result
 * back through one static Handler. executeOnExecutor moves a task from PENDING to RUNNING, calls
 * onPreExecute on the caller's thread, stores the params in the worker and queues the future. The
 * worker posts its own result; the future's done hook posts a null result only for a task
 * cancelled before it began. On the handler's thread, finish then picks onCancelled or
 * onPostExecute and marks the task FINISHED.
 */
package fm.player.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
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
 * This is an adaption of {@link android.os.AsyncTask} that provides simple thread scheduling
 * designed to be similar to AsyncTask for an easy conversion.
 * <p/>
 * For best results, <strong>call {@link #init()} on startup/Application load</strong>. This
 * will ensure the result handler is created on the main thread.
 * <p/>
 * Generics:<br>
 * Params - the type of values passed to the doInBackground(...) method<br>
 * Progress - the type stored when publishing progress<br>
 * Result - the type retuned and stored when the task completes<br>
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> {

    private static final String LOG_TAG = "ParallelAsyncTask";

    /**
     * The what codes InternalHandler switches on: one final result, or one batch of progress
     * values.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    /**
     * Five core threads stay alive and up to 128 run in total; any above five end after KEEP_ALIVE
     * of idleness, read in seconds below.
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    /**
     * The queue holds at most 128 waiting tasks. Both pools share it and the thread factory, so
     * work queued through either may run on either pool's threads. Extra threads beyond 5 start
     * only once the queue is full.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_POOL_SIZE);
    /**
     * Threads are named ParallelAsyncTask #1, #2 and so on; the counter is shared by every pool
     * built with this factory, so names don't repeat across pools.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ParallelAsyncTask #" + mCount.getAndIncrement());
        }
    };
    /**
     * When 128 tasks are queued and 128 threads are busy, the pool rejects new work with
     * RejectedExecutionException.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    public static final Executor AUDIO_SETTINGS_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    /**
     * One thread of its own: tasks run one after another in the order they were submitted.
     */
    public static final Executor SINGLE_THREAD_POOL_EXECUTOR = Executors.newSingleThreadExecutor(sThreadFactory);
    /**
     * An {@link java.util.concurrent.Executor} that executes tasks one at a time in serial
     * order. This serialization is global to a particular process.
     */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * Status indicates the current state of the task. Each state will only occur once.
     */
    public static class Status {
        /**
         * Indicates the task has not yet been executed.
         */
        public static final int PENDING = 0;

        /**
         * Indicates the task is currently running.
         */
        public static final int RUNNING = 1;

        /**
         * Indicates the task has completed.
         */
        public static final int FINISHED = 2;
    }

    /**
     * Only the static execute(Runnable) uses this. The instance execute(Params...) always goes to
     * THREAD_POOL_EXECUTOR.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    /**
     * Set by cancel from any thread and read by finish and publishProgress, hence atomic.
     */
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    /**
     * Becomes true when the worker's call starts; postResultIfNotInvoked reads it so a task never
     * posts two results.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
    private final WorkerRunnable<Params, Result> mWorker;
    private final FutureTask<Result> mFuture;
    /**
     * Volatile so getStatus on any thread sees RUNNING from executeOnExecutor and FINISHED from
     * finish.
     */
    private volatile int mStatus = Status.PENDING;

    /**
     * Only wires the worker into the future; nothing runs until executeOnExecutor.
     */
    public ParallelAsyncTask() {

        mWorker = new WorkerRunnable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                // Set before the work starts, so done() does not post a second result for a task
                // that actually ran.
                mTaskInvoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The result is posted before call returns, so finish may run on the handler's
                // thread a moment before the future counts as done.
                return postResult(doInBackground(mParams));
            }
        };

        // FutureTask calls done once, after the value is set, the call throws, or cancel succeeds,
        // so the get() below never blocks.
        mFuture = new FutureTask<Result>(mWorker) {
            @Override
            protected void done() {
                try {
                    // This runs on the worker thread. A failure inside doInBackground is rethrown
                    // there as a RuntimeException, not delivered to the handler.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {

                    Log.w(LOG_TAG, e);
                } catch (ExecutionException e) {
                    // This exception leaves the future's run on the pool thread, where nothing
                    // here catches it; finish never runs, so the status stays RUNNING and neither
                    // onPostExecute nor onCancelled is called.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (final CancellationException e) {
                    // A task cancelled before it started still gets a null result posted, so
                    // onCancelled(Result) runs.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    /**
     * Posts only when the worker never started, which is the case when the future was cancelled
     * while still queued.
     */
    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = mTaskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    /**
     * The result goes through sHandler, so finish and its callbacks run on the handler's thread,
     * not the worker.
     */
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
                new ParallelAsyncTaskResult<Result>(this, result));
        // The message joins sHandler's queue behind any progress messages already sent, so those
        // progress callbacks come before finish.
        message.sendToTarget();
        // Returned so the future also holds the value for get().
        return result;
    }


    /**
     * Forces class initialization, which creates the result handler on the calling thread.
     * Call it on the UI thread.
     */
    public static void init(){
        // Touching sHandler forces class initialization. A no-arg Handler binds to the current
        // thread's Looper, so the first thread to load this class decides where callbacks run.
        sHandler.getLooper();

    }


    /**
     * One of the Status constants; it reads RUNNING from the start of executeOnExecutor until the
     * finishing callback has returned.
     */
    public final int getStatus() {
        return mStatus;
    }

    /**
     * Set the default executor to use. Defaults to {@link #SERIAL_EXECUTOR}.
     *
     * @param executor the new default executor.
     */
    public static void setDefaultExecutor(Executor executor) {
        sDefaultExecutor = executor;
    }

    /**
     * This method places the runnable on the default executor.
     *
     * @param runnable The runnable to execute
     */
    public static void execute(Runnable runnable) {
        // The runnable runs as given: no status, handler delivery or thread priority change is
        // applied.
        sDefaultExecutor.execute(runnable);
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    /**
     * The result is null for a task cancelled before it started, otherwise whatever doInBackground
     * returned; the default hands off to the no-argument form.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    public final boolean isCancelled() {
        // True from the moment cancel is called, even when the future had already completed.
        return mCancelled.get();
    }

    /**
     * Marks the task as cancelled and attempts to cancel the underlying future.
     * Be sure to not rely on this or use {@link #isCancelled()} in doInBackground(...)
     *
     * @param mayInterruptIfRunning If true and task running, will attempt to interrupt.
     *
     * @return false if can not cancel.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even if the future can no longer be cancelled, so finish still routes to
        // onCancelled instead of onPostExecute.
        mCancelled.set(true);
        // FutureTask.cancel returns false once the task has completed or was already cancelled;
        // with true it interrupts the running worker, which doInBackground notices only if it
        // checks or blocks interruptibly.
        return mFuture.cancel(mayInterruptIfRunning);
    }


    /**
     * Call from doInBackground when you want to publish your own results.
     *
     * @param values progress values passed to onProgressUpdate
     */
    protected final void publishProgress( Progress... values) {
        // Progress published after cancel is dropped.
        if (!isCancelled()) {
            // Each batch becomes one message; onProgressUpdate then runs on the handler's thread
            // with the same array.
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                    new ParallelAsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs the task on {@link #THREAD_POOL_EXECUTOR} with the specified parameters.
     *
     * @param params      The parameters to pass to doInBackground().
     *
     * @return This task
     */
    public final ParallelAsyncTask<Params, Progress, Result> execute(Params... params) {
        // Always the shared pool, never sDefaultExecutor, so tasks started this way may run side
        // by side.
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Call the execute future method on the passed in executer with the specified parameters.
     *
     * @param exec The executor to run on
     * @param params      The parameters to pass to doInBackground().
     *
     * @return This task
     */
    public final ParallelAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // Each task runs only once. A second call throws whether the task is running or finished.
        if (mStatus != Status.PENDING) {
            switch (mStatus) {
                case Status.RUNNING:
                    throw new IllegalStateException("Cannot execute mCanAskRateTask:"
                            + " the mCanAskRateTask is already running.");

                case Status.FINISHED:
                    throw new IllegalStateException("Cannot execute mCanAskRateTask:"
                            + " the mCanAskRateTask has already been executed "
                            + "(a mCanAskRateTask can be executed only once)");
                default:
                    break;
            }
        }

        // The status changes before onPreExecute, which runs on the caller's thread. The params
        // must be set before the future is handed to the executor.
        mStatus = Status.RUNNING;

        // Runs on the caller's thread before anything is queued; if it throws, the status is
        // already RUNNING and this task can't be executed again.
        onPreExecute();

        mWorker.mParams = params;
        // If the executor rejects the future, the exception reaches the caller here with the
        // status already RUNNING.
        exec.execute(mFuture);

        return this;
    }

    /**
     * Waits for the task to complete and returns its result.
     *
     * @return The result from doInBackground
     */
    public final Result get() throws InterruptedException, ExecutionException {
        // Blocks the caller; a cancelled task throws CancellationException and a failed
        // doInBackground throws ExecutionException.
        return mFuture.get();
    }

    /**
     * Get the result or throw an exception on the fact it does not finish in time
     *
     * @param timeout The amount of time for the task to complete
     * @param unit The unit of time
     *
     * @return The result of the task
     *
     * @throws InterruptedException Interruption exception if the thread is interrupted
     * @throws ExecutionException Execution exception if the thread messes up in the execution
     * @throws java.util.concurrent.TimeoutException If the timeout is reached
     */
    public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        return mFuture.get(timeout, unit);
    }


    /**
     * Static, so it keeps no task; each message carries its task in a ParallelAsyncTaskResult.
     */
    private static class InternalHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            ParallelAsyncTaskResult<?> result = (ParallelAsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    // Receives the exact array publishProgress was called with.
                    result.mTask.onProgressUpdate(result.mData);
                    break;
                default:
                    break;
            }
        }
    }

    private void finish(Result result) {
        // A task cancelled after doInBackground returned still goes to onCancelled, with the real
        // result.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        // The status becomes FINISHED only after the callback has returned.
        mStatus = Status.FINISHED;
    }

    /** Delivers results and progress updates to the thread that initialized this class */
    private static final InternalHandler sHandler = new InternalHandler();

    /**
     * Pairs a task with its data for one message; the raw task type lets a single handler serve
     * tasks of any generic types.
     */
    private static class ParallelAsyncTaskResult<Data> {
        final ParallelAsyncTask mTask;
        final Data[] mData;

        @SuppressWarnings("unchecked")
        ParallelAsyncTaskResult(ParallelAsyncTask task, Data... data) {
            mTask = task;
            mData = data;
        }
    }


    /**
     * A Callable with a params slot, filled by executeOnExecutor before the future is queued and
     * read once in call.
     */
    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] mParams;
    }


    /**
     * Runs tasks one at a time in submission order, but on THREAD_POOL_EXECUTOR threads, not a
     * dedicated one.
     */
    private static class SerialExecutor implements Executor {
        /**
         * Wrapped tasks waiting their turn, guarded by synchronized(this) together with mActive.
         */
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        /**
         * The wrapper last handed to the pool, or null once the queue has drained.
         */
        Runnable mActive;


        @Override
        public void execute(final Runnable task) {
            synchronized (this) {
                mTasks.offer(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            // The next task is scheduled in finally, so a task that throws does
                            // not stall the queue.
                            scheduleNext();
                        }
                    }
                });
                // mActive is null only when nothing is running, so only the first submission
                // starts the chain.
                if (mActive == null) {
                    scheduleNext();
                }
            }
        }

        /**
         * Called from execute and from each finishing wrapper. Example: A and B are submitted
         * together, so A goes to the pool and B waits; A's finally polls B; B's finally polls
         * nothing, leaving mActive null so the next execute restarts the chain.
         */
        protected void scheduleNext() {
            synchronized (this) {
                if ((mActive = mTasks.poll()) != null) {
                    THREAD_POOL_EXECUTOR.execute(mActive);
                }
            }
        }
    }
}
