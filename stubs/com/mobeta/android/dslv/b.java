/*
 * A small working replacement for DragSortListView's cursor adapter (short name b; the library
 * is not served by a registry): a CursorAdapter that shows the cursor's rows in the order that
 * drops have given them, until a new cursor comes.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public abstract class b extends CursorAdapter {

    /** List position to cursor position, for the rows that moved. */
    private final SparseIntArray mListMapping = new SparseIntArray();

    public b(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    private int cursorPosition(int position) {
        return mListMapping.get(position, position);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(cursorPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(cursorPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(cursorPosition(position), convertView, parent);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        mListMapping.clear();
        return super.swapCursor(newCursor);
    }

    /** Moves the row at list position from to list position to. */
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        int moved = cursorPosition(from);
        if (from < to) {
            for (int i = from; i < to; i++) {
                mListMapping.put(i, cursorPosition(i + 1));
            }
        } else {
            for (int i = from; i > to; i--) {
                mListMapping.put(i, cursorPosition(i - 1));
            }
        }
        mListMapping.put(to, moved);
        for (int i = mListMapping.size() - 1; i >= 0; i--) {
            if (mListMapping.keyAt(i) == mListMapping.valueAt(i)) {
                mListMapping.removeAt(i);
            }
        }
        notifyDataSetChanged();
    }
}
