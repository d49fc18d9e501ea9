/*
 * Each constructor builds one SlidingTabStrip child, and populateTabStrip refills it from the
 * pager's adapter whenever setViewPager or notifyDataSetChanged runs. InternalViewPagerListener
 * receives every pager event. It moves the strip's bar, scrolls this view through scrollToTab, and
 * then forwards the event to mViewPagerPageChangeListener. setCustomTabView and
 * setDistributeEvenly only shape tabs built afterwards, so call them before setViewPager or follow
 * them with notifyDataSetChanged. setTabTitle edits a built tab in place; the next rebuild takes
 * titles from the adapter again.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs for a pager's pages, titled from the adapter, in a row that scrolls to keep the selected
 * tab in view. A tap on a tab opens its page; the bar under the tabs follows the pager's scroll.
 * The layout takes the pager's page change listener and hands each event on to the one set here.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_VIEW_PADDING_DP = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final SlidingTabStrip mTabStrip;
    private final int mTitleOffset;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so that evenly distributed tabs can
        // share the full width when they would not fill it on their own.
        setFillViewport(true);
        // Shows 24 dp of the previous tab beside the selected one; at density 2.0 that is 48 px.
        mTitleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * @param layoutResId the layout of one tab
     * @param textViewId the title's TextView in that layout
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setFlipViewPager(FlipViewPager viewPager) {
        setViewPager(viewPager);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (viewPager != null) {
            // ViewPager keeps only one listener set this way, so any listener set on the pager
            // itself is replaced. Callers register through this class's setOnPageChangeListener
            // instead.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        }
        // With a null pager or adapter, this only clears the existing tabs.
        populateTabStrip();
    }

    /**
     * Rebuilds the tabs from the pager's adapter, for when its pages or titles changed.
     */
    public void notifyDataSetChanged() {
        populateTabStrip();
    }

    public void setTabTitle(int position, CharSequence title) {
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        TextView titleView = titleView(mTabStrip.getChildAt(position));
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private TextView titleView(View tabView) {
        // A custom layout keeps its title at mTabViewTextViewId and may lack it, giving null. A
        // default tab is itself the TextView.
        if (mTabViewLayoutId != 0) {
            return (TextView) tabView.findViewById(mTabViewTextViewId);
        }
        return tabView instanceof TextView ? (TextView) tabView : null;
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        int padding = (int) (TAB_VIEW_PADDING_DP * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        // Clearing first means a rebuild never duplicates tabs, and the strip stays empty when
        // there is nothing to show.
        mTabStrip.removeAllViews();
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        final PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = mTabViewLayoutId != 0
                    ? LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false)
                    : createDefaultTabView(getContext());
            TextView titleView = titleView(tabView);
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            if (mDistributeEvenly) {
                // Zero width with weight 1 gives every tab an equal share. For example, three tabs
                // in a 360 px strip are 120 px each.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                tabView.setLayoutParams(lp);
            }
            // The click listener captures this final copy, so each tab opens its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Marks only the current page's tab as selected when it is built; later changes come
            // from onPageSelected.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView);
        }
        // Puts the bar under the current page with no offset, because the old strip state may
        // refer to tabs that no longer exist.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current tab into view when this view is attached, for example when the
            // pager was already moved to a page.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= mTabStrip.getChildCount()) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // The target is the tab's left edge plus how far the swipe has moved into it.
        // HorizontalScrollView.scrollTo then clamps this to the scrollable range.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Only the first tab at rest stays flush at 0. For example, tab 2 at left 300 px with a 48
        // px offset scrolls to 252.
        if (tabIndex > 0 || positionOffset > 0) {
            // Leaves part of the previous tab showing.
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Holds the last state reported by the pager; onPageSelected reads it.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= 0 && position < mTabStrip.getChildCount()) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = mTabStrip.getChildAt(position);
                // Scrolls in step with the swipe. Half way across a 200 px tab, positionOffset 0.5
                // gives 100 px.
                int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
                scrollToTab(position, extraOffset);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled is already moving the bar and the row. Only
            // a change made while idle needs this jump.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Selection states are updated in every scroll state, so exactly one tab is marked.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
