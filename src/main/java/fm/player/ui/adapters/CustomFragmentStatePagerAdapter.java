/*
 * Keeps one fragment per pager position in mFragments, with null where no page is live, and the
 * saved state of dropped pages in mSavedState, indexed the same way. The pager drives it:
 * startUpdate first, then instantiateItem and destroyItem, which gather adds and removes in one
 * lazily opened transaction, then setPrimaryItem, and finishUpdate, which commits. A reorder is a
 * batch of changeFragmentPosition calls closed by notifyDataSetChanged, which ends the batch and
 * stops the pager's removals in that pass from saving state.
 */
package fm.player.ui.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A pager adapter with one fragment a page that keeps the state of pages it drops and hands out
 * the fragment at a position (getFragment). Unlike the support library's, a data change rebuilds
 * every page by default; a page whose data moved keeps its fragment when changeFragmentPosition
 * moves it and getItemPosition gives its new index.
 */
public abstract class CustomFragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Opened on first need; finishUpdate commits it and clears it.
     */
    private FragmentTransaction mCurTransaction;

    private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private Fragment mCurrentPrimaryItem;
    /**
     * True only while notifyDataSetChanged runs; destroyItem skips saving state while it is set.
     */
    private boolean mDataChanging;
    /**
     * Snapshot of mFragments taken at the first move of a batch and cleared by
     * notifyDataSetChanged; moves read from it, so each from index means the position before the
     * batch began.
     */
    private ArrayList<Fragment> mFragmentsBeforeMove;

    public CustomFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * @return the fragment of the page at the position, or null when it doesn't exist now
     */
    public Fragment getFragment(int position) {
        if (position >= 0 && position < mFragments.size()) {
            return mFragments.get(position);
        }
        return null;
    }

    /**
     * Pages are rebuilt when the data changes, unless a subclass says where a page went.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Moves the fragment of a page to another index, for a page whose data moved there (its
     * getItemPosition gives the new index). Call notifyDataSetChanged next.
     */
    public void changeFragmentPosition(int from, int to) {
        if (mFragmentsBeforeMove == null) {
            mFragmentsBeforeMove = new ArrayList<>(mFragments);
        }
        // Reading the snapshot is what makes a swap work: with [A, B], moving 0 to 1 gives [null,
        // A], then moving 1 to 0 takes B from the snapshot and gives [B, A].
        Fragment fragment = from >= 0 && from < mFragmentsBeforeMove.size() ? mFragmentsBeforeMove.get(from) : null;
        if (fragment == null || to < 0 || from == to) {
            return;
        }
        // Clears the old slot only while it still holds this fragment, so in the swap above the
        // second move leaves A at index 1 alone.
        if (getFragment(from) == fragment) {
            mFragments.set(from, null);
        }
        while (mFragments.size() <= to) {
            mFragments.add(null);
        }
        mFragments.set(to, fragment);
    }

    /**
     * The pages that the change drops are rebuilt from the new data, not from their saved state.
     */
    @Override
    public void notifyDataSetChanged() {
        // Saved states are indexed by the old positions, so they are dropped rather than given to
        // pages built from the new data.
        mSavedState.clear();
        mFragmentsBeforeMove = null;
        mDataChanging = true;
        try {
            // The pager handles the change inside this call and removes the pages whose
            // getItemPosition is POSITION_NONE; the finally block keeps mDataChanging from staying
            // true if that throws.
            super.notifyDataSetChanged();
        } finally {
            mDataChanging = false;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added to the container by its id, so a container without one can't host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment already at this position, left from an earlier pass, a move or restoreState,
        // is returned as is and not added again.
        Fragment existing = getFragment(position);
        if (existing != null) {
            return existing;
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // Saved state has to be set before the fragment is added, and only positions that have one
        // get it.
        if (position < mSavedState.size()) {
            Fragment.SavedState savedState = mSavedState.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // New pages start hidden; setPrimaryItem shows the menu and visibility hint of the current
        // page only.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        if (!mDataChanging) {
            while (mSavedState.size() <= position) {
                mSavedState.add(null);
            }
            // A fragment that isn't added has no state to save, so null is stored for its
            // position.
            mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        }
        // Looks the fragment up instead of trusting position, because after a move it may sit at
        // another index.
        int index = mFragments.indexOf(fragment);
        if (index >= 0) {
            mFragments.set(index, null);
        }
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits at once, so the pager sees the added fragments' views right away, and the
            // commit still goes through after the activity has saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (mSavedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] savedStates = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(savedStates);
            state.putParcelableArray("states", savedStates);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key is f plus the index; the fragment at position 3, for example, goes under
                // f3, which restoreState parses back.
                mFragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        Parcelable[] savedStates = bundle.getParcelableArray("states");
        // Both lists are rebuilt from the bundle, and anything held before is discarded.
        mSavedState.clear();
        mFragments.clear();
        if (savedStates != null) {
            for (Parcelable savedState : savedStates) {
                mSavedState.add((Fragment.SavedState) savedState);
            }
        }
        for (String key : bundle.keySet()) {
            // The states key doesn't start with f, so only fragment entries are parsed here.
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                // A fragment the manager can't find leaves a null hole, and instantiateItem later
                // builds a new one there.
                if (fragment != null) {
                    while (mFragments.size() <= index) {
                        mFragments.add(null);
                    }
                    // Restored fragments stay hidden until setPrimaryItem picks one.
                    fragment.setMenuVisibility(false);
                    mFragments.set(index, fragment);
                }
            }
        }
    }
}
