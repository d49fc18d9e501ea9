/*
 * Drives the upgrade screen in Robolectric and checks that, with no paid plan known, nothing is
 * offered and nothing unlocks. The first test opens the screen, checks that both plan rows are
 * hidden, and presses the gold yearly button. The second reports a gold purchase straight to
 * onProductPurchased and waits until the verification-failed dialog is attached. Both tests then
 * read the saved membership, Features.themes and the screen's views. setUp prepares the shared
 * test environment before each test, and tearDown runs after each one, whether it passed or
 * failed.
 */
package fm.player.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c;

import java.util.concurrent.Callable;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.ui.themes.ThemeEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade screen against the billing stand-in, which answers unpaid; premium features
 * stay locked, also when a purchase is reported that the server does not verify.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    @After
    public void tearDown() {
        c.clearPurchases();
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds and runs queued main-looper work
     * between polls. The sleep gives background threads time to post their results. A condition
     * that never holds fails with "timed out" instead of hanging the run.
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

    @Test
    public void unpaidUpgradeScreenOffersNothingAndThemesStayLocked() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class,
                BillingActivity.newIntent(mContext, "test")).setup().get();
        // Runs the messages queued during setup, so any visibility change the activity posts has
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.gold_button_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.platinum_button_container).getVisibility());
        // each plan's buy button is hidden with its row
        assertFalse(activity.findViewById(R.id.subscribe_gold_plan_yearly).isShown());
        assertFalse(activity.findViewById(R.id.subscribe_platinum_plan_yearly).isShown());
        assertFalse(activity.findViewById(R.id.gold_active).getVisibility() == View.VISIBLE);

        // Presses the gold yearly button, then drains the looper so whatever the press queued has
        // run before the membership is read.
        activity.findViewById(R.id.subscribe_gold_plan_yearly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Settings.getInstance(mContext).getUserMembership());
        assertFalse(Features.themes(mContext));

        // A theme editor built afterwards must hide its edit row, which shows the lock holds on
        // other screens and not only in this activity's views.
        ThemeEditorActivity editor = Robolectric.buildActivity(ThemeEditorActivity.class).setup().get();
        assertEquals(View.GONE, editor.findViewById(R.id.theme_edit_row).getVisibility());
    }

    @Test
    public void purchaseThatTheServerDoesNotVerifyUnlocksNothing() throws Exception {
        final BillingActivity activity = Robolectric.buildActivity(BillingActivity.class,
                BillingActivity.newIntent(mContext, "test")).setup().get();
        TransactionDetails details = new TransactionDetails(BillingConstants.SUBSCRIPTION_ID_GOLD_PLAN_YEARLY, "payload", "token");
        c.putPurchase(true, details);
        // Calls the purchase callback directly, as the billing library does after a completed
        // purchase, so the purchase goes on to the server's check.
        activity.onProductPurchased(BillingConstants.SUBSCRIPTION_ID_GOLD_PLAN_YEARLY, details);

        // The dialog appearing marks that verification has finished, so the checks below see the
        // final state and not one taken before the answer.
        idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("BillingVerificationFailedDialogFragment") != null);
        assertNull(Settings.getInstance(mContext).getUserMembership());
        assertFalse(Features.themes(mContext));
        assertFalse(activity.findViewById(R.id.gold_active).getVisibility() == View.VISIBLE);
    }
}
