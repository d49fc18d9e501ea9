/*
 * Exercises syncing against the local test server. signUp stores a signed-in user the way the
 * log-in screen does, and subscribeElsewhere posts a subscription straight to the server.
 * runSyncService then feeds every intent queued for SyncService to one instance and waits until
 * its work and the main looper are idle. The first test reads the results from the last-sync
 * preference, the stored subscriptions, the started services, JobScheduler and
 * NotificationManager. The second test checks that a batched change is kept when the upload cannot
 * connect. setUp and tearDown reset Settings so that no signed-in user carries over between tests.
 */
package fm.player.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import fm.player.App;
import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.SignupResult;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.downloads.downloadmanager.DownloadService;
import fm.player.utils.ServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sync with the server: a signed-in user's subscriptions come down through SyncService, the next
 * sync is scheduled, and an automatic sync afterwards posts the new-episode notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * The Robolectric application, fetched again in setUp for each test.
     */
    private Application mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        // Clears stored settings before the test, so a user signed in by an earlier test does not
        // carry over.
        Settings.reset();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as connected Wi-Fi, so code that checks connectivity sees the
        // device online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        // Resets again after the test, so the user stored by signUp does not leak into the next
        // test class.
        Settings.reset();
    }

    /** Signs up through the app's API client and stores the user the way the log-in screen does. */
    private SignupResult signUp(String email) {
        // Any failed or null signup stops the test here, before any sync is tried.
        SignupResult result = new PlayerFmApiImpl(mContext).signup(email, "pw", false);
        assertTrue(result != null && result.isSuccess());
        Settings settings = Settings.getInstance(mContext);
        settings.setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        settings.setUserName(result.getUserName());
        settings.setLoggedInSessionValue(result.getSessionValue(), result.getSessionValueExpire());
        settings.setUserId(result.getUserId());
        // Called once, after every field has been set.
        settings.save();
        return result;
    }

    /** Another device of the same user subscribes on the server. */
    private void subscribeElsewhere(SignupResult user, String seriesId) throws Exception {
        // The subscription goes to the user's prime channel, so a later sync of that user should
        // bring this series down.
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().url() + "/subscriptions.json?channelID="
                + user.getPrimeChannelID() + "&seriesID=" + seriesId).openConnection();
        c.setRequestMethod("POST");
        // The session value from signup identifies the user to the server, so the change counts as
        // made by the same user on another device.
        c.setRequestProperty("Cookie", "pfm-session=" + user.getSessionValue());
        // getResponseCode sends the request. Checking for 200 here makes a rejected subscription
        // fail at once, not later as a missing series after a sync.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Hands every intent started for SyncService to one running instance, as Android would, and waits until it is idle. */
    private void runSyncService() {
        // One instance takes every start with a rising startId, as a running service receives
        // repeated starts on Android.
        ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class).create();
        Intent intent;
        int startId = 1;
        // Peeks before taking, so the loop stops at the first intent for another service and
        // leaves it queued for started(). A SyncService intent queued behind that one is not
        // delivered.
        while ((intent = shadowOf(mContext).peekNextStartedService()) != null
                && SyncService.class.getName().equals(intent.getComponent().getClassName())) {
            controller.withIntent(shadowOf(mContext).getNextStartedService()).startCommand(0, startId++);
        }
        // Waits for the service's background work first, then runs what it posted to the main
        // looper, and only then destroys the instance.
        TestEnv.idleService(SyncService.class);
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
    }

    /** The services started since the last call, by class name. */
    private List<String> started() {
        // Takes intents off the queue, so each call reports only the services started since the
        // queue was last drained.
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(mContext).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private long lastSync() {
        // The stored value is 0 when no sync has finished, so any positive value means one did.
        return App.getSharedPreferences(mContext).getLong("PREF_LAST_SYNC_TIME", 0);
    }

    @Test
    public void signedInSyncBringsSubscriptionsSchedulesNextAndNotifiesNewEpisodes() throws Exception {
        SignupResult user = signUp("ann@example.org");
        subscribeElsewhere(user, "1002");

        // Only queues the sync; runSyncService delivers it.
        ServiceHelper.getInstance(mContext).synchronizeApp(true);
        runSyncService();

        assertTrue(lastSync() > 0);
        assertTrue(QueryHelper.getSubscribedSeriesIds(mContext).contains("1002"));
        // The DownloadService intent is still queued here because runSyncService stops at intents
        // for other services.
        assertTrue("downloads continue after the sync", started().contains(DownloadService.class.getName()));
        JobScheduler jobs = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job under SYNC_JOB_ID shows that the next sync was scheduled through
        // JobScheduler.
        JobInfo job = jobs.getPendingJob(SyncJobService.SYNC_JOB_ID);
        assertNotNull(job);
        assertEquals(SyncJobService.class.getName(), job.getService().getClassName());
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("a sync after a change of user posts no notification", 0, shadowOf(nm).getAllNotifications().size());

        // an automatic sync afterwards brings a series subscribed elsewhere since (an id-only answer)
        // and posts one notification for the subscribed series' new episodes
        subscribeElsewhere(user, "1003");
        // The first sync's time is kept so the second must move it forward. The 5 ms sleep lets
        // the clock pass at least one millisecond between the two stamps.
        long first = lastSync();
        Thread.sleep(5);
        // An explicit intent with the action that the automatic sync uses, aimed at SyncService.
        mContext.startService(new Intent("fm.player.update.conditional", null, mContext, SyncService.class));
        runSyncService();
        assertTrue(lastSync() > first);
        assertTrue(QueryHelper.getSubscribedSeriesIds(mContext).contains("1003"));
        // One notification in all, not one for each series.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void batchedChangesStayQueuedWhenTheServerCannotBeReached() throws Exception {
        // Marks a user as signed in without a session or a save, which is enough for the batch to
        // be queued and uploaded.
        Settings settings = Settings.getInstance(mContext);
        settings.setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        settings.setUserId("1234");
        PlayerFmApiImpl api = new PlayerFmApiImpl(mContext);
        api.addSubscriptionToBatch("c1", "1002", true);
        // a loopback port that nothing listens on: the connection is refused
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // commit() writes synchronously, so the new host is stored before uploadBatch runs.
        App.getSharedPreferences(mContext).edit().putString("KEY_HOST_NAME", "http://127.0.0.1:" + closed.getLocalPort()).commit();

        api.uploadBatch();

        // One row still in the Batch table means the change that failed to upload was kept.
        Cursor batch = mContext.getContentResolver().query(ApiContract.Batch.getBatchUri(), null, null, null, null);
        assertEquals(1, batch.getCount());
        batch.close();
    }
}
