/*
 * Shows episodes in a RecyclerView inside the loadable list layout and forwards retry and
 * pull-to-refresh to an EpisodesPresenter. The adapter is created lazily by whichever of
 * setEpisodes or setHeaderView runs first. Only that first call decides the initial scroll
 * position. The parent's header container is handed to the adapter, and setStartOffset passes it
 * on again.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import fm.player.R;
import fm.player.data.io.models.Episode;
import fm.player.utils.Alog;

import java.util.ArrayList;

public class EpisodesListViewImpl extends LoadableListImpl implements EpisodesListView {

    private static final String TAG = "EpisodesListViewImpl";

    private EpisodesPresenter mPresenter;

    private EpisodesRecyclerAdapter mEpisodesAdapter;

    private LinearLayoutManager mLayoutManager;

    public EpisodesListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first call creates the adapter and scrolls. Example: setHeaderView runs first, then
     * setEpisodes(list, 5) follows; the adapter starts at 0 and the 5 is ignored.
     */
    private void initAdapter(int startFromPosition) {
        //can be already initialized if there is headerView
        if (mEpisodesAdapter == null) {
            mEpisodesAdapter = new EpisodesRecyclerAdapter();
            mEpisodesAdapter.setRecyclerView(mRecyclerView);
            mEpisodesAdapter.setHeaderView(mHeaderView);
            mRecyclerView.setAdapter(mEpisodesAdapter);

            mRecyclerView.scrollToPosition(startFromPosition);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mLayoutManager != null) {
            return mLayoutManager.findFirstVisibleItemPosition();
        } else {
            return 0;
        }
    }

    @Override
    public EpisodesRecyclerAdapter getEpisodesAdapter() {
        return mEpisodesAdapter;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Binds after the parent's onFinishInflate, which also connects the @OnClick retry handler
        // through the view binder.
        ButterKnife.bind(this);

        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    /**
     * A presenter must be set before a refresh or retry happens, because mPresenter is used
     * without a null check.
     */
    @Override
    protected void refreshItems() {
        mPresenter.refreshItems();
    }

    @OnClick(R.id.error_retry)
    @SuppressWarnings(value = "unused")
    void retry() {
        mPresenter.onResume();
    }

    @Override
    public void setEpisodes(ArrayList<Episode> episodes, final int startFromPosition) {
        Alog.v(TAG, "setEpisodes: ");

        initAdapter(startFromPosition);

        mEpisodesAdapter.setEpisodes(episodes);
        mEpisodesAdapter.notifyDataSetChanged();

        // The list has content now, so the loading, loading-more and empty indicators are hidden
        // and the refresh spinner stops.
        mLoading.setVisibility(GONE);
        mLoadingMore.setVisibility(GONE);
        mEmpty.setVisibility(GONE);
        mSwipeRefreshLayout.setVisibility(VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setHeaderView(View headerView) {
        //ensure that adapter is initialized, starting from position 0
        initAdapter(0);

        // When no header container exists yet, setStartOffset(0) runs first. The addView below
        // needs mHeaderView to be non-null after this step.
        if (mHeaderView == null) {
            setStartOffset(0);
        }

        mHeaderView.addView(headerView);

        Alog.v(TAG, "setHeaderView: ");
        Alog.v(TAG, "initAdapter: getItemCount: " + mEpisodesAdapter.getItemCount());
    }

    @Override
    public void setPresenter(EpisodesPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * After the parent applies the offset, the adapter gets the header container again and redraws
     * fully. Before the adapter exists, only the parent's work runs.
     */
    @Override
    public void setStartOffset(int startOffset) {
        super.setStartOffset(startOffset);

        if (mEpisodesAdapter != null) {
            mEpisodesAdapter.setHeaderView(mHeaderView);
            mEpisodesAdapter.notifyDataSetChanged();
        }
    }
}
