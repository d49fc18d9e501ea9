/*
 * Gives every Transition.TransitionListener callback an empty body, so a subclass overrides only
 * the events it handles and ignores the rest.
 */
package fm.player.ui.animations;

import android.transition.Transition;

/**
 * A Transition.TransitionListener with empty callbacks, so a caller overrides only those it needs.
 */
public abstract class TransitionListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
