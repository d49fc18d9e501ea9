/*
 * A plain stand-in for Crashlytics (short name a_2): there is no crash-report service here, so
 * user details and exceptions are dropped.
 */
package com.crashlytics.android;

public class a_2 extends io.fabric.sdk.android.Kit {

    /** Sets the user id. */
    public static void a(String userId) {
    }

    /** Sets the user name. */
    public static void b(String userName) {
    }

    /** Logs a caught exception. */
    public static void a(Throwable throwable) {
    }
}
