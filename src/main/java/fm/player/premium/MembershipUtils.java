/*
 * Sends a purchase to the server on a new background thread, saves the membership the server
 * returns, and announces the outcome as a BillingVerification event for main-thread subscribers.
 */
package fm.player.premium;

import android.content.Context;

import com.anjlab.android.iab.v3.TransactionDetails;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.Membership;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

public class MembershipUtils {

    private static final String TAG = "MembershipUtils";

    public static void uploadMemberships(final Context context, final TransactionDetails details, final boolean showWarning) {
        // A null details returns before any thread or event, so no failure dialog appears even
        // when showWarning is true.
        if (details == null) {
            Alog.addLogMessage(TAG, "TransactionDetails is null");
            return;
        }

        final String purchaseToken = details.e.c.g;
        final String devPayload = details.e.c.f;
        final String productId = details.e.c.c;

        Alog.v(TAG, "uploadMemberships: " + "\nproductId: " + productId + "\ndevPayload: " + devPayload + "\npurchaseToken: " + purchaseToken);

        // The thread holds only the application context, so a finishing activity is not kept alive
        // by a slow request.
        final Context applicationContext = context.getApplicationContext();

        new Thread() {
            public void run() {
                // The network call runs here, off the main thread; a null result is treated as a
                // failed verification.
                final Membership membership = new PlayerFmApiImpl(applicationContext).createMembership(productId, purchaseToken, devPayload);
                if (membership !=
                        null)
                {
                    // The membership is saved before the event is posted, so subscribers that
                    // reread Settings see the new plan.
                    PrefUtils.setHistoryUploaded(applicationContext, false);
                    Settings.getInstance(applicationContext).setMembership(membership);
                    Settings.getInstance(applicationContext).save();
                    Alog.addLogMessageError(TAG, "membership uploaded");
                    de.greenrobot.event.EventBus.getDefault().post(new Events.BillingVerification(true, details));
                } else {

                    // showWarning only gates the failure event; success is announced regardless.
                    if (showWarning) {
                        de.greenrobot.event.EventBus.getDefault().post(new Events.BillingVerification(false, details));
                    }

                    Alog.addLogMessageError(TAG, "Failed to verify subscription");
                    Alog.addLogMessageError(TAG, details.toString());
                }
            }
        }.start();
    }

}
