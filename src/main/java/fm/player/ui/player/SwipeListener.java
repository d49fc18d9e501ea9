/*
 * Turns fling gestures on the view it is attached to into swipe callbacks for four directions.
 * Each touch event is passed to a GestureDetector. Its inner detector picks the axis with the
 * larger movement and fires one callback when both distance and speed pass fixed limits.
 */
package fm.player.ui.player;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fm.player.ui.interfaces.ISwipeListener;

public class SwipeListener implements View.OnTouchListener {

    private static final String TAG = "SwipeListener";

    private final GestureDetector gestureDetector;

    public SwipeListener(Context context, ISwipeListener swipeListener) {
        gestureDetector = new GestureDetector(context, new SwipeDetector(swipeListener));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    private class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Distances are in pixels and velocities in pixels per second, as GestureDetector reports
         * them; both limits must be strictly exceeded.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private ISwipeListener mSwipeListener;

        public SwipeDetector(ISwipeListener swipeListener) {
            mSwipeListener = swipeListener;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any exception while reading the events or calling the listener is printed, and the
            // fling is reported as not handled.
            try {
                float diffAbs = e2.getY() - e1.getY();
                float diff = e2.getX() - e1.getX();

                // Example: start (100, 100) and end (300, 150) give a horizontal move of 200 and a
                // vertical move of 50, so the X axis is used; 200 > 120 and, with velocityX 500 >
                // 200, onSwipeRight fires. Equal moves on both axes go to the vertical branch.
                if (Math.abs(diff) > Math.abs(diffAbs)) {
                    if (Math.abs(diff) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diff > 0) {
                            mSwipeListener.onSwipeRight();
                        } else {
                            mSwipeListener.onSwipeLeft();
                        }
                        return true;
                    }
                } else {
                    if (Math.abs(diffAbs) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diffAbs > 0) {
                            mSwipeListener.onSwipeDown();
                        } else {
                            mSwipeListener.onSwipeUp();
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
