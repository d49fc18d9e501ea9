/*
 * Draws a rewind or forward icon bitmap with a white, bold, centered number over it, and animates
 * only the icon's rotation while the number stays upright. The static factories each decode one of
 * six icon resources and choose the text size. setDuration can later replace the number. rotate
 * starts an ObjectAnimator on the "rotation" property, which drives setRotation; setRotation
 * stores the angle and invalidates the drawable so draw repaints.
 */
package fm.player.ui.drawable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;

import fm.player.R;
import fm.player.ui.utils.UiUtils;

public class RewindForwardDrawable extends BitmapDrawable {

    /**
     * Length in milliseconds of the animations started by the two public rotate overloads.
     */
    public static final long ANIMATION_DURATION = 220;
    public static final long ANIMATION_DURATION_ACTION_DELAY = 250;

    @SuppressWarnings("unused")
    private static final String TAG = RewindForwardDrawable.class.getSimpleName();
    /**
     * Current icon angle in degrees, kept within (-360, 360) by setRotation. draw reads it, and
     * each new animation starts from it.
     */
    private float rotation;
    private Paint mTextPaint = new TextPaint();

    private String mText = "";
    private int mTextHeight = 0;
    private int mOneDp;
    private Rect bounds;

    private ObjectAnimator animator;

    /**
     * Numbers above 99 get text one dp smaller so three digits fit, and anything above 999 is
     * clamped. For example, text 1500 is drawn as "999" at textSize minus 1 dp.
     */
    private RewindForwardDrawable(Context context, Bitmap input, int textSize, int text) {
        super(context.getApplicationContext().getResources(), input);
        bounds = new Rect();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextHeight = UiUtils.dpToPx(context, textSize);
        mTextPaint.setTextSize(mTextHeight);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mOneDp = UiUtils.dpToPx(context, 1);

        if (text > 99) {
            mTextPaint.setTextSize(mTextHeight - mOneDp);
            if (text > 999){
                text = 999;
            }
        }

        mText = Integer.toString(text);
    }

    /**
     * The 36 dp icons use 10 dp text, and the 48 and 56 dp factories use 12 dp.
     */
    public static RewindForwardDrawable newRewind36dp(Context context, int text) {
        Bitmap b = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ic_replay_white_36dp);
        return new RewindForwardDrawable(context, b, 10,  text);
    }

    public static RewindForwardDrawable newForward36dp(Context context, int text) {
        Bitmap b = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ic_forward_white_36dp);
        return new RewindForwardDrawable(context, b, 10,  text);
    }

    public static RewindForwardDrawable newRewind48dp(Context context, int text) {
        Bitmap b = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ic_replay_white_48dp);
        return new RewindForwardDrawable(context, b, 12,  text);
    }

    public static RewindForwardDrawable newForward48dp(Context context, int text) {
        Bitmap b = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ic_forward_white_48dp);
        return new RewindForwardDrawable(context, b, 12,  text);
    }

    public static RewindForwardDrawable newRewind56dp(Context context, int text) {
        Bitmap b = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ic_replay_white_56dp);
        return new RewindForwardDrawable(context, b, 12,  text);
    }

    public static RewindForwardDrawable newForward56dp(Context context, int text) {
        Bitmap b = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.ic_forward_white_56dp);
        return new RewindForwardDrawable(context, b, 12,  text);
    }

    /**
     * Replaces any running animation. Its listeners are removed first, so the superseded listener
     * gets no end callback. end() then jumps it to its target angle, so the new animation starts
     * from that angle. The 0, 0 values given to ofFloat are overwritten by setFloatValues, which
     * runs from the current rotation to newRotation.
     */
    private void rotate(float newRotation, long duration, Animator.AnimatorListener listener) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator.cancel();
        }

        animator = ObjectAnimator.ofFloat(this, "rotation", 0, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setFloatValues(rotation, newRotation);

        if(listener != null) {
            animator.addListener(listener);
        }

        animator
            .setDuration(duration)
            .start();
    }

    /**
     * The canvas is rotated about the bounds' center only around the bitmap draw, and restored
     * before the text, so the number never turns. The text is centered on half the intrinsic
     * width. Its baseline sits half the text height plus the descent, less one dp, below half the
     * intrinsic height; both halves use integer division.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, getBounds().exactCenterX(), getBounds().exactCenterY());
        super.draw(canvas);
        canvas.restore();
        canvas.drawText(mText, getIntrinsicWidth() / 2, mTextHeight / 2 + mTextPaint.descent() - mOneDp + getIntrinsicHeight() / 2, mTextPaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
    @Override
    public void setAlpha(int c) { }

    @Override
    public void setColorFilter(ColorFilter cf) { }

    public void rotate(float newRotation) {
        rotate(newRotation, ANIMATION_DURATION, null);
    }

    public void rotate(float newRotation, Animator.AnimatorListener listener) {
        rotate(newRotation, ANIMATION_DURATION, listener);
    }

    /**
     * Applies the same shrink-and-clamp rule as the constructor, then invalidates so the new
     * number is drawn.
     */
    public void setDuration(int text) {
        int duration = text;
        if (duration > 99) {
            mTextPaint.setTextSize(mTextHeight - mOneDp);
            if (duration > 999){
                duration = 999;
            }
        }
        mText = Integer.toString(duration);
        invalidateSelf();
    }

    /**
     * The animator reaches this setter through the "rotation" property name. Java's % keeps the
     * sign, so 370 becomes 10 and -30 stays -30.
     */
    public void setRotation(float newRotation) {
        this.rotation = newRotation % 360;
        invalidateSelf();
    }

}
