/*
 * Shows the series of one channel as a multi-column grid and, for custom subscription channels, a
 * footer of suggested series with hide, show and explore controls. onViewCreated builds a
 * SeriesAdapter wrapped in a MultiColumnListAdapter whose column count comes from the tile style
 * setting. It creates the recommendations presenter only for custom subscription channels.
 * Event-bus handlers record subscribe taps and sort changes; when the series loader delivers, the
 * adapter is re-sorted and, after a tap that adds or removes a row, the list scrolls by one row.
 * The presenter hands suggestions to setSuggestedSeries, which inflates and binds the footer views
 * on first use.
 */
package fm.player.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.catalogue2.CarouselTouchListener;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.catalogue2.SeriesCarouselViewImpl;
import fm.player.data.common.ChannelCursorLoaderHelper;
import fm.player.data.common.DataUtils;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.common.SeriesCursorLoaderHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.recommendations.CategoryRecommendationsView;
import fm.player.recommendations.RecommendationsPresenter;
import fm.player.ui.MainActivity;
import fm.player.ui.adapters.MultiColumnListAdapter;
import fm.player.ui.adapters.SeriesAdapter;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

public class SeriesFragment extends EpisodesSeriesFragment<SeriesAdapter> implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.OnScrollListener,
        RecommendationsPresenter.SuggestionsListener {

    public static final String TAG = SeriesFragment.class.getSimpleName();

    /**
     * Set by a subscribe tap and cleared after the matching scroll in onLoadFinished, so a scroll
     * happens at most once per tap.
     */
    private boolean mSubscribeToSuggested;
    /**
     * True for a subscribe tap, false for an unsubscribe tap; it picks which row test applies and
     * the scroll direction.
     */
    private boolean mOnEventSubscribe;
    /**
     * Row height in pixels, screen width divided by columns; negated before an unsubscribe scroll.
     */
    private int mItemHeight;

    /**
     * This and the following bound views live in the suggestions footer and stay null until
     * setSuggestedSeries first inflates and binds it.
     */
    @Bind(R.id.category_suggestions)
    CategoryRecommendationsView mCategorySuggestions;

    @Bind(R.id.popular)
    SeriesCarouselViewImpl mSuggestionsPopular;

    @Bind(R.id.trending)
    SeriesCarouselViewImpl mSuggestionsTrending;

    @Bind(R.id.random)
    SeriesCarouselViewImpl mSuggestionsRandomChannel;

    @Bind(R.id.hide_suggestions)
    View mSuggestionsHide;

    @Bind(R.id.show_suggestions)
    View mSuggestionsShow;

    @Bind(R.id.explore_topics)
    View mSuggestionsExploreTopics;

    @Bind(R.id.suggestions_title)
    View mSuggestionsTitle;

    @Bind(R.id.suggestions_content_container)
    View mSuggestionsContentContainer;

    /**
     * Only created for custom subscription channels, so every use checks for null.
     */
    RecommendationsPresenter mSuggestionsPresenter;

    /**
     * Column count the list adapter was built with; onResume compares it with the current setting
     * and rebuilds when they differ.
     */
    private int mColumns;

    /**
     * Packs the values into the fragment's arguments bundle, which the system keeps when it
     * recreates the fragment.
     */
    public static SeriesFragment newInstance(Uri category, String channelTitle, boolean showChannelHelper, boolean isCustomSubscriptionChannel, boolean withActionBarPadding, boolean withTabsPadding) {
        SeriesFragment f = new SeriesFragment();
        // Supply params input as an argument.
        Bundle args = new Bundle();
        args.putParcelable("fm.player.extra.CHANNEL", category);
        args.putString("fm.player.extra.CHANNEL_TITLE", channelTitle);
        args.putBoolean("fm.player.extra.ARG_SHOW_CHANNEL_HELPER", showChannelHelper);
        args.putBoolean("fm.player.extra.ARG_IS_CUSTOM_SUBSCRIPTION_CHANNEL", isCustomSubscriptionChannel);
        args.putBoolean("ARG_ACTIONBAR_PADDING", withActionBarPadding);
        args.putBoolean("ARG_TABS_PADDING", withTabsPadding);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A header is used only for custom subscription channels; setEmptyView depends on this
        // when moving empty content into it.
        mDisplayHeader = mIsCustomSubscriptionChannel;
        mAdapter = new SeriesAdapter(getActivity(), mDisplayHeader, mChannelUri);
        setupColumnsAdapter();

        if (mIsCustomSubscriptionChannel) {
            mSuggestionsPresenter = new RecommendationsPresenter(getContext(), this);
            mSuggestionsPresenter.setChannelSlug(getChannelSlug(), getChannelId());
        }
    }

    /**
     * Replaces the list adapter with a new wrapper, so it has to run again whenever the column
     * count changes.
     */
    private void setupColumnsAdapter() {
        mColumns = getColumnsCount();
        setListAdapter(new MultiColumnListAdapter(getActivity(), mAdapter, mColumns, 0, false));
    }

    private int getColumnsCount() {
        int columnsId;
        // Style 0 is regular, 1 small, 2 tiny, and any other value falls back to regular; the
        // count itself is a resource integer, so it can vary with screen configuration.
        switch (Settings.getInstance(getContext()).display().getSeriesTilesStyle()) {
            case 0:
                columnsId = R.integer.series_columns_regular;
                break;
            case 1:
                columnsId = R.integer.series_columns_small;
                break;
            case 2:
                columnsId = R.integer.series_columns_tiny;
                break;
            default:
                columnsId = R.integer.series_columns_regular;
                break;
        }
        int columns = getResources().getInteger(columnsId);
        return columns;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids 1 and 10 both build the series list loader for the current channel; any id not
        // listed here returns null.
        Loader<Cursor> cursorLoader = null;
        if (id == 1) {
            cursorLoader = SeriesCursorLoaderHelper.getSeriesListCursorLoader(getActivity(), mChannelUri);
        } else if (id == 2) {
            cursorLoader = ChannelCursorLoaderHelper.getMannagedChannelTitleCursorLoader(getActivity());
        } else if (id == 4) {
            cursorLoader = EpisodesCursorLoaderHelper.getQueuedEpisodesCount(getActivity());
        } else if (id == 5) {
            cursorLoader = EpisodesCursorLoaderHelper.getErrorEpisodesCount(getActivity());
        } else if (id == 10) {
            cursorLoader = SeriesCursorLoaderHelper.getSeriesListCursorLoader(getActivity(), mChannelUri);
        }
        return cursorLoader;
    }

    @Override
    public void setListShown(boolean shown, boolean animate) {
        super.setListShown(shown, animate);
        // mEmptyContent is only assigned in setEmptyView for custom subscription channels with a
        // header, so this hiding applies only to them.
        if (shown && !animate && mEmptyContent != null) {
            // hide the empty content once the list is shown without animation
            mEmptyContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // Loaders 1 and 10 are handled identically: reapply the channel's sort order, refresh,
        // then maybe scroll after a subscribe tap.
        if (loader.getId() == 1) {
            if (mAdapter != null) {
                mAdapter.setSortOrder(DataUtils.getSeriesSortOrderForChannel(getContext(), mChannelUri));
                mAdapter.notifyDataSetChanged();
                // Scrolls only when a row appeared or vanished. Example with 3 columns:
                // subscribing at count 6 gives 6 % 3 == 0, so the new seventh item starts a row
                // and the list scrolls down by mItemHeight. Unsubscribing at count 7 gives (7 - 1)
                // % 3 == 0, so removal empties the last row and the list scrolls up. Nothing
                // happens when a sort change asked for a scroll to top.
                if (!mScrollToTop && mSubscribeToSuggested && ((mOnEventAdapterCount % mColumns == 0 && mOnEventSubscribe)
                        || (((mOnEventAdapterCount - 1) % mColumns == 0 && !mOnEventSubscribe)))) {
                    if (!mOnEventSubscribe) { //unsubscribe event
                        mItemHeight = -1 * mItemHeight;
                        // When only one list item is visible, the scroll distance becomes zero.
                        if (getListView().getFirstVisiblePosition() == getListView().getLastVisiblePosition()) {
                            mItemHeight = 0;
                        }
                    }

                    // Keeps the toolbar from hiding in response to this programmatic scroll.
                    disableToolbarHidingOnScrollOneTime();
                    getListView().smoothScrollBy(mItemHeight, 0);
                    // Cleared so later reloads, such as one after a sort change, don't scroll
                    // again for the same tap.
                    mSubscribeToSuggested = false;
                }
            }
        } else if (loader.getId() == 10) {
            if (mAdapter != null) {
                mAdapter.setSortOrder(DataUtils.getSeriesSortOrderForChannel(getContext(), mChannelUri));
                mAdapter.notifyDataSetChanged();
                // Same row test and scroll as for loader 1.
                if (!mScrollToTop && mSubscribeToSuggested && ((mOnEventAdapterCount % mColumns == 0 && mOnEventSubscribe)
                        || (((mOnEventAdapterCount - 1) % mColumns == 0 && !mOnEventSubscribe)))) {
                    if (!mOnEventSubscribe) { //unsubscribe event
                        mItemHeight = -1 * mItemHeight;
                        if (getListView().getFirstVisiblePosition() == getListView().getLastVisiblePosition()) {
                            mItemHeight = 0;
                        }
                    }

                    disableToolbarHidingOnScrollOneTime();
                    getListView().smoothScrollBy(mItemHeight, 0);
                    mSubscribeToSuggested = false;
                }
            }
        }
    }

    private void sortOrderChanged() {
        // When the fragment is not visible the sort change is ignored here.
        if (isVisible()) {
            Alog.v(TAG, "setListShown false, false sortOrderChanged");
            setListShown(false, false);
            // Marks the reload as a scroll-to-top, which makes onLoadFinished skip the one-row
            // subscribe scroll.
            mScrollToTop = true;
            Alog.v(TAG, "Selected loader 2");
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    private int mOnEventAdapterCount;

    /**
     * Records the adapter count before the list changes and the row height; onLoadFinished uses
     * both once the series loader delivers. Example: a 1080-pixel-wide screen with 3 columns gives
     * mItemHeight 360.
     */
    public void onEvent(Events.SubscribeToSeriesClickEvent event) {
        if (mAdapter != null) {
            mOnEventAdapterCount = mAdapter.getCount();
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        mItemHeight = displaymetrics.widthPixels / mColumns;
        mSubscribeToSuggested = true;
        mOnEventSubscribe = event.subscribe;
    }

    public void onEvent(Events.ShowEpisodesCountEvent e) {
        if (mAdapter != null) {
            mAdapter.updateStyle();
        }
    }

    public void onEvent(Events.SortOrderSeriesChanged e) {
        sortOrderChanged();
    }

    /**
     * Root of the suggestions footer, null until the first call to setSuggestedSeries.
     */
    View mSuggestions;
    /**
     * Empty-state view that setEmptyView moves into the list header for custom subscription
     * channels.
     */
    View mEmptyContent;

    @Override
    public void setSuggestedSeries(ArrayList<Channel> channels) {
        // Inflated into the footer only once; binding here fills the suggestion fields, which are
        // null before this.
        if (mSuggestions == null) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.subscriptions_suggestions_carousels, getFooterContainer());
            mSuggestions = v.findViewById(R.id.suggestions);
            ButterKnife.bind(this, mSuggestions);

            mSuggestionsPopular.setMoreButtonTextColor(ActiveTheme.getAccentColor(getContext()));
            mSuggestionsTrending.setMoreButtonTextColor(ActiveTheme.getAccentColor(getContext()));
            mSuggestionsRandomChannel.setMoreButtonTextColor(ActiveTheme.getAccentColor(getContext()));
            mSuggestionsPopular.displayShowAllContainer(false);
            mSuggestionsTrending.displayShowAllContainer(false);
            mSuggestionsRandomChannel.displayShowAllContainer(false);

            mSuggestionsPopular.setOnTouchListener(new CarouselTouchListener(mList));
            mSuggestionsTrending.setOnTouchListener(new CarouselTouchListener(mList));
            mSuggestionsRandomChannel.setOnTouchListener(new CarouselTouchListener(mList));
        }

        if (channels != null && !channels.isEmpty()) {
            mSuggestions.setVisibility(View.VISIBLE);
            mSuggestionsContentContainer.setVisibility(View.VISIBLE);

            // All carousels and the category view start hidden; entries in the list turn views
            // back on.
            mSuggestionsPopular.setVisibility(View.GONE);
            mSuggestionsTrending.setVisibility(View.GONE);
            mSuggestionsRandomChannel.setVisibility(View.GONE);
            mCategorySuggestions.setVisibility(View.GONE);

            for (int i = 0; i < channels.size(); i++) {
                Channel sug = channels.get(i);
                if (sug == null) {
                    continue;
                }
                // Only the entry at index 0 is shown, in the category view titled with the channel
                // title; later entries and null entries change nothing.
                switch (i) {
                    case 0: {
                        mCategorySuggestions.setVisibility(View.VISIBLE);
                        mCategorySuggestions.setSeries(getChannelTitle(), sug.series);
                        break;
                    }
                }
            }


            // A hide choice saved earlier collapses the content again each time suggestions
            // arrive.
            if (PrefUtils.isHideSubscriptionsSuggestions(getContext())) {
                hideSuggestionsInternal();
            }
        } else {
            // With null or empty suggestions the whole footer is hidden, though it stays inflated
            // and bound.
            mSuggestions.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.hide_suggestions)
    void hideSuggestions() {

        // Asks at most once whether to turn off podcast-of-day notifications, because the flag is
        // set right after showing the dialog, whatever the answer.
        if (Settings.getInstance(getContext()).notifications().isPodcastOfDayNotifications() &&
                !PrefUtils.isHidePodcastOfDayNotificationsDialogDisplayed(getContext())) {

            new MaterialDialog.Builder(getContext())
                    .content(R.string.hide_suggestions_notification_content)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Only the Yes button changes the setting, and save persists it.
                            Settings.getInstance(getContext()).notifications().setPodcastOfDayNotifications(false);
                            Settings.getInstance(getContext()).save();
                        }

                    })
                    .show();

            PrefUtils.setHidePodcastOfDayNotificationsDialogDisplayed(getContext());
        }

        // Collapsing happens immediately, without waiting for the dialog answer.
        hideSuggestionsInternal();

        PrefUtils.setHideSubscriptionsSuggestions(getContext(), true);
    }

    /**
     * Leaves the footer and title visible and swaps the hide and explore buttons for the show
     * button; showSuggestions reverses exactly these four views.
     */
    private void hideSuggestionsInternal() {
        mSuggestionsContentContainer.setVisibility(View.GONE);
        mSuggestionsHide.setVisibility(View.GONE);
        mSuggestionsExploreTopics.setVisibility(View.GONE);
        mSuggestionsShow.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.show_suggestions)
    void showSuggestions() {
        mSuggestionsContentContainer.setVisibility(View.VISIBLE);
        mSuggestionsHide.setVisibility(View.VISIBLE);
        mSuggestionsExploreTopics.setVisibility(View.VISIBLE);
        mSuggestionsShow.setVisibility(View.GONE);

        // Clears the persisted flag so setSuggestedSeries no longer collapses the footer.
        PrefUtils.setHideSubscriptionsSuggestions(getContext(), false);
    }

    @OnClick(R.id.explore_topics)
    void exploreTopics() {
        getContext().startActivity(CatalogueNewActivity.createIntentOpenCatalogue(getContext()));
    }

    @Override
    protected void onCategoryChanged() {
        super.onCategoryChanged();
        Alog.v(TAG, "onCategoryChanged: ");
        // Reloads suggestions only when the presenter has no channel yet or holds a different
        // channel than the one now shown.
        if (mSuggestionsPresenter != null) {
            String channel = mSuggestionsPresenter.getChannelId();
            if (TextUtils.isEmpty(channel) || !channel.equals(getChannelId())) {
                mSuggestionsPresenter.setChannelSlug(getChannelSlug(), getChannelId());
                mSuggestionsPresenter.loadData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSuggestionsPresenter != null) {
            mSuggestionsPresenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the column adapter only if the tile style setting now yields a different count.
        if (mColumns != getColumnsCount()) {
            setupColumnsAdapter();
        }

        if (mAdapter != null) {
            mAdapter.updateStyle();
        }

        if (mSuggestionsPresenter != null) {
            mSuggestionsPresenter.onResume();
        }
    }

    @Override
    protected void setEmptyView() {
        // The downloads view gets its own empty screen with an image and a discover button; other
        // views use the base empty view.
        if (mIsDownloads) {
            View emptyView = mEmptyView;
            final TextView emptyTitle = ((TextView) emptyView.findViewById(R.id.empty_screen_title));
            final TextView emptySubTitle = ((TextView) emptyView.findViewById(R.id.empty_screen_subtitle));
            final ImageView emptyImage = ((ImageView) emptyView.findViewById(R.id.empty_screen_image));
            final ImageView emptyButton = ((ImageView) emptyView.findViewById(R.id.empty_screen_button));

            boolean isOnline = DeviceAndNetworkUtils.isOnline(getContext());

            emptyView.findViewById(R.id.empty_content).setVisibility(View.GONE);
            emptyView.findViewById(R.id.empty_content_with_image).setVisibility(View.VISIBLE);

            emptyTitle.setText(R.string.downloads_empty_downloaded_title);
            emptySubTitle.setText(R.string.downloads_empty_downloaded_sub_title);
            // Subtitle and discover button are shown only while the device is online.
            emptySubTitle.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            emptyImage.setImageDrawable(getResources().getDrawable(R.drawable.old_radio_sad));
            emptyButton.setImageDrawable(getResources().getDrawable(R.drawable.discover_red));
            emptyButton.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the stored shows index to 0 before switching the drawer to shows.
                    App.getSharedPreferences(getContext()).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 0).apply();

                    ((MainActivity) getActivity()).navigationDrawerShows();
                }
            });
        } else {
            super.setEmptyView();
        }

        // move the empty content into the list header
        if (mIsCustomSubscriptionChannel && mDisplayHeader) {
            // Showing the list keeps the header, and with it the moved empty content, on screen.
            setListShown(true, false);

            if (mEmptyContent == null) {
                mEmptyContent = mEmptyView.findViewById(R.id.empty_content);
            }

            ((FrameLayout) mEmptyView.findViewById(R.id.empty_content_container)).removeView(mEmptyContent);
            getHeaderContainer().removeView(mEmptyContent);
            getHeaderContainer().addView(mEmptyContent);

            // Made visible after setListShown, because that override hides the empty content when
            // the list is shown without animation.
            mEmptyContent.setVisibility(View.VISIBLE);
            Alog.v(TAG, "setEmptyView: add to header");
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
