/*
 * A plain stand-in for the Cast companion library (its route controller dialog, short name a_2).
 */
package com.google.android.libraries.cast.companionlibrary.cast.dialog.video;

import android.content.Context;

public class a_2 extends android.support.v7.app.n {

    public a_2(Context context) {
        super(context);
    }
}
