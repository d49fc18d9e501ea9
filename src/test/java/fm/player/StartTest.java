package fm.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.settings.Settings;
import fm.player.login.LoginUtils;
import fm.player.sync.SyncService;
import fm.player.ui.MainActivity;

/**
 * J1: the app starts from its manifest's launcher against the local API server; a new user signs
 * up, subscribes to a series on the server, and after the sync that the sign-up starts the main
 * screen shows that series.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainScreenShowsTheSeriesTheUserSubscribesToOnTheServer() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestEnv.setUp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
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
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return created[0];
            }
        });
        String primeChannel = Settings.getInstance(app).getUserPrimeChannelId();
        new PlayerFmApiImpl(app).setSubscribeSerie(primeChannel, "1001", true);

        // the sync that the sign-up asked for, run as Android would run the started service
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(started.getComponent().getClassName())) {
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
        String texts = VisibleTexts.of(main.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts, texts.contains("Byte Sized"));
    }

    private static boolean clickText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            for (android.view.View v = view; v != null; v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v.performClick();
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
