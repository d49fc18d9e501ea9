/*
 * Draws a play/pause icon through a PlayPauseDrawable that the view owns and paints in onDraw.
 * setPlaying updates the stored state and the content description. It then either snaps the
 * drawable to the matching icon or runs a new animator taken from the drawable, cutting off any
 * animator already running. onSizeChanged sizes the drawable to the view and, on Lollipop and
 * later, clips the view to an oval.
 */
package fm.player.ui.customviews;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import fm.player.R;
import fm.player.ui.drawable.PlayPauseDrawable;
import fm.player.ui.utils.UiUtils;

public class PlayPauseView extends FrameLayout {
    public static final long ANIMATION_PLAY_PAUSE_DURATION = 180;
    /**
     * 180 + 30 = 210 ms, slightly longer than one play/pause animation.
     */
    public static final long ANIMATION_PLAY_PAUSE_DURATION_ACTION_DELAY = ANIMATION_PLAY_PAUSE_DURATION + 30;

    private final PlayPauseDrawable mDrawable;
    private final Paint mPaint = new Paint();


    private Animator mAnimator;
    private boolean mIsPlaying;

    private int mWidth;
    private int mHeight;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so without this the icon would never be painted.
        setWillNotDraw(false);
        mPaint.setAntiAlias(true);

        TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.PlayPauseView, 0, 0);

        // Indices 0, 1 and 2 follow the order of the PlayPauseView styleable; missing values
        // default to 8, 26 and 6 dp.
        int pauseWidth = a.getDimensionPixelSize(0, UiUtils.dpToPx(context, 8));
        int pauseHeight = a.getDimensionPixelSize(1, UiUtils.dpToPx(context, 26));
        int pauseGap = a.getDimensionPixelSize(2, UiUtils.dpToPx(context, 6));

        // We want width/height/gap to be evenly divisible by two
        if (pauseWidth % 2 != 0) pauseWidth++;
        // Rounding is always upward: a 25 px height becomes 26, and an even size is left as is.
        if (pauseHeight % 2 != 0) pauseHeight++;
        if (pauseGap % 2 != 0) pauseGap++;

        mDrawable = new PlayPauseDrawable(context, pauseWidth, pauseHeight, pauseGap);
        // Together with verifyDrawable, this lets the drawable's invalidations redraw this view
        // while it animates.
        mDrawable.setCallback(this);
    }

    private void animatePlayPause() {
        animatePlayPause(ANIMATION_PLAY_PAUSE_DURATION);
    }

    private void animatePlayPause(long duration) {
        // Reset the animator if needed
        if (mAnimator != null) {
            // Listeners are dropped first so that ending the old animator does not run them. end
            // then jumps it to its final value before it is replaced.
            mAnimator.removeAllListeners();
            mAnimator.end();
            mAnimator.cancel();
        }

        // Create the animator
        mAnimator = mDrawable.getPausePlayAnimator();
        // mIsPlaying already holds the new state, so the animation decelerates when switching to
        // playing and accelerates when switching to paused.
        mAnimator.setInterpolator(mIsPlaying ? new DecelerateInterpolator() : new AccelerateInterpolator());
        mAnimator.setDuration(duration);

        // Animate!
        mAnimator.start();
    }

    private void setButtonContentDescription() {
        // While playing, the button's action is pause, so the description names the action a tap
        // would perform.
        setContentDescription(getResources().getString(mIsPlaying ? R.string.content_description_pause : R.string.content_description_play));
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawable.setBounds(0, 0, w, h);

        mWidth = w;
        mHeight = h;

        // The outline is read from the view's size each time it is needed, and clipping to it
        // trims the view's drawing to that oval.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });

            setClipToOutline(true);
        }
    }


    public void setPlaying(boolean playing, boolean animate) {
        // A call with the current state does nothing, so it neither resets the description nor
        // restarts the animation.
        if (mIsPlaying != playing) {
            mIsPlaying = playing;

            setButtonContentDescription();
            mDrawable.setIsPlay(mIsPlaying);

            // Without animation, the drawable snaps straight to the pause icon when playing or to
            // the play icon when paused.
            if (!animate) {
                if (mIsPlaying) {
                    mDrawable.drawPause();
                } else {
                    mDrawable.drawPlay();
                }
            } else {
                animatePlayPause();
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (who == mDrawable || super.verifyDrawable(who)) {
            return true;
        }
        return false;
    }
}
