/*
 * A small working replacement for DragSortListView (the library is not served by a registry): a
 * ListView whose rows, while dragging is on, are picked up by a touch going down on the row's drag
 * handle (the view whose id the layout gives in the drag_handle_id attribute); the row follows the
 * finger, and lifting the finger drops it on the row under it: the drop goes to drop(from, to) of
 * the app's adapter, behind the headers' wrapper.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

    private boolean mDragEnabled;
    private int mDragFrom = INVALID_POSITION;
    private int mDragHandleId;
    private View mDragView;
    private float mDownY;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("drag_handle_id".equals(attrs.getAttributeName(i))) {
                mDragHandleId = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            endDrag();
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** A touch going down on a shown row's handle starts a drag; the list then takes the gesture. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mDragEnabled && mDragHandleId != 0 && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            View handle = row == null ? null : row.findViewById(mDragHandleId);
            if (handle != null && handle.isShown()) {
                Rect bounds = new Rect();
                handle.getDrawingRect(bounds);
                offsetDescendantRectToMyCoords(handle, bounds);
                if (bounds.contains((int) event.getX(), (int) event.getY())) {
                    mDragFrom = position;
                    mDragView = row;
                    mDownY = event.getY();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Only the row's own view moves, and the list does not scroll while dragging, unlike
            // the library, which floats a copy of the row and scrolls the list when the finger
            // nears an edge.
            mDragView.setTranslationY(event.getY() - mDownY);
        } else if (action == MotionEvent.ACTION_UP) {
            int from = mDragFrom;
            endDrag();
            int to = pointToPosition((int) event.getX(), (int) event.getY());
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            int headers = getHeaderViewsCount();
            // a header or footer is not dragged; a drop on one lands on the nearest row
            if (to != INVALID_POSITION && adapter instanceof b && from >= headers && from - headers < adapter.getCount()) {
                ((b) adapter).drop(from - headers, Math.min(Math.max(to - headers, 0), adapter.getCount() - 1));
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
        return true;
    }

    private void endDrag() {
        mDragFrom = INVALID_POSITION;
        if (mDragView != null) {
            mDragView.setTranslationY(0);
            mDragView = null;
        }
    }
}
