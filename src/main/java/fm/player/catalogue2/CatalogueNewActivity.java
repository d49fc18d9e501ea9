/*
 * Shows one catalogue channel page. The page has a toolbar with the title and a language globe, a
 * header with a subchannel strip and popular and trending series carousels, a shared recycler list
 * of episodes, series, topics or subscriptions, a grid of channels or countries, and a
 * search-history list. The static factories put a lookup URL, title, id, favorite flag, style
 * index and mode flags into the Intent. onCreate reads them, stores the list style in preferences,
 * binds views, builds the header and lets setupNavigation either reuse retained presenters or
 * create a CataloguePresenter and start one kind of catalogue. The presenters call back through
 * the ChannelView and CountriesView methods and post EventBus events, which update the loaded
 * flags, the carousels and paging. Presenters are attached in onResume, detached in onPause and
 * kept across configuration changes through CatalogueRetain.
 */
package fm.player.catalogue2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.catalogue2.ChannelPage.ChannelStyle;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.catalogue2.search.SearchHistoryListItemViewImpl;
import fm.player.catalogue2.utils.ChannelUtils;
import fm.player.chromecustomtabs.CustomTabsHelper;
import fm.player.common.Countries;
import fm.player.common.Languages;
import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.api.RestApiUrls;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.CastActivity;
import fm.player.ui.WebActivity;
import fm.player.ui.adapters.MultiColumnListAdapter;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ShareUtils;
import fm.player.utils.Typefaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the app-bar offset and observable-scroll callbacks for the list, and implements
 * ChannelView and CountriesView so CataloguePresenter and CountriesPresenter can push channel,
 * style, loading, error and country data into this screen.
 */
public class CatalogueNewActivity extends CastActivity implements AppBarLayout.OnOffsetChangedListener, ObservableScrollViewCallbacks, ChannelView, CountriesView {
    /**
     * Public extra keys and lookup URLs used by the factories below and by setupNavigation. The
     * URL constants keep an "/en/" path segment that the language helpers rewrite.
     */
    public static final String CATALOGUE_OPEN_SERIES_SLUG = "CATALOGUE_OPEN_SERIES_SLUG";
    public static final String CATALOGUE_CHANNEL_STYLE = "CATALOGUE_CHANNEL_STYLE";
    public static final String CATALOGUE_ROUTE_LOOKUP = "https://catalogue.example/en/featured/topics.json";
    public static final String CATALOGUE_OPEN_VIDEO_CHANNEL = "CATALOGUE_OPEN_VIDEO_CHANNEL";
    public static final String CATALOGUE_OPEN_COUNTRIES = "CATALOGUE_OPEN_COUNTRIES";
    public static final String CATALOGUE_OPEN_NEWS_CHANNEL = "CATALOGUE_OPEN_NEWS_CHANNEL";
    public static final String CATALOGUE_NEWS_ROUTE_LOOKUP = "https://catalogue.example/en/featured/news.json";
    public static final String CATALOGUE_OPEN_TECH_CHANNEL = "CATALOGUE_OPEN_TECH_CHANNEL";
    public static final String CATALOGUE_TECH_ROUTE_LOOKUP = "https://catalogue.example/en/featured/tech.json";
    public static final String CATALOGUE_VIDEO_ROUTE_LOOKUP = "https://catalogue.example/en/video/topics.json";
    /**
     * Extra read in onCreate: the value 2 selects the popular-series list style, and any other
     * value, or a missing one, leaves the non-search screen on style 1.
     */
    public static final String CATALOGUE_EPISODE_SERIES_LIST_STYLE = "CATALOGUE_EPISODE_SERIES_LIST_STYLE";

    private static final String TAG = "CatalogueNewActivity";
    private static final String ARG_LOOKUP = "ARG_LOOKUP";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ID = "ARG_ID";
    private static final String ARG_IS_FAVORITE = "ARG_IS_FAVORITE";
    private static final String ARG_SERIES_SLUG = "ARG_SERIES_SLUG";
    /**
     * Indices for the four search tabs, numbered 0 to 3. They are not read in this class.
     */
    protected static final int SEARCH_TAB_EPISODES = 0;
    protected static final int SEARCH_TAB_SERIES = 1;
    protected static final int SEARCH_TAB_SUBSCRIBED = 2;
    protected static final int SEARCH_TAB_TOPICS = 3;

    /**
     * Switches many branches between catalogue and search behaviour: layout of the header, which
     * language preference is read and written, and whether subchannel clicks open a new activity.
     * It is never assigned in this class, so it keeps its default of false unless changed
     * elsewhere.
     */
    protected boolean mIsSearch;
    protected boolean mLanguagesLoaded;
    protected TextView mSearchResultsTitle;
    protected View mSearchResultsTitleContainer;
    protected int mSearchTopicsCount = -1;
    protected int mSearchSeriesCount = -1;
    protected int mSearchEpisodesCount = -1;
    protected int mSearchSubscribedCount = -1;
    protected Typeface mRobotoBold;
    protected Typeface mRobotoMedium;
    protected Typeface mRobotoRegular;
    protected LinearLayout mHeaderContainer;
    /**
     * Created or restored in setupNavigation, which onCreate calls before anything reads it.
     * getCurrentChannelStyle and the header setup depend on it being non-null.
     */
    protected CataloguePresenter mPresenter;
    protected LinearLayout mPopularTrendingCarouselContainer;
    /**
     * Looked up inside the inflated header in setHeaderForLatestListView, not bound by
     * ButterKnife.
     */
    protected SeriesCarouselViewImpl mSubscribedToSeriesCarouselView;

    /**
     * Bound by ButterKnife.bind in onCreate, which runs right after setContentView. These fields
     * are null before that call.
     */
    @Bind(R.id.search_history_list_container) FrameLayout mSearchHistoryListContainer;
    @Bind(R.id.episodes_series_list) protected EpisodesSeriesTopicsListViewImpl mEpisodesSeriesTopicsListView;
    @Bind(R.id.content_container) View mContentContainer;
    @Bind(R.id.no_search_result) protected LinearLayout mNoSearchResult;
    @Bind(R.id.no_recent_search_history_message) protected TextView mNoRecentSearchHistoryMessage;
    @Bind(R.id.search_history_list) protected ListView mSearchHistoryList;
    @Bind(R.id.catalogue_channels_list) ChannelListView mCatalogueChannelsList;
    @Bind(R.id.toolbar_container) protected LinearLayout mToolbarContainer;
    @Bind(R.id.more_container) View mMoreContainer;
    SeriesCarouselViewImpl mPopularSeriesCarouselView;
    protected SeriesCarouselViewImpl mTrendingSeriesCarouselView;
    @Bind(R.id.subscribed_to_series_list) SeriesListViewImpl mSubscribedToSeriesList;
    @Bind(R.id.content) View mContent;
    @Bind(R.id.empty_screen_title) protected TextView mEmptySearchResultTitle;
    @Bind(R.id.empty_screen_subtitle) protected TextView mEmptySearchResultSubTitle;
    @Bind(R.id.empty_screen_image) protected ImageView mEmptySearchResultScreenImage;
    @Bind(R.id.trending_title) TextView mToolbarTitle;
    @Bind(R.id.toolbar_actionbar) Toolbar mToolbarActionbar;
    @Bind(R.id.star_unstar_button_icon_font) TextView mStarUnstarButtonIcon;
    @Bind(R.id.star_unstar_button_text) TextView mStarUnstarButtonText;
    @Bind(R.id.star_unstar_button) LinearLayout mStarUnstarButton;
    @Bind(R.id.globe_icon) FrameLayout mGlobeIcon;
    @Bind(R.id.top_right_buttons_container) LinearLayout mTopRightButtonsContainer;
    @Bind(R.id.media_route_button_container) FrameLayout mFullscreenMediaRouteContainer;
    @Bind(R.id.search_tabs) protected HorizontalScrollView mSearchTabs;
    private CountriesPresenter mCountriesPresenter;
    MediaRouteButton mMediaRouteButton;

    protected ChannelStyle mCurrentChannelStyle;
    /**
     * Paging gates for the scroll listener. An EventBus load event sets each flag from the
     * presenter's isLoaded state. The listener clears it after one loadMore request, so at most
     * one further page is requested per completed load.
     */
    private boolean mLatestEpisodesLoaded;
    private boolean mTrendingSeriesLoaded;
    private boolean mPopularSeriesLoaded;
    /**
     * Emptiness of the last loaded latest-episodes list and of the filtered carousels. The values
     * are stored for evaluateSearchResult, which does nothing in this class.
     */
    protected boolean isLatestEpisodesListEmpty;
    protected boolean isTrendingCarouselSeriesEmpty;
    protected boolean isPopularCarouselSeriesEmpty;
    private String mTitle;

    View mCarouselsContainer;
    protected FrameLayout mSubchannelsContainer;
    protected SubChannelsView mSubChannelsView;
    /**
     * Icon-font glyphs for the star button. mStarIconFontString holds the outline glyph, shown
     * when the channel is not a favorite. mUnstarIconFontString holds the filled glyph, shown when
     * it is.
     */
    private String mStarIconFontString;
    private String mUnstarIconFontString;
    /**
     * Set to false in onCreate. While false, showLatest does not force the latest list and the
     * recycler gets this activity as its scroll-view callbacks.
     */
    private boolean mMultiColumn;
    /**
     * Shared by the episodes list and the subscribed-series list. Scrolling up hides the mini
     * player, while scrolling down or reaching the bottom brings it back.
     */
    private LoadableListImpl.OnScrollListener mOnScrollListener = new LoadableListImpl.OnScrollListener() {

        @Override
        public void onScrollUp() {
            hidePlayer();
        }

        @Override
        public void onScrollDown() {
            showPlayer();
        }

        @Override
        public void onBottomReached() {
            showPlayer();
        }
    };
    /**
     * Language code the globe menu shows as checked. onCreate takes it from the search or
     * catalogue preference, and loadLanguages replaces it with the channel's current language when
     * that language is in the channel's list.
     */
    private String mSelectedLanguage;
    /**
     * Parallel arrays filled by loadLanguages: display names and the language codes at the same
     * indices.
     */
    private String[] mLanguages;
    private String[] mLanguagesCodes;
    /**
     * Style handed to every country entry built for the countries grid. It is set to the default
     * channel style in onCreate.
     */
    private ChannelStyle mCountriesChannelStyle;

    @BindColor(R.color.gray_3) int mGray3Color;

    /**
     * Last header height passed to the list for offline-search layout. A new value is sent only
     * when the height changes.
     */
    private int mHeaderContainerHeight = 0;

    /**
     * Base factory that every other factory goes through. The id may be null, which the catalogue
     * and search factories use. A missing lookup is later replaced by CATALOGUE_ROUTE_LOOKUP in
     * onCreate.
     */
    public static Intent createIntent(Context context, String id, String catalogueLookup,
            String title) {
        Intent intent = new Intent(context, CatalogueNewActivity.class);
        intent.putExtra(ARG_LOOKUP, catalogueLookup);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_ID, id);

        return intent;
    }

    /**
     * Same as the base factory plus the favorite flag, which onCreate reads with a default of
     * false.
     */
    public static Intent createIntent(Context context, String id, String catalogueLookup,
            String title, boolean isFavorite) {
        Intent intent = createIntent(context, id, catalogueLookup, title);
        intent.putExtra(ARG_IS_FAVORITE, isFavorite);
        return intent;
    }

    /**
     * Adds the channel-style index that setupNavigation resolves through
     * ChannelStyle.getChannelStyle. Index 0 is used as the default both here and in
     * setupNavigation when the extra is missing.
     */
    private static Intent createIntent(Context context, String id, String catalogueLookup,
                                      String title, boolean isFavorite, int channelStyle) {
        Intent intent = createIntent(context, id, catalogueLookup, title);
        intent.putExtra(CATALOGUE_CHANNEL_STYLE, channelStyle);
        intent.putExtra(ARG_IS_FAVORITE, isFavorite);
        return intent;
    }

    /**
     * Opens the catalogue root in the user's catalogue language, with style 0 and no channel id.
     */
    public static Intent createIntentOpenCatalogue(Context context) {
        String title = context.getString(R.string.catalogue_title);
        String lookup = getCatalogueRootLookup(context);
        Intent intent = createIntent(context, null, lookup, title, false, 0);
        return intent;
    }

    /**
     * Root lookup in the user's language with style index 2. The news flag makes setupNavigation
     * call initNewsCatalogue instead of initCatalogue.
     */
    public static Intent createIntentOpenCatalogueWithNewsChannel(Context context) {
        String title = context.getString(R.string.discover_news_button);
        String lookup = getCatalogueRootLookup(context);
        Intent intent = createIntent(context, null, lookup, title, false, 2);
        intent.putExtra(CATALOGUE_OPEN_NEWS_CHANNEL, true);
        return intent;
    }

    /**
     * Unlike the non-screenshot tech factory, this one keeps the plain "/en/" root lookup and
     * style 0, because it skips the language rewrite.
     */
    public static Intent createIntentOpenCatalogueWithTechChannelForScreenshots(Context context) {
        String title = context.getString(R.string.discover_tech_button);
        String lookup = CATALOGUE_ROUTE_LOOKUP;
        Intent intent = createIntent(context, null, lookup, title, false, 0);
        intent.putExtra(CATALOGUE_OPEN_TECH_CHANNEL, true);
        return intent;
    }

    public static Intent createIntentOpenCatalogueWithTechChannel(Context context) {
        String title = context.getString(R.string.discover_tech_button);
        String lookup = getCatalogueRootLookup(context);
        Intent intent = createIntent(context, null, lookup, title, false, 2);
        intent.putExtra(CATALOGUE_OPEN_TECH_CHANNEL, true);
        return intent;
    }

    /**
     * The title argument is overwritten with the generic catalogue title, so callers' titles are
     * ignored. The list-style extra of 2 makes onCreate store the popular-series list style, and
     * the slug extra routes setupNavigation to initRelatedSeriesCatalogue.
     */
    public static Intent createIntentOpenCatalogueWithRelatedSeries(Context context,
            String seriesSlug, String title, int channelStyle) {
        String lookup = getCatalogueRootLookup(context);
        title = context.getString(R.string.catalogue_title);
        Intent intent = createIntent(context, null, lookup, title, false, channelStyle);
        intent.putExtra(CATALOGUE_OPEN_SERIES_SLUG, true);
        intent.putExtra(ARG_SERIES_SLUG, seriesSlug);
        intent.putExtra(CATALOGUE_CHANNEL_STYLE, channelStyle);
        intent.putExtra(CATALOGUE_EPISODE_SERIES_LIST_STYLE, 2);
        return intent;
    }

    /**
     * Opens the root lookup with the video flag. setupNavigation then calls initVideoCatalogue
     * with the style resolved from index 0.
     */
    public static Intent createIntentOpenCatalogueWithVideos(Context context) {
        String title = context.getString(R.string.discover_videos_button);
        String lookup = getCatalogueRootLookup(context);

        Intent intent = createIntent(context, null, lookup, title, false, 0);
        intent.putExtra(CATALOGUE_OPEN_VIDEO_CHANNEL, true);

        return intent;
    }

    /**
     * Uses the un-rewritten root lookup and style index 4. The countries flag makes
     * setupNavigation create a CountriesPresenter, and setChannel then skips the normal subchannel
     * grid, which the country list fills instead.
     */
    public static Intent createIntentOpenCatalogueWithCountries(Context context) {
        String title = context.getString(R.string.discover_countries_button);
        String lookup = CATALOGUE_ROUTE_LOOKUP;
        Intent intent = createIntent(context, null, lookup, title, false, 4);
        intent.putExtra(CATALOGUE_OPEN_COUNTRIES, true);

        return intent;
    }

    /**
     * Opens a starred channel with its own id, lookup and title, marked as a favorite, with style
     * 0.
     */
    public static Intent createIntentOpenStarredChannel(Context context, Favorite favChannel) {
        String lookup = favChannel.channel.lookup();
        String title = favChannel.channel.title();
        return createIntent(context, favChannel.channel.id, lookup, title, true, 0);
    }

    /**
     * Variant for a starred root channel that lets the caller choose the style index. It is always
     * marked as a favorite.
     */
    public static Intent createIntentOpenStarredChannel(Context context, String catRootChannelLookup,
            String catRootChannelTitle, String catRootChannelId, int selkectedChannelStyle) {
        Intent intent = createIntent(context, catRootChannelId, catRootChannelLookup, catRootChannelTitle,
                true, selkectedChannelStyle);
        return intent;
    }

    /**
     * Style index 1 with the root lookup in the user's language. A null title falls back to the
     * catalogue title.
     */
    public static Intent createIntentOpenCatalogueWithPopular(Context context, String channelTitle) {
        if (channelTitle == null) {
            channelTitle = context.getString(R.string.catalogue_title);
        }

        String lookup = getCatalogueRootLookup(context);
        return createIntent(context, null, lookup, channelTitle, false, 1);
    }

    /**
     * Like the popular factory but with style index 2. A null title again falls back to the
     * catalogue title.
     */
    public static Intent createIntentOpenCatalogueWithTrending(Context context, String channelTitle) {
        if (channelTitle == null) {
            channelTitle = context.getString(R.string.catalogue_title);
        }

        String lookup = getCatalogueRootLookup(context);
        return createIntent(context, null, lookup, channelTitle, false, 2);
    }

    /**
     * Opens the root lookup with the topics tab title and style index 4, without the countries
     * flag.
     */
    public static Intent createIntentOpenTopics(Context context) {
        String channelTitle = context.getString(R.string.search_tab_title_topics);
        String lookup = getCatalogueRootLookup(context);
        return createIntent(context, null, lookup, channelTitle, false, 4);
    }

    /**
     * Opens a channel picked in search with its own lookup unchanged, no id and style 0.
     */
    public static Intent createIntentOpenCatalogueChannelFromSearch(Context context,
            CatalogueChannel catChannel) {

        String lookup = catChannel.channel.lookup();
        String title = catChannel.channel.title();

        return createIntent(context, null, lookup, title, false, 0);
    }

    /**
     * Like the search factory, but the channel's lookup is passed through the
     * preferred-catalogue-language rewrite first.
     */
    public static Intent createIntentOpenCatalogueWithChannelAndPrefSelectedCatalogueLanguage(
            Context context, CatalogueChannel catChannel) {

        String lookup = getLookupBasedOnPrefSelectedCatalogueLanguage(context, catChannel.channel.lookup());

        String title = catChannel.channel.title();

        return createIntent(context, null, lookup, title, false, 0);
    }

    /**
     * The root lookup rewritten to the last used or system catalogue language.
     */
    private static String getCatalogueRootLookup(Context context) {
        return editCatalogueLookupForLastUsedLanguage(context, CATALOGUE_ROUTE_LOOKUP);
    }

    /**
     * The stored catalogue language wins. Otherwise the system language is used when
     * LanguagesHelper reports it supported. Otherwise the lookup stays as given. Only the first
     * "/en/" is replaced: with stored language "de" the root becomes
     * ".../de/featured/topics.json", and a lookup without "/en/" comes back unchanged.
     */
    private static String editCatalogueLookupForLastUsedLanguage(Context context, String baseCatalogueLookUp) {
        String lookup = baseCatalogueLookUp;
        String language = PrefUtils.getCatalogueLanguageSelected(context);
        if (language != null) {
            lookup = baseCatalogueLookUp.replaceFirst("/en/", "/"+language+"/");
        } else if (LanguagesHelper.isCurrentLanguageSupported()) {
            String systemLang = LocaleHelper.getLanguage().toLowerCase();
            lookup = baseCatalogueLookUp.replaceFirst("/en/", "/"+systemLang+"/");
        }
        return lookup;
    }

    /**
     * Only rewrites when a catalogue language was stored, and delegates the rewrite to
     * ChannelUtils.updateLookupWithLanguage. Otherwise the lookup is returned as passed.
     */
    private static String getLookupBasedOnPrefSelectedCatalogueLanguage(Context context, String lookup) {
        String selectedCatalogueLanguage = PrefUtils.getCatalogueLanguageSelected(context);
        if (selectedCatalogueLanguage != null) {
            lookup = ChannelUtils.updateLookupWithLanguage(lookup, selectedCatalogueLanguage);
        }
        return lookup;
    }

    /**
     * Gives the shared recycler a vertical LinearLayoutManager and adds the paging listener. Both
     * must be in place before data arrives, so onCreate calls this before navigation is set up.
     */
    private void addRecyclerViewsListeners() {
        final LinearLayoutManager layoutManagerLatest = new LinearLayoutManager(this);

        mEpisodesSeriesTopicsListView.mRecyclerView.setLayoutManager(layoutManagerLatest);

        mEpisodesSeriesTopicsListView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can reach the end, so scrolls with dy at or below zero are
                // ignored.
                if (dy <= 0) return;

                // Position one past the last visible row. For example, first visible 15 with 6
                // children on screen gives 21, and with 21 items in the adapter this counts as the
                // bottom.
                final int lastVisible = layoutManagerLatest.findFirstVisibleItemPosition() + layoutManagerLatest.getChildCount();

                if(lastVisible >= layoutManagerLatest.getItemCount()) {
                    showPlayer();

                    // The stored list style decides which presenter pages: 2 pages popular series,
                    // 5 pages trending series, and anything else pages latest episodes.
                    int pref = PrefUtils.getPrefCatalogueChannelListStyle(CatalogueNewActivity.this);
                    // 2 = popular series list, 5 = trending series list
                    if(pref == 2) {
                        // Pages only after a completed load. The offset passed to loadMore is the
                        // number already held, so with 20 series loaded the next request starts at
                        // 20. A count of 0 logs and requests nothing. In every case the flag is
                        // cleared until the next SeriesLoaded event.
                        if (mPopularSeriesLoaded) {
                            SeriesPresenter seriesPresenter = mPresenter.getCurrentSeriesPresenterPopular();
                            final int seriesCount = seriesPresenter != null ? seriesPresenter.getSeriesCount() : 0;
                            if (seriesCount > 0 && seriesCount % 1 == 0) {
                                Alog.v(TAG, "loadMore: mPopularSeriesView: offset: " + seriesCount);
                                seriesPresenter.loadMore(seriesCount);
                            } else {
                                Alog.v(TAG, "loadMore: mPopularSeriesView: count: " + seriesCount);
                            }
                            mPopularSeriesLoaded = false;
                        }
                    } else if (pref == 5) {
                        if (mTrendingSeriesLoaded) {
                            SeriesPresenter seriesPresenter = mPresenter.getCurrentSeriesPresenterTrending();
                            final int seriesCount = seriesPresenter != null ? seriesPresenter.getSeriesCount() : 0;
                            if (seriesCount > 0 && seriesCount % 1 == 0) {
                                Alog.v(TAG, "loadMore: mTrendingSeriesView: offset: " + seriesCount);
                                seriesPresenter.loadMore(seriesCount);
                            } else {
                                Alog.v(TAG, "loadMore: mTrendingSeriesView: count: " + seriesCount);
                            }
                            mTrendingSeriesLoaded = false;
                        }
                    } else if (mLatestEpisodesLoaded) {
                        EpisodesPresenter episodesPresenter = mPresenter.getCurrentEpisodesPresenterLatest();
                        final int episodesCount = episodesPresenter != null ? episodesPresenter.getEpisodesCount() : 0;
                        if (episodesCount > 0 && episodesCount % 1 == 0) {
                            Alog.v(TAG, "loadMore: mEpisodesSeriesTopicsListView: offset: " + episodesCount);
                            episodesPresenter.loadMore(episodesCount);
                        } else {
                            Alog.v(TAG, "loadMore: mEpisodesSeriesTopicsListView: count: " + episodesCount);
                        }
                        mLatestEpisodesLoaded = false;
                    }
                }
            }
        });
    }

    /**
     * EventBus handler: re-enables paging when the latest-episodes presenter reports loaded,
     * records whether the list came back empty, and re-runs evaluateSearchResult.
     */
    public void onEvent(Events.CatalogueEpisodesLoaded event) {
        EpisodesPresenter episodesPresenter = mPresenter.getCurrentEpisodesPresenterLatest();
        mLatestEpisodesLoaded = (episodesPresenter != null && episodesPresenter.isLoaded());

        isLatestEpisodesListEmpty = event.isEpisodesListEmpty();

        evaluateSearchResult();
    }

    /**
     * EventBus handler after any series load. It refreshes both paging flags, then rebuilds the
     * carousels. Popular series lose subscribed entries. Trending series lose subscribed entries
     * and are then filtered against the popular list, so the two carousels are compared against
     * each other.
     */
    public void onEvent(Events.SeriesLoaded event) {
        SeriesPresenter seriesPresenter = mPresenter.getCurrentSeriesPresenterPopular();
        mPopularSeriesLoaded = (seriesPresenter != null && seriesPresenter.isLoaded());

        seriesPresenter = mPresenter.getCurrentSeriesPresenterTrending();
        mTrendingSeriesLoaded = (seriesPresenter != null && seriesPresenter.isLoaded());

        ArrayList<Series> popularSeries = null;
        // Falls back to the default style when the presenter has no current page yet.
        ChannelStyle channelStyle = getCurrentChannelStyle();

        if (mPopularSeriesCarouselView != null) {
            popularSeries = mPopularSeriesCarouselView.getCarouselSeries();
            if (popularSeries != null) {
                popularSeries = SeriesHelper.removeSubscribedSeries(popularSeries);

                setSeriesCarousel(mPopularSeriesCarouselView, popularSeries, channelStyle.showPopularCarousel);
                isPopularCarouselSeriesEmpty = popularSeries.isEmpty();
            } else {
                setSeriesCarousel(mPopularSeriesCarouselView, null, channelStyle.showPopularCarousel);
                isPopularCarouselSeriesEmpty = true;
            }
        }

        if (mTrendingSeriesCarouselView != null) {
            ArrayList<Series> trendingSeries = mTrendingSeriesCarouselView.getCarouselSeries();
            // A null trending list hides the carousel and returns immediately, so nothing after
            // this point runs for that event.
            if (trendingSeries == null) {
                setSeriesCarousel(mTrendingSeriesCarouselView, null, channelStyle.showTrendingCarousel);
                isTrendingCarouselSeriesEmpty = true;
                return;
            }

            trendingSeries = SeriesHelper.removeSubscribedSeries(trendingSeries);

            // The cross-list filter needs both lists. When the popular carousel is absent or has
            // no data, trending is shown after only the subscribed filter.
            if (trendingSeries != null && popularSeries != null) {
                trendingSeries = SeriesHelper.filterSeriesIncludedInFirstList(popularSeries, trendingSeries);
            }

            setSeriesCarousel(mTrendingSeriesCarouselView, trendingSeries, channelStyle.showTrendingCarousel);
            isTrendingCarouselSeriesEmpty = trendingSeries.isEmpty();
        }
    }

    /**
     * Order matters here. Preferences are written first, then the layout is bound. setupNavigation
     * creates mPresenter, and only then is the header built, because setHeaderForLatestListView
     * reads the current style through the presenter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 = latest episodes list, 2 = popular series list
        if ((!mIsSearch) && ((getIntent() == null) || (getIntent().getExtras() == null)
                || (getIntent().getExtras().getInt(CATALOGUE_EPISODE_SERIES_LIST_STYLE) != 2))) {
            PrefUtils.setPrefCatalogueChannelListStyle(this, 1);
        } else {
            PrefUtils.setPrefCatalogueChannelListStyle(this, 2);
        }

        // Drops the window background, so only the themed backgrounds set on the content views
        // below are drawn.
        getWindow().setBackgroundDrawable(null);

        Resources resources = getResources();

        mStarIconFontString = resources.getString(R.string.star_outline_icon_font);
        mUnstarIconFontString = resources.getString(R.string.star_icon_font);
        mTitle = getIntent().getStringExtra(ARG_TITLE);
        boolean isFavorite = getIntent().getBooleanExtra(ARG_IS_FAVORITE, false);
        mMultiColumn = false;
        mCountriesChannelStyle = ChannelPage.newDefaultChannelStyle();

        setContentView(R.layout.catalogue_channel_view_2);

        ButterKnife.bind(this);

        // Must run after ButterKnife.bind, since the list view field is null until then.
        mEpisodesSeriesTopicsListView.setIsSearch(mIsSearch);

        mContent.setBackgroundColor(ActiveTheme.getBackgroundColor(this));
        mNoSearchResult.setBackgroundColor(ActiveTheme.getBackgroundColor(this));
        mSearchHistoryList.setBackgroundColor(ActiveTheme.getBackgroundColor(this));
        mMoreContainer.setBackgroundColor(ActiveTheme.getCardColor(this));
        initCustomFonts();

        // Search and catalogue keep separate language preferences, and this picks the one matching
        // the mode.
        if (mIsSearch) {
            mSelectedLanguage = PrefUtils.getSearchLanguageSelected(this);
        } else {
            mSelectedLanguage = PrefUtils.getCatalogueLanguageSelected(this);
        }

        // Read values for refresh color schemes
        int primaryColor1 = resources.getColor(R.color.primary_color_1);
        int primaryColor2 = resources.getColor(R.color.primary_color_2);
        int complementary1 = resources.getColor(R.color.complementary_1);
        int complementary2 = resources.getColor(R.color.complementary_2);

        // Theme value 7 takes its refresh colors from ActiveTheme. Every other theme uses the four
        // fixed resource colors read above.
        int activeTheme = Settings.getInstance(this).display().getTheme();
        if (activeTheme == 7) {
            mEpisodesSeriesTopicsListView.mSwipeRefreshLayout.setColorSchemeColors(
                    ActiveTheme.getPrimaryColor(this),
                    ActiveTheme.getAccentColor(this)
            );
        } else {
            mEpisodesSeriesTopicsListView.mSwipeRefreshLayout.setColorSchemeColors(
                    primaryColor1,
                    primaryColor2,
                    complementary1,
                    complementary2);

        }

        // The subscribed list never offers pull-to-refresh.
        mSubscribedToSeriesList.mSwipeRefreshLayout.setEnabled(false);

        addRecyclerViewsListeners();

        // Always true here because mMultiColumn was just set to false, so the recycler reports
        // scroll callbacks to this activity.
        if (!mMultiColumn) {
            mEpisodesSeriesTopicsListView.mRecyclerView.setScrollViewCallbacks(this);
        }

        // From Lollipop the toolbar extends under the status bar. Its height becomes status bar
        // plus action-bar size, for example 24 + 56 = 80 px at those values, and the top padding
        // of one status-bar height keeps the toolbar content below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = UiUtils.getStatusBarHeight(this);
            final TypedArray styledAttributes = getTheme().obtainStyledAttributes(
                    new int[] { android.R.attr.actionBarSize });

            int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
            // alter Actionbar height to position under status bar
            if (mActionBarToolbar != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mActionBarToolbar.getLayoutParams();
                layoutParams.height = statusBarHeight + mActionBarSize;
                mActionBarToolbar.setLayoutParams(layoutParams);
                mActionBarToolbar.setPadding(0, UiUtils.getStatusBarHeight(this), 0, 0);
                mActionBarToolbar.setFitsSystemWindows(false);
            }
        }

        // Intents without a lookup fall back to the English root lookup.
        String lookup = getIntent().getStringExtra(ARG_LOOKUP);
        if(lookup == null) lookup = CATALOGUE_ROUTE_LOOKUP;
        // Creates or restores mPresenter. Everything after this line may read the presenter.
        setupNavigation(getIntent(), getIntent().getStringExtra(ARG_ID), lookup, mTitle, isFavorite);

        mEpisodesSeriesTopicsListView.setOnScrollListener(mOnScrollListener);
        mSubscribedToSeriesList.setOnScrollListener(mOnScrollListener);

        // Inflates the header and assigns mSearchResultsTitleContainer, mSubChannelsView and the
        // carousels, so the next line and the listener setup below rely on this call.
        setHeaderForLatestListView(getCurrentChannelStyle());

        mSearchResultsTitleContainer.setVisibility(View.GONE);
        Alog.v(TAG, "onCreate: mSearchResultsTitleContainer GONE");

        if (mSubChannelsView != null) {
            mSubChannelsView.setOnSubChannelClickListener(new SubChannelsView.OnSubChannelClickListener() {

                @Override
                public void onClick(CatalogueChannel catChannel) {

                    // In search a subchannel opens in a new activity, using the search language
                    // and the default style. Outside search it opens in place.
                    if (mIsSearch) {
                        CatalogueChannel catChannel2 = adjustSubChannelForOpening(catChannel,true);
                        catChannel2.channelStyle = ChannelPage.newDefaultChannelStyle();

                        Intent  intent = createIntentOpenCatalogueChannelFromSearch(CatalogueNewActivity.this, catChannel2);
                        startActivity(intent);

                    } else {
                        // Mirrors the current page: if that page uses style 1 the child opens
                        // showing only popular series, if it uses style 2 it shows only trending
                        // series, and otherwise it uses the default style. The list, its scroll
                        // position and the carousels are then reset for the new channel.
                        CatalogueChannel catChannel2 = adjustSubChannelForOpening(catChannel,false);

                        ChannelPage.ChannelStyle cStyle = ChannelPage.newDefaultChannelStyle();

                         if (ChannelPage.ChannelStyle.getChannelStyle(getBaseContext(), 1)
                                .equals(mPresenter.currentPage().getChannelStyle())) {
                                cStyle = ChannelPage.newShowOnlyPopularSeriesChannelStyle();
                         } else if (ChannelPage.ChannelStyle.getChannelStyle(getBaseContext(), 2)
                                    .equals(mPresenter.currentPage().getChannelStyle())) {
                                cStyle = ChannelPage.newShowOnlyTrendingSeriesChannelStyle();
                         }

                        mPresenter.openChannel(CatalogueNewActivity.this.getBaseContext(), catChannel2, cStyle);
                        mEpisodesSeriesTopicsListView.resetList();
                        resetListsScrollPositions();
                        Alog.v(TAG,"onClick: mPopularTrendingCarouselContainer.setVisibility GONE");
                        mPopularTrendingCarouselContainer.setVisibility(View.GONE);
                        setTitleWithLanguagesDropdown(catChannel2);
                        checkInternet(false);
                    }
                }

                @Override
                public void onMore() {
                    // The strip's "more" opens the same channel again with a subchannels-only
                    // style, with the current page's channel as parent.
                    ChannelStyle channelStyle = ChannelPage.newShowOnlySubChannelsChannelStyle();
                    mPresenter.openChannel(
                            CatalogueNewActivity.this,
                            new CatalogueChannel(
                                    mPresenter.currentPage().getChannel(),
                                    mPresenter.getChannel(),
                                    channelStyle), channelStyle);
                }
            });
        }

        // Screenshot mode switches the catalogue to the device language and clears the list so it
        // reloads.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("ARG_TAKE_SINGLE_SCREENSHOT", false)) {

            String systemLang = LocaleHelper.getLanguage();
            mPresenter.changeLanguage(systemLang);
            mEpisodesSeriesTopicsListView.resetList();
        }

        // Bottom spacer height is one list-item margin plus the mini-player container height, so
        // the last grid row can scroll clear of the player.
        int listViewItemBottomExtraSpace = getResources().getDimensionPixelSize(
                R.dimen.catalogue_channel_list_item_margin) +
                getResources().getDimensionPixelSize(R.dimen.concise_player_fake_container_height);

        FrameLayout footer = new FrameLayout(getApplicationContext());
        footer.setMinimumHeight(listViewItemBottomExtraSpace);
        mCatalogueChannelsList.getListView().addFooterView(footer);

        // The same spacer view is handed on as the last footer of the search-history list.
        setSearchHistoryListFooter(footer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        // Shows the no-connection state straight away when the device is offline.
        checkInternet(false);

        setToolbarColor();

        // Runs last because it adds the cast button into mFullscreenMediaRouteContainer, which
        // ButterKnife bound earlier.
        setupChromecastIcon();
    }

    /**
     * Loads the three Roboto faces from assets through the Typefaces helper.
     */
    private void initCustomFonts() {
        mRobotoBold = Typefaces.get(this, "fonts/Roboto-Bold.ttf");
        mRobotoMedium = Typefaces.get(this, "fonts/Roboto-Medium.ttf");
        mRobotoRegular = Typefaces.get(this, "fonts/Roboto-Regular.ttf");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalogue_new, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDownMotionEvent() {
        Alog.v(TAG, "onDownMotionEvent: Callbacks");
    }

    /**
     * Back first goes up the presenter's channel stack. It only falls through to the default back
     * handling when the presenter has no page to return to, or when the player is fullscreen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (mPlayerFragment == null || !mPlayerFragment.isFullscreen())) {
            if (mPresenter.back()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pull-to-refresh works only while the app bar is fully expanded, which is offset 0. Any
     * partial collapse disables it so the two gestures don't compete.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        mEpisodesSeriesTopicsListView.mSwipeRefreshLayout.setEnabled(i == 0);
    }

    /**
     * Only home, star, unstar and search are marked handled. Info, share and the video toggle do
     * their work and still pass the item to the superclass. Home counts as handled only when the
     * presenter could go up, otherwise the superclass handles it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean alreadyHandled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                alreadyHandled = mPresenter.up();
                break;
            case R.id.menu_star_channel:
                mPresenter.starExploredChannel();
                alreadyHandled = true;
                break;
            case R.id.menu_un_star_channel:
                unStarSelectedChannel();
                alreadyHandled = true;
                break;
            case R.id.menu_search:
                Intent openSearch = SearchActivity.newInstance(this, true);
                startActivity(openSearch);
                alreadyHandled = true;
                break;
            case R.id.menu_info:
                showChannelInfoInCustomTabs();
                break;
            case R.id.menu_share:
                shareChannel();
                break;
            case R.id.menu_show_videos:
                // The check mark has not flipped yet, so the new value is the inverse of the
                // current one.
                boolean showOnlyVideo = !item.isChecked();

                showVideos(showOnlyVideo);
                break;
        }

        if (alreadyHandled) return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when cast availability changes. It keeps the route button and its container visible
     * together.
     */
    @Override
    protected void castPresent(boolean present) {
        mMediaRouteButton.setVisibility(present ? View.VISIBLE : View.GONE);
        mFullscreenMediaRouteContainer.setVisibility(present ? View.VISIBLE : View.GONE);
    }

    /**
     * Shares the channel's share URL with its title. A channel without a share URL shares nothing.
     */
    private void shareChannel() {
        Channel chan = mPresenter.getChannel();
        String url = (chan.share != null ? chan.share : null);
        String title = chan.title;

        if (url != null) {
            ShareUtils.share(this, url, title);
        }
    }

    /**
     * Detaches both presenters, matching the setView calls in onResume, so presenter callbacks
     * stop reaching this activity while it is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mPresenter.removeView();
        mPresenter.onPause();

        if (mCountriesPresenter != null) {
            mCountriesPresenter.setView(null);
            mCountriesPresenter.onPause();
        }
    }

    /**
     * The languages item is shown only for channels with more than one language. Star and unstar
     * swap on isFavorite and are hidden for topics or channels without an id. The final block then
     * hides search, star, unstar and languages regardless, and also hides the media-route and
     * show-videos items, so those stay hidden whatever the earlier branches chose.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem unStar = menu.findItem(R.id.menu_un_star_channel);
        MenuItem star = menu.findItem(R.id.menu_star_channel);
        MenuItem languages = menu.findItem(R.id.menu_languages);
        MenuItem search = menu.findItem(R.id.menu_search);

        languages.setVisible(mPresenter.getChannel() != null && mPresenter.getChannel().languagesCount() > 1);

        if (mPresenter.getChannel() == null || isTopics(mPresenter.getChannel()) ||
                mPresenter.getChannel().id == null) {
            unStar.setVisible(false);
            star.setVisible(false);
        } else {
            unStar.setTitle(Phrase.from(this, R.string.menu_un_star).put("channel_title", mTitle).format());
            star.setTitle(Phrase.from(this, R.string.menu_star).put("channel_title", mTitle).format());

            unStar.setVisible(mPresenter.getChannel().isFavorite);
            star.setVisible(!mPresenter.getChannel().isFavorite);
        }

        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        mediaRouteMenuItem.setVisible(false);

        MenuItem showVideos = menu.findItem(R.id.menu_show_videos);
        showVideos.setChecked(mPresenter.isShowOnlyVideo());
        showVideos.setVisible(false);

        search.setVisible(false);
        unStar.setVisible(false);
        star.setVisible(false);
        languages.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps both presenters and their loaded state across a configuration change. setupNavigation
     * reads them back instead of creating new ones.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        CatalogueRetain retainData = new CatalogueRetain();

        retainData.presenter = mPresenter;
        retainData.countriesPresenter = mCountriesPresenter;

        return retainData;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean b, boolean b1) {
        Alog.v(TAG, "onScrollChanged: Callbacks");
    }

    @Override
    public void onStart() {
        super.onStart();

        bindCustomTabsService();
    }

    @Override
    public void onUpOrCancelMotionEvent(int i) {
        Alog.v(TAG, "onUpOrCancelMotionEvent: Callbacks");
    }

    /**
     * The globe opens the language popup in countries mode, which adds the "mu" entry first.
     */
    @OnClick(R.id.globe_icon) void openCountriesDialog() {
        showLanguages(this, mGlobeIcon, true);
    }

    @OnLongClick(R.id.globe_icon) boolean globeIconContentDescription() {
        UiUtils.showContentDescriptionToast(this, R.string.catalogue_globe_icon_content_descripion);
        return true;
    }

    @OnClick(R.id.search_icon) void openSearch() {
        Intent openSearch = SearchActivity.newInstance(this, true);
        startActivity(openSearch);
    }

    @OnLongClick(R.id.search_icon) boolean searchIconContentDescription() {
        UiUtils.showContentDescriptionToast(this, R.string.search_title);
        return true;
    }

    /**
     * Only the shared recycler is scrolled back to the first row.
     */
    protected void resetListsScrollPositions() {
        mEpisodesSeriesTopicsListView.mRecyclerView.scrollToPosition(0);
    }

    /**
     * Presenter callback for a newly shown channel. It refreshes the menu and title, fills the
     * topic or subchannel views for search or catalogue mode, updates the star button, loads
     * languages, and finally schedules the screenshot hook. The current page must exist, because
     * its style is read before any null check.
     */
    @Override
    public void setChannel(CatalogueChannel catChannel) {
        if (mToolbarTitle != null) {
            mToolbarTitle.setOnClickListener(null);
            mToolbarTitle.setClickable(false);
        }

        // Both branches invalidate the options menu. Topics pages also clear the toolbar text
        // before setTitleWithLanguagesDropdown sets it again below.
        if (isTopics(catChannel.channel)) {
            supportInvalidateOptionsMenu();
            if (mToolbarTitle != null) {
                mToolbarTitle.setText(null);
            }

        } else {
            supportInvalidateOptionsMenu();
        }

        Alog.v(TAG, "setChannel: " + catChannel.channel.title());

        ChannelStyle currentChannelStyle = mPresenter.currentPage().getChannelStyle();

        if (mIsSearch) {
            setSearchTitleVisibility(View.GONE);
            mSubchannelsContainer.setVisibility(View.GONE);

            // Search shows topics only after the page has fully loaded. A non-leaf channel lists
            // its subchannels, a leaf with a parent lists its siblings, and a root leaf gets an
            // empty list.
            if (mEpisodesSeriesTopicsListView != null && mPresenter.currentPage() != null
                    && mPresenter.currentPage().isAllLoaded()) {
                if (!catChannel.isLeafChannel()) {
                    mEpisodesSeriesTopicsListView.setTopics(catChannel.subChannels, 0);
                } else if (catChannel.isLeafChannel() && (catChannel.parent != null)) {
                    mEpisodesSeriesTopicsListView.setTopics(catChannel.siblingChannels, 0);
                } else {
                    mEpisodesSeriesTopicsListView.setTopics(new ArrayList<CatalogueChannel>(0), 0);
                }
            }
        } else {
            boolean showSubChannels = false;

            // The subchannel strip needs all three: the style allows it, the channel has
            // subchannels, and the page has fully loaded. Otherwise the strip is hidden.
            if (currentChannelStyle.showSubchannels &&
                    catChannel.hasSubchannels() &&
                    mPresenter.currentPage() != null &&
                    mPresenter.currentPage().isAllLoaded()) {
                showSubChannels = true;
            }

            mSubchannelsContainer.setVisibility(showSubChannels ? View.VISIBLE : View.GONE);

            mSubChannelsView.setSubChannels(catChannel);
            if (mEpisodesSeriesTopicsListView != null) {
                // Passes the number of topics under this channel, or of its siblings for a leaf,
                // to the list header. A null list skips the update.
                if (!catChannel.isLeafChannel() && catChannel.subChannels != null) {
                    mEpisodesSeriesTopicsListView.setTopicsCount(catChannel.subChannels.size(), catChannel.getChannel().title());
                } else if (catChannel.isLeafChannel() && (catChannel.parent != null) && catChannel.siblingChannels != null) {
                    mEpisodesSeriesTopicsListView.setTopicsCount(catChannel.siblingChannels.size(), catChannel.getChannel().title());
                }
            }
        }

        // Topics pages and channels without an id cannot be starred, so the button is hidden. For
        // other channels the glyph, label and content description follow isFavorite.
        if ((catChannel.channel == null) ||
                (isTopics(catChannel.channel)) ||
                (catChannel.channel.id == null)) {
            mStarUnstarButton.setVisibility(View.GONE);
        } else {
            mStarUnstarButton.setVisibility(View.VISIBLE);

            Resources resources = getResources();

            if (catChannel.channel.isFavorite) {
                mStarUnstarButtonIcon.setText(mUnstarIconFontString);
                mStarUnstarButtonText.setText(resources.getString(R.string.catalogue_channel_unstar_button_text));
                mStarUnstarButton.setContentDescription(resources.getString(R.string.catalogue_channel_unstar_button_content_description));
            } else {
                mStarUnstarButtonIcon.setText(mStarIconFontString);
                mStarUnstarButtonText.setText(resources.getString(R.string.catalogue_channel_star_button_text));
                mStarUnstarButton.setContentDescription(resources.getString(R.string.catalogue_channel_star_button_content_description));
            }
        }

        // If countries already loaded before this channel arrived, the loaded event is posted
        // again so listeners don't miss it.
        boolean isCountriesDataLoaded = (mCountriesPresenter != null && mCountriesPresenter.isDataLoaded());

        mGlobeIcon.setVisibility(mLanguagesLoaded ? View.VISIBLE : View.GONE);

        boolean showCountries = (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(CATALOGUE_OPEN_COUNTRIES, false));

        if (isCountriesDataLoaded) {
            EventBus.getDefault().post(new Events.CatalogueCountriesLoaded());
        }

        // In countries mode the grid belongs to setCountriesToList, so subchannels are not written
        // into it.
        if (!showCountries) {
            setSubChannelsListView(catChannel);
        }

        loadLanguages();

        setTitleWithLanguagesDropdown(catChannel);

        evaluateSearchResult();

        // Runs takeScreenshotForPlayStore 8000 ms (8 s) after each channel is set, on the thread
        // that created this Handler.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                takeScreenshotForPlayStore(CatalogueNewActivity.this);

            }
        }, 8000L);
    }

    /**
     * Applies a style object field by field. The shared list is visible if any of the five list
     * flags is set, and each flag then toggles its own view or adapter list type.
     */
    @Override
    public void setChannelStyle(ChannelStyle channelStyle) {
        mCurrentChannelStyle = channelStyle;

        boolean showEpisodesSerialsListView =
                (channelStyle.showLatestEpisodesList || channelStyle.showPopularSeriesList ||
                        channelStyle.showTopicsList || channelStyle.showSubscribedToSeriesList ||
                        channelStyle.showTrendingSeriesList);

        showEpisodesSeriesListView(showEpisodesSerialsListView);
        showLatest(channelStyle.showLatestEpisodesList);
        showPopular(channelStyle.showPopularSeriesList);
        showTrending(channelStyle.showTrendingSeriesList);
        showSubChannelsList(channelStyle.showChannelsList);
        showSubChannelsCarousel(channelStyle.showSubchannels);
        showSearchHistoryList(channelStyle.showSearchHistoryList);
        showPopularSeriesCarousel(channelStyle.showPopularCarousel);
        showTrendingSeriesCarousel(channelStyle.showTrendingCarousel);
        showTopics(channelStyle.showTopicsList);
        // Search shows subscribed series as list type 4 inside the shared list. The catalogue uses
        // the separate subscribed list instead.
        if (mIsSearch) {
            showSubscribedSeries(channelStyle.showSubscribedToSeriesList);
        } else {
            showSubscribedToSeriesList(channelStyle.showSubscribedToSeriesList);
        }

        // Shows the no-connection state when offline.
        checkInternet(false);
    }

    /**
     * Once countries are loaded the globe is hidden and CatalogueCountriesLoaded is posted. The
     * grid is only filled when this screen was opened in countries mode.
     */
    @Override public void setCountries(ArrayList<Channel> countries) {
        EventBus bus = EventBus.getDefault();

        boolean countriesDataLoaded = canShowCountries();

        if (countriesDataLoaded) {
            mGlobeIcon.setVisibility(View.GONE);
            bus.post(new Events.CatalogueCountriesLoaded());
        }

        boolean showCountries = (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(CATALOGUE_OPEN_COUNTRIES, false));

        if (showCountries) {
            setCountriesToList(countries, mCountriesChannelStyle, getSelectedLanguage());
        }
    }

    /**
     * Only the countries screen shows its loading state on the channel grid.
     */
    @Override public void setLoadingCountries(boolean loadingCountries) {
        boolean showCountries = (getIntent().getExtras() != null && getIntent().getExtras().getBoolean(CATALOGUE_OPEN_COUNTRIES, false));
        if (showCountries) {
            mCatalogueChannelsList.setLoading(loadingCountries);
        }
    }

    /**
     * Factory for the main presenter, called by setupNavigation only when nothing was retained.
     */
    public CataloguePresenter initPresenter() {
        return new CataloguePresenter(new CatalogueNavigation(),getApplicationContext());
    }

    /**
     * Errors and loading both hide the popular and trending carousels. A false value makes the
     * container visible again, although each carousel keeps its own visibility.
     */
    @Override public void setError(boolean error) {
        mPopularTrendingCarouselContainer.setVisibility(error ? View.GONE : View.VISIBLE);
        checkInternet(false);
    }

    @Override public void setLoading(boolean loading) {
        mPopularTrendingCarouselContainer.setVisibility(loading ? View.GONE : View.VISIBLE);
        checkInternet(false);
    }

    @Override
    public EpisodesSeriesTopicsListView getEpisodesSeriesTopicsListView() {
        return mEpisodesSeriesTopicsListView;
    }

    @Override
    public SeriesListView getPopularCarouselSeriesView() {
        return mPopularSeriesCarouselView;
    }
    @Override
    public SeriesListView getTrendingCarouselSeriesView() {
        return mTrendingSeriesCarouselView;
    }
    @Override
    public SeriesListView getSubscribedToSeriesView() {
        return mSubscribedToSeriesList;
    }
    @Override
    public SeriesListView getSubscribedToCarouselSeriesView() {
        return mSubscribedToSeriesCarouselView;
    }

    /**
     * Returns the default style before the presenter has a page, so callers don't have to check
     * for null.
     */
    public ChannelStyle getCurrentChannelStyle() {
        ChannelPage currentPage = mPresenter.currentPage();

        if(currentPage == null) return ChannelPage.newDefaultChannelStyle();
        return currentPage.getChannelStyle();
    }

    /**
     * Re-attaches both presenters after pause. The countries presenter reloads its data on every
     * resume.
     */
    @Override protected void onResume() {
        super.onResume();
        mPresenter.setView(this);
        mPresenter.onResume();

        if (mCountriesPresenter != null) {
            mCountriesPresenter.setView(this);
            mCountriesPresenter.loadData();
        }
    }

    public Channel getChannel() {
        return mPresenter.getChannel();
    }

    /**
     * Long press explains the action the button would take, unstar for a favorite and star
     * otherwise.
     */
    @OnLongClick(R.id.star_unstar_button) boolean starButtonDescription() {
        if (mPresenter.getChannel().isFavorite) {
            UiUtils.showContentDescriptionToast(this, R.string.catalogue_channel_unstar_button_content_description);
        } else {
            UiUtils.showContentDescriptionToast(this, R.string.catalogue_channel_star_button_content_description);
        }
        return true;
    }

    /**
     * Starring happens at once, while unstarring goes through the confirmation in
     * unStarSelectedChannel.
     */
    @OnClick(R.id.star_unstar_button) void starUnstarChannel() {
        if (mPresenter.getChannel().isFavorite) {
            unStarSelectedChannel();
        } else {
            mPresenter.starExploredChannel();
        }
    }

    /**
     * Disables the subchannel strip while the presenter switches language.
     */
    @Override
    public void onChangingLanguage() {
        mSubChannelsView.disableSubchannels();
    }

    protected CataloguePresenter getCataloguePresenter() {
        return mPresenter;
    }

    public String[] getLanguages() {
        return mLanguages;
    }

    public String getSelectedLanguage() {
        return mSelectedLanguage;
    }

    protected CountriesPresenter getCountriesPresenter() {
        return mCountriesPresenter;
    }

    protected void setSearchResultTitle(String searchPhrase) {
        mSearchResultsTitle.setText(Phrase.from(this, R.string.search_results_title)
                .put("search_phrase", searchPhrase).format());
    }

    protected void updatePopularCarouselTitle(String title) {
        mPopularSeriesCarouselView.setCarouselTitle(title);
    }

    /**
     * When offline, the list shows its no-connection state and the more container is hidden. In
     * search, the list is kept visible and all carousels are hidden. With showContent true while
     * online, the views are restored and the presenter reloads through onResume. Online with
     * showContent false leaves everything as it is.
     */
    private void checkInternet(boolean showContent) {
        if (!DeviceAndNetworkUtils.isOnline(this)) {
            Alog.v(TAG, "checkInternet: mEpisodesSeriesTopicsListView gone");
            mEpisodesSeriesTopicsListView.showNoInternetConnection(true);

            mMoreContainer.setVisibility(View.GONE);
            if (mIsSearch) {
                mEpisodesSeriesTopicsListView.setVisibility(View.VISIBLE);
                mTrendingSeriesCarouselView.setVisibility(View.GONE);
                mPopularSeriesCarouselView.setVisibility(View.GONE);
                Alog.v(TAG, "checkInternet: mPopularSeriesCarouselView.setVisibility GONE");
                Alog.v(TAG, "checkInternet: mPopularTrendingCarouselContainer.setVisibility GONE");
                mPopularTrendingCarouselContainer.setVisibility(View.GONE);
            } else if (mCarouselsContainer != null) {
                return;
            }

        } else if (showContent) {
            Alog.v(TAG, "checkInternet: mEpisodesSeriesTopicsListView visible");
            mEpisodesSeriesTopicsListView.setVisibility(View.VISIBLE);
            mHeaderContainer.setVisibility(View.VISIBLE);
            if (!mIsSearch) {
                mTrendingSeriesCarouselView.setVisibility(View.VISIBLE);
                mPopularSeriesCarouselView.setVisibility(View.VISIBLE);
                Alog.v(TAG, "checkInternet: mPopularSeriesCarouselView.setVisibility VISIBLE");
            }
            mEpisodesSeriesTopicsListView.showNoInternetConnection(false);

            mPresenter.onResume();
        }
    }

    /**
     * Inflates the header with no parent and assigns all header fields. In search it tracks the
     * header height. It sets the carousel titles and "more" buttons, hides carousels the style
     * disallows, hides the carousel container until data arrives, and installs the header on the
     * list.
     */
    private void setHeaderForLatestListView(ChannelStyle channelStyle) {
        mHeaderContainer = (LinearLayout) getLayoutInflater().inflate(R.layout.catalogue_header, null);

        mSearchResultsTitleContainer = mHeaderContainer.findViewById(R.id.search_results_title_container);
        mSearchResultsTitle = (TextView) mHeaderContainer.findViewById(R.id.search_results_title);

        mSubchannelsContainer = (FrameLayout) mHeaderContainer.findViewById(R.id.subchannels_container);
        mSubChannelsView = (SubChannelsView) mHeaderContainer.findViewById(R.id.sub_channels);

        mHeaderContainer.findViewById(R.id.sub_channels)
                .setBackgroundColor(getSubchannelsBackground());
        mCarouselsContainer = mHeaderContainer.findViewById(R.id.carousels_container);
        mSubscribedToSeriesCarouselView = (SeriesCarouselViewImpl) mHeaderContainer.findViewById(R.id.subscribed_to_series_carousel);
        mPopularTrendingCarouselContainer = (LinearLayout) mHeaderContainer.findViewById(R.id.popular_trending_carousels_container);
        mPopularSeriesCarouselView = (SeriesCarouselViewImpl) mHeaderContainer.findViewById(R.id.popular_series_carousel);
        mTrendingSeriesCarouselView = (SeriesCarouselViewImpl) mHeaderContainer.findViewById(R.id.trending_series_carousel);

        // Height counts as 0 while the header is hidden. The list is told only on change, for
        // example once when the height goes from 0 to 300 px, not on every layout pass.
        if (mIsSearch) mHeaderContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v,
                    int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int headerContainerHeight = (mHeaderContainer.getVisibility() == View.VISIBLE) ?
                        mHeaderContainer.getHeight() : 0;

                if (mHeaderContainerHeight == headerContainerHeight) return;

                mHeaderContainerHeight = headerContainerHeight;

                mEpisodesSeriesTopicsListView.adjustViewsForOfflineSearch(mHeaderContainerHeight);
            }
        });

        mPopularSeriesCarouselView.setCarouselTitle(R.string.catalogue_popular);
        mTrendingSeriesCarouselView.setCarouselTitle(R.string.catalogue_trending);

        setCarouselMoreButtons();

        if (!channelStyle.showTrendingCarousel && (mTrendingSeriesCarouselView != null)) {
            mTrendingSeriesCarouselView.setVisibility(View.GONE);
        }

        if (!channelStyle.showPopularCarousel && (mPopularSeriesCarouselView != null)) {
            Alog.v(TAG, "setHeaderForLatestListView: mPopularSeriesCarouselView.setVisibility GONE");
            mPopularSeriesCarouselView.setVisibility(View.GONE);
        }
        Alog.v(TAG, "setHeaderForLatestListView mPopularTrendingCarouselContainer.setVisibility : GONE");
        mPopularTrendingCarouselContainer.setVisibility(View.GONE);
        mEpisodesSeriesTopicsListView.setHeaderView(mHeaderContainer);
    }

    /**
     * Themes 1 to 6 use the dark catalog attribute, theme 7 uses ActiveTheme's dark primary, and
     * any other value, 0 included, uses the plain catalog primary attribute.
     */
    private int getSubchannelsBackground() {
        int activeTheme = Settings.getInstance(this).display().getTheme();
        int defaultColor = ColorUtils.getThemedColor(this, R.attr.themedCatalogPrimaryColor);

        switch (activeTheme) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return ColorUtils.getThemedColor(this, R.attr.themedCatalogPrimaryDarkColor);
            case 7:
                return ActiveTheme.getPrimaryDarkColor(this);
            default:
                return defaultColor;
        }
    }

    /**
     * Builds the "clear history" row from the normal history item layout with its edit control
     * made invisible. A click passes the search-history URI to delete with no selection and swaps
     * the list for the empty-history message.
     */
    private View getSearchHistoryListFooter() {
        SearchHistoryListItemViewImpl clearHistoryItem = (SearchHistoryListItemViewImpl) getLayoutInflater()
                .inflate(R.layout.search_history_list_item, null);
        clearHistoryItem.setBackgroundColor(ActiveTheme.getCardColor(this));

        TextView clearHistoryText = (TextView) clearHistoryItem.findViewById(R.id.search_query);
        clearHistoryText.setText(getResources().getString(R.string.clear_search_history));
        clearHistoryText.setTypeface(null, Typeface.BOLD);
        clearHistoryItem.getEditQueryView().setVisibility(View.INVISIBLE);

        clearHistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContentResolver().delete(ApiContract.SearchHistory.getSearchHistoryUri(), null, null);
                mSearchHistoryList.setVisibility(View.GONE);
                mNoRecentSearchHistoryMessage.setVisibility(View.VISIBLE);
            }
        });

        return clearHistoryItem;
    }

    /**
     * Footers are added in order: the clear row (selectable), a 1 dp divider, then the shared
     * bottom spacer (not selectable). Before Lollipop the list draws no dividers between footers.
     */
    private void setSearchHistoryListFooter(FrameLayout bottomSpace) {
        AbsListView.LayoutParams dividerParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(this, 1));
        View divider = new View(this);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(getResources().getColor(R.color.gray_divider));

        mSearchHistoryList.addFooterView(getSearchHistoryListFooter(), null, true);
        mSearchHistoryList.addFooterView(divider);
        mSearchHistoryList.addFooterView(bottomSpace, null, false);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSearchHistoryList.setFooterDividersEnabled(false);
        }
    }

    private void setSearchTitleVisibility(int visibility) {
        if (mIsSearch) {
            mSearchResultsTitleContainer.setVisibility(visibility);
            Alog.v(TAG, "setSearchTitleVisibility: mSearchResultsTitleContainer " + visibility);
        }
    }

    /**
     * Retained presenters win, so a rotated activity never re-initializes the catalogue. Otherwise
     * each set Intent flag runs its own init in turn: video, news, tech, then related series.
     * initCatalogue runs only when none of these ran and the screen is not search, which leaves
     * search to initialize its presenter elsewhere.
     */
    private void setupNavigation(Intent intent, String id, String catalogueLookup, String title, boolean isFavorite) {
        if (getLastCustomNonConfigurationInstance() != null) {
            mPresenter = ((CatalogueRetain) getLastCustomNonConfigurationInstance()).presenter;
            mCountriesPresenter = ((CatalogueRetain) getLastCustomNonConfigurationInstance()).countriesPresenter;
        } else {
            boolean preloadedPresenters = false;

            mPresenter = initPresenter();

            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().getBoolean(CATALOGUE_OPEN_COUNTRIES, false)) {
                    mCountriesPresenter = new CountriesPresenter(this);
                }

                boolean displayVideoChannel = intent.getExtras().getBoolean(CATALOGUE_OPEN_VIDEO_CHANNEL, false);
                int selectedChannelStyle = intent.getExtras().getInt(CATALOGUE_CHANNEL_STYLE, 0);
                ChannelStyle channelStyle = ChannelPage.ChannelStyle.getChannelStyle(getBaseContext(), selectedChannelStyle);
                if (displayVideoChannel) {
                    mPresenter.initVideoCatalogue(this, channelStyle);
                    preloadedPresenters = true;
                }

                if (intent.getExtras().getBoolean(CATALOGUE_OPEN_NEWS_CHANNEL, false)) {
                    mPresenter.initNewsCatalogue(this, channelStyle);
                    preloadedPresenters = true;
                }

                if (intent.getExtras().getBoolean(CATALOGUE_OPEN_TECH_CHANNEL, false)) {
                    mPresenter.initTechCatalogue(this, channelStyle);
                    preloadedPresenters = true;
                }

                if (intent.getExtras().getBoolean(CATALOGUE_OPEN_SERIES_SLUG, false)) {
                    String seriesSlug = intent.getExtras().getString(ARG_SERIES_SLUG, null);

                    mPresenter.initRelatedSeriesCatalogue(this, seriesSlug, channelStyle);
                    preloadedPresenters = true;
                }
            }

            if (!preloadedPresenters && !mIsSearch) {
                int selectedChannelStyle = 0;
                if(intent != null && intent.getExtras() != null) {
                    selectedChannelStyle = intent.getExtras().getInt(CATALOGUE_CHANNEL_STYLE, 0);
                }
                ChannelStyle channelStyle = ChannelPage.ChannelStyle.getChannelStyle(getBaseContext(), selectedChannelStyle);
                mPresenter.initCatalogue(this, id, catalogueLookup, title, isFavorite, channelStyle);
            }
        }
    }

    /**
     * Hides the carousel for null or empty data. Outside search it is also hidden when the view
     * says the count is too small. It is filled and shown only when show is true. With usable data
     * and show false, the visibility is left as it was.
     */
    private void setSeriesCarousel(SeriesCarouselViewImpl carouselView, ArrayList<Series> series, boolean show) {
        if (series == null || series.isEmpty() || (!mIsSearch && !carouselView.isEnoughContentForCarousel(series.size()))) {
            carouselView.setVisibility(View.GONE);
        } else if (show) {
            carouselView.setChannelTitle(mPresenter.getChannelTitle());
            carouselView.setSeries(series, 0);
            carouselView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The route button needs an AppCompat-themed context. It starts hidden and is then matched to
     * App.isCastPresent, and castPresent keeps it in step afterwards.
     */
    private void setupChromecastIcon() {
        mMediaRouteButton = new MediaRouteButton(new ContextThemeWrapper(CatalogueNewActivity.this, R.style.Theme_AppCompat));
        mMediaRouteButton.setVisibility(View.GONE);
        mFullscreenMediaRouteContainer.setVisibility(View.GONE);

        mFullscreenMediaRouteContainer.addView(mMediaRouteButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        App.getCastManager(this).a(mMediaRouteButton);
        mMediaRouteButton.setVisibility(App.isCastPresent() ? View.VISIBLE : View.GONE);
        mFullscreenMediaRouteContainer.setVisibility(App.isCastPresent() ? View.VISIBLE : View.GONE);
    }

    /**
     * The info page is the channel's share URL plus "/info". It opens in a custom tab when the API
     * level is 16 or higher and a supporting package exists. If that is unavailable or throws, it
     * opens in WebActivity titled "channel > info". Without a share URL nothing opens.
     */
    private void showChannelInfoInCustomTabs() {
        String infoUrl = null;

        if (mPresenter.getChannel().share != null) {
            infoUrl = mPresenter.getChannel().share + "/info";
        }

        boolean infoUrlLaunchedInCustomTabs = false;

        if (infoUrl != null) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) &&
                    CustomTabsHelper.isPackageNameSupportCustomTabs(this)) {
                try {
                    CustomTabsHelper.launchUrlInChromeCustomTabs(
                            this, infoUrl, ActiveTheme.getAccentColor(this), null, true);
                    infoUrlLaunchedInCustomTabs = true;
                } catch (Exception ex) {
                    Alog.e(TAG, "launchUrlInChromeCustomTabs exception", ex);
                }
            }

            if (!infoUrlLaunchedInCustomTabs) {
                WebActivity.startWeb(this, infoUrl, mPresenter.getChannelTitle() + " > " + getResources().getString(R.string.catalogue_channel_info));
            }
        }
    }

    /**
     * Hands the video-only toggle to the presenter, which reports the state back through
     * isShowOnlyVideo.
     */
    private void showVideos(boolean showVideos) {
        mPresenter.setShowOnlyVideo(this, showVideos);
    }

    /**
     * True only once a CountriesPresenter exists and reports its data loaded.
     */
    private boolean canShowCountries() {
        return ((mCountriesPresenter != null) && (mCountriesPresenter.isDataLoaded()));
    }

    private void showEpisodesSeriesListView(boolean show) {
        mEpisodesSeriesTopicsListView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showEpisodesSeriesListViewHeader(boolean show) {
        View headerView = mEpisodesSeriesTopicsListView.getHeaderView();
        if (headerView != null) {
            headerView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Showing the channel grid also shows the more container. Hiding it leaves that container as
     * it is.
     */
    private void showSubChannelsList(boolean show) {
        if(show) {
            Alog.v(TAG, "showSubChannelsList: .setVisibility VISIBLE");
            mMoreContainer.setVisibility(View.VISIBLE);
        }
        Alog.v(TAG, "showSubChannelsList:  .setVisibility " + (show ? View.VISIBLE : View.GONE));
        mCatalogueChannelsList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // list types: 1 latest, 2 popular, 3 topics, 4 subscribed, 5 trending
    private void showTopics(boolean show) {
        if(show) mMoreContainer.setVisibility(View.GONE);
        if(mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter() != null
                && show)
            mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter().showList(3);
    }

    /**
     * While mMultiColumn is set the latest list is always shown. The adapter switches to type 1
     * only when show is true, so a false value changes nothing.
     */
    private void showLatest(boolean show) {
        if (mMultiColumn) show = true;

        if(show) {
            Alog.v(TAG, "showLatest: .setVisibility GONE");
            mMoreContainer.setVisibility(View.GONE);
        }

        if(mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter() != null)
            if(show)
                mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter().showList(1);
    }

    /**
     * Switches the shared list to type 2 and hides the more container. A false value changes
     * nothing.
     */
    private void showPopular(boolean show) {
        if(show) mMoreContainer.setVisibility(View.GONE);
        if(mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter() != null
                && show)
            mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter().showList(2);
    }

    private void showPopularSeriesCarousel(boolean show) {
        mPopularSeriesCarouselView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showSubChannelsCarousel(boolean show) {
        mSubchannelsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the shared list to type 5 and hides the more container. A false value changes
     * nothing.
     */
    private void showTrending(boolean show) {
        if(show) mMoreContainer.setVisibility(View.GONE);
        if(mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter() != null
                && show)
            mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter().showList(5);
    }

    private void showTrendingSeriesCarousel(boolean show) {
        mTrendingSeriesCarouselView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showSubscribedToSeriesList(boolean show) {
        mSubscribedToSeriesList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Search-only counterpart of the subscribed list: switches the shared list to type 4 and hides
     * the more container.
     */
    private void showSubscribedSeries(boolean show) {
        if(show) mMoreContainer.setVisibility(View.GONE);
        if(mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter() != null
                && show)
            mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter().showList(4);
    }

    private void showSubscribedToList(boolean show) {
        if(show) mMoreContainer.setVisibility(View.VISIBLE);
        mSubscribedToSeriesList.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * In search, the history list and the tab strip are mutually exclusive.
     */
    private void showSearchHistoryList(boolean show) {
        mSearchHistoryListContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (mIsSearch) {
            mSearchTabs.setVisibility(show? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing without a CountriesPresenter. Countries are sorted, wrapped as children of the
     * current page's channel, and laid out in a grid whose column count comes from a resource.
     * Picking a country sets fallback language "mu" and opens it in place with the country style.
     */
    private void setCountriesToList(final ArrayList<Channel> countries, final ChannelStyle channelStyle,
                                    String selectedLanguage) {
        if (mCountriesPresenter == null) return;

        ChannelsAdapter adapter = new ChannelsAdapter(
                this, R.layout.channel_list_item,
                getCountriesCatalogueChannels(countries, channelStyle, selectedLanguage), true);

        adapter.setOnChannelClickListener(new OnChannelItemSelectedListener() {

            @Override
            public void onChannelItemSelected(CatalogueChannel catChannel) {
                catChannel.setFallbackLanguage("mu");
                mPresenter.openChannel(
                        CatalogueNewActivity.this,
                        catChannel,
                        ChannelPage.newCountryChannelStyle());

                mEpisodesSeriesTopicsListView.resetList();

                setTitleWithLanguagesDropdown(catChannel);

                checkInternet(false);
            }

        });

        int horizontalSpacing = getResources().getDimensionPixelSize(
                R.dimen.catalogue_channel_list_item_margin);

        int numberOfTasks = getResources().getInteger(R.integer.catalogue_channels_items_in_grid_per_row);
        MultiColumnListAdapter listAdapter = new MultiColumnListAdapter(
                this, adapter, numberOfTasks, horizontalSpacing, false);

        mCatalogueChannelsList.getListView().setAdapter(listAdapter);
        mCatalogueChannelsList.getListView().setDividerHeight(0);
    }

    /**
     * A non-leaf channel fills the grid with its subchannels, and a leaf with a parent fills it
     * with its siblings. A root leaf leaves the grid as it was.
     */
    private void setSubChannelsListView(final CatalogueChannel channel) {
        if (!channel.isLeafChannel()) {
            addSubChannelsListViewItems(channel.subChannels);
        } else if (channel.isLeafChannel() && channel.parent != null) {
            addSubChannelsListViewItems(channel.siblingChannels);
        }
    }

    /**
     * Unlike the countries grid, this grid always uses 2 columns, and picks open with the default
     * style. A null list leaves the grid untouched.
     */
    private void addSubChannelsListViewItems(ArrayList<CatalogueChannel> catChannels) {
        if (catChannels != null) {
            ChannelsAdapter adapter = new ChannelsAdapter(this, R.layout.channel_list_item, catChannels, false);

            adapter.setOnChannelClickListener(new OnChannelItemSelectedListener() {
                @Override
                public void onChannelItemSelected(CatalogueChannel catChannel) {
                    mPresenter.openChannel(CatalogueNewActivity.this.getBaseContext(),
                            catChannel,
                            ChannelPage.newDefaultChannelStyle());

                    mEpisodesSeriesTopicsListView.resetList();

                    setTitleWithLanguagesDropdown(catChannel);

                    checkInternet(false);
                }

            });

            int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.catalogue_channel_list_item_margin);

            MultiColumnListAdapter listAdapter = new MultiColumnListAdapter(this, adapter, 2, horizontalSpacing, false);

            mCatalogueChannelsList.getListView().setAdapter(listAdapter);
            mCatalogueChannelsList.getListView().setDividerHeight(0);
        }
    }

    /**
     * Picks the lookup in order: the channel's lookup, then latestLookup, then a URL built from
     * the channel id. With a stored search or catalogue language it rewrites the language segment
     * after the host, for example "host/en/x.json" to "host/de/x.json", or "host/x.json" to
     * "host/de/x.json". It mutates the passed channel in place and returns that same object.
     */
    private CatalogueChannel adjustSubChannelForOpening(CatalogueChannel catChannel, boolean fromSearch) {
        String lookup = catChannel.channel.lookup();
        if (lookup == null) {
            lookup = catChannel.channel.latestLookup;
        }
        if (lookup == null) {
            lookup = "https://catalogue.example/featured/" + catChannel.channel.id + ".json";
        }

        String selectedLanguage;

        if (fromSearch) selectedLanguage = PrefUtils.getSearchLanguageSelected(getApplicationContext());
        else selectedLanguage = PrefUtils.getCatalogueLanguageSelected(getApplicationContext());

        if (selectedLanguage != null) {
            // replace the two-letter language segment after the host, or insert one if missing
            Matcher matcher = Pattern.compile(RestApiUrls.getHostname() + "/[a-z][a-z]/").matcher(lookup);
            String languageLookup;
            if (matcher.find()) {
                languageLookup = lookup.replaceFirst(matcher.group(0),
                        RestApiUrls.getHostname() + "/" + selectedLanguage + "/");
            } else {
                languageLookup = lookup.replaceFirst(RestApiUrls.getHostname(),
                        RestApiUrls.getHostname() + "/" + selectedLanguage);
            }
            catChannel.channel.latestLookup = languageLookup;
            catChannel.channel.lookup = languageLookup;
        }

        return catChannel;
    }

    /**
     * When the stored hide flag is true it unstars at once. Otherwise it builds a confirmation
     * dialog with a "don't show again" checkbox. The checkbox value is saved only when the user
     * confirms, so choosing "no" never hides future prompts.
     */
    void unStarSelectedChannel() {
        final SharedPreferences prefs = App.getSharedPreferences(this);

        if (prefs.getBoolean("PREF_UNSTAR_CHANNEL_WARNING_HIDE", false) == true) {
            mPresenter.unstarChannel();
        } else {
            String channelTitle = mPresenter.getChannelTitle();
            CharSequence message = Phrase.from(this, R.string.alert_un_star_confirmation)
                    .put("channel_title", channelTitle).format();

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            final View skippingCheckBoxLayout = View.inflate(this, R.layout.dialog_dont_show_again, null);
            final CheckBox checkBox = (CheckBox) skippingCheckBoxLayout.findViewById(R.id.dont_show_again);

            View dialogViewLayout = LayoutInflater.from(this).inflate(R.layout.md_dialog_layout, null);
            builder.title(R.string.alert_un_star_confirmation_title);
            TextView messageTextVew = (TextView) dialogViewLayout.findViewById(R.id.message);
            FrameLayout parentLayout = (FrameLayout) dialogViewLayout.findViewById(R.id.content);
            parentLayout.addView(skippingCheckBoxLayout);
            messageTextVew.setText(message);

            builder.customView(dialogViewLayout, true);
            builder.positiveText(R.string.yes);
            builder.negativeText(R.string.no);

            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);

                    mPresenter.unstarChannel();

                    SharedPreferences.Editor editor = App.getSharedPreferences(getBaseContext()).edit();
                    editor.putBoolean("PREF_UNSTAR_CHANNEL_WARNING_HIDE", checkBox.isChecked());
                    editor.apply();
                }
            });

            int accentColor = ActiveTheme.getAccentColor(this);
            builder.positiveColor(accentColor);
            builder.negativeColor(accentColor);
            builder.widgetColor(accentColor);

            MaterialDialog dialog = builder.build();

            dialog.show();
        }
    }

    /**
     * Redraws the list when an episode is marked played from its overflow menu.
     */
    public void onEvent(Events.EpisodeOverflowMarkPlayedAction event) {
        if (mEpisodesSeriesTopicsListView != null) {
            if (mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter() != null) {
                mEpisodesSeriesTopicsListView.getEpisodesSeriesTopicsAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the country order: the user's own country first, matched by name through
     * Countries.getCountryName and case-insensitive title, then "US", then "UK". Next come
     * countries whose chosen language is the selected one, in comparator order, then English ones,
     * then the rest sorted by country title. The input list is copied, not changed.
     */
    private List<Channel> countriesChannelsWithUserNetworkCountryToTop(
            List<Channel> countriesChannels, String selectedLanguage) {
        List<Channel> nonSortedCountriesChannels = new ArrayList<>(countriesChannels);

        String userCountry = Settings.getInstance(this).getUserCountry();
        final int resultsSize = nonSortedCountriesChannels.size();
        ArrayList<Channel> sortedCountries = new ArrayList<>(resultsSize);

        Channel userCountryChannel = null;
        if (userCountry != null) {
            userCountry = Countries.getCountryName(userCountry);

            for (Channel c : nonSortedCountriesChannels) {
                if (userCountry.equalsIgnoreCase(c.title)) {
                    userCountryChannel = c;
                    break;
                }
            }

            if (userCountryChannel != null) {
                sortedCountries.add(0, userCountryChannel);
                nonSortedCountriesChannels.remove(userCountryChannel);
            }
        }

        Channel usaChannel = null;
        for (Channel c : nonSortedCountriesChannels) {
            if ("US".equalsIgnoreCase(c.title)) {
                usaChannel = c;
                break;
            }
        }

        if (usaChannel != null) {
            sortedCountries.add(usaChannel);
            nonSortedCountriesChannels.remove(usaChannel);
        }

        Channel britainChannel = null;
        for (Channel c : nonSortedCountriesChannels) {
            if ("UK".equalsIgnoreCase(c.title)) {
                britainChannel = c;
                break;
            }
        }

        if (britainChannel != null) {
            sortedCountries.add(britainChannel);
            nonSortedCountriesChannels.remove(britainChannel);
        }

        ArrayList<CountriesChannelComparator> selectedLanguageChannels = new ArrayList<>();
        ArrayList<CountriesChannelComparator> englishChannels = new ArrayList<>();
        ArrayList<CountriesChannelComparator> restChannels = new ArrayList<>();

        ArrayList<Channel> unsortedChannels = new ArrayList<>();
        for (CountriesChannelComparator country :
                getCountriesChannelsComparator(nonSortedCountriesChannels, selectedLanguage)) {
            // A country lands in the selected-language group only when
            // getCountriesChannelsComparator chose exactly the selected language for it. Countries
            // with no languages, or another first language, move on to the English pass.
            if ((country.getLanguage() == null) || (!country.getLanguage().equals(selectedLanguage))) {
                unsortedChannels.add(country.getChannel());
            } else {
                selectedLanguageChannels.add(country);
            }
        }

        // The second pass re-evaluates the leftovers against "en". A country that lists English
        // but not first still gets "en" chosen, because an available requested language always
        // wins.
        for (CountriesChannelComparator country :
                getCountriesChannelsComparator(unsortedChannels, "en")) {
            if ((country.getLanguage() == null) || (!country.getLanguage().equals("en"))) {
                restChannels.add(country);
            } else {
                englishChannels.add(country);
            }
        }

        Collections.sort(selectedLanguageChannels);
        Collections.sort(englishChannels);

        selectedLanguageChannels.addAll(englishChannels);

        Collections.sort(restChannels,
                new Comparator<CountriesChannelComparator>() {
                    @Override
                    public int compare(CountriesChannelComparator lhs, CountriesChannelComparator rhs) {
                        return lhs.getCountry().compareTo(rhs.getCountry());
                    }
                });

        selectedLanguageChannels.addAll(restChannels);

        for (CountriesChannelComparator country : selectedLanguageChannels) {
            sortedCountries.add(country.getChannel());
        }

        return sortedCountries;
    }

    /**
     * Wraps each channel with its title as country. The language is the requested one when the
     * channel lists it and it is non-empty, otherwise the channel's first language. A channel with
     * no languages keeps a null language.
     */
    private ArrayList<CountriesChannelComparator> getCountriesChannelsComparator(
            List<Channel> countries, String selectedLanguage) {
        ArrayList<CountriesChannelComparator> countriesChannels = new ArrayList<>(countries.size());

        for (Channel channel : countries) {
            List<String> availableLanguages = channel.languages;

            CountriesChannelComparator countryChannel = new CountriesChannelComparator();

            String country = channel.title();
            countryChannel.setChannel(channel);
            countryChannel.setCountry(country);
            countriesChannels.add(countryChannel);

            if ((availableLanguages != null) && (availableLanguages.size() > 0)) {
                String language;
                boolean selectedLanguageIsAvailable = ((!TextUtils.isEmpty(selectedLanguage)) &&
                        (availableLanguages.contains(selectedLanguage)));

                if (selectedLanguageIsAvailable) {
                    language = selectedLanguage;
                } else {
                    language = availableLanguages.get(0);
                }

                countryChannel.setLanguage(language);
            }
        }

        return countriesChannels;
    }

    /**
     * Sorts the countries, then makes each one a CatalogueChannel under the current page's channel
     * with the given style. The current page must exist.
     */
    private List<CatalogueChannel> getCountriesCatalogueChannels(
            List<Channel> countries, ChannelStyle channelStyle, String selectedLanguage) {
        List<Channel> sortedCountries = countriesChannelsWithUserNetworkCountryToTop(countries, selectedLanguage);
        List<CatalogueChannel> countriesCatalogueChannels = new ArrayList<>(sortedCountries.size());
        CatalogueChannel parentCatalogueChannel = mPresenter.currentPage()
                .getChannel();

        for (Channel country : sortedCountries) {
            CatalogueChannel catalogueChannel = new CatalogueChannel(parentCatalogueChannel, country, channelStyle);
            countriesCatalogueChannels.add(catalogueChannel);
        }

        return countriesCatalogueChannels;
    }

    /**
     * Any one of three markers counts: slug "topics", title "Topics" or id "924485".
     */
    public static boolean isTopics(Channel channel) {
        return ("topics".equals(channel.slug) || "Topics".equals(channel.title) || "924485".equals(channel.id));
    }

    /**
     * Topics pages get the catalogue title, or mTitle when one was passed in, and the channel's
     * own title is overwritten too. The title is laid out hidden first. A one-shot layout listener
     * swaps in the short title if the last line is ellipsized, then removes itself with the
     * API-appropriate method.
     */
    private void setTitleWithLanguagesDropdown(final CatalogueChannel catalogueChannel) {
        String channelTitle = catalogueChannel.channel.title();

        if (isTopics(catalogueChannel.channel)) {
            catalogueChannel.channel.title = getResources().getString(R.string.catalogue_title);
            channelTitle = getResources().getString(R.string.catalogue_title);
            if(mTitle != null) channelTitle = mTitle;
        }

        if (mToolbarTitle != null) {
            mToolbarTitle.setVisibility(View.INVISIBLE);
            mToolbarTitle.setText(channelTitle);

            final String finalChannelShortTitle = catalogueChannel.channel.shortTitle();

            mToolbarTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Layout layout = mToolbarTitle.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            if (layout.getEllipsisCount(lines-1) > 0) {
                                // Text is ellipsized. Set short title.
                                mToolbarTitle.setText(finalChannelShortTitle);
                            }
                        }
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mToolbarTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mToolbarTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            mToolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the channel's languages as a single-choice popup, checking the stored search or
     * catalogue language. From the globe button a "mu" entry is put in front of the channel's own
     * list, which is replaced, so later calls see "mu" already first and don't add it twice. For
     * example ["en","de"] becomes ["mu","en","de"], and the item with order 2 maps back to "de".
     */
    protected void showLanguages(Context context, View view, boolean fromCountriesButton) {
        PopupMenu popupMenu = new PopupMenu(this, view);

        int languages = mPresenter.getChannel().languagesCount();
        Channel c = mPresenter.getChannel();

        String selectedLanguage;

        if (mIsSearch) selectedLanguage = PrefUtils.getSearchLanguageSelected(getApplicationContext());
        else selectedLanguage = PrefUtils.getCatalogueLanguageSelected(getApplicationContext());

        if (fromCountriesButton && (languages > 0) && (!"mu".equals(c.languages.get(0)))) {
            // add Multi language by default as first item
            ArrayList<String> newDataSet = new ArrayList<String>(languages + 1);
            newDataSet.add(0, "mu");
            languages = languages + 1;

            newDataSet.addAll(c.languages);

            c.languages = newDataSet;
        }

        for (int i = 0; i < languages; i++) {
            Menu menu = popupMenu.getMenu();
            MenuItem item = menu.add(Menu.FIRST, i, i, Languages.getLanguageName(context, c.languages.get(i)));
            item.setChecked(c.languages.get(i).equals(selectedLanguage));
        }

        // In countries mode with no channel language and no stored choice, the leading "mu" item
        // is checked by default.
        if ((fromCountriesButton) && (c.language() == null) && (selectedLanguage == null) &&
                (languages > 0) && ("mu".equals(c.languages.get(0)))) {
            Menu menu = popupMenu.getMenu();
            MenuItem item = menu.getItem(0);
            item.setChecked(true);
        }

        popupMenu.getMenu().setGroupCheckable(Menu.FIRST, true, true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Item order equals the index in the channel's language list, which is how the
                // chosen code is recovered. The choice is stored, both presenters change language,
                // and the list and carousels are reset for the reload.
                String language = mPresenter.getChannel().languages.get(menuItem.getOrder());

                if (mIsSearch) PrefUtils.setSearchLanguageSelected(getApplicationContext(), language);
                else PrefUtils.setCatalogueLanguageSelected(getApplicationContext(), language);

                mPresenter.changeLanguage(language);
                if(mCountriesPresenter != null) mCountriesPresenter.changeLanguage(language);
                resetListsScrollPositions();
                Alog.v(TAG, "onMenuItemClick: mPopularTrendingCarouselContainer.setVisibility GONE");
                mPopularTrendingCarouselContainer.setVisibility(View.GONE);

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Fills the parallel name and code arrays from the channel's languages and takes the channel's
     * current language as the selection. The CatalogueLanguagesLoaded event is posted only when
     * there is at least one language, while the globe is made visible in every case.
     */
    private void loadLanguages() {
        int n = mPresenter.getChannel().languagesCount();
        mLanguages = new String[n];
        mLanguagesCodes = new String[n];
        for (int i = 0; i < n; i++) {
            mLanguages[i] = Languages.getLanguageName(this, mPresenter.getChannel().languages.get(i));
            mLanguagesCodes[i] = mPresenter.getChannel().languages.get(i);
            if (mPresenter.getChannel().languages.get(i).equals(mPresenter.getChannel().language())) {
                mSelectedLanguage = mPresenter.getChannel().languages.get(i);
            }
        }
        if (n > 0) {
            mLanguagesLoaded = true;
            EventBus.getDefault().post(new Events.CatalogueLanguagesLoaded());
        }

        mGlobeIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Theme 7 uses ActiveTheme colors, other themes the catalog attributes. The primary color is
     * used for the toolbar, the action bar and the status bar, and the dark color only for the
     * search tabs.
     */
    private void setToolbarColor() {
        if (mToolbarActionbar != null) {
            int primaryDarkColor;
            int primaryColor;
            int activeTheme = Settings.getInstance(this).display().getTheme();

            if (activeTheme == 7) {
                primaryDarkColor = ActiveTheme.getPrimaryDarkColor(this);
                primaryColor = ActiveTheme.getPrimaryColor(this);
            } else {
                primaryDarkColor = ColorUtils.getThemedColor(this, R.attr.themedCatalogPrimaryDarkColor);
                primaryColor = ColorUtils.getThemedColor(this, R.attr.themedCatalogPrimaryColor);
            }
            mToolbarActionbar.setBackgroundColor(primaryColor);
            mActionBarColor = primaryColor;
            mStatusBarColor = primaryColor;
            setActionBarColor(primaryColor);

            mSearchTabs.setBackgroundColor(primaryDarkColor);
        }
    }

    /**
     * Each carousel's "more" reopens the current channel with a style showing only that carousel's
     * full series list.
     */
    private void setCarouselMoreButtons() {
        mPopularSeriesCarouselView.setMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChannelStyle channelStyle = ChannelPage.newShowOnlyPopularSeriesChannelStyle();

                mPresenter.openChannel(CatalogueNewActivity.this,
                        new CatalogueChannel(
                                mPresenter.currentPage().getChannel(),
                                mPresenter.getChannel(),
                                channelStyle), channelStyle);
            }
        });

        mTrendingSeriesCarouselView.setMoreOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ChannelStyle channelStyle = ChannelPage.newShowOnlyTrendingSeriesChannelStyle();

                mPresenter.openChannel(CatalogueNewActivity.this,
                        new CatalogueChannel(
                                mPresenter.currentPage().getChannel(),
                                mPresenter.getChannel(),
                                channelStyle), channelStyle);
            }
        });
    }

    /**
     * The four search-tab helpers rewrite the flags on the current style object in place, so later
     * reads of that style see the chosen tab, and switch the shared list to the matching type.
     * They do nothing before a style has been set.
     */
    protected void showSearchEpisodes() {
        if (mCurrentChannelStyle != null) {
            mCurrentChannelStyle.showPopularSeriesList = false;
            mCurrentChannelStyle.showLatestEpisodesList = true;
            mCurrentChannelStyle.showTopicsList = false;
            mCurrentChannelStyle.showSubscribedToSeriesList = false;
            showLatest(true);
        }
    }

    protected void showSearchSeries() {
        if (mCurrentChannelStyle != null) {
            mCurrentChannelStyle.showPopularSeriesList = true;
            mCurrentChannelStyle.showLatestEpisodesList = false;
            mCurrentChannelStyle.showTopicsList = false;
            mCurrentChannelStyle.showSubscribedToSeriesList = false;
            showPopular(true);
        }
    }

    protected void showSearchSubscribedSeries() {
        if (mCurrentChannelStyle != null) {
            mCurrentChannelStyle.showPopularSeriesList = false;
            mCurrentChannelStyle.showLatestEpisodesList = false;
            mCurrentChannelStyle.showTopicsList = false;
            mCurrentChannelStyle.showSubscribedToSeriesList = true;
            showSubscribedSeries(true);
        }
    }

    protected void showSearchTopics() {
        if (mCurrentChannelStyle != null) {
            mCurrentChannelStyle.showPopularSeriesList = false;
            mCurrentChannelStyle.showLatestEpisodesList = false;
            mCurrentChannelStyle.showTopicsList = true;
            mCurrentChannelStyle.showSubscribedToSeriesList = false;
            showTopics(true);
        }
    }

    /**
     * Called after episode loads and after setChannel. It is empty here and protected, so a
     * subclass can supply the logic.
     */
    protected void evaluateSearchResult() {
    }

    /**
     * Carried across configuration changes by onRetainCustomNonConfigurationInstance. Only the two
     * presenter fields are filled in this class.
     */
    public static class CatalogueRetain {
        public String searchRunningQuery;
        public String searchQuery;
        public CataloguePresenter presenter;
        public CountriesPresenter countriesPresenter;
        public int preferedListStyle;
    }
}
