/*
 * A plain stand-in for in-app billing (anjlab's android-inapp-billing-v3, which no registry serves): the billing processor under its own name, the
 * same as c.
 */
package com.anjlab.android.iab.v3;

import android.content.Context;

public class BillingProcessor extends c {

    public interface IBillingHandler extends c.b {
    }

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        super(context, licenseKey, merchantId, handler);
    }
}
