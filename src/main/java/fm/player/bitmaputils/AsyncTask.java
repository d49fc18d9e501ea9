/*
 * Adds a fixed pool of threads for reading images from caches and local files, beside the network
 * pool of the base task class. The pool is static, so every subclass and every loader shares the
 * same three threads.
 */
package fm.player.bitmaputils;

import fm.player.ui.asynctask.UpdateSeriesOnUIAsyncTask;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The image loader's task: UpdateSeriesOnUIAsyncTask, whose resizable network pool the loader
 * adjusts to the active network, plus a pool for reading caches and local files, so that those
 * reads never wait behind downloads.
 */
public abstract class AsyncTask<Params, Progress, Result> extends UpdateSeriesOnUIAsyncTask<Params, Progress, Result> {

    /**
     * Core and maximum size are equal, so the pool never grows past this count and the zero
     * keep-alive never applies.
     */
    private static final int LOCAL_THREAD_COUNT = 3;

    /**
     * Names threads ImageLocalTask #1, #2 and so on; the atomic counter keeps the numbers unique
     * when threads start from different callers.
     */
    private static final ThreadFactory sLocalThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "ImageLocalTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * The queue is unbounded, so a fourth or later task waits its turn in order instead of being
     * rejected or starting another thread.
     */
    public static final ThreadPoolExecutor PARALLEL_LOCAL_THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(LOCAL_THREAD_COUNT, LOCAL_THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), sLocalThreadFactory);
}
