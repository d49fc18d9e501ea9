/*
 * Robolectric tests that connect a real MediaBrowser to AutoMediaBrowserService in the same
 * process. setUp adds one episode to play later, runs the playlist service on the intents this
 * produces so the provider holds the list, then creates the service and routes bind requests to
 * its binder. One test browses the root and the play-later list and plays the episode through the
 * session callback. The other checks which package and uid get a root. tearDown destroys the
 * driver and service and resets Settings, so tests share no state.
 */
package fm.player.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.browse.MediaBrowser.MediaItem;
import android.os.Process;
import android.service.media.MediaBrowserService;

import fm.player.TestEnv;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.playback.MediaSessionCallbackApi21;
import fm.player.playback.PlaybackDriver;
import fm.player.playback.PlaybackService;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.channels.playlists.PlaylistsIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Car media browser: a car's media browser connects to AutoMediaBrowserService, browses the
 * root and the play-later list from the provider, and plays an episode through the shared media
 * session; another app is refused the root.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoMediaBrowserServiceTest {

    private Context mContext;
    private PlaybackDriver mDriver;
    private ServiceController<AutoMediaBrowserService> mService;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Settings.reset();
        PlaybackDriver.online(mContext);
        PlaybackDriver.storeSeries(mContext);
        mDriver = new PlaybackDriver();

        // Runs each queued intent through PlaylistsIntentService so the play-later row exists
        // before the service is built; clearing the list leaves later checks starting empty.
        EpisodeUtils.addPlayLater(mContext, "102", "Episode view", "s1");
        mDriver.deliver();
        for (Intent intent : mDriver.others) {
            TestEnv.runService(PlaylistsIntentService.class, intent);
        }
        mDriver.others.clear();

        mService = Robolectric.buildService(AutoMediaBrowserService.class).create();
        ComponentName component = new ComponentName(mContext, AutoMediaBrowserService.class);
        // A bind request for this component gets the created service's binder, so connect reaches
        // it without a real service process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component,
                mService.get().onBind(new Intent(MediaBrowserService.SERVICE_INTERFACE)));
        // Maps this app's uid to its own package, so the package check on the test's own
        // connection matches.
        shadowOf(mContext.getPackageManager()).setPackagesForUid(Process.myUid(), mContext.getPackageName());
    }

    @After
    public void tearDown() {
        mDriver.destroy();
        mService.destroy();
        Settings.reset();
    }

    private static List<String> titles(List<MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaItem item : items) {
            // Appends "/" to items that cannot be played, so one string checks both titles and
            // kinds, as in "[Play Later/, Downloads/]".
            titles.add(item.getDescription().getTitle() + (item.isPlayable() ? "" : "/"));
        }
        return titles;
    }

    @Test
    public void carBrowsesPlayLaterAndPlaysAnEpisode() throws Exception {
        // A one-element array lets the callback reach the browser, which is assigned only after
        // the callback is built.
        final MediaBrowser[] browser = new MediaBrowser[1];
        final List<MediaItem> root = new ArrayList<>();
        final List<MediaItem> playLater = new ArrayList<>();
        browser[0] = new MediaBrowser(mContext, new ComponentName(mContext, AutoMediaBrowserService.class),
                new MediaBrowser.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        browser[0].subscribe(browser[0].getRoot(), new MediaBrowser.SubscriptionCallback() {
                            @Override
                            public void onChildrenLoaded(String parentId, List<MediaItem> children) {
                                root.addAll(children);
                            }
                        });
                    }
                }, null);
        browser[0].connect();
        // Waits through the driver until the root's children arrive.
        mDriver.until(() -> !root.isEmpty());
        assertEquals(MediaIDHelper.MEDIA_ID_ROOT, browser[0].getRoot());
        assertEquals("[Play Later/, Downloads/]", titles(root).toString());

        // The first root child is Play Later, as the assertion above shows.
        browser[0].subscribe(root.get(0).getMediaId(), new MediaBrowser.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaItem> children) {
                playLater.addAll(children);
            }
        });
        mDriver.until(() -> !playLater.isEmpty());
        assertEquals("[Episode 102]", titles(playLater).toString());

        // the car picks the episode: the media session hands the pick to the app's session callback
        new MediaSessionCallbackApi21(mContext).onPlayFromMediaId(playLater.get(0).getMediaId(), null);
        mDriver.until(() -> PlaybackService.isPlaying());
        assertEquals("102", PlaybackService.getPlayingEpisodeId());
        // The playing channel is the play-later URI, so playback started from the car keeps the
        // list it came from.
        assertEquals(ApiContract.Channels.getPlayLaterUri(), PlaybackService.getPlayingChannel());
    }

    /** Connects as the given package and uid; true when the browser gets the root. */
    private boolean connectsAs(final String packageName, int uid) throws Exception {
        // Together these make the bind call appear to come from the given uid, owning the given
        // package.
        shadowOf(mContext.getPackageManager()).setPackagesForUid(uid, packageName);
        ShadowBinder.setCallingUid(uid);
        // The wrapper reports the given package name, which MediaBrowser sends to the service as
        // the caller's package.
        Context caller = new ContextWrapper(mContext) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        // Stays null until one of the callbacks fires; the wait below ends on either result.
        final Boolean[] connected = new Boolean[1];
        MediaBrowser browser = new MediaBrowser(caller, new ComponentName(mContext, AutoMediaBrowserService.class),
                new MediaBrowser.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected[0] = true;
                    }

                    @Override
                    public void onConnectionFailed() {
                        connected[0] = false;
                    }
                }, null);
        browser.connect();
        mDriver.until(() -> connected[0] != null);
        browser.disconnect();
        return connected[0];
    }

    @Test
    public void anotherAppIsRefusedTheRootAndTheCarIsServed() throws Exception {
        // A foreign package under a uid that is not this app's is refused the root.
        assertFalse(connectsAs("com.example.reader", Process.myUid() + 1));
        // The car's package is served even under a uid that is not this app's.
        assertTrue(connectsAs("com.google.android.projection.gearhead", Process.myUid() + 2));
    }
}
