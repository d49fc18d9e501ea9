/*
 * Runs the app's main screen: a flip-capable view pager whose adapter is swapped between the
 * shows, downloads and history sections, picked from a side drawer or, when ABTesting.newUI is on,
 * from a bottom navigation bar. MainPresenter pushes categories, playlists and favorites back
 * through the MainView callbacks. These fill horizontal pill bars whose taps post EventBus events
 * to the fragments and highlight the pill through setActiveTab. The chosen section lives in
 * mNavigationDrawerSelectedItem and, with the shows tab index, in shared preferences, which are
 * read again on start and by onPrepareOptionsMenu. onCreate must bind views before afterViews
 * builds the pager.
 */
package fm.player.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.analytics.AnalyticsUtils;
import fm.player.analytics.FA;
import fm.player.analytics.GAUtils;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.common.ChannelUtils;
import fm.player.data.common.DataUtils;
import fm.player.data.common.TeslaUnreadHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Favorite;
import fm.player.data.io.models.FavoritesWrapper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.permissions.PermissionUtil;
import fm.player.playback.PlaybackHelper;
import fm.player.premium.Features;
import fm.player.ui.adapters.EpisodesMultiSelectionAdapter;
import fm.player.ui.adapters.ListNavigationAdapter;
import fm.player.ui.adapters.MainAdapter;
import fm.player.ui.adapters.MainAdapterDownloads;
import fm.player.ui.adapters.MainFragmentsAdapter;
import fm.player.ui.customviews.BottomNavigationView;
import fm.player.ui.customviews.FlipFragmentStatePagerAdapter;
import fm.player.ui.customviews.FlipViewPager;
import fm.player.ui.customviews.SlidingTabLayout;
import fm.player.ui.drawable.DownloadedOnlyIconDrawable;
import fm.player.ui.drawable.DrawerArrowDrawable;
import fm.player.ui.fragments.EpisodesSeriesFragment;
import fm.player.ui.fragments.dialog.SortOrderEpisodesDialogFragment;
import fm.player.ui.fragments.dialog.SortOrderSeriesDialogFragment;
import fm.player.ui.player.MainView;
import fm.player.ui.presenters.MainPresenter;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.connection.ChannelSettingsActivity;
import fm.player.ui.settings.display.DisplaySettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.themes.ThemeEditorActivity;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.TooltipsManager;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.FileUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.StringUtils;
import fm.player.utils.Typefaces;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity that also acts as the presenter's view, the pager's page listener, the episodes
 * scroll listener and the owner of the shared multi-selection adapter handed to fragments.
 */
public class MainActivity extends CastActivity implements EpisodesMultiSelectionAdapter.EpisodesMultiSelectionInterface,
        FlipViewPager.OnPageChangeListener, EpisodesSeriesFragment.EpisodesSeriesScrollListener,
        MainView {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Section ids held in mNavigationDrawerSelectedItem and saved under
     * PREF_LAST_SELECTED_NAVIGATION_DRAWER_ITEM_KEY, so changing a value changes what a stored
     * preference restores; the settings tab is only selected in the new UI.
     */
    private static final int NAVIGATION_DRAWER_SHOWS = 0;
    private static final int NAVIGATION_DRAWER_DOWNLOADS = 1;
    private static final int NAVIGATION_DRAWER_HISTORY = 2;
    private static final int NAVIGATION_DRAWER_SETTINGS_TAB = 3;

    /**
     * Shows tab ids are the MainAdapter page positions and the values stored in
     * PREF_LAST_SELECTED_SHOWS_INDEX_KEY, so pager position 1 is subscriptions and 2 is playlists.
     */
    private static final int SHOWS_TAB_DISCOVER = 0;
    private static final int SHOWS_TAB_SUBSCRIPTIONS = 1;
    private static final int SHOWS_TAB_PLAYLISTS = 2;

    /**
     * Milliseconds that drawer actions wait after closeDrawer before the presenter starts another
     * screen, so the close animation has time to run first.
     */
    private static final int DELAY_ACTIVITY_START_AFTER_NAVIGATION_CLOSE = 250;

    /**
     * Tag placed on the pill that is currently highlighted; setActiveTab reads it to tell whether
     * the requested pill was already active and so to skip scrolling to it again.
     */
    private static final String TAG_CATEGORY_ACTIVE_TAB_VIEW = "TAG_CATEGORY_ACTIVE_TAB_VIEW";

    /**
     * Intent actions handled in processAction; each one is cleared from the intent once handled.
     */
    private static final String ACTION_SHOW_SUBSCRIPTIONS = "ACTION_SHOW_SUBSCRIPTIONS";
    private static final String ACTION_SHOW_DOWNLOADS_QUEUED = "ACTION_SHOW_DOWNLOADS_QUEUED";
    private static final String ACTION_ADD_TO_LOCAL_PLAYLIST = "ACTION_ADD_TO_LOCAL_PLAYLIST";

    private static final String EXTRA_ADD_TO_LOCAL_PLAYLIST_FILES_URIS = "EXTRA_ADD_TO_LOCAL_PLAYLIST_FILES_URIS";

    /**
     * Boolean extras from app shortcuts, read at the end of onCreate to preset the shows tab
     * before the shows section is rebuilt.
     */
    private static final String APP_SHORTCUTS_EXTRA_DISCOVER = "app_shortcuts_discover";
    private static final String APP_SHORTCUTS_EXTRA_SUBSCRIPTIONS_ALL = "app_shortcuts_subscriptions_all";
    private static final String APP_SHORTCUTS_EXTRA_PLAYLISTS_PLAY_LATER = "app_shortcuts_playlists_play_later";

    /**
     * Extras used while taking store screenshots; within this class only ARG_SCREENSHOT_DOWNLOADS
     * is read, in afterViews.
     */
    public static final String ARG_SCREENSHOT_SUBSCRIPTIONS = "ARG_SCREENSHOT_SUBSCRIPTIONS";
    public static final String ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES = "ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES";
    public static final String ARG_SCREENSHOT_DOWNLOADS = "ARG_SCREENSHOT_DOWNLOADS";
    public static final String ARG_SCREENSHOT_ONBOARDING = "ARG_SCREENSHOT_ONBOARDING";

    /**
     * Toolbar navigation icon whose progress follows the drawer slide; its state is written to and
     * read from the instance-state bundle so it survives rotation.
     */
    private DrawerArrowDrawable drawerArrowDrawable;

    @Bind(R.id.content_wrapper)
    View mContentWrapper;

    @Bind(R.id.headerbar_container)
    View mHeaderBar;

    @Bind(R.id.toolbar_dropshadow)
    View mToolbarShadow;

    @Bind(R.id.profile_cover_image)
    ImageView mCoverImage;

    @Bind(R.id.profile_cover_image_bottom_gradient)
    View mCoverImageBottomGradient;

    @Bind(R.id.profile_image)
    CircleImageView mProfileImage;

    // horizontal list categories view
    private View mCategoriesView;

    // Navigation and drawer
    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * Drawer panel that every drawer action closes with mDrawerLayout.closeDrawer; the toolbar
     * icon and the back key test its visibility.
     */
    @Bind(R.id.left_drawer)
    View mNavigationDrawer;

    @Bind(R.id.navigation_drawer_login)
    TextView mNavigationLogin;

    @Bind(R.id.navigation_title)
    TextView mNavigationTitle;

    @Bind(R.id.navigation_version)
    TextView mNavigationVersion;

    @Bind(R.id.navigation_drawer_shows)
    TextView mNavigationShows;

    @Bind(R.id.navigation_drawer_downloads)
    TextView mNavigationDownloads;

    @Bind(R.id.navigation_drawer_history)
    TextView mNavigationHistory;

    @Bind(R.id.navigation_drawer_catalogue)
    TextView mNavigationDrawerCatalogue;

    @Bind(R.id.navigation_starred_channels)
    LinearLayout mNavigationStarredChannels;

    @Bind(R.id.navigation_drawer_downloaded_only)
    SwitchCompat mDownloadedOnly;

    @Bind(R.id.navigation_drawer_downloaded_only_divider)
    View mDownloadedOnlyDivider;

    @Bind(R.id.settings_tab_content)
    View mSettingsTabContent;

    /**
     * Current section; it decides which adapter is in the pager, which menu items show, and which
     * group-by-series setting isGroupBySeries reads.
     */
    private int mNavigationDrawerSelectedItem = NAVIGATION_DRAWER_SHOWS;

    private MainPresenter mPresenter;

    /**
     * Current pager adapter, replaced with a new instance on each section switch; callers check
     * its concrete type (MainAdapter, MainAdapterDownloads or MainFragmentsAdapter) with
     * instanceof before using section-specific methods. It is null before the first section is
     * chosen and after onDestroy.
     */
    private FlipFragmentStatePagerAdapter mFragmentAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Created with the activity, so its posts run on the thread that built the activity; used for
     * delayed drawer actions and for showing the series tooltip after the menu is prepared.
     */
    private Handler mHandler = new Handler();
    private LayoutInflater mLayoutInflater;

    @Bind(R.id.pager)
    FlipViewPager mViewPager;

    @Bind(R.id.bottom_navigation)
    BottomNavigationView mBottomNavigationView;

    private EpisodesMultiSelectionAdapter mEpisodesMultiSelectionAdapter;
    /**
     * Star drawable built lazily by the first starred item and then shared by every starred item
     * in the drawer.
     */
    private Drawable mStar;
    /**
     * Group-by-series mode for history, kept only in memory and in the saved instance state,
     * unlike the downloads and subscriptions modes, which are stored through PrefUtils.
     */
    private boolean mIsHistorySeries;

    /**
     * Containers inside the pill bars inflated from view stubs; each stays null until its setup
     * method inflates the stub, so callers check for null first.
     */
    private ViewGroup mCategoriesContainer;
    private ViewGroup mPlaylistsContainer;
    private ViewGroup mDownloadsStatesContainer;
    private View mPlaylistsView;
    private View mDownloadsStatesView;

    /**
     * Intent that restarts the app in a new task.
     */
    public static Intent newInstanceRestart(Context c) {
        // CLEAR_TASK together with NEW_TASK ends the activities in the current task and starts
        // this one as the root of a fresh task.
        Intent intent = new Intent(c, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Start intent to show subscriptions
     */
    public static Intent newIntentSubscriptions(Context c) {
        Intent intent = new Intent(c, MainActivity.class);
        intent.setAction(ACTION_SHOW_SUBSCRIPTIONS);
        return intent;
    }

    /**
     * Start intent to show the app and downloads queued
     */
    public static Intent newIntentDownloadsQueued(Context c) {
        Intent intent = new Intent(c, MainActivity.class);
        intent.setAction(ACTION_SHOW_DOWNLOADS_QUEUED);
        return intent;
    }

    /**
     * Start intent to add selected files to local playlist
     */
    public static Intent newIntentAddToLocalPlaylist(Context c, ArrayList<Uri> filesUris) {
        // The file URIs travel as a parcelable list extra and are read back under the same key in
        // processAction, which hands them to the presenter.
        Intent intent = new Intent(c, MainActivity.class);
        intent.setAction(ACTION_ADD_TO_LOCAL_PLAYLIST);
        intent.putParcelableArrayListExtra(EXTRA_ADD_TO_LOCAL_PLAYLIST_FILES_URIS, filesUris);
        return intent;
    }

    /**
     * Makes room for the downloaded-only status bar by padding the pager down 32dp, plus the
     * status bar height on Lollipop or newer. For example, at density 2 with a 24dp status bar the
     * top padding is 64 + 48 = 112 pixels.
     */
    @Override
    protected void onDownloadedOnlyStatusOpen() {
        super.onDownloadedOnlyStatusOpen();

        int offset = 0;

        // height of the downloaded only status bar
        int halfActionBarOffset = UiUtils.dpToPx(this, 32);

        offset += halfActionBarOffset;

        // On Lollipop or newer the content also sits below the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = UiUtils.getStatusBarHeight(this);
            offset += statusBarHeight;
        }

        mViewPager.setPadding(0, offset, 0, 0);
    }

    @Override
    protected void onDownloadedOnlyStatusClosed() {
        super.onDownloadedOnlyStatusClosed();
        // On Lollipop or newer keep ViewPager padding as status bar height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = UiUtils.getStatusBarHeight(this);
            mViewPager.setPadding(0, statusBarHeight, 0, 0);
        } else {
            mViewPager.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Views the base class animates when the downloaded-only status bar opens or closes: the
     * header bar and the pager.
     */
    @Override
    protected List<View> getViewsToAnimateForDownloadedOnlyStatus() {
        List<View> list = new ArrayList<>();
        list.add(mHeaderBar);
        list.add(mViewPager);

        return list;
    }

    /**
     * Creates the presenter, inflates and binds the layout, builds the pager through afterViews,
     * then handles the launch intent: widget audio, a voice search, one of the custom actions, or
     * an app shortcut.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove the default background from the window
        getWindow().setBackgroundDrawable(null);

        if (getIntent() != null && getIntent().getBooleanExtra("FROM_ONBOARDING_NOTIFICATION", false)) {
            // if we are coming from onboarding notification
            FA.remindOnboardingNotificationClicked(this);
        }

        // The presenter gets onCreate before the layout exists; setView is called only after the
        // views are bound, since the presenter may call back into them.
        mPresenter = new MainPresenter();
        mPresenter.onCreate(this);

        setContentView(R.layout.activity_main);
        // Binding fills every @Bind field; nothing below may touch those views before this call.
        ButterKnife.bind(this);

        mContentWrapper.setBackgroundColor(ActiveTheme.getBackgroundColor(this));

        Drawable downloads = ImageUtils.getColoredDrawable(this,
                R.drawable.ic_menu_downloads, getResources().getColor(R.color.green_500));

        // On API 17 and newer the relative variant puts the icon on the start side, so it follows
        // right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mNavigationDownloads.setCompoundDrawablesRelativeWithIntrinsicBounds(downloads, null, null, null);
        } else {
            mNavigationDownloads.setCompoundDrawablesWithIntrinsicBounds(downloads, null, null, null);
        }

        mNavigationDrawerCatalogue.setVisibility(View.GONE);

        mActionBarToolbar.setFitsSystemWindows(false);

        mPresenter.setView(this);

        mLayoutInflater = LayoutInflater.from(this);

        // Read before afterViews because afterViews may reopen the history section, whose adapter
        // is built from isGroupBySeries, which for history returns this field.
        if (savedInstanceState != null) {
            // restore history view mode before the history adapter is built
            mIsHistorySeries = savedInstanceState.getBoolean("isHistorySeries", false);
        }
        afterViews(savedInstanceState);

        // Playing widget audio only on a fresh start keeps a rotation from starting playback
        // again.
        if (savedInstanceState == null) {
            // start audio from widget button click
            mPresenter.playGeneralAudio(getIntent());
        } else {
            // restore history view mode
            mIsHistorySeries = savedInstanceState.getBoolean("isHistorySeries", false);
        }

        // If app started from voice search then play what was found
        if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(getIntent().getAction()))  {
            // The action is cleared and stored back before playing, so a recreated activity does
            // not repeat the voice search.
            Intent intent = getIntent();
            intent.setAction(null);
            setIntent(intent);
            String query = getIntent().getExtras().getString(SearchManager.QUERY);
            PlaybackHelper.getInstance(this).playFromSearch(query);
        } else {
            processAction(getIntent());
        }

        // Handle app shortcuts
        if (getIntent().getBooleanExtra(APP_SHORTCUTS_EXTRA_DISCOVER, false)) {
            App.getSharedPreferences(this).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 0).apply();
            navigationDrawerShows();
        } else if (getIntent().getBooleanExtra(APP_SHORTCUTS_EXTRA_SUBSCRIPTIONS_ALL, false)) {
            App.getSharedPreferences(this).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
            PrefUtils.setLastSelectedSubscriptionsCategoryId(this, "-7");
            navigationDrawerShows();
        } else if (getIntent().getBooleanExtra(APP_SHORTCUTS_EXTRA_PLAYLISTS_PLAY_LATER, false)) {
            App.getSharedPreferences(this).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 2).apply();
            PrefUtils.setLastSelectedPlaylistId(this, Settings.getInstance(this).getUserPlayLaterChannelId());
            navigationDrawerShows();
        }
    }

    /**
     * Saves the downloaded-only switch, refreshes its look, tells listeners through EventBus and
     * then closes the drawer.
     */
    @OnCheckedChanged(R.id.navigation_drawer_downloaded_only)
    void navigationDownloadOnly(boolean isChecked) {
        PrefUtils.setShowDownloadedOnly(MainActivity.this, isChecked);
        updateDownloadedOnlyUi();
        EventBus.getDefault().post(new Events.DownloadedOnlyChangedEvent());
        mDrawerLayout.closeDrawer(mNavigationDrawer);
    }

    /**
     * Sets up the toolbar, the bottom navigation or drawer mode, the pager and its page
     * transformer, and the drawer, then restores the last section. Must run after
     * ButterKnife.bind.
     */
    void afterViews(Bundle savedInstanceState) {

        if (mActionBar != null) {
            mActionBar.setTitle(null);
            mActionBar.setHomeActionContentDescription(R.string.content_description_open_navigation);
        }
        mNavigationVersion.setVisibility(View.GONE);

        if (mSettingsTabContent != null) {
            mSettingsTabContent.setVisibility(View.GONE);
        }

        // In the new UI the bottom bar replaces the drawer, which is locked closed; in the old UI
        // the bottom bar is hidden.
        if (ABTesting.newUI(this)) {
            mBottomNavigationView.setNavigationListener(new BottomNavigationView.NavigationListener() {
                @Override
                public void onSelectedClickedAgain() {

                    // Tapping the selected bottom item again flips between the episodes list and
                    // the series grid, but only where the current page allows a flip.
                    if (canFlip()) {
                        toggleGroupEpisodesBySeries(MainActivity.this.getBaseContext(), null);
                    }
                }

                @Override
                public void onDiscover() {
                    // Each shows tab hides the settings content, stores its tab index and rebuilds
                    // the shows section, which reads that index to choose the page. The
                    // showDownloadedOnlyStatus override below decides from
                    // mNavigationDrawerSelectedItem, which navigationDrawerShows has just set to
                    // shows.
                    showSettingsTabContent(false);
                    App.getSharedPreferences(getApplicationContext()).edit()
                            .putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", SHOWS_TAB_DISCOVER)
                            .apply();
                    navigationDrawerShows();

                    showDownloadedOnlyStatus(true, false);
                }

                @Override
                public void onShows() {
                    showSettingsTabContent(false);
                    App.getSharedPreferences(getApplicationContext()).edit()
                            .putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", SHOWS_TAB_SUBSCRIPTIONS)
                            .apply();
                    navigationDrawerShows();
                    showDownloadedOnlyStatus(true, false);
                }

                @Override
                public void onPlaylists() {
                    showSettingsTabContent(false);
                    App.getSharedPreferences(getApplicationContext()).edit()
                            .putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", SHOWS_TAB_PLAYLISTS)
                            .apply();
                    navigationDrawerShows();

                    showDownloadedOnlyStatus(true, false);
                }

                @Override
                public void onDownloads() {
                    showSettingsTabContent(false);
                    // Downloads gets its own adapter; the override of showDownloadedOnlyStatus
                    // hides the status here because the section is no longer shows.
                    navigationDrawerDownloads();
                    showDownloadedOnlyStatus(false, false);

                }

                @Override
                public void onSettings() {
                    navigationSettingsTab();
                    showDownloadedOnlyStatus(false, false);
                }
            });
            // With the bottom bar in charge, the drawer cannot be swiped open.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mBottomNavigationView.setVisibility(View.GONE);
        }
        mEpisodesMultiSelectionAdapter = new EpisodesMultiSelectionAdapter(this);

        mViewPager.setOnPageChangeListener(MainActivity.this);
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));

        // offscreen page limit for all fragments
        mViewPager.setOffscreenPageLimit(2);

        // On Lollipop or newer, pad content below the status bar and extend the drawer cover by its height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content is padded down by the status bar height, and the drawer header cover grows
            // by the same amount. For example, a 72px status bar and a 400px
            // navdrawer_account_height give a 472px cover.
            int statusBarHeight = UiUtils.getStatusBarHeight(this);
            mViewPager.setPadding(0, statusBarHeight, 0, 0);

            int drawerWidth = getResources().getDimensionPixelSize(R.dimen.navdrawer_account_height);
            View cover_view = findViewById(R.id.cover_view);
            ViewGroup.LayoutParams coverViewLayoutparams = cover_view.getLayoutParams();
            coverViewLayoutparams.height = statusBarHeight + drawerWidth;
            cover_view.setLayoutParams(coverViewLayoutparams);
        }

        // move categories and playlists bars together with their pages
        mViewPager.setPageTransformer(true, new FlipViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float pos) {
                if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS) {
                    // The subscriptions fragment is looked up for the face the pager currently
                    // shows, since grouped and ungrouped views are separate fragments; only a
                    // match on the page being transformed moves the bar.
                    Fragment f = ((MainAdapter)mFragmentAdapter).getFragment(SHOWS_TAB_SUBSCRIPTIONS, isGroupBySeries());
                    if (f != null) {
                        View chview = f.getView();
                        if (mCategoriesView != null && chview != null && chview == view && mViewPager.getScrollState() != 0) {
                            int x = (int) (chview.getWidth() * pos);
                            Alog.v(TAG, "transformPage: " + " pos: " + pos + " chwidth: " + chview.getWidth() + " x: " + x + " scrollstate: " + mViewPager.getScrollState());
                            showCategories(true);
                            mCategoriesView.setTranslationX(x);
                        }

                        // Playlists are looked up with true, and that fragment's page moves the
                        // playlists bar in the same way.
                        Fragment pl = ((MainAdapter)mFragmentAdapter).getFragment(SHOWS_TAB_PLAYLISTS, true);
                        if (pl != null) {
                            View plview = pl.getView();
                            if (mPlaylistsView != null && plview != null && plview == view && mViewPager.getScrollState() != 0) {
                                int x = (int) (plview.getWidth() * pos);
                                Alog.v(TAG, "transformPage: " + " pos: " + pos + " chwidth: " + plview.getWidth() + " x: " + x + " scrollstate: " + mViewPager.getScrollState() + " showPlaylists");
                                showPlaylists(true);
                                mPlaylistsView.setTranslationX(x);
                            }
                        }
                    }
                }
            }
        });

        if (mActionBarToolbar != null) {
            // Set navigation to drawer hamburger button
            drawerArrowDrawable = new DrawerArrowDrawable(getResources());
            drawerArrowDrawable.setStrokeColor(Color.WHITE);
            // Without a saved state the icon starts from its default progress; with one it resumes
            // where it was before rotation.
            if (savedInstanceState != null) {
                // restore old progress after orientation
                drawerArrowDrawable.restoreState(savedInstanceState);
            }
            mActionBarToolbar.setNavigationIcon(drawerArrowDrawable);
            mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar icon toggles the drawer, closing it when any part of it is
                    // visible.
                    if (mDrawerLayout.isDrawerVisible(mNavigationDrawer)) {
                        mDrawerLayout.closeDrawer(mNavigationDrawer);
                    } else {
                        mDrawerLayout.openDrawer(mNavigationDrawer);
                    }
                }
            });
        }

        // The drawer listener and header images are set up before the last section is restored,
        // because restoring closes the drawer.
        setupNavigationDrawer();

        // Rebuilds the section saved in preferences, which creates the first pager adapter.
        selectLastNavigationDrawerItem();

        if (getIntent() != null && getIntent().getBooleanExtra(ARG_SCREENSHOT_DOWNLOADS, false)) {
            //screenshotsTaking - open downloads and close drawer
            navigationDrawerDownloads();
        }

        //Screenshots taking for play store
        if (App.getSharedPreferences(this).getInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1) == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    takeScreenshotForPlayStore(MainActivity.this);
                }
            }, 8000);
        } else {
            takeScreenshotForPlayStore(MainActivity.this);
        }


    }

    @OnClick(R.id.cover_view)
    void coverViewClick(){
        startActivity(ThemeEditorActivity.newIntent(this, true));
    }

    /**
     * The settings tab keeps the current adapter and only hides the pager and header bar in favour
     * of the settings content.
     */
    private void navigationSettingsTab() {
        mNavigationDrawerSelectedItem = NAVIGATION_DRAWER_SETTINGS_TAB;
        selectNavigationDrawerItem(NAVIGATION_DRAWER_SETTINGS_TAB);
        showSettingsTabContent(true);
        mBottomNavigationView.selectSettings();
    }

    private void openDisplaySettings() {
        startActivity(new Intent(this, DisplaySettingsActivity.class));
    }

    public FlipFragmentStatePagerAdapter getFragmentAdapter() {
        return mFragmentAdapter;
    }

    @Override
    public void onPlayerShowHide(boolean shown) {
    }

    @Override
    public void onBottomReached() {
        showPlayer();
    }

    @Override
    public void onScrollChanged(boolean show) {
        if (show) {
            showPlayer();
        } else {
            hidePlayer();
        }
    }

    /**
     * In the shows and downloads sections the adapter decides whether the current page has a
     * series face; in history and the settings tab the result is true.
     */
    private boolean canFlip() {
        boolean canFlip = true;
        if (mNavigationDrawerSelectedItem != NAVIGATION_DRAWER_SHOWS
                && mNavigationDrawerSelectedItem != NAVIGATION_DRAWER_DOWNLOADS) {
            return canFlip;
        }
        if (mFragmentAdapter != null) {
            canFlip = mFragmentAdapter.canFlip(mViewPager.getCurrentItem());
        }
        return canFlip;
    }

    @Override
    public EpisodesMultiSelectionAdapter getEpisodesMultiSelectionAdapter() {
        return mEpisodesMultiSelectionAdapter;
    }

    /**
     * The adapter reference is dropped after the presenter is torn down so the destroyed
     * activity's fragments are no longer held here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        mFragmentAdapter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Update ViewPager swiping when preference is changed
        mViewPager.setSwipeEnabled(!Settings.getInstance(this).getSwipeEpisodeEnabled());

        mPresenter.onResume();
        updateDownloadedOnlyUi();
        supportInvalidateOptionsMenu();
        TeslaUnreadHelper.clearTeslaUnreadData(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mPresenter.playGeneralAudio(intent);
        processAction(intent);
    }

    /**
     * Handles at most one custom action. Downloads opens page 1 (the queue, whose count handler
     * updates title 1) and subscriptions opens shows page 1. Each branch clears the action and
     * stores the intent back, so it is not replayed when the activity is recreated.
     */
    private void processAction(Intent intent) {
        if (intent != null && ACTION_SHOW_DOWNLOADS_QUEUED.equals(intent.getAction())) {
            navigationDrawerDownloads();
            mViewPager.setCurrentItem(1);
            intent.setAction(null);
            setIntent(intent);
        } else if (intent != null && ACTION_SHOW_SUBSCRIPTIONS.equals(intent.getAction())) {
            navigationDrawerShows();
            mViewPager.setCurrentItem(1);
            intent.setAction(null);
            setIntent(intent);
        }  else if (intent != null && ACTION_ADD_TO_LOCAL_PLAYLIST.equals(intent.getAction())) {
            mPresenter.addToLocalPlaylist(intent.getParcelableArrayListExtra(EXTRA_ADD_TO_LOCAL_PLAYLIST_FILES_URIS));
            intent.setAction(null);
            setIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Close navigation drawer with BACK button instead closing activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mNavigationDrawer)) {
            mDrawerLayout.closeDrawer(mNavigationDrawer);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Handle visibility toggle on action bar items
        MenuItem downloadSettings = menu.findItem(R.id.menu_download_settings);
        MenuItem sortOrder = menu.findItem(R.id.menu_sort_order);
        MenuItem sortOrderSeries = menu.findItem(R.id.menu_sort_order_series);
        MenuItem markAllEpisodesAsPlayed = menu.findItem(R.id.menu_mark_all_as_played);
        MenuItem clearHistory = menu.findItem(R.id.menu_clear_history);
        MenuItem search = menu.findItem(R.id.menu_search);
        MenuItem editChannel = menu.findItem(R.id.menu_edit_channel);
        MenuItem shareChannel = menu.findItem(R.id.menu_share_channel);

        // search is available for shows only
        search.setVisible(mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS);

        // episodes sort order only on the episodes side
        boolean sortOrderVisible = mFragmentAdapter != null &&
                mFragmentAdapter.isShowFrontSide(mViewPager.getCurrentItem());
        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS && mViewPager.getCurrentItem() == SHOWS_TAB_DISCOVER) {
            sortOrderVisible = false;
        }

        sortOrder.setVisible(sortOrderVisible);
        if (sortOrderVisible) {
            // set sort order title depending on what is selected
            if (this.mViewPager.getCurrentItem() == SHOWS_TAB_PLAYLISTS) {
                String playlistType = mPresenter.getPlaylistType();
                sortOrder.setTitle(SortOrderEpisodesDialogFragment.getTitleForMenu(this,
                        getSelectedChannelUri(), null, "playlist".equals(playlistType), "file_system_playlist".equals(playlistType)));
            } else {
                sortOrder.setTitle(SortOrderEpisodesDialogFragment.getTitleForMenu(this,
                        getSelectedChannelUri(), null, false, false));
            }
        }

        // Series sort order is the counterpart: it shows only when the current page shows its back
        // (series) face.
        boolean sortOrderSeriesVisible = mFragmentAdapter != null &&
                !mFragmentAdapter.isShowFrontSide(mViewPager.getCurrentItem());
        sortOrderSeries.setVisible(sortOrderSeriesVisible);
        if (sortOrderSeriesVisible) {
            sortOrderSeries.setTitle(SortOrderSeriesDialogFragment.getTitleForMenu(this, getSelectedChannelUri()));
        }

        MenuItem groupBySeries = menu.findItem(R.id.menu_group_series);
        groupBySeries.setVisible(canFlip());
        setGroupEpisodesBySeriesIcon(groupBySeries, isGroupBySeries());

        // Mark-all-played shows on the front face, except the shows discover tab; in history its
        // visibility is left as the menu resource sets it.
        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS) {
            boolean isVisible = mFragmentAdapter != null &&
                    mFragmentAdapter.isShowFrontSide(mViewPager.getCurrentItem()) &&
                    mViewPager.getCurrentItem() != SHOWS_TAB_DISCOVER;
            markAllEpisodesAsPlayed.setVisible(isVisible);
        } else if (mNavigationDrawerSelectedItem != NAVIGATION_DRAWER_HISTORY) {
            boolean isVisible = mFragmentAdapter != null && mFragmentAdapter.isShowFrontSide(mViewPager.getCurrentItem());
            markAllEpisodesAsPlayed.setVisible(isVisible);
        }

        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS && mViewPager.getCurrentItem() != SHOWS_TAB_SUBSCRIPTIONS) {
            mViewPager.getCurrentItem();
        }

        // Download settings appear only in the downloads section.
        downloadSettings.setVisible(false);
        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_DOWNLOADS) {
            downloadSettings.setVisible(true);
        }

        // history items
        clearHistory.setVisible(DataUtils.isHistoryChannel(getSelectedChannelUri(), this));

        // context menu item edit and share channel
        boolean editAndShareVissible = mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS && (mViewPager.getCurrentItem() == SHOWS_TAB_SUBSCRIPTIONS || mViewPager.getCurrentItem() == SHOWS_TAB_PLAYLISTS);
        editChannel.setVisible(editAndShareVissible && !DataUtils.isAllSubscriptionsChannel(getSelectedChannelUri()) && !DataUtils.isHistoryChannel(getSelectedChannelUri(), this));
        if (editChannel.isVisible()) {
            String selectedChannelTitle = null;
            if (mViewPager.getCurrentItem() == SHOWS_TAB_SUBSCRIPTIONS) {
                selectedChannelTitle = mPresenter.getCategoryTitle();
            } else if (mViewPager.getCurrentItem() == SHOWS_TAB_PLAYLISTS) {
                selectedChannelTitle = mPresenter.getPlaylistTitle();
            }

            // hide item if we don't have channel title
            if (selectedChannelTitle != null) {
                editChannel.setTitle(Phrase.from(MainActivity.this, R.string.menu_edit_channel)
                        .put("channel_title", selectedChannelTitle).format());
            } else {
                editChannel.setVisible(false);
            }
        }

        shareChannel.setVisible(editAndShareVissible && !DataUtils.isAllSubscriptionsChannel(getSelectedChannelUri()) && !DataUtils.isHistoryChannel(getSelectedChannelUri(), this));
        if (shareChannel.isVisible()) {
            String selectedChannelTitle = null;

            if (mViewPager.getCurrentItem() == SHOWS_TAB_SUBSCRIPTIONS) {
                selectedChannelTitle = mPresenter.getCategoryTitle();
            } else if (mViewPager.getCurrentItem() == SHOWS_TAB_PLAYLISTS) {
                selectedChannelTitle = mPresenter.getPlaylistTitle();
            }
            // hide item if we don't have channel title
            if (selectedChannelTitle != null) {
                shareChannel.setTitle(Phrase.from(MainActivity.this, R.string.menu_share_channel)
                        .put("channel_title", selectedChannelTitle).format());
            } else {
                shareChannel.setVisible(false);
            }
        }

        Alog.v(TAG, "onPrepareOptionsMenu: && getSelectedChannelUri(): " + getSelectedChannelUri());

        // show tooltip to user that episodes can be now grouped by series
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TooltipsManager.getInstance(MainActivity.this.getBaseContext()).showSeriesToggleTooltip(findViewById(R.id.menu_group_series));
            }
        });

        MenuItem showEpisodesCount = menu.findItem(R.id.menu_show_episodes_count);
        MenuItem hideEpisodesCount = menu.findItem(R.id.menu_hide_episodes_count);

        // In series view exactly one of show/hide episode count is visible, chosen by whether the
        // series grid style currently shows counts; outside series view both are hidden.
        if (isGroupBySeries() && canFlip()) {
            boolean hasSeriesGridItemStyleEpisodesCount = Settings.getInstance(MainActivity.this).display().hasSeriesGridItemStyleEpisodesCount();
            showEpisodesCount.setVisible(isGroupBySeries() && canFlip() && !hasSeriesGridItemStyleEpisodesCount);
            hideEpisodesCount.setVisible(isGroupBySeries() && canFlip() && hasSeriesGridItemStyleEpisodesCount);

        } else {
            showEpisodesCount.setVisible(false);
            hideEpisodesCount.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search :
                mPresenter.openSearch();
                return true;
            case R.id.menu_group_series :
                // group episodes by series
                toggleGroupEpisodesBySeries(this, item);
                return true;
            case R.id.menu_mark_all_as_played :
                markAllEpisodesAsPlayed();
                return true;
            case R.id.menu_sort_order :
                // The flag tells the presenter that the sort dialog is for a playlist, which holds
                // only on the shows playlists tab.
                mPresenter.sortOrder(getSelectedChannelUri(), mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS && this.mViewPager.getCurrentItem() == SHOWS_TAB_PLAYLISTS);
                return true;
            case R.id.menu_sort_order_series :
                mPresenter.sortOrderSeries(getSelectedChannelUri());
                return true;
            case R.id.menu_show_episodes_count:
                mPresenter.showEpisodesCount(true);
                return true;
            case R.id.menu_hide_episodes_count:
                mPresenter.showEpisodesCount(false);
                return true;
            case R.id.menu_clear_history:
                mPresenter.clearHistory();
                return true;
            case R.id.menu_download_settings :
                mPresenter.openDownloadSettings();
                return true;
            case R.id.menu_edit_channel:
                // On the subscriptions tab the category title is used; any other page uses the
                // playlist title.
                String selectedChannelTitle = this.mViewPager.getCurrentItem() == SHOWS_TAB_SUBSCRIPTIONS ? mPresenter.getCategoryTitle() : mPresenter.getPlaylistTitle();

                mPresenter.editChannel(selectedChannelTitle, getSelectedChannelUri());
                return true;
            case R.id.menu_share_channel:
                mPresenter.shareChannel(this.mViewPager.getCurrentItem() == SHOWS_TAB_SUBSCRIPTIONS);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Title of the current page from the shows adapter, or null for any other adapter type.
     */
    private String getChannelTitle() {
        if (mFragmentAdapter instanceof MainAdapter) {
            return ((MainAdapter)mFragmentAdapter).getTitleFromFragment(mViewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Channel of the current page: from the shows or history adapter, or the fixed downloads
     * channel; null when no adapter is set.
     */
    private Uri getSelectedChannelUri() {
        Uri channelUri = null;
        if (mFragmentAdapter instanceof MainAdapter) {
            channelUri = ((MainAdapter)mFragmentAdapter).getChannelUri(mViewPager.getCurrentItem());
        } else if (mFragmentAdapter instanceof MainAdapterDownloads) {
            channelUri = ApiContract.Channels.getDownloadsUri();
        } else  if (mFragmentAdapter instanceof MainFragmentsAdapter) {
            channelUri = ((MainFragmentsAdapter)mFragmentAdapter).getChannelUri(mViewPager.getCurrentItem());
        }

        return channelUri;
    }

    /**
     * Builds a popup from the same menu resource, applies the same visibility rules and routes
     * picks through onOptionsItemSelected. A missing anchor is logged and no popup is shown.
     */
    private void showOverflowPopupMenu(View anchor) {
        if (anchor == null) {
            Alog.e(TAG, "showOverflowPopupMenu anchor is null", new Exception("showOverflowPopupMenu anchor is null"), true);
            return;
        }
        PopupMenu popup = new PopupMenu(this, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        onPrepareOptionsMenu(popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        popup.show();
    }

    /**
     * The event carries only a view id, which is resolved here to the anchor.
     */
    public void onEvent(Events.OpenOverflowMenu event) {
        View anchor = findViewById(event.viewId);
        showOverflowPopupMenu(anchor);
    }

    /**
     * Each section has its own group-by-series source: the downloads preference, the in-memory
     * history flag, or the subscriptions preference for the shows section and any other value.
     */
    private boolean isGroupBySeries() {
        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_DOWNLOADS) {
            return PrefUtils.isDownloadsGroupBySeries(this);
        } else if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_HISTORY) {
            return mIsHistorySeries;
        } else {
            return PrefUtils.isSubscriptionsGroupBySeries(this);
        }
    }

    /**
     * The icon and title describe the other mode: in series view the item offers the episodes
     * list, otherwise it offers grouping by series.
     */
    private void setGroupEpisodesBySeriesIcon(MenuItem groupBySeriesMenuItem, boolean currentIsGroupBySeries) {
        if (groupBySeriesMenuItem != null) {
            groupBySeriesMenuItem.setIcon(getResources().getDrawable(currentIsGroupBySeries ? R.drawable.ic_action_playlist_dark : R.drawable.ic_action_thumb));
            groupBySeriesMenuItem.setTitle(currentIsGroupBySeries ? R.string.menu_episodes_list : R.string.menu_group_series);
        }

    }

    /**
     * Switches the current section's group-by-series mode only when the pager actually flips.
     * Calls with a null menu item (bottom bar reselect, downloads events) change the mode but send
     * no analytics.
     */
    void toggleGroupEpisodesBySeries(Context c, MenuItem menuItem) {

        // hide tooltip if user clicked on the view
        TooltipsManager.getInstance(MainActivity.this.getBaseContext()).dismissSeriesToggleTooltip(c);

        if ( mViewPager.flip() ) {
            boolean mode;
            if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_DOWNLOADS) {
                // downloads
                mode = !isGroupBySeries();
                PrefUtils.setDownloadsGroupBySeries(this, mode);
            } else if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_HISTORY) {
                mode = !mIsHistorySeries;
                mIsHistorySeries = mode;
            } else {
                // subscriptions
                mode = !isGroupBySeries();
                PrefUtils.setSubscriptionsGroupBySeries(this, mode);
            }

            if (!ABTesting.newUI(MainActivity.this.getBaseContext())) {
                setGroupEpisodesBySeriesIcon(menuItem, mode);
            }

            if (menuItem != null) {
                AnalyticsUtils.changeChannelViewMode(this, mode);

                GAUtils.sendEvent(MainActivity.this,
                        AnalyticsConstants.CATEGORY_VIEWS,
                        mode ? AnalyticsConstants.ACTION_SWITCH_TO_SERIES_VIEW : AnalyticsConstants.ACTION_SWITCH_TO_EPISODES_VIEW,
                        null);
            }

        }
    }

    /**
     * The downloaded-only switch follows the preference. It is disabled and greyed while the
     * setting that forces downloaded-only on 3G/4G applies and the device is on mobile data;
     * otherwise it is green when on and uses the theme body colour when off.
     */
    private void updateDownloadedOnlyUi() {
        mDownloadedOnly.setChecked(PrefUtils.isShowDownloadedOnly(this));
        boolean showStreamChecked = Settings.getInstance(MainActivity.this).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(MainActivity.this);

        if (showStreamChecked) {
            mDownloadedOnly.setEnabled(false);
            mDownloadedOnly.setTextColor(getResources().getColor(R.color.body_text_disabled));
        } else {
            mDownloadedOnly.setEnabled(true);
            if (PrefUtils.isShowDownloadedOnly(this)) {
                mDownloadedOnly.setTextColor(getResources().getColor(R.color.green_500));
            } else {
                mDownloadedOnly.setTextColor(UiUtils.attributeToColor(this, R.attr.themedBodyText1Color));

            }
        }
    }

    /**
     * Starts from the page title, but on the subscriptions and playlists tabs the presenter's
     * title and a type string replace it; elsewhere the type stays null.
     */
    private void markAllEpisodesAsPlayed() {
        String channelTitle = mFragmentAdapter.getPageTitle(mViewPager.getCurrentItem()).toString();

        String type = null;

        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS) {
            if (mViewPager.getCurrentItem() == SHOWS_TAB_SUBSCRIPTIONS) {
                channelTitle = mPresenter.getCategoryTitle();
                type = "subscription";
            } else if (this.mViewPager.getCurrentItem() == SHOWS_TAB_PLAYLISTS) {
                channelTitle = mPresenter.getPlaylistTitle();
                type = "playlist";
            }
        }

        mPresenter.markAllEpisodesAsPlayed(channelTitle, getSelectedChannelUri(), type);
    }

    @OnClick(R.id.navigation_drawer_login)
    void navigationDrawerLogin() {
        mPresenter.login();
        mDrawerLayout.closeDrawer(mNavigationDrawer);
    }

    /**
     * A drawer tap also forces the downloaded-only status to refresh, unlike the bottom bar
     * handlers.
     */
    @OnClick(R.id.navigation_drawer_shows)
    void navigationDrawerShowsClick() {
        navigationDrawerShows();
        showDownloadedOnlyStatus(true, true);
    }

    /**
     * Rebuilds the shows section from scratch: a new MainAdapter whose front face is the episodes
     * list unless subscriptions are grouped by series, then the saved tab (subscriptions by
     * default), the tab or pill bars, the drawer highlight and the menu.
     */
    public void navigationDrawerShows() {
        mNavigationDrawerSelectedItem = NAVIGATION_DRAWER_SHOWS;
        FragmentManager fm = getSupportFragmentManager();
        mFragmentAdapter = new MainAdapter(this, fm, !isGroupBySeries());
        setToolbarTitle(R.string.navigation_drawer_shows);
        Alog.v("FlipViewPager", "mViewPager setAdapter navigationDrawerShows");
        mViewPager.setAdapter(mFragmentAdapter);

        setupTabsNavigation();
        showTabs(true);
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setBackgroundColor(ActiveTheme.getPrimaryColor(this));
        }

        final int activeTabIndex = App.getSharedPreferences(this).getInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", SHOWS_TAB_SUBSCRIPTIONS);
        mViewPager.setCurrentItem(activeTabIndex);

        // In the new UI the toolbar and tab strip are hidden and one pill bar matches the tab:
        // none for discover, categories for subscriptions, playlists for playlists. A stored index
        // outside 0..2 matches no case.
        if (ABTesting.newUI(this)) {
            mActionBarToolbar.setVisibility(View.GONE);
            mToolbarShadow.setVisibility(View.GONE);
            switch (activeTabIndex) {
                case SHOWS_TAB_DISCOVER:
                    showCategories(false);
                    showPlaylists(false);
                    showDownloadsStates(false);
                    showTabs(false);
                    mBottomNavigationView.selectDiscover();
                    break;
                case SHOWS_TAB_SUBSCRIPTIONS:
                    showCategories(true);
                    showPlaylists(false);
                    showDownloadsStates(false);
                    showTabs(false);
                    mBottomNavigationView.selectShows();
                    break;
                case SHOWS_TAB_PLAYLISTS:
                    showCategories(false);
                    showPlaylists(true);
                    showDownloadsStates(false);
                    showTabs(false);
                    mBottomNavigationView.selectPlaylists();
                    break;
            }

        } else {
            // In the old UI the tab strip stays and only the matching pill bar is shown.
            showCategories(activeTabIndex == SHOWS_TAB_SUBSCRIPTIONS);
            showPlaylists(activeTabIndex == SHOWS_TAB_PLAYLISTS);
        }

        selectNavigationDrawerItem(NAVIGATION_DRAWER_SHOWS);

        mDrawerLayout.closeDrawer(mNavigationDrawer);

        // Show hide MenuItem action menu
        supportInvalidateOptionsMenu();
    }

    @OnClick(R.id.navigation_drawer_downloads)
    void navigationDrawerDownloadsClick() {
        navigationDrawerDownloads();
        showDownloadedOnlyStatus(false, true);
    }

    /**
     * Rebuilds the downloads section. The adapter must be set before
     * setupDownloadsStatesNavigation, which reads its page titles 0 to 2 for the pills. Opening
     * the section also asks the service to download episodes.
     */
    void navigationDrawerDownloads() {
        setToolbarTitle(R.string.navigation_downloads);
        mNavigationDrawerSelectedItem = NAVIGATION_DRAWER_DOWNLOADS;
        FragmentManager fm = getSupportFragmentManager();
        ListNavigationAdapter adapter = new ListNavigationAdapter(this, ApiContract.Channels.getDownloadsUri());

        mFragmentAdapter = new MainAdapterDownloads(this, fm, adapter, !isGroupBySeries());
        Alog.v("FlipViewPager", "mViewPager setAdapter navigationDrawerDownloads");
        mViewPager.setAdapter(mFragmentAdapter);
        // Three offscreen pages keep the downloaded, queued and errors pages alive together.
        mViewPager.setOffscreenPageLimit(3);

        setupTabsNavigation();


        if (ABTesting.newUI(this)) {
            mActionBarToolbar.setVisibility(View.GONE);
            mToolbarShadow.setVisibility(View.GONE);
            mBottomNavigationView.selectDownloads();
            showTabs(false);
            setupDownloadsStatesNavigation();
            showDownloadsStates(true);
            // Highlights the first state pill to match setCurrentItem(0) below.
            setActiveTab(0, mDownloadsStatesContainer, true);
        } else {
            showTabs(true);
        }
        showCategories(false);
        showPlaylists(false);

        // setupTabsNavigation above has inflated the tab strip, so it can be coloured here; one
        // theme value gets the primary colour, others in the old UI get the downloads colour.
        if (Settings.getInstance(this).display().getTheme() == 7) {
            mSlidingTabLayout.setBackgroundColor(ActiveTheme.getPrimaryColor(this));
        } else {
            if (!ABTesting.newUI(this)) {
                // Setup background color for sliding tab layout for this screen
                mSlidingTabLayout.setBackgroundColor(ColorUtils.getThemedColor(this, R.attr.themedDownloadsPrimaryColor));
            }
        }

        mViewPager.setCurrentItem(0);
        selectNavigationDrawerItem(NAVIGATION_DRAWER_DOWNLOADS);

        mDrawerLayout.closeDrawer(mNavigationDrawer);

        // Show hide MenuItem action menu
        supportInvalidateOptionsMenu();

        ServiceHelper.getInstance(this).downloadEpisodes("navigationDrawerDownloads");
    }

    /**
     * History opened from the drawer always starts in the episodes list; the reset comes before
     * the adapter reads the flag.
     */
    @OnClick(R.id.navigation_drawer_history)
    void navigationDrawerHistoryClick() {
        mIsHistorySeries = false; // Reset to episodes list
        navigationDrawerHistory();
        showDownloadedOnlyStatus(false, true);
    }

    /**
     * Hides every tab and pill bar, then builds the history adapter from the history channel with
     * its face from mIsHistorySeries.
     */
    void navigationDrawerHistory() {
        showTabs(false);
        showCategories(false);
        showPlaylists(false);
        showDownloadsStates(false);

        setToolbarTitle(R.string.navigation_history);
        mNavigationDrawerSelectedItem = NAVIGATION_DRAWER_HISTORY;
        FragmentManager fm = getSupportFragmentManager();
        ListNavigationAdapter adapter = new ListNavigationAdapter(this, ApiContract.Channels.getHistoryUri());

        mFragmentAdapter = new MainFragmentsAdapter(this, fm, adapter, !isGroupBySeries());
        Alog.v("FlipViewPager", "mViewPager setAdapter navigationDrawerHistory");
        mViewPager.setAdapter(mFragmentAdapter);
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setBackgroundColor(ActiveTheme.getPrimaryColor(this));
        }
        mViewPager.setCurrentItem(0);
        selectNavigationDrawerItem(NAVIGATION_DRAWER_HISTORY);
        mDrawerLayout.closeDrawer(mNavigationDrawer);

        supportInvalidateOptionsMenu();
    }

    /**
     * Closes the drawer and starts help only after DELAY_ACTIVITY_START_AFTER_NAVIGATION_CLOSE.
     */
    @OnClick(R.id.navigation_drawer_help)
    void navigationDrawerHelp() {
        mDrawerLayout.closeDrawer(mNavigationDrawer);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.helpFaq();
            }
        }, DELAY_ACTIVITY_START_AFTER_NAVIGATION_CLOSE);
    }

    @OnClick(R.id.navigation_drawer_import)
    void navigationDrawerImport() {
        mDrawerLayout.closeDrawer(mNavigationDrawer);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.openImportFeeds();
            }
        }, DELAY_ACTIVITY_START_AFTER_NAVIGATION_CLOSE);
    }

    @OnClick(R.id.navigation_drawer_catalogue)
    void navigationDrawerCatalogue() {
        mDrawerLayout.closeDrawer(mNavigationDrawer);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.catalogue();
            }
        }, DELAY_ACTIVITY_START_AFTER_NAVIGATION_CLOSE);
    }

    /**
     * Search opens at once, without waiting for the drawer to close.
     */
    @OnClick(R.id.navigation_drawer_search)
    void navigationDrawerSearch() {
        mDrawerLayout.closeDrawer(mNavigationDrawer);
        mPresenter.openSearch();
    }

    @OnClick(R.id.navigation_drawer_settings)
    void navigationDrawerSettings() {
        mDrawerLayout.closeDrawer(mNavigationDrawer);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.settings();
            }
        }, DELAY_ACTIVITY_START_AFTER_NAVIGATION_CLOSE);
    }

    /**
     * A change in navigation items or the user rebuilds the saved section.
     */
    public void onEvent(Events.NavigationItemsChangedEvent event) {
        selectLastNavigationDrawerItem();
    }

    public void onEventMainThread(Events.UserChangedEvent event) {
        selectLastNavigationDrawerItem();
    }

    @Override
    public void onEventMainThread(Events.TouristUserCreationEvent event) {
        super.onEventMainThread(event);
        // Once a tourist user has been created, the shows section is rebuilt.
        if(event.created) navigationDrawerShows();
    }

    /**
     * Restores the section stored in preferences (shows if none). The settings tab is honoured
     * only in the new UI; in the old UI, and for unknown values, shows is opened.
     */
    @Override
    public void selectLastNavigationDrawerItem() {
        mNavigationDrawerSelectedItem = App.getSharedPreferences(this).getInt("PREF_LAST_SELECTED_NAVIGATION_DRAWER_ITEM_KEY", 0);

        switch (mNavigationDrawerSelectedItem) {
            case NAVIGATION_DRAWER_SHOWS :
                navigationDrawerShows();
                break;
            case NAVIGATION_DRAWER_DOWNLOADS :
                navigationDrawerDownloads();
                break;
            case NAVIGATION_DRAWER_HISTORY :
                navigationDrawerHistory();
                break;
            case NAVIGATION_DRAWER_SETTINGS_TAB :
                if (ABTesting.newUI(this)) {
                    navigationSettingsTab();
                } else {
                    navigationDrawerShows();
                }
                break;
            default :
                navigationDrawerShows();
        }
    }

    /**
     * Resets all three drawer entries to normal text and the list selector, then makes the chosen
     * entry bold with the selected colour. The id is stored even when it matches no entry, as for
     * the settings tab.
     */
    private void selectNavigationDrawerItem(int item) {
        mNavigationShows.setTypeface(null, Typeface.NORMAL);
        mNavigationDownloads.setTypeface(null, Typeface.NORMAL);
        mNavigationHistory.setTypeface(null, Typeface.NORMAL);
        setViewBackgroundWithoutResettingPadding(mNavigationShows, R.drawable.list_selector_holo_light);
        setViewBackgroundWithoutResettingPadding(mNavigationDownloads, R.drawable.list_selector_holo_light);
        setViewBackgroundWithoutResettingPadding(mNavigationHistory, R.drawable.list_selector_holo_light);

        int selectedColor = UiUtils.attributeToColor(this, R.attr.themedNavDrawerSelectedColor);
        switch (item) {
            case NAVIGATION_DRAWER_SHOWS :
                mNavigationShows.setTypeface(null, Typeface.BOLD);
                mNavigationShows.setBackgroundColor(selectedColor);
                break;
            case NAVIGATION_DRAWER_DOWNLOADS :
                mNavigationDownloads.setTypeface(null, Typeface.BOLD);
                mNavigationDownloads.setBackgroundColor(selectedColor);
                break;
            case NAVIGATION_DRAWER_HISTORY :
                mNavigationHistory.setTypeface(null, Typeface.BOLD);
                mNavigationHistory.setBackgroundColor(selectedColor);
                break;
            default :
                break;
        }

        // remember selected item
        SharedPreferences.Editor editor = App.getSharedPreferences(this).edit();
        editor.putInt("PREF_LAST_SELECTED_NAVIGATION_DRAWER_ITEM_KEY", item);
        editor.apply();
    }

    /**
     * Switches the pager to the discover page; meaningful only while the shows adapter is set.
     */
    public void selectDiscover() {
        mViewPager.setCurrentItem(SHOWS_TAB_DISCOVER);
    }

    /**
     * A ViewStub leaves the view tree once inflated, so the strip is inflated only while the field
     * is null and reused afterwards.
     */
    private void setupTabsNavigation() {
        if (mSlidingTabLayout == null) {
            mSlidingTabLayout = (SlidingTabLayout) ((ViewStub) findViewById(R.id.sliding_tabs_stub)).inflate();
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.main_sliding_tab_selected_color));
            mSlidingTabLayout.setDistributeEvenly(getResources().getBoolean(R.bool.tabs_distribute_evenly));
            mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        }
    }

    /**
     * Does nothing until the downloads state bar has been inflated.
     */
    private void showDownloadsStates(boolean show) {
        if (mDownloadsStatesView != null) {
            if (!show) {
                Alog.v(TAG,"showPlaylists: gone");
                mDownloadsStatesView.setVisibility(View.GONE);
            } else {
                Alog.v(TAG, "showPlaylists: visible");
                mDownloadsStatesView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Besides visibility, each call reattaches the strip to the pager and re-registers this
     * activity as its page listener, so it follows the newly set adapter.
     */
    private void showTabs(boolean show) {
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            mSlidingTabLayout.setFlipViewPager(mViewPager);
            mSlidingTabLayout.setOnPageChangeListener(MainActivity.this);
        }
    }

    /**
     * The downloaded-only status is shown only in the shows section; the caller's default value is
     * not used.
     */
    @Override
    protected boolean showDownloadedOnlyStatus(boolean defaultValue, boolean forceRefresh) {
        boolean show = mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS;
        return super.showDownloadedOnlyStatus(show, forceRefresh);
    }

    /**
     * Playlists show only when asked and when either playlists feature check passes.
     */
    private void showPlaylists(boolean show) {
        if (mPlaylistsView != null) {
            if (!show || !Features.playlists(this) && !Features.grandfatherPlaylists(this)) {
                Alog.v(TAG,"showPlaylists: gone");
                mPlaylistsView.setVisibility(View.GONE);
            } else {
                Alog.v(TAG, "showPlaylists: visible");
                mPlaylistsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The settings tab content takes the place of both the pager and the header bar.
     */
    private void showSettingsTabContent(boolean show) {
        mViewPager.setVisibility(show ? View.GONE : View.VISIBLE);
        mHeaderBar.setVisibility(show ? View.GONE : View.VISIBLE);
        if (mSettingsTabContent != null) {
            mSettingsTabContent.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Categories show only when asked and when the presenter has categories.
     */
    private void showCategories(boolean show) {
        if (mCategoriesView != null) {
            if (!show || !mPresenter.hasCategories()) {
                mCategoriesView.setVisibility(View.GONE);
            } else {
                mCategoriesView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void hideNavigation() {
        if (mBottomNavigationView != null) {
            mBottomNavigationView.setVisibility(View.GONE);
        }
    }

    protected void showNavigation() {
        if (mBottomNavigationView != null) {
            mBottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While the fullscreen player is expanded, the new UI hides the bottom bar and the old UI
     * locks the drawer closed; collapsing undoes either.
     */
    public void onEvent(Events.FullscreenPlayerExpandedEvent event) {
        if (ABTesting.newUI(this)) {
            if (event.isExpanded) {
                hideNavigation();
            } else {
                showNavigation();
            }
        } else {
            if (event.isExpanded) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Alog.v(TAG, "onPageScrollStateChanged: transformpage state " + state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any page scroll brings the action bar back.
        onActionBarAutoShowOrHide(true, true);
    }

    /**
     * Refreshes the menu, then compares with the stored shows tab before overwriting it: leaving a
     * state where discover was stored posts HideSuggestionsEvent. The index is stored only in the
     * shows section.
     */
    @Override
    public void onPageSelected(int position) {
        Alog.v(TAG, "onPageSelected: transformpage " + position + " scrollstate: " + mViewPager.getScrollState());

        supportInvalidateOptionsMenu();

        int oldPosition = App.getSharedPreferences(this).getInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", -1);
        if (oldPosition == SHOWS_TAB_DISCOVER) {
            EventBus.getDefault().post(new Events.HideSuggestionsEvent());
        }

        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS) {
            App.getSharedPreferences(this).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", position).apply();
        }


        onActionBarAutoShowOrHide(true, false);

        // Animated tabs
        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS && mViewPager.getScrollState() != 1) {
            if (position == SHOWS_TAB_SUBSCRIPTIONS) {
                Alog.v(TAG, "onPageSelected: transform setTranslationsX 0");
                if (mCategoriesView != null) {
                    Alog.v(TAG, "onPageSelected: showCategories setTranslationX 0");
                    mCategoriesView.setTranslationX(0);
                }
            }
            showCategories(position == SHOWS_TAB_SUBSCRIPTIONS);
            if (position == SHOWS_TAB_PLAYLISTS) {
                Alog.v(TAG, "onPageSelected: transform setTranslationsX 0");
                if (mPlaylistsView != null) {
                    Alog.v(TAG, "onPageSelected: showPlaylists setTranslationX 0");
                    mPlaylistsView.setTranslationX(0);
                }
            }
            showPlaylists(position == SHOWS_TAB_PLAYLISTS);
        }
    }

    /**
     * Fills the categories pill bar from the presenter's list, restores the saved category as
     * active and announces it through SubscriptionsCategoryChanged. A null list hides the bar.
     * While theme screenshots are being taken, a fixed set from a local file is shown instead.
     */
    @Override
    public void setCategories(ArrayList<Channel> categories) {
        boolean t = TakeScreenshots.isScreenshotsTakingRunning() && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("ARG_SCREENSHOT_NAME") != null && getIntent().getExtras().getString("ARG_SCREENSHOT_NAME").toLowerCase().startsWith("theme_");

        //This is for screenshots taking
        if (t) {
            setupCategoriesNavigation();
            if (mCategoriesView != null) mCategoriesView.setVisibility(View.VISIBLE);
            setManagedChannelsForScreenshotsTaking();
            EventBus.getDefault().post(new Events.TakeScreenshotsFakeCategoriesLoaded());
            return;
        }

        // fill the categories list
        Alog.v(TAG, "setCategories");
        if (categories == null) {
            Alog.v(TAG, "setCategories: no categories");
            showCategories(false);
            return;
        } else {
            setupCategoriesNavigation();

            int active = 0;

            // The bar is only visible while the shows section is on the subscriptions page, but it
            // is filled in any case.
            showCategories(mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS && mViewPager.getCurrentItem() == SHOWS_TAB_SUBSCRIPTIONS);

            // remove all previous categories
            mCategoriesContainer.removeAllViews();

            // In the new UI the overflow button is child 0, which is why setActiveTab offsets pill
            // indexes by one.
            if (ABTesting.newUI(this)) {
                mCategoriesContainer.addView(createPopupMenuView());
            }

            // add categories
            for (int it = 0; it < categories.size(); it++) {
                final Channel channel = categories.get(it);
                Alog.v(TAG, "setCategories: add channel: " + channel.title);
                final int position = it;
                View.OnClickListener channelViewClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // inform fragment to change channel by event bus
                        EventBus.getDefault().post(new Events.SubscriptionsCategoryChanged(position, channel.id, channel.slug));
                    }
                };

                View.OnLongClickListener channelViewLongClick = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startActivity(ChannelSettingsActivity.newIntent(MainActivity.this.getBaseContext(), channel.title, channel.shortTitle, channel.id));
                        return true;
                    }
                };

                FrameLayout cloned = getPillView(channel.shortTitle());
                // set on state click listener
                cloned.setOnClickListener(channelViewClick);

                // no settings for the "All" channel
                if (!ChannelUtils.isAllChannel(channel)) {
                    cloned.setOnLongClickListener(channelViewLongClick);
                }
                // add category to ui
                mCategoriesContainer.addView(cloned);
            }

            // set active category
            String active_category_id = PrefUtils.getLastSelectedSubscriptionsCategoryId(this);
            // The saved category id is turned into a list position; a position outside the list
            // falls back to 0, so an unknown id selects the first pill.
            active = MainPresenter.getChannelPosition(categories, active_category_id);
            Alog.v(TAG, "setCategories: lastSelectedId: " + active_category_id + " lastPosition: " + active);
            if ((active < 0) || (active >= categories.size())) active = 0;
            // Scrolling to the active pill happens only if no tab has been activated yet, so later
            // refills leave the scroll position alone.
            setActiveTab(active, mCategoriesContainer, !mActivateTabSet);

            // set category to main activity
            Channel active_category = categories.get(active);
            Alog.v(TAG, "setCategories: set position: " + active + " lastChannel: " + active_category.id);
            EventBus.getDefault().post(new Events.SubscriptionsCategoryChanged(active, active_category.id, active_category.slug));
        }
    }

    /**
     * Works like setCategories for playlists: rebuild the pills, restore the saved playlist as
     * active and post PlayListChanged; a null list hides the bar.
     */
    @Override
    public void setPlaylists(ArrayList<Channel> playlists) {
        // fill the playlists list
        Alog.v(TAG, "setPlaylists");
        if (playlists == null) {
            Alog.v(TAG, "setPlaylists: no playlists");
            showPlaylists(false);
            return;
        } else {
            setupPlaylistsNavigation();
            showPlaylists(mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_SHOWS && mViewPager.getCurrentItem() == SHOWS_TAB_PLAYLISTS);

            // remove all previous playlists
            mPlaylistsContainer.removeAllViews();
            if (ABTesting.newUI(this)) {
                mPlaylistsContainer.addView(createPopupMenuView());
            }

            // add playlists
            for (int i = 0; i < playlists.size(); i++) {
                final Channel channel = playlists.get(i);
                Alog.v(TAG, "setPlaylists: add channel: " + channel.title);

                final int position = i;
                View.OnClickListener channelViewClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // inform fragment to change channel by event bus
                        EventBus.getDefault().post(new Events.PlayListChanged(position, channel.id, channel.slug));
                    }
                };

                View.OnLongClickListener channelViewLongClick = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startActivity(ChannelSettingsActivity.newIntent(MainActivity.this.getBaseContext(), channel.title, channel.shortTitle, channel.id));
                        return true;
                    }
                };


                FrameLayout cloned = getPillView(channel.shortTitle());

                // set on state click listener
                cloned.setOnClickListener(channelViewClick);

                // no settings for the plays channel
                if (!ChannelUtils.isPlaysChannel(channel, this)) {
                    cloned.setOnLongClickListener(channelViewLongClick);
                }
                // add playlist to ui
                mPlaylistsContainer.addView(cloned);
            }

            // set active playlist
            String activePlaylistId = PrefUtils.getLastSelectedPlaylistId(MainActivity.this);
            int active = MainPresenter.getChannelPosition(playlists, activePlaylistId);
            Alog.v(TAG, "setPlaylists: lastSelectedId: " + activePlaylistId + " lastPosition: " + active);
            if ((active < 0) || (active >= playlists.size())) active = 0;
            setActiveTab(active, mPlaylistsContainer, !mActivateTabSet);

            // set playlist to main activity
            Channel active_playlist = playlists.get(active);
            Alog.v(TAG, "setPlaylists: set position: " + active + " lastChannel: " + active_playlist.id);
            EventBus.getDefault().post(new Events.PlayListChanged(active, active_playlist.id, active_playlist.slug));
        }

    }

    /**
     * Rebuilds the starred channels in the drawer; the language tag is added to each title only
     * when the favorites span more than one language.
     */
    @Override
    public void setFavorites(FavoritesWrapper favoriteWrapper) {
        // fill navigation drawer starred channels
        if (mNavigationStarredChannels != null) {
            mNavigationStarredChannels.removeAllViews();
            int size = favoriteWrapper.getFavorites().size();
            for (int i = 0; i < size; i++) {
                mNavigationStarredChannels.addView(createNavigationStarredChannelItem(favoriteWrapper.getFavorites().get(i), favoriteWrapper.languagesCount() > 1));
            }
        }
    }

    /**
     * Overflow button placed first in the new UI's pill bars; it is rotated to lie horizontally
     * and opens the same popup menu as the overflow event.
     */
    private View createPopupMenuView() {
        final ImageView menu = new ImageView(MainActivity.this);
        menu.setImageResource(R.drawable.ic_action_overflow);
        menu.setRotation(90);
        menu.setAlpha(0.7f);
        menu.setContentDescription(getString(R.string.content_description_menu));
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOverflowPopupMenu(menu);
            }
        });
        return menu;
    }

    /**
     * Inflates the categories bar once. The new UI uses the primary colour and a fixed height, the
     * old UI the dark primary colour.
     */
    private void setupCategoriesNavigation() {
        if (mCategoriesView == null) {
            mCategoriesView = ((ViewStub) findViewById(R.id.categories_stub)).inflate();
            mCategoriesContainer = ((ViewGroup) mCategoriesView.findViewById(R.id.content));
            mCategoriesContainer.setBackgroundColor(ABTesting.newUI(getBaseContext()) ? ActiveTheme.getPrimaryColor(this) : ActiveTheme.getPrimaryDarkColor(this));
            Alog.v(TAG, "setCategories: add to header container");
            if (ABTesting.newUI(this)) {
                mCategoriesContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dial_height);
            }
        }
    }

    private void setupPlaylistsNavigation() {
        if (mPlaylistsView == null) {
            mPlaylistsView = ((ViewStub) findViewById(R.id.playlists_stub)).inflate();
            mPlaylistsContainer = ((ViewGroup) mPlaylistsView.findViewById(R.id.content));
            mPlaylistsContainer.setBackgroundColor(ABTesting.newUI(getBaseContext()) ? ActiveTheme.getPrimaryColor(this) : ActiveTheme.getPrimaryDarkColor(this));
            Alog.v(TAG, "setPlaylists: add to header container");
            if (ABTesting.newUI(this)) {
                mPlaylistsContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dial_height);
            }
        }
    }

    /**
     * Inflates the downloads state bar once, with children in a fixed order that the count
     * handlers rely on: 0 overflow menu, 1 downloaded, 2 queued, 3 errors. Each pill jumps to its
     * page without animation and highlights itself.
     */
    private void setupDownloadsStatesNavigation() {
        if (mDownloadsStatesView == null) {
            mDownloadsStatesView = ((ViewStub) findViewById(R.id.downloads_states_stub)).inflate();
            mDownloadsStatesContainer = ((ViewGroup) mDownloadsStatesView.findViewById(R.id.content));
            mDownloadsStatesContainer.setBackgroundColor(ActiveTheme.getPrimaryColor(this));
            Alog.v(TAG, "setPlaylists: add to header container");
            if (ABTesting.newUI(this)) {
                mDownloadsStatesContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dial_height);
            }
            mDownloadsStatesContainer.addView(createPopupMenuView());
            FrameLayout cloned = getPillView(mFragmentAdapter.getPageTitle(0));

            // set on state click listener
            cloned.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(0,false);
                    setActiveTab(0, mDownloadsStatesContainer, true);
                }
            });
            mDownloadsStatesContainer.addView(cloned);

            cloned = getPillView(mFragmentAdapter.getPageTitle(1));
            // set on state click listener
            cloned.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(1, false);
                    setActiveTab(1, mDownloadsStatesContainer, true);
                }
            });
            mDownloadsStatesContainer.addView(cloned);

            cloned = getPillView(mFragmentAdapter.getPageTitle(2));
            // set on state click listener
            cloned.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(2, false);
                    setActiveTab(2, mDownloadsStatesContainer, true);
                }
            });
            mDownloadsStatesContainer.addView(cloned);
        }
    }

    /**
     * Updates the downloaded count in the adapter, then copies the new page-0 title to the tab
     * strip and to pill child 1.
     */
    public void onEvent(Events.DownloadedCountChanged event) {
        if (mSlidingTabLayout != null && mFragmentAdapter instanceof MainAdapterDownloads) {
            ((MainAdapterDownloads)mFragmentAdapter).setDownloadedCount(event.getCount());
            mSlidingTabLayout.setTabTitle(0, mFragmentAdapter.getPageTitle(0));
        }
        if (mDownloadsStatesContainer != null) {
            //all states
            TextView tv = (TextView) mDownloadsStatesContainer.getChildAt(1).findViewById(R.id.normal);
            Alog.v(TAG, "onEvent: DownloadedCountChanged current title: "+tv.getText());
            CharSequence title = mFragmentAdapter.getPageTitle(0);
            Alog.v(TAG, "onEvent: DownloadedCountChanged new title: "+title);
            tv.setText(title);
        }
    }

    /**
     * Showing queued downloads needs the episodes list, so series grouping is switched off and the
     * menu refreshed.
     */
    public void onEvent(Events.DownloadsShowQueuedEvent event) {
        // switch back to episodes list when queued downloads are shown
        if (isGroupBySeries()) {
            if (event.show) {
                toggleGroupEpisodesBySeries(this, null);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Same as for the queue: showing errors switches series grouping off first.
     */
    public void onEvent(Events.DownloadsShowErrorsEvent event) {
        // switch back to episodes list when download errors are shown
        if (isGroupBySeries()) {
            if (event.show) {
                toggleGroupEpisodesBySeries(this, null);
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Queued count goes to page title 1 and pill child 2.
     */
    public void onEvent(Events.QueuedCountChanged event) {
        if (mSlidingTabLayout != null && mFragmentAdapter instanceof MainAdapterDownloads) {
            ((MainAdapterDownloads)mFragmentAdapter).setQueuedCount(event.getCount());
            mSlidingTabLayout.setTabTitle(1, mFragmentAdapter.getPageTitle(1));
        }
        if (mDownloadsStatesContainer != null) {
            //queue
            TextView tv = (TextView) mDownloadsStatesContainer.getChildAt(2).findViewById(R.id.normal);
            tv.setText(mFragmentAdapter.getPageTitle(1));
        }
    }

    /**
     * Errors count goes to page title 2 and pill child 3.
     */
    public void onEvent(Events.ErrorsCountChanged event) {
        if (mSlidingTabLayout != null && mFragmentAdapter instanceof MainAdapterDownloads) {
            ((MainAdapterDownloads)mFragmentAdapter).setErrorsCount(event.getCount());
            mSlidingTabLayout.setTabTitle(2, mFragmentAdapter.getPageTitle(2));
        }
        if (mDownloadsStatesContainer != null) {

            //errors
            TextView tv = (TextView) mDownloadsStatesContainer.getChildAt(3).findViewById(R.id.normal);
            tv.setText(mFragmentAdapter.getPageTitle(2));
        }
    }

    public void onEvent(Events.SwipeToRefreshEvent event) {
        mPresenter.sync();
    }

    /**
     * Highlights the playlist pill for a change posted by a pill click or by setPlaylists.
     */
    public void onEventMainThread(Events.PlayListChanged event) {
        setActiveTab(event.position, mPlaylistsContainer, true);
    }

    public void onEventMainThread(Events.SubscriptionsCategoryChanged event) {
        setActiveTab(event.position, mCategoriesContainer, true);
    }

    /**
     * Shared by all starred items; each item's tag holds its Favorite, which the presenter opens
     * before the drawer closes.
     */
    private View.OnClickListener mNavigationStarredChannelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Favorite fav = (Favorite) v.getTag();
            mPresenter.openStarredChannel(fav);
            mDrawerLayout.closeDrawer(mNavigationDrawer);
        }
    };

    private TextView createNavigationStarredChannelItem(Favorite favoriteChannel, boolean showLanguage) {
        if (mStar == null) {
            mStar = ImageUtils.getColoredDrawable(this, R.drawable.ic_menu_star,
                    getResources().getColor(R.color.complementary_2));
        }

        TextView item = (TextView) mLayoutInflater.inflate(R.layout.view_navigation_starred_channel, null);
        // The language code is wrapped in [c] tokens, and setSpanBetweenTokens applies the
        // smaller, secondary-colour style to the text between them; a title "Show" with language
        // "en" becomes "Show [c]EN[c]".
        String title = favoriteChannel.channel.title() + " " + (showLanguage && favoriteChannel.channel.language() != null ? ("[c]" + favoriteChannel.channel.language().toUpperCase() + "[c]") : "");
        item.setText(StringUtils.setSpanBetweenTokens(title, "[c]",
                new ForegroundColorSpan(UiUtils.attributeToColor(this, R.attr.themedBodyText2Color)),
                new RelativeSizeSpan(0.8f)));
        item.setTag(favoriteChannel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(mStar, null, null, null);
        } else {
            item.setCompoundDrawablesWithIntrinsicBounds(mStar, null, null, null);
        }
        item.setOnClickListener(mNavigationStarredChannelListener);
        return item;
    }

    @Override
    public void setLoginVisible(boolean enabled) {
        mNavigationLogin.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void onEvent(Events.ShowClearSubscriptionsDialogEvent event) {
        mPresenter.clearSubsriptions();
    }

    @Override
    public void onEventMainThread(Events.DownloadedOnlyChangedEvent event) {
        super.onEventMainThread(event);
        updateDownloadedOnlyUi();
    }

    public void onEvent(Events.NetworkStateChangedEvent event) {
        updateDownloadedOnlyUi();
    }

    public void onEvent(Events.EpisodeItemSwipingEnabled event) {
        boolean swipingEpisodesEnabled = !Settings.getInstance(this).getSwipeEpisodeEnabled();
        mViewPager.setSwipeEnabled(swipingEpisodesEnabled);
    }

    public void onEventMainThread(Events.PlusClientConnectionEvent event) {
        if (event.connected) {
            setupGooglePlusImages();
        }
    }

    /**
     * The drawer slide offset drives the toolbar icon's progress between hamburger and arrow, and
     * opening the drawer brings the action bar back.
     */
    private void setupNavigationDrawer() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerClosed(View view) {}
            public void onDrawerOpened(View drawerView) {
                onActionBarAutoShowOrHide(true, true);
            }
            public void onDrawerSlide(View view, float slide) {
                if (drawerArrowDrawable != null) {
                    drawerArrowDrawable.setProgress(slide);
                }
            }
            public void onDrawerStateChanged(int state) {}
        });

        // Add a shadow to the main content view
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);


        DownloadedOnlyIconDrawable downloadedOnlyIcon = new DownloadedOnlyIconDrawable(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDownloadedOnly.setCompoundDrawablesRelativeWithIntrinsicBounds(downloadedOnlyIcon, null, null, null);
        } else {
            mDownloadedOnly.setCompoundDrawablesWithIntrinsicBounds(downloadedOnlyIcon, null, null, null);
        }

        // Header images are loaded now and again when the account connection event arrives.
        setupGooglePlusImages();
    }

    /**
     * With saved account info, the cover image loads over the current bitmap and the bottom
     * gradient is shown; the profile picture shows only when its URL exists.
     */
    private void setupGooglePlusImages() {
        if(PrefUtils.hasPlusInfo(this)) {
            String url = PrefUtils.getPlusCoverImage(this);
            String profileUrl = PrefUtils.getPlusProfileImage(this);
            if (url != null) {
                ImageFetcher.getInstance(this).loadImageNotModified(url, mCoverImage, ((BitmapDrawable)mCoverImage.getDrawable()).getBitmap());
                mCoverImageBottomGradient.setVisibility(View.VISIBLE);
            }
            if (profileUrl != null) {
                mProfileImage.setVisibility(View.VISIBLE);
                ImageFetcher.getInstance(this).loadImageNotModified(profileUrl, mProfileImage);
            } else {
                mProfileImage.setVisibility(View.GONE);
            }
        } else {
            mProfileImage.setVisibility(View.GONE);
        }
    }

    /**
     * When the read-storage request is answered, the stored intent's audio is played again; other
     * request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (PermissionUtil.onReadExternalStorageActivityRequestPermissionsResult(requestCode, grantResults)) {
            mPresenter.playGeneralAudio(getIntent());
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The history mode is saved only while history is selected, so onCreate falls back to false in
     * other sections.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save history view mode and drawer icon state
        if (mNavigationDrawerSelectedItem == NAVIGATION_DRAWER_HISTORY) {
            outState.putBoolean("isHistorySeries", mIsHistorySeries);
        }
        if (drawerArrowDrawable != null) {
            drawerArrowDrawable.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);

    }

    private void setToolbarTitle(int titleResId) {
        if (mActionBar != null) {
            mActionBar.setTitle(titleResId);
        }
    }

    /**
     * Changing the background can replace the view's padding with the drawable's, so the four
     * paddings are saved and applied again.
     */
    private static void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
        final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
        final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
        v.setBackgroundResource(backgroundResId);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * False until the first setActiveTab call; setCategories and setPlaylists use it so only the
     * first activation scrolls to the pill.
     */
    boolean mActivateTabSet;

    /**
     * Highlights one pill in a bar: full white bold text and the active tag, other pills 50% white
     * regular with no tag. A tab that was already active is not scrolled to again. In the new UI
     * the overflow button at child 0 is skipped, so tab 2 is child 3.
     */
    private void setActiveTab(int tab, ViewGroup viewGroup, boolean focusOnActiveTab) {
        mActivateTabSet = true;
        if (viewGroup != null) {
            int colorActive = ColorUtils.adjustAlpha(Color.WHITE, 0.5f);
            boolean newUI = ABTesting.newUI(this);
            // in the new UI the first element is the menu
            int activeIndex = newUI ? tab + 1 : tab;
            int currentIndex = newUI ? 1 : 0;

            View foundTab = null;
            for (int tabIndex = currentIndex; tabIndex < viewGroup.getChildCount(); tabIndex++) {
                View tabH = viewGroup.getChildAt(tabIndex);

                // Each pill is a container whose first child is the TextView, as built by
                // getPillView.
                TextView tabContent = (TextView) ((ViewGroup) tabH).getChildAt(0);
                if (tabIndex == activeIndex) {
                    if (viewGroup.getChildAt(tabIndex).getTag() != null &&
                            viewGroup.getChildAt(tabIndex).getTag().equals(TAG_CATEGORY_ACTIVE_TAB_VIEW)) {
                        focusOnActiveTab = false;
                    }
                    viewGroup.getChildAt(tabIndex).setTag(TAG_CATEGORY_ACTIVE_TAB_VIEW);
                    tabContent.setTextColor(Color.WHITE);
                    tabContent.setTypeface(Typefaces.get(this, "fonts/Roboto-Bold.ttf"));
                    foundTab = viewGroup.getChildAt(tabIndex);
                } else {
                    viewGroup.getChildAt(tabIndex).setTag(null);
                    tabContent.setTextColor(colorActive);
                    tabContent.setTypeface(Typefaces.get(this, "fonts/Roboto-Regular.ttf"));
                }
            }

            // scroll the active tab to the middle of the ScrollView
            if (focusOnActiveTab && (viewGroup.getParent() instanceof HorizontalScrollView) && foundTab != null) {
                focusOnView((HorizontalScrollView) viewGroup.getParent(), foundTab);
            }
        }
    }

    /**
     * Scrolls after layout so the pill's centre lands in the middle of the viewport; a pill at 900
     * to 1100 in a 1000px scroll view gives x = (900 + 1100 - 1000) / 2 = 500.
     */
    private void focusOnView(final HorizontalScrollView scrollView, final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int left = view.getLeft();
                int right = view.getRight();
                int scrollViewWidth = scrollView.getWidth();
                int x = (left + right - scrollViewWidth) / 2;
                Alog.v(TAG, "setActiveTab focusOnView: " + x + " left: " + left + " right: " + right + " width: " + scrollViewWidth);
                scrollView.smoothScrollTo(x, 0);
            }
        });
    }

    /**
     * Inflates one pill with its title; the old UI uses 14sp text, and titles keep their case.
     */
    private FrameLayout getPillView(CharSequence title) {
        FrameLayout cloned = (FrameLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.discover_subchannel_item, null);
        TextView tvNormal = (TextView) cloned.findViewById(R.id.normal);

        if (!ABTesting.newUI(MainActivity.this)) {
            // Make smaller text size only for old UI
            tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        tvNormal.setAllCaps(false);
        tvNormal.setText(title);
        return cloned;
    }

    /**
     * Used only while taking theme screenshots: pills are rebuilt from sub-channel titles in a
     * JSON file in the app's files directory, and the first is selected. A missing file or a parse
     * failure leaves the bar as it was.
     */
    private void setManagedChannelsForScreenshotsTaking() {
        String filePath = null;
        File f = new File(getFilesDir(), "catalogue_sub_channels.json");

        if (f.exists()) {
            filePath = f.getAbsolutePath();
        }

        if (filePath == null) return;

        ArrayList<Channel> channels = null;
        try {
            channels = Channel.fromJson(FileUtils.getStringFromFile(filePath)).subChannels;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (channels == null) return;


        mCategoriesContainer.removeAllViews();
        for (Channel channel : channels) {
            FrameLayout pillView = getPillView(channel.title().trim());
            mCategoriesContainer.addView(pillView);
        }
        if (mCategoriesContainer.getChildAt(0) != null) {
            mCategoriesContainer.getChildAt(0).setSelected(true);
        }
    }

}
