/*
 * Stores series s5 with episodes q1 to q4 through LoadMoreEpisodesSeriesHandler and tests the two
 * ways of choosing the next one. The first test runs the process-wide ContinuousPlayGenerator,
 * which fills its answer in the background, so it polls the main looper until getNext is set. The
 * second builds a ContinuousPlayChannel directly and changes play and download state through the
 * content provider. After every such change it calls loadEpisodesForQueue again before getNext,
 * and the assertions depend on that reload.
 */
package fm.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import fm.player.TestEnv;
import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Which episode continuous play takes next when one is started from its series: the
 * following unplayed one in the series' order, wrapping at the end; the one that took the place of
 * an episode that just got played; only downloaded ones offline; and the user's own pick first.
 */
@RunWith(RobolectricTestRunner.class)
public class NextEpisodeChoiceTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        // Destroying the singleton here and in tearDown keeps a queue built in another test from
        // answering getNext.
        ContinuousPlayGenerator.destroy();
        StringBuilder json = new StringBuilder("{\"id\":\"s5\",\"title\":\"Quiz Hour\",\"slug\":\"quiz-hour\",\"episodes\":[");
        for (int i = 1; i <= 4; i++) {
            // publishedAt is 500 - i * 100, so q1 = 400, q2 = 300, q3 = 200 and q4 = 100. Newest
            // first, the order is q1, q2, q3, q4.
            json.append(i > 1 ? "," : "").append("{\"id\":\"q").append(i).append("\",\"title\":\"Quiz ").append(i)
                    .append("\",\"publishedAt\":\"").append(500 - i * 100).append("\",\"url\":\"http://127.0.0.1:9/q").append(i)
                    .append(".mp3\",\"duration\":\"600\"}");
        }
        LoadMoreEpisodesSeriesHandler handler = new LoadMoreEpisodesSeriesHandler(mContext, false);
        handler.parse(new Gson().fromJson(json.append("]}").toString(), Series.class));
        // The setup stops here if the rows were not written, since every test reads these
        // episodes.
        assertTrue(handler.applyBatch());
    }

    @After
    public void tearDown() {
        ContinuousPlayGenerator.destroy();
    }

    private EpisodeHelper fromSeries(String id) {
        return EpisodeHelper.getEpisodeHelper(mContext, id, true);
    }

    private ContinuousPlayChannel seriesQueue(EpisodeHelper playing) {
        // The series flag and the playlist name are set before loadEpisodesForQueue builds the
        // queue around the playing episode from the resolver.
        ContinuousPlayChannel channel = new ContinuousPlayChannel(mContext, playing.getChannelUri(), 0);
        channel.setSeriesSpaceChannel(true);
        channel.findPlaylistName(playing.getSeriesTitle());
        channel.loadEpisodesForQueue(playing, mContext.getContentResolver());
        return channel;
    }

    private void markPlayed(String id) {
        ContentValues cv = new ContentValues();
        // A plays row with play_played = 1 is what makes an episode count as played when the queue
        // is rebuilt.
        cv.put("play_episode_id", id);
        cv.put("play_played", 1);
        mContext.getContentResolver().insert(ApiContract.Plays.getPlaysUri(), cv);
    }

    @Test
    public void theGeneratorTakesTheNextEpisodeOfTheSeriesAndTheUsersPickFirst() throws Exception {
        EpisodeHelper playing = fromSeries("q2");
        ContinuousPlayGenerator generator = ContinuousPlayGenerator.getInstance();
        generator.generate(mContext, playing);
        long end = System.currentTimeMillis() + 10000;
        // The loop idles the main looper so results posted from background work are delivered, and
        // sleeps 10 ms between tries. After 10 s it gives up; getNext then stays null and the
        // assertion below fails on it.
        while (generator.getNext() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // newest first, as the series is sorted by default
        EpisodeHelper next = generator.getNext();
        // Playing q2 in the order q1 to q4 gives q3 as next and q1 as previous.
        assertEquals("q3", next.getEpisodeId());
        assertEquals("Quiz Hour", next.getPlaylistName());
        assertEquals("Quiz Hour", playing.getPlaylistName());
        assertEquals("q1", generator.getPrevious().getEpisodeId());

        // an episode that the user picks in the queue plays next
        EpisodeHelper picked = fromSeries("q1");
        generator.setManuallyChanged(picked);
        // The manual pick wins even though q1 comes before the playing q2.
        assertEquals("q1", generator.getNext().getEpisodeId());
        // once it plays, the queue goes on after it
        generator.setCurrentEpisodeHelper(picked);
        // With q1 now current, the next one is the episode after q1 in series order, q2.
        assertEquals("q2", generator.getNext().getEpisodeId());
    }

    @Test
    public void theSeriesQueueWrapsSkipsPlayedAndKeepsThePlaceOfAJustPlayedEpisode() {
        EpisodeHelper first = fromSeries("q1");
        ContinuousPlayChannel channel = seriesQueue(first);
        EpisodeHelper second = channel.getNext(first, false, new ArrayList<EpisodeHelper>());
        assertEquals("q2", second.getEpisodeId());
        // Positions start at zero: q1 is at 0 and q2 at 1.
        assertEquals(1, second.getPositionInPlaylist());
        // the last one goes round to the first
        assertEquals("q1", channel.getNext(fromSeries("q4"), false, new ArrayList<EpisodeHelper>()).getEpisodeId());

        // q2 ends and counts as played: the queue is built again without it, and the episode that
        // followed it comes next
        markPlayed("q2");
        // The queue is rebuilt around q2, which is now played and left out. getNext from q2 still
        // returns q3, the episode that followed q2's old place.
        channel.loadEpisodesForQueue(second, mContext.getContentResolver());
        assertEquals("q3", channel.getNext(second, false, new ArrayList<EpisodeHelper>()).getEpisodeId());

        // offline only downloaded episodes count
        ContentValues cv = new ContentValues();
        // State 3 with a local URL is the downloaded case. With offline set to true, only q4
        // qualifies, so it comes next from q1.
        cv.put("episode_state_id", 3);
        cv.put("episode_local_url", "file:///sdcard/q4.mp3");
        mContext.getContentResolver().update(ApiContract.Episodes.getEpisodeUri("q4"), cv, null, null);
        channel.loadEpisodesForQueue(first, mContext.getContentResolver());
        assertEquals("q4", channel.getNext(first, true, new ArrayList<EpisodeHelper>()).getEpisodeId());

        // the only unplayed one left has no next
        markPlayed("q3");
        markPlayed("q4");
        channel.loadEpisodesForQueue(first, mContext.getContentResolver());
        // q2, q3 and q4 are played, and the only unplayed episode is the playing q1 itself, so
        // there is nothing next.
        assertNull(channel.getNext(first, false, new ArrayList<EpisodeHelper>()));
    }
}
