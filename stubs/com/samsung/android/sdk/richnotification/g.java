/*
 * A plain stand-in for Samsung's rich-notification SDK (the notification manager, short name g): no
 * Samsung device is here, so notify sends nothing.
 */
package com.samsung.android.sdk.richnotification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class g {

    public final Context a;
    public boolean c;
    public b d;

    public g(Context context) {
        a = context;
    }

    /** Shows a notification on a connected Samsung device. */
    public void a(f notification) {
    }

    public static final class b extends Handler {
        public b(Context context, Looper looper, byte unused) {
            super(looper);
        }
    }
}
