package fm.player.importing;

import static org.junit.Assert.assertEquals;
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

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.providers.ApiContract;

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

    @Test
    public void opmlFileImportShowsFoundAndNotFoundFeeds() throws Exception {
        File opml = mTmp.newFile("subscriptions.opml");
        Files.write(opml.toPath(), ("<?xml version=\"1.0\"?>\n<opml version=\"1.0\"><body>\n"
                + "<outline text=\"Brief\" type=\"rss\" xmlUrl=\"https://feeds.example.org/morning-brief.xml\"/>\n"
                + "<outline text=\"Gone\" type=\"rss\" xmlUrl=\"https://feeds.example.org/gone.xml\"/>\n"
                + "</body></opml>\n").getBytes(StandardCharsets.UTF_8));

        Intent intent = new Intent(mContext, ImportYourFeedsActivity.class);
        intent.putExtra("fm.player.EXTRAS_ARG_IMPORT_FEED_FILE_PATH", opml.getAbsolutePath());
        ActivityController<ImportYourFeedsActivity> controller = Robolectric.buildActivity(ImportYourFeedsActivity.class, intent).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);

        String found = mContext.getString(R.string.import_your_feeds_tab_found).replace("{series_count}", "1");
        long end = System.currentTimeMillis() + 20000;
        while (!found.equals(String.valueOf(pager.getAdapter().getPageTitle(0))) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(found, String.valueOf(pager.getAdapter().getPageTitle(0)));
        assertEquals(mContext.getString(R.string.import_your_feeds_tab2_not_found_count).replace("{feeds_count}", "1"),
                String.valueOf(pager.getAdapter().getPageTitle(1)));

        Cursor c = mContext.getContentResolver().query(ApiContract.Series.getSeriesUri("1002"), new String[]{"series_title"},
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("The Morning Brief", c.getString(0));
        c.close();
    }
}
