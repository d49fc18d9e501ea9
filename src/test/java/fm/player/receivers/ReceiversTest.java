/*
 * Sends system broadcasts to the application and inspects what the receivers scheduled or started,
 * using Robolectric's alarm manager and its queue of started services. setUp reports an active
 * Wi-Fi connection, so code that depends on the network sees the device online. broadcast drains
 * the main looper after each send, so receivers have run before the checks. alarmsFor picks
 * scheduled alarms by the action of their saved intent. startedServices empties the
 * started-service queue, so one call discards earlier starts and the next call returns only new
 * ones.
 */
package fm.player.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import fm.player.App;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.downloads.downloadmanager.DownloadService;
import fm.player.sync.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The receivers as the manifest registers them: boot, connectivity changes and the delayed check
 * that they schedule, and the headset's media buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application mContext;
    private AlarmManager mAlarms;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Settings.reset();
        mAlarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available Wi-Fi network with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        Settings.reset();
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(String action) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mAlarms).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped because they have no saved intent to
            // read.
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(mContext).getNextStartedService()) != null) {
            // Entries take the form ".sync.SyncService fm.player.ACTION_SYNCHRONIZE_APP", the
            // short class name followed by the action, which is what the tests compare.
            started.add(intent.getComponent().getShortClassName() + " " + intent.getAction());
        }
        return started;
    }

    @Test
    public void bootSchedulesTheSyncTenMinutesLater() {
        // Taken before the broadcast, so the trigger time minus before is at least the scheduled
        // delay.
        long before = System.currentTimeMillis();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        List<ShadowAlarmManager.ScheduledAlarm> sync = alarmsFor("fm.player.ACTION_SYNCHRONIZE_APP");
        assertEquals(1, sync.size());
        Intent target = shadowOf(sync.get(0).operation).getSavedIntent();
        assertEquals(SyncService.class.getName(), target.getComponent().getClassName());
        long delay = sync.get(0).getTriggerAtMs() - before;
        // Ten minutes is 600000 ms, and the upper bound of 605000 leaves 5 s for the test's own
        // run time.
        assertTrue(String.valueOf(delay), delay >= 600000 && delay < 605000);
    }

    @Test
    public void networkChangesAreDebouncedIntoOneCheckThatSyncsWhenDueElseDownloads() throws Exception {
        long before = System.currentTimeMillis();
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two changes in a row must still leave exactly one delayed alarm.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        List<ShadowAlarmManager.ScheduledAlarm> delayed = alarmsFor(NetworkReceiver.DelayedNetworkReceiver.ACTION);
        assertEquals(1, delayed.size());
        long delay = delayed.get(0).getTriggerAtMs() - before;
        // The delay must fall between 30 and 95 seconds after the first broadcast.
        assertTrue(String.valueOf(delay), delay >= 30000 && delay < 95000);
        PendingIntent check = delayed.get(0).operation;
        // Discards the services the broadcasts started, so the lists below hold only what the
        // check starts.
        startedServices();

        // last synced two intervals ago: the check uploads and syncs
        Settings.getInstance(mContext).setAutoUpdate(2);
        long interval = Settings.getInstance(mContext).getUpdateInterval();
        // The last sync is set two update intervals back, past due for any positive interval.
        App.getSharedPreferences(mContext).edit().putLong("PREF_LAST_SYNC_TIME", System.currentTimeMillis() - 2 * interval).commit();
        // Sending the saved PendingIntent runs the delayed check at once, without waiting for the
        // alarm.
        check.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The order is checked as well: upload first, then stop services, then sync.
        assertEquals(java.util.Arrays.asList(".sync.SyncService fm.player.ACTION_API_UPLOAD_BATCH",
                ".sync.SyncService fm.player.ACTION_STOP_SERVICES",
                ".sync.SyncService fm.player.ACTION_SYNCHRONIZE_APP"), startedServices());

        // synced a moment ago: the check uploads and only downloads
        App.getSharedPreferences(mContext).edit().putLong("PREF_LAST_SYNC_TIME", System.currentTimeMillis()).commit();
        // The same check after a sync just now: no sync is due, so downloads start instead.
        check.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(".sync.SyncService fm.player.ACTION_API_UPLOAD_BATCH",
                ".downloads.downloadmanager.DownloadService fm.player.ACTION_DOWNLOAD_EPISODES"), startedServices());
    }

    @Test
    public void headsetPreviousKeyGoesToPlayback() {
        // Empties the queue of anything started earlier, so the single entry checked below comes
        // from the key press.
        startedServices();
        long now = SystemClock.uptimeMillis();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
        // Sent as an ordered broadcast, the way the system delivers media buttons. idleFor then
        // runs any work posted for up to one second later.
        mContext.sendOrderedBroadcast(button, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<String> started = startedServices();
        assertEquals(started.toString(), 1, started.size());
        assertTrue(started.get(0), started.get(0).endsWith("fm.player.playback.previous"));
    }
}
