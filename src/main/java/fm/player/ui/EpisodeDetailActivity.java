/*
 * Shows one episode, or a swipeable run of episodes from a channel or series, each as its own
 * detail page. onCreate picks the theme and, on layouts flagged as popups, a dimmed fixed-size
 * window, then takes any sticky preloaded Episode from the event bus so that one page can be shown
 * at once. lazyInitialization, run directly or after the shared-element enter transition ends,
 * starts the content loader and, when only a channel URI is known, a channel loader whose result
 * restarts the content loader with the channel type. The content result builds the ordered episode
 * ids and per-episode colours for the adapter; an empty first result triggers one fetch from the
 * API before loading again. Page scroll and selection callbacks then tint the fake status bar and
 * the status bar from those colours.
 */
package fm.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.FA;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.DataUtils;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.common.EpisodesHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.adapters.CustomFragmentStatePagerAdapter;
import fm.player.ui.animations.AnimationsUtils;
import fm.player.ui.animations.TransitionListener;
import fm.player.ui.fragments.EpisodeDetailFragment;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback for both cursor loaders and as its own pager listener, so the fields below
 * are shared between the loading path and the colouring path.
 */
public class EpisodeDetailActivity extends CastActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener {

    private static final String TAG = EpisodeDetailActivity.class.getSimpleName();

    private static final String ARG_START_AT = "ARG_START_AT";
    private static final String ARG_SHOW_FULLSCREEN_PLAYER = "ARG_SHOW_FULLSCREEN_PLAYER";
    public static final String ARG_IS_SHARED_ELEMENT_TRANSITION = "ARG_IS_SHARED_ELEMENT_TRANSITION";
    public static final String ARG_FULLSCREEN_PLAYER_SCREENSHOT = "ARG_FULLSCREEN_PLAYER_SCREENSHOT";
    public static final String ARG_FULLSCREEN_PLAYER_SCREENSHOT_AUDIO_SETTINGS = "ARG_FULLSCREEN_PLAYER_SCREENSHOT_AUDIO_SETTINGS";

    private static final String ARG_EPISODE_URI = "ARG_EPISODE_URI";
    private static final String ARG_CHANNEL_URI = "ARG_CHANNEL_URI";
    /**
     * The key differs from its constant name, and afterViews and lazyInitialization read the same
     * literal string directly, so both must change together.
     */
    private static final String ARG_CHANNEL_TITLE = "fm.player.EXTRAS_ARG_CHANNEL_TITLE";
    private static final String ARG_SERIE_ID = "ARG_SERIE_ID";

    /**
     * Loader ids are how onCreateLoader and onLoadFinished tell the episode list apart from the
     * channel lookup.
     */
    protected static final int LOADER_CONTENT = 0;
    private static final int LOADER_CHANNEL = 1;

    @Bind(R.id.pager)
    ViewPager mViewPager;
    @Bind(R.id.progress_bar_loading_activity)
    View mLoading;

    private Uri mChannelUri;
    private String mParentChannelTitle;
    /**
     * Set only from the series extra, which the intent builders add when no channel URI is given
     * or when series mode is forced.
     */
    private String mSeriesId;
    private String mEpisodeId;
    /**
     * True only when a non-empty series id arrived in the intent; it is passed to the content
     * loader.
     */
    private boolean mSeriesSpace;
    private boolean mShowPlayed;

    private EpisodesDetailsAdapter mAdapter;
    /**
     * Null when no Episode was posted as a sticky event; when set, afterViews shows it before any
     * query returns.
     */
    private Episode mPreloadedEpisode;

    private boolean mIsReturning;
    private boolean mEpisodeDetailPopup;
    /**
     * Makes onLoadFinished process the content cursor once; later deliveries are ignored.
     */
    private boolean mEpisodesLoaded = false;
    /**
     * Limits the API fallback to one attempt, so an episode still missing after the fetch shows an
     * empty pager instead of looping.
     */
    private boolean mTryFromApi;
    private boolean mInitialPositionSelected;
    /**
     * Stays -1 until the content result places the pager on the requested episode; logSwipe
     * compares against it.
     */
    private int mInitialPosition = -1;
    /**
     * Null until the channel loader returns; the content loader built before that gets null.
     */
    private String mChannelType;

    /**
     * Carries only the episode URI, so afterViews finds no channel and leaves the title empty.
     */
    public static Intent createIntent(Context context, Uri uri, boolean upActionToCreator) {
        Intent intent = new Intent(context, EpisodeDetailActivity.class);
        intent.putExtra(ARG_EPISODE_URI, uri);
        intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", upActionToCreator);
        return intent;
    }

    /**
     * The series id is stored only without a channel URI, so a channel always wins; a null channel
     * and series "42" produce a series-scoped list.
     */
    public static Intent createIntent(Context context, Uri uriEpisode, Uri uriChannel, String serieId) {
        Intent intent = new Intent(context, EpisodeDetailActivity.class);
        intent.putExtra(ARG_EPISODE_URI, uriEpisode);
        intent.putExtra(ARG_CHANNEL_URI, uriChannel);

        if (uriChannel == null && serieId != null) {
            intent.putExtra(ARG_SERIE_ID, serieId);
        }
        return intent;
    }

    /**
     * Passes forceSeries as false, so the series id is added only when the helper has no channel
     * URI.
     */
    public static Intent createEpisodeDetailIntent(Context context, EpisodeHelper episodeHelper, String parentChannelTitle, boolean upActionToCreator) {
        Intent intent = initIntent(context, episodeHelper, parentChannelTitle, false);
        intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", upActionToCreator);
        return intent;
    }

    /**
     * Unlike createEpisodeDetailIntent, the up-action flag is always true here.
     */
    public static Intent createIntent(Context context, EpisodeHelper episodeHelper, String parentChannelTitle, boolean forceSeries) {
        Intent intent = initIntent(context, episodeHelper, parentChannelTitle, forceSeries);
        intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", true);
        return intent;
    }

    /**
     * afterViews reads the flag and hands it to setShowFullscreen once setup is done.
     */
    public static Intent createIntentShowFullscreen(Context context, EpisodeHelper episodeHelper, String parentChannelTitle, boolean forceSeries) {
        Intent intent = initIntent(context, episodeHelper, parentChannelTitle, forceSeries);
        intent.putExtra(EpisodeDetailActivity.ARG_SHOW_FULLSCREEN_PLAYER, true);
        return intent;
    }

    /**
     * The episode URI is rebuilt from the bare id; the fullscreen flag makes onLoadFinished open
     * the fullscreen player two seconds after the content result arrives.
     */
    public static Intent createIntentTakeSingleScreenshot(Context context, String episodeId, boolean fullscreenScreenshot, boolean audioSettings) {
        Intent intent = new Intent(context, EpisodeDetailActivity.class);
        Bundle args = new Bundle();

        intent.putExtra(ARG_EPISODE_URI, ApiContract.Episodes.getEpisodeUri(episodeId));
        intent.putExtra(ARG_FULLSCREEN_PLAYER_SCREENSHOT, fullscreenScreenshot);
        intent.putExtra(ARG_FULLSCREEN_PLAYER_SCREENSHOT_AUDIO_SETTINGS, audioSettings);
        intent.putExtras(args);
        return intent;
    }

    /**
     * A null parentChannelTitle is stored as a null extra, which makes afterViews fall back to the
     * URI-based title.
     */
    private static Intent initIntent(Context context, EpisodeHelper episodeHelper, String parentChannelTitle, boolean forceSeries) {
        Intent intent = new Intent(context, EpisodeDetailActivity.class);
        intent.putExtra(ARG_EPISODE_URI, episodeHelper.getEpisodeUri());
        intent.putExtra(ARG_CHANNEL_URI, episodeHelper.getChannelUri());
        intent.putExtra(ARG_CHANNEL_TITLE, parentChannelTitle);

        if (forceSeries || episodeHelper.getChannelUri() == null) {
            intent.putExtra(ARG_SERIE_ID, episodeHelper.getSeriesId());
        }
        return intent;
    }

    /**
     * The shared-element animation is used only on API 22 and above, on non-popup layouts, with a
     * visible view and the setting not disabled; otherwise a plain start is used. On that path
     * context must be an Activity for the cast to succeed.
     */
    public static void startActivityTransition(Context context, Intent intent, View view, String episodeId) {
        boolean episodeDetailPopup = context.getResources().getBoolean(R.bool.episode_detail_popup);
        boolean disableSharedTransitions = Settings.getInstance(context)
                .isExperimentalDisableSharedTransitions();

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && !episodeDetailPopup
                && view != null && view.getVisibility() == View.VISIBLE && !disableSharedTransitions) {
            intent.putExtra(ARG_IS_SHARED_ELEMENT_TRANSITION, true);
            // The name is set on the source view just before starting so the options bundle
            // carries it, and the flag tells afterViews to postpone its enter transition.
            view.setTransitionName("image:" + episodeId);
            context.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, view.getTransitionName()).toBundle());
            return;
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The boolean resource splits into two layouts: a floating dimmed window or a full-screen
        // activity.
        mEpisodeDetailPopup = getResources().getBoolean(R.bool.episode_detail_popup);

        int theme = Settings.getInstance(this).display().getTheme();

        // The theme must be applied before super.onCreate and setContentView so the layout is
        // inflated with it.
        if (mEpisodeDetailPopup) {
            // In popup mode only values 2 and 3 get dark variants; every other value, including
            // unknown ones, uses the light popup theme.
            switch (theme) {
                case 3:
                    setTheme(R.style.Theme_PlayerFM_EpisodeDetailPopup_Dark_Amoled);
                    break;
                case 2:
                    setTheme(R.style.Theme_PlayerFM_EpisodeDetailPopup_Dark);
                    break;
                case 1:
                case 4:
                case 5:
                case 6:
                    setTheme(R.style.Theme_PlayerFM_EpisodeDetailPopup);
                    break;
                default:
                    setTheme(R.style.Theme_PlayerFM_EpisodeDetailPopup);
                    break;
            }
            // Keeps the popup fully opaque while the window behind is dimmed to half.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1f;
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            int width = getResources().getDimensionPixelSize(R.dimen.episode_popup_width);
            int height = getResources().getDimensionPixelSize(R.dimen.episode_popup_height);

            // Portrait uses the dimension values as they are; only landscape may shrink the
            // height.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // in landscape the popup must fit the screen height
                Display display = getWindowManager().getDefaultDisplay();

                // Before API 13 only the deprecated Display.getHeight is available; later versions
                // read the size into a Point.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                    height = display.getHeight() - 140;
                } else {
                    Point size = new Point();
                    display.getSize(size);
                    height = size.y - 140;
                }

                // The cap keeps the landscape popup no taller than the configured popup height, so
                // the computed height is only ever a reduction.
                if (height > getResources().getDimensionPixelSize(R.dimen.episode_popup_height)) {
                    height = getResources().getDimensionPixelSize(R.dimen.episode_popup_height);
                }
            }

            getWindow().setLayout(width, height);
        } else {
            // Values 1 to 6 each map to a style; any other value adds no switch case, so the theme
            // set in the manifest stays.
            switch (theme) {
                case 3:
                    setTheme(R.style.Theme_PlayerFM_Dark_Amoled);
                    break;
                case 2:
                    setTheme(R.style.Theme_PlayerFM_Dark);
                    break;
                case 1:
                    setTheme(R.style.Theme_PlayerFM);
                    break;
                case 4:
                    setTheme(R.style.Theme_PlayerFM_Green);
                    break;
                case 5:
                    setTheme(R.style.Theme_PlayerFM_Purple);
                    break;
                case 6:
                    setTheme(R.style.Theme_PlayerFM_Red);
                    break;
            }
        }

        // Set on the window so its background already matches the active theme while the layout
        // inflates.
        getWindow().setBackgroundDrawable(new ColorDrawable(ActiveTheme.getBackgroundColor(this)));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_detail);

        ButterKnife.bind(this);

        // Returns the most recent sticky Episode on the default bus, or null; reading it does not
        // remove it.
        mPreloadedEpisode = EventBus.getDefault().getStickyEvent(Episode.class);

        // Must follow ButterKnife.bind because afterViews uses mViewPager and mLoading.
        afterViews();
    }

    /**
     * Runs once the views exist: resolves the title, shows the preloaded episode or the spinner,
     * then starts loading either now or after the enter transition.
     */
    void afterViews() {

        // Clears any title first; the branches below set it again only for a title extra or a
        // recognised channel URI.
        setActionbarTitle(null);

        mChannelUri = getIntent().getParcelableExtra(ARG_CHANNEL_URI);
        mSeriesId = getIntent().getStringExtra(ARG_SERIE_ID);

        if (!TextUtils.isEmpty(mSeriesId)) {
            mSeriesSpace = true;
        }

        // Captured once here, so changing the setting while this screen is open does not change
        // this list.
        mShowPlayed = Settings.getInstance(getBaseContext()).getShowPlayedEpisodes();

        Bundle args = getIntent().getExtras();

        if (args != null) {

            // The title extra wins; otherwise the channel URI is matched against built-in
            // channels, and an unmatched URI leaves the title empty until the channel loader
            // returns.
            if (args.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE") != null) {
                mParentChannelTitle = args.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE");
                setActionbarTitle(mParentChannelTitle);

            } else if (mChannelUri != null) {
                if (DataUtils.isGeneralChannel(mChannelUri, this)) {
                    setActionbarTitle(getResources().getString(R.string.subscribe_category_prime_channel_name));

                } else if (DataUtils.isAllSubscriptionsChannel(mChannelUri)) {
                    setActionbarTitle(getResources().getString(R.string.subscribe_category_all));

                } else if (mChannelUri.equals(ApiContract.Channels.getChannelsUri())) {
                    setActionbarTitle(getResources().getString(R.string.navigation_all_channels));

                } else if (DataUtils.isDownloadsChannel(mChannelUri)) {
                    setActionbarTitle(getResources().getString(R.string.navigation_downloads));

                } else if (DataUtils.isPlayLaterChannel(mChannelUri, this)) {
                    setActionbarTitle(getResources().getString(R.string.navigation_play_later));

                } else if (DataUtils.isHistoryChannel(mChannelUri, this)) {
                    setActionbarTitle(getResources().getString(R.string.navigation_history));

                } else if (DataUtils.isDiscoverChannel(mChannelUri)) {
                    setActionbarTitle(getResources().getString(R.string.main_tab_discover));

                }
            }
        }
        // Set before the adapter so the colouring callbacks are active for the first page.
        mViewPager.setOnPageChangeListener(this);

        // Builds a one-page adapter from the preloaded episode so its page appears before any
        // query; the preloaded id is passed so getItemPosition can move that page once the full
        // list arrives.
        if (mPreloadedEpisode != null) {
            ArrayList<String> epIds = new ArrayList<>();
            epIds.add(mPreloadedEpisode.id);

            HashMap<String, String[]> mSeriesColors = new HashMap<>();
            String color1 = mPreloadedEpisode.series.color1();
            String color2 = mPreloadedEpisode.series.color2();
            String episodeColors1 = mPreloadedEpisode.color1();
            String episodeColors2 = mPreloadedEpisode.color2();

            // Episode colours override series colours one by one; a series with colours A and B
            // and an episode with only colour C gives the pair C and B.
            if ((episodeColors1 != null)) {
                color1 = episodeColors1;
            }

            if ((episodeColors2 != null)) {
                color2 = episodeColors2;
            }
            mSeriesColors.put(mPreloadedEpisode.id, new String[]{color1, color2});

            mAdapter = new EpisodesDetailsAdapter(EpisodeDetailActivity.this,
                    getSupportFragmentManager(), epIds,
                    mChannelUri, mSeriesColors, mPreloadedEpisode.id);
            mViewPager.setAdapter(mAdapter);
            // ViewPager does not report its first page through onPageSelected, so it is called by
            // hand to apply the colours.
            onPageSelected(0);
        } else {
            // With nothing preloaded, the spinner replaces the pager until onLoadFinished calls
            // setLoading(false).
            setLoading(true);
        }

        boolean isSharedTransition = getIntent().getBooleanExtra(ARG_IS_SHARED_ELEMENT_TRANSITION, false);

        // Requiring mPreloadedEpisode keeps mAdapter non-null inside the listener, since it was
        // just built above.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1
                && !mEpisodeDetailPopup && isSharedTransition && mPreloadedEpisode != null) {

            // The enter transition waits, and loading runs only once the transition has ended.
            postponeEnterTransition();

            Transition trans = getWindow().getEnterTransition();
            // Hides the play/pause button while the shared element moves, then shows it with a
            // scale-up animation when it lands.
            trans.addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(android.transition.Transition transition) {
                    EpisodeDetailFragment fragment = mAdapter.getEpisodeDetailFragment(mViewPager.getCurrentItem());
                    View fragmentView = fragment.getView();

                    if (fragmentView != null) {
                        View playPause = fragmentView.findViewById(R.id.play_pause);
                        playPause.setVisibility(View.VISIBLE);
                        AnimationsUtils.scaleUpFAB(getBaseContext(), playPause);
                    }

                    EpisodeDetailActivity.this.lazyInitialization();

                }

                @Override
                public void onTransitionStart(android.transition.Transition transition) {
                    EpisodeDetailFragment fragment = mAdapter.getEpisodeDetailFragment(mViewPager.getCurrentItem());
                    View fragmentView = fragment.getView();

                    if (fragmentView != null) {
                        View playPause = fragmentView.findViewById(R.id.play_pause);
                        playPause.setVisibility(View.INVISIBLE);
                    }
                }
            });

        } else {
            // Without a shared transition the loaders start at once.
            lazyInitialization();
        }

        boolean showFullscreen = getIntent().getBooleanExtra(ARG_SHOW_FULLSCREEN_PLAYER, false);
        setShowFullscreen(showFullscreen);
    }

    /**
     * Resolves which episode to show and starts the loaders; afterViews calls it either directly
     * or from the end of the enter transition.
     */
    private void lazyInitialization() {
        // The null check is redundant beside equals, which already handles null; the event is
        // logged only for opens from the new-episodes notification.
        if (getIntent().getStringExtra("EXTRAS_INTENT_SOURCE") != null &&
                "VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION".equals(getIntent().getStringExtra("EXTRAS_INTENT_SOURCE"))) {
            FA.newEpisodesNotificationAction(EpisodeDetailActivity.this, "Episode detail");
        }

        Uri episodeUri = getIntent().getParcelableExtra(EpisodeDetailActivity.ARG_EPISODE_URI);

        if (episodeUri != null) {
            mEpisodeId = ApiContract.Episodes.getEpisodeId(episodeUri);

        } else if (App.getCastManager(this).f()) {
            mEpisodeId = PlaybackService.getPlayingEpisodeId();
            setShowFullscreen(true);
        }

        // The loader captures the fields as they are now, so mChannelType is still null for this
        // first query.
        getSupportLoaderManager().initLoader(LOADER_CONTENT, null, this);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // we already have channel title
            if (extras.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE") != null) {
                mParentChannelTitle = extras.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE");
                setActionbarTitle(mParentChannelTitle);

            } else if (mChannelUri != null) {
                // Sets a provisional title from the URI, then asks the channel loader for the real
                // one and for the channel type.
                setChannetTitleFromUri(mChannelUri);
                getSupportLoaderManager().initLoader(LOADER_CHANNEL, null, this);
            }
        }

        FA.openEpisodeDetailScreen(EpisodeDetailActivity.this);
    }

    /**
     * Also stores the title, so getParentChannelTitle returns what is shown; null clears the
     * action bar title.
     */
    private void setActionbarTitle(String parentChannelTitle) {
        mParentChannelTitle = parentChannelTitle;
        if (mActionBar != null) {
            mActionBar.setTitle(parentChannelTitle);
        }
    }

    public String getParentChannelTitle() {
        return mParentChannelTitle;
    }

    /**
     * Same chain as afterViews minus the Discover case; an unmatched URI leaves the current title
     * untouched.
     */
    private void setChannetTitleFromUri(Uri channelUri) {
        if (channelUri != null) {
            if (DataUtils.isGeneralChannel(channelUri, this)) {
                setActionbarTitle(getResources().getString(R.string.subscribe_category_prime_channel_name));

            } else if (DataUtils.isAllSubscriptionsChannel(channelUri)) {
                setActionbarTitle(getResources().getString(R.string.subscribe_category_all));

            } else if (channelUri.equals(ApiContract.Channels.getChannelsUri())) {
                setActionbarTitle(getResources().getString(R.string.navigation_all_channels));

            } else if (DataUtils.isDownloadsChannel(channelUri)) {
                setActionbarTitle(getResources().getString(R.string.navigation_downloads));

            } else if (DataUtils.isPlayLaterChannel(channelUri, this)) {
                setActionbarTitle(getResources().getString(R.string.navigation_play_later));

            } else if (DataUtils.isHistoryChannel(channelUri, this)) {
                setActionbarTitle(getResources().getString(R.string.navigation_history));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        bindCustomTabsService();
    }

    @Override
    public void onEvent(Events.PlaybackStateEvent event) {
        super.onEvent(event);
    }

    /**
     * Reads the fields when it is called, which is why the content loader is destroyed and
     * re-created once the channel type is known; any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_CONTENT) {
            return EpisodesCursorLoaderHelper.getEpisodeDetailCursorLoader(this, mChannelUri, mEpisodeId,
                    mShowPlayed, mSeriesId, mSeriesSpace, mChannelType);

        } else if (id == LOADER_CHANNEL) {
            return ChannelCursorLoaderHelper.getChannelCursorLoader(this, mChannelUri);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Takes the title and type from the first row; a null or empty cursor changes nothing.
        if (loader.getId() == LOADER_CHANNEL) {
            if (cursor != null && cursor.moveToFirst()) {
                mParentChannelTitle = cursor.getString(cursor.getColumnIndex("channel_title"));
                mChannelType = cursor.getString(cursor.getColumnIndex("channel_type"));
                setActionbarTitle(mParentChannelTitle);
                // Built-in channels override the database title with their fixed string names.
                setChannetTitleFromUri(mChannelUri);

                // initLoader alone would keep the existing loader and its old arguments;
                // destroying it first makes onCreateLoader run again with mChannelType set.
                getSupportLoaderManager().destroyLoader(LOADER_CONTENT);
                getSupportLoaderManager().initLoader(LOADER_CONTENT, null, this);
            }

        } else if (loader.getId() == LOADER_CONTENT) {

            // The flag is set only when rows arrive, so an empty result can still lead to the API
            // retry below.
            if (mEpisodesLoaded) {
                return;
            }

            // Columns by index: 0 is the episode id, 1 and 2 are series colours, and 3 feeds
            // Episode.color1 and color2 for the episode's own colours, which override the series
            // ones.
            if (cursor != null && cursor.moveToFirst()) {
                mEpisodesLoaded = true;
                ArrayList<String> epIds = new ArrayList<>();

                HashMap<String, String[]> mSeriesColors = new HashMap<>();

                while (!cursor.isAfterLast()) {
                    epIds.add(cursor.getString(0));

                    String seriesImages = cursor.getString(3);
                    String color1 = cursor.getString(1);
                    String color2 = cursor.getString(2);

                    String episodeColors1 = Episode.color1(seriesImages);
                    String episodeColors2 = Episode.color2(seriesImages);

                    if ((episodeColors1 != null)) {
                        color1 = episodeColors1;
                    }

                    if ((episodeColors2 != null)) {
                        color2 = episodeColors2;
                    }
                    mSeriesColors.put(cursor.getString(0), new String[] {color1, color2});
                    cursor.moveToNext();
                }

                // A null adapter means nothing was preloaded, so a fresh adapter is built with no
                // preloaded id.
                if (mAdapter == null) {
                    mAdapter = new EpisodesDetailsAdapter(EpisodeDetailActivity.this,
                            getSupportFragmentManager(), epIds,
                            mChannelUri, mSeriesColors, null);
                    mViewPager.setAdapter(mAdapter);

                } else {
                    mAdapter.setData(epIds, mSeriesColors);
                    mAdapter.changeFragmentPosition(0, epIds.indexOf(mPreloadedEpisode.id));
                    mAdapter.notifyDataSetChanged();
                }

                // Example: ids a, b, c with mEpisodeId b gives pos 1 and the pager moves to the
                // second page.
                int pos = epIds.indexOf(mEpisodeId);

                if (pos != -1) {
                    mViewPager.setCurrentItem(pos);
                    // position changed, select new color
                    if (pos == 0) {
                        onPageSelected(0);
                    }

                    // Lets logSwipe recognise this automatic selection.
                    mInitialPosition = pos;
                }
                setLoading(false);
            } else if (!mTryFromApi) {
                mTryFromApi = true;

                new ParallelAsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        PlayerFmApi api = new PlayerFmApiImpl(getBaseContext());
                        Episode episode = api.getEpisode(mEpisodeId);
                        EpisodesHelper.saveEpisode(getApplicationContext(), episode);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The content loader was destroyed at the end of the earlier callback, so
                        // this creates a fresh loader that queries the saved data.
                        getSupportLoaderManager().initLoader(LOADER_CONTENT, null, EpisodeDetailActivity.this);
                    }
                }.execute();

            } else {
                // Still no rows after the API attempt: the spinner is hidden and the pager has no
                // pages.
                setLoading(false);
            }

            // Set only by createIntentTakeSingleScreenshot; the fullscreen player opens two
            // seconds after the result.
            boolean showFullscreen = getIntent().getBooleanExtra(ARG_FULLSCREEN_PLAYER_SCREENSHOT, false);

            if (showFullscreen) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setShowFullscreen(true);
                    }
                }, 2000);
            }

            // take screenshot
            Handler handler = new Handler();
            // Scheduled on every content result that gets past the mEpisodesLoaded guard, whether
            // or not the screenshot extras are present.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EpisodeDetailActivity.this.takeScreenshotForPlayStore(EpisodeDetailActivity.this);
                }
            }, 5000);

            // Unregister this loader
            getSupportLoaderManager().destroyLoader(LOADER_CONTENT);
        }
    }

    /**
     * The cursor is only read inside onLoadFinished and its values are copied out, so nothing here
     * needs releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Spinner and pager are never visible together.
     */
    private void setLoading(boolean loading) {
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Holds the ordered episode ids and a colour pair per id; pages are created lazily from the
     * ids.
     */
    private static class EpisodesDetailsAdapter extends CustomFragmentStatePagerAdapter {

        private Context mContext;
        private Uri mChannelUri;
        private String mPreloadedEpisodeid;

        private HashMap<String, String[]> mSeriesColors;

        private ArrayList<String> mEpisodesIdsQueue;

        public EpisodesDetailsAdapter(Context context, FragmentManager fm, ArrayList<String> episodesIdsQueue, Uri channelUri, HashMap<String, String[]> seriesColor, String preloadedEpisodeId) {
            super(fm);

            // The application context keeps the adapter from referencing the activity.
            mContext = context.getApplicationContext();
            mEpisodesIdsQueue = episodesIdsQueue;
            mChannelUri = channelUri;
            mSeriesColors = seriesColor;
            mPreloadedEpisodeid = preloadedEpisodeId;
        }

        /**
         * Returns null when getFragment yields no fragment for that position.
         */
        public EpisodeDetailFragment getEpisodeDetailFragment(int position) {
            Fragment fragment = getFragment(position);
            if (fragment != null) {
                return (EpisodeDetailFragment) fragment;
            }

            return null;
        }

        /**
         * Each page gets its episode URI and the shared channel URI.
         */
        @Override
        public Fragment getItem(int position) {
            return EpisodeDetailFragment.newInstance(
                    ApiContract.Episodes.getEpisodeUri(mEpisodesIdsQueue.get(position)),
                    mChannelUri
            );
        }

        @Override
        public int getCount() {
            if (mEpisodesIdsQueue != null) {
                return mEpisodesIdsQueue.size();
            }
            return 0;
        }

        /**
         * Only the preloaded page reports its index in the new list, so it is moved rather than
         * rebuilt; preloaded id b in the list a, b, c returns 1.
         */
        @Override
        public int getItemPosition(Object object) {
            EpisodeDetailFragment fragment = (EpisodeDetailFragment) object;
            String episodeId = fragment.getEpisodeId();

            // position changed
            if (mPreloadedEpisodeid != null && mPreloadedEpisodeid.equals(episodeId)) {
                return mEpisodesIdsQueue.indexOf(episodeId);
            }
            return super.getItemPosition(object);
        }

        /**
         * Returns -1 for an empty adapter or an unknown id.
         */
        public int getEpisodePosition(String episodeId) {
            if (mEpisodesIdsQueue != null) {
                return mEpisodesIdsQueue.indexOf(episodeId);
            }
            return -1;
        }

        /**
         * Returns null past the end of the list; a negative position still throws.
         */
        public String getEpisodeId(int position) {
            if (position < mEpisodesIdsQueue.size()) {
                return mEpisodesIdsQueue.get(position);
            }
            return null;
        }

        /**
         * Missing ids pass null colours to ActiveTheme; callers treat -1 as no colour and fall
         * back to the theme's primary colour.
         */
        public int getColor(int position) {
            String colors[] = mSeriesColors.get(mEpisodesIdsQueue.get(position));
            return ActiveTheme.getDetailScreenColor(mContext,
                    colors != null ? colors[0] : null,
                    colors != null ? colors[1] : null
                    )[0];
        }

        /**
         * Only swaps references; the caller must call notifyDataSetChanged so the pager picks up
         * the new list.
         */
        public void setData(ArrayList<String> episodesIdsQueue, HashMap<String, String[]> seriesColor) {
            mEpisodesIdsQueue = episodesIdsQueue;
            mSeriesColors = seriesColor;
        }
    }

    /**
     * Runs only mid-swipe toward a next page that exists; the offset grows from 0 to 1 as that
     * page slides in and drives the blend from the current colour to the next.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mAdapter != null && positionOffset > 0 && position < (mAdapter.getCount() -1)) {

            int currentPositionStatusBarColor = mAdapter.getColor(position);
            if (currentPositionStatusBarColor == -1) {
                currentPositionStatusBarColor = ActiveTheme.getPrimaryColor(this);
            }

            int nextPositionStatusBarColor = mAdapter.getColor(position + 1);
            if (nextPositionStatusBarColor == -1) {
                nextPositionStatusBarColor = ActiveTheme.getPrimaryColor(this);
            }

            int colorFrom = currentPositionStatusBarColor;
            int colorTo = nextPositionStatusBarColor;

            if (colorFrom != colorTo) {
                colorFrom = ColorUtils.blendColors(colorTo, currentPositionStatusBarColor, positionOffset);
            }

            setActionBarColor(colorFrom);
            // Unlike the fake status bar colour, the status bar gets the raw getColor values,
            // including -1, with the same offset.
            setStatusBarColor(getStatusbarColor(positionOffset, mAdapter.getColor(position), mAdapter.getColor(position + 1)));

        }
    }

    /**
     * Applies the page's colour, or the theme colours when it has none; popup windows leave the
     * status bar alone.
     */
    @Override
    public void onPageSelected(int position) {
        Alog.v(TAG, "onPageSelected: position: " + position);
        if (mAdapter != null) {
            int episodeColor = mAdapter.getColor(position);

            if (episodeColor != -1) {
                setActionBarColor(episodeColor);

                if (!mEpisodeDetailPopup) {
                    // The status bar uses a darker shade of the same episode colour.
                    setStatusBarColor(ColorUtils.darker(episodeColor));
                }
            } else {
                setActionBarColor(ActiveTheme.getPrimaryColor(this));

                if (!mEpisodeDetailPopup) {
                    setStatusBarColor(ActiveTheme.getPrimaryDarkColor(this));
                }
            }

            FA.viewEpisodeDetail(getApplicationContext(), mAdapter.getEpisodeId(position));
        }

        logSwipe(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Selections before the first one at mInitialPosition are not logged; after that, every
     * selection counts as a swipe.
     */
    private void logSwipe(int position) {
        if (mInitialPositionSelected) {
            Alog.v(TAG, "logSwipe: correct position: " + position);
            FA.episodeDetailSwipe(EpisodeDetailActivity.this);
        }

        if (!mInitialPositionSelected && mInitialPosition == position) {
            mInitialPositionSelected = true;
            Alog.v(TAG, "logSwipe: not yet, this is selected automatically ");
        }
    }

    /**
     * Theme selection for this screen happens in onCreate, so both hooks return -1 rather than a
     * style id.
     */
    @Override
    protected int getAmoledThemeResId() {
        return -1;
    }

    @Override
    protected int getDarkThemeResId() {
        return -1;
    }

    /**
     * Only the fake status bar and the pager take part in the downloaded-only status animation.
     */
    @Override
    protected List<View> getViewsToAnimateForDownloadedOnlyStatus() {
        List<View> views = new ArrayList<>();
        views.add(mFakeStatusBar);
        views.add(mViewPager);
        return views;
    }

    /**
     * The real action bar stays transparent; the colour is painted only on the fake status bar,
     * and only while the warning status is shown.
     */
    @Override
    public void setActionBarColor(int color) {
        super.setActionBarColor(Color.TRANSPARENT);
        if (isShowWarningStatus() && mFakeStatusBar != null) {
            mFakeStatusBar.setBackgroundColor(color);
        }
    }

    @Override
    public void finishAfterTransition() {
        // Set before the base class runs the return transition.
        mIsReturning = true;
        super.finishAfterTransition();
    }

    /**
     * Returns the preloaded episode only to the page whose id matches it; every other page gets
     * null.
     */
    public Episode getPreloadedEpisode(String episodeId) {
        if (mPreloadedEpisode != null && mPreloadedEpisode.id.equals(episodeId)) {
            return mPreloadedEpisode;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
