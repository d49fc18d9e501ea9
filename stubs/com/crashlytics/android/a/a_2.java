/*
 * A plain stand-in for Crashlytics' answers kit (short name a_2).
 */
package com.crashlytics.android.a;

public class a_2 extends io.fabric.sdk.android.Kit {
}
