/*
 * A layout that switches a swipe-refreshable recycler list between loading, error and content
 * states, and reports scroll direction and end-of-list to a listener. Child views are bound after
 * inflation, and a footer container inflated in the constructor is wrapped in a footer frame.
 * setStartOffset creates a header frame, and whether it exists decides if the list stays visible
 * on error. setOnScrollListener must get a non-null listener before scrolling, since it installs
 * the layout manager and the scroll callback.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import fm.player.R;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;

public class LoadableListImpl extends RelativeLayout implements LoadableList{

    private static final String TAG = "LoadableListImpl";

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.recycler_view)
    ObservableRecyclerView mRecyclerView;

    @Bind(R.id.empty)
    View mEmpty;

    @Bind(R.id.loading)
    View mLoading;

    LinearLayout mEmptyView;

    ImageView mRetryButton;

    FrameLayout mLoadingMore;

    FrameLayout mFooterView;
    FrameLayout mHeaderView;
    View mFooterContainer;
    private OnScrollListener mScrollListener;

    private static final int HIDE_THRESHOLD = 40;

    public LoadableListImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so these views stay detached until initFooter adds the
        // container to mFooterView.
        mFooterContainer = LayoutInflater.from(context).inflate(R.layout.catalogue_list_empty, null);
        mEmptyView = (LinearLayout) mFooterContainer.findViewById(R.id.empty);
        mRetryButton= (ImageView) mFooterContainer.findViewById(R.id.error_retry);
        mLoadingMore = (FrameLayout) mFooterContainer.findViewById(R.id.loading_more);
    }

    /**
     * Must run only once: mFooterContainer can have one parent, and adding it again throws.
     */
    void initFooter() {
        if(mFooterView == null) {
            mFooterView = new FrameLayout(getContext());
            mFooterView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        mFooterView.addView(mFooterContainer);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before initFooter and the refresh listener, because
        // mSwipeRefreshLayout is null until then.
        ButterKnife.bind(this);
        initFooter();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
    }

    /**
     * Does nothing here; subclasses supply what a pull-to-refresh does.
     */
    protected void refreshItems() {
        //to be overridden
    }

    @Override
    public void setError() {
        Alog.v(TAG, "setError: ");
        mLoading.setVisibility(View.GONE);
        Alog.v(TAG, "empty visible");
        if(mEmpty != null)
            mEmpty.setVisibility(View.VISIBLE);
        // With no header (setStartOffset never called) the whole list is hidden so only the empty
        // view shows; with a header the list stays. Both branches stop the refresh spinner.
        if(mHeaderView == null) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setLoading() {
        Alog.v(TAG, "setLoading: ");
        mLoading.setVisibility(View.VISIBLE);
        Alog.v(TAG, "empty gone");
        if(mEmpty != null)
            mEmpty.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void setLoadingMore() {
        mLoadingMore.setVisibility(View.VISIBLE);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
        addOnScrollListener();
    }

    public void setStartOffset(int offset) {
        // The spinner ends at the offset; for example, if 60dp is 120px and offset is 200, it
        // moves from 80 to 200.
        int start = offset - UiUtils.dpToPx(getContext(), 60);
        mSwipeRefreshLayout.setProgressViewOffset(true, start, start + UiUtils.dpToPx(getContext(), 60));
        if(mHeaderView == null) {
            mHeaderView = new FrameLayout(getContext());
            mHeaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            mHeaderView.setPadding(0, offset, 0, 0);
        }

        // Runs on every call, so the latest offset wins even after the header exists.
        mHeaderView.setPadding(0, offset, 0, 0);
    }

    /**
     * Sum of dy since the last direction report; positive means the content moved toward its end.
     */
    private int scrolledDistance = 0;

    private void addOnScrollListener() {
        // Each call replaces the layout manager and adds one more scroll callback.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The check runs before this dy is added, so with dy 30 then 30 the sum reaches
                // 60, and the third callback reports onScrollUp, resets to zero and then adds its
                // own dy.
                if (scrolledDistance > HIDE_THRESHOLD) {
                    mScrollListener.onScrollUp();
                    scrolledDistance = 0;
                } else if (scrolledDistance < -HIDE_THRESHOLD) {
                    mScrollListener.onScrollDown();
                    scrolledDistance = 0;
                }

                scrolledDistance += dy;

                if (dy > 0) {
                    // For example, 10 visible children from position 40 of 50 items gives 50 >=
                    // 50; this fires on every forward scroll while at the end.
                    if(layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                        mScrollListener.onBottomReached();
                    }
                }
            }
        });
    }

    public interface OnScrollListener {
        void onScrollUp();
        void onScrollDown();
        void onBottomReached();
    }
}
