/*
 * Static helpers that run short view animations: a decelerating fade from transparent to opaque,
 * an accelerating fade from opaque to transparent with a caller-chosen final visibility and start
 * delay, and a scale animation loaded from an XML animation resource. The fades use animation
 * listeners so that visibility changes line up with the animation: the view is made visible when
 * the fade-in starts, and it gets its final visibility only when the fade-out ends.
 */
package fm.player.ui.animations;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import fm.player.R;

public class AnimationsUtils {

    /**
     * Duration is in milliseconds. Visibility is set in onAnimationStart rather than before the
     * call, so the view appears only once the alpha ramp from 0 begins.
     */
    public static void fadeIn(final View view, int duration) {
        Animation fadeInAnimation = new AlphaAnimation(0, 1);  // change visibility from invisible to visible
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(duration);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (view != null) view.setVisibility(View.VISIBLE);            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeInAnimation);
    }

    /**
     * Returns the started animation so a caller can keep or cancel it. visibilityAfterAnimation is
     * a View visibility constant such as View.GONE or View.INVISIBLE, applied in onAnimationEnd.
     * startOffset delays the start: for example, an offset of 200 with a duration of 300 ends the
     * fade about 500 ms after the call.
     */
    public static Animation fadeOut(final View view, final int visibilityAfterAnimation, int duration, int startOffset) {
        Animation fadeOutAnimation = new AlphaAnimation(1, 0); // change visibility from visible to invisible
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(duration);
        fadeOutAnimation.setStartOffset(startOffset);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter, the view returns to full alpha when the animation ends, so
                // this visibility change is what keeps it hidden.
                if (view != null) view.setVisibility(visibilityAfterAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOutAnimation);
        return fadeOutAnimation;
    }

    public static void scaleUpFAB(Context context, View fab) {
        Animation slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.scale_up_button);
        fab.startAnimation(slideUpAnim);
    }
}
