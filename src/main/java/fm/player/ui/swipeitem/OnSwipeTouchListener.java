/*
 * Every event goes through onTouch, which answers a repeated event from its cache, and otherwise
 * through handle. handle is a state machine over DOWN, MOVE, UP and CANCEL that keeps the down
 * point, a VelocityTracker, mSwiping and mDirection between events. A swipe reports
 * onSwipingStarted, then either onActionStarted, onPreAction and, after act's animation, onAction,
 * or, after slideBack's animation, onSwipingCanceled. While either animation runs, mAnimating
 * makes handle ignore every event, so a new gesture can't begin until the item has settled.
 */
package fm.player.ui.swipeitem;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import fm.player.data.settings.Settings;

/**
 * Lets one list item be swiped sideways. The item's content follows the finger over the
 * background for the direction: -1 left, 1 right, and -2 or 2 past four fifths of the width. The
 * background shows its first colour until the swipe passes a third of the width (or is flung),
 * and from then on its action colour; letting go there starts the action. Shorter swipes slide
 * back and are cancelled. A direction whose action is 0 doesn't move. While the item is swiped the
 * list may not scroll or take the touch.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Fraction of the item's width at which a released swipe acts, e.g. about 167 px of 500.
     */
    private static final float ACTION_THRESHOLD = 1f / 3f;
    /**
     * Fraction of the width past which the direction doubles to -2 or 2.
     */
    private static final float FAR_THRESHOLD = 0.8f;
    /**
     * Milliseconds for both the slide out and the slide back.
     */
    private static final long ANIMATION_DURATION = 200;

    /**
     * What the item does with a swipe; every direction is -2, -1, 1 or 2.
     */
    public interface ActionCallbacks {
        boolean hasActions();

        void onSwipingStarted(int direction, SwipeViewGroup swipedGroup);

        void onSwipingCanceled(int direction, SwipeViewGroup swipedGroup);

        /**
         * Called when the finger is lifted past the action threshold.
         */
        void onActionStarted(int direction, SwipeViewGroup swipedGroup);

        /**
         * @return whether the item leaves the list, so its content slides out instead of back
         */
        boolean onPreAction(int direction);

        /**
         * Called once the content has slid out or back.
         */
        void onAction(int direction, SwipeViewGroup swipedGroup);
    }

    private final int mLeftSwipeAction;
    private final int mRightSwipeAction;
    private final ViewGroup mList;
    private final SwipeViewGroup mSwipeViewGroup;
    private final ActionCallbacks mCallbacks;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;

    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private int mDirection;
    /**
     * Set for the length of act's or slideBack's animation and cleared in its end listener.
     */
    private boolean mAnimating;

    /**
     * Key of the last handled event and the answer given for it, used by onTouch.
     */
    private String mLastEvent;
    private boolean mLastResult;

    /**
     * Takes the swipe actions from the settings.
     *
     * @param position the item's position in the list
     */
    public OnSwipeTouchListener(Context context, ViewGroup list, SwipeViewGroup swipeViewGroup, ActionCallbacks callbacks, int position) {
        this(context, list, swipeViewGroup, callbacks,
                Settings.getInstance(context).getSwipeActionLeft(), Settings.getInstance(context).getSwipeActionRight());
    }

    /**
     * @param list the ListView or RecyclerView that holds the item
     * @param swipeViewGroup the item: its content view and a background per direction
     * @param leftSwipeAction the action of a swipe to the left; with 0 the item doesn't move left
     * @param rightSwipeAction the action of a swipe to the right; with 0 the item doesn't move right
     */
    public OnSwipeTouchListener(Context context, ViewGroup list, SwipeViewGroup swipeViewGroup, ActionCallbacks callbacks,
                                int leftSwipeAction, int rightSwipeAction) {
        mLeftSwipeAction = leftSwipeAction;
        mRightSwipeAction = rightSwipeAction;
        mList = list;
        mSwipeViewGroup = swipeViewGroup;
        mCallbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a fast flick counts as a fling; the maximum
        // caps the measured speed.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * The item's group asks while intercepting and again as its touch listener: an event is
     * handled once and the same answer given to both.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Two deliveries of one event match on action, time and raw position. Handling an event
        // twice would add the movement twice and, on DOWN, recycle the tracker it had just filled.
        String key = event.getActionMasked() + "/" + event.getEventTime() + "/" + event.getRawX() + "/" + event.getRawY();
        if (key.equals(mLastEvent)) {
            return mLastResult;
        }
        mLastEvent = key;
        mLastResult = handle(event);
        return mLastResult;
    }

    private boolean handle(MotionEvent event) {
        // Even DOWN is ignored here, so a touch that lands during an animation never starts a
        // swipe.
        if (mAnimating || !mCallbacks.hasActions()) {
            return false;
        }
        View content = mSwipeViewGroup.getContentView();
        int width = mSwipeViewGroup.getWidth();
        // The content may be missing, and the width is 0 before layout, when no threshold can be
        // measured.
        if (content == null || width == 0) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mSwiping = false;
                mDirection = 0;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                // A fresh tracker for each gesture. Returning false keeps taps and list scrolling
                // working until a swipe is recognised.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);
                return false;

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // A swipe starts once the finger has moved past the touch slop, mostly sideways,
                // in a direction that has an action. With a slop of 16 and dx 30, dy 10 starts it,
                // but dy 20 doesn't, since 20 is not below 15.
                if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dy) < Math.abs(dx) / 2
                        && (dx > 0 ? mRightSwipeAction : mLeftSwipeAction) != 0) {
                    mSwiping = true;
                    // Stops the list from intercepting, and so from scrolling, until reset allows
                    // it again.
                    mList.requestDisallowInterceptTouchEvent(true);
                    mDirection = dx > 0 ? 1 : -1;
                    mCallbacks.onSwipingStarted(mDirection, mSwipeViewGroup);
                }
                if (mSwiping) {
                    // Checked on every move, since the finger may cross back past the down point
                    // after the swipe has started.
                    if ((dx < 0 && mLeftSwipeAction == 0) || (dx > 0 && mRightSwipeAction == 0)) {
                        // No action that way: the item stays put.
                        dx = 0;
                    }
                    // With width 500, dx 420 gives 2, -200 gives -1, and 0 gives 0, which shows no
                    // background.
                    mDirection = directionFor(dx, width);
                    content.setTranslationX(dx);
                    // True below the action threshold, showing the first colour; false past it,
                    // showing the action colour.
                    mSwipeViewGroup.showBackground(mDirection, Math.abs(dx) < width * ACTION_THRESHOLD);
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    return false;
                }
                mVelocityTracker.addMovement(event);
                boolean wasSwiping = mSwiping;
                if (mSwiping) {
                    float dx = event.getRawX() - mDownX;
                    if ((dx < 0 && mLeftSwipeAction == 0) || (dx > 0 && mRightSwipeAction == 0)) {
                        dx = 0;
                    }
                    // Velocity in pixels per second, capped at the maximum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocityX = mVelocityTracker.getXVelocity();
                    // A fling needs a nonzero swipe and a speed of at least mMinFlingVelocity in
                    // the swipe's own direction, so a flick back toward the start doesn't act.
                    // E.g. with width 600, dx 150 at 3000 px/s to the right acts with direction 1,
                    // though 150 is below 200, provided the minimum is no more than 3000.
                    boolean flung = dx != 0 && Math.abs(velocityX) >= mMinFlingVelocity && (velocityX > 0) == (dx > 0);
                    if (Math.abs(dx) >= width * ACTION_THRESHOLD || flung) {
                        // The direction comes from the final dx, which may differ from the last
                        // move's.
                        act(content, width, directionFor(dx, width));
                    } else {
                        slideBack(content);
                    }
                }
                // Runs before the animation ends; act and slideBack keep what they need in their
                // own variables.
                reset();
                // A swipe's UP is consumed, so it isn't taken as a click; a tap's UP passes on.
                return wasSwiping;
            }

            case MotionEvent.ACTION_CANCEL: {
                boolean wasSwiping = mSwiping;
                if (mSwiping) {
                    // A cancelled swipe never acts, however far it went.
                    slideBack(content);
                }
                reset();
                return wasSwiping;
            }

            default:
                // Other events, e.g. a second pointer, are consumed only while swiping.
                return mSwiping;
        }
    }

    private static int directionFor(float dx, int width) {
        if (dx == 0) {
            return 0;
        }
        int direction = dx > 0 ? 1 : -1;
        return Math.abs(dx) > width * FAR_THRESHOLD ? direction * 2 : direction;
    }

    private void act(final View content, int width, final int direction) {
        mCallbacks.onActionStarted(direction, mSwipeViewGroup);
        mSwipeViewGroup.showBackground(direction, false);
        boolean dismiss = mCallbacks.onPreAction(direction);
        // A dismissal slides the content a full width out on the swipe's side; otherwise it slides
        // back to 0.
        float target = dismiss ? (direction > 0 ? width : -width) : 0;
        mAnimating = true;
        content.animate().translationX(target).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removed first, because the view's animator keeps its listener for later
                        // animations, which would otherwise run this end handler again.
                        content.animate().setListener(null);
                        mAnimating = false;
                        mCallbacks.onAction(direction, mSwipeViewGroup);
                        // onAction still sees the content at its target; only afterwards are the
                        // translation and background reset, leaving the view as it was before the
                        // swipe.
                        content.setTranslationX(0);
                        mSwipeViewGroup.showBackground(0, false);
                    }
                });
    }

    private void slideBack(final View content) {
        // Captured now, because reset and the next gesture change mDirection before the animation
        // ends.
        final int direction = mDirection;
        mAnimating = true;
        content.animate().translationX(0).setDuration(ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        content.animate().setListener(null);
                        mAnimating = false;
                        mSwipeViewGroup.showBackground(0, false);
                        mCallbacks.onSwipingCanceled(direction, mSwipeViewGroup);
                    }
                });
    }

    private void reset() {
        mSwiping = false;
        // Called on every UP and CANCEL, swiping or not, so the list always gets interception
        // back; mDirection is left as it is.
        mList.requestDisallowInterceptTouchEvent(false);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
