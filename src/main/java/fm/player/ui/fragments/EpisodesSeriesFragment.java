/*
 * Base list fragment for episode and series lists. It feeds cursors from a LoaderManager into a
 * generic adapter, pages in more rows as the user nears the bottom, and shows or hides the toolbar
 * by scroll direction. onCreate reads the channel URI and flags from the arguments. onCreateView
 * builds the list with its header, footer and paddings. onActivityCreated starts the content
 * loader (or the downloads loader), and also the managed-channels loader for the prime channel.
 * onLoadFinished then either hands content to the adapter and picks between list and empty view,
 * or turns the download, queue and error loaders' rows into counts and size totals. EventBus
 * events, received between onStart and onStop, switch categories, reload after syncs and delete
 * downloaded episodes, and the host activity receives scroll direction and bottom-reached
 * callbacks.
 */
package fm.player.ui.fragments;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.b;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.catalogue2.CarouselTouchListener;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.DataUtils;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.importing.ImportActivity;
import fm.player.ui.BaseActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.adapters.EpisodesAdapter;
import fm.player.ui.adapters.SeriesAdapter;
import fm.player.ui.customviews.AutomaticSubscriptionsView;
import fm.player.ui.customviews.SwipeRefreshListViewLayout;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

/**
 * Generic over the adapter type T. Nothing in this class assigns mAdapter except clearing it in
 * onDestroyView; the code here only swaps cursors into it and casts it to EpisodesAdapter or
 * SeriesAdapter where those features apply. The fragment is its own list scroll listener, but that
 * listener is attached only after a delay in onResume.
 */
public abstract class EpisodesSeriesFragment<T extends b> extends BaseListFragment implements
        ComponentCallbacks,
        LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.OnScrollListener {

    /**
     * Loader ids passed to the LoaderManager. The ids handled in onLoadFinished each select one
     * branch there, so they must stay distinct. LOADER_CONTENT drives the main list, and the
     * DOWNLOADED ids feed download statistics into the adapters.
     */
    protected final static int LOADER_CONTENT = 1;
    protected static final int LOADER_MANAGED_CHANNELS = 2;
    protected static final int LOADER_QUEUED = 4;
    protected static final int LOADER_ERRORS = 5;
    protected static final int LOADER_DOWNLOADED_ALL = 6;
    protected static final int LOADER_DOWNLOADED_MANUAL = 7;
    protected static final int LOADER_DOWNLOADED_SUBSCRIPTIONS = 8;
    protected static final int LOADER_DOWNLOADED_PLAY_LATER = 9;
    protected static final int LOADER_DOWNLOADS_DOWNLOADED = 10;
    protected static final int LOADER_DOWNLOADS_QUEUED = 11;
    protected static final int LOADER_DOWNLOADS_ERRORS = 12;
    protected static final int LOADER_DOWNLOADS_DOWNLOADED_MANUAL = 13;
    protected static final int LOADER_DOWNLOADS_DOWNLOADED_SUBSCRIPTIONS = 14;
    protected static final int LOADER_DOWNLOADS_DOWNLOADED_PLAY_LATER = 15;
    // Bundle extras
    protected static final String ARG_CHANNEL = "fm.player.extra.CHANNEL";

    /**
     * Argument keys read in onCreate. The value behind ARG_IS_PRIME_CHANNEL does not match the
     * constant's name, so callers must put the flag under the constant rather than a hand-written
     * key.
     */
    protected static final String ARG_CHANNEL_TITLE = "fm.player.extra.CHANNEL_TITLE";
    protected static final String ARG_ACTIONBAR_PADDING = "ARG_ACTIONBAR_PADDING";
    protected static final String ARG_TABS_PADDING = "ARG_TABS_PADDING";
    protected static final String ARG_IS_PRIME_CHANNEL = "fm.player.extra.ARG_SHOW_CHANNEL_HELPER";
    protected static final String ARG_IS_CUSTOM_SUBSCRIPTION_CHANNEL = "fm.player.extra.ARG_IS_CUSTOM_SUBSCRIPTION_CHANNEL";
    /**
     * Key for the row limit in the loader args bundle that loadMore builds; the limit is stored as
     * a String, not an int.
     */
    protected static final String ARG_LIMIT = "ARG_LIMIT";
    /**
     * Page size for loadMore. Each load-more raises the requested limit by 500. A loaded count
     * that is not a multiple of 500 means the last page came back short, so there is nothing
     * further to fetch.
     */
    protected static final int LIMIT = 500;
    /**
     * In onScroll, a first visible position of this value or lower counts as near the top, which
     * forces the toolbar to show.
     */
    static final int ITEMS_THRESHOLD = 3;
    private static final String TAG = EpisodesSeriesFragment.class.getSimpleName();
    /**
     * Set to null in onDestroyView. Code that calls into it checks for null first, or uses
     * instanceof, which is false on null.
     */
    protected T mAdapter;
    /**
     * Posted with a 500 ms delay by loadMore and cancelled in onLoadFinished and onPause. The
     * footer spinner therefore appears only when a page takes longer than the delay.
     */
    protected Runnable mDelayedLoadingSpinner;
    protected LinearLayout mHeaderContainer;
    protected LinearLayout mFooterContainer;
    protected String mChannelTitle;
    protected Uri mChannelUri;
    protected boolean mDisplayHeader;
    protected boolean mIsPrimeChannel;
    protected boolean mIsCustomSubscriptionChannel;
    protected boolean mIsDownloads;
    protected int mDownloadedCount;
    protected int mDownloadedCountManual;
    protected int mDownloadedCountSubscriptions;
    protected int mDownloadedCountPlayLater;
    protected int mQueuedCount;
    protected int mErrorsCount;
    protected SwipeRefreshListViewLayout mSwipeRefreshLayout;
    protected boolean mIsPlaylist;
    protected boolean mIsPlayLater;
    /**
     * True from loadMore until the next content load finishes. While it is set, onScroll starts no
     * further page. onLoadFinished reads it to tell a page load from a fresh load.
     */
    protected boolean mLoadingMore = false;
    boolean mActivateTabSet;
    ViewGroup mCategoriesContainer;
    ViewGroup mCategoriesContainerEmpty;
    View mManagedChannelsView;
    View mManagedChannelsViewEmpty;
    /**
     * Category list built from the managed-channels loader, in this order: the "all" entry, the
     * other channels, then the general channel. It stays null until that loader returns more than
     * one row, and getChannelSlug and getChannelTitle check for that.
     */
    ArrayList<Channel> mManagedChannels;
    /**
     * Makes setEmptyView configure the empty view only once per view. onDestroyView resets it,
     * because the next view's empty view starts unconfigured.
     */
    boolean mIsEmptyViewSet = false;
    /**
     * Copy of the list's top padding computed in onCreateView. setEmptyView applies the same value
     * so the empty view sits below the same bars as the list.
     */
    int topPadding = 0;
    /**
     * Set only when the managed-channels loader returned more than one row. setEmptyView then adds
     * a category strip to the empty view as well.
     */
    private boolean mMultipleManagedChannels;
    /**
     * Posted 600 ms after onResume and removed in onPause, so the fragment only gets scroll
     * callbacks while resumed.
     */
    Runnable mAttachScrollListener;
    /**
     * First visible position from the last onScroll call that saw it change. Comparing it with the
     * current position gives the scroll direction for the toolbar logic.
     */
    int lastFvi = 0;
    private int mDownloadedPlayedCount;
    private int mDownloadedPlayedCountManual;
    private int mDownloadedPlayedCountSubscriptions;
    private int mDownloadedPlayedCountPlayLater;
    private Runnable mHideList = new Runnable() {

        @Override
        public void run() {
            setListShown(false, false);
        }

    };
    /**
     * Bound to the main looper, so the runnables posted to it run on the UI thread whatever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no earlier top row has been recorded, so the first onScroll reports no direction to
     * the host.
     */
    private int mLastTop = -1;
    /**
     * The host activity, cast in onAttach. onScroll reports direction changes and bottom-reached
     * to it.
     */
    private EpisodesSeriesScrollListener mScrollListener;
    protected Handler mLoadingMoreSpinnerHandler;
    protected boolean mScrollToTop = false;
    protected boolean mLoadingFromNetwork;
    private boolean mActionBarPadding;
    private boolean mTabsPadding;
    /**
     * Item count seen by the last loadMore call. If the count has not grown by the next call,
     * paging stops. Any content load not started by loadMore resets it to 0.
     */
    private int mPreviousLoadTotalItems;
    /**
     * Once set, onScroll stops calling loadMore. It is cleared together with
     * mPreviousLoadTotalItems when a fresh content load finishes.
     */
    private boolean mNoMoreItemsToLoad;

    protected View mLoadingMoreView;

    /**
     * Delay (in ms) before the loading-more spinner is shown.
     */
    private static final int SHOW_LOADING_SPINNER_DELAY = 500;

    // Toolbar hiding
    private static final int ACTIONBAR_AUTOHIDE_MIN_DISPAD_DP   = 96;
    /**
     * Both values are converted to pixels in onCreate. Scrolling within the first 96 dp keeps the
     * toolbar shown, and each scroll signal is clamped to plus or minus 48 dp.
     */
    private static final int ACTIONBAR_AUTOHIDE_SENSIVITY_DPAD = 48;
    private int mActionBarAutoHideSensivity = 0;
    /**
     * Running sum of clamped scroll signals. It restarts from the new signal whenever the
     * direction flips.
     */
    private int mActionBarAutoHideSignal    = 0;
    private int mActionBarAutoHideMinY      = 0;
    /**
     * One-shot flag. The next onMainContentScrolled call skips its show/hide and clears the flag.
     */
    private boolean mDisableToolbarHidingOnScroll;

    /**
     * The toolbar keeps its current state through exactly one scroll step after this call; later
     * steps behave normally.
     */
    protected void disableToolbarHidingOnScrollOneTime(){
        mDisableToolbarHidingOnScroll = true;
    }

    /**
     * Only builds the two runnables; no view exists yet. Both runnables check state when they run:
     * the list view for null, and mListShown for visibility.
     */
    public EpisodesSeriesFragment() {
        mAttachScrollListener = new Runnable() {

            @Override
            public void run() {
                if (getListView() != null) {
                    getListView().setOnScrollListener(EpisodesSeriesFragment.this);
                }
            }
        };

        // A Handler created without a looper binds to the looper of the thread that constructs the
        // fragment.
        mLoadingMoreSpinnerHandler = new Handler();

        // shows the loading-more spinner in the list footer
        mDelayedLoadingSpinner = new Runnable() {

            @Override
            public void run() {
                // Does nothing while the list is hidden. The loading-more view is inflated once
                // and kept at index 0 of the footer container; later runs only make it visible
                // again.
                if (mListShown) {
                    if (mLoadingMoreView == null) {
                        mLoadingMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
                        getFooterContainer().addView(mLoadingMoreView, 0);
                    }
                    mLoadingMoreView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Linear search for the first channel whose id equals channelId. Returns -1 when none matches,
     * which includes a null channelId. Requires mManagedChannels to be non-null and every channel
     * id to be non-null, because equals is called on channel.id.
     */
    private int getChannelPosition(final String channelId){
        for (int i = 0; i < mManagedChannels.size(); i++) {
            final Channel channel = mManagedChannels.get(i);
            if (channel.id.equals(channelId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inflates one category pill and sets its text as given, with all-caps turned off. The text
     * size is forced to 14 sp only for the old UI; the new UI keeps the layout's size.
     */
    private FrameLayout getPillView(String title){
        FrameLayout categoryButton = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.discover_subchannel_item, null);
        TextView itemTitle = (TextView) categoryButton.findViewById(R.id.normal);
        if (!ABTesting.newUI(getContext())) {
            itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        itemTitle.setAllCaps(false);
        itemTitle.setText(title);
        return categoryButton;
    }

    /**
     * Called to handle changes in the main content scroll position:
     *
     * @param scrollY The number of pixels that the content has scrolled since
     *            the TOP position.
     * @param signal A value that increases if the user is scrolling down, and
     *            decreases otherwise. The magnitude of the value indicates the
     *            speed of the scroll.
     */
    private void onMainContentScrolled(int scrollY, int signal) {
        // clamp
        if (signal > mActionBarAutoHideSensivity) {
            // Clamping lets onScroll pass Integer.MIN_VALUE or MAX_VALUE as a pure direction. For
            // example, with a sensitivity of 96 px (48 dp at 2x density), MIN_VALUE becomes -96,
            // which reaches the show threshold in a single step.
            signal = mActionBarAutoHideSensivity;
        } else if (signal < -mActionBarAutoHideSensivity) {
            signal = -mActionBarAutoHideSensivity;
        }

        // The product of the signs is negative only when the direction flips, and zero when either
        // value is zero, so a zero signal adds nothing. Example: the sum is +192 and -96 arrives;
        // the sum resets to -96 and the toolbar shows at once.
        if (Math.signum(signal) * Math.signum(mActionBarAutoHideSignal) < 0) {
            // if going in one direction and suddenly changed direction, reset
            // the signal
            mActionBarAutoHideSignal = signal;
        } else {
            mActionBarAutoHideSignal += signal;
        }

        // onScroll passes scrollY as either 0 (near the top) or MAX_VALUE, so the first test is
        // only a near-top flag. Away from the top, any step that is not upward leaves the signal
        // above -sensitivity, and the toolbar is hidden.
        boolean shouldShow = scrollY < mActionBarAutoHideMinY
                || mActionBarAutoHideSignal <= -mActionBarAutoHideSensivity;

        if(!mDisableToolbarHidingOnScroll) {
            showHideActionbar(shouldShow);
        }else{
            mDisableToolbarHidingOnScroll = false;
        }
    }

    /**
     * Drives both the list's and the empty view's refresh indicators, and only when
     * swipe-to-refresh is enabled. The empty view's layout is inherited and is null-checked here.
     */
    private void setIsRefreshing(boolean isRefreshing) {
        if (mEmptySwipeRefreshLayout != null && mSwipeToRefreshEnabled) {
            mEmptySwipeRefreshLayout.setRefreshing(isRefreshing);
        }

        if (mSwipeRefreshLayout != null && mSwipeToRefreshEnabled) {
            mSwipeRefreshLayout.setRefreshing(isRefreshing);
        }

    }

    /**
     * Requires a non-empty mManagedChannels. The header strip is built once: inflated, made
     * INVISIBLE and given a CarouselTouchListener on the list. Every call then refills the header
     * strip, and the empty view's strip, with one blank pill, selects the stored category and
     * points mChannelUri at it before reloading content.
     */
    private void setManagedChannels() {
        Alog.v(TAG, "setCategories");
        if (mManagedChannelsView == null) {
            mManagedChannelsView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.view_categories_playlists, null);
            mManagedChannelsView.setOnTouchListener(new CarouselTouchListener(mList));
            mCategoriesContainer = (ViewGroup) mManagedChannelsView
                    .findViewById(R.id.content);
            mCategoriesContainer.setVisibility(View.INVISIBLE);


            if (ABTesting.newUI(getContext())) {
                mCategoriesContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dial_height);
            }

            // Index 0 keeps the strip above header views added later with a plain addView, such as
            // the automatic-subscriptions card from onCreateView.
            getHeaderContainer().addView(mManagedChannelsView, 0);
            Alog.v(TAG, "setCategories: add to header container");
        }
        mCategoriesContainer.removeAllViews();
        mCategoriesContainer.addView(getPillView(""));

        // The empty view's strip exists only after setEmptyView built it for multiple channels.
        // mCategoriesContainerEmpty is assigned in the same step, so one null check covers both.
        if(mManagedChannelsViewEmpty != null){
            mCategoriesContainerEmpty.removeAllViews();
            mCategoriesContainerEmpty.addView(getPillView(""));
        }


        // Example: the stored id matches the third channel, so position becomes 2. With no match,
        // getChannelPosition returns -1 and position stays 0, the "all" entry added first by the
        // managed-channels loader.
        int position = 0;
        int id = getChannelPosition(PrefUtils.getLastSelectedSubscriptionsCategoryId(getContext()));
        if (id >= 0 && id < mManagedChannels.size()) {
            position = id;
        }
        final Channel channel = mManagedChannels.get(position);
        mChannelUri = ApiContract.Channels.getChannelUri(channel.id,
                EpisodesSeriesFragment.class,
                "managed channels onItemSelected", getActivity());
        Alog.v(TAG, "setCategories: set position: "+position);

        // initLoader is used the first time. Afterwards restartLoader is used, because initLoader
        // on an existing id would reuse the old loader and not re-query with the new mChannelUri.
        if (getLoaderManager().getLoader(LOADER_CONTENT) == null) {
            Alog.v(TAG, "setCategories: initloader");
            getLoaderManager().initLoader(LOADER_CONTENT, null, EpisodesSeriesFragment.this);
        } else {
            Alog.v(TAG, "setCategories: restartLoader");
            getLoaderManager().restartLoader(LOADER_CONTENT, null, EpisodesSeriesFragment.this);
        }

        // Hook for subclasses after the category changes; the base version does nothing.
        onCategoryChanged();
    }

    /**
     * The toolbar is not touched here. The event goes through the default EventBus to whichever
     * subscriber shows or hides it.
     */
    private void showHideActionbar(boolean show) {
        EventBus.getDefault().post(new Events.ShowHideActionbarEvent(show));
    }

    /**
     * Returns null after onDestroyView has cleared the adapter.
     */
    public b getAdapter() {
        return mAdapter;
    }

    /**
     * Returns null when there is no URI, or when the URI has fewer than two path segments;
     * otherwise ApiContract extracts the id. The SyncState handler compares this id with the ids a
     * sync updated.
     */
    protected String getChannelId() {
        String channelId = null;
        if (mChannelUri != null && mChannelUri.getPathSegments().size() > 1) {
            channelId = ApiContract.Channels.getChannelId(mChannelUri);
        }
        return channelId;
    }

    /**
     * Uses the same selection as setManagedChannels: the stored category if it is found, otherwise
     * index 0. Returns null until the managed-channels loader has filled the list.
     */
    public String getChannelSlug() {
        if (mManagedChannels == null) {
            return null;
        }

        int position = 0;
        int id = getChannelPosition(PrefUtils.getLastSelectedSubscriptionsCategoryId(getContext()));
        if (id >= 0 && id < mManagedChannels.size()) {
            position = id;
        }

        Channel selected = mManagedChannels.get(position);
        if (selected != null) {
            return selected.slug;
        }
        return null;
    }

    /**
     * Same selection as getChannelSlug. For the general channel this returns the localized
     * replacement title set in onLoadFinished, not the provider's title.
     */
    public String getChannelTitle() {
        if (mManagedChannels == null) {
            return null;
        }

        int position = 0;
        int id = getChannelPosition(PrefUtils.getLastSelectedSubscriptionsCategoryId(getContext()));
        if (id >= 0 && id < mManagedChannels.size()) {
            position = id;
        }

        Channel selected = mManagedChannels.get(position);
        if (selected != null) {
            return selected.title;
        }
        return null;
    }

    public Uri getChannelUri() {
        return mChannelUri;
    }

    /**
     * Lazily creates a full-width vertical container and adds it to the list as a footer. mList
     * must already be assigned. onCreateView calls it so the footer exists before any load, and
     * the loading-more spinner is placed inside it.
     */
    protected LinearLayout getFooterContainer() {
        if (mFooterContainer == null) {
            mFooterContainer = new LinearLayout(getActivity());
            mFooterContainer.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mFooterContainer.setOrientation(LinearLayout.VERTICAL);
            mList.addFooterView(mFooterContainer);
        }
        return mFooterContainer;
    }

    /**
     * Same lazy pattern for the header. Category strips and cards go inside it, so they scroll
     * with the list. onScroll subtracts 2 from totalItemCount to exclude this header and the
     * footer.
     */
    protected LinearLayout getHeaderContainer() {
        if (mHeaderContainer == null) {
            mHeaderContainer = new LinearLayout(getActivity());
            mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mHeaderContainer.setOrientation(LinearLayout.VERTICAL);
            mList.addHeaderView(mHeaderContainer);
        }
        return mHeaderContainer;
    }

    /**
     * Play-later channels get the playlist layout. Both layouts must contain android.R.id.list and
     * R.id.enable_episode_swiping_row, because onCreateView looks both up without null checks.
     */
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(mIsPlaylist ? R.layout.episodes_playlist_list
                : R.layout.episodes_series_list, null);
    }

    /**
     * Top-level method to load more items. Gets the loaded items count and
     * restarts the content loader with a bigger limit.
     */
    protected void loadMore() {
        // Example: the adapter reports 500 with the stored count at 0, so the limit becomes
        // "1000". The next call sees 1000 and asks for "1500". If a later call still sees 1000,
        // paging stops. An adapter of neither type leaves the count at 0.
        int itemCount = 0;
        if (mAdapter instanceof EpisodesAdapter) {
            itemCount = ((EpisodesAdapter)mAdapter).getLoadedEpisodesCount();
        }else if (mAdapter instanceof SeriesAdapter) {
            itemCount = ((SeriesAdapter)mAdapter).getLoadedSeriesCount();
        }

        // already loaded all episodes
        if (mPreviousLoadTotalItems == itemCount) {
            mNoMoreItemsToLoad = true;
            return;
        }
        mPreviousLoadTotalItems = itemCount;

        Alog.v(TAG, "load more loadedItemsCount: " + itemCount);

        // Example: 730 loaded leaves a remainder of 230, so the last page was short and nothing is
        // requested. The count is still stored, so the next call sees 730 again and sets
        // mNoMoreItemsToLoad.
        if (itemCount % LIMIT == 0) {
            Bundle args = new Bundle();
            args.putString(ARG_LIMIT, String.valueOf(itemCount + LIMIT));

            // The spinner is scheduled before the restart and cancelled when the load finishes, so
            // fast pages never show it.
            mLoadingMoreSpinnerHandler.postDelayed(mDelayedLoadingSpinner, SHOW_LOADING_SPINNER_DELAY);
            mLoadingMore = true;
            Alog.v(TAG, "Selected loader 3");
            // restartLoader passes the bundle to onCreateLoader, which builds a fresh content
            // loader with the larger limit.
            getLoaderManager().restartLoader(LOADER_CONTENT, args, EpisodesSeriesFragment.this);
        } else {
            Alog.v(TAG, "load more: no more items");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Alog.v(TAG, "setListShown false, false onActivityCreated");
        // The list stays hidden until the first content load finishes and onLoadFinished decides
        // between rows and the empty view.
        setListShown(false, false);

        getListView().setFastScrollEnabled(false);
        getListView().setScrollbarFadingEnabled(false);

        Alog.v(TAG, "Selected loader 1");
        // Downloads channels skip the content loader. Only SeriesFragment starts
        // LOADER_DOWNLOADS_DOWNLOADED here; other subclasses on a downloads channel start nothing
        // in this method.
        if(mIsDownloads == false) {
            getLoaderManager().initLoader(LOADER_CONTENT, null, this);
        }else{
            if(this instanceof SeriesFragment) {
                getLoaderManager().initLoader(LOADER_DOWNLOADS_DOWNLOADED, null, this);
            }
        }
        // Only the prime channel loads managed channels. Their result fills mManagedChannels and
        // moves mChannelUri to the selected category.
        if (mIsPrimeChannel) {
            getLoaderManager().initLoader(LOADER_MANAGED_CHANNELS, null, this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement EpisodesSeriesScrollListener. If it does not, attaching
        // fails with a ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            mScrollListener = (EpisodesSeriesScrollListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement EpisodesSeriesScrollListener");
        }
    }

    /**
     * Called after setManagedChannels or a SubscriptionsCategoryChanged event has pointed
     * mChannelUri at a new category and reloaded content.
     */
    protected void onCategoryChanged(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an attached activity for the density, which is why this runs in onCreate rather
        // than at field initialization.
        mActionBarAutoHideMinY = UiUtils.dpToPx(getActivity(),
                ACTIONBAR_AUTOHIDE_MIN_DISPAD_DP);
        mActionBarAutoHideSensivity = UiUtils.dpToPx(getActivity(),
                ACTIONBAR_AUTOHIDE_SENSIVITY_DPAD);

        // if new user force loading from server
        if (!App.getSharedPreferences(getActivity()).getBoolean("PREF_IS_INITIALIZED", false)) {
            // The flags are set in order and later ones win: first run forces waiting for the
            // network, not logged in cancels that, and downloads or history channels cancel it
            // again below.
            setLoadingEpisodesFromNetwork(true);
        }

        // if not logged in never load from server
        if ("-1".equals(Settings.getInstance(getContext()).getUserId())) {
            setLoadingEpisodesFromNetwork(false);
        }

        // Without arguments, all flags stay false and mChannelUri stays null.
        Bundle args = getArguments();
        if (args != null) {
            mChannelUri = args.getParcelable(ARG_CHANNEL);
            // inflateView reads mIsPlaylist to choose the layout, so it must be set here, before
            // onCreateView.
            mIsPlaylist = DataUtils.isPlayLaterChannel(mChannelUri, getContext());

            // Downloads and history channels never wait for the network, so an empty result shows
            // the empty view at once.
            if(DataUtils.isDownloadsChannel(mChannelUri) || DataUtils.isHistoryChannel(mChannelUri, getContext())) {
                setLoadingEpisodesFromNetwork(false);
            }

            mChannelTitle = args.getString(ARG_CHANNEL_TITLE);
            mIsPrimeChannel = args.getBoolean(ARG_IS_PRIME_CHANNEL);
            mIsCustomSubscriptionChannel = args.getBoolean(ARG_IS_CUSTOM_SUBSCRIPTION_CHANNEL);
            // mIsDownloads decides which loaders start in onActivityCreated and onLoadFinished,
            // and which bar colors onResume applies.
            mIsDownloads = DataUtils.isDownloadsChannel(mChannelUri);
            mActionBarPadding = args.getBoolean(ARG_ACTIONBAR_PADDING);
            mTabsPadding = args.getBoolean(ARG_TABS_PADDING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Order matters here: mList must be assigned before getHeaderContainer or
        // getFooterContainer runs, because both add views to it.
        View rootView = inflateView(inflater);

        // Set the adapter
        mList = (ListView)rootView.findViewById(android.R.id.list);

        // disable drag
        if (mList instanceof DragSortListView) {
            ((DragSortListView)mList).setDragEnabled(false);
        }

        getHeaderContainer();

        // swipe to refresh
        mSwipeRefreshLayout = ((SwipeRefreshListViewLayout) rootView
                .findViewById(R.id.enable_episode_swiping_row));
        // mSwipeToRefreshEnabled is inherited. When it is false, the layout is disabled and gets
        // neither colors nor a listener.
        mSwipeRefreshLayout.setEnabled(mSwipeToRefreshEnabled);
        if (mSwipeToRefreshEnabled) {
            // A theme value of 7 takes the indicator colors from ActiveTheme; any other value uses
            // the fixed four-color resource scheme.
            if (Settings.getInstance(getContext()).display().getTheme() == 7) {
                mSwipeRefreshLayout.setColorSchemeColors(ActiveTheme.getPrimaryColor(getContext()), ActiveTheme.getAccentColor(getContext()));
            } else {
                mSwipeRefreshLayout.setColorSchemeResources(R.color.primary_color_1,
                        R.color.primary_color_2,
                        R.color.complementary_1, R.color.complementary_2);
            }

            // Pulling the list calls this fragment's onRefresh.
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        if (mChannelTitle != null) {
            // Replaces the channel_title key in the loading string, so the progress text names the
            // channel.
            mProgressText = Phrase.from(getResources(), R.string.loading_channel)
                    .put("channel_title", mChannelTitle).format();
        }

        // automatic subscriptions toggle
        if ((mIsCustomSubscriptionChannel || mIsPrimeChannel) && Settings.getInstance(getActivity()).isLoggedIn()) {
            // Tourists see the keep card and the download card unless each was dismissed. Other
            // logged-in users see only the download card, depending on its preference.
            boolean sowKeepWiFi = false;
            boolean sowDownloadWiFi = false;
            if (Settings.getInstance(getActivity()).isLoggedInAsTourist()) {
                sowKeepWiFi = !PrefUtils.isKeepSubscriptionsDismissed(getActivity());
                sowDownloadWiFi = !PrefUtils.isAllowDownloadingDismissed(getActivity());
            } else {
                sowDownloadWiFi = PrefUtils.isShowSubscriptionsDownloadInfoCard(getActivity());
            }

            // show only is one of cards is not dismissed
            if (sowKeepWiFi || sowDownloadWiFi) {
                // The card is added only when at least one of its parts is visible. It goes after
                // the strip, which is inserted at index 0.
                AutomaticSubscriptionsView view = new AutomaticSubscriptionsView(getActivity());
                view.setShowKeepContainer(sowKeepWiFi);
                view.setShowDownloadsContainer(sowDownloadWiFi);
                getHeaderContainer().addView(view);
            }
        }

        // Local value that shadows the field until it is copied at the end. Example: an action bar
        // of 168 px and a tab indicator of 12 px give a top padding of 180.
        int topPadding = 0;
        if (mActionBarPadding) {
            topPadding += UiUtils.attributeToPx(getActivity(), R.attr.actionBarSize);
        }
        if (mTabsPadding) {
            if (ABTesting.newUI(getContext())) {
                topPadding += getResources().getDimensionPixelSize(R.dimen.dial_height);
            } else {
                topPadding += getResources().getDimensionPixelSize(R.dimen.tab_indicatior_height);
            }
        }

        // Leaves room at the bottom for the player container, plus the bottom navigation in the
        // new UI, so the last rows can scroll above them.
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.concise_player_fake_container_height);
        if (ABTesting.newUI(getContext())) {
            bottomPadding += getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height);
        }

        // offset the refresh indicator below the top padding
        mSwipeRefreshLayout.setProgressViewOffset(true, topPadding,
                topPadding + UiUtils.dpToPx(getActivity(), 60));
        getFooterContainer();

        // pad list view of players height
        mList.setPadding(0, topPadding, 0, bottomPadding);

        this.topPadding = topPadding;

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Just to prevent leaks
        mAdapter = null;

        // The empty view of the next view must be configured again, so the once-only guard is
        // cleared along with the adapter.
        mIsEmptyViewSet = false;
        super.onDestroyView();
    }

    /**
     * Removes all downloaded episodes.
     */
    public void onEvent(Events.DeleteAllDownloads event) {
        // With EventBus's onEvent convention, this runs on the posting thread. It deletes the ids
        // the adapter received from LOADER_DOWNLOADED_ALL. Adapters that are not EpisodesAdapter
        // ignore the event.
        if(mAdapter != null){
            if(mAdapter instanceof  EpisodesAdapter) {
                ArrayList<String> allDownloadsEpisodesIdsList = ((EpisodesAdapter) mAdapter).getAllDownloadsEpisodesIdsList();
                EpisodeUtils.removeDownloadedEpisodes(getActivity(), allDownloadsEpisodesIdsList);
            }
        }
    }

    /**
     * Removes manually downloaded episodes.
     */
    public void onEvent(Events.DeleteAllManualDownloads event) {
        // Uses the manual-downloads id list handed to the adapter by the LOADER_DOWNLOADED_MANUAL
        // branch.
        if(mAdapter != null){
            if(mAdapter instanceof  EpisodesAdapter) {
                ArrayList<String> manualDownloadsEpisodesIdsList = ((EpisodesAdapter) mAdapter).getManualDownloadsEpisodesIdsList();
                EpisodeUtils.removeDownloadedEpisodes(getActivity(), manualDownloadsEpisodesIdsList);
            }
        }
    }

    /**
     * Removes downloaded play later episodes.
     */
    public void onEvent(Events.DeleteAllPlayLaterDownloads event) {
        // Uses the id list from the LOADER_DOWNLOADED_PLAY_LATER branch.
        if(mAdapter != null) {
            if (mAdapter instanceof EpisodesAdapter) {
                ArrayList<String> playLaterDownloadsEpisodesIdsList = ((EpisodesAdapter) mAdapter).getPlayLaterDownloadsEpisodesIdsList();
                EpisodeUtils.removeDownloadedEpisodes(getActivity(), playLaterDownloadsEpisodesIdsList);
            }
        }
    }

    /**
     * Removes downloaded subscriptions episodes.
     */
    public void onEvent(Events.DeleteAllSubscriptionsDownloads event) {
        // Uses the id list from the LOADER_DOWNLOADED_SUBSCRIPTIONS branch.
        if(mAdapter != null){
            if(mAdapter instanceof  EpisodesAdapter) {
                ArrayList<String> subscriptionsDownloadsEpisodesIdsList = ((EpisodesAdapter) mAdapter).getSubscriptionsDownloadsEpisodesIdsList();
                EpisodeUtils.removeDownloadedEpisodes(getActivity(), subscriptionsDownloadsEpisodesIdsList);
            }
        }
    }

    /**
     * Empty here. Subclasses can override it to react to the playback state that onResume requests
     * with GetPlaybackStateEvent.
     */
    public void onEvent(Events.PlaybackStateEvent event) {
    }

    public void onEvent(Events.TakeScreenshotsFakeCategoriesLoaded event) {
        // Builds the header strip the same way as setManagedChannels, but without the carousel
        // touch listener. It fills the strip with one selected "All" pill and starts no loader.
        if (mManagedChannelsView == null) {
            mManagedChannelsView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.view_categories_playlists, null);
            mCategoriesContainer = (ViewGroup) mManagedChannelsView
                    .findViewById(R.id.content);
            mCategoriesContainer.setVisibility(View.INVISIBLE);
            if (ABTesting.newUI(getContext())) {
                mCategoriesContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dial_height);
            }
            getHeaderContainer().addView(mManagedChannelsView, 0);
        }
        mCategoriesContainer.removeAllViews();
        mCategoriesContainer.addView(getPillView("All"));
        if (mCategoriesContainer.getChildAt(0) != null) {
            mCategoriesContainer.getChildAt(0).setSelected(true);
        }
    }

    public void onEventMainThread(Events.SubscriptionsCategoryChanged event) {
        // Only prime-channel fragments react, and onEventMainThread runs on the main thread. The
        // id is saved first, so getChannelSlug, getChannelTitle and later setManagedChannels calls
        // all agree with the new category.
        if (mIsPrimeChannel) {
            PrefUtils.setLastSelectedSubscriptionsCategoryId(getContext(), event.channelId);
            mChannelUri = ApiContract.Channels.getChannelUri(event.channelId, EpisodesSeriesFragment.class,
                    "managed channels onItemSelected", getActivity());
            Alog.v(TAG, "SubscriptionsCategoryChanged: channelId: " + event.channelId +
                    " position: " + event.position +
                    " seriesFragment: " + (this instanceof SeriesFragment) +
                    " episodesFragment: " + (this instanceof  EpisodesFragment) +
                    " channelUri: " + mChannelUri);

            // init-or-restart for the same reason as in setManagedChannels: the new mChannelUri
            // must reach a freshly built loader.
            if (getLoaderManager().getLoader(LOADER_CONTENT) == null) {
                getLoaderManager().initLoader(LOADER_CONTENT, null, EpisodesSeriesFragment.this);
            } else {
                getLoaderManager().restartLoader(LOADER_CONTENT, null, EpisodesSeriesFragment.this);
            }
            onCategoryChanged();
        }
    }

    /**
     * Set refreshing if needed.
     */
    public void onEventMainThread(Events.SyncState state) {
        // When this sync updated this channel, the fragment stops waiting for the network, so an
        // empty result now shows the empty view, and the content loader re-queries.
        String channelId = getChannelId();
        if (state.updatedChannelsIds != null && state.updatedChannelsIds.contains(channelId)) {
            setLoadingEpisodesFromNetwork(false);
            Alog.v(TAG, "syncstate initLoader restart" + mChannelUri);
            getLoaderManager().restartLoader(LOADER_CONTENT, null, this);
        }
        // The indicator shows only while a manual sync runs and the list is visible. Any other
        // state clears it, which ends the spinner that onRefresh started.
        setIsRefreshing((state.isManualSyncRunning && this.mListShown));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Dispatches on loader.getId(). Ids without a branch, such as the
        // LOADER_DOWNLOADS_DOWNLOADED_* stats loaders, are ignored here.
        Alog.v(TAG, "onLoadFinished: id: "+loader.getId());

        if(loader.getId() == LOADER_CONTENT) {
            Alog.v(TAG, "onLoadFinished: LOADER_CONTENT");
            // The adapter gets the current mChannelUri before the new cursor, so the rows and the
            // URI they belong to match.
            if (mAdapter instanceof EpisodesAdapter) {
                ((EpisodesAdapter)mAdapter).setChannelUri(mChannelUri);
            }else if (mAdapter instanceof SeriesAdapter) {
                ((SeriesAdapter)mAdapter).setChannelUri(mChannelUri);
            }

            if (mAdapter != null) {
                mAdapter.swapCursor(data);
            }

            // Whatever started the load, the spinner is hidden and any pending spinner post is
            // cancelled.
            if (mLoadingMoreView != null) {
                mLoadingMoreView.setVisibility(View.GONE);
            }
            mLoadingMoreSpinnerHandler.removeCallbacks(mDelayedLoadingSpinner);
            // A content load that was not started by load-more begins a fresh list, so paging may
            // start again.
            if (!mLoadingMore) {
                mNoMoreItemsToLoad = false;
                mPreviousLoadTotalItems = 0;
            }
            mLoadingMore = false;

            if (mScrollToTop) {
                mScrollToTop = false;
            }

            // Three outcomes: rows show the list; an empty result with no network wait and a live
            // view shows the empty view; an empty result while waiting for the network changes
            // nothing, so the progress stays until a SyncState reload.
            if (data != null && data.getCount() > 0) {
                Alog.v(TAG, "setListShown true,false onLoadFinished cursor > 0, count: "+data.getCount());
                setListShown(true, false);
            } else if ((data == null || data.getCount() == 0) && !mLoadingFromNetwork && getView() != null) {
                Alog.v(TAG, "setListShown true,true onLoadFinished cursor == 0 or not loading from network mLoadingFromNetwork: "+mLoadingFromNetwork);
                setListShown(true, true);
                setEmptyView();
            }

            // Initialize loader for manually downloaded episodes
            getLoaderManager().initLoader(LOADER_DOWNLOADED_MANUAL, null, EpisodesSeriesFragment.this);

            if(mIsDownloads){

                // On downloads channels the stats and queue loaders start only after content
                // arrives. The queued count is reapplied first, so the adapter shows the last
                // known number until LOADER_QUEUED reports again.
                getLoaderManager().initLoader(LOADER_DOWNLOADED_ALL, null, EpisodesSeriesFragment.this);
                getLoaderManager().initLoader(LOADER_DOWNLOADED_SUBSCRIPTIONS, null, EpisodesSeriesFragment.this);
                getLoaderManager().initLoader(LOADER_DOWNLOADED_PLAY_LATER, null, EpisodesSeriesFragment.this);

                // set the queued count again
                if (mAdapter != null && mAdapter instanceof EpisodesAdapter) {
                    ((EpisodesAdapter) mAdapter).setQueuedCount(mQueuedCount);
                    ((EpisodesAdapter) mAdapter).notifyDataSetChanged();
                }
                getLoaderManager().initLoader(LOADER_QUEUED, null, EpisodesSeriesFragment.this);
                getLoaderManager().initLoader(LOADER_ERRORS, null, EpisodesSeriesFragment.this);
            }

        }else if(loader.getId() == LOADER_MANAGED_CHANNELS) {
            Alog.v(TAG, "onLoadFinished: LOADER_MANAGED_CHANNELS");
            // At least two rows are needed. With one row nothing happens: no strip is built and
            // mChannelUri keeps its argument value.
            if (data != null && data.getCount() > 1
                    && data.moveToFirst()) {
                mMultipleManagedChannels = true;
                ArrayList<Channel> managedChannels = new ArrayList<Channel>();
                Channel primeChannel = null;
                while (!data.isAfterLast()) {
                    Channel channel = new Channel();
                    channel.id = data.getString(
                            data.getColumnIndex("channel_id"));
                    channel.title = data
                            .getString(data.getColumnIndex(
                                    "channel_title"));
                    channel.shortTitle = data
                            .getString(data.getColumnIndex(
                                    "channel_short_title"));
                    channel.slug = data
                            .getString(data.getColumnIndex(
                                    "channel_slug"));

                    // The general channel gets the localized name and is held back to be appended
                    // last; if several rows match, only the last is kept. Example: rows general,
                    // News, Tech produce All, News, Tech, general.
                    if (ChannelUtils.isGeneralChannel(channel, getContext())) {
                        // special treat of prime channel
                        channel.title = getString(R.string.subscribe_category_prime_channel_name);
                        channel.shortTitle = getString(R.string.subscribe_category_prime_channel_name);
                        primeChannel = channel;
                        // don't add channel directly
                    }else{
                        managedChannels.add(channel);
                    }

                    data.moveToNext();
                }
                
                // add "all" category to first pos
                Channel channel = new Channel();
                channel.id = "-7";

                channel.title = getString(R.string.subscribe_category_all);
                // The "all" entry is inserted at index 0, which is the fallback position when no
                // stored category matches.
                managedChannels.add(0, channel);

                // add prime channel to last pos
                if (primeChannel != null) {
                    managedChannels.add(primeChannel);
                }
                
                mManagedChannels = managedChannels;

                // Builds the strip and reloads content for the selected category, so this can
                // replace the URI the first content load used.
                setManagedChannels();
            }
        }else if(loader.getId() == LOADER_QUEUED) {
            if(data != null) {
                // The queued count is the row count. The adapter redraws to show it.
                mQueuedCount = data.getCount();
                if (mAdapter != null && mAdapter instanceof  EpisodesAdapter) {
                    ((EpisodesAdapter)mAdapter).setQueuedCount(mQueuedCount);
                    ((EpisodesAdapter)mAdapter).notifyDataSetChanged();
                }
            }

        }else if(loader.getId() == LOADER_ERRORS) {
            if(data != null) {
                // The error count is the row count, handled the same way as the queued count.
                mErrorsCount = data.getCount();
                if (mAdapter != null && mAdapter instanceof  EpisodesAdapter) {
                    ((EpisodesAdapter)mAdapter).setErrorsCount(mErrorsCount);
                    ((EpisodesAdapter)mAdapter).notifyDataSetChanged();
                }
            }
        }else if(loader.getId() == LOADER_DOWNLOADED_ALL) {
            if(data != null){
                mDownloadedCount = data.getCount();
                // The count event is posted even when the adapter is not an EpisodesAdapter, so
                // other subscribers hear about it regardless.
                EventBus.getDefault().post(new Events.DownloadedCountChanged(mDownloadedCount));
                ArrayList<String> allDownloadsEpisodesIdsList = new ArrayList<String>(mDownloadedCount);
                long sizeOnDisk = 0;
                long episodesSize = 0;
                int duration = 0;
                int downloadPlayCount = 0;
                mDownloadedPlayedCount = 0;

                int columnDuration = data.getColumnIndex("episode_duration");
                int columnLocalSize = data.getColumnIndex("episode_local_file_size");
                int columnCompressed = data.getColumnIndex("episode_compressed");
                int columnOriginalSize = data.getColumnIndex("episode_original_file_size");
                int columnChecked = data.getColumnIndex("play_played");
                int columnId = data.getColumnIndex("episode_id");

                // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and every total stays 0.
                data.moveToFirst();

                while (!data.isAfterLast()) {
                    // Example: one row of 40 local units compressed from 100 original, and one
                    // uncompressed row of 60. sizeOnDisk becomes 100, while episodesSize becomes
                    // 160 because it counts the original size for compressed rows.
                    duration += data.getInt(columnDuration);
                    sizeOnDisk += data.getInt(columnLocalSize);
                    boolean compressed = data.getInt(columnCompressed) == 1;
                    if (compressed) {
                        episodesSize += data.getInt(columnOriginalSize);
                    }else{
                        episodesSize += data.getInt(columnLocalSize);
                    }
                    // A play_played value of 1 counts the episode as played for the played-count
                    // statistic.
                    boolean checked = data.getInt(columnChecked) == 1;
                    if (checked) {
                        downloadPlayCount++;
                    }
                    allDownloadsEpisodesIdsList.add(data.getString(columnId));
                    data.moveToNext();
                }

                mDownloadedPlayedCount = downloadPlayCount;
                if (mAdapter != null && mAdapter instanceof  EpisodesAdapter) {

                    ((EpisodesAdapter)mAdapter).setDownloadStats(mDownloadedCount, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                    ((EpisodesAdapter)mAdapter).setAllDownloadsEpisodesIdsList(allDownloadsEpisodesIdsList);
                    ((EpisodesAdapter)mAdapter).notifyDataSetChanged();
                }

            }
        }else if(loader.getId() == LOADER_DOWNLOADED_MANUAL) {
            // Manual-download stats go to the main adapter. In a DownloadsEpisodesFragment they
            // also go to all three of its sub-adapters, each null-checked.
            if(data != null) {
                mDownloadedCountManual = data.getCount();
                ArrayList<String> manualDownloadsEpisodesIdsList = new ArrayList<String>(mDownloadedCountManual);
                long sizeOnDisk = 0;
                long episodesSize = 0;
                int duration = 0;
                int downloadPlayCount = 0;
                mDownloadedPlayedCountManual = 0;

                int columnDuration = data.getColumnIndex("episode_duration");
                int columnLocalSize = data.getColumnIndex("episode_local_file_size");
                int columnCompressed = data.getColumnIndex("episode_compressed");
                int columnOriginalSize = data.getColumnIndex("episode_original_file_size");
                int columnChecked = data.getColumnIndex("play_played");
                int columnId = data.getColumnIndex("episode_id");

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    duration += data.getInt(columnDuration);
                    sizeOnDisk += data.getInt(columnLocalSize);
                    boolean compressed = data.getInt(columnCompressed) == 1;
                    if (compressed) {
                        episodesSize += data.getInt(columnOriginalSize);
                    }else{
                        episodesSize += data.getInt(columnLocalSize);
                    }
                    boolean checked = data.getInt(columnChecked) == 1;
                    if (checked) {
                        downloadPlayCount++;
                    }

                    String episodeId = data.getString(columnId);
                    manualDownloadsEpisodesIdsList.add(episodeId);
                    data.moveToNext();
                }

                mDownloadedPlayedCountManual = downloadPlayCount;
                if(mAdapter != null && mAdapter instanceof  EpisodesAdapter) {
                    ((EpisodesAdapter)mAdapter).setDownloadStatsManual(mDownloadedCountManual, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                    ((EpisodesAdapter)mAdapter).setManualDownloadsEpisodesIdsList(manualDownloadsEpisodesIdsList);
                    ((EpisodesAdapter)mAdapter).notifyDataSetChanged();
                }

                if(this instanceof DownloadsEpisodesFragment) {
                    if (((DownloadsEpisodesFragment) this).getDownloadsAdapterManual() != null) {
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterManual().setDownloadStatsManual(mDownloadedCountManual, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterManual().setManualDownloadsEpisodesIdsList(manualDownloadsEpisodesIdsList);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterManual().notifyDataSetChanged();
                    }

                    if (((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions() != null) {
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions().setDownloadStatsManual(mDownloadedCountManual, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions().setManualDownloadsEpisodesIdsList(manualDownloadsEpisodesIdsList);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions().notifyDataSetChanged();
                    }

                    if (((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater() != null) {
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater().setDownloadStatsManual(mDownloadedCountManual, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater().setManualDownloadsEpisodesIdsList(manualDownloadsEpisodesIdsList);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater().notifyDataSetChanged();
                    }
                }
            }
        }else if(loader.getId() == LOADER_DOWNLOADED_SUBSCRIPTIONS) {
            // Subscription-download stats go to the main adapter and, in a
            // DownloadsEpisodesFragment, only to its subscriptions sub-adapter.
            if(data != null) {
                mDownloadedCountSubscriptions = data.getCount();
                ArrayList<String> subscriptionsDownloadsEpisodesIdsList = new ArrayList<String>(mDownloadedCountSubscriptions);
                long sizeOnDisk = 0;
                long episodesSize = 0;
                int duration = 0;
                int downloadPlayCount = 0;
                mDownloadedPlayedCountSubscriptions = 0;

                int columnDuration = data.getColumnIndex("episode_duration");
                int columnLocalSize = data.getColumnIndex("episode_local_file_size");
                int columnCompressed = data.getColumnIndex("episode_compressed");
                int columnOriginalSize = data.getColumnIndex("episode_original_file_size");
                int columnChecked = data.getColumnIndex("play_played");
                int columnId = data.getColumnIndex("episode_id");

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    duration += data.getInt(columnDuration);
                    sizeOnDisk += data.getInt(columnLocalSize);
                    boolean compressed = data.getInt(columnCompressed) == 1;
                    if (compressed) {
                        episodesSize += data.getInt(columnOriginalSize);
                    }else{
                        episodesSize += data.getInt(columnLocalSize);
                    }
                    boolean checked = data.getInt(columnChecked) == 1;
                    if (checked) {
                        downloadPlayCount++;
                    }

                    String episodeId = data.getString(columnId);
                    subscriptionsDownloadsEpisodesIdsList.add(episodeId);
                    data.moveToNext();
                }

                mDownloadedPlayedCountSubscriptions = downloadPlayCount;
                if (mAdapter != null && mAdapter instanceof  EpisodesAdapter) {
                    ((EpisodesAdapter)mAdapter).setDownloadStatsSubscriptions(mDownloadedCountSubscriptions, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                    ((EpisodesAdapter)mAdapter).setSubscriptionsDownloadsEpisodesIdsList(subscriptionsDownloadsEpisodesIdsList);
                    ((EpisodesAdapter)mAdapter).notifyDataSetChanged();
                }
                if (this instanceof DownloadsEpisodesFragment) {
                    if (((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions() != null) {
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions().setDownloadStatsSubscriptions(mDownloadedCountSubscriptions, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions().setSubscriptionsDownloadsEpisodesIdsList(subscriptionsDownloadsEpisodesIdsList);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterSubscriptions().notifyDataSetChanged();
                    }
                }
            }
        }else if(loader.getId() == LOADER_DOWNLOADED_PLAY_LATER) {
            // Play-later stats go to the main adapter and, in a DownloadsEpisodesFragment, only to
            // its play-later sub-adapter.
            if(data != null) {
                mDownloadedCountPlayLater = data.getCount();
                ArrayList<String> playLaterDownloadsEpisodesIdsList = new ArrayList<String>(mDownloadedCountPlayLater);
                long sizeOnDisk = 0;
                long episodesSize = 0;
                int duration = 0;
                int downloadPlayCount = 0;
                mDownloadedPlayedCountPlayLater = 0;

                int columnDuration = data.getColumnIndex("episode_duration");
                int columnLocalSize = data.getColumnIndex("episode_local_file_size");
                int columnCompressed = data.getColumnIndex("episode_compressed");
                int columnOriginalSize = data.getColumnIndex("episode_original_file_size");
                int columnChecked = data.getColumnIndex("play_played");
                int columnId = data.getColumnIndex("episode_id");

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    duration += data.getInt(columnDuration);
                    sizeOnDisk += data.getInt(columnLocalSize);
                    boolean compressed = data.getInt(columnCompressed) == 1;
                    if (compressed) {
                        episodesSize += data.getInt(columnOriginalSize);
                    }else{
                        episodesSize += data.getInt(columnLocalSize);
                    }
                    boolean checked = data.getInt(columnChecked) == 1;
                    if (checked) {
                        downloadPlayCount++;
                    }
                    playLaterDownloadsEpisodesIdsList.add(data.getString(columnId));
                    data.moveToNext();
                }

                mDownloadedPlayedCountPlayLater = downloadPlayCount;
                if (mAdapter != null && mAdapter instanceof  EpisodesAdapter) {
                    ((EpisodesAdapter)mAdapter).setDownloadStatsPlayLater(mDownloadedCountPlayLater, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                    ((EpisodesAdapter)mAdapter).setPlayLaterDownloadsEpisodesIdsList(playLaterDownloadsEpisodesIdsList);
                    ((EpisodesAdapter)mAdapter).notifyDataSetChanged();
                }

                if (this instanceof DownloadsEpisodesFragment) {
                    if (((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater() != null) {
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater().setDownloadStatsPlayLater(mDownloadedCountPlayLater, sizeOnDisk, episodesSize, duration, downloadPlayCount);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater().setPlayLaterDownloadsEpisodesIdsList(playLaterDownloadsEpisodesIdsList);
                        ((DownloadsEpisodesFragment) this).getDownloadsAdapterPlayLater().notifyDataSetChanged();
                    }
                }
            }

        }else if(loader.getId() == LOADER_DOWNLOADS_DOWNLOADED) {
            // Mirrors the content branch, except that it never resets the paging state that the
            // content branch resets.
            if (mAdapter instanceof EpisodesAdapter) {
                ((EpisodesAdapter)mAdapter).setChannelUri(mChannelUri);
            }else if (mAdapter instanceof SeriesAdapter) {
                ((SeriesAdapter)mAdapter).setChannelUri(mChannelUri);
            }

            if (mAdapter != null) {
                mAdapter.swapCursor(data);
            }

            if (mLoadingMoreView != null) {
                mLoadingMoreView.setVisibility(View.GONE);
            }
            mLoadingMoreSpinnerHandler.removeCallbacks(mDelayedLoadingSpinner);
            mLoadingMore = false;

            if (mScrollToTop) {
                mScrollToTop = false;
            }

            if (data != null && data.getCount() > 0) {
                Alog.i(TAG, "setListShown true,false onLoadFinished cursor > 0");
                setListShown(true, false);
            } else if ((data == null || data.getCount() == 0) && !mLoadingFromNetwork && getView() != null) {
                Alog.i(TAG, "setListShown true,true onLoadFinished cursor == 0 or not loading from network mLoadingFromNetwork: "+mLoadingFromNetwork);
                setListShown(true, true);
                setEmptyView();
            }

            // Restart loaders for downloaded episodes stats
            if(mAdapter instanceof EpisodesAdapter) {
                getLoaderManager().restartLoader(LOADER_DOWNLOADS_DOWNLOADED_MANUAL, null, EpisodesSeriesFragment.this);
                getLoaderManager().restartLoader(LOADER_DOWNLOADS_DOWNLOADED_SUBSCRIPTIONS, null, EpisodesSeriesFragment.this);
                getLoaderManager().restartLoader(LOADER_DOWNLOADS_DOWNLOADED_PLAY_LATER, null, EpisodesSeriesFragment.this);
                getLoaderManager().restartLoader(LOADER_DOWNLOADED_ALL, null, EpisodesSeriesFragment.this);
                getLoaderManager().restartLoader(LOADER_DOWNLOADED_MANUAL, null, EpisodesSeriesFragment.this);

                getLoaderManager().restartLoader(LOADER_DOWNLOADED_SUBSCRIPTIONS, null, EpisodesSeriesFragment.this);
                getLoaderManager().restartLoader(LOADER_DOWNLOADED_PLAY_LATER, null, EpisodesSeriesFragment.this);

            }

        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the content loader's cursor is released from the adapter here.
        if(loader.getId() == LOADER_CONTENT) {
            Alog.v(TAG, "onLoaderReset: LOADER_CONTENT");
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the system's low-memory signal on to the shared image fetcher.
        ImageFetcher.getInstance(getActivity()).onLowMemory();
    }

    @Override
    public void onPause() {
        // unpause the image fetcher and let its pending tasks exit early
        ImageFetcher.getInstance(getActivity()).setPauseWork(false);
        ImageFetcher.getInstance(getActivity()).setExitTasksEarly(true);

        // Cancels the pending spinner so it cannot appear while the fragment is paused.
        mLoadingMoreSpinnerHandler.removeCallbacks(mDelayedLoadingSpinner);

        // The pending attach is cancelled and the listener detached, so no scroll callbacks arrive
        // while paused; onResume attaches it again after its delay.
        mHandler.removeCallbacks(mAttachScrollListener);
        getListView().setOnScrollListener(null);

        // Stops both refresh indicators, which could otherwise keep spinning after a sync ended
        // while the fragment was paused.
        setIsRefreshing(false);
        super.onPause();

        Alog.v(TAG, "task cancel channel ");

    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The indicator turns on at once. A later SyncState event or onPause turns it off.
        setIsRefreshing(true);
        EventBus.getDefault().post(new Events.SwipeToRefreshEvent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Undoes the early exit set in onPause, so image tasks run normally again.
        ImageFetcher.getInstance(getActivity()).setExitTasksEarly(false);

        // set action bar and status bar color
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {

            // Downloads-specific colors apply only on a downloads channel, with a theme other than
            // 7, in the old UI. Every other case uses ActiveTheme's primary colors.
            if (mIsDownloads
                    && Settings.getInstance(getContext()).display().getTheme() != 7
                    && !ABTesting.newUI(getContext())) {
                ((BaseActivity)getActivity()).setActionBarColor(
                        ColorUtils.getThemedColor(getActivity(), R.attr.themedDownloadsPrimaryColor));
                ((BaseActivity)getActivity()).setStatusBarColor(
                        ColorUtils.getThemedColor(getActivity(), R.attr.themedDownloadsPrimaryDarkColor));
            }else {
                ((BaseActivity) getActivity()).setActionBarColor(ActiveTheme.getPrimaryColor(getContext()));
                ((BaseActivity) getActivity()).setStatusBarColor(ActiveTheme.getPrimaryDarkColor(getContext()));
            }
        }

        // attach the scroll listener with a delay
        mHandler.postDelayed(mAttachScrollListener, 600);

        // Asks for the current playback state; the reply arrives through
        // onEvent(PlaybackStateEvent).
        EventBus.getDefault().post(new Events.GetPlaybackStateEvent());

        // if not logged in and is prime channel, show the empty view here
        if(Settings.getInstance(getActivity()).isLoggedIn() == false) {
            // When not logged in and this fragment shows the user's prime channel, the empty view
            // appears here instead of waiting for a load.
            Uri channelUri = ApiContract.Channels.getChannelUri(
                    Settings.getInstance(getActivity()).getUserPrimeChannelId(),
                    EpisodesSeriesFragment.class,
                    "onCreateonCreateLoadLoader", getActivity());

            if(channelUri.equals(mChannelUri)){
                setListShown(true, true);
                setEmptyView();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // what is the bottom iem that is visible
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (getView()==null){
            return;
        }

        // Only a fragment visible to the user pages or drives the toolbar, so hidden siblings do
        // not react.
        if(getUserVisibleHint()) {

            // is the bottom item visible & not loading more already ? Load more !
            if ((totalItemCount - 2) > 0) { // skip for an empty list

                // Example: 50 rows plus 2 gives a total of 52. With first 40 and 10 visible,
                // lastInScreen is 50, which is at least 50, so a page loads unless one is already
                // loading or no more items remain.
                if (lastInScreen >= totalItemCount - 2
                        && !mNoMoreItemsToLoad
                        && mAdapter != null
                        && visibleItemCount > 0) {

                    Alog.v(TAG, "total item count : " + (totalItemCount - 2) + " "
                            + "adapter size: " + mAdapter.getCount());

                    if (!mLoadingMore) {
                        loadMore();
                    }
                }

                int topRowVertical = getListView().getFirstVisiblePosition();

                // Scrolling down is reported only while rows remain below. With 50 rows and 10
                // visible, a top of 39 passes because 40 > 39, but a top of 40 does not. Scrolling
                // up is always reported.
                if (mLastTop != -1) {
                    if (mLastTop < topRowVertical) {
                        if ((totalItemCount - 2) - visibleItemCount > topRowVertical) {
                            mScrollListener.onScrollChanged(false);
                        }
                    } else if (mLastTop > topRowVertical) {
                        mScrollListener.onScrollChanged(true);
                    }
                }
                mLastTop = topRowVertical;

                if (lastFvi != firstVisibleItem) {
                    // Both values act as flags. dx is 0 near the top and otherwise MAX_VALUE. dy
                    // is MIN_VALUE when the first visible item moved up and otherwise stays
                    // MAX_VALUE. onMainContentScrolled clamps both.
                    int dx = Integer.MAX_VALUE;
                    int dy = Integer.MAX_VALUE;

                    // see if we're near top
                    if (firstVisibleItem <= ITEMS_THRESHOLD) {
                        dx = 0;
                    }

                    // are we scrolling down or up?
                    if (lastFvi - firstVisibleItem > 0) {
                        dy = Integer.MIN_VALUE;
                    } else if (lastFvi - firstVisibleItem == 0) {
                        dy = 0;
                    }

                    onMainContentScrolled(dx, dy);

                    lastFvi = firstVisibleItem;

                    // Runs when the first visible item sits exactly one screen above the last row.
                    // If the child at index rows minus one among the attached children is missing
                    // or its top is 0, the host gets onBottomReached.
                    if ((totalItemCount - 2) - visibleItemCount == firstVisibleItem) {

                        View lastChild = getListView().getChildAt((totalItemCount - 2) - 1);
                        int lastVisibleItemBottom = lastChild == null ? 0 : lastChild.getTop();

                        if (lastVisibleItemBottom == 0) {
                            mScrollListener.onBottomReached();
                        }

                    }
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pause fetcher to ensure smoother scrolling when flinging
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            ImageFetcher.getInstance(getActivity()).setPauseWork(true);
        } else {
            ImageFetcher.getInstance(getActivity()).setPauseWork(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps event delivery to the started period.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    protected void setEmptyView() {
        // Runs once per view. The branches are checked in order: downloads, play later, custom
        // subscription channel, history, then a generic message. Every branch ends with the same
        // padding and indicator offset.
        if(mIsEmptyViewSet){
            Alog.v(TAG, "setEmptyView: return");
            return;
        }
        Alog.v(TAG, "setEmptyView: ");
        mIsEmptyViewSet = true;

        if (ApiContract.Channels.getDownloadsUri().equals(mChannelUri)) {
            View emptyView = mEmptyView;
            TextView title = (TextView) emptyView.findViewById(R.id.title);
            TextView subTitle = (TextView) emptyView.findViewById(R.id.subtitle);
            title.setText(R.string.episodes_downloads_empty_title);
            emptyView.findViewById(R.id.image).setVisibility(View.VISIBLE);
            subTitle.setText(R.string.episodes_downloads_empty_subtitle);

        } else if (mIsPlayLater) {
            View emptyView = mEmptyView;
            TextView title = (TextView) emptyView.findViewById(R.id.title);
            TextView subTitle = (TextView) emptyView.findViewById(R.id.subtitle);
            title.setText(R.string.episodes_empty_title);
            emptyView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                subTitle.setText(R.string.episodes_play_later_empty_subtitle);
        } else if (mIsCustomSubscriptionChannel) {
            View emptyView = mEmptyView;

            // Example: display 1920, status 72, navigation 144, action bar 168, header 120, footer
            // 120; width 1080 minus a 48 margin is 1032, and with 3 visible items 1032 / 3.5
            // rounds to 295. The minimum height is then 1920 - 919 = 1001.
            int displayHeight = UiUtils.getDisplayHeightPixels(getActivity());
            int statusHeight = UiUtils.getStatusBarHeight(getContext());
            int navigationBarHeight = UiUtils.getNavigationBarHeight(getContext());
            int actionBarHeightPixels = UiUtils.getActionBarHeightPixels(getActivity());
            int headerHeight = UiUtils.dpToPx(getContext(), 40); // height of the toggle
            int footerHeight = UiUtils.dpToPx(getContext(), 40);
            DisplayMetrics displaymetrics = new DisplayMetrics();

            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            width = width - getContext().getResources().getDimensionPixelSize(R.dimen.default_margin);

            int visibleItems = getResources().getInteger(R.integer.catalogue_carousel_visible_items_big_count);

            float itemsDeviated = width / (visibleItems + 0.5f);
            int playlistHeight = Math.round(itemsDeviated);

            int availableHeightForEmptyContainer = displayHeight -
                    (statusHeight + navigationBarHeight + actionBarHeightPixels + headerHeight + footerHeight + playlistHeight);

            LinearLayout layEmptyContent = (LinearLayout) emptyView.findViewById(R.id.empty_content);
            layEmptyContent.setMinimumHeight(availableHeightForEmptyContainer);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layEmptyContent.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layEmptyContent.setLayoutParams(params);
            layEmptyContent.setGravity(Gravity.CENTER);

            TextView title = (TextView) emptyView.findViewById(R.id.title);
            TextView subTitle = (TextView) emptyView.findViewById(R.id.subtitle);
            Button actionButton = (Button) emptyView.findViewById(R.id.empty_action_button);
            Button actionButton2 = (Button) emptyView.findViewById(R.id.empty_action_button2);
            Button actionButton3 = (Button) emptyView.findViewById(R.id.empty_action_button3);
            LinearLayout actionButtonsContainer = (LinearLayout) emptyView.findViewById(R.id.empty_action_buttons_container);
            LinearLayout actionButtonToCatalogue = (LinearLayout) emptyView.findViewById(R.id.empty_action_button_catalogue);
            LinearLayout actionButtonToSearch = (LinearLayout) emptyView.findViewById(R.id.empty_action_button_search);
            LinearLayout actionButtonToImport = (LinearLayout) emptyView.findViewById(R.id.empty_action_button_import);

            title.setText(R.string.episode_series_fragment_empty_title);
            // The subtitle tells logged-out users something different from logged-in ones.
            int subTitleRes = Settings.getInstance(getActivity()).isLoggedIn() ? R.string.series_empty_subtitle : R.string.series_empty_subtitle_not_logged_in;
            subTitle.setText(subTitleRes);
            actionButton.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            actionButtonsContainer.setVisibility(View.VISIBLE);

            // automatic toggle if tourist
            if(Settings.getInstance(getActivity()).isLoggedInAsTourist()) {
                // automatic subscriptions toggle
                boolean sowKeepWiFi = !PrefUtils.isKeepSubscriptionsDismissed(getActivity());
                boolean sowDownloadWiFi = !PrefUtils.isAllowDownloadingDismissed(getActivity());

                // show only is one of cards is not dismissed
                if (sowKeepWiFi || sowDownloadWiFi) {
                    AutomaticSubscriptionsView view = new AutomaticSubscriptionsView(getActivity());
                    view.setShowKeepContainer(sowKeepWiFi);
                    view.setShowDownloadsContainer(sowDownloadWiFi);
                    LinearLayout empty_header_container = (LinearLayout) emptyView.findViewById(R.id.empty_header_container);
                    empty_header_container.addView(view);
                }
            }

            // With several categories, the empty view gets its own strip. setManagedChannels then
            // fills it and reloads content for the stored category.
            if (mMultipleManagedChannels) {
                mManagedChannelsViewEmpty = LayoutInflater.from(getActivity()).inflate(
                        R.layout.view_categories_playlists, null);
                mManagedChannelsViewEmpty.setOnTouchListener(new CarouselTouchListener(mList));
                mCategoriesContainerEmpty = (ViewGroup) mManagedChannelsViewEmpty
                        .findViewById(R.id.content);
                mCategoriesContainerEmpty.setVisibility(View.INVISIBLE);

                LinearLayout empty_header_container = (LinearLayout) emptyView.findViewById(R.id.empty_header_container);
                empty_header_container.addView(mManagedChannelsViewEmpty);

                setManagedChannels();
            }

            int marginPx = UiUtils.dpToPx(getContext(), 8);
            // Adds 32 dp above the title and 8 dp below the subtitle. Relative padding is used
            // from Jelly Bean MR1 on.
            int paddingPx = marginPx * 4;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                title.setPaddingRelative(title.getPaddingLeft(), title.getPaddingTop() + paddingPx, title.getPaddingRight(), title.getPaddingBottom());
                subTitle.setPaddingRelative(subTitle.getPaddingLeft(), subTitle.getPaddingTop(), subTitle.getPaddingRight(), subTitle.getPaddingBottom() + marginPx);

            } else {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + paddingPx, title.getPaddingRight(), title.getPaddingBottom());
                subTitle.setPadding(subTitle.getPaddingLeft(), subTitle.getPaddingTop(), subTitle.getPaddingRight(), subTitle.getPaddingBottom() + marginPx);
            }


            // The catalogue opens only when the host is MainActivity; other hosts ignore the tap.
            actionButtonToCatalogue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MainActivity) {
                        Intent catalogueIntent = CatalogueNewActivity.createIntentOpenCatalogueWithPopular(getActivity(),
                                getResources().getString(R.string.catalogue_popular));
                        getActivity().startActivity(catalogueIntent);
                    }
                }
            });

            actionButtonToSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SearchActivity.class));
                }
            });

            actionButtonToImport.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ImportActivity.class));
                }
            });
        } else if (ApiContract.Channels.getHistoryUri().equals(mChannelUri)) {
            // History's empty view has no image and no subtitle.
            View emptyView = mEmptyView;
            TextView title = (TextView) emptyView.findViewById(R.id.title);
            TextView subTitle = (TextView) emptyView.findViewById(R.id.subtitle);
            title.setText(R.string.episodes_empty_title);
            emptyView.findViewById(R.id.image).setVisibility(View.GONE);
            subTitle.setText(null);
        } else {
            View emptyView = mEmptyView;
            TextView title = (TextView) emptyView.findViewById(R.id.title);
            TextView subTitle = (TextView) emptyView.findViewById(R.id.subtitle);
            title.setText(R.string.episodes_empty_title);
            subTitle.setText(R.string.episodes_empty_subtitle);
        }

        // Applied in every branch, so the empty view sits below the same bars as the list.
        mEmptyView.setPadding(0, topPadding, 0, 0);

        // offset the refresh indicator of the empty view
        mEmptySwipeRefreshLayout.setProgressViewOffset(true, UiUtils.dpToPx(getActivity(), 40),
                UiUtils.dpToPx(getActivity(), 100));
    }

    /**
     * onLoadFinished reads this flag: while it is true, an empty result keeps the progress state
     * instead of showing the empty view.
     */
    protected void setLoadingEpisodesFromNetwork(boolean loadingFromNetwork) {
        mLoadingFromNetwork = loadingFromNetwork;
    }

    /**
     * Implemented by the host activity, as enforced in onAttach. onScroll calls onScrollChanged
     * with true when scrolling up, and onBottomReached at the end of the list.
     */
    public interface EpisodesSeriesScrollListener {
        public void onScrollChanged(boolean scrollUp);
        public void onBottomReached();
    }

}
