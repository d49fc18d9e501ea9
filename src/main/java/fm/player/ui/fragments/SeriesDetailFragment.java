/*
 * Displays one series: a header with title, image, counts and action icons, an episode list with a
 * paging footer, a debounced episode search, and an overlay that hosts about, related-series and
 * settings panels. A SeriesDetailFragmentPresenter, built in onCreate from the fragment arguments,
 * supplies the data and drives the screen through the SeriesDetailView callbacks; taps, menu picks
 * and search text are forwarded back to it. The footer, overlay and fetch/archive status views are
 * inflated lazily and rebound with ButterKnife afterwards, so their fields stay null until then
 * and many setters first check mOverlayContainer. Lifecycle order matters: onCreate makes the
 * presenter, onCreateView builds the header and list, onViewCreated starts the presenter, and
 * onResume/onPause attach and detach the scroll listener.
 */
package fm.player.ui.fragments;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.catalogue2.SeriesListViewImpl;
import fm.player.common.LanguagesHelper;
import fm.player.data.io.models.Series;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.BaseActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.adapters.EpisodesAdapter;
import fm.player.ui.adapters.MultiColumnListAdapter;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.customviews.SeriesDetailAboutView;
import fm.player.ui.customviews.SeriesDetailSettingsView;
import fm.player.ui.customviews.SeriesDetailViewPager;
import fm.player.ui.customviews.SubscribeButton;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.LinksDialogFragment;
import fm.player.ui.fragments.dialog.SortOrderEpisodesDialogFragment;
import fm.player.ui.presenters.SeriesDetailFragmentPresenter;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.views.EditTextTintAccentColorBodyText1Color;
import fm.player.ui.themes.views.ImageViewTintAccentColor;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.CustomTypefaceSpan;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.KeyboardUtil;
import fm.player.ui.utils.TooltipsManager;
import fm.player.ui.utils.URLSpanNoUnderline;
import fm.player.ui.utils.UiUtils;
import fm.player.ui.views.SeriesDetailView;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.StringUtils;
import fm.player.utils.Typefaces;

import java.text.NumberFormat;

@SuppressWarnings("unused")
public class SeriesDetailFragment extends Fragment implements SeriesDetailView,
        PopupMenu.OnMenuItemClickListener, AbsListView.OnScrollListener {

    /**
     * These Bundle keys are written by newInstance and read back in onCreate.
     */
    private static final String ARG_CHANNEL = "ARG_CHANNEL";
    private static final String ARG_SERIES_ID = "ARG_SERIES_ID";
    private static final String ARG_COLORS = "ARG_COLORS";
    /**
     * This is the delay after the last edit before a search runs. Every edit cancels the pending
     * run and starts a new one.
     */
    private static final int TYPING_THRESHOLD_MILLIS = 600;

    /**
     * Created in onCreate. Nearly every callback and click handler dereferences it, so none may
     * run before onCreate.
     */
    SeriesDetailFragmentPresenter mPresenter;
    /**
     * The root view from onCreateView. The lazily inflated stubs and the stat TextViews (amount,
     * interval, average length, subscribers) are found under it.
     */
    View mView;

    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.logo_overlay) View mLogoOverlay;
    /**
     * setSeriesColor uses this as the icon tint instead of the brand accent when the display theme
     * value is 2.
     */
    @BindColor(R.color.body_text_1_inverse) int mBodyText1Inverse;
    /**
     * The header is inflated separately with its toolbar. It is placed either in the side
     * series_detail frame or as the list's header view.
     */
    private View mSeriesDetailInfo;
    private Toolbar mToolbar;

    @Bind(R.id.logo_thumb) ImageViewTextPlaceholder mSeriesImageThumb;
    @Bind(R.id.author_and_owner) TextView mAuthorAndOwner;
    @Bind(R.id.subscribe_button) SubscribeButton mSubscribeButton;

    @Bind(R.id.logo) ImageViewTextPlaceholder mSeriesImage;
    @Bind(R.id.material_progress_bar) ProgressBar mSearchProgressBar;
    @Bind(R.id.subscribe_status) @Nullable TextView mSubbscribeStatus;

    @Bind(R.id.settings) ImageViewTintAccentColor mSettings;
    @Bind(R.id.about) ImageViewTintAccentColor mAbout;

    @Bind(R.id.search) ImageViewTintAccentColor mSearch;
    @Bind(R.id.search_edit_text) EditTextTintAccentColorBodyText1Color mSearchEditText;
    @Bind(R.id.clear_search_edit_text) ImageViewTintAccentColor mClearSearchTextButton;
    @Bind(R.id.search_container) FrameLayout mSearchContainer;

    // archive or fetch error status
    View mFetchStatusArchivedContainer;
    @Bind(R.id.fetch_status_archived_title) @Nullable TextView mFetchStatusArchivedTitle;
    @Bind(R.id.fetch_status_archived_description) @Nullable TextView mFetchStatusArchivedExplanation;
    @Bind(R.id.fetch_status_archived_more_info) @Nullable TextView mFetchStatusArchivedMoreInfo;
    @Bind(R.id.archived_replaced_by) @Nullable TextView mArchivedReplacedBy;

    //sort order
    @Bind(R.id.sort_order_info) TextView mSortOrderInfo;
    //show played
    @Bind(R.id.show_played_info) TextView mShowPlayedInfo;

    /**
     * Stays null until the view appears in the tree and a rebind runs. setLoadingMore returns
     * early while it is null.
     */
    @Bind(R.id.loading_more) @Nullable View mLoadingMoreView;
    @Bind(R.id.dots) @Nullable View mDots;
    @Bind(R.id.button_load_more) @Nullable Button mLoadMoreButton;

    @Bind(R.id.menu_icon_container) View mSeriesSettingsMenu;
    @Bind(R.id.menu_icon) ImageView mSeriesSettingsMenuIcon;

    @Bind(R.id.related_series_list) @Nullable SeriesListViewImpl mRelatedSeriesList;
    @Nullable @Bind(R.id.overlay_title) TextView mOverlayTitle;
    // series detail overlay
    @Nullable View mOverlayContainer;
    @Nullable @Bind(R.id.series_about) SeriesDetailAboutView mAboutView;
    @Nullable @Bind(R.id.series_settings) SeriesDetailSettingsView mSettingsView;

    private static final String TAG = SeriesDetailFragment.class.getSimpleName();

    /**
     * Mirrors the list container's visibility so setListShown can skip repeated requests.
     * onDestroyView resets it to false.
     */
    private boolean mListShown;
    private View mListContainer;

    private View mEmptyView;
    /**
     * The footer is inflated at most once per view. null means initFooter has not yet run for the
     * current view.
     */
    private View mFooter;
    /**
     * Only onPause uses this handler, clearing any callbacks queued on it.
     */
    private final Handler mLoadMoreHandler = new Handler();
    /**
     * Created in onCreate. It carries the delayed reveal of the load-more button, and any pending
     * reveal is cancelled before each new request.
     */
    private Handler mLoadMoreVisibilityHandler;

    /**
     * Starts as the theme accent in onCreate and is replaced by the series color in
     * setSeriesColor. It colors the image placeholders and the about overlay.
     */
    private int mSeriesColor;
    private LinearLayout mEmptySearch;
    private TextView mEmptyTitle;
    private TextView mEmptySubtitle;
    private String mSeriesId;

    /**
     * True when the layout has a visible series_detail frame. In that case the header sits beside
     * the list instead of inside it, and no header-height tracking is set up in onCreateView.
     */
    private boolean mIsDetailOnLeft;

    private ListView mListView;

    /**
     * A one-shot listener that starts the postponed enter transition. It is kept so onDestroyView
     * can remove it if the first draw never happened.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

    /**
     * The header height in pixels still visible on screen. It is passed to the view pager as its
     * touch-area height.
     */
    private int mListHeaderHeight;
    /**
     * Re-read on each onResume. It enables header-height tracking in onScroll.
     */
    private boolean mSwipeEpisodeEnabled;
    /**
     * Copy of the last value passed to setSubscribed. It decides whether the settings icon shows
     * and which settings overlay title is used.
     */
    private boolean mSubscribed;

    /**
     * Last value passed to setDetailsLoaded.
     */
    private boolean mDetailsLoaded;

    /**
     * The persistent show-played setting, loaded in onCreate. When true, the temporary show-played
     * menu item and info row are hidden.
     */
    private boolean mShowPlayedEpisodes;

    /**
     * Saved by loadImage so the about panel can show the same image later.
     */
    private String mSeriesImageUrl;
    private String mSeriesImageUrlBase;
    private String mImageSuffix;

    /** Queries to search */
    private String mQuery;
    /**
     * The query whose search was last started. SearchRunnable compares against it to avoid
     * searching the same text twice.
     */
    private String mSearchRunningQuery;
    /**
     * Debounce queue for search runs. searchEditTextChanged clears it before posting a new run.
     */
    private Handler mSearchHandler = new Handler();

    /**
     * Turns search mode off in the presenter and forgets both queries. Without clearing
     * mSearchRunningQuery, retyping the same text would be skipped as a duplicate.
     */
    private void clearEpisodesSearch() {
        mPresenter.setSearch(false);
        mQuery = null;
        mSearchRunningQuery = null;
    }

    /**
     * Builds the list footer once per view and prepares the empty-state view. It returns early if
     * the footer already exists or the fragment has no context. Callers run it before touching
     * footer fields such as mLoadMoreButton or mDots.
     */
    private void initFooter() {
        Context context = getContext();
        if (mFooter != null || context == null) {
            return;
        }
        Alog.v(TAG, "initFooter: ");
        long st = System.currentTimeMillis();
        // Inflated without a parent. The list supplies the layout params when the view is added as
        // a footer.
        mFooter = LayoutInflater.from(context).inflate(R.layout.series_episodes_list_footer, null);
        Alog.v(TAG, "initFooter inflate footer " + (System.currentTimeMillis() - st) + "ms");
        mFooter.setBackgroundColor(ActiveTheme.getCardColor(getContext()));
        mListView.addFooterView(mFooter);

        // Empty view
        mEmptyView = mView.findViewById(android.R.id.empty);
        mEmptyView.setVisibility(View.GONE);
        // Rebinding after the footer joins the tree lets fields that were null on earlier binds,
        // such as the load-more button, pick up their views.
        ButterKnife.bind(this, mView);
        mEmptyTitle = (TextView) mEmptyView.findViewById(R.id.title);
        mEmptySubtitle = (TextView) mEmptyView.findViewById(R.id.subtitle);
        mEmptySearch = (LinearLayout) mEmptyView.findViewById(R.id.search_empty_container);
        // The default empty texts apply to the no-episodes case. setHasEpisodes swaps in the
        // search-empty block during a search.
        mEmptyTitle.setText(R.string.episodes_series_empty_title);
        mEmptySubtitle.setText(R.string.episodes_series_empty_subtitle);

        // The button starts hidden. postponeShowingLoadMoreButton reveals it later.
        mLoadMoreButton.setVisibility(View.GONE);
    }


    // Panels views
    private void initOverlay() {
        // The first call inflates the overlay stub, rebinds so the about, related and settings
        // views become non-null, and hides all three panels. Later calls only show the container.
        // Each caller then makes its own panel visible.
        if (mOverlayContainer == null) {
            mOverlayContainer = ((ViewStub) mView.findViewById(R.id.stub_overlay_container)).inflate();
            mOverlayContainer.setBackgroundColor(ActiveTheme.getCardColor(getContext()));
            ButterKnife.bind(this, mView);
            mRelatedSeriesList.setVisibility(View.GONE);
            mAboutView.setVisibility(View.GONE);
            mSettingsView.setVisibility(View.GONE);
        }
        // show
        mOverlayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the channel uri, series id and color strings as fragment arguments. These survive
     * fragment recreation and are read in onCreate.
     */
    public static SeriesDetailFragment newInstance(Uri channelUri, String seriesId, String[] colors) {
        SeriesDetailFragment fragment = new SeriesDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHANNEL, channelUri);
        args.putString(ARG_SERIES_ID, seriesId);
        args.putStringArray(ARG_COLORS, colors);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any pending reveal is cancelled first, so only the latest request counts. Showing waits 300
     * ms and initialises the footer if needed; hiding happens at once. For example, true followed
     * by false within 300 ms leaves the button hidden.
     */
    private void postponeShowingLoadMoreButton(boolean show) {
        mLoadMoreVisibilityHandler.removeCallbacksAndMessages(null);
        if (show) {
            mLoadMoreVisibilityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Alog.v(TAG, "run: initfooter");
                    initFooter();
                    if (mLoadMoreButton != null) {
                        mLoadMoreButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 300);
        } else {
            if (mLoadMoreButton != null) {
                mLoadMoreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adjusts the popup before it is shown. Related series appears only when the presenter has
     * some, sort order only when not subscribed. The temporary show-played item appears only when
     * neither the persistent setting nor the temporary flag already shows played episodes.
     */
    private void preparePopupMenu(Menu menu) {
        menu.findItem(R.id.menu_related_series).setVisible(mPresenter.hasRelatedSeries());

        MenuItem mi = menu.findItem(R.id.menu_series_played_episodes_show);
        if (!mShowPlayedEpisodes) {
            mi.setVisible(!PrefUtils.getShowPlayedEpisodesTemp(getContext()));
        } else {
            mi.setVisible(false);
        }

        menu.findItem(R.id.menu_sort_order).setVisible(!mPresenter.isSubscribed());
    }

    /**
     * Animates the search bar's height between 0 and 40 dp. When the fragment is not visible, it
     * jumps straight to the end state. A finished show focuses the field and opens the keyboard; a
     * finished hide leaves the container GONE.
     */
    private void runSearchAnimation(boolean show) {
        final boolean show1 = show;
        final View headerView = mSearchContainer;
        final ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        final int height = UiUtils.dpToPx(getContext(), 40);

        // An animation on a fragment that is not visible would not be seen, so the final height
        // and visibility are applied directly.
        if (!this.isVisible()) {
            if (show) {
                lp.height = height;
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
                lp.height = 0;
            }

            headerView.setLayoutParams(lp);
        } else {
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // If Show animation
                    if (show1) {
                        // The height grows linearly with interpolatedTime. For example, 40 dp at
                        // density 2 is 80 px, so at 0.5 the bar is 40 px tall. The set's
                        // accelerate-decelerate interpolator shapes the timing.
                        lp.height = (int)(height * interpolatedTime);
                    } else { // if hide animation
                        lp.height = (int)(height * (1 - interpolatedTime));
                    }
                    headerView.setLayoutParams(lp);
                }

                @Override
                public boolean willChangeBounds() {
                    // Declaring a bounds change makes the framework lay the view out again on each
                    // frame while the height changes.
                    return true;
                }
            };

            a.setDuration(400);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.addAnimation(a);

            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // require keyboard when search shown
                    if (show1) {
                        mSearchEditText.requestFocus();
                        KeyboardUtil.showKeyboard(getActivity());
                    } else {
                        mSearchContainer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
            });

            headerView.startAnimation(animationSet);
        }
    }

    /**
     * The adapter is set only while a list view exists. The container is shown on the first
     * adapter after the list was hidden.
     */
    private void setListAdapter(ListAdapter adapter) {
        if (mListView != null) {
            mListView.setAdapter(adapter);
            if (!mListShown) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true);
            }
        }
    }

    /**
     * Returns immediately when the requested state is already current, so repeated calls do not
     * touch the container.
     */
    private void setListShown(boolean shown) {
        if (mListShown == shown) {
            return;
        }

        mListShown = shown;

        if (shown) {
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the temporary preference, then posts an event so any subscriber can react to the
     * changed setting.
     */
    private void showPlayedTemp(boolean show) {
        PrefUtils.setShowPlayedEpisodesTemp(getContext(), show);
        EventBus.getDefault().post(new Events.ShowPlayedEpisodesChanged());
    }

    /**
     * When subscribed, the title is the Phrase template filled with series_title; otherwise it is
     * a fixed label. mOverlayTitle exists only after initOverlay, which showSettings calls first.
     */
    private void updateSeriesSettingTitle(String seriesTitle) {
        if (mSubscribed) {
            mOverlayTitle.setText(Phrase.from(getResources(), R.string.series_detail_settings_title)
                    .put("series_title", seriesTitle)
                    .format());
        } else {
            mOverlayTitle.setText(R.string.series_detail_settings);
        }
    }

    /**
     * Runs from onViewCreated after the presenter's onViewCreated. It sets up the list and RTL
     * search text, and moves focus from the search field to the search icon so the keyboard does
     * not open. It then reads activity extras that may open the related or about panel right away.
     */
    void afterViews() {
        mListView.setFastScrollEnabled(false);
        mListView.setScrollbarFadingEnabled(false);
        // Solve search EditText problems on RTL languages (layout problems and texts)
        if (LanguagesHelper.isCurrentLanguageRtlAndSupported(getContext())) {
            mSearchEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
            mSearchEditText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        mSearchEditText.clearFocus();
        mSearch.requestFocus();

        // The extras come from the activity's intent, not the fragment's arguments.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            boolean showRelated = extras.getBoolean("ARG_RELATED_SCREENSHOT", false);
            if (showRelated) {
                mPresenter.loadRelatedSeries();
            }
            boolean showAbout = extras.getBoolean("ARG_OPEN_ABOUT", false);
            if (showAbout) {
                mPresenter.showAbout();
            }

        }
    }
    @OnClick(R.id.clear_search_edit_text)
    void clearSearchEditText() {
        // closeSearch does nothing when the search bar is already hidden.
        closeSearch();
    }
    @OnClick(R.id.overlay_title)
    void closeRelatedSeries() {
        // The overlay title closes whichever panel is open. All three hide calls are no-ops before
        // the overlay has been inflated, because each checks mOverlayContainer.
        hideRelatedSeries();
        hideAboutSeries();
        hideSettings();
        mPresenter.closeOverlay();
    }

    /**
     * Acts only when the search bar is visible. It drops focus and the keyboard, clears the text,
     * resets search state, and then animates the bar closed.
     */
    public void closeSearch() {
        if (isSearchViewVisible()) {
            mSearchEditText.clearFocus();
            mSearch.requestFocus();
            KeyboardUtil.hideKeyboard(getActivity());
            // Setting empty text fires the text watcher, which hides the clear button and resets
            // the search state as well.
            mSearchEditText.setText("");
            clearEpisodesSearch();
            runSearchAnimation(false);
        }
    }

    @Override
    public SeriesListViewImpl getRelatedSeriesView() {
        return mRelatedSeriesList;
    }

    public String getSeriesId() {
        return mPresenter.getSeriesId();
    }

    @Override
    public void hideAboutSeries() {
        // Hides the whole overlay container, not just the about panel, as do the related and
        // settings variants.
        if (mOverlayContainer != null) {
            mOverlayContainer.setVisibility(View.GONE);
            mAboutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideRelatedSeries() {
        if (mOverlayContainer != null) {
            mOverlayContainer.setVisibility(View.GONE);
            mRelatedSeriesList.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideSettings() {
        if (mOverlayContainer != null) {
            mSettingsView.setVisibility(View.GONE);
            mOverlayContainer.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.show_played_info)
    void hideShowPlayedInfo() {
        showPlayedTemp(false);
    }

    /**
     * Checks only the about view's own visibility, not the overlay container's.
     */
    public boolean isInfoViewVisible() {
        if (mAboutView != null && mAboutView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public boolean isRelatedViewVisible() {
        if (mRelatedSeriesList != null && mRelatedSeriesList.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public boolean isSearchOpened() {
        return mPresenter.isSearch();
    }

    public boolean isSearchViewVisible() {
        if (mSearchContainer != null && mSearchContainer.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public boolean isSubscribed() {
        return mPresenter.isSubscribed();
    }

    @Override
    public void keyboardVisibilityChanged(boolean visible) {
        Alog.v(TAG, "keyboardVisibilityChanged: visible: " + visible);
        if (!visible) {
            mSearchEditText.clearFocus();
        }
    }

    @Override
    public void loadEpisodesOrderForSeries(String seriesId) {
        // The settings view exists only once the overlay is inflated. A null series id also skips
        // the load.
        if (mOverlayContainer != null && seriesId != null) {
            mSettingsView.loadSortOrderSettings(mSeriesId);
        }
    }

    @Override
    public void loadImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix) {
        mSeriesImageUrl = imageUrl;
        mSeriesImageUrlBase = imageUrlBase;
        mImageSuffix = imageSuffix;
        ImageFetcher.getInstance(getActivity()).loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, mSeriesImage);
        ImageFetcher.getInstance(getActivity()).loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, mSeriesImageThumb);

    }

    @OnClick(R.id.button_load_more)
    public void loadMore() {
        mPresenter.loadMore();
    }

    @Override
    public void loadMoreOnScrollGonnaStart() {
        Alog.v(TAG, "loadMoreOnScrollGonnaStart: initfooter");
        initFooter();
        mDots.setVisibility(View.VISIBLE);
        mLoadMoreButton.setVisibility(View.GONE);
    }

    @Override
    public void loadMoreOnScrollStart() {
        if (mDots != null) {
            mDots.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadShowPlayedEpisodesInfo() {
        mShowPlayedInfo.setVisibility(!mShowPlayedEpisodes &&
                PrefUtils.getShowPlayedEpisodesTemp(getContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Gathers the series links and colors from the presenter into a links dialog. The
     * archived-status feed link also uses this method.
     */
    public void menuLinksDialog() {
        DialogFragmentUtils.showDialog(LinksDialogFragment.newInstanceSeriesDetail(mPresenter.getSeriesShareURL(),
                mPresenter.getSeriesTitle(), mPresenter.getSeriesHome(), mPresenter.getSeriesRSSFeedURL(),
                mPresenter.getSeriesColor(), mPresenter.getSeriesImageUrl()), "LinksDialogFragment", getActivity());
    }

    public void menuMarkAllEpisodesAsPlayed() {
        mPresenter.menuMarkAllEpisodesAsPlayed();
    }

    public void menuReportProblem() {
        mPresenter.reportProblem();
    }

    public void menuShare() {
        mPresenter.menuShare();
    }

    /**
     * Reads the arguments and builds the presenter with the series preloaded by the hosting
     * activity, then lets the presenter restore its saved state. st records the start time for the
     * onResume timing log.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        st = System.currentTimeMillis();
        long ti = System.currentTimeMillis();
        Bundle args = getArguments();
        mSeriesId = args.getString(ARG_SERIES_ID);
        Uri channelUri = args.getParcelable(ARG_CHANNEL);
        String[] colors = args.getStringArray(ARG_COLORS);
        // The cast requires the host to be a SeriesDetailActivity; any other host throws
        // ClassCastException.
        mPresenter = new SeriesDetailFragmentPresenter(this, channelUri, mSeriesId, ((SeriesDetailActivity) getActivity())
                .getPreloadedSeries(mSeriesId), colors);
        mPresenter.onCreate(savedInstanceState);
        mLoadMoreVisibilityHandler = new Handler();
        mShowPlayedEpisodes = Settings.getInstance(getContext()).getShowPlayedEpisodes();
        Alog.v(TAG, "onCreate " + (System.currentTimeMillis() - ti) + "ms");
        mSeriesColor = ActiveTheme.getAccentColor(getContext());
    }

    /**
     * Creation timestamp for the onCreate-to-onResume log. A local variable of the same name in
     * onCreateView shadows it.
     */
    long st = 0;

    /**
     * Inflates the layout and the separate header with its toolbar, places the header, binds the
     * views and sets up the shared-element transition start.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        long st2 = System.currentTimeMillis();
        mView = inflater.inflate(R.layout.fragment_series_detail, null);
        Alog.v(TAG, "onCreateView inflate " + (System.currentTimeMillis() - st2) + "ms");
        // Two-pane check: a visible series_detail frame means the header goes beside the list.
        mIsDetailOnLeft = mView.findViewById(R.id.series_detail) != null && mView.findViewById(R.id.series_detail).getVisibility() == View.VISIBLE;

        ListView listView = (ListView) mView.findViewById(android.R.id.list);

        mListView = listView;


        long st = System.currentTimeMillis();
        mSeriesDetailInfo = inflater.inflate(R.layout.fragment_series_detail_info, null);
        mToolbar = (Toolbar) mSeriesDetailInfo.findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(((SeriesDetailActivity)getActivity()).getParentChannelTitle());
        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        mToolbar.inflateMenu(R.menu.series_detail);
        mToolbar.setNavigationIcon(R.drawable.ic_up);
        mToolbar.setNavigationContentDescription(R.string.content_description_navigation_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation finishes when the starter asked to return to it. Otherwise it
                // opens MainActivity with the channel uri and then finishes.
                if (getActivity().getIntent().getBooleanExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", false)) {
                    getActivity().finish();
                } else {
                    // implementation of home button
                    Intent homeIntent = new Intent(getActivity(), MainActivity.class);
                    homeIntent.putExtra("EXTRAS_EPISODE_DETAIL_CHANNEL_URI", mPresenter.getChannelUri());
                    startActivity(homeIntent);
                    getActivity().finish();
                }
            }
        });

        Alog.v(TAG, "onCreateView inflate info " + (System.currentTimeMillis() - st) + "ms");


        if (mIsDetailOnLeft) {
            FrameLayout v = (FrameLayout) mView.findViewById(R.id.series_detail);
            v.addView(mSeriesDetailInfo);
        } else {
            // In list mode the header scrolls with the episodes. The layout listener waits until
            // this fragment's series is the pager's current page, then sends the header height as
            // the pager touch area and removes itself. If another page is current, it stays
            // registered and tries again on the next layout.
            listView.addHeaderView(mSeriesDetailInfo);
            mSeriesDetailInfo.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewPager vp = null;
                            if (getActivity() != null) {
                                vp = ((SeriesDetailActivity) getActivity()).getViewPager();
                            }
                            String currentVpSeriesId = null;
                            if (getActivity() != null) {
                                currentVpSeriesId = ((SeriesDetailActivity) getActivity()).getCurrentSeriesId();
                            }
                            if (vp != null && currentVpSeriesId != null && currentVpSeriesId.equals(getSeriesId())) {
                                mListHeaderHeight = mSeriesDetailInfo.getHeight();
                                ((SeriesDetailViewPager) vp).setViewPagerTouchAreaHeightPx(mListHeaderHeight);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    //noinspection deprecation
                                    mSeriesDetailInfo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    mSeriesDetailInfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    }
            );
        }
        mListContainer = mView.findViewById(R.id.listContainer);
        // Binding must come after mSeriesDetailInfo has joined the tree, because the title, icons
        // and subscribe button live in that separately inflated header.
        ButterKnife.bind(this, mView);

        // Start the postponed enter transition once the view is about to be drawn
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The transition name includes the series id, so the thumbnail pairs with the matching
            // shared element.
            mSeriesImageThumb.setTransitionName("image:" + mPresenter.getSeriesId());

            mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    Alog.v(TAG, "onPreDraw: ");
                    // Removed on the first pre-draw so the transition starts only once. Returning
                    // true lets that frame draw.
                    mView.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
                    mOnPreDrawListener = null;
                    if (getActivity() != null) {
                        Alog.v(TAG, "onPreDraw: startPostponedEnterTransition");
                        getActivity().startPostponedEnterTransition();
                    }
                    return true;
                }
            };
            mView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);

        }


        mListContainer.setBackgroundColor(ActiveTheme.getCardColor(getContext()));
        Alog.v(TAG, "onCreateView " + (System.currentTimeMillis() - st2) + "ms");
        return mView;
    }

    /**
     * Removes the pre-draw listener if it never fired and notifies the presenter. It then clears
     * view references and flags so initFooter and setListShown start fresh with the next view.
     * unbind runs last.
     */
    @Override
    public void onDestroyView() {
        if (getView() != null && mOnPreDrawListener != null) getView().getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        mPresenter.onDestroyView();

        mListView = null;
        mListShown = false;
        mFooter = null;
        mListContainer = null;
        mEmptyView = null;
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Dispatches popup picks to the matching handlers. Unmatched ids fall through to the super
     * call.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                menuShare();
                return true;
            case R.id.menu_mark_all_as_played:
                menuMarkAllEpisodesAsPlayed();
                return true;
            case R.id.menu_sort_order:
                mPresenter.sortOrder();
                return true;
            case R.id.menu_related_series:
                mPresenter.loadRelatedSeries();
                return true;
            case R.id.menu_links_dialog:
                menuLinksDialog();
                return true;
            case R.id.menu_series_report_problem:
                menuReportProblem();
                return true;
            case R.id.menu_series_played_episodes_show:
                showPlayedTemp(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Alog.v(TAG, "onOptionsItemSelected: ");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Detaches the scroll listener and clears pending load-more callbacks. onResume attaches the
     * listener again.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
        // Unregister listeners
        mListView.setOnScrollListener(null);
        mLoadMoreHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        long ti1 = System.currentTimeMillis();

        mPresenter.onResume();
        // Add listeners
        mListView.setOnScrollListener(this);

        // show screen according to setting swipe season episode
        mSwipeEpisodeEnabled = Settings.getInstance(getActivity()).getSwipeEpisodeEnabled();

        loadShowPlayedEpisodesInfo();
        Alog.v(TAG, "onResume: " + (System.currentTimeMillis() - ti1) + "ms");

        Alog.v(TAG, "onCreate -> onResume " + (System.currentTimeMillis() - st) + "ms");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The presenter writes its state into the bundle and returns it. That bundle is then
        // passed to the super call.
        super.onSaveInstanceState(mPresenter.onSaveInstanceState(outState));
    }

    /**
     * Asks for more episodes when the last visible position reaches the total count, there are
     * visible items and the list is scrolled past position 0. For example, first 5 with 6 visible
     * and total 11 gives 11 >= 11, so it triggers. A list that fits on screen with first 0 does
     * not.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getView() == null) {
            return;
        }

        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
        if (loadMore && visibleItemCount > 0 && firstVisibleItem > 0) {
            mPresenter.loadMoreOnScroll();
        }

        // While position 0 (the header) is on screen, the visible header height is measured. The
        // pager's touch area is updated only when it changed. For example, a 600 px header
        // scrolled up 200 px reports 400.
        if (mSwipeEpisodeEnabled) {
            switch (firstVisibleItem) {
                case 0:
                    Rect rect = new Rect();
                    mSeriesDetailInfo.getLocalVisibleRect(rect);
                    int localVisibleRectHeight = rect.bottom - rect.top;
                    if (mListHeaderHeight != localVisibleRectHeight) {
                        ViewPager vp = ((SeriesDetailActivity)getActivity()).getViewPager();
                        String currentVpSeriesId = ((SeriesDetailActivity)getActivity()).getCurrentSeriesId();
                        if (vp != null && currentVpSeriesId != null && currentVpSeriesId.equals(getSeriesId())) {
                            ((SeriesDetailViewPager) vp).setViewPagerTouchAreaHeightPx(localVisibleRectHeight);
                        }
                        mListHeaderHeight = localVisibleRectHeight;
                    }
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long ti1 = System.currentTimeMillis();
        mPresenter.onViewCreated();
        afterViews();
        Alog.v(TAG, "onViewCreated: " + (System.currentTimeMillis() - ti1) + "ms");
    }

    @OnClick({R.id.about, R.id.logo_overlay})
    void openAbout() {
        mPresenter.showAbout();
    }


    @OnClick(R.id.menu_icon_container)
    void openSeriesDetailSettings() {
        // The popup is anchored to the overflow container, and this fragment handles its picks
        // through onMenuItemClick.
        PopupMenu popup = new PopupMenu(getActivity(), mSeriesSettingsMenu);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.series_detail_menu);
        preparePopupMenu(popup.getMenu());
        popup.show();
    }

    @OnTextChanged(R.id.search_edit_text)
    void searchEditTextChanged(CharSequence text) {
        String query = text.toString();
        mSearchHandler.removeCallbacksAndMessages(null);
        if (!query.isEmpty()) {
            mClearSearchTextButton.setVisibility(View.VISIBLE);
            mSearchHandler.postDelayed(new SearchRunnable(query), TYPING_THRESHOLD_MILLIS);
            mQuery = query;
        } else {
            mClearSearchTextButton.setVisibility(View.GONE);
            clearEpisodesSearch();
            mSearchRunningQuery = null;
            mQuery = null;
        }
    }

    public void searchEpisodes(String query) {
        mPresenter.loadSeriesEpisodeSearch(query);
    }

    @Override
    public void setAudioSettings(boolean reduceSilenceLongEpisodes, float playbackSpeed, boolean volumeBoost, boolean skipSilence, boolean monoPlayback) {
        // The settings-panel setters forward values only once the overlay exists. Values sent
        // earlier are not kept here.
        if (mOverlayContainer != null) {
            mSettingsView.setAudioSettings(reduceSilenceLongEpisodes, playbackSpeed, volumeBoost, skipSilence, monoPlayback);
        }
    }

    @Override
    public void setAverageDuration(int duration) {
        TextView viewAve = (TextView) mView.findViewById(R.id.average_length);
        if (duration > 0) {
            CharSequence boldUnit;
            String[] durationText = DateTimeUtils.secondsToDuration(getContext(), duration);
            boldUnit = StringUtils.setSpan(durationText[1], new RelativeSizeSpan(0.875f));
            CharSequence context = StringUtils.setSpan(getResources().getString(R.string.series_detail_average_length), new RelativeSizeSpan(0.75f),
                    new CustomTypefaceSpan("", Typefaces.get(getContext(), "fonts/Roboto-Light.ttf")));

            viewAve.setText(TextUtils.concat(durationText[0], boldUnit,"\n",context), TextView.BufferType.SPANNABLE);
            viewAve.setVisibility(View.VISIBLE);
        } else {
            viewAve.setVisibility(View.GONE);

        }
        if (!getResources().getBoolean(R.bool.series_detail_show_ave_length)) {
            viewAve.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDetailsLoaded(boolean loaded) {

        mDetailsLoaded = loaded;
        if (mDetailsLoaded) {
            mSettings.setVisibility(mSubscribed ? View.VISIBLE : View.GONE);
            mAbout.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.VISIBLE);
            mSeriesSettingsMenu.setVisibility(View.VISIBLE);
        } else {
            mSettings.setVisibility(View.GONE);
            mAbout.setVisibility(View.GONE);
            mSearch.setVisibility(View.GONE);
            mSeriesSettingsMenu.setVisibility(View.GONE);
        }
    }



    @Override
    public void setDownloadSettings(int downloadAutomatic, int downloadNumber) {
        if (mOverlayContainer != null) {
            mSettingsView.setDownloadSettings(downloadAutomatic, downloadNumber);
        }
    }

    @Override
    public void setEpisodesAdapter(EpisodesAdapter adapter) {
        int numOfColumns = getResources().getInteger(R.integer.series_detail_episodes_columns);

        adapter.setListView(mListView);
        MultiColumnListAdapter adapterEpisodes = new MultiColumnListAdapter(getActivity(), adapter, numOfColumns, 0, true);

        setListAdapter(adapterEpisodes);
    }

    @Override
    public void setHasEpisodes(boolean hasEpisodes) {
        boolean downloadedShellShown = PrefUtils.isShowDownloadedOnly(getContext())
                || (Settings.getInstance(getContext()).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(getContext()));
        if (!hasEpisodes && !downloadedShellShown) {
            Alog.v(TAG, "setHasEpisodes: initfooter");
            initFooter();
            mEmptyView.setVisibility(View.VISIBLE);
            if (!mPresenter.isSearch()) {
                mEmptySearch.setVisibility(View.GONE);
                mEmptyTitle.setVisibility(View.VISIBLE);
                mEmptySubtitle.setVisibility(View.VISIBLE);
            } else {
                mEmptySearch.setVisibility(View.VISIBLE);
                mEmptyTitle.setVisibility(View.GONE);
                mEmptySubtitle.setVisibility(View.GONE);
            }
        } else if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setHasRelatedSeries(boolean enabled) {
    }

    @Override
    public void setInterval(int interval) {
        TextView viewInterval = (TextView) mView.findViewById(R.id.interval);

        viewInterval.setVisibility(View.GONE);
    }

    @Override
    public void setLoadMoreButtonVisible(boolean visible) {
        postponeShowingLoadMoreButton(visible);
    }

    @Override
    public void setLoadingMore(boolean loadingMore, boolean hasMorePages) {
        if (mLoadingMoreView == null) {
            return;
        }

        if (loadingMore) {
            Alog.v(TAG, "setLoadingMore: initfooter");
            initFooter();
            mLoadingMoreView.setVisibility(View.VISIBLE);
            mLoadMoreButton.setVisibility(View.GONE);
        } else  {
            if (mLoadingMoreView != null) {
                mLoadingMoreView.setVisibility(View.GONE);
            }
            postponeShowingLoadMoreButton(hasMorePages);
        }
    }

    @Override
    public void setLoadingSearch(boolean loading) {
        if (mSearchProgressBar != null) {
            mSearchProgressBar.setVisibility(loading? View.VISIBLE: View.GONE);
        }
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        if (mOverlayContainer != null) {
            mSettingsView.setNotificationsEnabled(enabled);
        }
    }

    @Override
    public void setNumberOfEpisodes(int numberOfEpisodes) {
        TextView viewAmount = (TextView) mView.findViewById(R.id.amount);
        if (numberOfEpisodes > 0) {
            CharSequence amount = String.valueOf(numberOfEpisodes);
            CharSequence context = StringUtils.setSpan(getResources().getString(R.string.series_detail_amount), new RelativeSizeSpan(0.75f),
                    new CustomTypefaceSpan("", Typefaces.get(getContext(), "fonts/Roboto-Light.ttf")));
            viewAmount.setText(TextUtils.concat(amount, "\n", context), TextView.BufferType.SPANNABLE);
            viewAmount.setVisibility(View.VISIBLE);
        } else {
            viewAmount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setNumberOfSubscriptions(int numberOfSubscriptions) {
        TextView viewSubscribers = (TextView) mView.findViewById(R.id.number_of_subscriptions);

        if (numberOfSubscriptions > 0 && numberOfSubscriptions <= 10) {
            String oneOrMore = "1\u201310";
            CharSequence context = StringUtils.setSpan(getResources().getQuantityText(
                    R.plurals.series_detail_subscribers, 10), new RelativeSizeSpan(0.75f),
                    new CustomTypefaceSpan("", Typefaces.get(getContext(), "fonts/Roboto-Light.ttf")));
            viewSubscribers.setText(TextUtils.concat(oneOrMore, "\n", context), TextView.BufferType.SPANNABLE);
            viewSubscribers.setVisibility(View.VISIBLE);
        } else if (numberOfSubscriptions > 10) {
            CharSequence context = StringUtils.setSpan(getResources().getQuantityText(
                    R.plurals.series_detail_subscribers, numberOfSubscriptions), new RelativeSizeSpan(0.75f),
                    new CustomTypefaceSpan("", Typefaces.get(getContext(), "fonts/Roboto-Light.ttf")));

            String numberOfSubscriptionString;
            if (numberOfSubscriptions >= 10000) {
                numberOfSubscriptionString = NumberFormat.getInstance().format(numberOfSubscriptions);
            } else {
                numberOfSubscriptionString = String.valueOf(numberOfSubscriptions);
            }

            viewSubscribers.setText(TextUtils.concat(numberOfSubscriptionString, "\n", context), TextView.BufferType.SPANNABLE);
            viewSubscribers.setVisibility(View.VISIBLE);
        } else {
            viewSubscribers.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSeriesColor(String colorDescription, String fallbackColor) {
        int[] colors = ActiveTheme.getDetailScreenColor(getContext(), colorDescription, fallbackColor);
        mSeriesColor = colors[0];
        int brandAccentColor = colors[1];

        int theme = Settings.getInstance(getContext()).display().getTheme();
        mSubscribeButton.setButtonColorsValue(brandAccentColor);
        mSeriesImage.setPlaceholderColor(mSeriesColor);
        mSeriesImageThumb.setPlaceholderColor(mSeriesColor);
        int settingsIconColor = theme == 2? mBodyText1Inverse: brandAccentColor;
        mSettings.setImageDrawable(ImageUtils.getColoredVectorDrawable(getContext(), R.drawable.ic_settings_white_32dp, settingsIconColor));
        mAbout.setImageDrawable(ImageUtils.getColoredVectorDrawable(getContext(), R.drawable.ic_info_outline_white_32dp, settingsIconColor));
        mSearch.setImageDrawable(ImageUtils.getColoredVectorDrawable(getContext(), R.drawable.ic_search_white_32dp, settingsIconColor));
        mSearchEditText.setAccentColor(settingsIconColor);
        mClearSearchTextButton.tint(settingsIconColor);

        Drawable setting = ImageUtils.getColoredDrawable(getResources()
                .getDrawable(R.drawable.ic_action_overflow_cropped_horizontal), settingsIconColor);
        mSeriesSettingsMenuIcon.setImageDrawable(setting);

        // Logo overlay, 0.9f alpha
        mLogoOverlay.setBackgroundColor(ColorUtils.darker(mSeriesColor));
        mLogoOverlay.setAlpha(0.9f);

        if (mOverlayContainer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mOverlayTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_action_cancel, settingsIconColor),
                        null, null, null);
            } else {
                //noinspection deprecation
                mOverlayTitle.setCompoundDrawablesWithIntrinsicBounds(
                        ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_action_cancel, settingsIconColor),
                        null, null, null);
            }
            mOverlayTitle.setTextColor(settingsIconColor);

            mSettingsView.setBrandColor(settingsIconColor);
        }
        mSubbscribeStatus.setTextColor(settingsIconColor);

    }

    @Override
    public void setSeriesId(String seriesId) {
        if (mOverlayContainer != null) {
            mSettingsView.setSeriesId(seriesId);
        }
    }

    @Override
    public void setSeriesTitle(String seriesTitle) {
        if (mOverlayContainer != null) {
            mSettingsView.setSeriesTitle(seriesTitle);
        }
    }

    @Override
    public void setSeriesTitleAndAuthor(String title, String authorAndOwner) {
        mTitle.setText(title);
        mAuthorAndOwner.setText(URLSpanNoUnderline.removeUnderline(authorAndOwner));
        mAuthorAndOwner.setVisibility(TextUtils.isEmpty(authorAndOwner)? View.GONE: View.VISIBLE);
    }

    @Override
    public void setSubscribed(boolean subscribed) {
        mSubscribed = subscribed;
        if (mOverlayContainer != null) {
            mSettingsView.setIsSubscribed(subscribed);
        }
        mSubscribeButton.setSubscribed(subscribed);

        int statusTextId = subscribed? R.string.subscribed: R.string.suggestions_subscribe;
        if (mSubbscribeStatus != null) {
            mSubbscribeStatus.setText(statusTextId);
        }
    }

    @OnClick(R.id.settings)
    void settings() {
        mPresenter.openSettings();
    }

    @Override
    public void showAboutSeries(String authorAndOwner, String contact, String description) {
        initOverlay();
        if (mOverlayTitle != null) {
            mOverlayTitle.setText(authorAndOwner);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mOverlayTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_action_cancel, mSeriesColor),
                        null, null, null);
            } else {
                //noinspection deprecation
                mOverlayTitle.setCompoundDrawablesWithIntrinsicBounds(
                        ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_action_cancel, mSeriesColor),
                        null, null, null);
            }
            mOverlayTitle.setTextColor(mSeriesColor);
        }

        mAboutView.setVisibility(View.VISIBLE);
        mAboutView.setData(contact, description, mSeriesColor, mSeriesId, mSeriesImageUrl, mSeriesImageUrlBase, mImageSuffix);
    }

    @Override
    public void showFetchAndArchivedStatus(boolean fetchError, String fetch_error_type, long last_fetch_start, long last_fetch_attempt, boolean archived, long archive_time, String archive_reason, final Series replacement) {
        if (fetchError || archived) {
            if (mFetchStatusArchivedContainer == null) {
                mFetchStatusArchivedContainer = ((ViewStub) mView.findViewById(R.id.fetch_status_archived_container)).inflate();
                ButterKnife.bind(this, mView);
            }
            mFetchStatusArchivedContainer.setVisibility(fetchError || archived ? View.VISIBLE : View.GONE);
            mArchivedReplacedBy.setVisibility(View.GONE);

            String exp = "";
            if (archived) {
                mFetchStatusArchivedTitle.setText(R.string.series_detail_archived);
                // The resource is looked up by a name composed from the reason. An unknown reason
                // gives null, which becomes empty text.
                exp = StringUtils.getResourcesStringByName(getContext(), "archive_reason_explanation_" + archive_reason);
                if (exp == null) {
                    exp = "";
                }

                if (exp.contains("{url}")) {
                    // The {url} placeholder is filled with the series RSS feed URL.
                    exp = Phrase.from(exp).put("url", mPresenter.getSeriesRSSFeedURL()).format().toString();
                }
                mFetchStatusArchivedMoreInfo.setVisibility(View.GONE);
            }

            if (fetchError) {
                mFetchStatusArchivedTitle.setText(R.string.series_detail_fetch_status_error);
                exp = getResources().getString(R.string.series_detail_fetch_status_error_desc);

                // The fetch error type picks an explanation resource by composed name. A time-ago
                // line for the last fetch attempt follows on a new line.
                String builder = StringUtils.getResourcesStringByName(getContext(), "error_type_" + fetch_error_type +
                        "_explanation");

                if (builder == null) {
                    builder = "";
                }

                builder += "\n";
                builder += Phrase.from(SeriesDetailFragment.this.getResources(), R.string.series_detail_fetch_more_info)
                        .put("time_ago", DateTimeUtils.getTimeAgo(getContext(), String.valueOf(last_fetch_attempt)))
                        .format() + ".";

                mFetchStatusArchivedMoreInfo.setText(builder);
            }

            // A space is added only when an explanation comes before the support text.
            String supportText = exp + (TextUtils.isEmpty(exp)? "": " ");
            supportText += getString(R.string.series_detail_fetch_archived_support);

            final UnderlineSpan underlineFeed = new UnderlineSpan();
            final StyleSpan boldFeed = new StyleSpan(Typeface.BOLD);
            final ClickableSpan linkFeed = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    menuLinksDialog();
                }
            };
            final ForegroundColorSpan whiteFeed = new ForegroundColorSpan(Color.WHITE);
            final UnderlineSpan underlineSupport = new UnderlineSpan();
            final StyleSpan boldSupport = new StyleSpan(Typeface.BOLD);
            final ClickableSpan linkSupport = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    menuReportProblem();
                }
            };
            final ForegroundColorSpan whiteSupport = new ForegroundColorSpan(Color.WHITE);

            // The two token strings are paired with the two span groups in the same order. The
            // feed group's click opens the links dialog and the support group's click reports a
            // problem.
            CharSequence support = StringUtils.setMultiSpansBetweenTokens(supportText,
                    new String[]{"[token-feed]", "[token-support]"},
                    new CharacterStyle[][]{{underlineFeed, boldFeed, linkFeed, whiteFeed},
                            {underlineSupport, boldSupport, linkSupport, whiteSupport}});

            // LinkMovementMethod is needed for taps to reach the ClickableSpans.
            mFetchStatusArchivedExplanation.setMovementMethod(LinkMovementMethod.getInstance());
            mFetchStatusArchivedExplanation.setText(support);

            // archived replaced by
            if (replacement != null) {
                mArchivedReplacedBy.setVisibility(View.VISIBLE);
                CharSequence title = Phrase.from(SeriesDetailFragment.this.getResources(), R.string.series_detail_archived_replaced_v2)
                        .put("series_title", replacement.title)
                        .format();
                mArchivedReplacedBy.setText(StringUtils.setSpanBetweenTokens(title,
                                "[token-title]",
                                new StyleSpan(Typeface.BOLD),
                                new UnderlineSpan()));
                mArchivedReplacedBy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The replacement is posted as a sticky event before the activity starts,
                        // so the new screen can pick it up after it is created.
                        EventBus.getDefault().postSticky(replacement);
                        startActivity(SeriesDetailActivity.createIntent(getContext(), replacement.id, null, replacement.title));
                    }
                });
            }
        }
    }

    @Override
    public void showList(boolean show) {
        setListShown(show);
        if (show) {
            if (PrefUtils.getSwipePromotionWasDisplayed(getContext()) && PrefUtils.getSwipePromotionDisplayedNewUser(getContext()) && Settings.getInstance(getContext()).getSwipeEpisodeEnabled() &&
                    System.currentTimeMillis() - PrefUtils.getSwipePromotionDisplayedAt(getContext()) > AlarmManager.INTERVAL_DAY * 7) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            TooltipsManager.getInstance(getContext()).showSwipeEpisodeTooltip(mListView.findViewById(R.id.episode_click_container));
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void showRelatedSeries(String seriesTitle) {
        initOverlay();
        mRelatedSeriesList.setVisibility(View.VISIBLE);
        mOverlayTitle.setText(Phrase.from(SeriesDetailFragment.this.getResources(), R.string.series_detail_related_series_title)
                .put("series_title", seriesTitle)
                .format());
    }

    @Override
    public void showSettings(String series_title) {
        initOverlay();
        mSettingsView.setVisibility(View.VISIBLE);
        updateSeriesSettingTitle(series_title);

    }

    @OnClick(R.id.sort_order_info)
    void sortOrder() {
        DialogFragment sortOrderEpisodesDialogFragment = SortOrderEpisodesDialogFragment
                .newInstance(mSeriesId, isSubscribed());
        sortOrderEpisodesDialogFragment.show(((BaseActivity) getContext()).getSupportFragmentManager(), "SortOrderDialogFragment");
    }

    @OnClick(R.id.subscribe_button)
    void subscribeAction() {
        if (mSubscribeButton.isSubscribed()) {
            mPresenter.unsubscribe();
        } else {
            mPresenter.subscribe();
        }
    }

    @OnLongClick(R.id.subscribe_button) boolean subscribeLongAction() {
        // Posts an event for choosing categories. The third argument is true when the series is
        // not yet subscribed. Returning true consumes the long press.
        EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(mSeriesId, mPresenter.getSeriesTitle(), !mSubscribed, null));
        return true;
    }

    @OnClick(R.id.search)
    void toggleSearchView() {
        if (isSearchViewVisible()) {
            closeSearch();
        } else {
            // The container is made visible before the animation starts, so the height change can
            // be seen.
            mSearchContainer.setVisibility(View.VISIBLE);
            runSearchAnimation(true);
        }
    }
    /**
     * A debounced search run for one query. It is skipped when the query is empty or equals the
     * search already started.
     */
    private class SearchRunnable implements Runnable {

        private String query;

        public SearchRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            if (!query.equals(mSearchRunningQuery) && !TextUtils.isEmpty(query)) {
                mSearchRunningQuery = query;
                mQuery = query;
                searchEpisodes(mQuery);
            }
        }
    }

}
