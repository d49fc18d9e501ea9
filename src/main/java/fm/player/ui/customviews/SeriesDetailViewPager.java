/*
 * A ViewPager that, while swiping is enabled, leaves touches below a set height to its children
 * instead of intercepting them. In every other case it defers to ViewPager's own interception,
 * logging and swallowing any exception it throws.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fm.player.utils.Alog;

public class SeriesDetailViewPager extends ViewPager {

    private static final String TAG = "SeriesDetailViewPager";
    private boolean mSwipingEnabled;
    private int mViewPagerTouchAreaHeightPx;
    private int mRightIgnorePadding;

    public SeriesDetailViewPager(Context context) {
        super(context);
    }

    public SeriesDetailViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * With a height of 200 px and swiping enabled, a touch at y = 350 returns false, so the child
     * views receive it; at y = 150, or whenever swiping is disabled, ViewPager decides. The height
     * starts at 0.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getY() > mViewPagerTouchAreaHeightPx && mSwipingEnabled) {
            return false;
        } else {
            // An exception from ViewPager is logged and treated as "do not intercept".
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                Alog.addLogMessageError(TAG, e.getMessage());
            }

            return false;
        }
    }

    public void setSwipingEnabled(boolean swipingEnabled) {
        this.mSwipingEnabled = swipingEnabled;
    }

    public void setViewPagerTouchAreaHeightPx(int viewPagerTouchAreaHeightPx) {
        this.mViewPagerTouchAreaHeightPx = viewPagerTouchAreaHeightPx;
    }



}
