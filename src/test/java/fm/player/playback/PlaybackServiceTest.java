/*
 * Runs playback end to end: PlaybackHelper calls start PlaybackService by intent, and
 * PlaybackDriver hands those intents to one service instance and moves the clock. setUp resets
 * settings, reports an online network and stores series s1 before building the driver, whose
 * constructor clears the playback singletons. The tests then send user, notification, headset and
 * alarm commands and check PlaybackService's static state, its foreground notification and its
 * stop state. tearDown destroys the service and resets settings again, because a test changes the
 * jump duration.
 */
package fm.player.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Playback: an episode that the user plays goes through PlaybackHelper to PlaybackService,
 * which plays it on the framework player, shows the playback notification and publishes the media
 * session; then the commands that the notification, the headset and the sleep timer send.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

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

    private String notificationTitle() {
        // The content view of the last foreground notification is inflated into a FrameLayout to
        // read the title text. A notification without that view fails here.
        Notification notification = shadowOf(mDriver.service()).getLastForegroundNotification();
        assertNotNull(notification);
        View view = notification.contentView.apply(mContext, new FrameLayout(mContext));
        return ((TextView) view.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void playPauseSkipAndStop() throws Exception {
        mDriver.play(mContext, "101");

        assertTrue(PlaybackService.isPlaying());
        assertEquals("101", PlaybackService.getPlayingEpisodeId());
        assertEquals("Episode 101", notificationTitle());

        Settings.getInstance(mContext).playback().setJumpForwardDuration(30);
        int position = mDriver.service().getCurrentPosition();
        // forward only sends an intent, so deliver must run before the position changes.
        PlaybackHelper.getInstance(mContext).forward();
        mDriver.deliver().advance(100);
        // 30 s is 30000 ms. The 200 ms tolerance absorbs the 100 ms of playing advanced after the
        // jump.
        assertEquals(position + 30000, mDriver.service().getCurrentPosition(), 200);
        assertTrue(PlaybackService.isPlaying());

        PlaybackHelper.getInstance(mContext).pause();
        mDriver.deliver();
        assertTrue(PlaybackService.isPausedByUser());
        position = mDriver.service().getCurrentPosition();
        // While paused, 3 s of clock must leave the position unchanged.
        mDriver.advance(3000);
        assertEquals(position, mDriver.service().getCurrentPosition());

        PlaybackHelper.getInstance(mContext).resume();
        mDriver.deliver().advance(100);
        assertTrue(PlaybackService.isPlaying());

        PlaybackService service = mDriver.service();
        PlaybackHelper.getInstance(mContext).stop();
        mDriver.deliver();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(PlaybackService.isNotPrepared());
        // No notification with id 1 remains after the stop.
        assertNull(shadowOf(mContext.getSystemService(android.app.NotificationManager.class)).getNotification(null, 1));
    }

    @Test
    public void voiceSearchPlaysTheEpisodeThatItNames() throws Exception {
        PlaybackHelper.getInstance(mContext).playFromSearch("Episode 102");
        // until gives the search up to 5 s to find the titled episode and start it.
        mDriver.until(() -> PlaybackService.isPlaying());
        assertEquals("102", PlaybackService.getPlayingEpisodeId());
    }

    @Test
    public void aPlainStopAfterAStopAndForgetKeepsTheEpisode() throws Exception {
        mDriver.play(mContext, "101");
        PlaybackHelper.getInstance(mContext).stopAndForget();
        mDriver.deliver();
        PlaybackHelper.getInstance(mContext).play("102", null, "Series view");
        mDriver.until(() -> PlaybackService.isPlaying());
        PlaybackHelper.getInstance(mContext).stop();
        mDriver.deliver();

        // After stopAndForget and a new play of 102, the plain stop keeps 102 as the episode that
        // getEpisodeHelper restores.
        assertEquals("102", PlaybackService.getEpisodeHelper(mContext).getEpisodeId());
    }

    @Test
    public void transportCommandsWithNothingPreparedStopTheService() {
        // The intent reaches the service directly with nothing prepared, and the service must stop
        // itself rather than stay started.
        Intent next = new Intent(mContext, PlaybackService.class).setAction("fm.player.playback.next");
        mContext.startService(next);
        mDriver.deliver();
        assertTrue(shadowOf(mDriver.service()).isStoppedBySelf());
        assertFalse(PlaybackService.isPlaying());
    }

    @Test
    public void headsetPlayPauseKeyTogglesPlayback() throws Exception {
        mDriver.play(mContext, "101");
        // The key event is an ACTION_DOWN of KEYCODE_HEADSETHOOK, broadcast to the app's own
        // package. After each press, 600 ms of clock let the resulting service intent be
        // delivered.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(mContext.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        mContext.sendBroadcast(key);
        mDriver.advance(600);
        assertTrue(PlaybackService.isPaused());

        mContext.sendBroadcast(key);
        mDriver.advance(600);
        assertTrue(PlaybackService.isPlaying());
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItFires() throws Exception {
        mDriver.play(mContext, "101");
        long now = System.currentTimeMillis();
        SleepTimerUtils.startSleepTimer(mContext, 1800);
        assertTrue(SleepTimerUtils.isSleepTimerActive(mContext));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 1800 s is 1800000 ms after now, with a 1 s tolerance.
        assertEquals(now + 1800 * 1000L, alarm.triggerAtTime, 1000);
        // Robolectric does not fire alarms, so the test starts the alarm's saved intent itself, as
        // the alarm would, and delivers it.
        mContext.startService(shadowOf(alarm.operation).getSavedIntent());
        mDriver.deliver();
        assertTrue(PlaybackService.isPaused());

        SleepTimerUtils.cancelSleepTimer(mContext);
        // Cancelling clears the active flag and removes the alarm.
        assertFalse(SleepTimerUtils.isSleepTimerActive(mContext));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
