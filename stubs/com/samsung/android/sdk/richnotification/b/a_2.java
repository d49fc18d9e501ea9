/*
 * A plain stand-in for Samsung's rich-notification SDK (the large header template, short name a_2).
 */
package com.samsung.android.sdk.richnotification.b;

public class a_2 extends b {
}
