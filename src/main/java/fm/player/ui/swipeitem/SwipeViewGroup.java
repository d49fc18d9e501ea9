package fm.player.ui.swipeitem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import fm.player.R;
import fm.player.data.settings.Settings;

/**
 * Card View ViewGroup
 */
public class SwipeViewGroup extends FrameLayout implements Checkable {

    // Swipe action values: 1 = mark played, 2 = play later
    private int mLeftAction;
    private int mRightAction;

    private int mPlayLaterInitColor;
    private int mPlayLaterColor;
    private int mMarkPlayedInitColor;
    private int mMarkPlayedColor;

    // Checked
    private boolean checked;

    private View contentView = null;
    private View.OnTouchListener swipeTouchListener;

    /**
     * 0 means no background is shown; otherwise it holds the key of the visible one.
     */
    private int visibleView = 0;

    /**
     * Keyed by signed position: negative keys belong to the left action, positive to the right. 0
     * is never a key because it means "none" in visibleView.
     */
    private SparseArray<SwipeViewBackground> mBackgroundMap = new SparseArray<>();

    public SwipeViewGroup(Context context) {
        super(context);
        initialize();
    }

    public SwipeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public SwipeViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Descendants never take focus, so the row is focused as a whole. Actions are read from
     * settings only here; later changes need updateSwipeActions.
     */
    private void initialize() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        Settings settings = Settings.getInstance(getContext());
        mPlayLaterInitColor = getResources().getColor(R.color.swipe_episode_item_background_init_left);
        mPlayLaterColor = getResources().getColor(R.color.swipe_episode_item_background_left);

        mMarkPlayedInitColor = getResources().getColor(R.color.swipe_episode_item_background_init);
        mMarkPlayedColor = getResources().getColor(R.color.swipe_episode_item_background);

        mLeftAction = settings.getSwipeActionLeft();
        mRightAction = settings.getSwipeActionRight();
    }

    /**
     * Add a Card View background
     *
     * @return SwipeViewGroup instance
     */
    public SwipeViewGroup addBackground(SwipeViewBackground background, int position) {
        // Replacing a position detaches the old view first, so each position has at most one
        // child.
        if (mBackgroundMap.get(position) != null)
            this.removeView(mBackgroundMap.get(position));

        // Starts INVISIBLE, which still takes part in layout, while the indexed overload starts
        // GONE.
        background.setVisibility(View.INVISIBLE);
        mBackgroundMap.put(position, background);
        this.addView(background);

        return this;
    }

    /**
     * Add a Card View background at the given child index
     *
     * @return SwipeViewGroup instance
     */
    public SwipeViewGroup addBackground(SwipeViewBackground background, int position, int index) {
        if (mBackgroundMap.get(position) != null)
            this.removeView(mBackgroundMap.get(position));

        background.setVisibility(View.GONE);
        mBackgroundMap.put(position, background);
        // The child index sets drawing order; for example, index 0 draws the background beneath
        // the content.
        this.addView(background, index);

        return this;
    }

    /**
     * Get the background indicator from a position
     *
     * @return Card View background
     */
    public SwipeViewBackground getBackground(int position) {
        return mBackgroundMap.get(position);
    }

    /**
     * Get the Card View content layout
     *
     * @return Card View content layout
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Hides content and backgrounds alike and lets the height wrap, so with every child GONE the
     * row shrinks to its padding.
     */
    public void hideChildrenViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            this.getChildAt(i).setVisibility(GONE);
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the swipe listener returns true, the gesture is taken from the children; otherwise
        // they keep receiving it.
        return super.onInterceptTouchEvent(ev) || (swipeTouchListener != null && swipeTouchListener.onTouch(this, ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener set, the group consumes no touches itself.
        return swipeTouchListener != null && swipeTouchListener.onTouch(this, ev);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (contentView != null && contentView instanceof Checkable)
            ((Checkable) contentView).setChecked(checked);
    }

    /**
     * Set the Card View content layout, replacing the previous one
     *
     * @param view The given Card View content layout
     * @return SwipeViewGroup instance
     */
    public SwipeViewGroup setContentView(View view) {
        if (contentView != null)
            removeView(contentView);
        this.addView(view);
        contentView = view;
        return this;
    }

    /**
     * Set the Card View mark played swipe action background colors
     */
    public void setMarkPlayedActionColors(int initBackgroundColor, int backgroundColor) {
        mMarkPlayedInitColor = initBackgroundColor;
        mMarkPlayedColor = backgroundColor;
    }

    /**
     * Set the Card View play later swipe action background colors
     */
    public void setPlayLaterActionColors(int initBackgroundColor, int backgroundColor) {
        mPlayLaterInitColor = initBackgroundColor;
        mPlayLaterColor = backgroundColor;
    }

    /**
     * Set the Card View touch event handle and if the card handle it consume the event
     *
     * @param l The given touch event callback
     * @return SwipeViewGroup instance
     */
    public SwipeViewGroup setSwipeTouchListener(View.OnTouchListener l) {
        swipeTouchListener = l;
        return this;
    }

    /**
     * Show a Card View background indicator
     *
     * @param position background position, 0 hides the visible one
     * @param isInit   true to use the initial action color, false for the swiped one
     */
    public void showBackground(int position, boolean isInit) {
        // An unknown non-zero position is ignored and the current background stays visible.
        if (position != 0 && mBackgroundMap.get(position) == null)
            return;

        // The previous background is hidden first, so at most one is visible. Showing the same
        // position again hides it and then shows it again.
        if (this.visibleView != 0)
            mBackgroundMap.get(this.visibleView).setVisibility(View.GONE);

        if (position != 0) {
            mBackgroundMap.get(position).setVisibility(View.VISIBLE);

            // Positions ±1 and ±2 share their side's colors. An action other than 1 or 2 leaves
            // the color unchanged.
            switch (position) {
                case -2:
                case -1:
                    if (mLeftAction == 2) {
                        mBackgroundMap.get(position)
                                .setBackgroundColor(isInit ? mPlayLaterInitColor : mPlayLaterColor);
                    } else if (mLeftAction == 1) {
                        mBackgroundMap.get(position)
                                .setBackgroundColor(isInit ? mMarkPlayedInitColor : mMarkPlayedColor);
                    }
                    break;
                case 2:
                case 1:
                    if (mRightAction == 2) {
                        mBackgroundMap.get(position)
                                .setBackgroundColor(isInit ? mPlayLaterInitColor : mPlayLaterColor);
                    } else if (mRightAction == 1) {
                        mBackgroundMap.get(position)
                                .setBackgroundColor(isInit ? mMarkPlayedInitColor : mMarkPlayedColor);
                    }
                    break;
            }
        }

        this.visibleView = position;
    }

    /**
     * The first loop also made the backgrounds visible, so they are set back to GONE, leaving only
     * the content shown.
     */
    public void showChildrenViews() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            this.getChildAt(i).setVisibility(VISIBLE);
        }

        for (int i = 0; i < mBackgroundMap.size(); i++) {
            mBackgroundMap.valueAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Translate the Card View backgrounds indicator to left and right direction
     */
    public void translateBackgrounds() {
        // Backgrounds moved past the group's bounds would be clipped otherwise.
        setClipChildren(false);

        int backgroundSize = mBackgroundMap.size();
        for (int i = 0; i < backgroundSize; i++) {
            int key = mBackgroundMap.keyAt(i);
            View backgroundChild = mBackgroundMap.valueAt(i);
            // Each background moves one full width against its key's sign: with width 300, key -1
            // goes to +300 and key 2 to -300. The width is 0 before layout, so nothing moves then.
            backgroundChild.setTranslationX(-Integer.signum(key) * backgroundChild.getWidth());
        }
    }

    public void updateSwipeActions(int leftAction, int rightAction) {
        mLeftAction = leftAction;
        mRightAction = rightAction;
    }
}
