/*
 * A small working replacement for Android-ObservableScrollView's callbacks (the library is not
 * served by a registry): told of scrolling and of touches going down and up.
 */
package com.github.ksoichiro.android.observablescrollview;

/**
 * The scroll state arrives as an int, not as the library's ScrollState enum.
 */
public interface ObservableScrollViewCallbacks {

    /** The view scrolled to scrollY. */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    /** The touch ended; scrollState is 0 stopped, 1 scrolled up, 2 scrolled down. */
    void onUpOrCancelMotionEvent(int scrollState);
}
