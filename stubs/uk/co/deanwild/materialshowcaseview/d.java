/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a registry): the store of single-use showcases (short name
 * d): a never shown, b shown; c the showcase id, d the context.
 */
package uk.co.deanwild.materialshowcaseview;

import android.content.Context;

/**
 * Keeps no state here, unlike the library, which uses shared preferences.
 */
public class d {

    public static final int a = 0;
    public static final int b = -1;

    public final String c;
    public final Context d;

    public d(Context context, String showcaseId) {
        d = context;
        c = showcaseId;
    }
}
