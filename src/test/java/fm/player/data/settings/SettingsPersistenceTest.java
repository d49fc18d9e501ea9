/*
 * Checks Settings against raw preferences. Tests either write old keys straight into the shared
 * preferences or set values through Settings, then call restart. restart saves, waits for the
 * write, drops the singleton and loads a fresh one. setUp first waits for any save a previous test
 * left pending, so it can't refill the preferences after they are cleared, then resets the
 * singleton so the first getInstance reads empty preferences.
 */
package fm.player.data.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import fm.player.App;
import fm.player.TestEnv;
import fm.player.data.io.models.Membership;
import fm.player.data.settings.DownloadSettings.DownloadConditions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What Settings reads from preferences a former version left, and what survives save and a
 * restart (Settings.reset, then getInstance reloads).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPersistenceTest {

    private Context mContext;
    private SharedPreferences mPreferences;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        waitForSave();
        mPreferences = App.getSharedPreferences(mContext);
        mPreferences.edit().clear().commit();
        Settings.reset();
    }

    private static void waitForSave() {
        TestEnv.waitForSettingsSave(RuntimeEnvironment.getApplication());
    }

    /**
     * Saving before the reset matters, because reset discards the in-memory instance and anything
     * not yet written would be lost.
     */
    private Settings restart() {
        Settings.getInstance(mContext).save();
        waitForSave();
        Settings.reset();
        return Settings.getInstance(mContext);
    }

    @Test
    public void listsFollowTheGeneralSortOrderUntilEachIsSetOnItsOwn() {
        // Only the general key is written. Each list falls back to it, while the series lists keep
        // their own default of newest unplayed.
        mPreferences.edit().putInt("KEY_SORT_ORDER", Settings.SORT_ORDER_OLDEST).commit();
        Settings settings = Settings.getInstance(mContext);
        assertEquals(Settings.SORT_ORDER_OLDEST, settings.getSortOrderSubscriptions());
        assertEquals(Settings.SORT_ORDER_OLDEST, settings.getSortOrderPlayLater());
        assertEquals(Settings.SORT_ORDER_OLDEST, settings.getSortOrderDownloads());
        assertEquals(Settings.SORT_ORDER_OLDEST, settings.getSortOrderHistory());
        assertEquals(Settings.SORT_ORDER_SERIES_NEWEST_UNPLAYED, settings.getSortOrderSeriesSubscriptions());

        // Play Later and series downloads get their own values. After the restart, history still
        // follows the general order and series history keeps its default.
        settings.setSortOrderPlayLater(Settings.SORT_ORDER_SHORTEST);
        settings.setSortOrderSeriesDownloads(Settings.SORT_ORDER_SERIES_TITLE);
        settings = restart();
        assertEquals(Settings.SORT_ORDER_SHORTEST, settings.getSortOrderPlayLater());
        assertEquals(Settings.SORT_ORDER_OLDEST, settings.getSortOrderHistory());
        assertEquals(Settings.SORT_ORDER_SERIES_TITLE, settings.getSortOrderSeriesDownloads());
        assertEquals(Settings.SORT_ORDER_SERIES_NEWEST_UNPLAYED, settings.getSortOrderSeriesHistory());
    }

    @Test
    public void autoDownloadConditionsComeFromTheFormerSwitchesUntilSaved() {
        Settings settings = Settings.getInstance(mContext);
        // nothing stored: subscriptions never, Play Later on Wi-Fi
        assertEquals(DownloadConditions.NEVER, settings.getDownloadSubscriptions());
        assertEquals(DownloadConditions.WIFI, settings.getDownloadPlayLater());

        // The former switches say downloads on, not only on Wi-Fi, and only when charging. Both
        // lists read this as CHARGING once the singleton is reloaded.
        mPreferences.edit().putBoolean("KEY_DOWNLOAD_EPISODES", true).putBoolean("KEY_ONLY_WIFI", false)
                .putBoolean("KEY_ONLY_WHEN_CHARGING", true).commit();
        Settings.reset();
        settings = Settings.getInstance(mContext);
        assertEquals(DownloadConditions.CHARGING, settings.getDownloadSubscriptions());
        assertEquals(DownloadConditions.CHARGING, settings.getDownloadPlayLater());

        // Once ALWAYS is saved, turning the former download switch off no longer changes
        // subscriptions, so a saved value outranks the former switches.
        settings.setDownloadSubscriptions(DownloadConditions.ALWAYS);
        restart();
        mPreferences.edit().putBoolean("KEY_DOWNLOAD_EPISODES", false).commit();
        Settings.reset();
        assertEquals(DownloadConditions.ALWAYS, Settings.getInstance(mContext).getDownloadSubscriptions());
        assertEquals(DownloadConditions.CHARGING, Settings.getInstance(mContext).getDownloadPlayLater());
    }

    @Test
    public void signInSurvivesARestartAndSignOutClearsTheUserAndPlan() {
        Settings settings = Settings.getInstance(mContext);
        // the default user id stands for no account
        assertFalse(settings.isLoggedIn());
        // A login type alone is not enough: isLoggedIn also needs a user id other than the
        // default.
        settings.setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        assertFalse(settings.isLoggedIn());

        settings.setUserId("1234");
        settings.setLoggedInSessionValue("session", "2030");
        settings.setMembership(Membership.fromJson("{\"plan\":{\"name\":\"gold\",\"features\":[\"themes\"]}}"));
        // Theme 3 is set before the restart so the sign-out below can show it going back to 1.
        settings.display().setTheme(3);
        settings = restart();
        assertTrue(settings.isLoggedIn());
        assertEquals("session", settings.getLoggedInSessionValue());
        assertEquals("gold", settings.getUserMembership().plan.name);

        // The sign-out's write is awaited before the reload, so the fresh instance reads the
        // cleared user.
        settings.deleteUserData();
        waitForSave();
        Settings.reset();
        settings = Settings.getInstance(mContext);
        assertFalse(settings.isLoggedIn());
        assertNull(settings.getUserMembership());
        assertEquals(1, settings.display().getTheme());
    }

    @Test
    public void theTwoMinuteSyncIntervalNeedsBothExperimentalSwitches() {
        Settings settings = Settings.getInstance(mContext);
        // With only the enable switch on, the stored six-hour interval is still returned. The
        // experimental interval appears once experimental settings are shown too.
        settings.setUpdateInterval(Settings.INTERVAL_6HOURS);
        settings.setEnabledExperimentalUpdateInterval(true);
        assertEquals(Settings.INTERVAL_6HOURS, settings.getUpdateInterval());
        settings.setShowExperimentalSettings(true);
        assertEquals(Settings.UPDATE_INTERVAL_EXPERIMENTAL, settings.getUpdateInterval());

        // With the experimental switch off, choosing never persists across the restart as
        // INTERVAL_NEVER.
        settings.setEnabledExperimentalUpdateInterval(false);
        settings.setUpdateIntervalNever();
        settings = restart();
        assertEquals(Settings.INTERVAL_NEVER, settings.getUpdateInterval());
    }
}
