/*
 * The setters only change paints or mSubscribed and then request a redraw. onDraw rebuilds the
 * circle and icon from the current size on every pass. The content description is kept in step
 * with mSubscribed. Nothing in this class flips mSubscribed on a click, so the owner must call
 * setSubscribed after handling the tap.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import fm.player.R;

/**
 * Round subscribe toggle: a plus while not subscribed, a check mark once subscribed, drawn in the
 * icon colour on a filled circle with an outline.
 */
public class SubscribeButton extends View {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mIconPath = new Path();

    private boolean mSubscribed;

    public SubscribeButton(Context context) {
        super(context);
        init();
    }

    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.DKGRAY);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The outline is 1 dp wide.
        mRingPaint.setStrokeWidth(density);
        // The outline stays invisible until setCircleRingColor gives it a colour.
        mRingPaint.setColor(Color.TRANSPARENT);
        mIconPaint.setStyle(Paint.Style.STROKE);
        mIconPaint.setStrokeWidth(2.5f * density);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
        mIconPaint.setStrokeJoin(Paint.Join.ROUND);
        mIconPaint.setColor(Color.WHITE);
        // Makes the view receive taps, so click listeners fire.
        setClickable(true);
        updateContentDescription();
    }

    public boolean isSubscribed() {
        return mSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        mSubscribed = subscribed;
        updateContentDescription();
        invalidate();
    }

    /**
     * The circle takes the colour and the icon stays white.
     */
    public void setButtonColorsValue(int color) {
        setButtonColorsValue(color, Color.WHITE);
    }

    public void setButtonColorsValue(int fillColor, int iconColor) {
        mFillPaint.setColor(fillColor);
        mIconPaint.setColor(iconColor);
        invalidate();
    }

    public void setCircleRingColor(int color) {
        mRingPaint.setColor(color);
        invalidate();
    }

    private void updateContentDescription() {
        // Accessibility services read the current state from this text.
        setContentDescription(getResources().getString(mSubscribed ? R.string.subscribed : R.string.suggestions_subscribe));
    }

    /** Without an exact size from the layout, the toggle is 40 dp across. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        // resolveSize keeps an exact size from the layout and caps the default at an upper bound.
        // At density 2.0 the default is 80 px; an at-most spec of 60 px gives 60.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting half the stroke keeps the outline inside the view. An 80 px view with a 2 px
        // stroke gets radius 39.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingPaint.getStrokeWidth() / 2f;
        // A view with no size draws nothing.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mFillPaint);
        canvas.drawCircle(cx, cy, radius, mRingPaint);

        // The icon's half-size is 40% of the radius; for radius 39 that is 15.6 px.
        float arm = radius * 0.4f;
        mIconPath.reset();
        if (mSubscribed) {
            // The check runs from the left point down to the bottom, then up to the right.
            mIconPath.moveTo(cx - arm, cy);
            mIconPath.lineTo(cx - arm / 3f, cy + arm * 2f / 3f);
            mIconPath.lineTo(cx + arm, cy - arm * 2f / 3f);
        } else {
            // Two moveTo calls make the plus two separate strokes, not one bent line.
            mIconPath.moveTo(cx - arm, cy);
            mIconPath.lineTo(cx + arm, cy);
            mIconPath.moveTo(cx, cy - arm);
            mIconPath.lineTo(cx, cy + arm);
        }
        canvas.drawPath(mIconPath, mIconPaint);
    }
}
