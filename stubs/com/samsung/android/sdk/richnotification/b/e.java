/*
 * A plain stand-in for Samsung's rich-notification SDK (image helpers, short name e).
 */
package com.samsung.android.sdk.richnotification.b;

import android.graphics.Bitmap;

public final class e {

    private e() {
    }

    /** Sets the compression an image is sent with. */
    public static void a(com.samsung.android.sdk.richnotification.e image, Bitmap.CompressFormat format) {
    }
}
