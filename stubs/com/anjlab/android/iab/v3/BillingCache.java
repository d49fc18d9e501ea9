/*
 * A plain stand-in for in-app billing (anjlab's android-inapp-billing-v3, which no registry serves): the owned purchases of one kind; d() lists their
 * product ids.
 */
package com.anjlab.android.iab.v3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingCache {

    /**
     * Kept in memory only; the library's cache is stored in shared preferences.
     */
    private final Map<String, TransactionDetails> mPurchases = new LinkedHashMap<>();

    synchronized void put(TransactionDetails details) {
        mPurchases.put(details.e.c.c, details);
    }

    synchronized void clear() {
        mPurchases.clear();
    }

    synchronized TransactionDetails get(String productId) {
        return mPurchases.get(productId);
    }

    public synchronized List<String> d() {
        return new ArrayList<>(mPurchases.keySet());
    }
}
