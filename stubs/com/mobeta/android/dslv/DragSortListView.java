/*
 * A small working replacement for DragSortListView (the library is not served by a registry): a
 * ListView whose rows, while dragging is on, can be picked up with a long press and dropped on
 * another row; the drop goes to drop(from, to) of the app's adapter, behind the headers' wrapper.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

    private boolean mDragEnabled;
    private int mDragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mDragEnabled) {
                    return false;
                }
                mDragFrom = position;
                return true;
            }
        });
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            mDragFrom = INVALID_POSITION;
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) event.getX(), (int) event.getY());
            int from = mDragFrom;
            mDragFrom = INVALID_POSITION;
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            int headers = getHeaderViewsCount();
            // a header or footer is not dragged; a drop on one lands on the nearest row
            if (to != INVALID_POSITION && adapter instanceof b && from >= headers && from - headers < adapter.getCount()) {
                ((b) adapter).drop(from - headers, Math.min(Math.max(to - headers, 0), adapter.getCount() - 1));
            }
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDragFrom = INVALID_POSITION;
            return true;
        }
        return true;
    }
}
