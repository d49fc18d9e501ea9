/*
 * Runs ImportYourFeedsActivity under Robolectric against the test server that TestEnv.setUp
 * prepares. The import is started either by an OPML or text file, whose path goes in an intent
 * extra, or by a VIEW link with a podcast scheme. importUntil builds the activity and runs the
 * main looper until the ViewPager's tab titles show the expected counts; found and notFound fill
 * the same string resources so titles can be compared exactly. setUp reports a connected Wi-Fi
 * network through the ConnectivityManager shadow before any activity starts. The last test signs
 * up a fresh user, presses add-all and checks subscriptions, list sizes and that background tasks
 * finish.
 */
package fm.player.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.SignupResult;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

/**
 * Importing feeds: an OPML file picked from storage goes to the server's import endpoint; the
 * feeds that the server knows come back as series, stored and counted on the "found" tab, the
 * others on the "not found" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportYourFeedsActivityTest {

    /**
     * Gives each test its own temporary folder, which JUnit deletes afterwards, so the files
     * written by fileImport never carry over between tests.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets an active network of type Wi-Fi in the CONNECTED state, marked available, for every
        // test in this class.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Passing "" gives the title as it reads with no count, which the tests use as "no result yet"
     * or "error result".
     */
    private String found(String count) {
        return mContext.getString(R.string.import_your_feeds_tab_found).replace("{series_count}", count);
    }

    private String notFound(String count) {
        return mContext.getString(R.string.import_your_feeds_tab2_not_found_count).replace("{feeds_count}", count);
    }

    /**
     * String.valueOf turns a null page title into the text "null", so a missing title fails the
     * comparison and does not throw.
     */
    private static String title(ImportYourFeedsActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return String.valueOf(pager.getAdapter().getPageTitle(page));
    }

    /** Starts the import screen and waits (at most 20 s) until the condition holds. */
    private static ImportYourFeedsActivity importUntil(Intent intent, Predicate<ImportYourFeedsActivity> done) throws Exception {
        ImportYourFeedsActivity activity = Robolectric.buildActivity(ImportYourFeedsActivity.class, intent).setup().get();
        // On timeout the loop ends and returns the activity as it is, so the caller's assertEquals
        // reports the mismatch and this method throws nothing.
        long end = System.currentTimeMillis() + 20000;
        while (!done.test(activity) && System.currentTimeMillis() < end) {
            // idle runs main-thread work already posted, such as results handed back from
            // background threads; the 20 ms sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private Intent fileImport(String name, String content) throws Exception {
        // The file is written as UTF-8 into the rule's folder, and its absolute path is sent under
        // the extra key that the activity reads.
        File file = mTmp.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return new Intent(mContext, ImportYourFeedsActivity.class)
                .putExtra("fm.player.EXTRAS_ARG_IMPORT_FEED_FILE_PATH", file.getAbsolutePath());
    }

    @Test
    public void opmlFileImportShowsFoundAndNotFoundFeeds() throws Exception {
        ImportYourFeedsActivity activity = importUntil(fileImport("subscriptions.opml", "<?xml version=\"1.0\"?>\n<opml version=\"1.0\"><body>\n"
                + "<outline text=\"Brief\" type=\"rss\" xmlUrl=\"https://feeds.example.org/morning-brief.xml\"/>\n"
                + "<outline text=\"Gone\" type=\"rss\" xmlUrl=\"https://feeds.example.org/gone.xml\"/>\n"
                + "</body></opml>\n"), a -> found("1").equals(title(a, 0)));
        assertEquals(found("1"), title(activity, 0));
        assertEquals(notFound("1"), title(activity, 1));

        // Series 1002 is the one feed the server knows, and the query shows that the import stored
        // it in the local provider with its server title.
        Cursor c = mContext.getContentResolver().query(ApiContract.Series.getSeriesUri("1002"), new String[]{"series_title"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("The Morning Brief", c.getString(0));
        c.close();
    }

    @Test
    public void aFileWithoutFeedsShowsTheErrorResult() throws Exception {
        // An error leaves the tab titles unchanged, so the wait is on the list getting an adapter,
        // which marks a finished result.
        ImportYourFeedsActivity activity = importUntil(fileImport("notes.txt", "just some notes\n"),
                a -> ((ListView) a.findViewById(android.R.id.list)).getAdapter() != null);
        // the error result leaves the tabs without counts; an empty answer would count 0 and 0
        assertEquals(found(""), title(activity, 0));
        assertEquals(notFound(""), title(activity, 1));
    }

    @Test
    public void podcastSchemeLinksFindTheSameFeed() throws Exception {
        for (String link : new String[]{"itpc://", "pcast://", "feed://", "rss://", "feed:https://"}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link + "feeds.example.org/starlight.xml"));
            // Waits until the found tab shows any count, then the asserts name which link gave a
            // wrong one.
            ImportYourFeedsActivity activity = importUntil(intent, a -> !found("").equals(title(a, 0)));
            assertEquals(link, found("1"), title(activity, 0));
            assertEquals(link, notFound("0"), title(activity, 1));
        }
    }

    @Test
    public void addAllSubscribesTheFoundSeriesAndTheResultsStayUp() throws Exception {
        // The nanoTime in the address gives every run a new account, so sign-up never collides
        // with an account made by an earlier run.
        SignupResult user = new PlayerFmApiImpl(mContext).signup("imp" + System.nanoTime() + "@example.org", "pw", false);
        Settings settings = Settings.getInstance(mContext);
        settings.setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        settings.setLoggedInSessionValue(user.getSessionValue(), user.getSessionValueExpire());
        settings.setUserId(user.getUserId());
        settings.setUserPrimeChannelId(user.getPrimeChannelID());
        // save runs before the activity starts, so the screen sees the logged-in user when it is
        // built.
        settings.save();
        ImportYourFeedsActivity activity = importUntil(fileImport("subscriptions.opml", "<?xml version=\"1.0\"?>\n<opml version=\"1.0\"><body>\n"
                + "<outline text=\"Bytes\" type=\"rss\" xmlUrl=\"https://feeds.example.org/byte-sized.xml\"/>\n"
                + "<outline text=\"Stars\" type=\"rss\" xmlUrl=\"https://feeds.example.org/starlight.xml\"/>\n"
                + "<outline text=\"Gone\" type=\"rss\" xmlUrl=\"https://feeds.example.org/gone.xml\"/>\n"
                + "</body></opml>\n"), a -> found("2").equals(title(a, 0)) && notFound("1").equals(title(a, 1)));

        activity.findViewById(R.id.add_all).performClick();
        long end = System.currentTimeMillis() + 10000;
        // 1001 and 1003 are the two found series; the loop polls until both are subscribed or 10 s
        // pass.
        while (!(TestEnv.subscribed(mContext, "1001") && TestEnv.subscribed(mContext, "1003")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(TestEnv.subscribed(mContext, "1001") && TestEnv.subscribed(mContext, "1003"));
        shadowOf(Looper.getMainLooper()).idle();
        // After add-all the screen stays open with its results.
        assertFalse(activity.isFinishing());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            ListView list = (ListView) page.getView().findViewById(android.R.id.list);
            // The not-found page lists the one unknown feed and the found page the two known
            // series.
            assertEquals(page instanceof ImportNotFoundSeriesFragment ? 1 : 2, list.getAdapter().getCount());
        }
        end = System.currentTimeMillis() + 10000;
        // This wait does not idle the looper; it lets background tasks started by add-all finish
        // so they cannot run into the next test.
        while (!TestEnv.tasksDone() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(TestEnv.tasksDone());
    }

}
