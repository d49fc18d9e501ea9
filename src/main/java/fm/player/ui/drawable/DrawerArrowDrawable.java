/*
 * Draws one stroked path whose three segments move by linear formulas in the progress, so any
 * value between 0 and 1 gives an in-between shape. Stroke width and intrinsic size follow screen
 * density, while draw scales the shape to the smaller side of the bounds and centres it there.
 * setProgress, setStrokeColor, setAlpha, setColorFilter and restoreState all invalidate, so the
 * host redraws after each change.
 */
package fm.player.ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * The navigation drawer's toolbar icon: three lines (the hamburger) at progress 0 that fold into
 * a back arrow at progress 1. The progress is kept across a configuration change through
 * onSaveInstanceState and restoreState.
 */
public class DrawerArrowDrawable extends Drawable {

    private static final String STATE_PROGRESS = "fm.player.DrawerArrowDrawable.progress";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * Intrinsic width and height in pixels: 24 dp rounded, e.g. 48 at density 2.
     */
    private final int mSize;

    /**
     * 0 draws the three lines and 1 the arrow; nothing clamps it, so other values carry the same
     * linear movement further.
     */
    private float mProgress;

    public DrawerArrowDrawable(Resources resources) {
        float density = resources.getDisplayMetrics().density;
        mSize = Math.round(24 * density);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setColor(Color.BLACK);
    }

    public void setStrokeColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidateSelf();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat(STATE_PROGRESS, mProgress);
    }

    public void restoreState(Bundle savedInstanceState) {
        // A bundle without the key gives 0, the three lines.
        mProgress = savedInstanceState.getFloat(STATE_PROGRESS, 0f);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // For 48 px bounds half is 18 and gap 12. At progress 0 all three lines run from cx-18 to
        // cx+18, 12 apart. At 1 the outer lines run from the tip at (cx-18, cy) to (cx, cy∓16.2),
        // 0.9 of half, and the middle line ends 2.88 px short.
        float half = size * 0.375f;
        float gap = size * 0.25f;
        float p = mProgress;

        // rewind empties the reused path but keeps its storage, so drawing doesn't allocate a new
        // Path every frame.
        mPath.rewind();
        // Middle line: full width, losing a little on the right as it becomes the arrow's shaft.
        mPath.moveTo(cx - half, cy);
        mPath.lineTo(cx + half - p * size * 0.06f, cy);
        // Top and bottom lines swing from horizontal to the arrow's two heads at the left end.
        float headX = cx - half;
        float endX = cx + half - p * half;
        float endDy = gap - p * (gap - half * 0.9f);
        mPath.moveTo(headX, cy - gap * (1 - p));
        mPath.lineTo(endX, cy - endDy);
        mPath.moveTo(headX, cy + gap * (1 - p));
        mPath.lineTo(endX, cy + endDy);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
