/*
 * Draws everything itself in onDraw from a few state fields and paints: each setter stores a value
 * and calls invalidate, and the next draw reads it. Two ValueAnimators feed the drawing: an
 * endless spinner that runs only while buffering and attached to a window, and a short grow-in of
 * the icon after the playing state changes. Layers are drawn from the back: the filled circle, the
 * remaining-progress track, the progress arc, the buffering arc and the outer ring, then either
 * the download percentage or the play or pause icon.
 */
package fm.player.ui.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import fm.player.R;

/**
 * Round play button of an episode with its progress on a ring around it.
 * <ul>
 * <li>The ring shows the progress (0-100) clockwise from the top in the progress colour over the
 * remaining-progress colour; a played episode that isn't playing shows a full ring.</li>
 * <li>In the middle: the percentage while downloading, else the pause icon while playing (and not
 * paused), else the play icon over its border.</li>
 * <li>While buffering an arc spins on the ring, and, with the pulsing animation on, the icon
 * pulses.</li>
 * </ul>
 */
public class PlayPauseProgressButton extends View {

    /**
     * Milliseconds for one turn of the buffering arc; the pulse follows the same cycle.
     */
    private static final long SPIN_DURATION = 1000;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thin outer outline, drawn last of the circles so it lies over the arcs.
     */
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Full circle under the progress arc, in the remaining-progress colour.
     */
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills the two bars drawn for pause when no pause drawable is set.
     */
    private final Paint mBarsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates nothing; holds the bounds of the track circle.
     */
    private final RectF mArcRect = new RectF();

    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;
    private Drawable mPlayBorderDrawable;

    private int mProgress;
    private boolean mPlaying;
    private boolean mPlayed;
    private boolean mPaused;
    private boolean mBuffering;
    private boolean mDownloading;
    private boolean mPulsing = true;

    private ValueAnimator mBufferingAnimator;
    /**
     * Where the spinning arc is in its turn, 0 to 1; set back to 0 when buffering stops.
     */
    private float mBufferingFraction;
    private ValueAnimator mIconAnimator;
    /**
     * Multiplies the icon size: 1 at rest, animated from 0.6 to 1 after an icon change.
     */
    private float mIconScale = 1f;

    public PlayPauseProgressButton(Context context) {
        super(context);
        init();
    }

    public PlayPauseProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayPauseProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // Stroke widths are dp turned into pixels: a 1dp outline and a 3dp track and progress, so
        // 2px and 6px at density 2.
        mRingPaint.setStrokeWidth(density);
        mRingPaint.setColor(Color.GRAY);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(3 * density);
        mTrackPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(3 * density);
        mProgressPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        mBarsPaint.setStyle(Paint.Style.FILL);
        mBarsPaint.setColor(Color.DKGRAY);
        // Clickable so the view takes taps even though it sets no click listener of its own.
        setClickable(true);
        updateContentDescription();
    }

    /**
     * @param progress 0 to 100; values outside are clamped
     */
    public void setProgress(int progress) {
        // Example: 130 becomes 100 and -5 becomes 0; the view redraws only on a real change.
        progress = Math.max(0, Math.min(100, progress));
        if (mProgress != progress) {
            mProgress = progress;
            invalidate();
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * @param animate whether a change of the icon grows it in
     */
    public void setPlayingAndPlayed(boolean playing, boolean played, boolean animate) {
        // Only a change of playing switches the icon and may animate it; a change of played alone
        // does not.
        boolean iconChanged = mPlaying != playing;
        mPlaying = playing;
        mPlayed = played;
        updateContentDescription();
        if (iconChanged && animate) {
            animateIcon();
        }
        invalidate();
    }

    public void setIsPaused(boolean paused) {
        mPaused = paused;
        updateContentDescription();
        invalidate();
    }

    public void setIsBuffering(boolean buffering) {
        if (mBuffering != buffering) {
            mBuffering = buffering;
            // Starts or stops the spinner only on a real change, so repeated calls with true don't
            // restart it.
            updateBufferingAnimation();
            invalidate();
        }
    }

    public void setIsDownloading(boolean downloading) {
        mDownloading = downloading;
        invalidate();
    }

    public void setPulsingAnimation(boolean pulsing) {
        mPulsing = pulsing;
        invalidate();
    }

    /**
     * @param pause drawn while playing; when null, two bars in the series colour are drawn
     */
    public void setPlayPauseDrawable(Drawable play, Drawable pause) {
        mPlayDrawable = play;
        mPauseDrawable = pause;
        invalidate();
    }

    public void setPlayBorderDrawable(Drawable playBorder) {
        mPlayBorderDrawable = playBorder;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setRemainingProgressColor(int color) {
        mTrackPaint.setColor(color);
        invalidate();
    }

    public void setCircleFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setCircleRingColor(int color) {
        mRingPaint.setColor(color);
        invalidate();
    }

    public void setPercentageTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setButtonColorsValue(int progressColor, int circleRingColor, int remainingProgressColor) {
        mProgressPaint.setColor(progressColor);
        mRingPaint.setColor(circleRingColor);
        mTrackPaint.setColor(remainingProgressColor);
        invalidate();
    }

    public void setSeriesColor(int seriesColor) {
        mBarsPaint.setColor(seriesColor);
        invalidate();
    }

    private boolean showsPause() {
        return mPlaying && !mPaused;
    }

    private void updateContentDescription() {
        setContentDescription(getResources().getString(showsPause() ? R.string.content_description_pause : R.string.content_description_play));
    }

    private void animateIcon() {
        // A running grow-in is cancelled before a new one starts, so two animators never write
        // mIconScale at once.
        if (mIconAnimator != null) {
            mIconAnimator.cancel();
        }
        // Grows from 60% to full size in 180 ms.
        mIconAnimator = ValueAnimator.ofFloat(0.6f, 1f);
        mIconAnimator.setDuration(180);
        mIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIconScale = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mIconAnimator.start();
    }

    private void updateBufferingAnimation() {
        // Spinning needs a window; a view that is not attached starts the spinner later, from
        // onAttachedToWindow.
        if (mBuffering && isAttachedToWindow()) {
            // Only one spinner is made; another call while buffering leaves it running.
            if (mBufferingAnimator == null) {
                mBufferingAnimator = ValueAnimator.ofFloat(0f, 1f);
                mBufferingAnimator.setDuration(SPIN_DURATION);
                mBufferingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mBufferingAnimator.setInterpolator(new LinearInterpolator());
                mBufferingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mBufferingFraction = (float) animation.getAnimatedValue();
                        invalidate();
                    }
                });
                mBufferingAnimator.start();
            }
        } else if (mBufferingAnimator != null) {
            mBufferingAnimator.cancel();
            mBufferingAnimator = null;
            // Puts the arc back at the top for the next time buffering starts.
            mBufferingFraction = 0;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateBufferingAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless spinner so it no longer redraws a detached view; mBuffering stays set,
        // so reattaching starts it again.
        if (mBufferingAnimator != null) {
            mBufferingAnimator.cancel();
            mBufferingAnimator = null;
        }
        if (mIconAnimator != null) {
            // end() rather than cancel() jumps the icon to its final scale of 1, so it is not left
            // shrunk.
            mIconAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeps the outline's stroke inside the view: a 48px view with a 2px outline gives 24 - 1
        // = 23.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRingPaint.getStrokeWidth() / 2f;
        // A view too small to hold the outline draws nothing.
        if (radius <= 0) {
            return;
        }

        canvas.drawCircle(cx, cy, radius, mFillPaint);

        // The progress ring sits just inside the outer outline.
        float trackInset = mRingPaint.getStrokeWidth() / 2f + mTrackPaint.getStrokeWidth() / 2f;
        // Example: radius 23 with a 2px outline and a 6px track gives 23 - (1 + 3) = 19.
        float trackRadius = radius - trackInset;
        mArcRect.set(cx - trackRadius, cy - trackRadius, cx + trackRadius, cy + trackRadius);
        canvas.drawCircle(cx, cy, trackRadius, mTrackPaint);
        int shownProgress = mPlayed && !mPlaying ? 100 : mProgress;
        if (shownProgress > 0) {
            // Each percent is 3.6 degrees clockwise from -90, the top: 25 draws a quarter arc
            // ending at 3 o'clock.
            canvas.drawArc(mArcRect, -90, shownProgress * 3.6f, false, mProgressPaint);
        }
        if (mBuffering) {
            // A 90-degree arc that starts at the top and goes a full turn clockwise per
            // SPIN_DURATION: at fraction 0.25 it covers 0 to 90 degrees, 3 to 6 o'clock.
            canvas.drawArc(mArcRect, -90 + 360 * mBufferingFraction, 90, false, mProgressPaint);
        }
        // Drawn after the arcs so the outline lies on top of them.
        canvas.drawCircle(cx, cy, radius, mRingPaint);

        if (mDownloading) {
            mTextPaint.setTextSize(radius * 0.55f);
            // Moving the baseline down by half of ascent plus descent puts the text's middle on
            // cy, since ascent is negative.
            float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mProgress + "%", cx, baseline, mTextPaint);
            // While downloading, the percentage replaces the icon and its pulse entirely.
            return;
        }

        float scale = mIconScale;
        if (mBuffering && mPulsing) {
            // One pulse per spin: the icon shrinks to 80% and back.
            scale *= 0.9f + 0.1f * (float) Math.cos(2 * Math.PI * mBufferingFraction);
        }
        // Example: track radius 19 at full scale gives 20px; at the smallest point of a pulse,
        // scale 0.8, it gives 16px.
        int iconSize = (int) (trackRadius * 1.1f * scale);
        if (showsPause()) {
            if (mPauseDrawable != null) {
                drawCentered(canvas, mPauseDrawable, cx, cy, iconSize);
            } else {
                // Each bar is a quarter of the icon wide and the two stand one bar width apart,
                // centred on cx: a 20px icon gives 5px by 20px bars from cx - 7.5 to cx - 2.5 and
                // from cx + 2.5 to cx + 7.5.
                float barWidth = iconSize / 4f;
                float barHeight = iconSize / 2f;
                canvas.drawRect(cx - barWidth * 1.5f, cy - barHeight, cx - barWidth / 2f, cy + barHeight, mBarsPaint);
                canvas.drawRect(cx + barWidth / 2f, cy - barHeight, cx + barWidth * 1.5f, cy + barHeight, mBarsPaint);
            }
        } else {
            // The border is drawn first so the play icon lies over it.
            if (mPlayBorderDrawable != null) {
                drawCentered(canvas, mPlayBorderDrawable, cx, cy, iconSize);
            }
            if (mPlayDrawable != null) {
                drawCentered(canvas, mPlayDrawable, cx, cy, iconSize);
            }
        }
    }

    /**
     * Draws the drawable centred at its intrinsic size, or in a square of the given size when it
     * has none or would not fit.
     */
    private void drawCentered(Canvas canvas, Drawable drawable, float cx, float cy, int size) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Example: with size 20, a 24x24 drawable is drawn as it is, while a 48x48 one (more than
        // twice the size) or one with no intrinsic size is drawn at 20x20.
        if (width <= 0 || height <= 0 || width > size * 2 || height > size * 2) {
            width = size;
            height = size;
        }
        int left = (int) (cx - width / 2f);
        int top = (int) (cy - height / 2f);
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
    }
}
