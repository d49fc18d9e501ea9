package fm.player.ui.customviews;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Implementation of {@link FlipPagerAdapter} that
 * uses a {@link Fragment} to manage each page. This class also handles
 * saving and restoring of fragment's state.
 *
 * <p>When pages are not visible to
 * the user, their entire fragment may be destroyed, only keeping the saved
 * state of that fragment.
 *
 * <p>Subclasses only need to implement {@link #getItem(int)},
 * {@link #getRotatedItem(int)} and {@link #getCount()} to have a working adapter.
 */
public abstract class FlipFragmentStatePagerAdapter extends FlipPagerAdapter {
    /**
     * Front and back sides are kept in parallel lists indexed by page position. A null entry means
     * no live fragment at that position.
     */
    private static final String TAG = "FragmentStatePagerAdapter";
    private static final boolean DEBUG = false;

    private final FragmentManager mFragmentManager;
    /**
     * Created on the first add or remove in an update and cleared in finishUpdate, so all changes
     * made during one update are committed together.
     */
    private FragmentTransaction mCurTransaction = null;

    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    private ArrayList<Fragment.SavedState> mBackSavedState = new ArrayList<Fragment.SavedState>();
    protected ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    protected ArrayList<Fragment> mBackFragments = new ArrayList<Fragment>();

    private Fragment mCurrentPrimaryItem = null;

    /**
     * Constructor.
     * @param fm FragmentManager that will interact with this adapter.
     */
    public FlipFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    @Override
    public boolean canFlip(int position) {
        return true;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);


    /**
     * Return the Fragment associated with the rotation
     * of the fragment at the specified position.
     */
    public abstract Fragment getRotatedItem(int position);

    @Override
    public void startUpdate(View container) {
    }

    /**
     * Return the back-side Fragment at the specified position in the adapter.
     */
    @Override
    public Fragment instantiateBackItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (mBackFragments.size() > position) {
            Fragment f = mBackFragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // A null back side means the position has none; nothing is recorded or added. The front
        // side from getItem is used without this check.
        Fragment fragment = getRotatedItem(position);
        if (fragment == null) {
            return null;
        }
        // Restores the state saved when this position's back fragment was last destroyed.
        if (mBackSavedState.size() > position) {
            Fragment.SavedState fss = mBackSavedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with nulls so that set(position) is in range. For example, size 1 and position 3
        // adds three nulls.
        while (mBackFragments.size() <= position) {
            mBackFragments.add(null);
        }

        // It stays hidden from menus and the user until setPrimaryItem makes it primary.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mBackFragments.set(position, fragment);
        // Both sides of a page are added to the same container id.
        mCurTransaction.add(container.getId(), fragment);


        return fragment;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if (mFragments.size() > position) {
            Fragment f = mFragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // getItem must not return null here; the result is used directly.
        Fragment fragment = getItem(position);
        if (mSavedState.size() > position) {
            Fragment.SavedState fss = mSavedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }

        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);

        return fragment;
    }

    /**
     * return the stored fragment at the current position in either orientation
     */
    public Fragment getFragment(int position, boolean front) {
        // Returns null when the position is past the end of the list or the slot is empty.
        if (front) {
            if (mFragments.size() <= position) return null;
            Fragment f = mFragments.get(position);
            if (f == null)
                return null;
            return f;
        } else {
            if (mBackFragments.size() <= position) return null;
            Fragment f = mBackFragments.get(position);
            if (f == null)
                return null;
            return f;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Fragment front, Fragment back) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        if (front != null) {
            // State is saved only if the fragment is still added. Otherwise any state saved
            // earlier for this position is kept.
            while (mSavedState.size() <= position) {
                mSavedState.add(null);
            }
            if (front.isAdded()) {
                mSavedState.set(position, mFragmentManager.saveFragmentInstanceState(front));
            }
            // The position must already have a slot in the list, or set throws.
            mFragments.set(position, null);

            mCurTransaction.remove(front);
        }

        if (back != null) {
            while (mBackSavedState.size() <= position) {
                mBackSavedState.add(null);
            }
            if (back.isAdded()) {
                mBackSavedState.set(position, mFragmentManager.saveFragmentInstanceState(back));
            }
            mBackFragments.set(position, null);

            mCurTransaction.remove(back);
        }


    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only one fragment at a time has its menu and user-visible hint turned on; the previous
        // primary is switched off first.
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
        // Does nothing when no fragment was added or removed since the last update.
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A null object never matches a view.
        return object != null && ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        // "states" and "backstates" hold the saved-state arrays, and "f<i>" and "g<i>" hold the
        // live front and back fragments. For example, position 2 is stored as "f2" and "g2".
        if (mSavedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null && f.isAdded()) {
                String key = "f" + i;
                mFragmentManager.putFragment(state, key, f);
            }
        }
        if (mBackSavedState.size() > 0) {
            Fragment.SavedState[] fss = new Fragment.SavedState[mBackSavedState.size()];
            mBackSavedState.toArray(fss);
            state.putParcelableArray("backstates", fss);
        }
        for (int i = 0; i < mBackFragments.size(); i++) {
            Fragment f = mBackFragments.get(i);
            if (f != null && f.isAdded()) {
                String key = "g" + i;
                mFragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The loader must be set before any parcelable is read, so that the SavedState entries
            // can be rebuilt.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            Parcelable[] backFss = bundle.getParcelableArray("backstates");
            // All four lists are reset; positions missing from the bundle stay empty.
            mSavedState.clear();
            mBackSavedState.clear();
            mFragments.clear();
            mBackFragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    mSavedState.add((Fragment.SavedState) fss[i]);
                }
            }
            if (backFss != null) {
                for (int i = 0; i < backFss.length; i++) {
                    mBackSavedState.add((Fragment.SavedState) backFss[i]);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                // Keys are told apart by their first letter. "states" and "backstates" start with
                // other letters, so they are never parsed as indices.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = mFragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (mFragments.size() <= index) {
                            mFragments.add(null);
                        }
                        // Restored fragments stay off the menu until setPrimaryItem runs.
                        f.setMenuVisibility(false);
                        mFragments.set(index, f);
                    } else {
                        // The slot stays null, so the next instantiate call creates a fresh
                        // fragment.
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                } else if (key.startsWith("g")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment g = mFragmentManager.getFragment(bundle, key);
                    if (g != null) {
                        while (mBackFragments.size() <= index) {
                            mBackFragments.add(null);
                        }
                        g.setMenuVisibility(false);
                        mBackFragments.set(index, g);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
