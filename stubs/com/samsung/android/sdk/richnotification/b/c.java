/*
 * A plain stand-in for Samsung's rich-notification SDK (a secondary template, short name c).
 */
package com.samsung.android.sdk.richnotification.b;

public abstract class c {
}
