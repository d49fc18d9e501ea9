/*
 * Plays episode 101 through PlaybackHelper under Robolectric's ShadowMediaPlayer, recording each
 * player created through the create listener so the newest one can be checked. The first test
 * builds MainActivity and finds the media route item in the toolbar menu. The second selects a
 * cast device while the phone plays, then follows position, pause, seek and stop through
 * PlaybackService and the manager from App.getCastManager. Time moves through mDriver.advance, so
 * each expected position is worked out from the milliseconds advanced.
 */
package fm.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.MenuItem;

import com.google.android.libraries.cast.companionlibrary.cast.e;

import fm.player.App;
import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackDriver;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Chromecast, joined to the cast stand-in (no device is there): the main screen's menu gets
 * the cast route button, and an episode played meanwhile plays on the phone's own player; once a
 * session is connected, playing goes to the cast manager.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    private Context mContext;
    private PlaybackDriver mDriver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Settings.reset();
        PlaybackDriver.online(mContext);
        PlaybackDriver.storeSeries(mContext);
        mDriver = new PlaybackDriver();
    }

    @After
    public void tearDown() {
        App.getCastManager(mContext).h();
        mDriver.destroy();
        Settings.reset();
    }

    @Test
    public void castButtonIsSetUpAndPlaybackStaysOnThePhone() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem cast = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.media_route_menu_item);
        assertNotNull(cast);
        assertTrue(cast.getActionView() instanceof MediaRouteButton);

        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener sees every player made during the test, so the last entry in players is the
        // most recently created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlaybackHelper.getInstance(mContext).play("101", null, "Series view");
        mDriver.until(() -> PlaybackService.isPlaying());

        // The newest phone player is STARTED, so with no session connected the episode plays on
        // the phone.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertTrue(!App.getCastManager(mContext).f());
        Notification notification = shadowOf(mDriver.service()).getLastForegroundNotification();
        assertEquals(R.drawable.app_icon_notification_logo_new, notification.icon);
    }

    @Test
    public void aConnectedSessionTakesOverPlaybackFromThePhone() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlaybackHelper.getInstance(mContext).play("101", null, "Series view");
        // Advancing 6000 ms once playback has started puts the phone at about 6000 ms, checked
        // within 100 ms.
        mDriver.until(() -> PlaybackService.isPlaying()).advance(6000);
        ShadowMediaPlayer phone = players.get(players.size() - 1);
        assertEquals(6000, mDriver.service().getCurrentPosition(), 100);

        e cast = App.getCastManager(mContext);
        // The device is picked while the phone plays; 500 ms later the phone's player must have
        // reached END.
        cast.onDeviceSelected("Living room");
        mDriver.advance(500);
        assertTrue(PlaybackService.isPlaying());
        assertEquals(2, cast.G);
        assertEquals(ShadowMediaPlayer.State.END, phone.getState());
        // After the handover the service reports the same duration, PlaybackDriver.DURATION.
        assertEquals(PlaybackDriver.DURATION, mDriver.service().getDuration());
        mDriver.advance(3000);
        // Worked through: the phone last saved at 5000 ms, the last 5 s step before 6000, and 500
        // + 3000 ms have been advanced since the device was picked, giving 8500.
        int position = mDriver.service().getCurrentPosition();
        // the cast goes on from the position last saved on the phone (every 5 s) for 3.5 s
        assertEquals(5000 + 3500, position, 100);
        assertEquals(position, cast.getCurrentMediaPosition());

        PlaybackHelper.getInstance(mContext).pause();
        mDriver.advance(3000);
        assertEquals(3, cast.G);
        // While paused, 3000 ms more leaves the position where it was, within 100 ms.
        assertEquals(position, mDriver.service().getCurrentPosition(), 100);

        PlaybackHelper.getInstance(mContext).seekTo(120000);
        mDriver.advance(1000);
        // a seek plays on from the new position, which playing saves
        assertEquals(2, cast.G);
        // 120000 plus up to 1000 ms of play; a slack of 500 accepts anything from 120000 to
        // 121000.
        assertEquals(120500, mDriver.service().getCurrentPosition(), 500);
        // startAt is kept in seconds, so the 120000 ms seek is saved as 120.
        assertEquals(120, PlaybackService.getEpisodeHelper(mContext).startAt);
        // The newest phone player is not STARTED, so the seek did not bring playback back to the
        // phone.
        assertTrue(players.get(players.size() - 1).getState() != ShadowMediaPlayer.State.STARTED);

        // stopping ends the session and plays nothing on the phone
        PlaybackHelper.getInstance(mContext).stop();
        mDriver.advance(1000);
        assertTrue(!cast.f());
        assertTrue(!PlaybackService.isPlaying());
    }
}
