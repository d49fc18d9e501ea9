/*
 * Touch listener for a ListView that keeps drags inside the list. It stops ancestors from
 * intercepting the gesture, switches off an enclosing SwipeRefreshLayout while the finger moves,
 * and restores that layout's enabled state on release.
 */
package fm.player.catalogue2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 *
 * Fixes ListView scrolling overrided by SwipeRefreshLayout
 */
public class CarouselTouchListener implements View.OnTouchListener {

    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Enabled state of the SwipeRefreshLayout captured at construction; ACTION_UP puts the layout
     * back to this value.
     */
    private boolean mIsSwipeToRefreshEnabled;

    public CarouselTouchListener(ListView listView) {
        mListView = listView;
        // The refresh layout is found only when it is the list's direct parent; otherwise it stays
        // null and only interception is blocked.
        if (mListView != null && mListView.getParent() instanceof SwipeRefreshLayout) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) mListView.getParent();
            mIsSwipeToRefreshEnabled = mSwipeRefreshLayout.isEnabled();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListView.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mListView.requestDisallowInterceptTouchEvent(true);
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isEnabled() == true) {
                    mSwipeRefreshLayout.setEnabled(false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isEnabled() != mIsSwipeToRefreshEnabled) {
                    mSwipeRefreshLayout.setEnabled(mIsSwipeToRefreshEnabled);
                    return false;
                }
                break;
        }

        // Every path returns false, so the list still receives and handles each event itself.
        return false;
    }
}
