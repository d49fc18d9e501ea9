/*
 * The circle is painted before super.onDraw, so the text lies on top of it. The accent colour is
 * read once in init, and nothing in this class reads it again.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import fm.player.ui.themes.ActiveTheme;

/**
 * A count badge: the text centred on a filled circle in the theme's accent colour. With the
 * circle off, only the text shows.
 */
public class TextViewCircle extends TextView {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowCircle = true;

    public TextViewCircle(Context context) {
        super(context);
        init();
    }

    public TextViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCirclePaint.setStyle(Paint.Style.FILL);
        // The layout preview skips the theme lookup, so the paint keeps its default colour there.
        if (!isInEditMode()) {
            mCirclePaint.setColor(ActiveTheme.getAccentColor(getContext()));
        }
    }

    public void setShowCircle(boolean showCircle) {
        // Redraws only when the value actually changes.
        if (mShowCircle != showCircle) {
            mShowCircle = showCircle;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowCircle) {
            // Half of the shorter side, so on a wide view the circle stays centred and fits the
            // height.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
        }
        super.onDraw(canvas);
    }
}
