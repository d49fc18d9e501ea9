/*
 * A small working replacement for Android-ObservableScrollView's ObservableRecyclerView (the
 * library is not served by a registry): a RecyclerView that tells its callbacks how far it has
 * scrolled and when a touch goes down and up.
 */
package com.github.ksoichiro.android.observablescrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ObservableRecyclerView extends RecyclerView {

    private ObservableScrollViewCallbacks mCallbacks;
    private int mScrollY;
    private int mLastDy;
    private boolean mDragging;
    private boolean mFirstScroll;

    public ObservableRecyclerView(Context context) {
        this(context, null);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public int getCurrentScrollY() {
        return mScrollY;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The scroll position here is a running sum of the dy values RecyclerView reports, unlike
        // the library, which works it out from the child views' positions.
        mScrollY += dy;
        if (dy != 0) {
            mLastDy = dy;
        }
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        }
        mFirstScroll = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCallbacks != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = true;
                    mFirstScroll = true;
                    mLastDy = 0;
                    mCallbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    mCallbacks.onUpOrCancelMotionEvent(mLastDy > 0 ? 1 : mLastDy < 0 ? 2 : 0);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
