/*
 * detectSwipe tracks each gesture from its ACTION_DOWN. Both onInterceptTouchEvent and
 * onTouchEvent feed it, so the same fields see the moves whether a child or this frame is
 * receiving them. After a swipe is reported, intercepting returns true, so children get a cancel
 * and this frame receives the rest of the gesture.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports an upward or downward swipe across it, once per gesture. Taps and
 * sideways moves still reach the children; a vertical swipe, once seen, is kept from them.
 */
public class SwipeDetectFrameLayout extends FrameLayout {

    private static final int SWIPE_DISTANCE_DP = 48;

    public interface SwipeDetectListener {
        void onSwipeUp();

        void onSwipeDown();
    }

    private final float mSwipeDistance;
    private SwipeDetectListener mSwipeListener;
    private float mDownX;
    private float mDownY;
    private boolean mSwipeReported;

    public SwipeDetectFrameLayout(Context context) {
        this(context, null);
    }

    public SwipeDetectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp, for example 96 px at density 2.0.
        mSwipeDistance = SWIPE_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    public void setSwipeListener(SwipeDetectListener swipeListener) {
        mSwipeListener = swipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true on the move that crosses the threshold sends the child ACTION_CANCEL and
        // routes later events to onTouchEvent.
        return detectSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Still fed here, because a gesture no child took arrives only through this method.
        detectSwipe(ev);
        boolean handled = super.onTouchEvent(ev);
        // Keeps receiving a gesture that no child took, and the one that it has taken over.
        return handled || mSwipeReported || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /**
     * @return whether this gesture has been a vertical swipe
     */
    private boolean detectSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Resetting on each down lets every gesture report at most once.
                mSwipeReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The move must pass the distance and be more vertical than horizontal. With a 96
                // px threshold, dy −60 does not count, and dy −100 with dx 20 counts as up, since
                // y grows downwards.
                if (!mSwipeReported && Math.abs(dy) > mSwipeDistance && Math.abs(dy) > Math.abs(dx)) {
                    mSwipeReported = true;
                    if (mSwipeListener != null) {
                        if (dy < 0) {
                            mSwipeListener.onSwipeUp();
                        } else {
                            mSwipeListener.onSwipeDown();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return mSwipeReported;
    }
}
