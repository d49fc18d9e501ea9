package fm.player.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.MenuItem;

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
 * J20 Chromecast, joined to the cast stand-in (no device is there): the main screen's menu gets
 * the cast route button, and an episode played meanwhile plays on the phone's own player.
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
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        PlaybackHelper.getInstance(mContext).play("101", null, "Series view");
        mDriver.until(() -> PlaybackService.isPlaying());

        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        assertTrue(!App.getCastManager(mContext).f());
        Notification notification = shadowOf(mDriver.service()).getLastForegroundNotification();
        assertEquals(R.drawable.app_icon_notification_logo_new, notification.icon);
    }
}
