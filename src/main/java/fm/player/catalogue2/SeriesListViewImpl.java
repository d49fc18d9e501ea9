/*
 * Shows series as a vertical, swipe-refreshable list on top of LoadableListImpl, which provides
 * the recycler, loading, empty, header and footer views used here. The presenter drives it through
 * setLoading and setSeries. The first setSeries creates the adapter with the header and footer and
 * scrolls to lastPosition. Later calls only swap the data. getCurrentPosition reports the first
 * visible item, the same kind of index that scrollToPosition takes. A no-internet view is inflated
 * from a stub the first time it is requested.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.R;
import fm.player.data.io.models.Series;

import java.util.ArrayList;

public class SeriesListViewImpl extends LoadableListImpl implements SeriesListView {

    private SeriesRecyclerAdapter mSeriesRecyclerAdapter;
    private SeriesPresenter mPresenter;
    private LinearLayoutManager mLayoutManager;
    private ViewStub mNoInternetViewStub;
    private View mNoInternetView;

    public SeriesListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns 0 before onFinishInflate has created the layout manager.
     */
    @Override
    public int getCurrentPosition() {
        if (mLayoutManager != null) {
            return mLayoutManager.findFirstVisibleItemPosition();
        }
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The manager is kept so getCurrentPosition can query it.
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Binding here wires the retry click. The stub is only looked up; inflating it is
        // deferred.
        ButterKnife.bind(this);
        mNoInternetViewStub = (ViewStub) findViewById(R.id.no_internet_connection);
    }

    @Override
    protected void refreshItems() {
        if (mPresenter != null) {
            mPresenter.refreshItems();
        }
    }

    @OnClick(R.id.error_retry)
    void retry() {
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void setChannelTitle(String title) {
        // NOOP
    }

    @Override
    public void setHeaderView(View headerView) {
        // The header container must exist before a view is added to it. When it is null,
        // setStartOffset(0) is called first, which also passes the header to an existing adapter.
        if (mHeaderView == null) {
            setStartOffset(0);
        }
        mHeaderView.addView(headerView);
    }

    @Override
    public void setLoading() {
        super.setLoading();
        mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(SeriesPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setSeries(ArrayList<Series> series, int lastPosition) {
        if (mSeriesRecyclerAdapter == null) {
            mSeriesRecyclerAdapter = new SeriesRecyclerAdapter(series);
            mSeriesRecyclerAdapter.setHeaderView(mHeaderView);
            mSeriesRecyclerAdapter.setFooterView(mFooterView);
            mRecyclerView.setAdapter(mSeriesRecyclerAdapter);
            mRecyclerView.scrollToPosition(lastPosition);
        } else {
            mSeriesRecyclerAdapter.setSeries(series);
            mSeriesRecyclerAdapter.notifyDataSetChanged();
        }

        // Any loading, empty or offline state is hidden, and the swipe-refresh spinner is stopped.
        if (mNoInternetView != null) {
            mNoInternetView.setVisibility(View.GONE);
        }
        mLoading.setVisibility(View.GONE);
        mLoadingMore.setVisibility(View.GONE);
        if (mEmpty != null) {
            mEmpty.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setStartOffset(int offset) {
        // After the base class applies the offset, the adapter is given the current header again
        // and redrawn.
        super.setStartOffset(offset);
        if (mSeriesRecyclerAdapter != null) {
            mSeriesRecyclerAdapter.setHeaderView(mHeaderView);
            mSeriesRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public void showNoInternetConnection(boolean show) {
        // A ViewStub can be inflated only once, so the inflated view is cached. Calling this with
        // false before any true call still inflates the view, then hides it.
        if (mNoInternetView == null) {
            mNoInternetView = mNoInternetViewStub.inflate();
        }
        mNoInternetView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
