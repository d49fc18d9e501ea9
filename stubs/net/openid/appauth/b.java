/*
 * A plain stand-in for AppAuth sign-in (scope list helper, short name b).
 */
package net.openid.appauth;

import android.text.TextUtils;

public final class b {

    private b() {
    }

    /** The strings joined by spaces. */
    public static String a(Iterable<String> strings) {
        return TextUtils.join(" ", strings);
    }
}
