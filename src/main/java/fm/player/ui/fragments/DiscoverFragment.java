/*
 * Shows the Discover tab: the inherited episode list plus a header with a search box, pills,
 * suggestions and two series carousels, one for a starred channel and one for series related to
 * history. createSuggestionsView builds that header once per view hierarchy, and DiscoverPresenter
 * supplies pills, cached carousels and the series presenters, calling back through the
 * DiscoverView methods. Each carousel is filled from a cache whose id must match the presenter's
 * current interval seed, or else from a one-shot loader: favorites for starred, history for
 * related. When a SeriesLoaded event arrives, the series are filtered and written back to the
 * cache. onResume attaches the carousel presenters to their views and onPause detaches them.
 */
package fm.player.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.analytics.GAUtils;
import fm.player.catalogue2.CarouselTouchListener;
import fm.player.catalogue2.EpisodesListViewImpl;
import fm.player.catalogue2.SeriesCarouselViewImpl;
import fm.player.catalogue2.SeriesPresenter;
import fm.player.catalogue2.models.RelatedSeriesCarouselCache;
import fm.player.catalogue2.models.StarredSeriesCarouselCache;
import fm.player.data.common.DiscoverCursorLoaderHelper;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.common.FavoritesCursorLoaderHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.FavoritesWrapper;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.notices.Notice;
import fm.player.notices.NoticesManager;
import fm.player.ui.discover.DiscoverPillsViewImpl;
import fm.player.ui.discover.DiscoverPresenter;
import fm.player.ui.discover.DiscoverView;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import fm.player.utils.DeviceAndNetworkUtils;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DiscoverFragment extends EpisodesFragment implements DiscoverView {
	private static final String TAG = "DiscoverFragment";
	/**
	 * Loader ids kept apart from id 1, which onCreateLoader also serves, and from the ids the
	 * superclass handles.
	 */
	private static final int LOADER_FAVORITES = 100;
	private static final int LOADER_HISTORY = 101;

	@Bind(R.id.suggested_channels)
	LinearLayout mSuggestedChannels;

	@Bind(R.id.latest_episodes)
	EpisodesListViewImpl mEpisodesLatestListView;

	@Bind(R.id.suggestions_title)
	TextView mSuggestionsViewTitle;

	@Bind(R.id.suggestions_open_catalogue)
	Button mOpenCatalogue;

	@Bind(R.id.search)
	View mSearch;

	@Bind(R.id.discover_pills)
	DiscoverPillsViewImpl mDiscoverPills;

	@Bind(R.id.catalogue2_views_container)
	LinearLayout mCatalogue2ViewContainer;

	@Bind(R.id.discover_carousels)
	View mDiscoverCarousels;

	@Bind(R.id.series_carousel_starred)
	SeriesCarouselViewImpl mSeriesCarouselStarred;

	@Bind(R.id.series_carousel_related)
	SeriesCarouselViewImpl mSeriesCarouselRelated;

	@Bind(R.id.divider)
	View mDivider;

	/**
	 * Last starred series after subscribed ones are removed; the related list is filtered against
	 * it so the two carousels do not repeat a series.
	 */
	private ArrayList<Series> mStarredChannelSeries;
	private ArrayList<Series> mRelatedSeries;

	private View mNotice;
	private View mSuggestionsView;
	private View mSuggestUpdate;
	private CheckBox mDontShowAgain;
	private SeriesPresenter mRelatedSeriesPresenter;
	private SeriesPresenter mSeriesPresenterFavoriteChannel;
	/**
	 * Set once a carousel has been shown from cache or its series have arrived, so that a later
	 * failed or empty load does not hide a carousel that is already showing.
	 */
	private boolean isStarredSeriesLoaded;
	private boolean isRelatedSeriesLoaded;
	private Resources mResources;
	/**
	 * Slug and title of the history series the related carousel is built from, kept until the
	 * loaded series are cached.
	 */
	private String mCacheRelatedSeriesSlug;
	private String mCacheRelatedSeriesTitle;
	private Context mContext;
	private DiscoverPresenter mDiscoverPresenter;

	View mJoinPioneers;

	public DiscoverFragment() {
		//do nothing
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDisplayHeader = true;
		mIsDiscover = true;
		mResources = getResources();
		mContext = getContext();
		// Created here because onCreateView passes this fragment to the presenter through setView,
		// so the presenter must already exist.
		mDiscoverPresenter = new DiscoverPresenter(getActivity());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Favorites feed the starred carousel and history feeds the related one. Both are
		// destroyed again in onLoadFinished after one delivery.
		if (id == LOADER_FAVORITES) {
			return FavoritesCursorLoaderHelper.getFavoritesCursorLoader(getActivity());
		} else if (id == LOADER_HISTORY) {
			// The history query is capped at "50" rows and follows the user's show-played-episodes
			// setting; only the first row is read in setRelatedSeriesCarousel.
			return EpisodesCursorLoaderHelper.getEpisodesListCursorLoader(getActivity(), ApiContract.Channels.getHistoryUri(), Settings.getInstance(getActivity()).getShowPlayedEpisodes(), "50");
		} else if (id == 1) {
			// Id 1 is taken over here so the Discover list uses the discover episodes loader with
			// a limit of 500. Any other id falls back to the superclass.
			return DiscoverCursorLoaderHelper.getEpisodesCursorLoader(getActivity(), 500);
		}
		return super.onCreateLoader(id, args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The presenter gets its view before the header is built, because createSuggestionsView
		// calls presenter methods such as addPills and initFavoritesLoaderIfAppropriate.
		mDiscoverPresenter.setView(this);
		createSuggestionsView();
		return root;
	}

	private void createSuggestionsView() {
		// The header is inflated and bound only once per view hierarchy. onDestroyView clears
		// mSuggestionsView, so a recreated view builds it again.
		if (mSuggestionsView == null) {
			// Suggestions
			mSuggestionsView = LayoutInflater.from(getActivity()).inflate(R.layout.suggestions, null);
			// Binding against the suggestions layout fills every @Bind field through the generated
			// binder. The fields are only usable from this point on.
			ButterKnife.bind(this, mSuggestionsView);
			mSuggestionsView.setBackgroundColor(ActiveTheme.getCardColor(getContext()));
			// The pills strip uses the primary color under the new UI and the darker primary color
			// otherwise.
			mDiscoverPills.setBackgroundColor(ABTesting.newUI(getContext()) ? ActiveTheme.getPrimaryColor(getContext()) : ActiveTheme.getPrimaryDarkColor(getContext()));
			getHeaderContainer().addView(mSuggestionsView);

			// Under the new UI the search box gets a rounded background with a 12-pixel corner
			// radius, tinted from the theme background. Otherwise the search view is hidden.
			if (ABTesting.newUI(getContext()) || mSearch == null) {
				GradientDrawable bgShape = new GradientDrawable();
				bgShape.setCornerRadius(12.0f);
				final int backgroundColor = ActiveTheme.getBackgroundColor(getContext());
				final int textBoxBackground;
				// A dark background is blended with white and a light one with black, so the box
				// stands out from the background in both cases.
				if (ColorUtils.isColorDark(backgroundColor)) {
					textBoxBackground = ColorUtils.blendColors(backgroundColor, Color.WHITE, 0.90f);
				} else {
					textBoxBackground = ColorUtils.blendColors(backgroundColor, Color.BLACK, 0.95f);
				}
				bgShape.setColor(textBoxBackground);
				mSearch.findViewById(R.id.search_box).setBackground(bgShape);
			} else {
				mSearch.setVisibility(View.GONE);
			}

			mDivider.setVisibility(View.GONE);
			mCatalogue2ViewContainer.setVisibility(View.VISIBLE);
			mDiscoverCarousels.setVisibility(View.VISIBLE);

			// getJoinPioneers returns null, so nothing is inserted at index 1 of the container.
			View joinPioneersView = getJoinPioneers();
			if (joinPioneersView != null) {
				mCatalogue2ViewContainer.addView(joinPioneersView, 1);
			}
			mDiscoverPills.setPillsOnTouchListener(new CarouselTouchListener(mList));
			// The carousels start hidden and are revealed only once setSeriesCarousel receives a
			// non-empty list.
			initCarousels();
			addPills();
			// The latest-episodes view from the catalogue is shown only while screenshots are
			// being taken and the stored user id equals this fixed value.
			if ("682".equals(Settings.getInstance(getActivity()).getUserId()) && TakeScreenshots.isScreenshotsTakingRunning()) {
				showLatestEpisodesFromCatalogue();
			}
			initFavoritesLoaderIfAppropriate();
		}
		// This runs on every call, including when the header already exists, so the channel helper
		// frame is always made visible.
		mSuggestionsView.findViewById(R.id.channel_helper_frame).setVisibility(View.VISIBLE);
	}

	private View getJoinPioneers() {
		Alog.v(TAG, "showJoinPioneers: not beta");
		return null;
	}

	private void addPills() {
		// Pills are requested only under the old UI. The presenter answers through setPills.
		if (!ABTesting.newUI(getContext())) {
			mDiscoverPresenter.addPills();
		}
	}

	private void hideSuggestions() {
		// Nothing is changed before the header has been built. The suggestion list is hidden, and
		// the title and button switch to the texts used for hidden suggestions.
		if (mSuggestionsView != null) {
			mSuggestedChannels.setVisibility(View.GONE);
			mSuggestionsViewTitle.setText(R.string.suggestions_hidden_title);
			mOpenCatalogue.setText(R.string.suggestions_open_catalogue);
		}
	}

	private void initFavoritesLoaderIfAppropriate() {
		mDiscoverPresenter.initFavoritesLoaderIfAppropriate();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initHistoryLoaderIfAppropriate();
	}

	private void initHistoryLoaderIfAppropriate() {
		// Normally the presenter decides whether history is needed; it may call
		// setRelatedSeriesCarouselCache instead. During screenshots the history loader is started
		// directly.
		if (!TakeScreenshots.isScreenshotsTakingRunning()) {
			mDiscoverPresenter.initHistoryLoaderIfAppropriate();
		} else {
			getLoaderManager().initLoader(LOADER_HISTORY, null, this);
		}
	}

	/**
	 * Sets up the empty view of the discover list.
	 */
	@Override
	protected void setEmptyView() {
		// The flag makes the setup run only once per fragment, even though the superclass may call
		// this method again.
		if (mIsEmptyViewSet)
			return;
		mIsEmptyViewSet = true;
		View v = mEmptyView;
		TextView titleView = (TextView) v.findViewById(R.id.title);
		TextView subtitleView = (TextView) v.findViewById(R.id.subtitle);
		Button actionButton = (Button) v.findViewById(R.id.empty_action_button);
		actionButton.setVisibility(View.VISIBLE);
		TextView titleDownlaoded = (TextView) v.findViewById(R.id.empty_screen_title);
		TextView subtitleDownloaded = (TextView) v.findViewById(R.id.empty_screen_subtitle);
		ImageView iconImage = (ImageView) v.findViewById(R.id.empty_screen_image);

		// The downloaded-only filter is active when it is switched on for mobile networks and the
		// device is on mobile, or when the general downloaded-only preference is set.
		final boolean showDownloadedOnly3G4G = Settings.getInstance(getActivity()).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(getContext());
		if (PrefUtils.isShowDownloadedOnly(getActivity()) || showDownloadedOnly3G4G) {
			// Episodes filtered to downloaded only
			v.findViewById(R.id.empty_content).setVisibility(View.GONE);
			v.findViewById(R.id.empty_content_with_image).setVisibility(View.VISIBLE);
			iconImage.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_downlaoded_only));
			int emptyTitle;
			if (showDownloadedOnly3G4G) {
				emptyTitle = R.string.showing_downloaded_only_episodes_on_3g_warning;
			} else {
				emptyTitle = R.string.showing_downloaded_only_episodes;
			}
			titleDownlaoded.setText(emptyTitle);
			subtitleDownloaded.setText(R.string.showing_downloaded_only_episodes_subtitle);
		} else {
			// With no filter, the action button opens the catalogue through the presenter.
			actionButton.setText(R.string.suggestions_open_catalogue);
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDiscoverPresenter.openCatalogue();
				}
			});
			titleView.setText(R.string.episodes_empty_title);
			subtitleView.setText(R.string.suggestions_empty);
		}
		// The refresh indicator starts 40 dp and ends 100 dp from the top. The bottom padding
		// equals the height of the concise player container.
		mEmptySwipeRefreshLayout.setProgressViewOffset(true, UiUtils.dpToPx(getActivity(), 40), UiUtils.dpToPx(getActivity(), 100));
		mEmptyView.setPadding(0, topPadding, 0, mResources.getDimensionPixelSize(R.dimen.concise_player_fake_container_height));
	}

	@Override
	protected void setupAdapter() {
		super.setupAdapter();
		mAdapter.setIsDiscover(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The carousel presenters may have been created before a pause; their views are attached
		// again so results reach the carousels. onPause sets them to null.
		if (mRelatedSeriesPresenter != null) {
			mRelatedSeriesPresenter.setView(mSeriesCarouselRelated);
		}
		if (mSeriesPresenterFavoriteChannel != null) {
			mSeriesPresenterFavoriteChannel.setView(mSeriesCarouselStarred);
		}
		mDiscoverPresenter.onResume();
		// Both carousels are scrolled back to the start whenever the tab resumes.
		resetCarouselsPosition();

		// Under the new UI the favorites loader is started on every resume, because onLoadFinished
		// destroys it after each delivery.
		if (ABTesting.newUI(getContext())) {
			getLoaderManager().initLoader(LOADER_FAVORITES, null, this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mRelatedSeriesPresenter != null) {
			mRelatedSeriesPresenter.setView(null);
		}
		if (mSeriesPresenterFavoriteChannel != null) {
			mSeriesPresenterFavoriteChannel.setView(null);
		}
		mDiscoverPresenter.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mSuggestionsView = null;
		mDiscoverPresenter.setView(null);
		mSuggestionsView = null;
	}

	public void onEvent(Events.OnTabSelected tabSelected) {
		// Only selecting tab 0 resets the carousels.
		if (tabSelected.getSelectedItem() == 0) {
			resetCarouselsPosition();
		}
	}

	@Override
	protected String getChannelId() {
		return "-6";
	}

	@OnClick(R.id.suggestions_open_catalogue)
	void openCatalogue() {
		mDiscoverPresenter.openCatalogue();
	}

	@OnClick(R.id.search)
	void openSearch() {
		mDiscoverPresenter.openSearch();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Alog.v(TAG, "onLoadFinished: id: " + loader.getId());
		if (loader.getId() == LOADER_FAVORITES) {
			Alog.v(TAG, "Favorites loaded");
			// The cursor is converted before the loader is destroyed, because destroying the
			// loader may close the cursor it delivered.
			FavoritesWrapper favorites = FavoritesCursorLoaderHelper.cursorToFavorites(data);
			getLoaderManager().destroyLoader(LOADER_FAVORITES);

			setStarredChannelCarousel(favorites);
			mDiscoverPresenter.setFavoritesWrapper(favorites);
		} else if (loader.getId() == LOADER_HISTORY) {
			setRelatedSeriesCarousel(data);
			getLoaderManager().destroyLoader(LOADER_HISTORY);
		} else {
			super.onLoadFinished(loader, data);
		}
	}

	private void showNotice(final Notice notice) {
		// The notice view is inflated once and put at the top of the header. Later notices reuse
		// it and only replace its texts and listeners.
		if (mNotice == null) {
			mNotice = LayoutInflater.from(getActivity()).inflate(R.layout.notice, null);
			getHeaderContainer().addView(mNotice, 0);
		}

		((TextView) mNotice.findViewById(R.id.title)).setText(notice.title);
		((TextView) mNotice.findViewById(R.id.description)).setText(notice.content);

		Button button = (Button) mNotice.findViewById(R.id.positive_button);
		// The positive button is shown only when the notice has both an action label and a URL.
		// Tapping it opens that URL with ACTION_VIEW.
		if (notice.positiveAction == null || notice.positiveActionUrl == null) {
			button.setVisibility(ViewGroup.GONE);
		} else {
			button.setText(notice.positiveAction);
			button.setVisibility(ViewGroup.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(notice.positiveActionUrl));
					startActivity(intent);
				}
			});
		}

		((ImageButton) mNotice.findViewById(R.id.dismiss)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing removes the view and clears the field, so the next notice inflates a
				// fresh one. The notice id is recorded as dismissed.
				getHeaderContainer().removeView(mNotice);
				mNotice = null;
				new NoticesManager(getActivity()).saveNoticeDismissed(notice.id);
			}
		});
	}

	/**
	 * onEventMainThread handlers are delivered on the main thread by EventBus, so they can change
	 * views directly.
	 */
	public void onEventMainThread(Events.DisplayInLayoutNoticeEvent displayNoticeEvent) {
		showNotice(displayNoticeEvent.notice);
	}

	public void onEventMainThread(Events.DiscoverSubchannelsDownloaded subchannelsDownloaded) {
		addPills();
	}

	private void showUpdateAvailable() {
		// A stored latest version of -1 when none is known, or a dismissal timestamp of 0 when
		// never dismissed, decides the outcome through the checks below.
		int currentVersionCode = DeviceAndNetworkUtils.getVersionCode(getActivity());
		int latestVersionCode = App.getSharedPreferences(getActivity()).getInt("PREF_LATEST_AVAILABLE_VERSION_CODE", -1);

		long whenWeHideUpdate = App.getSharedPreferences(getActivity()).getLong("PREF_UPDATE_SUGGESTION_DISMISSED_AT", 0);
		boolean dontShowAgain = App.getSharedPreferences(getActivity()).getBoolean("PREF_UPDATE_SUGGESTION_DONT_SHOW_AGAIN", false);
		// 604800000 ms is 7 × 24 × 3600 × 1000, one week. A dismissal two days ago gives about
		// 172800000, which is not greater, so the prompt stays hidden.
		boolean showUpdateAvailableWeekAfterDismiss = (System.currentTimeMillis()) - whenWeHideUpdate > 604800000;

		// The prompt is shown only when the user has not opted out, a newer version code is stored
		// and at least a week has passed since the last dismissal.
		if (!dontShowAgain && (latestVersionCode > currentVersionCode) && showUpdateAvailableWeekAfterDismiss) {
			mSuggestUpdate = LayoutInflater.from(getActivity()).inflate(R.layout.suggest_update, null);
			mDontShowAgain = (CheckBox) mSuggestUpdate.findViewById(R.id.dont_show_again);

			Button updateButton = (Button) mSuggestUpdate.findViewById(R.id.update);
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=fm.player"));
					startActivity(intent);
					GAUtils.sendEvent(getActivity(), AnalyticsConstants.CATEGORY_SUGGEST_APP_UPDATE_ACTIONS, AnalyticsConstants.ACTION_UPDATE_YES, "yes");
				}
			});

			ImageButton dismiss = (ImageButton) mSuggestUpdate.findViewById(R.id.dismiss);
			dismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = App.getSharedPreferences(getActivity()).edit();
					// Dismissal stores the current time and the state of the don't-show-again box.
					// It then posts DismissUpdateSuggestionEvent, whose handler removes the prompt
					// from the header.
					editor.putLong("PREF_UPDATE_SUGGESTION_DISMISSED_AT", System.currentTimeMillis());
					editor.putBoolean("PREF_UPDATE_SUGGESTION_DONT_SHOW_AGAIN", mDontShowAgain.isChecked());
					editor.apply();
					EventBus.getDefault().post(new Events.DismissUpdateSuggestionEvent());

					GAUtils.sendEvent(getActivity(), AnalyticsConstants.CATEGORY_SUGGEST_APP_UPDATE_ACTIONS, AnalyticsConstants.ACTION_UPDATE_CLOSE, "close");
				}
			});

			getHeaderContainer().addView(mSuggestUpdate, 0);
		}
	}

	public void onEvent(Events.DismissUpdateSuggestionEvent dismissUpdateSuggestionEvent) {
		// The header container is checked first because the event can arrive when the fragment has
		// no view.
		if (mHeaderContainer != null) {
			mHeaderContainer.removeView(mSuggestUpdate);
		}
	}

	public void onEvent(Events.HideSuggestionsEvent hideSuggestionsEvent) {
		// This acts only while the suggested channels are still visible, so repeated events
		// neither rewrite the texts nor move the stored timestamp.
		if (mSuggestionsView != null && mSuggestedChannels.getVisibility() != View.GONE) {
			hideSuggestions();

			// Remember when the suggestions were last visible
			App.getSharedPreferences(getActivity()).edit().putLong("PREF_LAST_TIME_SUGGESTIONS_VISIBLE", System.currentTimeMillis()).apply();
		}
	}

	public void onEvent(Events.SeriesLoaded seriesCarouselLoaded) {
		// The series are taken from the carousel views themselves and have subscribed series
		// removed before they are cached.
		if (mSeriesCarouselStarred != null) {
			mStarredChannelSeries = mSeriesCarouselStarred.getCarouselSeries();
			if (mStarredChannelSeries != null) {
				mStarredChannelSeries = SeriesHelper.removeSubscribedSeries(mStarredChannelSeries);

				if (TakeScreenshots.isScreenshotsTakingRunning()) {
					// During screenshots the starred carousel is passed a null list, which hides
					// it.
					setSeriesCarousel(null, mSeriesCarouselStarred, null, canShowStarredCarouselToday());
				}

				isStarredSeriesLoaded = true;
				cacheStarredSeriesCarousel(mStarredChannelSeries);
			}
		}
		if (mSeriesCarouselRelated != null) {
			mRelatedSeries = mSeriesCarouselRelated.getCarouselSeries();
			if (mRelatedSeries != null) {
				mRelatedSeries = SeriesHelper.removeSubscribedSeries(mRelatedSeries);

				// The related list drops series already in the starred list, which is why starred
				// is processed first. If starred has not loaded yet, nothing is filtered out.
				if (mStarredChannelSeries != null) {
					mRelatedSeries = SeriesHelper.filterSeriesIncludedInFirstList(mStarredChannelSeries, mRelatedSeries);
				}
				if (TakeScreenshots.isScreenshotsTakingRunning()) {
					setSeriesCarousel(null, mSeriesCarouselRelated, mRelatedSeries, canShowRelatedCarouselToday());
				}
				isRelatedSeriesLoaded = true;
				// Each list is cached under the current interval seed, so the next visit within
				// that interval can use setRelatedSeriesCarouselCache or
				// setStarredSeriesCarouselCache without reloading.
				cacheRelatedSeriesCarousel(mRelatedSeries);
			}
		}
	}

	private boolean canShowStarredCarouselToday() {
		final Calendar calendar = Calendar.getInstance();
		// Under the new UI the two carousels alternate by day-of-year parity. On day 42 (even)
		// only starred may show, and on day 43 (odd) only related. Under the old UI both are
		// allowed every day.
		return !ABTesting.newUI(getContext()) || calendar.get(Calendar.DAY_OF_YEAR) % 2 == 0;
	}

	private boolean canShowRelatedCarouselToday() {
		final Calendar calendar = Calendar.getInstance();
		return !ABTesting.newUI(getContext()) || calendar.get(Calendar.DAY_OF_YEAR) % 2 == 1;
	}

	private void initCarousels() {
		mSeriesCarouselStarred.setVisibility(View.GONE);
		mSeriesCarouselRelated.setVisibility(View.GONE);
		// The carousels do not display series by themselves as they load; setSeriesCarousel
		// decides when they become visible.
		mSeriesCarouselStarred.setSeriesImmediatelyOnLoad(false);
		mSeriesCarouselRelated.setSeriesImmediatelyOnLoad(false);
		mSeriesCarouselStarred.setKeepCarouselVisible(false);
		mSeriesCarouselRelated.setKeepCarouselVisible(false);
		mSeriesCarouselStarred.setMoreButtonTextColor(ActiveTheme.getAccentColor(getContext()));
		mSeriesCarouselRelated.setMoreButtonTextColor(ActiveTheme.getAccentColor(getContext()));
	}

	private void setRelatedSeriesCarousel(Cursor data) {

		mSeriesCarouselRelated.getScrollView().setOnTouchListener(new CarouselTouchListener(mList));
		// The first row of the history cursor supplies the series the related carousel is built
		// around. An empty cursor hides the carousel, unless it was already filled from cache.
		if (data != null && data.moveToFirst()) {
			final String seriesSlug = data.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_SLUG);
			final String seriesTitle = data.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_TITLE);

			//kept for caching the related series carousel
			mCacheRelatedSeriesSlug = seriesSlug;
			mCacheRelatedSeriesTitle = seriesTitle;

			mRelatedSeriesPresenter = mDiscoverPresenter.getSeriesPresenterForRelatedSeries(seriesSlug);

			// When the presenter gives no series presenter for this slug, the carousel is hidden
			// by passing a null list.
			if (mRelatedSeriesPresenter == null) {
				setSeriesCarousel(null, mSeriesCarouselRelated, null, canShowRelatedCarouselToday());
				return;
			}
			mRelatedSeriesPresenter.setView(mSeriesCarouselRelated);
			// A refresh is requested only when the carousel has no series yet. The
			// setLoaded(false) call in setRelatedSeriesCarouselCache forces one here.
			if (!mSeriesCarouselRelated.isSeriesLoaded()) {
				mRelatedSeriesPresenter.refreshItems();
			}

			View.OnClickListener relatedSeriesChannelOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDiscoverPresenter.openRelatedSeriesChannel(seriesSlug, seriesTitle);
				}
			};

			mSeriesCarouselRelated.setMoreOnClickListener(relatedSeriesChannelOnClickListener);

		} else if (!isRelatedSeriesLoaded) {
			setSeriesCarousel(null, mSeriesCarouselRelated, null, canShowRelatedCarouselToday());
		}
	}

	private void setRelatedSeriesCarouselFromCache(RelatedSeriesCarouselCache relatedSeriesCache) {
		// Marked to stay visible because its content comes from the cache rather than from the
		// presenter.
		mSeriesCarouselRelated.setKeepCarouselVisible(true);
		mSeriesCarouselRelated.getScrollView().setOnTouchListener(new CarouselTouchListener(mList));
		final String seriesSlug = relatedSeriesCache.seriesSlug;
		final String seriesTitle = relatedSeriesCache.seriesTitle;

		// The carousel title is the related-series string with series_title filled in from the
		// cached title.
		final String carouselTitle = Phrase.from(getResources(), R.string.discover_series_related).put("series_title", seriesTitle).format().toString();
		mSeriesCarouselRelated.setCarouselTitle(carouselTitle);
		View.OnClickListener relatedSeriesChannelOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDiscoverPresenter.openRelatedSeriesChannel(seriesSlug, seriesTitle);
			}
		};

		mSeriesCarouselRelated.setMoreOnClickListener(relatedSeriesChannelOnClickListener);

		Alog.addLogMessage(TAG, "set carousel - related series like: " + carouselTitle);
		Alog.addLogMessage(TAG, "set carousel - related series size: " + relatedSeriesCache.seriesList.size());

		// Subscribed series are removed again because the user may have subscribed after the cache
		// was written.
		final ArrayList<Series> arrayList = SeriesHelper.removeSubscribedSeries(relatedSeriesCache.seriesList);
		setSeriesCarousel(carouselTitle, mSeriesCarouselRelated, arrayList, canShowRelatedCarouselToday());
		isRelatedSeriesLoaded = true;
	}

	private void setSeriesCarousel(String carouselTitle, SeriesCarouselViewImpl carouselViewImpl, ArrayList<Series> series, boolean isAppropriateToShowCarouselToday) {
		Alog.v(TAG, "setSeriesCarousel: series == null " + (series == null) + " series.isEmpty() " + (series != null && series.isEmpty()) + " showToday " + isAppropriateToShowCarouselToday + " title " + carouselTitle);
		// A null or empty list, or a day on which the carousel should not show, hides the view.
		// Otherwise the title is applied to both channel and carousel, and the series are inflated
		// starting at position 0.
		if (series == null || series.isEmpty() || !isAppropriateToShowCarouselToday) {
			carouselViewImpl.setVisibility(View.GONE);
		} else {
			carouselViewImpl.setChannelTitle(carouselTitle);
			carouselViewImpl.setCarouselTitle(carouselTitle);
			carouselViewImpl.inflateSeriesCarousel(series, 0);
			carouselViewImpl.setVisibility(View.VISIBLE);
		}
	}

	private void resetCarouselsPosition() {
		mSeriesCarouselStarred.scrollTo(0, 0);
		mSeriesCarouselRelated.scrollTo(0, 0);
	}

	private void setStarredChannelCarousel(FavoritesWrapper data) {

		mSeriesCarouselStarred.getScrollView().setOnTouchListener(new CarouselTouchListener(mList));
		mSeriesPresenterFavoriteChannel = mDiscoverPresenter.getSeriesPresenterForRandomFavoriteChannel(data);
		// With no favorite channel to pick, or when offline, the carousel is hidden. It is left
		// alone only if cached series are already showing.
		if (mSeriesPresenterFavoriteChannel == null || !DeviceAndNetworkUtils.isOnline(getContext())) {
			if (!isStarredSeriesLoaded) {
				setSeriesCarousel(null, mSeriesCarouselStarred, null, canShowStarredCarouselToday());
			}
			return;
		}
		mSeriesPresenterFavoriteChannel.setView(mSeriesCarouselStarred);
		// A refresh is needed only when the carousel has no series. Results then arrive as a
		// SeriesLoaded event.
		if (!mSeriesCarouselStarred.isSeriesLoaded()) {
			mSeriesPresenterFavoriteChannel.refreshItems();
		}
		View.OnClickListener starredChannelOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "more" action asks the presenter for its random favorite channel at click
				// time, not at setup time.
				mDiscoverPresenter.openCatalogueStarredChannel(mDiscoverPresenter.getRandomFavoriteChannel());
			}
		};

		mSeriesCarouselStarred.setMoreOnClickListener(starredChannelOnClickListener);
	}

	private void setStarredChannelCarouselFromCache(final StarredSeriesCarouselCache starredChannelCarouselFromCache) {
		// Outside screenshot mode the cached starred channel and its series fill the carousel,
		// with the cached favorite used both for the title and for the "more" action.
		if (!TakeScreenshots.isScreenshotsTakingRunning()) {
			mSeriesCarouselStarred.setKeepCarouselVisible(true);
			mSeriesCarouselStarred.getScrollView().setOnTouchListener(new CarouselTouchListener(mList));
			final String carouselTitle = starredChannelCarouselFromCache.favorite.channel.title();
			mSeriesCarouselStarred.setCarouselTitle(carouselTitle);
			View.OnClickListener starredChannelOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDiscoverPresenter.openCatalogueStarredChannel(starredChannelCarouselFromCache.favorite);
				}
			};

			mSeriesCarouselStarred.setMoreOnClickListener(starredChannelOnClickListener);

			Alog.addLogMessage(TAG, "set carousel - series starred channel: " + carouselTitle);
			Alog.addLogMessage(TAG, "set carousel - starred channel series size: " + starredChannelCarouselFromCache.seriesList.size());

			final ArrayList<Series> arrayList = SeriesHelper.removeSubscribedSeries(starredChannelCarouselFromCache.seriesList);
			setSeriesCarousel(carouselTitle, mSeriesCarouselStarred, arrayList, canShowStarredCarouselToday());

			//hidden while screenshots are being taken
			if (TakeScreenshots.isScreenshotsTakingRunning()) {
				mSeriesCarouselStarred.setVisibility(View.GONE);
			}


			// Set after a successful show, so setStarredChannelCarousel no longer hides this
			// carousel when offline or without favorites.
			isStarredSeriesLoaded = true;
		}
	}

	private void cacheStarredSeriesCarousel(ArrayList<Series> series) {
		final StarredSeriesCarouselCache starredChannelCarouselToCache = new StarredSeriesCarouselCache();
		// The id is the presenter's current interval seed as a string. The set…Cache methods
		// compare it to decide whether the cache is current.
		starredChannelCarouselToCache.id = String.valueOf(mDiscoverPresenter.getSeedForCarouselCacheInterval());
		starredChannelCarouselToCache.seriesList = series;
		starredChannelCarouselToCache.favorite = mDiscoverPresenter.getRandomFavoriteChannel();
		// Nothing is cached without a favorite channel, because restoring from cache reads the
		// favorite's title.
		if (starredChannelCarouselToCache.favorite != null) {
			mDiscoverPresenter.cacheCarouselStarredSeries(starredChannelCarouselToCache);
		}
	}

	private void cacheRelatedSeriesCarousel(ArrayList<Series> series) {
		final RelatedSeriesCarouselCache relatedSeriesCarouselCaouselCache = new RelatedSeriesCarouselCache();
		relatedSeriesCarouselCaouselCache.id = String.valueOf(mDiscoverPresenter.getSeedForCarouselCacheInterval());
		relatedSeriesCarouselCaouselCache.seriesList = series;
		// The slug and title come from the last history cursor read by setRelatedSeriesCarousel;
		// they are null if no history row was read.
		relatedSeriesCarouselCaouselCache.seriesTitle = mCacheRelatedSeriesTitle;
		relatedSeriesCarouselCaouselCache.seriesSlug = mCacheRelatedSeriesSlug;

		mDiscoverPresenter.cacheCarouselRelatedSeries(relatedSeriesCarouselCaouselCache);
	}

	private void showLatestEpisodesFromCatalogue() {
		mEpisodesLatestListView.setVisibility(View.VISIBLE);
		mDiscoverPresenter.setupLatestEpisodesFromCatalogueViewAndroidSavvy(mEpisodesLatestListView, mContext);
	}

	@Override
	public void setRelatedSeriesCarouselCache(RelatedSeriesCarouselCache relatedSeriesCache) {
		final long intervalId = mDiscoverPresenter.getSeedForCarouselCacheInterval();
		// A cache whose id equals the current seed is shown as it is. Anything else is shown while
		// still available and then reloaded from history.
		if (relatedSeriesCache != null && String.valueOf(intervalId).equals(relatedSeriesCache.id)) {
			setRelatedSeriesCarouselFromCache(relatedSeriesCache);
		} else {
			if (relatedSeriesCache != null) {
				setRelatedSeriesCarouselFromCache(relatedSeriesCache);
			}
			//cache is missing or from another interval, so the related series are loaded again
			mSeriesCarouselRelated.setLoaded(false);
			getLoaderManager().initLoader(LOADER_HISTORY, null, this);
		}
	}

	@Override
	public void setStarredSeriesCarouselCache(StarredSeriesCarouselCache starredChannelCarouselFromCache) {
		final long intervalId = mDiscoverPresenter.getSeedForCarouselCacheInterval();
		// Same rule as the related carousel: a cache from the current interval is used as it is,
		// and an older one is shown while the favorites loader fetches new data.
		if (starredChannelCarouselFromCache != null && String.valueOf(intervalId).equals(starredChannelCarouselFromCache.id)) {
			setStarredChannelCarouselFromCache(starredChannelCarouselFromCache);
		} else {
			if (starredChannelCarouselFromCache != null) {
				setStarredChannelCarouselFromCache(starredChannelCarouselFromCache);
			}
			//cache is missing or from another interval, so the favorites are loaded again
			mSeriesCarouselStarred.setLoaded(false);
			getLoaderManager().initLoader(LOADER_FAVORITES, null, this);
		}
	}

	@Override
	public void setPills(ArrayList<FrameLayout> playlistPills, ArrayList<FrameLayout> reviewPills) {
		if (ABTesting.newUI(getContext())) {
			// The new UI puts all pills in one row, appending the review pills to the playlist
			// list, which is changed in place.
			playlistPills.addAll(reviewPills);
			mDiscoverPills.addPills(playlistPills);
		} else {
			// The old UI moves the surplus review pills into row one. For example, 10 review pills
			// and 4 playlist pills give (10 − 4) / 2 = 3, so the last 3 review pills join row one
			// and the first 7 go to row two.
			int listsInRow = reviewPills != null ? (reviewPills.size() - playlistPills.size()) / 2 : 0;
			if (listsInRow > 0) {
				int suggestedReviewSize = reviewPills.size();
				ArrayList<FrameLayout> suggestedReviewForRow1 = new ArrayList<>(reviewPills.subList(suggestedReviewSize - listsInRow, suggestedReviewSize));
				playlistPills.addAll(suggestedReviewForRow1);
				mDiscoverPills.addPills(playlistPills);
				ArrayList<FrameLayout> suggestedReviewForRow2 = new ArrayList<>(reviewPills.subList(0, suggestedReviewSize - listsInRow));
				mDiscoverPills.addCatalogueChannelsPills(suggestedReviewForRow2);
			} else {
				mDiscoverPills.addPills(playlistPills);
				mDiscoverPills.addCatalogueChannelsPills(reviewPills);
			}
		}
	}

	public static DiscoverFragment newInstance(Context context, Uri uri, String title) {
		DiscoverFragment f = new DiscoverFragment();
		Bundle args = new Bundle();
		args.putParcelable("fm.player.extra.CHANNEL", uri);
		args.putString("fm.player.extra.CHANNEL_TITLE", title);
		// Action-bar and tab padding are requested only under the old UI.
		args.putBoolean("ARG_ACTIONBAR_PADDING", ABTesting.newUI(context) ? false : true);
		args.putBoolean("ARG_TABS_PADDING", ABTesting.newUI(context) ? false : true);
		f.setArguments(args);
		return f;
	}

}
