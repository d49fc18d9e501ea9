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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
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

/**
 * Importing feeds: an OPML file picked from storage goes to the server's import endpoint; the
 * feeds that the server knows come back as series, stored and counted on the "found" tab, the
 * others on the "not found" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportYourFeedsActivityTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Imports an OPML file of the given feeds and of one that the server does not know; waits for the results. */
    private ImportYourFeedsActivity importOpml(String... feeds) throws Exception {
        File opml = mTmp.newFile("subscriptions.opml");
        StringBuilder outlines = new StringBuilder();
        for (String feed : feeds) {
            outlines.append("<outline text=\"A feed\" type=\"rss\" xmlUrl=\"https://feeds.example.org/").append(feed).append("\"/>\n");
        }
        Files.write(opml.toPath(), ("<?xml version=\"1.0\"?>\n<opml version=\"1.0\"><body>\n" + outlines
                + "<outline text=\"Gone\" type=\"rss\" xmlUrl=\"https://feeds.example.org/gone.xml\"/>\n"
                + "</body></opml>\n").getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(mContext, ImportYourFeedsActivity.class);
        intent.putExtra("fm.player.EXTRAS_ARG_IMPORT_FEED_FILE_PATH", opml.getAbsolutePath());
        ActivityController<ImportYourFeedsActivity> controller = Robolectric.buildActivity(ImportYourFeedsActivity.class, intent).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);

        String found = mContext.getString(R.string.import_your_feeds_tab_found).replace("{series_count}", String.valueOf(feeds.length));
        long end = System.currentTimeMillis() + 20000;
        while (!found.equals(String.valueOf(pager.getAdapter().getPageTitle(0))) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(found, String.valueOf(pager.getAdapter().getPageTitle(0)));
        assertEquals(mContext.getString(R.string.import_your_feeds_tab2_not_found_count).replace("{feeds_count}", "1"),
                String.valueOf(pager.getAdapter().getPageTitle(1)));
        return controller.get();
    }

    @Test
    public void opmlFileImportShowsFoundAndNotFoundFeeds() throws Exception {
        importOpml("morning-brief.xml");

        Cursor c = mContext.getContentResolver().query(ApiContract.Series.getSeriesUri("1002"), new String[]{"series_title"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("The Morning Brief", c.getString(0));
        c.close();
    }

    @Test
    public void addAllSubscribesTheFoundSeriesAndTheResultsStayUp() throws Exception {
        SignupResult user = new PlayerFmApiImpl(mContext).signup("imp" + System.nanoTime() + "@example.org", "pw", false);
        Settings settings = Settings.getInstance(mContext);
        settings.setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        settings.setLoggedInSessionValue(user.getSessionValue(), user.getSessionValueExpire());
        settings.setUserId(user.getUserId());
        settings.setUserPrimeChannelId(user.getPrimeChannelID());
        settings.save();
        ImportYourFeedsActivity activity = importOpml("byte-sized.xml", "starlight.xml");

        activity.findViewById(R.id.add_all).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (!(subscribed("1001") && subscribed("1003")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(subscribed("1001") && subscribed("1003"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            ListView list = (ListView) page.getView().findViewById(android.R.id.list);
            assertEquals(page instanceof ImportNotFoundSeriesFragment ? 1 : 2, list.getAdapter().getCount());
        }
    }

    private boolean subscribed(String seriesId) {
        Cursor c = mContext.getContentResolver().query(ApiContract.Series.getSeriesUri(seriesId), new String[]{"series_is_subscribed"},
                null, null, null);
        try {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
    }
}
