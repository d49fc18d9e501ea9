/*
 * Under Robolectric, startService only records the intent in ShadowApplication and does not run
 * the service. deliver drains those records, creates PlaybackService through a ServiceController
 * when no live instance is wrapped, and calls startCommand with rising start ids. advance and
 * until interleave clock steps on the main looper with deliver, so intents that timers or
 * callbacks start reach the service within one step. The constructor resets static singletons by
 * reflection, so a driver must be built before playback starts in each test.
 */
package fm.player.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;

import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.models.Series;
import fm.player.login.LoginUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support for the playback jobs: hands the intents that the app starts for PlaybackService
 * to one running service, as Android would, and moves the main looper's clock. It also clears the
 * playback singletons that an earlier test's application left behind.
 */
public final class PlaybackDriver {

    /**
     * Each episode URL is this base plus id + ".mp3". DURATION is 600000 ms, matching the "600"
     * seconds in the stored JSON.
     */
    public static final String MEDIA = "http://127.0.0.1:9/media/";
    public static final int DURATION = 600000;

    /** Stores series s1 with episodes 101, 102, 103 and gives each one ten minutes of audio. */
    public static void storeSeries(Context context) {
        // publishedAt 300, 200, 100 makes 101 the newest and 103 the oldest.
        String json = "{\"id\":\"s1\",\"title\":\"Morning Show\",\"slug\":\"morning-show\",\"episodes\":["
                + episode("101", "300") + "," + episode("102", "200") + "," + episode("103", "100") + "]}";
        LoadMoreEpisodesSeriesHandler handler = new LoadMoreEpisodesSeriesHandler(context, false);
        handler.parse(new Gson().fromJson(json, Series.class));
        // This fails loudly, because every playback test depends on the stored series.
        if (!handler.applyBatch()) {
            throw new AssertionError("series not stored");
        }
        for (String id : new String[]{"101", "102", "103"}) {
            // Each registered file has a 200 ms preparation delay, which play's 1000 ms advance
            // covers.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(DURATION, 200));
        }
    }

    private static String episode(String id, String publishedAt) {
        return "{\"id\":\"" + id + "\",\"title\":\"Episode " + id + "\",\"publishedAt\":\"" + publishedAt
                + "\",\"url\":\"" + MEDIA + id + ".mp3\",\"duration\":\"600\"}";
    }

    public static void online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity manager reports a connected Wi-Fi network, so code that checks the
        // network sees the device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Plays the episode as a list's play button does, until the service plays it. */
    public void play(Context context, String episodeId) throws Exception {
        // PlaybackHelper only starts the service by intent. until keeps delivering until the
        // instance exists, and the following second lets preparation finish and playback begin.
        PlaybackHelper.getInstance(context).play(episodeId, null, "Series view");
        until(() -> PlaybackService.hasInstance());
        advance(1000);
    }

    private ServiceController<PlaybackService> mController;
    /**
     * startCommand receives ++mStartId, so ids keep rising across deliveries as they would on a
     * device.
     */
    private int mStartId;
    /** Intents started for other services, in order. */
    public final List<Intent> others = new ArrayList<>();

    public PlaybackDriver() {
        // The field names must match the static fields in PlaybackHelper and MediaSessionHelper.
        // If those are renamed, clear throws IllegalStateException.
        clear(PlaybackHelper.class, "sInstance");
        clear(MediaSessionHelper.class, "sHelper");
        ContinuousPlayGenerator.destroy();
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the service with each intent started for it so far; keeps the others. */
    public PlaybackDriver deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() != null && PlaybackService.class.getName().equals(intent.getComponent().getClassName())) {
                Intent copy = new Intent(intent);
                // The controller is reused while it wraps the instance PlaybackService reports as
                // current. Otherwise a fresh service is built and created before the command is
                // delivered.
                if (mController == null || mController.get() != PlaybackService.getInstance()) {
                    mController = Robolectric.buildService(PlaybackService.class, copy).create();
                }
                mController.withIntent(copy).startCommand(0, ++mStartId);
            } else {
                others.add(new Intent(intent));
            }
        }
        return this;
    }

    /** Moves the clock, delivering what the app starts for the service on the way. */
    public PlaybackDriver advance(long millis) {
        // The clock moves in 100 ms steps, with a delivery after each. For 250 ms the steps are
        // 100, 100 and 50.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
            deliver();
        }
        return this;
    }

    /** Signs a new user up through the app's LoginUtils from the given activity; waits until the account is made. */
    public PlaybackDriver signUp(Activity activity, String email) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda below reads.
        final boolean[] created = {false};
        new LoginUtils().signup(activity, email, "secret", new LoginUtils.SignupInterface() {
            @Override
            public void onAccountCreated() {
                created[0] = true;
            }

            @Override
            public void onEmailTaken() {
            }
        });
        // onEmailTaken sets nothing, so a taken address ends in until's timeout.
        return until(() -> created[0]);
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds: for
     * background work (at most 5 s).
     */
    public PlaybackDriver until(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall time because background work runs in real time. Each pass sleeps
        // 10 ms and then moves the looper 10 ms, so both clocks advance together.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            deliver();
        }
        return this;
    }

    public PlaybackService service() {
        // This is null until the first playback intent has been delivered.
        return mController == null ? null : mController.get();
    }

    /** Ends the service the way Android ends a stopped one. */
    public void destroy() {
        // The driver destroys only when its controller still wraps the current instance. The final
        // idle runs whatever destruction posted to the main looper.
        if (mController != null && PlaybackService.getInstance() == mController.get()) {
            mController.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
