/*
 * A small working replacement for MaterialProgressBar's theme helper (the library is not served by
 * a registry): resolves a colour attribute of the context's theme.
 */
package me.zhanghai.android.materialprogressbar.internal;

import android.content.Context;
import android.content.res.TypedArray;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static int getColorFromAttrRes(int attrRes, Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attrRes});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
