/*
 * A plain stand-in for Samsung's rich-notification SDK (the SDK entry, short name c).
 */
package com.samsung.android.sdk.richnotification;

public final class c {
}
