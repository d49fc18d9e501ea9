/*
 * A plain stand-in for Samsung's rich-notification SDK (a button action, short name a_2).
 */
package com.samsung.android.sdk.richnotification.a;

import android.content.Intent;

import com.samsung.android.sdk.richnotification.d;
import com.samsung.android.sdk.richnotification.e;

public class a_2 extends d {

    public final String label;
    /** The intent that the action sends. */
    public Intent a;
    /** The label shown. */
    public String b;
    /** The icon. */
    public e c;

    public a_2(String label) {
        this.label = label;
    }
}
