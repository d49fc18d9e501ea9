/*
 * Shared state for Robolectric tests: a lazily started API server kept for the whole JVM,
 * reflection that resets static state an earlier test left behind, and waits that let the Settings
 * writer thread, intent-service threads and the ParallelAsyncTask pool drain. setUp must run
 * before a test touches the app; it resets statics, writes the host preference, reloads Settings,
 * saves it and waits for that save before registering the provider.
 */
package fm.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import fm.player.data.providers.ApiContract;
import fm.player.data.providers.ApiProvider;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackHelper;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.ServiceHelper;
import stubs.apiserver.ApiServer;

/**
 * What tests share: the local API server (one per test JVM, on a free loopback port), the app
 * pointed at it through the KEY_HOST_NAME preference, and the content provider registered.
 */
public final class TestEnv {

    private static ApiServer sServer;

    private TestEnv() {
    }

    /**
     * Synchronized so concurrent first calls start one server; a start failure is rethrown
     * unchecked and, with sServer still null, the next call tries again.
     */
    public static synchronized ApiServer server() {
        if (sServer == null) {
            try {
                sServer = ApiServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /**
     * Waits, at most five seconds, until the current Settings has written what save() posted to
     * its own thread. Only that thread is waited for: an earlier test's Settings thread may be
     * blocked for good.
     */
    public static void waitForSettingsSave(Context context) {
        try {
            // Settings' private handler is read by reflection; a renamed field fails the test with
            // IllegalStateException.
            Field field = Settings.class.getDeclaredField("mHandler");
            field.setAccessible(true);
            Handler handler = (Handler) field.get(Settings.getInstance(context));
            if (handler != null) {
                final CountDownLatch done = new CountDownLatch(1);
                // A handler runs posts in order, so once this no-op runs, every earlier post, the
                // save included, has run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        done.countDown();
                    }
                });
                // The await result is ignored: after five seconds the test carries on whether or
                // not the save got through.
                done.await(5, TimeUnit.SECONDS);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the service with the intent, as Android would, and waits until its own thread has
     * handled it: work left running would go on into the next test's preferences and database.
     */
    public static <T extends Service> void runService(Class<T> service, Intent intent) {
        // startCommand with flags 0 and start id 1 hands the intent to onStartCommand, as a first
        // start would.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        idleService(service);
    }

    /** Waits until each running thread of the (queue) intent service has handled what it was given. */
    public static void idleService(Class<? extends Service> service) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Matches threads named IntentService[ plus the class's simple name, so it relies on
            // the service naming its worker that way; threads from earlier tests that have ended
            // are skipped.
            if (("IntentService[" + service.getSimpleName() + "]").equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
                // idle runs the messages due on that looper before returning.
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Whether no background task of the app is queued or running: a test that starts some (a
     * subscription goes on to fetch the series' episodes) waits for this, so they end with it.
     */
    public static boolean tasksDone() {
        // Only this pool is counted; the cast holds because it is built as a ThreadPoolExecutor.
        // Running tasks on the other pools aren't counted, though the audio pool's queued work
        // sits in the shared queue checked here.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ParallelAsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Whether the device holds the series as subscribed. */
    public static boolean subscribed(Context context, String seriesId) {
        Cursor c = context.getContentResolver().query(ApiContract.Series.getSeriesUri(seriesId),
                new String[]{"series_is_subscribed"}, null, null, null);
        try {
            // False when the row is missing or its flag is anything but 1; the cursor is closed
            // either way.
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }

    /**
     * Call first in a test (@Before): drops the preferences that App and Settings cache from an
     * earlier test, points the app at the local server and registers the provider under "fm.player".
     */
    public static void setUp(Context context) {
        try {
            Field prefs = App.class.getDeclaredField("sSharedPreferences");
            prefs.setAccessible(true);
            // this test's own at once, as App.onCreate caches them: with none cached for a moment, a
            // thread that an earlier test left running would cache that test's preferences again
            prefs.set(null, PreferenceManager.getDefaultSharedPreferences(context));
            // a fresh bus: the old one may wait on a main-thread delivery that an earlier test left unrun
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // ButterKnife turns clicks off until a runnable posted to the main looper runs; a test
            // that ended right after a click left them off
            Field clicks = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
            // helpers that keep the first test's application context
            for (Class<?> helper : new Class<?>[]{ServiceHelper.class, PlaybackHelper.class}) {
                // Cleared to null like the bus field above; a missing field anywhere here fails
                // setUp with IllegalStateException.
                Field instance = helper.getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // commit rather than apply, so the host name is stored before Settings is reloaded below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("KEY_HOST_NAME", server().url()).commit();
        // Settings reloaded from them
        Settings.reset();
        // Settings writes its copy of the host name back on save
        Settings.getInstance(context).setExperimentalHostname(server().url());
        Settings.getInstance(context).save();
        // written before the test goes on: landing after a later Settings' save, it would undo it
        waitForSettingsSave(context);
        Robolectric.setupContentProvider(ApiProvider.class, "fm.player");
    }
}
