/*
 * Checks subscribing series 1001 into two custom categories and out again with
 * SubscribeUnsubscribeSerieTask. setUp stores two custom channels and the series as fetched. run
 * executes the task, blocks on its result and idles the main looper. state reads four values from
 * the series, series settings and subscriptions tables so each step can be compared as one array
 * string.
 */
package fm.player.ui.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.providers.ApiContract;
import fm.player.ui.utils.SeriesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Subscribing a series into categories and taking it out again: the series stays subscribed while
 * any category holds it, and its settings go with the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeUnsubscribeSerieTaskTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mApp);
        // Two channels marked as custom subscriptions give the task categories c1 and c2 to put
        // the series in.
        for (String[] category : new String[][]{{"c1", "Science"}, {"c2", "Weekend"}}) {
            ContentValues channel = new ContentValues();
            channel.put("channel_id", category[0]);
            channel.put("channel_title", category[1]);
            channel.put("channel_is_custom_subscription", true);
            mApp.getContentResolver().insert(ApiContract.Channels.getChannelsUri(), channel);
        }
        // the series as a search result stores it
        SeriesUtils.insertSeriesIntoDb(mApp, new PlayerFmApiImpl(mApp).getSeries("1001", false));
    }

    private void run(boolean subscribe, String channelId) throws Exception {
        SubscribeUnsubscribeSerieTask task = new SubscribeUnsubscribeSerieTask(mApp, "1001", subscribe, channelId, null, "test");
        task.execute();
        // Blocks for the background work and fails after 10 s; the idle that follows runs the
        // task's completion on the main thread.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** {series_is_subscribed, series_subscribed_count, settings rows, subscription rows} */
    private int[] state() {
        // Slots follow the doc comment above; assertTrue fails the test if the series row is
        // missing.
        int[] state = new int[4];
        Cursor c = mApp.getContentResolver().query(ApiContract.Series.getSeriesUri("1001"),
                new String[]{"series_is_subscribed", "series_subscribed_count"}, null, null, null);
        assertTrue(c.moveToFirst());
        state[0] = c.getInt(0);
        state[1] = c.getInt(1);
        c.close();
        c = mApp.getContentResolver().query(ApiContract.SeriesSettings.getSeriesSettingsUri(), null,
                "series_settings_series_id=?", new String[]{"1001"}, null);
        state[2] = c.getCount();
        c.close();
        c = mApp.getContentResolver().query(ApiContract.Subscriptions.getSubscriptionsUri(), null,
                "series_id=?", new String[]{"1001"}, null);
        state[3] = c.getCount();
        c.close();
        return state;
    }

    @Test
    public void theSeriesStaysSubscribedUntilItsLastCategoryGoes() throws Exception {
        run(true, "c1");
        run(true, "c2");
        // After both categories: subscribed, a count of 2, one settings row and one subscription
        // row per category.
        assertEquals("[1, 2, 1, 2]", java.util.Arrays.toString(state()));

        run(false, "c1");
        // Leaving c1 keeps the series subscribed through c2; only the count and the subscription
        // rows drop to 1, and the settings row stays.
        assertEquals("[1, 1, 1, 1]", java.util.Arrays.toString(state()));

        // no category given: out of every one that holds it
        run(false, null);
        // Once out of the last category every value is 0, the settings row included.
        assertEquals("[0, 0, 0, 0]", java.util.Arrays.toString(state()));
    }
}
