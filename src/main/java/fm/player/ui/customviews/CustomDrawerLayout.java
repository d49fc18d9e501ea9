/*
 * Drawer layout that leaves touches in a small strip at the bottom of the left edge to its
 * children instead of letting the drawer intercept them. A gesture that starts there is marked as
 * ignored. Every later event of that gesture skips interception until it ends with UP or CANCEL.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fm.player.ui.utils.UiUtils;

public class CustomDrawerLayout extends DrawerLayout {

    private int mBorderX;
    private int mBorderYTop;
    private int mBorderYBottom;
    private boolean mIgnoreTouch;

    public CustomDrawerLayout(Context context) {
        super(context);
        init();
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Sizes of the ignored strip: 20 dp wide, reaching from 80 dp up to 48 dp above the
        // layout's bottom. For example, with a bottom of 1000 px and 160 and 96 px from dpToPx, y
        // must lie between 840 and 904.
        mBorderX = UiUtils.dpToPx(getContext(), 20);
        mBorderYTop = UiUtils.dpToPx(getContext(), 80);
        mBorderYBottom = UiUtils.dpToPx(getContext(), 48);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gestures that start in a strip near the bottom of the left edge are not intercepted by the drawer
        if (ev.getX() <= mBorderX &&
                ev.getY() >= getBottom() - mBorderYTop &&
                ev.getY() <= getBottom() - mBorderYBottom &&
                ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIgnoreTouch = true;
            return false;
        }
        else if (mIgnoreTouch) {
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                mIgnoreTouch = false;
            }
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
