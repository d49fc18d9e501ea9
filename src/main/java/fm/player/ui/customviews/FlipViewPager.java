/*
 * Puts a FlipAdapterWrapper between the ViewPager and the two-sided FlipPagerAdapter: the
 * ViewPager sees one Page object per position, and each Page holds that position's front and back
 * fragments. instantiateItem makes only the side shown now. flip() asks the adapter to switch
 * sides, makes any missing side through ensureShownSides, shows and hides the views through
 * updateSides, and rotates the new side in around the vertical axis. The wrapper's mPages map of
 * live Pages, keyed by position, is the state all of these share.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager whose pages have two sides. Each page of a FlipPagerAdapter has a front fragment and,
 * where the adapter can flip it, a back fragment (for example the episodes of a channel and its
 * series); flip() turns the current page over, and the adapter remembers which side shows. Both
 * sides of a page are children at the page's place; the side not shown is GONE. A side's
 * fragment is made the first time it is shown.
 */
public class FlipViewPager extends ViewPager {

    /**
     * Milliseconds the flip rotation takes.
     */
    private static final long FLIP_DURATION = 300;

    private FlipPagerAdapter mFlipAdapter;
    private FlipAdapterWrapper mWrapper;
    private boolean mSwipeEnabled = true;
    /**
     * Updated by the listener that init adds, and read through getScrollState.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    public FlipViewPager(Context context) {
        super(context);
        init();
    }

    public FlipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
    }

    public void setAdapter(FlipPagerAdapter adapter) {
        // The old adapter stops notifying the old wrapper, so its changes no longer reach a
        // wrapper the pager has dropped.
        if (mFlipAdapter != null && mWrapper != null) {
            mFlipAdapter.unregisterDataSetObserver(mWrapper.mObserver);
        }
        mFlipAdapter = adapter;
        // A new wrapper starts with no Pages, and the ViewPager instantiates its pages again.
        mWrapper = adapter != null ? new FlipAdapterWrapper(adapter) : null;
        if (adapter != null) {
            adapter.registerDataSetObserver(mWrapper.mObserver);
        }
        super.setAdapter(mWrapper);
    }

    /**
     * One of SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING and SCROLL_STATE_SETTLING.
     */
    public int getScrollState() {
        return mScrollState;
    }

    /**
     * With swiping off the pages change only through setCurrentItem, and touches go to the pages.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch to the pages, and declining onTouchEvent stops any
        // drag of the pager.
        return mSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && super.onTouchEvent(ev);
    }

    /**
     * Turns the current page over when the adapter lets it flip and has a fragment for the other
     * side.
     *
     * @return whether the page flipped
     */
    public boolean flip() {
        if (mFlipAdapter == null) {
            return false;
        }
        int position = getCurrentItem();
        // Null when the current position has no live Page.
        Page page = mWrapper.mPages.get(position);
        if (page == null || !mFlipAdapter.canFlip(position)) {
            return false;
        }
        boolean wasFront = showsFront(position);
        // The side is set on the adapter before anything else, so showsFront and Page.shown()
        // report the new side below; ensureShownSides and updateSides then walk every live page,
        // not just this one.
        mFlipAdapter.setShowFrontSide(!wasFront);
        mWrapper.ensureShownSides();
        // With no fragment for the new side, the old side is restored and the flip is refused;
        // updateSides has not run yet, so no view was hidden.
        if (page.shown() == null) {
            mFlipAdapter.setShowFrontSide(wasFront);
            return false;
        }
        mWrapper.updateSides();
        // Tells the adapter that the newly shown fragment is now the primary one, as ViewPager
        // does when the page changes.
        mFlipAdapter.setPrimaryItem(this, position, page.shown());

        View shownView = page.shown().getView();
        if (shownView != null) {
            // The new side starts edge-on and turns to face the viewer: from -90 degrees when
            // going to the back, from 90 when returning to the front.
            shownView.setRotationY(wasFront ? -90f : 90f);
            shownView.animate().rotationY(0f).setDuration(FLIP_DURATION).start();
        }
        return true;
    }

    /**
     * A page that can't flip always shows its front, whichever side the adapter has turned to.
     */
    private boolean showsFront(int position) {
        // Example: for a page where canFlip is false this is true even after
        // setShowFrontSide(false), so Page.shown() returns its front.
        return !mFlipAdapter.canFlip(position) || mFlipAdapter.isShowFrontSide(position);
    }

    /**
     * The two fragments at one position.
     */
    private class Page {
        /**
         * Fixed when the Page is made; the same number is its key in mPages.
         */
        final int position;
        Fragment front;
        Fragment back;

        Page(int position) {
            this.position = position;
        }

        Fragment shown() {
            return showsFront(position) ? front : back;
        }
    }

    /**
     * Presents the two-sided adapter to the ViewPager as one whose items are Pages.
     */
    private class FlipAdapterWrapper extends PagerAdapter {
        final FlipPagerAdapter mAdapter;
        /**
         * Holds only the Pages between instantiateItem and destroyItem, keyed by position.
         */
        final SparseArray<Page> mPages = new SparseArray<>();
        final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Passes the adapter's changes to the ViewPager, which then asks getItemPosition
                // about each Page.
                notifyDataSetChanged();
            }
        };

        FlipAdapterWrapper(FlipPagerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Page page = new Page(position);
            mPages.put(position, page);
            // Only the side shown now gets a fragment; the other waits until a flip shows it.
            instantiateShownSide(container, page);
            return page;
        }

        private void instantiateShownSide(ViewGroup container, Page page) {
            if (showsFront(page.position)) {
                if (page.front == null) {
                    page.front = mAdapter.instantiateItem(container, page.position);
                }
            } else if (page.back == null) {
                page.back = mAdapter.instantiateBackItem(container, page.position);
            }
        }

        /**
         * Makes the fragment of each page's shown side that doesn't exist yet.
         */
        void ensureShownSides() {
            // Wraps the instantiate calls in startUpdate and finishUpdate as ViewPager does, so an
            // adapter that finishes its work in finishUpdate does so here; the wrapper's own
            // finishUpdate is not called, so updateSides does not run.
            mAdapter.startUpdate(FlipViewPager.this);
            for (int i = 0; i < mPages.size(); i++) {
                instantiateShownSide(FlipViewPager.this, mPages.valueAt(i));
            }
            mAdapter.finishUpdate(FlipViewPager.this);
        }

        /**
         * Shows each page's current side and hides the other.
         */
        void updateSides() {
            for (int i = 0; i < mPages.size(); i++) {
                Page page = mPages.valueAt(i);
                boolean front = showsFront(page.position);
                setShown(page.front, front);
                setShown(page.back, !front);
            }
        }

        private void setShown(Fragment fragment, boolean shown) {
            if (fragment != null && fragment.getView() != null) {
                // GONE rather than INVISIBLE, so the hidden side takes no space and gets no
                // touches.
                fragment.getView().setVisibility(shown ? VISIBLE : GONE);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Page page = (Page) object;
            // Removes the entry only if the map still holds this same Page, so a newer Page at
            // that position stays.
            if (mPages.get(position) == page) {
                mPages.remove(position);
            }
            // Both sides go to the adapter, and either may be null if it was never shown.
            mAdapter.destroyItem(container, position, page.front, page.back);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The adapter sees the fragment of the side on screen, never the Page.
            mAdapter.setPrimaryItem(container, position, ((Page) object).shown());
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
            // Runs after the adapter's own finishUpdate, when new fragments may have their views,
            // so each page shows only its current side.
            updateSides();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            Page page = (Page) object;
            // A child view belongs to a Page through either side, since both sides' views sit in
            // the pager.
            return (page.front != null && page.front.getView() == view)
                    || (page.back != null && page.back.getView() == view);
        }

        @Override
        public int getItemPosition(Object object) {
            // The answer comes from the shown fragment, so whether the page is kept depends on the
            // side on screen.
            return mAdapter.getItemPosition(((Page) object).shown());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mAdapter.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return mAdapter.getPageWidth(position);
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
