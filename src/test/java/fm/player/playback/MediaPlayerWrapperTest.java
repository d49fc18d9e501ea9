/*
 * Runs MediaPlayerWrapper on Robolectric's ShadowMediaPlayer, which plays each registered URL with
 * the duration and preparation delay given in its MediaInfo. Each test calls the wrapper, then
 * moves the main looper's clock with advance so the shadow's timed events fire. The callbacks that
 * reach MediaPlayerWrapperListener are appended to mEvents in order, and the tests compare the
 * whole list. The wrapper's data source must equal a registered URL, or the shadow has no media
 * info for it.
 */
package fm.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player: the states of the framework player under the wrapper that the playback
 * service uses (prepare, play, pause, seek, complete) reach the service's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerWrapperTest {

    private static final String URL = "http://127.0.0.1:9/media/episode.mp3";

    /**
     * JUnit creates a new test instance for each test, so this list always starts empty.
     */
    private final List<String> mEvents = new ArrayList<>();
    private Context mContext;

    /**
     * Buffering and video-size callbacks record nothing, so they cannot change the exact event
     * lists compared below. Errors record only the "what" code.
     */
    private final MediaPlayerWrapperListener mListener = new MediaPlayerWrapperListener() {
        @Override
        public void onPrepared() {
            mEvents.add("prepared");
        }

        @Override
        public void onCompletion() {
            mEvents.add("completed");
        }

        @Override
        public void onSeekComplete() {
            mEvents.add("seeked");
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void handleError(MediaPlayerWrapper mediaPlayer, int what, int extra, Exception exception) {
            mEvents.add("error " + what);
        }
    };

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // MediaInfo(60000, 300) means a 60 s duration and a 300 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 300));
    }

    private static void advance(long millis) {
        // idleFor moves the paused main looper's clock and runs every task due by then, which is
        // how the shadow player's prepare, seek, completion and error events fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static EpisodeHelper episode(String url) {
        // The URL decides the file type that the speed test below checks.
        return new EpisodeHelper(false, url, null, "Episode");
    }

    @Test
    public void stateChangesReachTheListener() throws Exception {
        MediaPlayerWrapper player = new MediaPlayerWrapper(mContext, mListener, episode(URL));
        player.setUserAgent("Podcasts");
        player.setDataSourceRemote(URL);
        player.prepareAsync();
        // prepareAsync reports nothing by itself. The 300 ms preparation delay must pass first,
        // and advancing 400 ms crosses it.
        assertTrue(mEvents.isEmpty());
        advance(400);
        assertEquals("[prepared]", mEvents.toString());
        assertEquals(60000, player.getDuration());

        player.start();
        // The shadow's position follows the looper clock, so 2000 ms of playing gives a position
        // of 2000.
        advance(2000);
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getCurrentPosition());

        player.pause();
        // While paused the clock moves but the position stays at 2000.
        advance(2000);
        assertFalse(player.isPlaying());
        assertEquals(2000, player.getCurrentPosition());

        // A seek to 55000 leaves 5000 ms before the 60000 ms end, so 6000 ms of playing below runs
        // past the end and completion fires.
        player.seekTo(55000);
        advance(100);
        assertEquals("[prepared, seeked]", mEvents.toString());
        assertEquals(55000, player.getCurrentPosition());

        player.start();
        advance(6000);
        assertEquals("[prepared, seeked, completed]", mEvents.toString());
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void aSourceThatFailsReportsAnError() throws Exception {
        String broken = "http://127.0.0.1:9/media/broken.mp3";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 100);
        // The error is due 1000 ms into playback with what = 1. Preparation takes 100 ms, which
        // the advance of 200 covers, and then 1500 ms of play passes the 1000 ms offset. Only the
        // what code is recorded, so the extra value is not checked.
        info.scheduleErrorAtOffset(1000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), info);
        MediaPlayerWrapper player = new MediaPlayerWrapper(mContext, mListener, episode(broken));
        player.setDataSourceRemote(broken);
        player.prepareAsync();
        advance(200);
        player.start();
        advance(1500);
        assertEquals("[prepared, error 1]", mEvents.toString());
        assertFalse(player.isPlaying());
    }

    @Test
    public void speedIsOfferedOnlyForAllowedEpisodesOfTheSpeedPlayersFileTypes() throws Exception {
        EpisodeHelper mp3 = episode(URL);
        MediaPlayerWrapper player = new MediaPlayerWrapper(mContext, mListener, mp3);
        player.setSpeed(1.5f);
        assertEquals(1.5f, player.getSpeed(), 0.001f);
        // A request for 5 must come back as 3: speeds above 3 are capped.
        player.setSpeed(5f);
        assertEquals(3f, player.getSpeed(), 0.001f);

        // Once the episode disallows speed, a new wrapper reports a speed of 0.
        mp3.setSpeedAllowed(false);
        assertEquals(0f, new MediaPlayerWrapper(mContext, mListener, mp3).getSpeed(), 0.001f);
        // The .ogg path gives 0 even though the query holds ".mp3", and ".M4A" with a query still
        // counts as a speed player. So the type comes from the path, case-insensitively, and the
        // query is ignored.
        assertEquals(0f, new MediaPlayerWrapper(mContext, mListener, episode("http://127.0.0.1:9/media/e.ogg?x=.mp3")).getSpeed(), 0.001f);
        assertTrue(new MediaPlayerWrapper(mContext, mListener, episode("http://127.0.0.1:9/media/e.M4A?x=1")).isSpeedPlayer());
    }
}
