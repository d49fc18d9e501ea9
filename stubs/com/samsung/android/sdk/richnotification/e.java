/*
 * A plain stand-in for Samsung's rich-notification SDK (an image of a notification, short name e).
 */
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.graphics.Bitmap;

public final class e {

    public final String name;
    public Bitmap bitmap;

    public e(Context context, String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }
}
