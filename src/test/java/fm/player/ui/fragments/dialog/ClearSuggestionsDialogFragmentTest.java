/*
 * Seeds one subscribed series through the content provider, shows ClearSuggestionsDialogFragment
 * in a FragmentActivity, clicks its positive button and waits until no subscribed series remain.
 * subscribedCount is the only check on the result, and the test polls it while it drains the main
 * looper.
 */
package fm.player.ui.fragments.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fm.player.TestEnv;
import fm.player.data.providers.ApiContract;

/**
 * One of the app's dialogs built on MaterialDialog, shown and clicked: OK clears the user's
 * subscriptions through the dialog's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearSuggestionsDialogFragmentTest {

    @Test
    public void okClearsTheSubscriptions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestEnv.setUp(app);
        ContentValues series = new ContentValues();
        series.put("series_id", "1001");
        series.put("series_title", "Byte Sized");
        // Stored as a boolean, which SQLite keeps as 1; this is why subscribedCount matches on the
        // string "1".
        series.put("series_is_subscribed", true);
        app.getContentResolver().insert(ApiContract.Series.getSeriesUri(), series);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClearSuggestionsDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "clear");
        // Idling the main looper lets the show transaction commit, so the fragment can be found by
        // its tag and its dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ((ClearSuggestionsDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("clear")).getDialog();
        assertTrue(dialog.isShowing());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Clearing may finish after the click returns, so the test polls for up to five seconds,
        // draining the main looper and sleeping 20 ms between checks; if time runs out, the final
        // assert reports the count still left.
        long end = System.currentTimeMillis() + 5000;
        while (subscribedCount(app) > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, subscribedCount(app));
    }

    private static int subscribedCount(Context app) {
        // Projects only the id, because only the number of matching rows is used.
        Cursor cursor = app.getContentResolver().query(ApiContract.Series.getSeriesUri(), new String[]{"series_id"},
                "series_is_subscribed=?", new String[]{"1"}, null);
        int count = cursor.getCount();
        // Closed before returning, since the polling loop calls this method many times.
        cursor.close();
        return count;
    }
}
