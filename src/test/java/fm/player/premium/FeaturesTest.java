/*
 * Checks the gate in Features by saving memberships built from JSON into Settings, reloading them
 * and reading the feature checks. saveAndReload and tearDown both save and then wait for the save
 * before anything is read back. Settings.reset drops the cached instance, so the next getInstance
 * reads the stored membership, as after an app restart. tearDown clears the membership and the
 * experimental switch, so one test does not see the other's state.
 */
package fm.player.premium;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import fm.player.TestEnv;
import fm.player.data.io.models.Membership;
import fm.player.data.settings.Settings;
import fm.player.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The paid features' gate: each feature is locked unless the saved membership's plan lists it;
 * the membership is one the test sets, as the server's user answer would.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    @After
    public void tearDown() {
        Settings settings = Settings.getInstance(mContext);
        settings.setMembership(null);
        settings.setExperimentalDisableGoldPlan(false);
        settings.save();
        waitForSave();
    }

    private static void waitForSave() {
        TestEnv.waitForSettingsSave(RuntimeEnvironment.getApplication());
    }


    /**
     * The reset comes only after waitForSave returns, so the reload reads the membership just
     * written and the checks prove it survives a restart.
     */
    private void saveAndReload(Membership membership) {
        Settings.getInstance(mContext).setMembership(membership);
        Settings.getInstance(mContext).save();
        waitForSave();
        Settings.reset();
    }

    @Test
    public void aPlanUnlocksOnlyTheFeaturesItListsAndKeepsThemAcrossARestart() {
        assertFalse(Features.themes(mContext));
        assertFalse(Features.filesystemPlaylists(mContext));

        saveAndReload(Membership.fromJson("{\"membershipType\":\"Manual\",\"plan\":{\"name\":\"gold\",\"features\":[\"themes\",\"file-system\"]}}"));
        assertTrue(Features.themes(mContext));
        // the plan names this feature "file-system"
        assertTrue(Features.filesystemPlaylists(mContext));
        // The plan lists only themes and file-system, so playlists and bookmarks stay locked.
        assertFalse(Features.playlists(mContext));
        assertFalse(Features.bookmarks(mContext));

        // the experimental switch locks every plan feature
        Settings.getInstance(mContext).setExperimentalDisableGoldPlan(true);
        assertFalse(Features.themes(mContext));
        // Turned off again before the next reload, so the checks that follow see the membership
        // alone.
        Settings.getInstance(mContext).setExperimentalDisableGoldPlan(false);

        // a membership without a plan, and then none at all, lock everything again
        saveAndReload(Membership.fromJson("{\"membershipType\":\"Manual\"}"));
        assertFalse(Features.themes(mContext));
        saveAndReload(null);
        assertFalse(Features.themes(mContext));
        assertFalse(Features.filesystemPlaylists(mContext));
    }

    @Test
    public void playlistsStayForUsersWhoMadeThemBeforeThePlanWithoutUnlockingThePlan() {
        // grandfatherPlaylists follows the stored playlist count: 0 gives false and 2 gives true.
        // The plan gate for playlists stays false throughout. The count goes back to 0 at the end
        // because tearDown does not reset it.
        PrefUtils.setPlaylistsCount(mContext, 0);
        assertFalse(Features.grandfatherPlaylists(mContext));
        PrefUtils.setPlaylistsCount(mContext, 2);
        assertTrue(Features.grandfatherPlaylists(mContext));
        assertFalse(Features.playlists(mContext));
        PrefUtils.setPlaylistsCount(mContext, 0);
    }
}
