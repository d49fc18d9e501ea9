/*
 * A plain stand-in for in-app billing (anjlab's android-inapp-billing-v3, which no registry serves): a product listing; b title, c description, h
 * price text.
 */
package com.anjlab.android.iab.v3;

public final class SkuDetails {

    public final String b;
    public final String c;
    public final String h;

    /**
     * Takes strings; the library's constructor parses JSON.
     */
    public SkuDetails(String title, String description, String priceText) {
        b = title;
        c = description;
        h = priceText;
    }
}
