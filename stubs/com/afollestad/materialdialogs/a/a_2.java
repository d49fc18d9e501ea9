/*
 * A small working replacement for material-dialogs' colour helper (short name a_2 in package a):
 * resolves a colour attribute of the context's theme.
 */
package com.afollestad.materialdialogs.a;

import android.content.Context;
import android.content.res.TypedArray;

public class a_2 {

    public static int a(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
