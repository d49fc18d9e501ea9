package fm.player.ui.customviews;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class providing the adapter to populate flippable pages.
 * You will most likely want to use a more
 * specific implementation of this, such as
 * {@link FlipFragmentStatePagerAdapter}.
 *
 * <p>When implementing a FlipPagerAdapter subclass, be sure to make your subclass
 * reactive to changes in the data that a user sees and have those data
 * changes reflected in the adapter view.  The adapter cannot automatically
 * determine data set or item changes in the arbitrary data objects you provide,
 * so several methods are provided to signal changes. These methods must always
 * be called on the UI thread.
 *
 * <ul>
 *     <li>{@link #notifyDataSetChanged()} - The contents of the entire data set have changed and
 *         application data cannot be reused. The adapter and its associated ViewPager will
 *         need to fully reset.
 * </ul>
 *
 */
public abstract class FlipPagerAdapter {

    /**
     * Observers are notified only through notifyDataSetChanged.
     */
    private DataSetObservable mObservable = new DataSetObservable();
    /**
     * One flag for every page: isShowFrontSide ignores the position, so changing it changes the
     * reported side of all pages.
     */
    public boolean mShowFrontSide = true;


    /**
     * Return the number of views available.
     */
    public abstract int getCount();

    /**
     * Remove a page for the given position.
     * The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(View)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param front The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void destroyItem(View container, int position, Fragment front, Fragment back) {
        // The ViewGroup overloads forward to these View overloads. Overriding either form is
        // enough; otherwise the call throws.
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /**
     * Called to inform the adapter of which item is currently considered to
     * be the "primary", that is the one show to the user as the current page.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position that is now the primary.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItem(View container, int position, Object object) {
    }

    /**
     * Called when a change in the shown pages is going to start being made.
     *
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void startUpdate(View container) {
    }

    /**
     * Create the page for the given position.
     */
    public Fragment instantiateItem(View container, int position) {
        // A subclass must override this or the ViewGroup form before the pager creates pages.
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }


    /**
     * Create the back-side page for the given position.
     */
    public Fragment instantiateBackItem(View container, int position) {
        // A subclass must override this or the ViewGroup form before any back side is created.
        throw new UnsupportedOperationException("Required method instantiateBackItem was not overridden");
    }

    /**
     * Determines whether a pager view is associated with a key object returned by
     * {@link #instantiateItem(View, int)}. This method is required
     * for a PagerAdapter to function properly.
     *
     * @param view Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Called when the a change in the shown pages has been completed.  At this
     * point you must ensure that all of the pages have actually been added or
     * removed from the container as appropriate.
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void finishUpdate(View container) {}

    /**
     * Remove a page for the given position.
     * The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(View)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param front The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void destroyItem(ViewGroup container, int position, Fragment front, Fragment back) {
        // The cast to View is what sends the call to the overload above instead of back into this
        // method.
        destroyItem((View) container, position, front, back);
    }

    /**
     * Called to inform the adapter of which item is currently considered to
     * be the "primary", that is the one show to the user as the current page.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position that is now the primary.
     * @param object The same object that was returned by
     * {@link #instantiateItem(View, int)}.
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    /**
     * Called when a change in the shown pages is going to start being made.
     *
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    /**
     * Create the page for the given position.
     */
    public Fragment instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }


    /**
     * Create the back-side page for the given position.
     */
    public Fragment instantiateBackItem(ViewGroup container, int position) {
        return instantiateBackItem((View) container, position);
    }

    /**
     * Called when the a change in the shown pages has been completed.  At this
     * point you must ensure that all of the pages have actually been added or
     * removed from the container as appropriate.
     * @param container The containing View which is displaying this adapter's
     * page views.
     */
    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    /**
     * Save any instance state associated with the adapter and needs to be
     * restored in {@link #restoreState(Parcelable, ClassLoader)}.
     * @return Saved state for the adapter
     */
    public Parcelable saveState() {
        // Null means there is no state to save; restoreState then has nothing to read.
        return null;
    }

    /**
     * Restore any instance state associated with the adapter and which
     * was save in {@link #saveState()}.
     *
     * @param state State previously saved.
     * @param loader A ClassLoader that should be used to instantiate any restored objects.
     * This may be null to indicate that the defining Context's ClassLoader should be used.
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Return a title representing the content in the given position.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Returns the proportional width of a given page as a percentage of the
     * ViewPager's measured width from (0.f-1.f]
     *
     * @param position The position of the page requested
     * @return Proportional width for the given page position
     */
    public float getPageWidth(int position) {
        // 1.f takes the pager's full width; 0.5f would take half of it.
        return 1.f;
    }

    /**
     * Return the position of the current data item within the adapter.
     *
     * @param object Object representing an item, previously returned by a call to
     *               {@link #instantiateItem(ViewGroup, int)}.
     * @return Item position for the specified item.
     */
    public int getItemPosition(Object object) {
        // By default every item is reported as unchanged.
        return POSITION_UNCHANGED;
    }

    /**
     * This method should be called by the application if the data backing this adapter has changed
     * and associated views should update.
     */
    public void notifyDataSetChanged() {
        // Calls every registered observer synchronously on the calling thread.
        mObservable.notifyChanged();
    }

    /**
     * Register an observer to receive callbacks related to the adapter's data changing.
     *
     * @param observer The {@link DataSetObserver} which will receive callbacks.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        // Package-private, so only classes in this package can register observers.
        mObservable.registerObserver(observer);
    }

    /**
     * Unregister an observer from callbacks related to the adapter's data changing.
     *
     * @param observer The {@link DataSetObserver} which will be unregistered.
     */
    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * This method allows you to check, for every position you want to flip, if the page should be flippable.
     *
     * @param position The page position to be checked
     * @return True if the page at a given position supports flipping, false otherwise.
     */
    public abstract boolean canFlip(int position);

    /**
     * This method returns a value showing the current orientation of the page.
     * @param position The page position to be checked
     * @return True if the front side is shown, false otherwise.
     */
    public boolean isShowFrontSide(int position) {
        // The position is ignored; every page reports the same side.
        return mShowFrontSide;
    }

    public void setShowFrontSide(boolean showFrontSide) {
        this.mShowFrontSide = showFrontSide;
    }

    /**
     * Both values are negative, so they can never clash with a real position, which is 0 or more.
     */
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;
}
