/*
 * Checks the playback speed and Play Later opt-in preferences against the app's shared preferences
 * and the Settings instance. setUp clears the four speed keys with a synchronous commit, so each
 * test starts from unset values. tearDown drops Settings, which the opt-in test changes.
 */
package fm.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fm.player.App;
import fm.player.TestEnv;
import fm.player.data.io.models.Membership;
import fm.player.data.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Preference rules that the player and the Play Later screen read: the playback speeds, and who
 * gets the Play Later opt-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        App.getSharedPreferences(mContext).edit().remove("PREF_PLAYBACK_SPEED_ENABLED").remove("VALUE_PLAY_SPEED_USER_PREFERRED")
                .remove("VALUE_PLAY_SPEED_ACTIVE").remove("VALUE_PLAY_SPEED_ACTIVE_PER_SERIES").commit();
    }

    @After
    public void tearDown() {
        Settings.reset();
    }

    @Test
    public void speedStaysNormalUntilTurnedOnAndThenFollowsTheUsersChoice() {
        assertEquals(1.0f, PrefUtils.getPlaybackSpeedActive(mContext), 0f);
        PrefUtils.setPlaybackSpeedUserPreferred(mContext, 1.5f);
        // While speed is off the stored 1.5 is not reported, and both the active and the user
        // preferred speed read 1.0.
        assertEquals(1.0f, PrefUtils.getPlaybackSpeedUserPreferred(mContext), 0f);

        PrefUtils.setPlaybackSpeedEnabled(mContext, true);
        assertEquals(1.5f, PrefUtils.getPlaybackSpeedActive(mContext), 0f);
        // Turning speed on makes the already stored preferred value appear in both the active and
        // the per-series speed.
        assertEquals(1.5f, PrefUtils.getPlaybackSpeedActivePerSeries(mContext), 0f);

        // a speed set while playing stays for the player, the per-series speed keeps its own
        PrefUtils.setPlaybackSpeedActive(mContext, 2.0f);
        assertEquals(2.0f, PrefUtils.getPlaybackSpeedActive(mContext), 0f);
        assertEquals(1.5f, PrefUtils.getPlaybackSpeedActivePerSeries(mContext), 0f);

        App.getSharedPreferences(mContext).edit().remove("VALUE_PLAY_SPEED_USER_PREFERRED").commit();
        // Without a user preferred value the per-series speed falls back to 1.3, not to the normal
        // 1.0.
        assertEquals(1.3f, PrefUtils.getPlaybackSpeedActivePerSeries(mContext), 0f);
    }

    @Test
    public void playLaterOptInComesWithThePlanOrForEveryTenthUser() {
        Settings settings = Settings.getInstance(mContext);
        settings.setUserId("1233");
        // Without a plan, user 1233 lacks the opt-in and user 1230 has it.
        assertFalse(PrefUtils.isPlayLaterOptInEnabled(mContext));
        settings.setUserId("1230");
        assertTrue(PrefUtils.isPlayLaterOptInEnabled(mContext));

        settings.setUserId("1233");
        settings.setMembership(Membership.fromJson("{\"plan\":{\"name\":\"gold\",\"features\":[\"playlists\"]}}"));
        // A plan listing the playlists feature gives the opt-in to 1233 as well. Clearing the
        // membership takes it away again.
        assertTrue(PrefUtils.isPlayLaterOptInEnabled(mContext));
        settings.setMembership(null);
        assertFalse(PrefUtils.isPlayLaterOptInEnabled(mContext));

        PrefUtils.setPlayLaterOptInEnabled(mContext);
        // The explicit setter turns the opt-in on with neither a plan nor a qualifying id.
        assertTrue(PrefUtils.isPlayLaterOptInEnabled(mContext));
    }
}
