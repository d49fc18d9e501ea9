/*
 * Drives two of the player's layouts with measure passes and synthetic touch streams, then checks
 * the sizes and swipe callbacks that come out. The aspect test measures an AspectFrameLayout twice
 * against different height limits. The swipe test sends four whole gestures through gesture, each
 * a down, some moves and an up, and records every callback in order in one StringBuilder.
 */
package fm.player.ui.customviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The player's video frame keeps the video's shape, and its swipe row opens and closes the full
 * screen player with one report a swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerGestureViewsTest {

    @Test
    public void videoFrameKeepsTheVideoShapeInsideItsSpace() {
        AspectFrameLayout frame = new AspectFrameLayout(Robolectric.setupActivity(Activity.class));
        // The ratio is height over width, 0.5625: at 1280 wide the height is 720, which fits under
        // the 1000 limit.
        frame.setAspectRatio(720 / 1280.0);
        frame.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(1280, frame.getMeasuredWidth());
        assertEquals(720, frame.getMeasuredHeight());

        // Too little height: the width shrinks instead.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.AT_MOST));
        // With at most 360 of height, 360 divided by 0.5625 gives a width of 640, even though the
        // width spec is exact.
        assertEquals(640, frame.getMeasuredWidth());
        assertEquals(360, frame.getMeasuredHeight());
    }

    @Test
    public void verticalSwipeIsReportedOnceAndSidewaysMovesAreNot() {
        SwipeDetectFrameLayout layout = new SwipeDetectFrameLayout(Robolectric.setupActivity(Activity.class));
        // Collects callbacks in the order they arrive, so the final string shows both how many
        // swipes were reported and in which direction.
        final StringBuilder swipes = new StringBuilder();
        layout.setSwipeListener(new SwipeDetectFrameLayout.SwipeDetectListener() {
            @Override
            public void onSwipeUp() {
                swipes.append("up ");
            }

            @Override
            public void onSwipeDown() {
                swipes.append("down ");
            }
        });

        // Three upward moves in one gesture must give a single "up"; a straight 200 down gives
        // "down"; 300 sideways with 20 down gives nothing, and so does a lone 20 down.
        gesture(layout, 0, -100, 0, -300, 0, -400);
        gesture(layout, 0, 200);
        gesture(layout, 300, 20);
        gesture(layout, 0, 20);
        assertEquals("up down ", swipes.toString());
    }

    /**
     * Touches down at (100, 500) and moves by each (dx, dy) pair in turn, then lifts.
     */
    private static void gesture(View view, int... moves) {
        // All events share one down time; move times step by 20 ms because i advances by 2, and
        // the up comes at 100 ms.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 500, 0));
        float x = 100;
        float y = 500;
        // Moves are read in (dx, dy) pairs, each taken from the fixed touch-down point rather than
        // from the previous move.
        for (int i = 0; i < moves.length; i += 2) {
            x = 100 + moves[i];
            y = 500 + moves[i + 1];
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up is sent at the last moved position, or at the down point when no moves were
        // given.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
