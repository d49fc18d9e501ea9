/*
 * A small working replacement for Android-ObservableScrollView's ObservableListView (the library
 * is not served by a registry): the app uses it as a plain ListView.
 */
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * No scroll callbacks can be set on this list, unlike the library's ObservableListView.
 */
public class ObservableListView extends ListView {

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
