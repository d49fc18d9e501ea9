package fm.player.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fm.player.R;

/**
 * Base fragment showing a list, with a lazily inflated progress view and
 * a lazily inflated empty view.
 */
public abstract class BaseListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The Handler is bound to the looper of the thread that creates the fragment. Every runnable
     * posted here touches views.
     */
    protected final Handler mHandler = new Handler();

    final private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((AbsListView)parent, v, position, id);
        }
    };

    ListAdapter mAdapter;
    ListView mList;
    View mProgressContainer;
    View mEmptyView;
    SwipeRefreshLayout mEmptySwipeRefreshLayout;
    CharSequence mProgressText;
    boolean mEmptyViewInflated;
    protected boolean mSwipeToRefreshEnabled = true;

    boolean mListShown;

    public BaseListFragment() {
    }

    /**
     * Subclasses provide the content view. The returned view hierarchy
     * <em>must</em> have a ListView whose id is
     * {@link android.R.id#list android.R.id.list}, or be the ListView itself.
     */
    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Attach to list view once the view hierarchy has been created.
     *
     * @param view          @inheritDoc
     * @param savedInstanceState @inheritDoc
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    /**
     * Detach from list view.
     */
    @Override
    public void onDestroyView() {
        // Pending runnables use mList and getView(), which are gone after this. Removing them
        // keeps them from running against a destroyed view.
        mHandler.removeCallbacks(mRequestFocus);
        mHandler.removeCallbacks(mProgressDelayed);
        mHandler.removeCallbacksAndMessages(null);
        mList = null;
        mListShown = false;
        // A new view hierarchy has fresh stubs. Resetting these makes the empty and progress views
        // inflate again from those stubs.
        mEmptyViewInflated = false;
        mEmptyView = null;
        mProgressContainer = null;
        super.onDestroyView();
    }

    /**
     * This method will be called when an item in the list is selected.
     * Subclasses should override. Subclasses can call
     * getListView().getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    public void onListItemClick(AbsListView l, View v, int position, long id) {
    }

    /**
     * Provide the adapter for the list view.
     *
     * @param adapter @inheritDoc
     */
    public void setListAdapter(ListAdapter adapter) {
        // Only the first adapter switches from progress to list. Swapping adapters later leaves
        // the current visibility alone.
        boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
            if (!hadAdapter) {
                setListShown(true, false);
            }
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Control whether the list is being displayed. While it is not shown,
     * a progress view is shown instead.
     *
     * @param shown     If true, the list view or the empty view is shown; if
     *                  false, the progress view.
     * @param showEmpty If true (and shown is true), the empty view is shown
     *                  instead of the list view.
     */
    public void setListShown(boolean shown, boolean showEmpty) {
        ensureList();
        mListShown = shown;

        if (shown) {
            // Progress is shown through a posted runnable. Showing the list before that runnable
            // runs cancels it, so the progress view never appears.
            mHandler.removeCallbacks(mProgressDelayed);
            if (mProgressContainer != null) {
                mProgressContainer.setVisibility(View.GONE);
            }

            if (showEmpty) {
                mList.setVisibility(View.GONE);
                // A ViewStub can be inflated only once, and this flag guards the second call.
                // Swipe settings are read only here, so later changes to mSwipeToRefreshEnabled
                // don't reach an empty view that is already inflated.
                if (!mEmptyViewInflated) {
                    mEmptyView = ((ViewStub) getView().findViewById(R.id.empty_stub)).inflate();
                    mEmptyViewInflated = true;
                    mEmptySwipeRefreshLayout = (SwipeRefreshLayout) mEmptyView.findViewById(R.id.empty_view_swipe_container);
                    mEmptySwipeRefreshLayout.setEnabled(mSwipeToRefreshEnabled);
                    if (mSwipeToRefreshEnabled) {
                        mEmptySwipeRefreshLayout.setColorScheme(R.color.primary_color_1, R.color.primary_color_2, R.color.complementary_1, R.color.complementary_2);
                        mEmptySwipeRefreshLayout.setOnRefreshListener(this);
                    }
                }

                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mList.setVisibility(View.VISIBLE);
                if (mEmptyViewInflated) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        } else {
            mList.setVisibility(View.GONE);
            if (mEmptyViewInflated) {
                mEmptyView.setVisibility(View.GONE);
            }
            // This is posted rather than run inline, so a setListShown(true, ...) in the same
            // message turn can still cancel it.
            mHandler.post(mProgressDelayed);
        }
    }

    /**
     * Quick way to find the list view.
     */
    public ListView getListView() {
        ensureList();
        return mList;
    }

    /**
     * Set the currently selected list item to the specified
     * position with the adapter's data
     *
     * @param position @link android.widget.AdapterView#setSelection(int)
     */
    public void setSelection(int position) {
        ensureList();
        mList.setSelection(position);
    }

    /**
     * @return The position of the currently selected item in the
     *         list
     * @see android.widget.AdapterView#getSelectedItemPosition()
     */
    public int getSelectedItemPosition() {
        ensureList();
        return mList.getSelectedItemPosition();
    }

    /**
     * @return The row id of the currently selected item
     * @see android.widget.AdapterView#getSelectedItemId()
     */
    public long getSelectedItemId() {
        ensureList();
        return mList.getSelectedItemId();
    }

    /**
     * Enforce that the list view must exist.
     */
    private void ensureList() {
        // Every accessor goes through here, so calling one before onCreateView has returned a view
        // throws IllegalStateException.
        if (mList != null) {
            return;
        }
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Content mView not yet created");
        }

        if (view instanceof ListView) {
            mList = (ListView) view;
        } else {
            View emptyView = view.findViewById(android.R.id.list);

            if (!(emptyView instanceof AbsListView)) {
                if (emptyView == null) {
                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is " +
                                    "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has mView with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }
            mList = (ListView) emptyView;
        }

        // mList is already set, so the nested setListAdapter and setListShown calls return from
        // ensureList at once.
        mListShown = true;

        mList.setOnItemClickListener(mOnClickListener);
        if (mAdapter != null) {
            // mAdapter is cleared first so that setListAdapter sees no previous adapter and
            // switches the list to shown.
            ListAdapter adapter = mAdapter;
            mAdapter = null;
            setListAdapter(adapter);
        } else {
            // No adapter yet, show the progress view.
            setListShown(false, false);
        }
        // The focus request runs on a later message. onDestroyView removes it if the view goes
        // first.
        mHandler.post(mRequestFocus);
    }

    private final Runnable mRequestFocus = new Runnable() {
        public void run() {
            mList.focusableViewAvailable(mList);
        }
    };

    private final Runnable mProgressDelayed = new Runnable() {
        public void run() {
            if (mProgressContainer == null) {
                // The progress text is read only when the stub is first inflated. Later changes to
                // mProgressText don't reach an existing progress view.
                mProgressContainer = ((ViewStub) getView().findViewById(R.id.progress_container_stub)).inflate();
                ((TextView) mProgressContainer.findViewById(R.id.progress_text)).setText(mProgressText);
            }
            mProgressContainer.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Empty by default. The fragment is registered as the listener on the empty view only when
     * swipe-to-refresh was enabled at inflation.
     */
    @Override
    public void onRefresh() {
    }
}
