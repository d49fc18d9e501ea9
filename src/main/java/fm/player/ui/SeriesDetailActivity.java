/*
 * Shows a swipeable pager of series detail pages, one per series id, that opens on the requested
 * series inside an optional parent channel. Startup takes one of two paths. If a Series was posted
 * as a sticky event, the pager is built at once with only that series and lazyInitialization loads
 * the full list later. Otherwise a progress bar shows and lazyInitialization starts at once. The
 * series loader fills the id queue and colour map that SeriesDetailsAdapter reads, and an optional
 * channel loader supplies the up-button title, while page events recolour the action and status
 * bars.
 */
package fm.player.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.transition.Transition;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.FA;
import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.DataUtils;
import fm.player.data.common.SeriesCursorLoaderHelper;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.ui.adapters.CustomFragmentStatePagerAdapter;
import fm.player.ui.adapters.EpisodesMultiSelectionAdapter;
import fm.player.ui.animations.AnimationsUtils;
import fm.player.ui.animations.TransitionListener;
import fm.player.ui.customviews.SeriesDetailViewPager;
import fm.player.ui.fragments.SeriesDetailFragment;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;
import fm.player.utils.ScreenshotsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeriesDetailActivity extends CastActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener,
		EpisodesMultiSelectionAdapter.EpisodesMultiSelectionInterface {

	private static final String TAG = SeriesDetailActivity.class.getSimpleName();

	/**
	 * Loader ids; onCreateLoader and onLoadFinished choose the query and the handling by comparing
	 * against these two values.
	 */
	private static final int LOADER_SERIES = 0;
	private static final int LOADER_CHANNEL = 1;

	public static final String ARG_RELATED_SCREENSHOT = "ARG_RELATED_SCREENSHOT";
	private static final String ARG_TAKE_SCREENSHOTS = "ARG_TAKE_SCREENSHOTS";
	/**
	 * Set by startActivityTransition only when it starts a shared-element transition; afterViews
	 * then postpones the enter transition and delays loading until the transition ends.
	 */
	public static final String ARG_IS_SHARED_ELEMENT_TRANSITION = "ARG_IS_SHARED_ELEMENT_TRANSITION";
	public static final String ARG_OPEN_ABOUT = "ARG_OPEN_ABOUT";

	private static final int TYPING_THRESHOLD_MILLIS = 600;


	@Bind(R.id.progress_bar_loading_activity)
	View mProgressBarLoading;

	@Bind(R.id.pager)
	ViewPager mViewPager;

	/**
	 * Null until the preloaded path in afterViews or the first non-empty series load creates it;
	 * most helpers below return early or answer false while it is null.
	 */
	private SeriesDetailsAdapter mAdapter;

	private boolean mTakeScreenshots;
	/**
	 * Keeps the screenshot chain from starting more than once, even if onLoadFinished reaches the
	 * screenshot step again.
	 */
	private boolean mTakeScreenshotsRunning;
	private EpisodesMultiSelectionAdapter mEpisodesMultiSelectionAdapter;

	/**
	 * Series taken from the sticky EventBus event, or null; when present, the pager first shows
	 * only this series so the page can appear before the database query returns.
	 */
	private Series mPreloadedSeries;
	private String mSeriesId;
	/**
	 * Set on the first non-empty series cursor; onLoadFinished ignores every later series cursor,
	 * so the pager is built from the loader only once.
	 */
	private boolean mSeriesLoaded;

	/**
	 * Channel the series list is scoped to, null for none; afterViews clears it for one special
	 * channel id, and onLoadFinished clears it when the channel has no series.
	 */
	private Uri mChannelUri;

	private String mParentChannelTitle;

	/**
	 * Position selected initially; its automatic selection is not logged as a swipe
	 */
	private int mInitialPosition = -1;
	/**
	 * Turns true once logSwipe sees the initial position selected; only selections after that are
	 * logged as swipes.
	 */
	private boolean mInitialPositionSelected;
	private boolean mIsReturning;

	/**
	 * Time at which onCreate began; onResume reads this field through this.start1 to log the
	 * elapsed time since onCreate.
	 */
	long start1 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		start1 = System.currentTimeMillis();
		long start = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
		Alog.v(TAG, "onCreate: super " + (System.currentTimeMillis()-start) + "ms");

		long start3 = System.currentTimeMillis();
		// The window background takes the theme background colour, and the loading progress bar
		// below is given the same colour.
		getWindow().setBackgroundDrawable(new ColorDrawable(ActiveTheme.getBackgroundColor(this)));
		Alog.v(TAG, "onCreate: setBackgroundDrawable " + (System.currentTimeMillis()-start3) + "ms");

		long start2 = System.currentTimeMillis();
		setContentView(R.layout.activity_series_detail);
		// Must follow setContentView because it looks up the progress bar, the pager and the edge
		// areas in the inflated layout.
		ButterKnife.bind(this);
		Alog.v(TAG, "onCreate: setContentView " + (System.currentTimeMillis()-start2) + "ms");

		mProgressBarLoading.setBackgroundColor(ActiveTheme.getBackgroundColor(this));

		// Reads the latest sticky Series event without removing it; a null result selects the path
		// in afterViews that waits for the loader.
		mPreloadedSeries = EventBus.getDefault().getStickyEvent(Series.class);

		start2 = System.currentTimeMillis();
		afterViews();
		Alog.v(TAG, "onCreate: afterViews " + (System.currentTimeMillis()-start2) + "ms");
	}

	protected void afterViews() {
		// Everything below depends on the intent extras; with no extras, the pager never gets an
		// adapter and no loader starts.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mTakeScreenshots = extras.getBoolean(ARG_TAKE_SCREENSHOTS);
			mChannelUri = extras.getParcelable("fm.player.EXTRAS_ARG_CHANNEL_URI");
			mSeriesId = extras.getString("fm.player.EXTRAS_ARG_SERIE_ID");

			// For any URI other than the plain channels list, the channel id is extracted and
			// checked; one id drops the channel scope so the series query runs without a channel.
			if (mChannelUri != null && !mChannelUri.equals(ApiContract.Channels.getChannelsUri())) {
				String channelId = ApiContract.Channels.getChannelId(mChannelUri);

				if (channelId.equals("-6")) {
					mChannelUri = null;
				}
			}

			// we need parent channel button title to be prepared for back navigation

			setUpButtonText(null);

			// An explicit title extra takes priority; otherwise a recognised channel URI picks a
			// fixed string resource, checked in this order. A channel that matches none keeps the
			// null title until lazyInitialization.
			if (extras.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE") != null) {

				mParentChannelTitle = extras.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE");
				setUpButtonText(mParentChannelTitle);

			} else if (mChannelUri != null) {
				if (DataUtils.isGeneralChannel(mChannelUri, this)) {
					setUpButtonText(getResources().getString(R.string.subscribe_category_prime_channel_name));
				} else if (DataUtils.isAllSubscriptionsChannel(mChannelUri)) {
					setUpButtonText(getResources().getString(R.string.subscribe_category_all));
				} else if (mChannelUri.equals(ApiContract.Channels.getChannelsUri())) {
					setUpButtonText(getResources().getString(R.string.navigation_all_channels));
				} else if (DataUtils.isDownloadsChannel(mChannelUri)) {
					setUpButtonText(getResources().getString(R.string.navigation_downloads));
				} else if (DataUtils.isPlayLaterChannel(mChannelUri, this)) {
					setUpButtonText(getResources().getString(R.string.navigation_play_later));
				} else if (DataUtils.isHistoryChannel(mChannelUri, this)) {
					setUpButtonText(getResources().getString(R.string.navigation_history));
				} else if (DataUtils.isDiscoverChannel(mChannelUri)) {
					setUpButtonText(getResources().getString(R.string.main_tab_discover));
				}
			}

			// Handed to the fragments through getEpisodesMultiSelectionAdapter, the method of the
			// interface this activity implements.
			mEpisodesMultiSelectionAdapter = new EpisodesMultiSelectionAdapter(this);

			// Registered before the adapter and current item are set, so the setCurrentItem calls
			// below and in onLoadFinished reach onPageSelected.
			mViewPager.setOnPageChangeListener(this);

			// Preloaded path: a one-item queue and colour map are built from the sticky series,
			// and its id goes in as preloadedSeriesId so the adapter can place that fragment when
			// the full list arrives.
			if (mPreloadedSeries != null) {
				ArrayList<String> mSeriesIdsQueue = new ArrayList<>();
				mSeriesIdsQueue.add(mPreloadedSeries.id);

				HashMap<String, String[]> mSeriesColors = new HashMap<>();
				mSeriesColors.put(mPreloadedSeries.id,
						new String[]{mPreloadedSeries.color1(), mPreloadedSeries.color2()});

				mAdapter = new SeriesDetailsAdapter(this, getSupportFragmentManager(), mSeriesIdsQueue, mChannelUri, mSeriesColors, mPreloadedSeries.id);
				mViewPager.setAdapter(mAdapter);

				// indexOf returns -1 when the requested id is not in the queue, and then no page
				// is selected by hand.
				int selectedItemPosition = mSeriesIdsQueue.indexOf(mSeriesId);
				if (selectedItemPosition != -1) {
					mViewPager.setCurrentItem(selectedItemPosition);
					// ViewPager reports no selection when the item is already current, so page 0
					// is selected by hand to apply its colours and analytics. Example: queue [A]
					// with A requested gives index 0 and a direct onPageSelected(0).
					if (selectedItemPosition == 0) {
						onPageSelected(0);
					}
					// Lets logSwipe recognise this position the next time it is selected.
					mInitialPosition = selectedItemPosition;
				}
			} else {
				// No preloaded series: the progress bar shows and loading starts now, and
				// onLoadFinished hides the bar.
				mProgressBarLoading.setVisibility(View.VISIBLE);
				lazyInitialization(extras);
			}

			boolean isTransition = getIntent().getBooleanExtra(ARG_IS_SHARED_ELEMENT_TRANSITION, false);
			// The shared-element path needs API 22 or higher, the transition extra and a preloaded
			// series. Loading then waits for the end of the enter transition, so the queries run
			// after the animation.
			if (Build.VERSION.SDK_INT >= 22 && isTransition && mPreloadedSeries != null) {
				postponeEnterTransition();
				getWindow().getEnterTransition().addListener(new TransitionListener() {
					@Override
					public void onTransitionStart(Transition transition) {
						// Hides the current page's subscribe button while the transition runs; the
						// fragment's view can still be null, in which case nothing is hidden.
						View view = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem()).getView();
						if (view != null) {
							View subscribeFab = view.findViewById(R.id.subscribe_button);
							subscribeFab.setVisibility(View.INVISIBLE);
						}

						Alog.v(TAG, "onCreate: onTransitionStart ");
					}

					@Override
					public void onTransitionEnd(Transition transition) {

						View view = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem()).getView();
						if (view != null) {
							View subscribeFab = view.findViewById(R.id.subscribe_button);
							subscribeFab.setVisibility(View.VISIBLE);
							// Shows the button again with a scale-up animation, and then the full
							// series list starts loading.
							AnimationsUtils.scaleUpFAB(getBaseContext(), subscribeFab);
						}

						Alog.v(TAG, "onCreate: onTransitionEnd ");
						SeriesDetailActivity.this.lazyInitialization(extras);
					}
				});
			} else if (mPreloadedSeries != null) {
				// Preloaded series without a transition: loading starts right away.
				lazyInitialization(extras);
			}
		}
	}

	/**
	 * Second phase of startup: it auto-subscribes if asked, sets the parent-channel title, starts
	 * the channel loader for an unrecognised channel, and then starts the series loader. Here the
	 * title checks are not exclusive, so a recognised channel's fixed string replaces the title
	 * extra.
	 */
	private void lazyInitialization(Bundle extras) {
		// Set only by createIntent(context, true, ...); the requested series is subscribed as soon
		// as the screen loads.
		if (extras.getBoolean("fm.player.EXTRAS_ARG_AUTO_SUBSCRIBE")) {
			SeriesUtils.subscribeSeries(this, mSeriesId, null, null, null, null, true, null, null, false, true);
		}

		if (extras.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE") != null) {
			mParentChannelTitle = extras.getString("fm.player.EXTRAS_ARG_CHANNEL_TITLE");
			setUpButtonText(mParentChannelTitle);
		}


		if (mChannelUri != null) {
			if (DataUtils.isGeneralChannel(mChannelUri, this)) {
				setUpButtonText(getResources().getString(R.string.subscribe_category_prime_channel_name));
			} else if (DataUtils.isAllSubscriptionsChannel(mChannelUri)) {
				setUpButtonText(getResources().getString(R.string.subscribe_category_all));
			} else if (mChannelUri.equals(ApiContract.Channels.getChannelsUri())) {
				setUpButtonText(getResources().getString(R.string.navigation_all_channels));
			} else if (DataUtils.isDownloadsChannel(mChannelUri)) {
				setUpButtonText(getResources().getString(R.string.navigation_downloads));
			} else if (DataUtils.isPlayLaterChannel(mChannelUri, this)) {
				setUpButtonText(getResources().getString(R.string.navigation_play_later));
			} else if (DataUtils.isHistoryChannel(mChannelUri, this)) {
				setUpButtonText(getResources().getString(R.string.navigation_history));
			} else {
				// Every other channel, including the discover channel that afterViews recognises,
				// gets its title from the channel loader in onLoadFinished.
				getSupportLoaderManager().initLoader(LOADER_CHANNEL, null, this);
			}
		}

		// Prepare the loader.	Either re-connect with an existing one,
		// or start a new one.

		Alog.v(TAG, "onCreate: initLoader ");
		getSupportLoaderManager().initLoader(LOADER_SERIES, null, this);

		// Analytics event for opening the screen, sent on each lazyInitialization call.
		FA.openSeriesDetailScreen(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.series_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Alog.v(TAG, "onOptionsItemSelected: ");
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Up just finishes when the intent asked to return to its creator; otherwise it
				// opens MainActivity with the channel URI and then finishes.
				boolean returnToCreator = getIntent().getBooleanExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", false);
				if (returnToCreator) {
					finish();
				} else {
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("EXTRAS_EPISODE_DETAIL_CHANNEL_URI", mChannelUri);
					startActivity(intent);
					finish();
				}
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the text as the parent channel title as well as showing it, so getParentChannelTitle
	 * returns the last value set; the title is not shown when mActionBar is null.
	 */
	private void setUpButtonText(String text) {
		mParentChannelTitle = text;
		if (mActionBar != null) {
			mActionBar.setTitle(text);
		}
	}

	/**
	 * Keeps the action bar itself transparent and applies the colour only to the fake status bar,
	 * and only while the warning status shows and that bar exists.
	 */
	@Override
	public void setActionBarColor(int color) {
		super.setActionBarColor(Color.TRANSPARENT);

		if (isShowWarningStatus() && mFakeStatusBar != null) {
			mFakeStatusBar.setBackgroundColor(color);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}


	/**
	 * Blends the bar colours while a drag moves between two pages. It returns at rest (offset 0)
	 * and on the last page, which has no next page. Example: from page 1 towards page 2 at offset
	 * 0.25, page 2's colour and page 1's colour go to blendColors with 0.25, after any -1 has been
	 * replaced by the theme primary colour.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// return if mAdapter is null
		if (mAdapter == null || positionOffset <= 0 || position >= mAdapter.getCount() - 1) {
			return;
		}

		// we need to keep current position and position + 1 colors
		int colorFrom = mAdapter.getColor(position);

		// Series with no color: replace with primary color
		colorFrom = colorFrom == -1 ? ActiveTheme.getPrimaryColor(this) : colorFrom;

		int colorTo = mAdapter.getColor(position + 1);

		// Series with no color: replace with primary color
		colorTo = colorTo == -1 ? ActiveTheme.getPrimaryColor(this) : colorTo;

		if (colorFrom != colorTo) {
			colorFrom = ColorUtils.blendColors(colorTo, colorFrom, positionOffset);
		}

		setActionBarColor(colorFrom);

		// The status bar uses the raw page colours, including any -1, passed to getStatusbarColor
		// with the same offset.
		setStatusBarColor(getStatusbarColor(positionOffset, mAdapter.getColor(position), mAdapter.getColor(position + 1)));
	}


	/**
	 * Runs on each page change and once by hand for position 0. It closes the current page's
	 * search, rebuilds the menu, sets the bars to the page colour and its darker shade, or to the
	 * theme primary colours when the page has none (-1), and then logs a view and possibly a
	 * swipe.
	 */
	@Override
	public void onPageSelected(int position) {
		clearEpisodesSearch();
		supportInvalidateOptionsMenu();

		if (mAdapter != null) {
			int color = mAdapter.getColor(position);

			if (color != -1) {
				setActionBarColor(color);
				setStatusBarColor(ColorUtils.darker(color));
			} else {
				setActionBarColor(ActiveTheme.getPrimaryColor(this));
				setStatusBarColor(ActiveTheme.getPrimaryDarkColor(this));
			}

			FA.viewSeriesDetail(getApplicationContext(), mAdapter.getSeriesId(position));
		}
		logSwipe(position);
	}

	@Override
	protected void onDownloadedOnlyStatusOpen() {
		// While the downloaded-only status is open, the fake status bar takes the current page's
		// colour; closing the status sets it back to transparent.
		super.onDownloadedOnlyStatusOpen();

		if (mFakeStatusBar != null && mAdapter != null) {
			mFakeStatusBar.setBackgroundColor(mAdapter.getColor(mViewPager.getCurrentItem()));
		}
	}

	@Override
	protected void onDownloadedOnlyStatusClosed() {
		super.onDownloadedOnlyStatusClosed();

		if (mFakeStatusBar != null) {
			mFakeStatusBar.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * We need to log a swipe by user only, not automatic zero position selection
	 */
	private void logSwipe(int position) {
		// The logging check comes before the flag is set, so the matching selection itself is not
		// logged. Example: with mInitialPosition 2 and the flag false, selecting page 2 only sets
		// the flag, and each later selection logs a swipe; selections of other pages before that
		// are not logged.
		if (mInitialPositionSelected) {
			Alog.v(TAG, "logSwipe: correct position: " + position);
			FA.seriesDetailSwipe(this);
		}

		if (!mInitialPositionSelected && mInitialPosition == position) {
			mInitialPositionSelected = true;
			Alog.v(TAG, "logSwipe: not yet, this is selected automatically ");
		}
	}

	/**
	 * Screenshot chain: after 2 s it captures the window under the current series id, moves to the
	 * next page and schedules itself again, and it stops after the last page. Example: 3 pages
	 * starting at page 0 give shots at about 2, 4 and 6 s.
	 */
	private void takeScreenshot() {
		// number of milliseconds to wait before taking each screenshot
		final long delay = 2000;

		new Handler().postDelayed(new Runnable() {
			public void run() {
				int currentPosition = mViewPager.getCurrentItem();
				ScreenshotsUtils.takeScreenshot(getWindow(), mAdapter.getSeriesId(currentPosition));

				if (mAdapter.getCount() > currentPosition + 1) {
					mViewPager.setCurrentItem(currentPosition + 1);
					takeScreenshot();
				}
			}
		}, delay);
	}

	@Override
	protected void onResume() {

		long start = System.currentTimeMillis();
		super.onResume();
		Alog.v(TAG, "onResume Super: " + (System.currentTimeMillis()-start) + "ms");


		// This local shadows the field of the same name; the last log uses this.start1 to measure
		// from onCreate.
		long start1 = System.currentTimeMillis();
		// Swiping between series follows a user setting that is read again on each resume; the
		// cast needs the layout's pager to be a SeriesDetailViewPager.
		boolean enableSwiping = Settings.getInstance(this).getSwipeEpisodeEnabled();
		((SeriesDetailViewPager) mViewPager).setSwipingEnabled(enableSwiping);

		Alog.v(TAG, "onResume swipingEnabled: " + (System.currentTimeMillis()-start1) + "ms");

		Alog.v(TAG, "onCreate: Oncreate -> onResume " + (System.currentTimeMillis()-this.start1) + "ms");
	}




	@Override
	public void onStart() {
		super.onStart();

		bindCustomTabsService();
	}

	@Override
	public void onStop() {

		// On stop, the temporary show-played flag goes back to the saved setting and the temporary
		// sort order is set to -1.
		PrefUtils.setShowPlayedEpisodesTemp(this, Settings.getInstance(this).getShowPlayedEpisodes());
		PrefUtils.setPrefNotSubscribedSeriesSortOrderTemp(this, -1);

		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Like the other visibility checks below, it asks the current page's fragment and answers
	 * false when there is no adapter or the fragment is not created yet.
	 */
	boolean isSearchViewVisible() {
		if (mAdapter == null) return false;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			return fragment.isSearchViewVisible();
		}

		return false;
	}


	boolean isInfoViewVisible() {
		if (mAdapter == null) return false;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			return fragment.isInfoViewVisible();
		}

		return false;
	}

	boolean isRelatedViewVisible() {
		if (mAdapter == null) return false;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			return fragment.isRelatedViewVisible();
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes at most one overlay per press, in the order search, about, related; the
		// default back handling runs only when none is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSearchViewVisible()) {
				closeSearch();
				return true;
			}

			if (isInfoViewVisible()) {
				closeInfo();
				return true;
			}

			if (isRelatedViewVisible()) {
				closeRelated();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	boolean isSubscribed() {
		if (mAdapter == null) return false;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			return fragment.isSubscribed();
		}

		return false;
	}

	/**
	 * Bound through the view binder, so this handler and its partner must stay non-private.
	 */
	@OnClick(R.id.left_ignore_touch_area)
	void ignoreLeftTouch() {
		// we are doing nothing this is little hack for that touch event is ignored
	}

	@OnClick(R.id.right_ignore_touch_area)
	void ignoreRightTouch() {
		// we are doing nothing this is little hack for that touch event is ignored
	}

	void closeInfo() {
		if (mAdapter == null) return;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			fragment.hideAboutSeries();
		}
	}

	void closeRelated() {
		if (mAdapter == null) return;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			fragment.hideRelatedSeries();
		}
	}

	void closeSearch() {
		if (mAdapter == null) return;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			fragment.closeSearch();
		}
	}

	/**
	 * Same as closeSearch, but it also returns early when the pager field is null.
	 */
	private void clearEpisodesSearch() {
		if (mAdapter == null || mViewPager == null) return;

		SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
		if (fragment != null) {
			fragment.closeSearch();
		}
	}

	@Override
	public EpisodesMultiSelectionAdapter getEpisodesMultiSelectionAdapter() {
		return mEpisodesMultiSelectionAdapter;
	}

	/**
	 * The series loader uses mChannelUri and mSeriesId as they are when it is created, so
	 * restartLoader after mChannelUri is cleared builds it without the channel. An unknown id
	 * yields null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Alog.v(TAG, "onCreateLoader: ");

		if (id == LOADER_SERIES) {
			return SeriesCursorLoaderHelper.getSeriesDetailCursorLoader(this, mChannelUri, mSeriesId);
		}

		if (id == LOADER_CHANNEL) {
			return ChannelCursorLoaderHelper.getChannelCursorLoader(this, mChannelUri);
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Alog.v(TAG, "onLoadFinished: ");
		// Channel cursor: column 1 of the first row holds the channel title.
		if (loader.getId() == LOADER_CHANNEL) {
			if (data != null && data.moveToFirst()) {
				mParentChannelTitle = data.getString(1);
				setUpButtonText(mParentChannelTitle);
			}
		}

		else if (loader.getId() == LOADER_SERIES && !mSeriesLoaded) {

			// Each row gives a series id in column 0 and its two colour strings in columns 1 and
			// 2, in cursor order. Example: rows (A,c1,c2) and (B,d1,d2) give the queue [A,B] and
			// colours {A:[c1,c2], B:[d1,d2]}.
			if (data != null && data.moveToFirst()) {
				mSeriesLoaded = true;

				ArrayList<String> mSeriesIdsQueue = new ArrayList<>();
                HashMap<String, String[]> mSeriesColors = new HashMap<>();

				while (!data.isAfterLast()) {
					mSeriesIdsQueue.add(data.getString(0));
					mSeriesColors.put(data.getString(0),
							new String[]{data.getString(1),
									data.getString(2)});
					data.moveToNext();
				}

				// An adapter can exist here only if the preloaded path built it, so in the else
				// branch mPreloadedSeries is non-null.
				if (mAdapter == null) {
					mAdapter = new SeriesDetailsAdapter(this, getSupportFragmentManager(), mSeriesIdsQueue, mChannelUri, mSeriesColors, null);
					mViewPager.setAdapter(mAdapter);
				} else {
					// The full lists replace the one-item ones, and changeFragmentPosition gets 0
					// and the preloaded id's index in the full list, for example 3 if that series
					// is fourth.
					mAdapter.setData(mSeriesIdsQueue, mSeriesColors);
					mAdapter.changeFragmentPosition(0, mSeriesIdsQueue.indexOf(mPreloadedSeries.id));
					mAdapter.notifyDataSetChanged();
				}

				int selectedItemPosition = mSeriesIdsQueue.indexOf(mSeriesId);
				if (selectedItemPosition != -1) {
					mViewPager.setCurrentItem(selectedItemPosition);
					if (selectedItemPosition == 0) {
						onPageSelected(0);
					}
					mInitialPosition = selectedItemPosition;
				}

				// The screenshot chain starts at most once, and only when the intent asked for
				// screenshots.
				if (mTakeScreenshots && !mTakeScreenshotsRunning) {
					mTakeScreenshotsRunning = true;
					takeScreenshot();
				}

				takeScreenshotForPlayStore(this);

			} else if (mChannelUri != null) {
				// nothing found in the channel -> reload series without the channel
				mChannelUri = null;
				// A channel with no series drops the scope and restarts the loader, which is
				// rebuilt through onCreateLoader; with no channel, an empty result only hides the
				// progress bar.
				getSupportLoaderManager().restartLoader(LOADER_SERIES, null, this);
			}

			Alog.v(TAG, "Hide progressbar");
			mProgressBarLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

	}

	/**
	 * Reads the id from the adapter's queue, so it works before the page's fragment exists;
	 * getSeriesId below asks the fragment instead.
	 */
	public String getCurrentSeriesId() {
		if (mAdapter != null) {
			return mAdapter.getSeriesId(mViewPager.getCurrentItem());
		}

		return null;
	}

	public String getParentChannelTitle() {
		return mParentChannelTitle;
	}

	@Override
	protected int useKeyboardUtil() {
		return 2;
	}

	private String getSeriesId() {
		if (mAdapter != null) {
			SeriesDetailFragment fragment = mAdapter.getSeriesDetailFragment(mViewPager.getCurrentItem());
			if (fragment != null) {
				return fragment.getSeriesId();
			}
		}

		return null;
	}


	/**
	 * Pager adapter over a list of series ids and a map from each id to two colour strings. It
	 * creates one SeriesDetailFragment per position and turns the colours into bar colours, and
	 * setData swaps both collections before the caller calls notifyDataSetChanged.
	 */
	static class SeriesDetailsAdapter extends CustomFragmentStatePagerAdapter {

		private ArrayList<String> mSeriesIdsQueue;
		private Context mContext;
		private Uri mChannelUri;
		private HashMap<String, String[]> mSeriesColors;
		private String mPreloadedSeriesId;

		public SeriesDetailsAdapter(Context context, FragmentManager fragmentManager, ArrayList<String> seriesIdsQueue, Uri channelUri, HashMap<String, String[]> seriesColors, String preloadedSeriesId) {
			super(fragmentManager);
			// Keeps the application context, so the adapter holds no reference to the activity.
			mContext = context.getApplicationContext();
			mChannelUri = channelUri;
			mSeriesIdsQueue = seriesIdsQueue;
			mSeriesColors = seriesColors;
			mPreloadedSeriesId = preloadedSeriesId;
		}

		public SeriesDetailFragment getSeriesDetailFragment(int position) {
			Fragment fragment = getFragment(position);
			if (fragment != null) {
				return (SeriesDetailFragment) fragment;
			}

			return null;
		}

		@Override
		public Fragment getItem(int position) {
			// A series with no colour entry passes null colours to its fragment.
			String[] colors = mSeriesColors.get(mSeriesIdsQueue.get(position));
			return SeriesDetailFragment.newInstance(mChannelUri, mSeriesIdsQueue.get(position), colors);
		}

		/**
		 * Only the preloaded fragment gets an explicit position, its index in the current queue;
		 * an absent id gives -1, which ViewPager reads as POSITION_UNCHANGED. Every other fragment
		 * gets the base class answer.
		 */
		@Override public int getItemPosition(Object object) {
			String seriesId = ((SeriesDetailFragment) object).getSeriesId();

			if (mPreloadedSeriesId != null && mPreloadedSeriesId.equals(seriesId)) {
				int newPosition = mSeriesIdsQueue.indexOf(seriesId);
				return newPosition;
			}
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			if (mSeriesIdsQueue != null) {
				return mSeriesIdsQueue.size();
			}
			return 0;
		}

		/**
		 * Looks up the page's two colour strings, null when missing, and returns the first entry
		 * of getDetailScreenColor; callers treat -1 as no colour.
		 */
		public int getColor(int position) {
			String color1 = null;
			String color2 = null;
			String[] colors = mSeriesColors.get(mSeriesIdsQueue.get(position));

			if (colors != null) {
				color1 = colors[0];
				color2 = colors[1];
			}

			return ActiveTheme.getDetailScreenColor(mContext, color1, color2)[0];
		}

		public String getSeriesId(int position) {
			return mSeriesIdsQueue.get(position);
		}

		/**
		 * Stores the given lists by reference; notifyDataSetChanged is left to the caller.
		 */
		public void setData(ArrayList<String> seriesIdsQueue, HashMap<String, String[]> seriesColors) {
			mSeriesIdsQueue = seriesIdsQueue;
			mSeriesColors = seriesColors;
		}
	}

	public Series getPreloadedSeries(String seriesId) {
		// Returns the sticky series only when the requested id matches it, and null otherwise or
		// when there is none.
		return mPreloadedSeries != null && mPreloadedSeries.id.equals(seriesId) ? mPreloadedSeries : null;
	}

	@Override
	public void finishAfterTransition() {
		mIsReturning = true;
		super.finishAfterTransition();
	}

	/**
	 * Every factory below goes through createIntentInternal. The overloads without autoSubscribe
	 * also set EXTRAS_UP_ACTION_RETURN_TO_CREATOR to true, so Up just finishes unless a caller
	 * overrides it.
	 */
	public static Intent createIntent(Context context, boolean autoSubscribe, String seriesId, Uri channelUri, String channelTitle) {
		return createIntentInternal(context, autoSubscribe, seriesId, channelUri, channelTitle);
	}

	public static Intent createIntent(Context context, String seriesId, Uri channelUri, String channelTitle) {
		Intent intent = createIntentInternal(context, false, seriesId, channelUri, channelTitle);
		intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", true);
		return intent;
	}

	public static Intent createIntent(Context context, String seriesId, Uri channelUri, String channelTitle, boolean returnToCreator, boolean openAbout) {
		Intent intent = createIntent(context, seriesId, channelUri, channelTitle);
		// getExtras returns a copy of the bundle, so the edited bundle is put back with putExtras.
		Bundle extras = intent.getExtras();
		extras.putBoolean("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", returnToCreator);
		extras.putBoolean(ARG_OPEN_ABOUT, openAbout);
		intent.putExtras(extras);
		return intent;
	}

	public static Intent createIntentNewTask(Context context, String seriesId, Uri channelUri, String channelTitle, boolean returnToCreator) {
		// returnToCreator replaces the true that createIntentInternal2 sets.
		Intent intent = createIntentInternal2(context, seriesId, channelUri, channelTitle);
		Bundle extras = intent.getExtras();
		extras.putBoolean("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", returnToCreator);
		intent.putExtras(extras);
		return intent;
	}

	private static Intent createIntentInternal(Context context, boolean autoSubscribe, String seriesId, Uri channelUri, String channelTitle) {
		Intent intent = new Intent(context, SeriesDetailActivity.class);
		Bundle args = new Bundle();
		args.putString("fm.player.EXTRAS_ARG_SERIE_ID", seriesId);
		args.putParcelable("fm.player.EXTRAS_ARG_CHANNEL_URI", channelUri);
		args.putString("fm.player.EXTRAS_ARG_CHANNEL_TITLE", channelTitle);
		args.putBoolean("fm.player.EXTRAS_ARG_AUTO_SUBSCRIBE", autoSubscribe);
		intent.putExtras(args);
		return intent;
	}

	private static Intent createIntentInternal2(Context context, String seriesId, Uri channelUri, String channelTitle) {
		Intent intent = createIntentInternal(context, false, seriesId, channelUri, channelTitle);
		intent.putExtra("EXTRAS_UP_ACTION_RETURN_TO_CREATOR", true);
		return intent;
	}

	/**
	 * Opens the user's prime channel with the subscriptions title and no series id, so no page is
	 * selected by hand, and every page is captured in turn.
	 */
	public static Intent createIntentTakeScreenshots(Context context) {
		Intent intent = createIntentInternal(context, false, null,
				ApiContract.Channels.getChannelUri(Settings.getInstance(context).getUserPrimeChannelId()),
				context.getResources().getString(R.string.main_tab_subscriptions));

		Bundle extras = intent.getExtras();
		extras.putBoolean(ARG_TAKE_SCREENSHOTS, true);
		intent.putExtras(extras);
		return intent;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	@Override
	protected List<View> getViewsToAnimateForDownloadedOnlyStatus() {
		List<View> views = new ArrayList<>();
		views.add(mFakeStatusBar);
		views.add(mViewPager);
		return views;
	}

	public static void startActivityTransition(Context context, Intent intent, View view, String transitionName) {

		boolean experimentalDisableSharedTransitions = Settings.getInstance(context).isExperimentalDisableSharedTransitions();

		// A shared-element transition is used only on API 22 or higher, with a visible view and
		// the experimental setting off. On that path the context must be an Activity because of
		// the cast.
		if (Build.VERSION.SDK_INT >= 22 && view != null && view.getVisibility() == View.VISIBLE && !experimentalDisableSharedTransitions) {
			intent.putExtra(ARG_IS_SHARED_ELEMENT_TRANSITION, true);

			// The view gets a transition name of "image:" plus the given name, and the same name
			// is passed to the scene transition.
			view.setTransitionName("image:" + transitionName);

			context.startActivity(intent,
					ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, view.getTransitionName()).toBundle());
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Builds an intent with only the series id and the related-screenshot flag; with no channel
	 * extra, Up opens MainActivity with a null channel.
	 */
	public static Intent createIntentTakeSingleScreenshot(Context context, String seriesId, boolean relatedScreenshot) {
		Intent intent = new Intent(context, SeriesDetailActivity.class);
		Bundle args = new Bundle();
		args.putString("fm.player.EXTRAS_ARG_SERIE_ID", seriesId);
		args.putBoolean(ARG_RELATED_SCREENSHOT, relatedScreenshot);
		intent.putExtras(args);
		return intent;
	}
}
