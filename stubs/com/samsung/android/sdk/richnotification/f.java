/*
 * A plain stand-in for Samsung's rich-notification SDK (a rich notification, short name f): its title,
 * texts, icon, templates, actions, alert and popup types.
 */
package com.samsung.android.sdk.richnotification;

import android.content.Context;

import java.util.List;

public final class f {

    public enum a_2 { SILENCE, SOUND }

    public enum b { NORMAL, POPUP }

    /** The templates of a notification. */
    public static final class c {
        com.samsung.android.sdk.richnotification.b.b mPrimary;
        com.samsung.android.sdk.richnotification.b.c mSecondary;

        public static void a(c templates, com.samsung.android.sdk.richnotification.b.b primary) {
            templates.mPrimary = primary;
        }

        public static void a(c templates, com.samsung.android.sdk.richnotification.b.c secondary) {
            templates.mSecondary = secondary;
        }
    }

    public int b;
    public List<d> d;
    public a_2 e;
    public b f_3;
    public String g;
    public String h;
    public String i_2;
    public com.samsung.android.sdk.richnotification.e j;
    public final c k = new c();

    public f(Context context) {
    }
}
