/*
 * Builds both halves of the icon around the bounds' centre from the pause sizes, given in pixels,
 * so the icon is never scaled to its bounds. The progress moves through the PROGRESS property,
 * which the ObjectAnimator from getPausePlayAnimator drives, or jumps to an end through drawPlay
 * and drawPause; each change invalidates, so draw runs again. setIsPlay only records the target
 * and redraws nothing.
 */
package fm.player.ui.drawable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * A play triangle that morphs into two pause bars and back. The pause bars have the given width,
 * height and gap; the triangle has the bars' height. Each half of the icon is one four-cornered
 * shape whose corners move between the two forms as the progress goes from 0 (play) to 1 (pause).
 */
public class PlayPauseDrawable extends Drawable {

    /**
     * Gives ObjectAnimator direct access to mProgress; set invalidates, so every animation frame
     * is redrawn.
     */
    private static final Property<PlayPauseDrawable, Float> PROGRESS =
            new Property<PlayPauseDrawable, Float>(Float.class, "progress") {
                @Override
                public Float get(PlayPauseDrawable drawable) {
                    return drawable.mProgress;
                }

                @Override
                public void set(PlayPauseDrawable drawable, Float value) {
                    drawable.mProgress = value;
                    drawable.invalidateSelf();
                }
            };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mLeftPath = new Path();
    private final Path mRightPath = new Path();

    private final float mPauseWidth;
    private final float mPauseHeight;
    private final float mPauseGap;

    private float mProgress;
    /**
     * Read only when getPausePlayAnimator builds an animator, so setIsPlay must be called before
     * it.
     */
    private boolean mIsPlay;

    public PlayPauseDrawable(Context context, int pauseWidth, int pauseHeight, int pauseGap) {
        mPauseWidth = pauseWidth;
        mPauseHeight = pauseHeight;
        mPauseGap = pauseGap;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * @param isPlay true while playing, when the pause form is the target
     */
    public void setIsPlay(boolean isPlay) {
        mIsPlay = isPlay;
    }

    public void drawPlay() {
        mProgress = 0f;
        invalidateSelf();
    }

    public void drawPause() {
        mProgress = 1f;
        invalidateSelf();
    }

    /**
     * Animates from the current form to the one that setIsPlay asked for.
     */
    public Animator getPausePlayAnimator() {
        // Starts from the current progress, so reversing mid-animation continues from the shape on
        // screen. The animator is returned unstarted, and the caller starts it.
        return ObjectAnimator.ofFloat(this, PROGRESS, mProgress, mIsPlay ? 1f : 0f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float top = cy - mPauseHeight / 2f;
        float bottom = cy + mPauseHeight / 2f;

        // Play: a triangle pointing right, as wide as it is tall, its centre of width at cx; split
        // at its middle into a left trapezoid and a right triangle (a quad with two equal points).
        float playLeft = cx - mPauseHeight / 2f;
        float playRight = cx + mPauseHeight / 2f;
        // Where the triangle's slanted edges cross cx: a quarter of the height in from top and
        // bottom, which keeps the two halves joined at the split.
        float quarter = mPauseHeight / 4f;

        // Pause: two bars around the gap.
        float leftBarLeft = cx - mPauseGap / 2f - mPauseWidth;
        float leftBarRight = cx - mPauseGap / 2f;
        float rightBarLeft = cx + mPauseGap / 2f;
        float rightBarRight = cx + mPauseGap / 2f + mPauseWidth;

        // Example with height 24, width 8, gap 8 and centre (0,0). At 0 the left quad is
        // (-12,-12),(0,-6),(0,6),(-12,12) and the right one (0,-6),(12,0),(12,0),(0,6). At 1 they
        // are the bars from -12 to -4 and from 4 to 12, each spanning -12 to 12.
        float p = mProgress;
        setQuad(mLeftPath,
                lerp(playLeft, leftBarLeft, p), top,
                lerp(cx, leftBarRight, p), lerp(top + quarter, top, p),
                lerp(cx, leftBarRight, p), lerp(bottom - quarter, bottom, p),
                lerp(playLeft, leftBarLeft, p), bottom);
        setQuad(mRightPath,
                lerp(cx, rightBarLeft, p), lerp(top + quarter, top, p),
                lerp(playRight, rightBarRight, p), lerp(cy, top, p),
                lerp(playRight, rightBarRight, p), lerp(cy, bottom, p),
                lerp(cx, rightBarLeft, p), lerp(bottom - quarter, bottom, p));

        canvas.drawPath(mLeftPath, mPaint);
        canvas.drawPath(mRightPath, mPaint);
    }

    /**
     * Rewinds the reused path and closes the four corners; two equal corners collapse the quad
     * into a triangle.
     */
    private static void setQuad(Path path, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        path.rewind();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x4, y4);
        path.close();
    }

    /**
     * A fraction of 0 gives from and 1 gives to; it isn't clamped.
     */
    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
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
