/*
 * A plain stand-in for Samsung's rich-notification SDK (a primary template, short name b): a is its image.
 */
package com.samsung.android.sdk.richnotification.b;

import com.samsung.android.sdk.richnotification.e;

public abstract class b {
    public e a;
}
