/*
 * Opens a link the way the system would: the VIEW and BROWSABLE intent must resolve through the
 * manifest to ParseDeepLinkActivity alone. That activity is then run, and the main looper is idled
 * until it finishes. Tests then inspect the activities it started, newest first, and the rows it
 * stored through the content provider. The tests cover series and episode links, a pre-stored
 * downloaded episode and a link that resolves to nothing.
 */
package fm.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;

import fm.player.TestEnv;
import fm.player.data.providers.ApiContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A link that the manifest routes to the app is resolved through the API and opens its
 * screen; a link that resolves to nothing is shown as a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest {

    /**
     * The Robolectric application, fetched again for each test.
     */
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    /**
     * Polls the condition every 20 ms, running main-looper tasks between checks. It throws
     * AssertionError after 10 seconds, and returns at once when the condition already holds.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the link as Android would: the activity that the manifest's filters resolve it to. */
    private ShadowActivity open(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = mContext.getPackageManager().queryIntentActivities(view, 0);
        // Exactly one handler, because with a second matching activity Android would offer a
        // chooser instead of opening the app.
        assertEquals(1, handlers.size());
        assertEquals(ParseDeepLinkActivity.class.getName(), handlers.get(0).activityInfo.name);
        final Activity activity = Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup().get();
        // The activity finishes once it has handled the link, so that is the signal to inspect it.
        idleUntil(activity::isFinishing);
        return shadowOf(activity);
    }

    @Test
    public void seriesAndEpisodeLinksOpenTheirScreens() throws Exception {
        ShadowActivity series = open("https://podcasts.example/series/byte-sized");
        Intent next = series.getNextStartedActivity();
        // A series link opens the series screen.
        assertEquals(SeriesDetailActivity.class.getName(), next.getComponent().getClassName());
        // Resolving the link also stored the series as id 1001 with its title.
        Cursor stored = mContext.getContentResolver().query(ApiContract.Series.getSeriesUri("1001"),
                new String[]{"series_title"}, null, null, null);
        assertNotNull(stored);
        assertTrue(stored.moveToFirst());
        assertEquals("Byte Sized", stored.getString(0));
        stored.close();

        ShadowActivity episode = open("https://podcasts.example/series/byte-sized/5002");
        assertEquals(EpisodeDetailActivity.class.getName(), episode.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEpisodeLinkKeepsTheDownloadStateOfTheStoredEpisode() throws Exception {
        // The series and the episode are stored first, with a download state, so the test can
        // check whether resolving the link overwrites that state.
        ContentValues series = new ContentValues();
        series.put("series_id", "1001");
        mContext.getContentResolver().insert(ApiContract.Series.getSeriesUri(), series);
        ContentValues episode = new ContentValues();
        episode.put("episode_id", "5002");
        episode.put("episode_series_id", "1001");
        episode.put("episode_state_id", 3);
        mContext.getContentResolver().insert(ApiContract.Episodes.getEpisodesUri(), episode);

        open("https://podcasts.example/series/byte-sized/5002");
        Cursor stored = mContext.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_state_id", "episode_title"}, "episode_id='5002'", null, null);
        assertTrue(stored.moveToFirst());
        // The state written before the link was opened survives, and the title shows the row was
        // filled from the API.
        assertEquals(3, stored.getInt(0));
        assertNotNull(stored.getString(1));
        stored.close();
    }

    @Test
    public void linkThatResolvesToNothingOpensAsAWebPage() throws Exception {
        ShadowActivity link = open("https://podcasts.example/about/team");
        // the main screen goes first, under the page (the last started comes out first)
        Intent web = link.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The unresolved link is passed to WebActivity unchanged, under the htmlFileUrl extra.
        assertEquals("https://podcasts.example/about/team", web.getStringExtra("htmlFileUrl"));
        assertEquals(MainActivity.class.getName(), link.getNextStartedActivity().getComponent().getClassName());
    }
}
