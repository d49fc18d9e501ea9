/*
 * Tests playback rules that need no running service. EpisodeHelper reads download state from the
 * episodes provider, and PlaybackService.getEpisodeHelper restores the helper saved as JSON
 * through PrefUtils. PlayedTimeCounter weights seconds by speed, and SleepTimerUtils schedules
 * alarms, which are checked through ShadowAlarmManager. The restored helper is kept in
 * PlaybackService's static sEpisodeHelper, so setUp and the restart test clear it by reflection
 * before each read that must come from the saved JSON.
 */
package fm.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import fm.player.App;
import fm.player.TestEnv;
import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

/**
 * Playback rules outside the service's own flow: which episodes count as stored on the
 * device, the playing episode as it is saved and restored across a restart of the service, the
 * listened time at a speed, and the "sleep after this episode" timer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Field helper = PlaybackService.class.getDeclaredField("sEpisodeHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private void storeEpisodes() {
        // The palette entry comes back as the color "#3F51B5" in the restore test. These episodes
        // carry no duration.
        String json = "{\"id\":\"s7\",\"title\":\"Night Show\",\"slug\":\"night-show\",\"image\":{\"palette\":[\"3F51B5\"]},\"episodes\":["
                + "{\"id\":\"n1\",\"title\":\"Night 1\",\"publishedAt\":\"300\",\"url\":\"http://127.0.0.1:9/n1.mp3\"},"
                + "{\"id\":\"n2\",\"title\":\"Night 2\",\"publishedAt\":\"200\",\"url\":\"http://127.0.0.1:9/n2.mp3\"}]}";
        LoadMoreEpisodesSeriesHandler handler = new LoadMoreEpisodesSeriesHandler(mContext, false);
        handler.parse(new Gson().fromJson(json, Series.class));
        assertTrue(handler.applyBatch());
    }

    private void setState(String id, int state, String localUrl) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", state);
        cv.put("episode_local_url", localUrl);
        // Each state change goes through the provider, and the helper loaded afterwards reads it
        // back.
        mContext.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(id), cv, null, null);
    }

    @Test
    public void downloadedEpisodesPlayFromTheirFileOthersStream() {
        storeEpisodes();
        // downloaded (3), and the states that keep the file: 4 and 6
        for (int state : new int[]{3, 4, 6}) {
            // The local URL is the same on every pass, so only the state decides whether the
            // episode counts as stored.
            setState("n1", state, "file:///sdcard/Podcasts/n1.mp3");
            EpisodeHelper helper = EpisodeHelper.getEpisodeHelper(mContext, "n1", false);
            assertTrue(String.valueOf(state), helper.isStoredLocaly());
        }
        // queued, downloading or failed: the file is not there yet
        for (int state : new int[]{0, 1, 2, 5}) {
            setState("n2", state, "file:///sdcard/Podcasts/n2.mp3");
            assertFalse(String.valueOf(state), EpisodeHelper.getEpisodeHelper(mContext, "n2", false).isStoredLocaly());
        }
        // An unknown id gives null rather than a helper.
        assertNull(EpisodeHelper.getEpisodeHelper(mContext, "missing", false));
    }

    @Test
    public void thePlayingEpisodeComesBackAfterTheServiceRestarts() {
        storeEpisodes();
        setState("n1", 3, "file:///sdcard/Podcasts/n1.mp3");
        EpisodeHelper playing = EpisodeHelper.getEpisodeHelper(mContext, "n1", true);
        // These values are set only on the helper, not in the database, so the checks below show
        // whether they survive the JSON round trip.
        playing.setChannelUri(ApiContract.Channels.getPlayLaterUri());
        playing.setSpeedAllowed(false);
        playing.setPositionInPlaylist(4);
        playing.duration = 600000;
        playing.currentPosition = 120000;
        // The helper is saved under the key the service restores from.
        PrefUtils.setLastPreparingEpisodeHelper(mContext, EpisodeHelper.toJson(playing));

        EpisodeHelper back = PlaybackService.getEpisodeHelper(mContext);
        assertNotNull(back);
        assertEquals(playing, back);
        // Besides equality, each field is checked: the URIs, the local file, the flags, the
        // position, the series title and the color with a "#" prefix.
        assertEquals(ApiContract.Episodes.getEpisodeUri("n1"), back.getEpisodeUri());
        assertEquals(ApiContract.Channels.getPlayLaterUri(), back.getChannelUri());
        assertEquals("file:///sdcard/Podcasts/n1.mp3", back.getEpisodeLocalUrl());
        assertTrue(back.isStoredLocaly());
        assertTrue(back.isStartedFromSeries());
        assertFalse(back.isSpeedAllowed());
        assertEquals(4, back.getPositionInPlaylist());
        assertEquals(120000, back.currentPosition);
        assertEquals("Night Show", back.getSeriesTitle());
        assertEquals("#3F51B5", back.getColor1());
    }

    @Test
    public void aFinishedEpisodeIsRestoredOnlyAfterTheServiceWasKilled() throws Exception {
        // The helper is built from its constructor, so this test needs no stored rows.
        EpisodeHelper finished = new EpisodeHelper("Night 1", "http://127.0.0.1:9/n1.mp3", null, "n1",
                ApiContract.Episodes.getEpisodeUri("n1"), "s7", false, ApiContract.Channels.getChannelsUri(), true,
                "Night Show", null, null, null, 0, null, null, null, null, null, null);
        finished.duration = 600000;
        // 590000 of 600000 ms leaves 10 s, which counts as finished here.
        finished.currentPosition = 590000;
        PrefUtils.setLastPreparingEpisodeHelper(mContext, EpisodeHelper.toJson(finished));

        // the last service ended cleanly: the finished episode does not come back
        App.getSharedPreferences(mContext).edit().putBoolean("PREF_PLAYBACK_CLOSED_CORRECTLY", true).commit();
        // A clean close plus a finished episode gives null.
        assertNull(PlaybackService.getEpisodeHelper(mContext));

        // the system killed it while the episode was ending: it comes back
        App.getSharedPreferences(mContext).edit().putBoolean("PREF_PLAYBACK_CLOSED_CORRECTLY", false).commit();
        // After a kill the same finished episode is restored.
        assertEquals(finished, PlaybackService.getEpisodeHelper(mContext));

        // not near its end yet: it comes back whatever the last end was
        Field helper = PlaybackService.class.getDeclaredField("sEpisodeHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // 500000 ms leaves 100 s, which is not finished. The limit therefore lies between 10 s and
        // 100 s before the end.
        finished.currentPosition = 500000;
        PrefUtils.setLastPreparingEpisodeHelper(mContext, EpisodeHelper.toJson(finished));
        App.getSharedPreferences(mContext).edit().putBoolean("PREF_PLAYBACK_CLOSED_CORRECTLY", true).commit();
        assertEquals(finished, PlaybackService.getEpisodeHelper(mContext));
    }

    @Test
    public void listenedTimeCountsTheSpeedAndAStoppedSpeedAsNormal() {
        PlayedTimeCounter counter = new PlayedTimeCounter();
        // 5 s at 2.0 counts as 10, plus 5 s at 0 counted as 5, for a total of 15.
        counter.add(5, 2.0f, "n1", "Night 1", true, "s7");
        // a speed of 0 (not known yet) counts as normal speed
        counter.add(5, 0f, "n1", "Night 1", true, "s7");
        assertEquals(15, counter.getPlayedSeconds());
        // clear resets the seconds. The episode fields then follow the latest add, and its fifth
        // argument, false, is the stream flag read back by isStream.
        counter.clear();
        counter.add(5, 1.0f, "n2", "Night 2", false, "s7");
        assertEquals(5, counter.getPlayedSeconds());
        assertEquals("n2", counter.getEpisodeId());
        assertFalse(counter.isStream());
    }

    @Test
    public void sleepAfterThisEpisodeReplacesATimedSleep() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        // 600 is in seconds, as the 1800 * 1000L check in PlaybackServiceTest shows for the same
        // call.
        SleepTimerUtils.startSleepTimer(mContext, 600);
        assertNotNull(alarms.getNextScheduledAlarm());

        SleepTimerUtils.sleepAfterCurrentEpisode(mContext);
        assertTrue(SleepTimerUtils.isSleepAfterCurrentEpisode(mContext));
        assertFalse(SleepTimerUtils.isSleepTimerActive(mContext));
        // Switching to "after this episode" also removes the scheduled alarm.
        assertNull(alarms.getNextScheduledAlarm());

        // a timed sleep set afterwards ends "after this episode"
        SleepTimerUtils.startSleepTimer(mContext, 600);
        assertFalse(SleepTimerUtils.isSleepAfterCurrentEpisode(mContext));
        assertTrue(SleepTimerUtils.isSleepTimerActive(mContext));
        // The test ends with no timer set.
        SleepTimerUtils.cancelSleepTimer(mContext);
    }
}
