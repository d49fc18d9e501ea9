/*
 * Runs the podcast search screen on top of the catalogue activity: a query reaches
 * openSearchChannel from typing (after a 600 ms pause), from submit, from hiding the keyboard,
 * from a history row or from an incoming search intent, and SearchCataloguePresenter loads the
 * result channel. Result counts come back as event-bus events that rewrite the four tab titles;
 * the tab choice is stored as a list style number that survives rotation through CatalogueRetain.
 * Search history is read with a CursorLoader and written by saveQuery, which keeps the 20 most
 * recently updated terms. mQuery holds the current text and mSearchRunningQuery the last query
 * actually opened, which is how repeated opens of the same query are skipped.
 */
package fm.player.catalogue2.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import fm.player.R;
import fm.player.analytics.FA;
import fm.player.catalogue2.CatalogueChannel;
import fm.player.catalogue2.CatalogueNavigation;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.catalogue2.CataloguePresenter;
import fm.player.catalogue2.ChannelPage;
import fm.player.common.LanguagesHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.DatabaseOperationHandler;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.TooltipsManager;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The LoaderCallbacks side serves one loader id only, the search history list.
 */
public class SearchActivity extends CatalogueNewActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private static final int LOADER_SEARCH_HISTORY = 0;
    /**
     * Each text change cancels the pending search and posts a new one this far ahead, so only the
     * text left standing for 600 ms is searched.
     */
    private static final int TYPING_THRESHOLD_MILLIS = 600; // help to prevent some multiple searches

    private MenuItem mLanguagesGlobeIcon;
    private SearchView mSearchView;
    private MenuItem mSearchMenu;
    /**
     * Current query text; null once the search field is cleared.
     */
    private String mQuery;
    /**
     * Last query passed to a search open; handleIntent and SearchRunnable skip any query equal to
     * it.
     */
    private String mSearchRunningQuery;
    /**
     * True only during a call to openSearchChannel (it resets the flag at its end), so
     * supportInvalidateOptionsMenu skips menu rebuilds made in that span.
     */
    private boolean mIsOpeningSearchChannel;
    /**
     * Tab index: 0 episodes, 1 series, 2 subscribed, 3 topics.
     */
    private int mSelectedTab;
    /**
     * -1 means no tab chosen yet; otherwise a list style set by selectTab (1 episodes, 2 series, 3
     * topics, 4 subscribed).
     */
    private int mPreferedListStyle = -1;

    private int mActiveTabColor;
    private int mInactiveTabColor;
    /**
     * Last loaded history; saveQuery uses it to choose between updating an existing row and
     * inserting a new one.
     */
    private List<String> mSearchHistoryTerms;
    /**
     * 8 dp in pixels, set in afterViews before the menu is built, and used to pull the search edit
     * frame toward the start edge.
     */
    private int v8dp;
    /**
     * Only runs the delayed intent handling; onPause clears it.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the pending typed search and the delayed history save; every text change clears both.
     */
    private Handler mSearchHandler = new Handler();
    /**
     * These flags decide whether a tab count gets a "+" suffix in getPageTitle.
     */
    private boolean mSearchSeriesLoadedAll;
    private boolean mSearchEpisodesLoadedAll;
    private boolean mSearchTopicsLoadedAll;

    // tabs
    @Bind(R.id.tab_topics_title)
    TextView mTabTopicsTitle;
    @Bind(R.id.tab_subscribed_title)
    TextView mTabSubscribedTitle;
    @Bind(R.id.tab_series_title)
    TextView mTabSeriesTitle;
    @Bind(R.id.tab_episodes_tile)
    TextView mTabEpisodesTitle;

    /**
     * openSearchChannel casts mPresenter to SearchCataloguePresenter, so this must keep returning
     * that type.
     */
    @Override
    public CataloguePresenter initPresenter() {
        return new SearchCataloguePresenter(new CatalogueNavigation(), getApplicationContext());
    }

    @Override
    protected int useKeyboardUtil() {
        return 2;
    }

    /**
     * Called from onCreate after super.onCreate, so the parent's view fields already exist here.
     */
    void afterViews() {

        v8dp = UiUtils.dpToPx(this, 8);

        // Top padding of status bar plus action bar height keeps the no-results screen below the
        // bars.
        int statusBarHeight = UiUtils.getStatusBarHeight(this);
        int px = UiUtils.attributeToPx(this, R.attr.actionBarSize);
        mNoSearchResult.setPadding(0, statusBarHeight + px, 0, 0);
        mNoSearchResult.setVisibility(View.GONE);
        mEmptySearchResultScreenImage.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_monocle_hat));
        mEmptySearchResultTitle.setText(R.string.search_no_results_title);
        // This reads the stored style before onCreate overwrites it with 2.
        if (PrefUtils.getPrefCatalogueChannelListStyle(this) == 2) {
            mEmptySearchResultSubTitle.setText(R.string.search_no_results_subtitle_series);
        } else {
            mEmptySearchResultSubTitle.setText(R.string.search_no_results_subtitle);
        }
        updatePopularCarouselTitle(getString(R.string.search_carousel_popular_series_title));
        mActionBar.setTitle(R.string.search_title);
        mSearchResultsTitleContainer.setVisibility(View.VISIBLE);

        // subchannels view
        mSubChannelsView.setSingleLine(true);

        // Restores what onRetainCustomNonConfigurationInstance saved; keeping mSearchRunningQuery
        // means the same query is not opened again after a rotation.
        if (getLastCustomNonConfigurationInstance() != null) {
            CatalogueRetain catalogueRetain = (CatalogueRetain) getLastCustomNonConfigurationInstance();
            if (catalogueRetain.searchQuery != null) {
                mQuery = catalogueRetain.searchQuery;
                setSearchResultTitle(catalogueRetain.searchQuery);
            }
            if (catalogueRetain.searchRunningQuery != null) {
                mSearchRunningQuery = catalogueRetain.searchRunningQuery;
            }
            if (catalogueRetain.preferedListStyle != -1) {
                mPreferedListStyle = catalogueRetain.preferedListStyle;
            }
        }

        // if we opened search intent via Google search suggestions or Uri
        if (getIntent().getDataString() != null || "com.google.android.gms.actions.SEARCH_ACTION".equals(getIntent().getAction())) {
            // A data URI intent is rewritten into ACTION_SEARCH with the data string as the QUERY
            // extra, so handleIntent reads both kinds from the same extra.
            if (!"com.google.android.gms.actions.SEARCH_ACTION".equals(getIntent().getAction())) {
                getIntent().setAction(Intent.ACTION_SEARCH);
                getIntent().putExtra(SearchManager.QUERY, getIntent().getDataString());
            }

            // handle the intent after a short delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later unless onPause removed it first; onResume also calls
                    // handleIntent, and once one call has opened the query, the
                    // mSearchRunningQuery check stops the other from opening it again.
                    handleIntent(getIntent());
                }
            }, 500);
        }

        // Runs after the retained state is read, so a tab chosen before a rotation wins over the
        // stored preference.
        initSearchTabs();
    }

    /**
     * Maps a list style to a tab: 1 to episodes (0), 2 to series (1), 4 to subscribed (2), 3 to
     * topics (3). For example a retained style of 4 selects the subscribed tab, and
     * refreshTabsTitles(-2) then writes all four titles.
     */
    private void initSearchTabs() {
        int listStyle;
        if (mPreferedListStyle == -1) {
            listStyle = PrefUtils.getPrefCatalogueChannelListStyle(this);
        } else {
            listStyle = mPreferedListStyle;
        }

        switch (listStyle) {
            case 3:
                mSelectedTab = 3;
                break;
            case 1:
                mSelectedTab = 0;
                break;
            case 2:
                mSelectedTab = 1;
                break;
            case 4:
                mSelectedTab = 2;
                break;
            // Any other style leaves mSelectedTab unchanged, which is 0 on a new activity.
            default:
                break;
        }
        selectTab(mSelectedTab);
        refreshTabsTitles(-2);
    }

    /**
     * Shows the no-results screen only when online, with no error view, and with episodes, series
     * and topics all empty.
     */
    @Override
    protected void evaluateSearchResult() {
        boolean emptyResultEpisodes = false;
        boolean emptyResultSeries = false;
        boolean emptyResultTopics = false;
        boolean emptyResultSubchannels = false;
        boolean noNetwork = false;
        boolean errorViewVisible = false;

        // An unloaded episode or series list counts as not empty, so nothing is shown until both
        // have loaded.
        if (mEpisodesSeriesTopicsListView.isEpisodesLoaded()) {
            emptyResultEpisodes = !mEpisodesSeriesTopicsListView.containsEpisodes();
        }
        if (mEpisodesSeriesTopicsListView.isSeriesLoaded()) {
            emptyResultSeries = !mEpisodesSeriesTopicsListView.containsSeries();
        }

        // Topics are judged by content alone, with no loaded check.
        emptyResultTopics = !mEpisodesSeriesTopicsListView.containsTopics();

        if (mSubscribedToSeriesCarouselView.isSeriesLoaded() && mSubscribedToSeriesCarouselView.getCarouselSeries() != null) {
            emptyResultSubchannels = mSubscribedToSeriesCarouselView.getCarouselSeries().isEmpty();
        }

        if (!DeviceAndNetworkUtils.isOnline(this)) {
            noNetwork = true;
        }

        if (mEpisodesSeriesTopicsListView.isErrorViewVisible()) {
            errorViewVisible = true;
        }

        // The no-results view is shown and the empty-search event sent only when online, with no
        // error view, and episodes, series and topics are all empty.
        if (emptyResultEpisodes && emptyResultSeries && emptyResultTopics && !noNetwork && !errorViewVisible) {
            mNoSearchResult.setVisibility(View.VISIBLE);
            FA.emptySearch(this, mQuery);
        }

    }

    /**
     * mIsSearch is set before super.onCreate, and afterViews runs only after super has set up the
     * views it touches.
     */
    @Override
    public void onCreate(Bundle bundle) {

        mIsSearch = true;

        super.onCreate(bundle);
        Alog.v(TAG, "onCreate: called");

        DeviceAndNetworkUtils.hideKeyboard(getWindow());

        // Inactive tabs use the same white at half alpha.
        mActiveTabColor = getResources().getColor(R.color.white);
        mInactiveTabColor = ColorUtils.adjustAlpha(mActiveTabColor, 0.5f);

        mToolbarContainer.setVisibility(View.GONE);
        if (mTrendingSeriesCarouselView != null) {
            mTrendingSeriesCarouselView.setVisibility(View.GONE);
        }
        afterViews();

        // Written after afterViews read the old value, so the next launch without retained state
        // starts on the series tab.
        PrefUtils.setPrefCatalogueChannelListStyle(this, 2);

        // Starts the history load; onLoadFinished builds the list from it.
        getSupportLoaderManager().initLoader(LOADER_SEARCH_HISTORY, null, this);
    }

    /**
     * Keeps the presenters and query state across a configuration change; afterViews reads them
     * back.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        final CatalogueRetain catalogueRetain = new CatalogueRetain();
        catalogueRetain.presenter = getCataloguePresenter();
        catalogueRetain.countriesPresenter = getCountriesPresenter();
        catalogueRetain.searchQuery = mQuery;
        catalogueRetain.searchRunningQuery = mSearchRunningQuery;
        catalogueRetain.preferedListStyle = mPreferedListStyle;
        return catalogueRetain;
    }

    /**
     * Takes the query from ACTION_SEARCH or the Google search action; for any other action mQuery
     * keeps its current value and the checks below run against it. It opens only a non-empty query
     * that differs from mSearchRunningQuery and from the slug of the channel currently shown.
     */
    private void handleIntent(Intent intent) {
        Alog.v(TAG, "handleIntent: called");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
        } else if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            mQuery = intent.getStringExtra(SearchManager.QUERY);
        }

        // do not open the channel with the same search query or channel slug
        if (mQuery != null && !mQuery.isEmpty() && !mQuery.equals(mSearchRunningQuery) &&
                (getCataloguePresenter().currentPage() == null || !getCataloguePresenter().currentPage().getChannel().channel.slug.equals(mQuery))) {
            // The term is saved before opening, and the menu is invalidated before
            // mSearchRunningQuery is updated.
            saveQuery(mQuery);
            Alog.v(TAG, "handleIntent: supportInvalidateOptionsMenu 3");
            Alog.addLogMessage(TAG, "handleIntent(): supportInvalidateOptionsMenu()");
            supportInvalidateOptionsMenu();
            mSearchRunningQuery = mQuery;
            openSearchChannel(mQuery, false);
        }
    }

    /**
     * setIntent makes the onResume that follows handle the new intent rather than the old one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Alog.v(TAG, "onNewIntent: called");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            // The dropdown is anchored to the languages menu item's own view.
            case R.id.menu_languages:
                View viewForLanguagesDropdown = findViewById(R.id.menu_languages);
                showLanguages(getApplicationContext(), viewForLanguagesDropdown, true);
                consumed = true;
                break;
        }

        // If the event was not handled by this activity, let the parent did it
        if (consumed)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the search menu, links the SearchView to this activity's searchable config, expands
     * it with focus on start, then strips the plate background and moves the edit frame 8 dp
     * toward the start edge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.searchable2, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchMenu = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenu);

        if (LanguagesHelper.isCurrentLanguageRtlAndSupported(this)) {
            mSearchView.setTextDirection(View.TEXT_DIRECTION_RTL);
            mSearchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        // getSearchableInfo returns the searchable config for this activity's component.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
        mSearchView.setSearchableInfo(searchableInfo);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // expand actionbar and focus on search field on start
        mSearchMenu.expandActionView();
        mSearchView.setIconified(false);

        // hide search plate background and remove padding
        View searchPlate = mSearchView.findViewById(R.id.search_plate);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            searchPlate.setBackground(null);
        } else {
            //noinspection deprecation
            searchPlate.setBackgroundDrawable(null);
        }

        final View mEditSearch = mSearchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams paramsMEditSearch = (LinearLayout.LayoutParams) mEditSearch.getLayoutParams();
        // The margin shrinks by 8 dp; at density 2, v8dp is 16 px, so a 0 px margin becomes -16
        // px.
        paramsMEditSearch.leftMargin = paramsMEditSearch.leftMargin - v8dp;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mEditSearch.setPaddingRelative(
                    mEditSearch.getPaddingStart() - v8dp, mEditSearch.getPaddingTop(),
                    mEditSearch.getPaddingEnd(), mEditSearch.getPaddingBottom());
            // On API 17 and up the start margin is set too, so the shift also applies in
            // right-to-left layouts.
            paramsMEditSearch.setMarginStart(paramsMEditSearch.leftMargin);
        } else {
            //noinspection deprecation
            mEditSearch.setPadding(
                    mEditSearch.getPaddingStart() - v8dp, mEditSearch.getPaddingTop(),
                    mEditSearch.getPaddingEnd(), mEditSearch.getPaddingBottom());
        }
        mEditSearch.setLayoutParams(paramsMEditSearch);

        return true;
    }

    /**
     * Runs on every menu rebuild and sets the listeners, icon and query text again each time.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Collapsing the search action view finishes the activity.
        MenuItemCompat.setOnActionExpandListener(mSearchMenu, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                finish();
                return false;
            }
        });

        // Removes the magnifier icon inside the field.
        ImageView magImage = ((ImageView) mSearchView.findViewById(R.id.search_mag_icon));
        magImage.setImageDrawable(null);
        mSearchView.setIconifiedByDefault(false);

        mLanguagesGlobeIcon = menu.findItem(R.id.menu_languages);

        // The globe shows only after languages have loaded; the CatalogueLanguagesLoaded event
        // turns it on and rebuilds the menu.
        if (mLanguagesLoaded) {
            mLanguagesGlobeIcon.setVisible(true);
        } else {
            mLanguagesGlobeIcon.setVisible(false);
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (!TextUtils.isEmpty(s)) {
                    openSearchChannel(s, false);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Clears every pending callback, both the typed search and the delayed history
                // save. Typing "jazz" quickly posts four runnables, but only the one for "jazz"
                // survives to run 600 ms after the last key.
                mSearchHandler.removeCallbacksAndMessages(null);
                if (!s.isEmpty()) {
                    mSearchHandler.postDelayed(new SearchRunnable(s), TYPING_THRESHOLD_MILLIS);
                    mQuery = s;
                } else {
                    // Empty text goes back to the history view and clears mSearchRunningQuery, so
                    // the same query can be opened again later.
                    showSearchHistoryList();
                    mSearchRunningQuery = null;
                    mQuery = null;
                    mSubChannelsView.hideSubchannels();
                    mLanguagesGlobeIcon.setVisible(false);

                }
                return false;
            }
        });

        // A data URI puts its text into the field and turns the intent into ACTION_SEARCH for
        // handleIntent; otherwise the field shows mQuery.
        if (getIntent() != null && getIntent().getDataString() != null) {
            getIntent().setAction(Intent.ACTION_SEARCH);
            getIntent().putExtra(SearchManager.QUERY, getIntent().getDataString());
            Alog.v(TAG, "onPrepareOptionsMenu: searchView setQuery getDataString: " + getIntent().getDataString());
            mSearchView.setQuery(getIntent().getDataString(), false);
        } else {
            Alog.v(TAG, "onPrepareOptionsMenu: searchView setQuery mQuery: " + mQuery);
            mSearchView.setQuery(mQuery, false);
        }

        mSearchView.setIconified(false);

        // When the field already holds text, focus and keyboard are dropped so the results stay in
        // view.
        if (!TextUtils.isEmpty(mSearchView.getQuery())) {
            Alog.v(TAG, "onPrepareOptionsMenu: hide keyboard, clear focus");
            mSearchView.clearFocus();
            DeviceAndNetworkUtils.hideKeyboard(getWindow());
        }

        return true;
    }

    /**
     * Called on every resume; the duplicate checks in handleIntent keep a resume from reopening
     * the same query.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handleIntent(getIntent());
    }

    /**
     * Clears only the delayed intent handling; the typed-search handler is left as is.
     */
    @Override
    protected void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a root view (no page, the subscribed carousel or the history list) finishes the
        // activity while the player isn't fullscreen; otherwise the presenter gets a chance to
        // step back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mPlayerFragment == null || !mPlayerFragment.isFullscreen())) {
            if (mPresenter.currentPage() == null
                    || mPresenter.currentPage().getChannelStyle().showSubscribedToCarousel
                    || mPresenter.currentPage().getChannelStyle().showSearchHistoryList) {
                finish();
                return true;
            } else {
                // If the presenter does not consume the key, it falls through to the default
                // handling.
                boolean consumed = mPresenter.back();
                if (consumed) {
                    return consumed;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the globe at once when the menu already exists, then rebuilds the menu so
     * onPrepareOptionsMenu sets the same visibility.
     */
    public void onEvent(Events.CatalogueLanguagesLoaded event) {
        Alog.v(TAG, "onEvent: CatalogueLanguagesLoaded: supportInvalidateOptionsMenu()");
        if (mLanguagesGlobeIcon != null) {
            mLanguagesGlobeIcon.setVisible(true);
        }

        Alog.addLogMessage(TAG, "onEvent(): CatalogueLanguagesLoaded: supportInvalidateOptionsMenu()");
        supportInvalidateOptionsMenu();
    }

    // search related
    public void onEvent(Events.SearchEpisodesLoaded event) {
        // This count starts at -1 from openSearchChannel and is replaced here by the loaded size.
        mSearchEpisodesCount = event.getSize();
        mSearchEpisodesLoadedAll = event.isAllLoaded();
        // do not leave a negative number of episodes
        if (mSearchEpisodesCount < 0) {
            mSearchEpisodesCount = 0;
        }
        refreshTabsTitles(0);
    }

    /**
     * -2 refreshes all four titles, 0 to 3 refresh one tab, and any other value does nothing.
     */
    private void refreshTabsTitles(int tab) {
        switch (tab) {
            case -2:
                mTabTopicsTitle.setText(getPageTitle(3));
                mTabSubscribedTitle.setText(getPageTitle(2));
                mTabSeriesTitle.setText(getPageTitle(1));
                mTabEpisodesTitle.setText(getPageTitle(0));
                break;
            case 0:
                mTabEpisodesTitle.setText(getPageTitle(0));
                break;
            case 1:
                mTabSeriesTitle.setText(getPageTitle(1));
                break;
            case 2:
                mTabSubscribedTitle.setText(getPageTitle(2));
                break;
            case 3:
                mTabTopicsTitle.setText(getPageTitle(3));
                break;
        }
    }

    /**
     * Builds a tab label from the plural resource for that tab, with the count filled into its
     * "count" placeholder; any position other than 0 to 3 returns null.
     */
    private CharSequence getPageTitle(int position) {

        // Offline, the topic, series and episode counts are set to 0 on the fields themselves,
        // before the negative check, so offline tabs never show a blank count. The subscribed
        // count is left as is.
        if (!DeviceAndNetworkUtils.isOnline(this)) {
            mSearchTopicsCount = 0;
            mSearchSeriesCount = 0;
            mSearchEpisodesCount = 0;
        }

        switch (position) {
            case 3:
                // A negative count means the search is still loading, so the placeholder is left
                // blank.
                if (mSearchTopicsCount < 0) {
                    return Phrase.from(getResources().getQuantityString(R.plurals.search_tab_topics, mSearchTopicsCount))
                            .put("count", "")
                            .format();
                }
                int searchTopicsCounter;
                // Counts are capped at 99 for display.
                if (mSearchTopicsCount >= 99) {
                    searchTopicsCounter = 99;
                } else {
                    searchTopicsCounter = mSearchTopicsCount;
                }
                String searchTopicsCounterString;
                // A full load shows the exact count, with "+" added at the cap. A partial load
                // with results always gets "+": 45 loaded of more gives "45+", 120 gives "99+",
                // and 0 stays "0".
                if (mSearchTopicsLoadedAll) {
                    searchTopicsCounterString = String.valueOf(searchTopicsCounter);
                    if (searchTopicsCounter == 99) {
                        searchTopicsCounterString += "+";
                    }
                } else if (mSearchTopicsCount > 0) {
                    searchTopicsCounterString = String.valueOf(searchTopicsCounter) + "+";
                } else {
                    searchTopicsCounterString = String.valueOf(searchTopicsCounter);
                }
                return Phrase.from(getResources().getQuantityString(R.plurals.search_tab_topics, searchTopicsCounter))
                        .put("count", searchTopicsCounterString)
                        .format();
            case 2:
                // Subscribed results carry no loaded-all flag, so "+" appears only at the 99 cap.
                if (mSearchSubscribedCount < 0) {
                    return Phrase.from(getResources().getQuantityString(R.plurals.search_tab_subscribed, mSearchSubscribedCount))
                            .put("count", "")
                            .format();
                }
                int searchSubscribedCounter;
                if (mSearchSubscribedCount >= 99) {
                    searchSubscribedCounter = 99;
                } else {
                    searchSubscribedCounter = mSearchSubscribedCount;
                }
                // The number is formatted into the string first and the suffix added afterwards.
                String searchSubscribedTitle = Phrase.from(getResources().getQuantityString(R.plurals.search_tab_subscribed, searchSubscribedCounter))
                        .put("count", searchSubscribedCounter)
                        .format().toString();
                // replaceFirst changes the first "99" in the formatted label to "99+".
                if (searchSubscribedCounter == 99) {
                    return searchSubscribedTitle.replaceFirst("99", "99+");
                } else {
                    return searchSubscribedTitle;
                }
            case 1:
                if (mSearchSeriesCount < 0) {
                    return Phrase.from(getResources().getQuantityString(R.plurals.search_tab_series, mSearchSeriesCount))
                            .put("count", "")
                            .format();
                }
                int searchSeriesCounter;
                if (mSearchSeriesCount >= 99) {
                    searchSeriesCounter = 99;
                } else {
                    searchSeriesCounter = mSearchSeriesCount;
                }
                String searchSeriesCounterString;
                if (mSearchSeriesLoadedAll) {
                    searchSeriesCounterString = String.valueOf(searchSeriesCounter);
                    if (searchSeriesCounter == 99) {
                        searchSeriesCounterString += "+";
                    }
                } else if (mSearchSeriesCount > 0) {
                    searchSeriesCounterString = String.valueOf(searchSeriesCounter) + "+";
                } else {
                    searchSeriesCounterString = String.valueOf(searchSeriesCounter);
                }
                return Phrase.from(getResources().getQuantityString(R.plurals.search_tab_series, searchSeriesCounter))
                        .put("count", searchSeriesCounterString)
                        .format();
            case 0:
                if (mSearchEpisodesCount < 0) {
                    return Phrase.from(getResources().getQuantityString(R.plurals.search_tab_episodes, mSearchEpisodesCount))
                            .put("count", "")
                            .format();
                }
                int searchEpisodesCounter;
                if (mSearchEpisodesCount >= 99) {
                    searchEpisodesCounter = 99;
                } else {
                    searchEpisodesCounter = mSearchEpisodesCount;
                }

                String searchEpisodesCounterString;
                if (mSearchEpisodesLoadedAll) {
                    searchEpisodesCounterString = String.valueOf(searchEpisodesCounter);
                    if (searchEpisodesCounter == 99) {
                        searchEpisodesCounterString += "+";
                    }
                } else if (mSearchEpisodesCount > 0) {
                    searchEpisodesCounterString = String.valueOf(searchEpisodesCounter) + "+";
                } else {
                    searchEpisodesCounterString = String.valueOf(searchEpisodesCounter);
                }
                return Phrase.from(getResources().getQuantityString(R.plurals.search_tab_episodes, searchEpisodesCounter))
                        .put("count", searchEpisodesCounterString)
                        .format();
        }

        return null;
    }

    // search related
    public void onEvent(Events.SearchSeriesLoaded event) {
        // Negative sizes are clamped to 0 before the title refresh.
        mSearchSeriesCount = event.getSize();
        mSearchSeriesLoadedAll = event.isAllLoaded();
        // do not leave a negative number of series
        if (mSearchSeriesCount < 0) {
            mSearchSeriesCount = 0;
        }
        refreshTabsTitles(1);

        // If series was the preferred tab but has no results while episodes has some, the view
        // switches to episodes, and selectTab then records style 1.
        if (mPreferedListStyle == 2) {
            if (mSearchSeriesCount <= 0) {
                if (mSearchEpisodesCount > 0) {
                    mSelectedTab = 0;
                    selectTab(mSelectedTab);
                }
            }
        }
    }

    /**
     * Offline with subscribed results, the view switches to the subscribed tab.
     */
    public void onEvent(Events.SearchSubscribedSeriesLoaded event) {
        mSearchSubscribedCount = event.getSize();
        // do not leave a negative number of series
        if (mSearchSubscribedCount < 0) {
            mSearchSubscribedCount = 0;
        }
        refreshTabsTitles(2);

        // offline mode
        if (!DeviceAndNetworkUtils.isOnline(this)) {
            if (mSearchSubscribedCount > 0) {
                mSelectedTab = 2;
                selectTab(mSelectedTab);
            }
        }
    }

    // search related
    public void onEvent(Events.SearchTopicsLoaded event) {
        // Same clamp and single-title refresh as the other result events.
        mSearchTopicsCount = event.getSize();
        mSearchTopicsLoadedAll = event.isAllLoaded();
        // do not leave a negative number of topics
        if (mSearchTopicsCount < 0) {
            mSearchTopicsCount = 0;
        }
        refreshTabsTitles(3);
    }

    /**
     * When the keyboard hides, the field text is opened as a full (non-autocomplete) search. There
     * is no comparison with mSearchRunningQuery here, so a query already opened by autocomplete is
     * opened again.
     */
    public void onEventMainThread(Events.OnKeyboardVisibilityChangedEvent event) {
        if (!event.keyboardVisible) {
            mQuery = mSearchView.getQuery().toString();
            Alog.v(TAG, "onEventMainThread: OnKeyboardVisibilityChangedEvent search: " + mQuery);

            if (!TextUtils.isEmpty(mQuery)) {
                mSearchRunningQuery = mQuery;
                openSearchChannel(mQuery, false);
            }
        }
    }


    /**
     * Case-insensitive linear scan of the list; saveQuery uses it to choose between update and
     * insert.
     */
    private boolean containsIgnoreCase(List<String> list, String soughtFor) {
        for (String current : list) {
            if (current.equalsIgnoreCase(soughtFor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the launch intent; goBack is stored under EXTRAS_UP_ACTION_RETURN_TO_CREATOR along
     * with a fixed channel style extra of 5.
     */
    public static Intent newInstance(Context context, boolean goBack) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", goBack);
        intent.putExtra("CATALOGUE_CHANNEL_STYLE", 5);
        return intent;
    }

    /**
     * Hides the no-results screen and switches the channel style to the history-only view.
     */
    private void showSearchHistoryList() {
        mNoSearchResult.setVisibility(View.GONE);
        setChannelStyle(ChannelPage.newShowOnlySearchHistoryStyle());
    }

    /**
     * The title shows the raw query, while the presenter and analytics receive the double-encoded
     * form. All four counts reset to -1 so the tabs show blank counts until the load events
     * arrive, and autocomplete opens send no search event.
     */
    protected void openSearchChannel(String query, boolean autoComplete) {
        mNoSearchResult.setVisibility(View.GONE);
        SearchCataloguePresenter presenter = (SearchCataloguePresenter) mPresenter;
        setSearchResultTitle(query);

        query = SearchUtils.doubleEncodeQuery(query);

        presenter.setAutoComplete(autoComplete);

        mSearchSeriesCount = -1;
        mSearchEpisodesCount = -1;
        mSearchTopicsCount = -1;
        mSearchSubscribedCount = -1;
        mSearchEpisodesLoadedAll = false;
        mSearchSeriesLoadedAll = false;
        mSearchTopicsLoadedAll = false;


        mEpisodesSeriesTopicsListView.restartLoading();
        presenter.openSearchChannel(getBaseContext(), query, autoComplete);
        // Only full searches are reported; autocomplete opens are not.
        if (!autoComplete) {
            FA.search(this, query);
        }
        mIsOpeningSearchChannel = false;
    }

    /**
     * The language tooltip is skipped for autocomplete result channels.
     */
    @Override
    public void setChannel(CatalogueChannel channel) {
        super.setChannel(channel);
        Alog.v(TAG, "setChannel: setChannel, mQuery: " + mQuery + " searchQuery: " + channel.searchQuery);
        if (!channel.searchAutocomplete) { // don't try to show the language tooltip on loading search auto-complete channel
            showLanguageChangeTooltip();
        }
    }

    private void showLanguageChangeTooltip() {
        TooltipsManager.getInstance(getBaseContext()).showSearchChangeLanguageTooltip(findViewById(R.id.menu_languages));
    }

    /**
     * Runs once typing has paused for TYPING_THRESHOLD_MILLIS. Typing "rock" and stopping opens an
     * autocomplete search at 600 ms and saves "rock" to history at 2600 ms, unless a new keystroke
     * clears the handler first.
     */
    class SearchRunnable implements Runnable {

        private String query;

        public SearchRunnable(String query) {
            this.query = query;
        }

        @Override
        public void run() {

            // A query that is already running opens nothing and schedules no history save.
            if (query.equals(mSearchRunningQuery)) {
                return;
            }

            // The save goes on the same handler, so further typing within two seconds cancels it
            // and only settled terms reach history.
            mSearchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!query.isEmpty()) {

                        saveQuery(query);
                    }
                }
            }, 2000);

            if (!TextUtils.isEmpty(query)) {
                mSearchRunningQuery = query;
                mQuery = query;

                // The flag suppresses menu rebuilds for the duration of openSearchChannel, which
                // clears it again.
                mIsOpeningSearchChannel = true;
                openSearchChannel(query, true);
            }

        }
    }

    /**
     * A rebuild reruns onPrepareOptionsMenu, which sets the field text again, so the rebuild is
     * skipped in two cases: when mQuery already matches the field text, or while a search channel
     * is being opened.
     */
    @Override
    public void supportInvalidateOptionsMenu() {
        CharSequence queryInSearchView = null;
        if (mSearchView != null) {
            queryInSearchView = mSearchView.getQuery();
        }

        Alog.v(TAG, "supportInvalidateOptionsMenu: showTooltip supportInvalidateOptionsMenu query in searchview: " + queryInSearchView + " mQuery: " + mQuery + " mIsOpeningSearchChannel: " + mIsOpeningSearchChannel);
        if (mQuery != null && queryInSearchView != null) {
            if (mQuery.equals(queryInSearchView.toString())) {
                Alog.addLogMessage(TAG, "supportInvalidateOptionsMenu(): skip");
                return;
            }
        }

        if (!mIsOpeningSearchChannel) {
            Alog.addLogMessage(TAG, "supportInvalidateOptionsMenu(): super()");
            super.supportInvalidateOptionsMenu();
        } else {
            Alog.addLogMessage(TAG, "supportInvalidateOptionsMenu(): skip");
        }
    }

    /**
     * Stores the terms for saveQuery, then shows either the list or the no-recent message; a null
     * or empty list shows the message.
     */
    private void setupSearchHistoryList(List<String> searchHistoryTerms) {

        mSearchHistoryTerms = searchHistoryTerms;

        mSearchHistoryList.setDividerHeight(0);
        if (searchHistoryTerms == null || searchHistoryTerms.isEmpty()) {
            mSearchHistoryList.setVisibility(View.GONE);
            mNoRecentSearchHistoryMessage.setVisibility(View.VISIBLE);
        } else {
            mSearchHistoryList.setVisibility(View.VISIBLE);
            mNoRecentSearchHistoryMessage.setVisibility(View.GONE);

            SearchHistoryAdapter adapter = new SearchHistoryAdapter(this, R.layout.search_history_list_item, searchHistoryTerms);
            // Choosing a row opens a full search, fills the field and saves the term, which moves
            // it to the top by refreshing its updated time.
            adapter.setOnSearchHistoryItemSelectedListener(new OnSearchHistoryItemSelectedListener() {
                @Override
                public void onSearchHistoryItemSelected(String query) {
                    mIsOpeningSearchChannel = true;
                    openSearchChannel(query, false);
                    mQuery = query;
                    // mSearchRunningQuery is set before setQuery, so the text change that setQuery
                    // fires ends in a SearchRunnable that matches the running query and does
                    // nothing.
                    mSearchRunningQuery = query;

                    // show search to continue editing
                    if (mSearchMenu != null) {
                        mSearchMenu.expandActionView();
                    }
                    mSearchView.setQuery(query, false);
                    mSearchView.clearFocus();

                    saveQuery(query);
                }
            });
            // The edit action only loads the term into a focused field for more typing; it opens
            // no search.
            adapter.setOnSearchEditQueryListener(new OnSearchEditQueryListener() {
                @Override
                public void onSearchEditQuery(String query) {
                    // show search to continue editing
                    mSearchView.setIconified(false);
                    mSearchView.requestFocus();

                    // Setting mSearchRunningQuery here means the unchanged term is not searched
                    // when setQuery fires the text listener; any further edit is searched.
                    mQuery = query;
                    mSearchRunningQuery = query;
                    mSearchView.setQuery(query, false);
                }
            });
            mSearchHistoryList.setAdapter(adapter);
        }
    }

    /**
     * Only the history id gets a loader; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_SEARCH_HISTORY:
                // Sorting by updated time, then by timestamp, newest first, puts recently used
                // terms on top.
                loader = new CursorLoader(this, ApiContract.SearchHistory.getSearchHistoryUri(),
                        new String[]{"search_history_search_query"},
                        null,
                        null,
                        "search_history_search_updated DESC, search_history_search_timestamp DESC");
                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_SEARCH_HISTORY:

                List<String> terms = new ArrayList<String>();

                // A null or empty cursor gives an empty list, which shows the no-recent message.
                if (data != null && data.moveToFirst()) {
                    while (!data.isAfterLast()) {
                        terms.add(data.getString(0));
                        data.moveToNext();
                    }
                }

                setupSearchHistoryList(terms);

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Saves the trimmed term with the current time as its updated value; a null query does
     * nothing.
     */
    private void saveQuery(String query) {

        if (query != null) {

            query = query.trim();

            ContentValues searchQuery = new ContentValues();
            searchQuery.put("search_history_search_query", query);
            searchQuery.put("search_history_search_updated", System.currentTimeMillis());
            // A term already in the loaded list (case-insensitive) updates its matching rows with
            // a LIKE match instead of adding a duplicate.
            if (mSearchHistoryTerms != null && containsIgnoreCase(mSearchHistoryTerms, query)) {
                StringBuilder where = new StringBuilder();
                where.append("search_history_search_query");
                where.append(" LIKE ? ");
                DatabaseOperationHandler.getInstance(this).startUpdate(0, null, ApiContract.SearchHistory.getSearchHistoryUri(), searchQuery, where.toString(), new String[]{query});
            } else {
                DatabaseOperationHandler.getInstance(this).startInsert(0, null, ApiContract.SearchHistory.getSearchHistoryUri(), searchQuery);
            }

            // delete terms over the limit
            String deleteWhere = "search_history_search_updated IN ( SELECT search_history_search_updated"
                        + " FROM search_history ORDER BY search_history_search_updated"
                        + " DESC LIMIT -1 OFFSET 20 )";
            // In SQLite, LIMIT -1 OFFSET 20 selects every row after the 20 newest by updated time,
            // so the 21st distinct term pushes the oldest out.
            DatabaseOperationHandler.getInstance(this).startDelete(0, null, ApiContract.SearchHistory.getSearchHistoryUri(), deleteWhere, null);
        }
    }

    /**
     * Styles the chosen tab, shows its list and records its list style (tab 0 to 1, 1 to 2, 2 to
     * 4, 3 to 3), the reverse of the mapping in initSearchTabs, so the choice survives rotation.
     */
    private void selectTab(int tab) {
        setActiveTab(tab);
        switch (tab) {
            case 0:
                showSearchEpisodes();
                mPreferedListStyle = 1;
                break;
            case 1:
                showSearchSeries();
                mPreferedListStyle = 2;
                break;
            case 2:
                showSearchSubscribedSeries();
                mPreferedListStyle = 4;
                break;
            case 3:
                showSearchTopics();
                mPreferedListStyle = 3;
                break;
            default:
                // fall back to the stored list style
                mPreferedListStyle = PrefUtils.getPrefCatalogueChannelListStyle(this);
                break;
        }
        // Refreshes the empty screen after every tab change.
        mEpisodesSeriesTopicsListView.refreshEmptyScreen();
    }

    /**
     * The selected tab gets bold type and full white, the others regular type and half-alpha
     * white; any other value changes nothing.
     */
    private void setActiveTab(int tab) {
        switch (tab) {
            case 0:
                mTabTopicsTitle.setTypeface(mRobotoRegular);
                mTabSubscribedTitle.setTypeface(mRobotoRegular);
                mTabSeriesTitle.setTypeface(mRobotoRegular);
                mTabEpisodesTitle.setTypeface(mRobotoBold);

                mTabTopicsTitle.setTextColor(mInactiveTabColor);
                mTabSubscribedTitle.setTextColor(mInactiveTabColor);
                mTabSeriesTitle.setTextColor(mInactiveTabColor);
                mTabEpisodesTitle.setTextColor(mActiveTabColor);
                break;
            case 1:
                mTabTopicsTitle.setTypeface(mRobotoRegular);
                mTabSubscribedTitle.setTypeface(mRobotoRegular);
                mTabSeriesTitle.setTypeface(mRobotoBold);
                mTabEpisodesTitle.setTypeface(mRobotoRegular);

                mTabTopicsTitle.setTextColor(mInactiveTabColor);
                mTabSubscribedTitle.setTextColor(mInactiveTabColor);
                mTabSeriesTitle.setTextColor(mActiveTabColor);
                mTabEpisodesTitle.setTextColor(mInactiveTabColor);
                break;
            case 2:
                mTabTopicsTitle.setTypeface(mRobotoRegular);
                mTabSubscribedTitle.setTypeface(mRobotoBold);
                mTabSeriesTitle.setTypeface(mRobotoRegular);
                mTabEpisodesTitle.setTypeface(mRobotoRegular);

                mTabTopicsTitle.setTextColor(mInactiveTabColor);
                mTabSubscribedTitle.setTextColor(mActiveTabColor);
                mTabSeriesTitle.setTextColor(mInactiveTabColor);
                mTabEpisodesTitle.setTextColor(mInactiveTabColor);
                break;
            case 3:
                mTabTopicsTitle.setTypeface(mRobotoBold);
                mTabSubscribedTitle.setTypeface(mRobotoRegular);
                mTabSeriesTitle.setTypeface(mRobotoRegular);
                mTabEpisodesTitle.setTypeface(mRobotoRegular);

                mTabTopicsTitle.setTextColor(mActiveTabColor);
                mTabSubscribedTitle.setTextColor(mInactiveTabColor);
                mTabSeriesTitle.setTextColor(mInactiveTabColor);
                mTabEpisodesTitle.setTextColor(mInactiveTabColor);
                break;
        }
    }

    /**
     * Bound to the tab container by the view binder; selects the tab, then scrolls the tab strip.
     */
    @OnClick(R.id.tab_topics)
    void selectTopics() {
        selectTab(3);
        scrollToTab(mTabTopicsTitle, 3);
    }

    @OnClick(R.id.tab_subscribed)
    void selectSubscribed() {
        selectTab(2);
        scrollToTab(mTabSubscribedTitle, 2);
    }

    @OnClick(R.id.tab_series)
    void selectSeries() {
        selectTab(1);
        scrollToTab(mTabSeriesTitle, 1);
    }

    @OnClick(R.id.tab_episodes)
    void selectEpisodes() {
        selectTab(0);
        scrollToTab(mTabEpisodesTitle, 0);
    }

    /**
     * Only the outer tabs move the strip: episodes scrolls to the start and topics scrolls to the
     * right edge of its title. The middle tabs leave the scroll position as it is.
     */
    private void scrollToTab(View title, int position) {
        if (position == 0) {
            mSearchTabs.smoothScrollTo(0, 0);
        } else if (position == 3) {
            mSearchTabs.smoothScrollTo(title.getRight(), 0);
        }
    }

}
