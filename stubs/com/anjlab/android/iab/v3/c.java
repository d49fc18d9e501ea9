/*
 * A plain stand-in for in-app billing (anjlab's android-inapp-billing-v3, which no registry serves): the billing processor under its short name c.
 * There is no store here, so it answers unpaid: it initialises with nothing owned, lists no
 * products and starts no purchase. Only a test's own call to putPurchase records a purchase.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class c {

    /** The request code of the purchase flow. */
    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    /** The error of a purchase that the store cannot start. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** The billing callbacks. */
    public interface b {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final BillingCache sProducts = new BillingCache();
    private static final BillingCache sSubscriptions = new BillingCache();

    /** Owned products. */
    public final BillingCache b = sProducts;
    /** Owned subscriptions. */
    public final BillingCache c_3 = sSubscriptions;

    private b mHandler;

    public c(Context context, String licenseKey, String merchantId, b handler) {
        mHandler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onBillingInitialized();
                }
            }
        });
    }

    /** Records a purchase; for tests only. */
    public static void putPurchase(boolean subscription, TransactionDetails details) {
        (subscription ? sSubscriptions : sProducts).put(details);
    }

    /** Forgets every purchase; for tests only. */
    public static void clearPurchases() {
        sProducts.clear();
        sSubscriptions.clear();
    }

    /** Whether the billing service is there. */
    public static boolean a(Context context) {
        // Always true, unlike the library, which checks whether the Play Store billing service can
        // be bound before answering.
        return true;
    }

    /** Releases the processor. */
    public void b() {
        mHandler = null;
    }

    /** Handles the result of the purchase flow. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        // Only the request code is compared; unlike the library, the result intent is never read
        // and onProductPurchased is never called.
        return requestCode == PURCHASE_FLOW_REQUEST_CODE;
    }

    /** Loads the owned purchases from the store: there is none to ask. */
    public boolean d() {
        return false;
    }

    /** Whether the subscription is owned. */
    public boolean a(String productId) {
        return c_3.get(productId) != null;
    }

    /** The listing of a subscription: the store lists none. */
    public SkuDetails b(String productId) {
        return null;
    }

    /** The transaction of an owned subscription. */
    public TransactionDetails c(String productId) {
        return c_3.get(productId);
    }

    /** Starts buying a subscription: no store can take it. */
    public boolean a(Activity activity, String productId, String developerPayload) {
        if (mHandler != null) {
            // Reports billing as unavailable instead of opening the store's purchase screen as the
            // library does.
            mHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
        return false;
    }
}
