/*
 * Guards a DiscreteSeekBar against accidental jumps. A touch-down far from the current progress is
 * refused, and every other event goes to the normal handling.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ProtectedSeekBar extends DiscreteSeekBar {

    private static final String TAG = "ProtectedSeekBar";

    public ProtectedSeekBar(Context context) {
        super(context);
    }

    public ProtectedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtectedSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset at the start of every event, so the flag is set only by a refused touch-down.
        setDisableIndicatorOneTime(false);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                int width = getWidth();
                int padLeft = getPaddingLeft();
                int padRight = getPaddingRight();
                int xPos = (int) event.getX();

                float ratio;
                if(xPos < getPaddingLeft()) {
                    ratio = 0;
                } else if (xPos > width - getPaddingRight()) {
                    ratio = 1;
                } else {
                    // Maps x onto the padded track. With width 500, 20 px padding on each side and
                    // x = 260, ratio = 240 / 460 ≈ 0.52, and touches inside the padding clamp to 0
                    // or 1.
                    ratio = (float) (xPos - getPaddingLeft()) / (float) (width - padLeft - padRight);
                }

                int range = getMax();
                float value = ratio * range + 0;

                if (value < 0) {
                    value = 0;
                } else if (value > range) {
                    value = range;
                }

                // block only if new position is 10 pos away
                if (Math.abs(value - getProgress()) < 10) {
                    return super.onTouchEvent(event);
                } else {
                    setDisableIndicatorOneTime(true);
                    // With max 100 the example gives a value of 52. With progress 30 that is 22
                    // away and is refused; with progress 50 it is 2 away and is accepted.
                    // Returning false on touch-down leaves the gesture unhandled by this view.
                    return false;
                }

            default:
                return super.onTouchEvent(event);
        }
    }
}
