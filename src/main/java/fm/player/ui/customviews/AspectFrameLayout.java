/*
 * Turns the parent's measure specs into exact sizes of the set ratio before FrameLayout measures,
 * so the children are laid out in the fitted frame.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that keeps a height-to-width ratio (720 / 1280 = 0.5625 for a 1280x720 video) inside
 * the space it is given. Until a ratio is set it measures like a plain FrameLayout.
 */
public class AspectFrameLayout extends FrameLayout {

    /**
     * A negative value means no ratio; setAspectRatio takes only positive finite values, so once
     * one is set it stays above 0.
     */
    private double mAspectRatio = -1;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param aspectRatio height divided by width
     */
    public void setAspectRatio(double aspectRatio) {
        // Zero, negative, NaN and infinite ratios are ignored and the current ratio is kept.
        if (aspectRatio <= 0 || Double.isNaN(aspectRatio) || Double.isInfinite(aspectRatio)) {
            return;
        }
        // Layout is requested only when the ratio really changes.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // With an UNSPECIFIED height the given size sets no limit, so the width always
            // decides.
            boolean heightBounded = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
            // Fill the width unless the height that needs does not fit; then fill the height.
            if (!heightBounded || width * mAspectRatio <= height) {
                // Example: width 1080 at 0.5625 needs 607.5, rounded to 608; if the height limit
                // were 600, that would not fit, and the width would become 600 / 0.5625, rounded
                // to 1067.
                height = (int) Math.round(width * mAspectRatio);
            } else {
                width = (int) Math.round(height / mAspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
