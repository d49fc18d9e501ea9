/*
 * Runs the ask-to-rate flow end to end against the API and the playback driver. qualify signs up a
 * new user, saves the session in Settings, writes the install time and launch count, inserts three
 * plays and opens MainActivity, whose launch raises the count by one. The first test lets a real
 * start of playback trigger the ask. The second posts the AskRateEvent itself through askAndWait
 * and waits for the background check in AskRate. serversHold reads nextAndroidReviewAfter for the
 * signed-up user, and each test signs up with its own email.
 */
package fm.player.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.SignupResult;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.PlaybackDriver;
import fm.player.ui.BaseActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.Screen;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ask-to-rate: a logged-in user who installed the app more than 36 hours ago, launched it more
 * than twice and played three episodes is asked after a quick start of playback, and the server
 * holds further asks for five days; a missing launch or the server's hold means no ask.
 */
@RunWith(RobolectricTestRunner.class)
public class AskRateTest {

    private Context mContext;
    private PlaybackDriver mDriver;
    private MainActivity mMain;
    private String mUserId;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        // Settings is reset before and after each test, so a cached login or user id from another
        // test is not reused.
        Settings.reset();
        PlaybackDriver.online(mContext);
        PlaybackDriver.storeSeries(mContext);
        mDriver = new PlaybackDriver();
    }

    @After
    public void tearDown() {
        mDriver.destroy();
        Settings.reset();
    }

    /** A signed-up user, installed two days ago, with three plays and the given earlier launches. */
    private void qualify(String email, final int earlierLaunches) {
        SignupResult result = new PlayerFmApiImpl(mContext).signup(email, "pw", false);
        // Signup must succeed. The login type, session and user id saved from its result make the
        // app treat the user as logged in.
        assertTrue(result != null && result.isSuccess());
        Settings settings = Settings.getInstance(mContext);
        settings.setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        settings.setLoggedInSessionValue(result.getSessionValue(), result.getSessionValueExpire());
        settings.setUserId(result.getUserId());
        settings.save();
        mUserId = result.getUserId();
        // 48 hours ago clears the 36-hour minimum. earlierLaunches is the count before this test's
        // own launch.
        App.getSharedPreferences(mContext).edit()
                .putLong("PREF_INITIALIZED_FIRST_TIME_AT", System.currentTimeMillis() - 48 * 3600 * 1000L)
                .putInt("PREF_LAUNCHES_COUNT", earlierLaunches).commit();
        for (String episode : new String[]{"101", "102", "103"}) {
            ContentValues play = new ContentValues();
            play.put("play_episode_id", episode);
            play.put("play_latest_position", 60);
            play.put("play_latest_time", System.currentTimeMillis());
            mContext.getContentResolver().insert(ApiContract.Plays.getPlaysUri(), play);
        }
        // this launch
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity's launch is counted, so every later check sees earlierLaunches
        // + 1: 3 in the first test and 2 in the second.
        Screen.waitUntil("the launch counted", () -> PrefUtils.getLaunchesCount(mContext) == earlierLaunches + 1);
    }

    private long serversHold() {
        String after = new PlayerFmApiImpl(mContext).getUser(mUserId).nextAndroidReviewAfter;
        // The hold is an epoch-seconds value sent as a string. Null or empty means no hold and is
        // returned as 0.
        return after == null || after.isEmpty() ? 0 : Long.parseLong(after);
    }

    private int askedCount() {
        // Number of asks recorded in preferences; 0 when the user was never asked.
        return App.getSharedPreferences(mContext).getInt("PREF_APP_RATE_ASKED_COUNT_COUNT", 0);
    }

    /** Posts the event that the service posts after a quick start and waits for the screen's check. */
    private void askAndWait() throws Exception {
        EventBus.getDefault().post(new Events.AskRateEvent(AskRateDialogFragment.VARIANT_AFTER_PLAY));
        // mAskRate and mCanAskRateTask are private, so reflection is used to reach the task after
        // posting the event. Waiting for FINISHED means the ask has been decided by the time the
        // caller looks for the dialog.
        Field askRate = BaseActivity.class.getDeclaredField("mAskRate");
        askRate.setAccessible(true);
        Field task = AskRate.class.getDeclaredField("mCanAskRateTask");
        task.setAccessible(true);
        final ParallelAsyncTask<?, ?, ?> check = (ParallelAsyncTask<?, ?, ?>) task.get(askRate.get(mMain));
        Screen.waitUntil("the check", () -> check.getStatus() == ParallelAsyncTask.Status.FINISHED);
    }

    @Test
    public void asksAfterAQuickStartOfPlaybackAndTheServerHoldsTheNextAsk() throws Exception {
        qualify("rater@example.org", 2);

        mDriver.play(mContext, "101");
        // Five seconds of playback is the quick start after which the ask is expected.
        mDriver.advance(5000);
        Screen.waitUntil("the rate dialog", () -> mMain.getSupportFragmentManager().findFragmentByTag("ask_rate") != null);

        assertEquals(1, askedCount());
        // Expected hold in epoch seconds: now plus 5 × 24 × 3600 = 432000 s. The 60 s margin
        // covers the time between the server's write and this line.
        long fiveDays = System.currentTimeMillis() / 1000 + 5 * 24 * 3600;
        assertEquals(fiveDays, serversHold(), 60);

        // "No" turns the dialog to its follow-up rows, each of which says what it does
        View dialog = ((DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("ask_rate"))
                .getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.rate_no).performClick();
        for (int row : new int[]{R.id.rate_no_follow_up_help, R.id.rate_no_follow_up_support, R.id.rate_no_follow_up_cancel}) {
            TextView text = (TextView) dialog.findViewById(row);
            // isShown needs the row and all its parents to be visible, and length > 0 rules out
            // empty labels.
            assertTrue(text.isShown() && text.length() > 0);
        }
    }

    @Test
    public void doesNotAskOnTheSecondLaunchNorWhileTheServerHolds() throws Exception {
        // With only one earlier launch, this launch is the second, so there must be no ask and no
        // hold written.
        qualify("second-launch@example.org", 1);
        askAndWait();
        assertNull(mMain.getSupportFragmentManager().findFragmentByTag("ask_rate"));
        assertEquals(0, serversHold());

        // The count becomes 3, so only the server's hold, one hour ahead, blocks the ask.
        PrefUtils.increaseLaunchesCount(mContext);
        long hold = System.currentTimeMillis() / 1000 + 3600;
        assertTrue(new PlayerFmApiImpl(mContext).updateNextAndroidReviewAfter(hold));
        askAndWait();
        assertNull(mMain.getSupportFragmentManager().findFragmentByTag("ask_rate"));
        assertEquals(0, askedCount());
        // The app did not ask, so the server still holds exactly the value this test set.
        assertEquals(hold, serversHold());

        // the hold over, the third launch is asked
        assertTrue(new PlayerFmApiImpl(mContext).updateNextAndroidReviewAfter(hold - 7200));
        askAndWait();
        assertNotNull(mMain.getSupportFragmentManager().findFragmentByTag("ask_rate"));
    }
}
