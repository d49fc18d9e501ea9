/*
 * Unattached view that stands in as a popup menu anchor. It copies another view's window location
 * and bounds once in its constructor and then reports those saved values. A popup placed against
 * it therefore uses the spot the real anchor had at that moment.
 */
package fm.player.ui.customviews;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class FixedPopupMenuAnchor extends View {

    /**
     * {x, y} of the anchor in its window, filled once by the constructor.
     */
    private int[] mLocationInWindow = new int[2];

    public FixedPopupMenuAnchor(Context context, View anchorView) {
        super(context);

        // save anchorViews location in window
        anchorView.getLocationInWindow(mLocationInWindow);
        // These are the anchor's bounds relative to its own parent. Copying them gives this view
        // the same width and height, e.g. left 10 and right 110 give a width of 100.
        int left = anchorView.getLeft();
        int top = anchorView.getTop();
        int right = anchorView.getRight();
        int bottom = anchorView.getBottom();

        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
    }

    @Override
    public void getLocationInWindow(int[] location) {
        // return saved location instead of current one
        if (location == null || location.length < 2) {
            // Like the platform method, it rejects a missing array or one shorter than two.
            throw new IllegalArgumentException("location must be an array of two integers");
        }

        location[0] = mLocationInWindow[0];
        location[1] = mLocationInWindow[1];
    }

    @Override
    public View getRootView() {
        // This view has no parent, so its own root would be itself. It returns the activity's
        // content view instead, which means the context must be an Activity or the cast fails.
        return ((Activity) getContext()).findViewById(android.R.id.content);
    }
}
