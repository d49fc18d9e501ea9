/*
 * Checks ParallelAsyncTask with its work on real pool threads while Robolectric holds main-thread
 * callbacks until the main looper runs. The first test takes the result with get and then idles
 * the looper so onPostExecute runs. The second uses two latches so cancel lands while the work is
 * still going. The third makes earlier tasks sleep longer, so only one-at-a-time execution keeps
 * their order.
 */
package fm.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import fm.player.ui.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Tasks as the app's presenters and services start them: the work runs on a pool thread and
 * the result comes back to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ParallelAsyncTaskTest {

    @Test
    public void workRunsOffTheMainThreadAndTheResultIsPostedBackToIt() throws Exception {
        final Thread main = Thread.currentThread();
        final List<Object> seen = new ArrayList<>();
        ParallelAsyncTask<String, Void, String> task = new ParallelAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                seen.add(Thread.currentThread());
                return params[0] + " loaded";
            }

            @Override
            protected void onPostExecute(String result) {
                seen.add(Thread.currentThread());
                seen.add(result);
            }
        };
        task.execute("episode");
        // get waits only for the background result. The idle call below runs what was posted to
        // the main looper, onPostExecute included.
        assertEquals("episode loaded", task.get(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        // Three entries, in this order: the pool thread, the main thread, then the delivered
        // result.
        assertEquals(3, seen.size());
        assertNotSame(main, seen.get(0));
        assertSame(main, seen.get(1));
        assertEquals("episode loaded", seen.get(2));
        assertEquals(ParallelAsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void aCancelledTaskGetsOnCancelledInsteadOfItsResult() throws Exception {
        // started tells the test that the work is running, and release holds the work until cancel
        // has been called.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> calls = new ArrayList<>();
        ParallelAsyncTask<Void, Void, String> task = new ParallelAsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // cancel(false) does not interrupt
                }
                return "result";
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add("post " + result);
            }

            @Override
            protected void onCancelled(String result) {
                calls.add("cancelled " + result);
            }
        };
        task.execute();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // false lets doInBackground run to its end, so the task still produces "result".
        task.cancel(false);
        release.countDown();
        // The callback comes after the work ends, so the test waits for it instead of asserting at
        // once.
        Screen.waitUntil("the cancelled task's callback", () -> !calls.isEmpty());

        assertTrue(task.isCancelled());
        // The finished value goes to onCancelled, and onPostExecute is never called.
        assertEquals(Collections.singletonList("cancelled result"), calls);
    }

    @Test
    public void theSingleThreadExecutorRunsTasksOneAfterAnotherInOrder() throws Exception {
        // Synchronized because the list is filled on a worker thread and read on the test thread.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        List<ParallelAsyncTask<Integer, Void, Void>> tasks = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ParallelAsyncTask<Integer, Void, Void> task = new ParallelAsyncTask<Integer, Void, Void>() {
                @Override
                protected Void doInBackground(Integer... params) {
                    try {
                        // the earlier a task, the longer it works
                        Thread.sleep(50 - params[0] * 10);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    order.add(params[0]);
                    return null;
                }
            };
            tasks.add(task);
            // Task 0 sleeps 50 ms and task 4 sleeps 10 ms, so on parallel threads the later tasks
            // would finish first. Getting 0 to 4 shows that one thread runs them in submission
            // order.
            task.executeOnExecutor(ParallelAsyncTask.SINGLE_THREAD_POOL_EXECUTOR, i);
        }
        for (ParallelAsyncTask<Integer, Void, Void> task : tasks) {
            // Waits for every task, up to five seconds each, before the order is read.
            task.get(5, TimeUnit.SECONDS);
        }
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), order);
    }
}
