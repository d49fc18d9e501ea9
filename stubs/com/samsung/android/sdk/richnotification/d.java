/*
 * A plain stand-in for Samsung's rich-notification SDK (a notification action, short name d; d.b makes
 * the intent that the action sends).
 */
package com.samsung.android.sdk.richnotification;

import android.content.Intent;

public abstract class d {

    public static final class b {
        private b() {
        }

        public static Intent a(Intent intent) {
            return intent;
        }
    }
}
