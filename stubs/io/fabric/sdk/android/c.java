/*
 * A plain stand-in for Fabric (short name c): starting it keeps the kits; none sends anything.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class c {

    private static Kit[] sKits;

    private c() {
    }

    /** Starts Fabric with its kits. */
    public static void a(Context context, Kit... kits) {
        sKits = kits;
    }
}
