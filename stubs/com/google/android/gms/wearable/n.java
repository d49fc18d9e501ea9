/*
 * A plain stand-in for Google Play services wearable (Wearable, short name n): a is the data API, c
 * the message API, d the node API, l the client API.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class n {

    public static final d a = new d();
    public static final i c = new i();
    public static final l d = new l();
    public static final Api<Void> l = new Api<>("Wearable.API");

    private n() {
    }
}
