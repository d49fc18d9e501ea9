/*
 * Drives the app under Robolectric. The shared environment is prepared and the main activity
 * launched from the package's launch intent; a user is signed up and subscribed to series 1001
 * through the API, the queued sync is run by hand, and the Subscriptions tab is opened until the
 * series title shows. Helpers poll while advancing the main looper, click a view found by its text
 * and draw the screen to a PNG.
 */
package fm.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.settings.Settings;
import fm.player.login.LoginUtils;
import fm.player.sync.SyncService;
import fm.player.ui.MainActivity;

/**
 * The app starts from its manifest's launcher against the local API server; a new user signs
 * up, subscribes to a series on the server, and after the sync that the sign-up starts the main
 * screen shows that series.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void mainScreenShowsTheSeriesTheUserSubscribesToOnTheServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestEnv.setUp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out for the clicks and screenshot below.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        final boolean[] created = {false};
        new LoginUtils().signup(main, "reader@example.org", "secret-pass", new LoginUtils.SignupInterface() {
            @Override
            public void onAccountCreated() {
                created[0] = true;
            }

            @Override
            public void onEmailTaken() {
            }
        });
        // Waits at most 10 s; if the account is never created the test goes on regardless, as
        // waitFor returns quietly on timeout.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return created[0];
            }
        });
        String primeChannel = Settings.getInstance(app).getUserPrimeChannelId();
        new PlayerFmApiImpl(app).setSubscribeSerie(primeChannel, "1001", true);

        // the sync that the sign-up asked for, run as Android would run the started service
        Intent started;
        // Drains every recorded service start; only SyncService intents are run, and the others
        // are discarded.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(started.getComponent().getClassName())) {
                // onHandleIntent is called directly on this thread, so each sync has finished
                // before the loop moves on.
                Robolectric.buildService(SyncService.class, started).create().get().onHandleIntent(started);
            }
        }
        // the user opens the Subscriptions tab of the main screen
        clickText(main.getWindow().getDecorView(), "Subscriptions");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return VisibleTexts.of(main.getWindow().getDecorView()).contains("Byte Sized");
            }
        });
        // Two more seconds of main-looper time let pending posts and layout settle before the text
        // is read and the screen drawn.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String texts = VisibleTexts.of(main.getWindow().getDecorView());
        System.out.println(texts);
        screenshot(main.getWindow().getDecorView(), new File("target/start-screen.png"));
        assertTrue(texts, texts.contains("Byte Sized"));
    }

    /**
     * Draws the screen as it is laid out into a PNG file.
     */
    private static void screenshot(View decor, File file) throws Exception {
        // Sized from the decor view's layout; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first search of visible views for a TextView whose text equals the string; on a match
     * it clicks the nearest clickable view from there upward. A match with no clickable ancestor
     * lets the search go on, and hidden subtrees are skipped. Returns what performClick returned,
     * or false when nothing was clicked.
     */
    private static boolean clickText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Polls the condition for up to 10 s of real time, advancing the main looper 100 ms of
     * simulated time and sleeping 20 ms of real time between checks; on timeout it returns
     * quietly, so callers assert afterwards.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
