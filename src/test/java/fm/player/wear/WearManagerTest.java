/*
 * Drives WearManager the way a watch would: the manager registers, the main looper runs what was
 * queued, and then the manager gets an episode-list request and a play request for the Play Later
 * channel, and the test waits until the playback service plays the named episode from that
 * channel. setUp prepares the app through TestEnv and PlaybackDriver and resets Settings; tearDown
 * destroys the driver and resets Settings again, so no choice carries over to the next test.
 */
package fm.player.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.wearable.j;

import fm.player.TestEnv;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackDriver;
import fm.player.playback.PlaybackService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;

/**
 * Watch: the app's side of the exchange. WearManager connects through the wearable stand-in
 * (no watch is there), and a play message as a watch sends it starts the episode on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class WearManagerTest {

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
    public void playMessageFromTheWatchPlaysTheEpisode() throws Exception {
        WearManager manager = new WearManager();
        manager.register(mContext);
        // Runs the tasks queued on the main looper so far, so whatever register posted is done
        // before the messages arrive.
        shadowOf(Looper.getMainLooper()).idle();

        String channel = ApiContract.Channels.getPlayLaterUri().toString();
        manager.onMessageReceived(new j("/getepisodelist/" + channel, new byte[0]));
        // The payload is the episode id as BigInteger's big-endian two's-complement bytes: 102
        // fits below 128, so it is the single byte 0x66, and the id read back below is its decimal
        // string.
        manager.onMessageReceived(new j("/playepisode" + channel, BigInteger.valueOf(102).toByteArray()));
        // Waits through the driver until the condition holds, instead of asserting at once.
        mDriver.until(() -> PlaybackService.isPlaying());
        assertEquals("102", PlaybackService.getPlayingEpisodeId());
        assertEquals(ApiContract.Channels.getPlayLaterUri(), PlaybackService.getPlayingChannel());
        manager.unregister();
    }
}
