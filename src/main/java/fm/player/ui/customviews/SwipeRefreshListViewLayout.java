/*
 * Two SwipeRefreshLayout hooks are changed. onInterceptTouchEvent is filtered by where the gesture
 * began, and canChildScrollUp is answered by a depth-first search for the first AbsListView under
 * this layout. The search runs on every call, so swapping the list, or hiding it to show an empty
 * view, needs no extra wiring.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull to refresh around a layout that holds a list somewhere inside it (beside its empty and
 * loading views). The pull starts only when that list, if shown, is scrolled to its top, and not
 * from the strip along the right edge that setRightIgnoreTouchPadding sets aside.
 */
public class SwipeRefreshListViewLayout extends SwipeRefreshLayout {

    private int mRightIgnoreTouchPadding;
    private boolean mIgnoreGesture;

    public SwipeRefreshListViewLayout(Context context) {
        super(context);
    }

    public SwipeRefreshListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A gesture that starts this close to the right edge (a drag handle's width) never pulls.
     */
    public void setRightIgnoreTouchPadding(int rightIgnoreTouchPadding) {
        mRightIgnoreTouchPadding = rightIgnoreTouchPadding;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided only on the down event, so one choice holds for the whole gesture. With
            // width 1080 and padding 48, a touch starting past x 1032 is ignored.
            mIgnoreGesture = ev.getX() > getWidth() - mRightIgnoreTouchPadding;
        }
        // For an ignored gesture the superclass never sees the events, so it cannot start a pull.
        return !mIgnoreGesture && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp() {
        AbsListView list = findList(this);
        // A hidden or missing list, for example while the empty view shows, falls back to the
        // superclass check.
        if (list != null && list.isShown()) {
            // A negative direction asks whether the list can still scroll up, so the pull starts
            // only when it cannot.
            return list.canScrollList(-1);
        }
        return super.canChildScrollUp();
    }

    private static AbsListView findList(ViewGroup group) {
        // Children are searched in order, and the first list found at any depth wins.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView list = findList((ViewGroup) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
