/*
 * SlidingTabLayout pushes the page position and offset in through onViewPagerPageChanged, which
 * stores them and requests a redraw. onDraw then combines them with the children's bounds to paint
 * the bar along the strip's bottom edge. Those two fields and the colour array are the only state
 * the drawing depends on.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs with a bar under the selected one. The bar slides towards the next tab as the
 * page offset grows, and takes the colour given for the tab's position (the colours repeat; with
 * colour 0 the bar is transparent).
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int INDICATOR_THICKNESS_DP = 3;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorThickness;

    private int[] mIndicatorColors = {DEFAULT_INDICATOR_COLOR};
    private int mSelectedPosition;
    private float mSelectionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this line the bar is never drawn.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        // At density 3.0 the bar is 9 px tall.
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DP * getResources().getDisplayMetrics().density);
    }

    public void setSelectedIndicatorColors(int... colors) {
        // An empty array would make the modulo in indicatorColor divide by zero, so it is replaced
        // by a single transparent colour.
        mIndicatorColors = colors.length > 0 ? colors : new int[]{Color.TRANSPARENT};
        invalidate();
    }

    /**
     * @param position the selected tab
     * @param positionOffset how far (0 to 1) the pager has moved from it towards the next tab
     */
    public void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        // Colours cycle by position. With three colours, tab 4 takes index 4 % 3 = 1.
        return mIndicatorColors[position % mIndicatorColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing when the strip is empty or the stored position no longer fits after a
        // rebuild.
        if (getChildCount() == 0 || mSelectedPosition < 0 || mSelectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(mSelectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        int color = indicatorColor(mSelectedPosition);

        // The last tab has no next tab, so its bar stays put. Example: with offset 0.25, current
        // tab 0–100 and next tab 100–250, the bar spans 25 to 137.5.
        if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
            View next = getChildAt(mSelectedPosition + 1);
            left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
            right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
            // The offset is the next tab's share of the colour, so the colour shifts fully once
            // the swipe completes.
            color = blendColors(indicatorColor(mSelectedPosition + 1), color, mSelectionOffset);
        }

        mIndicatorPaint.setColor(color);
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
    }

    /**
     * @param ratio the share of color1, 0 to 1
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        float a = Color.alpha(color1) * ratio + Color.alpha(color2) * inverse;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
        // The casts truncate. Blending 255 and 0 at ratio 0.5 gives 127.
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }
}
