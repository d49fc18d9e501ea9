/*
 * A plain stand-in for Samsung's rich-notification SDK (the small secondary template, short name d): a
 * image, b title, c subtitle, d text.
 */
package com.samsung.android.sdk.richnotification.b;

import com.samsung.android.sdk.richnotification.e;

public class d extends c {
    public e a;
    public String b;
    public String c;
    public String d;
}
