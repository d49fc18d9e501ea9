/*
 * Robolectric tests of the player screens. Before each test, Settings is reset, the network is
 * reported online, a series is stored, MainActivity is built and episode 101 is started through
 * PlaybackDriver; after each test the driver is destroyed and Settings is reset again, so its
 * singleton carries nothing into the next test. Each test clicks views of MainActivity, moves the
 * driver's clock on with advance, and checks PlaybackService's static state, a dialog's text or a
 * private field of the service read by reflection.
 */
package fm.player.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.playback.MediaPlayerWrapper;
import fm.player.playback.PlaybackDriver;
import fm.player.playback.PlaybackService;
import fm.player.ui.MainActivity;
import fm.player.ui.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Player screens: with an episode playing through PlaybackService, the main screen's mini player shows
 * it and controls it, and the full-screen player's speed control reaches the service's player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    private Context mContext;
    /**
     * Starts episodes, moves the playback clock on, waits on conditions and hands out the running
     * service.
     */
    private PlaybackDriver mDriver;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Settings.reset();
        PlaybackDriver.online(mContext);
        PlaybackDriver.storeSeries(mContext);
        mDriver = new PlaybackDriver();
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Playback starts after MainActivity exists, so every test begins with the mini player
        // showing episode 101.
        mDriver.play(mContext, "101");
    }

    @After
    public void tearDown() {
        mDriver.destroy();
        Settings.reset();
    }

    @Test
    public void miniPlayerShowsThePlayingEpisodeAndItsButtonPausesAndResumes() {
        assertTrue(Screen.texts(mMain).contains("Episode 101"));

        mMain.findViewById(R.id.mini_play_pause).performClick();
        // Each click is followed by moving the clock on, so the service handles the command before
        // its state is read.
        mDriver.deliver().advance(500);
        assertTrue(PlaybackService.isPausedByUser());

        // The same button toggles, so a second click resumes.
        mMain.findViewById(R.id.mini_play_pause).performClick();
        mDriver.deliver().advance(500);
        assertTrue(PlaybackService.isPlaying());
    }

    @Test
    public void speedRaisedInTheFullScreenPlayerReachesTheServicesPlayer() throws Exception {
        // The thumbnail opens the full-screen player; the 1000 that follows gives it time to
        // appear.
        mMain.findViewById(R.id.mini_thumbnail_container).performClick();
        mDriver.advance(1000);
        mMain.findViewById(R.id.fullscreen_action_speed).performClick();
        mDriver.advance(500);
        // The speed controls open as a dialog fragment found by its tag.
        DialogFragment controls = (DialogFragment) mMain.getSupportFragmentManager()
                .findFragmentByTag("MiniPlayerExtraControlsDialogFragment");

        Screen.click(controls.getDialog().getWindow().getDecorView(), "+");
        mDriver.advance(500);

        // The private mMediaPlayer field is read by reflection, so the speed is checked on the
        // service's own player rather than on the screen.
        Field player = PlaybackService.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        // A float compared to within 0.001.
        assertEquals(1.1f, ((MediaPlayerWrapper) player.get(mDriver.service())).getSpeed(), 0.001f);
    }

    @Test
    public void aBookmarkFromTheFullScreenPlayerIsForTheNextEpisodeThatStartsPlaying() throws Exception {
        mMain.findViewById(R.id.mini_thumbnail_container).performClick();
        mDriver.advance(1000);
        mDriver.play(mContext, "102");
        // The bookmark is taken only once 102 is playing, not 101, which was playing when the
        // full-screen player opened.
        mDriver.until(() -> PlaybackService.isPlaying() && "102".equals(PlaybackService.getPlayingEpisodeId())).advance(500);

        mMain.findViewById(R.id.fullscreen_action_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric shows no real popup, so the menu's click listener is called directly with
        // the bookmark item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.fullscreen_player_menu_bookmark));
        mDriver.advance(500);

        DialogFragment bookmarks = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("BookmarksDialogFragment");
        // The dialog must name episode 102, the episode now playing.
        assertEquals("Episode 102", ((MaterialDialog) bookmarks.getDialog()).h().getText().toString());
    }
}
