/*
 * Shows one RecyclerView that can mix episodes, series, trending series, subscribed series and
 * topics, with a header, a footer that doubles as the empty or error message, pull-to-refresh and
 * a lazily inflated no-internet view. Presenters push data through the set* methods, which store
 * the list, clear its loading and error flags and pass it to a shared adapter. refreshEmptyScreen
 * then reads the saved list-style preference to pick which flags count, and sets which of the
 * loading, error, empty and loading-more views are visible. onFinishInflate must have bound the
 * views, and the adapter must exist before any data setter runs; setHeaderView creates it.
 */
package fm.player.catalogue2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.catalogue2.search.SubscribedToPresenter;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

public class EpisodesSeriesTopicsListViewImpl extends RelativeLayout implements EpisodesSeriesTopicsListView {

    private static final String TAG = "EpisodesSeriesLoadableListImpl";

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.recycler_view)
    ObservableRecyclerView mRecyclerView;

    @Bind(R.id.empty)
    View mEmpty;

    @Bind(R.id.loading)
    View mLoading;

    /**
     * Padded from the top by adjustViewsForOfflineSearch so that error views sit below content
     * drawn over the list.
     */
    private FrameLayout mErrorsContainer;
    /**
     * Lives inside the footer, so it only shows once the adapter has laid out the footer row.
     */
    FrameLayout mLoadingMore;

    TextView mEmptyViewTitle;
    TextView mEmptyViewSubTitle;
    /**
     * The footer's message block, used for both the error text and the "no results" text;
     * showErrorInFooter is the only place its visibility changes.
     */
    LinearLayout mEmptyView;
    ImageView mRetryButton;
    ImageView mEmptyViewImage;


    /**
     * Inflated with no parent and added to mFooterView by initFooter, so the empty, error and
     * loading-more views scroll with the list as its last row.
     */
    View mFooterContainer;
    FrameLayout mFooterView;
    /**
     * Null until setStartOffset runs; setError and refreshEmptyScreen hide the whole list only
     * while it is still null.
     */
    FrameLayout mHeaderView;

    private ViewStub mNoInternetViewStub;
    private View mNoInternetView;
    private EpisodesSeriesTopicsRecyclerAdapter mEpisodesSeriesTopicsAdapter;

    private LinearLayoutManager mLayoutManager;
    private EpisodesPresenter mPresenter;
    private SeriesPresenter mSeriesPresenter;

    private SeriesPresenter mTrendingSeriesPresenter;
    /**
     * Set by setOnScrollListener; the RecyclerView listener dereferences it on every scroll event.
     */
    private LoadableListImpl.OnScrollListener mScrollListener;
    private ArrayList<Episode> mEpisodes;
    private ArrayList<Series> mSeries;
    private ArrayList<Series> mSubscribedSeries;
    private ArrayList<Series> mTrendingSeries;
    /**
     * Error flags are cleared by each matching data setter and recomputed from the presenters only
     * by setError in search mode.
     */
    private boolean mEpisodesError;
    private boolean mSeriesError;
    private boolean mSubscribedSeriesError;
    private boolean mTrendingSeriesError;
    /**
     * Mirrors the footer message visibility so isErrorViewVisible can report it without reading
     * the view.
     */
    private boolean mErrorViewVisible;
    /**
     * Sum of dy since the last threshold crossing; positive means content moved up, negative means
     * it moved down.
     */
    private int mScrolledDistance = 0;
    private static final int HIDE_THRESHOLD = 40;
    private SubscribedToPresenter mSubscribedToPresenter;
    /**
     * Loading flags start true, so before any data arrives refreshEmptyScreen treats every list as
     * loading; each setter clears only its own flag.
     */
    private boolean mEpisodesLoading = true;
    private boolean mSeriesLoading = true;
    private boolean mTopicsLoading = true;
    private boolean mTrendingSeriesLoading = true;

    /**
     * mLoadingMoreSeries is shared by the series and trending-series lists; either setter clears
     * it.
     */
    private boolean mLoadingMoreEpisodes = false;
    private boolean mLoadingMoreSeries = false;

    private boolean mIsSearch;
    private Handler mShowLoadingHandler;

    @BindString(R.string.common_error)
    String searchErrorString;

    @BindString(R.string.search_no_results_title)
    String noSearchResultTitleString;
    @BindString(R.string.search_no_results_subtitle)
    String noSearchResultSubTitleString;
    @BindString(R.string.search_no_results_subtitle_series)
    String noSearchResultSubTitleSeriesString;

    private static final int SHOW_LOADING_SCREEN_DELAY_MILIS = 2000;
    /**
     * Topic count and channel name, from setTopicsCount, let showEmptyScreen point to subchannels
     * instead of the generic no-results title.
     */
    private int mTopicsCount = 0;
    private String mChannelName;
    private ArrayList<CatalogueChannel> mTopics;

    /**
     * The context is cast to Activity in init, so this view must be created with an Activity
     * context.
     */
    public EpisodesSeriesTopicsListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShowLoadingHandler = new Handler();

        // Footer views are looked up in the inflated footer, not in this layout, because they
        // belong to the adapter's footer row.
        mFooterContainer = LayoutInflater.from(context).inflate(R.layout.catalogue_list_empty, null);
        mEmptyView = (LinearLayout) mFooterContainer.findViewById(R.id.empty);
        mRetryButton = (ImageView)mFooterContainer.findViewById(R.id.error_retry);
        mEmptyViewTitle = (TextView)mFooterContainer.findViewById(R.id.empty_screen_title);
        mEmptyViewSubTitle = (TextView)mFooterContainer.findViewById(R.id.empty_screen_subtitle);
        mEmptyViewImage = (ImageView) mFooterContainer.findViewById(R.id.empty_screen_image);
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        mLoadingMore = (FrameLayout) mFooterContainer.findViewById(R.id.loading_more);

        // Runs before onFinishInflate, so init may touch only the footer views found above.
        init();
    }

    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Layout children exist only from this point on, so @Bind fields can be filled here and
        // not in the constructor.
        ButterKnife.bind(EpisodesSeriesTopicsListViewImpl.this);

        // The central loading view starts hidden; refreshEmptyScreen shows it later only outside
        // search and only when online.
        mLoading.setVisibility(GONE);
        // Must run once per instance: a second call would add mFooterContainer again, and Android
        // rejects a child that already has a parent.
        initFooter();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Content changes don't affect the RecyclerView's own size, so its size
        // doesn't need to be recalculated whenever the content changes.
        mRecyclerView.setHasFixedSize(true);
        // With no item animator, the frequent notifyDataSetChanged calls redraw rows without
        // change animations.
        mRecyclerView.setItemAnimator(null);

        ButterKnife.bind(this);
        mNoInternetViewStub = (ViewStub)findViewById(R.id.no_internet_connection);

        mErrorsContainer = (FrameLayout) findViewById(R.id.errors_container);
    }

    /**
     * Sizes the empty and error block to fill the visible screen. Example: 1920 px display minus
     * 168 action bar, 72 status bar and 144 navigation bar gives 1536 px.
     */
    private void init() {
        int displayHeightPixels = UiUtils.getDisplayHeightPixels((Activity)getContext());
        int statusBarHeight = UiUtils.getStatusBarHeight(getContext());
        int actionBarHeightPixels = UiUtils.getActionBarHeightPixels((Activity)getContext());
        int navigationBarHeight = UiUtils.getNavigationBarHeight(getContext());

        int height = displayHeightPixels - (actionBarHeightPixels + statusBarHeight + navigationBarHeight);

        mEmptyView.setMinimumHeight(height);
        mEmptyView.getLayoutParams().height = height;
    }

    /**
     * Each call registers another RecyclerView listener; all of them call the current
     * mScrollListener.
     */
    private void addOnScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The threshold is checked before dy is added, so the callback fires on the event
                // after the crossing. Example: dy 30 then 20 brings the sum to 50; the third event
                // calls onScrollUp, resets to 0, then adds its own dy.
                if (mScrolledDistance > HIDE_THRESHOLD) {
                    mScrollListener.onScrollUp();
                    mScrolledDistance = 0;
                } else if (mScrolledDistance < -HIDE_THRESHOLD) {
                    mScrollListener.onScrollDown();
                    mScrolledDistance = 0;
                }

                mScrolledDistance += dy;

                // Fires only while scrolling toward the end. Example: 5 children shown, first
                // visible at 15, 20 items give 5 + 15 >= 20, so onBottomReached is called, again
                // on each further downward event.
                if (dy > 0 && mLayoutManager.getChildCount() + mLayoutManager.findFirstVisibleItemPosition() >= mLayoutManager.getItemCount()) {
                    mScrollListener.onBottomReached();
                }
            }
        });
    }

    @Override
    public void setSeries(ArrayList<Series> series, int position) {

        // Announces the current topic count whenever series or episodes arrive, but only once
        // topics have been set.
        if (mTopics != null) {
            EventBus.getDefault().post(new Events.SearchTopicsLoaded(mTopics.size(), true));
        }

        mSeries = series;
        mSeriesLoading = false;
        mLoadingMoreSeries = false;
        mSeriesError = false;
        // The adapter is used before initAdapter, so it must already exist; initAdapter here only
        // creates it and applies position on the very first call.
        mEpisodesSeriesTopicsAdapter.setSeries(mSeries);
        mEpisodesSeriesTopicsAdapter.notifyDataSetChanged();
        Alog.v(TAG, "setSeries: ");

        // Later calls leave the scroll position alone, so position matters only when this is the
        // first call to create the adapter.
        initAdapter(position);

        refreshEmptyScreen();
        mSwipeRefreshLayout.setVisibility(VISIBLE);
    }

    @Override
    public void setTrendingSeries(ArrayList<Series> trendingSeries, int position) {
        mTrendingSeries = trendingSeries;
        mTrendingSeriesError = false;
        mTrendingSeriesLoading = false;
        mLoadingMoreSeries = false;
        mEpisodesSeriesTopicsAdapter.setTrendingSeries(mTrendingSeries);
        mEpisodesSeriesTopicsAdapter.notifyDataSetChanged();
        Alog.v(TAG, "setTrendingSeries: ");

        initAdapter(position);

        refreshEmptyScreen();
        mSwipeRefreshLayout.setVisibility(VISIBLE);
    }

    @Override
    public void setSubscribedSeries(ArrayList<Series> subscribedSeries, int position) {
        // Unlike the other setters, no loading flag is touched, because style 4 in
        // refreshEmptyScreen never counts as loading.
        mSubscribedSeriesError = false;
        mSubscribedSeries = subscribedSeries;
        mEpisodesSeriesTopicsAdapter.setSubscribedSeries(mSubscribedSeries);
        mEpisodesSeriesTopicsAdapter.notifyDataSetChanged();
        Alog.v(TAG, "setSubscribedSeries: ");

        initAdapter(position);

        refreshEmptyScreen();
        mSwipeRefreshLayout.setVisibility(VISIBLE);
    }

    @Override
    public void setEpisodes(ArrayList<Episode> episodes, int position) {

        if (mTopics != null) {
            EventBus.getDefault().post(new Events.SearchTopicsLoaded(mTopics.size(), true));
        }

        mEpisodes = episodes;
        mEpisodesLoading = false;
        mLoadingMoreEpisodes = false;
        mEpisodesError = false;
        mEpisodesSeriesTopicsAdapter.setEpisodes(mEpisodes);
        mEpisodesSeriesTopicsAdapter.notifyDataSetChanged();
        Alog.v(TAG, "setEpisodes: ");

        initAdapter(position);

        refreshEmptyScreen();
        mSwipeRefreshLayout.setVisibility(VISIBLE);
    }

    @Override
    public void setTopics(ArrayList<CatalogueChannel> topics, int position) {
        mTopics = topics;
        mTopicsLoading = false;
        mEpisodesSeriesTopicsAdapter.setTopics(mTopics);
        mEpisodesSeriesTopicsAdapter.notifyDataSetChanged();
        Alog.v(TAG, "setTopics: ");

        initAdapter(position);

        refreshEmptyScreen();
        mSwipeRefreshLayout.setVisibility(VISIBLE);
    }

    @Override
    public void setTopicsCount(int topicsCount, String channelName) {
        mTopicsCount = topicsCount;
        mChannelName = channelName;
    }

    /**
     * The adapter is created once and then reused. When setHeaderView calls this, mHeaderView may
     * still be null; setStartOffset passes the header to the adapter afterwards.
     */
    private void initAdapter(int position) {
        if (mEpisodesSeriesTopicsAdapter == null) {
            mEpisodesSeriesTopicsAdapter = new EpisodesSeriesTopicsRecyclerAdapter(getContext());
            mEpisodesSeriesTopicsAdapter.setRecyclerView(mRecyclerView);
            mEpisodesSeriesTopicsAdapter.setHeaderView(mHeaderView);
            mEpisodesSeriesTopicsAdapter.setFooterView(mFooterView);
            mRecyclerView.setAdapter(mEpisodesSeriesTopicsAdapter);

            mRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * mPresenter and mSeriesPresenter are called without null checks, so both must be set before
     * the retry button can be pressed. The other two are optional.
     */
    private void retry() {
        mPresenter.onResume();
        mSeriesPresenter.onResume();
        if (mSubscribedToPresenter != null) {
            mSubscribedToPresenter.onResume();
        }
        if (mTrendingSeriesPresenter != null) {
            mTrendingSeriesPresenter.onResume();
        }

        // Clearing the data and setting every loading flag makes refreshEmptyScreen show loading
        // in place of the error while the presenters reload.
        resetList();
    }

    /**
     * Called by pull-to-refresh; the subscribed-series presenter is not asked to refresh.
     */
    protected void refreshItems() {
        mPresenter.refreshItems();
        mSeriesPresenter.refreshItems();
        if (mTrendingSeriesPresenter != null) {
            mTrendingSeriesPresenter.refreshItems();
        }
    }

    public void showHeaderImmediately() {
        Alog.v(TAG, "showHeaderImmediately: ");
        mSwipeRefreshLayout.setVisibility(VISIBLE);
    }

    public void setOnScrollListener(LoadableListImpl.OnScrollListener onScrollListener) {
        mScrollListener = onScrollListener;
        addOnScrollListener();
    }

    @Override
    public void setPresenter(EpisodesPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setPresenter(SeriesPresenter presenter) {
        mSeriesPresenter = presenter;
    }

    @Override
    public void setTrendingPresenter(SeriesPresenter presenter) {
        mTrendingSeriesPresenter = presenter;
    }

    @Override
    public void setPresenter(SubscribedToPresenter presenter) {
        mSubscribedToPresenter = presenter;
    }

    public void setIsSearch(boolean isSearch) {
        mIsSearch = isSearch;
    }

    /**
     * In search mode the error flags are recomputed from every presenter, and a missing presenter
     * counts as no error. Outside search the footer error shows at once, but only when online.
     */
    @Override
    public void setError() {
        boolean online = DeviceAndNetworkUtils.isOnline(getContext());

        if (mIsSearch) {
            mEpisodesError = mPresenter != null && mPresenter.isError();
            mSeriesError = mSeriesPresenter != null && mSeriesPresenter.isError();
            mSubscribedSeriesError = mSubscribedToPresenter != null && mSubscribedToPresenter.isError();
            mTrendingSeriesError = mTrendingSeriesPresenter != null && mTrendingSeriesPresenter.isError();

            refreshEmptyScreen();
        } else {
            mLoading.setVisibility(View.GONE);
            Alog.v(TAG, "empty visible");
            showErrorInFooter(online);
            // Without a header there is nothing worth keeping on screen, so the whole list is
            // hidden and any refresh spinner stopped.
            if (mHeaderView == null) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                mSwipeRefreshLayout.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setLoading() {
        refreshEmptyScreen();
    }

    /**
     * Derives every state view from the flags of the list chosen by the list-style preference: 1
     * episodes, 2 series, 5 trending series, 3 topics, 4 subscribed series; any other value counts
     * as loading.
     */
    public void refreshEmptyScreen() {

        boolean isError;
        boolean isEmpty;
        boolean isLoading;
        boolean isLoadingMore = false;
        boolean showNoInternetConnectionView;

        boolean online = DeviceAndNetworkUtils.isOnline(getContext());
        showNoInternetConnectionView = !online;

        int listStyle = PrefUtils.getPrefCatalogueChannelListStyle(getContext());
        switch (listStyle) {
            case 1:
                isError = mEpisodesError;
                isEmpty = !containsEpisodes();
                isLoading = mEpisodesLoading;
                isLoadingMore = mLoadingMoreEpisodes;

                break;

            case 2:
                isError = mSeriesError;
                isEmpty = !containsSeries();
                isLoading = mSeriesLoading;
                isLoadingMore = mLoadingMoreSeries;

                break;

            case 5:
                isError = mTrendingSeriesError;
                isEmpty = !containsTrendingSeries();
                isLoading = mTrendingSeriesLoading;
                isLoadingMore = mLoadingMoreSeries;

                break;

            case 3:
                // Topics count as failed only when no topics were ever set and both the episode
                // and series loads failed.
                isError = mTopics == null && mEpisodesError && mSeriesError;
                isEmpty = !containsTopics();
                isLoading = mTopicsLoading;

                break;

            case 4:
                isError = mSubscribedSeriesError;
                isEmpty = !containsSubscribedSeries();
                isLoading = false;
                // Subscribed series never show the no-internet view, and they are never treated as
                // loading.
                showNoInternetConnectionView = false;

                break;

            default:
                isError = false;
                isEmpty = false;
                isLoading = true;

                break;
        }

        // The no-internet view follows connectivity alone for styles other than 4, whatever the
        // list state.
        showNoInternetConnection(showNoInternetConnectionView);

        // Search loading shows the spinner only after a delay. Each call while loading posts
        // another delayed task; the first call that finds loading done cancels every pending task.
        // Example: results arriving 1.5 s after the first post remove the task before its 2000 ms
        // fire, so no spinner appears.
        if (mIsSearch && (mTopicsLoading || mSeriesLoading || mEpisodesLoading) && online) {
            mShowLoadingHandler.post(new ShowLoadingScreenRunnable());
        } else {
            mShowLoadingHandler.removeCallbacksAndMessages(null);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (isLoading) {
            if (!mIsSearch) {
                // In search the spinner replaces the central loading view, so it stays untouched
                // here.
                mLoading.setVisibility(online ? VISIBLE : GONE);
            }
            showErrorInFooter(false);

        } else {
            if (isError) {
                mLoading.setVisibility(GONE);
                // Offline, the error text is not shown because the no-internet view already covers
                // that case.
                if (online) {
                    showErrorScreen();
                }
                if (mHeaderView == null) {
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    mSwipeRefreshLayout.setVisibility(VISIBLE);
                }
            } else {
                if (!isEmpty) {
                    mLoading.setVisibility(GONE);
                    showErrorInFooter(false);
                    mLoadingMore.setVisibility(isLoadingMore ? View.VISIBLE : View.GONE);
                } else {
                    mLoading.setVisibility(GONE);

                    // Offline, an empty list is usually explained by the no-internet view; only
                    // style 4, which hides that view, shows the empty text.
                    if (!online) {
                        if(listStyle == 4){
                            showEmptyScreen();
                        }
                    } else {
                        showEmptyScreen();
                    }
                }
            }
        }
    }

    @Override
    public EpisodesSeriesTopicsRecyclerAdapter getEpisodesSeriesTopicsAdapter() {
        return mEpisodesSeriesTopicsAdapter;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Returns 0 before onFinishInflate has created the layout manager. Once it exists, an empty
     * list gives RecyclerView.NO_POSITION.
     */
    @Override
    public int getCurrentPosition() {
        if (mLayoutManager != null) {
            return mLayoutManager.findFirstVisibleItemPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void setLoadingMore() {
        // In search, loading more is not shown in the footer.
        if (!mIsSearch) {
            mLoadingMore.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setLoadingMoreEpisodes() {
        // The flag is cleared by setEpisodes, so the indicator stays until the next page arrives.
        mLoadingMoreEpisodes = true;
        refreshEmptyScreen();
    }

    @Override
    public void setLoadingMoreSeries() {
        mLoadingMoreSeries = true;
        refreshEmptyScreen();
    }

    void initFooter() {
        if (mFooterView == null) {
            mFooterView = new FrameLayout(getContext());
            mFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mFooterView.addView(mFooterContainer);
    }

    /**
     * The footer block carries both error and empty messages; callers set its text first and then
     * call this to show it.
     */
    private void showErrorInFooter(boolean errorViewVisible) {
        mEmptyView.setVisibility(errorViewVisible ? VISIBLE : GONE);
        mErrorViewVisible = errorViewVisible;
    }

    private void showErrorScreen() {
        mEmptyViewTitle.setText(searchErrorString);
        mEmptyViewSubTitle.setVisibility(GONE);
        mRetryButton.setVisibility(VISIBLE);
        showErrorInFooter(true);
    }

    private void showEmptyScreen() {
        String title = noSearchResultTitleString;
        // Outside search, a channel that has subtopics tells the user to check them, naming the
        // channel through the Phrase template.
        if (!mIsSearch && mTopicsCount > 0) {
            title = Phrase.from(this, R.string.catalogue_empty_series_check_subchannels).put("channel_name", mChannelName).format().toString();
        }
        mEmptyViewTitle.setText(title);
        // Re-reads the preference so that a search showing series (style 2) gets the
        // series-specific subtitle.
        if (mIsSearch && PrefUtils.getPrefCatalogueChannelListStyle(getContext()) == 2) {
            mEmptyViewSubTitle.setText(noSearchResultSubTitleSeriesString);
        } else {
            mEmptyViewSubTitle.setText(noSearchResultSubTitleString);
        }
        mEmptyViewSubTitle.setVisibility(VISIBLE);
        mRetryButton.setVisibility(GONE);
        showErrorInFooter(true);
    }

    public boolean isErrorViewVisible() {
        return mErrorViewVisible;
    }

    /**
     * True when the presenter is absent or reports loaded; the three methods below follow the same
     * rule.
     */
    public boolean isEpisodesLoaded() {
        return !(mPresenter != null && !mPresenter.isLoaded());
    }

    public boolean isSeriesLoaded() {
        return !(mSeriesPresenter != null && !mSeriesPresenter.isLoaded());
    }

    public boolean isTrendingSeriesLoaded() {
        return !(mTrendingSeriesPresenter != null && !mTrendingSeriesPresenter.isLoaded());
    }

    public boolean isSubscribedSeriesLoaded() {
        return !(mSubscribedToPresenter != null && !mSubscribedToPresenter.isLoaded());
    }

    /**
     * The refresh spinner travels from 60 dp above offset down to offset itself. Example: offset
     * 300 px at density 3 gives 60 dp = 180 px, so the start is 120 px and the end is 300 px.
     */
    public void setStartOffset(int offset) {
        mSwipeRefreshLayout.setProgressViewOffset(true, offset - UiUtils.dpToPx(getContext(), 60), offset - UiUtils.dpToPx(getContext(), 60) + UiUtils.dpToPx(getContext(), 60));

        if (mHeaderView == null) {
            mHeaderView = new FrameLayout(getContext());
            mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mHeaderView.setPadding(0, offset, 0, 0);
        }

        // Padding is applied again on every call, so a later offset also updates a header created
        // earlier.
        mHeaderView.setPadding(0, offset, 0, 0);
        if (mEpisodesSeriesTopicsAdapter != null) {
            mEpisodesSeriesTopicsAdapter.setHeaderView(mHeaderView);
            mEpisodesSeriesTopicsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the adapter if needed, then the header container at offset 0 if setStartOffset has
     * not run yet. Each call adds one more child, so calling it twice stacks two headers.
     */
    @Override
    public void setHeaderView(View headerView) {
        initAdapter(0);
        if (mHeaderView == null) {
            setStartOffset(0);
        }
        mHeaderView.addView(headerView);
        Alog.v(TAG, "setHeaderView: ");
        Alog.v(TAG, "initAdapter: getItemCount: " + mEpisodesSeriesTopicsAdapter.getItemCount());
    }

    /**
     * Moves error views and the central loading view down by distanceToTop; the loading margin is
     * changed on its existing layout params object.
     */
    public void adjustViewsForOfflineSearch(int distanceToTop) {
        mErrorsContainer.setPadding(0, distanceToTop, 0, 0);

        RelativeLayout.LayoutParams loadingLp = (LayoutParams) mLoading.getLayoutParams();
        loadingLp.setMargins(0, distanceToTop, 0, 0);
    }

    /**
     * Needs an existing adapter. The loading-more flags are left as they were, and every loading
     * flag goes back to true so the next refresh shows loading.
     */
    public void resetList() {
        mEpisodesSeriesTopicsAdapter.setSeries(null);
        mEpisodesSeriesTopicsAdapter.setEpisodes(null);
        mEpisodesSeriesTopicsAdapter.setTopics(null);
        mEpisodesSeriesTopicsAdapter.setSubscribedSeries(null);
        mEpisodesSeriesTopicsAdapter.setTrendingSeries(null);

        mSeries = null;
        mEpisodes = null;
        mTopics = null;
        mTopicsCount = 0;
        mSubscribedSeries = null;
        mTrendingSeries = null;
        mEpisodesError = false;
        mSeriesError = false;
        mSubscribedSeriesError = false;
        mTrendingSeriesError = false;
        mEpisodesLoading = true;
        mSeriesLoading = true;
        mTopicsLoading = true;
        mTrendingSeriesLoading = true;

        refreshEmptyScreen();
    }

    /**
     * Unlike resetList, this keeps the current data and error flags and only marks every list as
     * loading again.
     */
    public void restartLoading() {
        mEpisodesLoading = true;
        mSeriesLoading = true;
        mTopicsLoading = true;
        mTrendingSeriesLoading = true;
        refreshEmptyScreen();
    }

    /**
     * A null list and an empty list both count as having no content.
     */
    public boolean containsTopics() {
        return mTopics != null && !mTopics.isEmpty();
    }

    public boolean containsEpisodes() {
        return mEpisodes != null && !mEpisodes.isEmpty();
    }

    public boolean containsSeries() {
        return mSeries != null && !mSeries.isEmpty();
    }

    public boolean containsSubscribedSeries() {
        return mSubscribedSeries != null && !mSubscribedSeries.isEmpty();
    }

    public boolean containsTrendingSeries() {
        return mTrendingSeries != null && !mTrendingSeries.isEmpty();
    }

    /**
     * The stub can be inflated only once, so the first call (even with show false) inflates it and
     * later calls reuse the cached view. Requires onFinishInflate to have found the stub.
     */
    public void showNoInternetConnection(boolean show) {
        if (mNoInternetView == null) {
            mNoInternetView = mNoInternetViewStub.inflate();
        }

        mNoInternetView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Posted on the handler by refreshEmptyScreen; it only schedules the real work after
     * SHOW_LOADING_SCREEN_DELAY_MILIS, so removeCallbacksAndMessages can still cancel it.
     */
    class ShowLoadingScreenRunnable implements Runnable {
        @Override
        public void run() {
            mShowLoadingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Connectivity is checked again when the delay ends, because it may have
                    // changed in the meantime.
                    boolean online = DeviceAndNetworkUtils.isOnline(getContext());
                    if (mIsSearch) {
                        mSwipeRefreshLayout.setRefreshing(online);
                    } else {
                        mLoading.setVisibility(online ? VISIBLE : GONE);
                    }
                    showErrorInFooter(false);
                }
            }, SHOW_LOADING_SCREEN_DELAY_MILIS);
        }
    }
}
