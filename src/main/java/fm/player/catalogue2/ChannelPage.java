/*
 * Coordinates one catalogue channel page: a channel presenter, episodes, popular and trending
 * presenters, and an optional subscribed-to presenter, which setViews and setSubscribedToView
 * attach to views and removeViews detaches. Every presenter reports through one shared listener,
 * which takes the ChannelView out of loading and shows the channel once isAllLoaded holds, or
 * shows an error when a part fails early. The mPartialError flag is shared by the listener
 * callbacks and reset by loadNextPage, onResume and retryError, which restart loading. Static
 * factories build ChannelStyle flag sets, and ChannelStyle.getChannelStyle picks one from a style
 * number.
 */
package fm.player.catalogue2;

import android.content.Context;

import fm.player.catalogue2.search.SubscribedToPresenter;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

public class ChannelPage {

    private static final String TAG = "ChannelPage";

    /**
     * changeLanguage, loadNextPage, onPause, onResume and removeViews call this and the popular
     * presenter without a null check, so both must be non-null there.
     */
    private final EpisodesPresenter mEpisodesPresenter;
    private final SeriesPresenter mPopularSeriesPresenter;
    /**
     * May be null; every method that uses it checks for null first.
     */
    private final SeriesPresenter mTrendingSeriesPresenter;
    private final ChannelPresenter mChannelPresenter;
    /**
     * Null when the shorter constructor is used; every use checks for null, and isAllLoaded does
     * not consult it.
     */
    private final SubscribedToPresenter mSubscribedToPresenter;

    /**
     * Null until setViews runs and again after removeViews; the listener and the reload methods
     * test it, so presenters may report while no view is attached.
     */
    private ChannelView mChannelView;
    private ChannelStyle mChannelStyle;
    /**
     * Set by the first failing part. While set, onPagePartLoaded ignores later successes so the
     * error stays visible. Only loadNextPage, onResume and retryError clear it.
     */
    private boolean mPartialError;

    /**
     * The same instance is handed to every presenter in setViews and setSubscribedToView, so all
     * parts report to one flag and one view.
     */
    ChannelPageListener listener = new ChannelPageListener() {
        @Override
        public void onPagePartError() {
            mPartialError = true;
            if (mChannelView != null) {
                // Example: trending fails while popular is still loading, so isAllLoaded is false
                // and the error view is shown. If popular and the channel had already loaded, the
                // failure is treated as non-fatal and the channel is shown instead.
                if (!isAllLoaded()) {
                    mChannelView.setError(true);
                    return;
                }
                mChannelView.setLoading(false);
                mChannelView.setChannel(mChannelPresenter.getCatalogueChannel());
            }

        }

        @Override
        public void onPagePartLoaded() {
            // After any part has failed, later successes are ignored until a reload clears the
            // flag.
            if (mPartialError) return;
            Alog.v("ChannelPage", "onPagePartLoaded: callback");
            // Each part calls this as it finishes. Only calls that find every tracked part loaded
            // leave the loading state, and that can happen more than once if parts report after
            // that point.
            if (isAllLoaded() && mChannelView != null) {
                mChannelView.setLoading(false);
                mChannelView.setChannel(mChannelPresenter.getCatalogueChannel());
            }
        }
    };

    /**
     * Builds a page without a subscribed-to part; that presenter stays null and every method skips
     * it.
     */
    public ChannelPage(EpisodesPresenter episodesPresenter, SeriesPresenter popularSeriesPresenter, SeriesPresenter trendingSeriesPresenter, ChannelPresenter channelPresenter, ChannelStyle channelStyle) {
        mEpisodesPresenter = episodesPresenter;
        mPopularSeriesPresenter = popularSeriesPresenter;
        mTrendingSeriesPresenter = trendingSeriesPresenter;
        mChannelPresenter = channelPresenter;
        mChannelStyle = channelStyle;
        mSubscribedToPresenter = null;

    }

    /**
     * Same as the other constructor, but it also takes the subscribed-to presenter, which may
     * still be null.
     */
    public ChannelPage(EpisodesPresenter episodesPresenter, SeriesPresenter popularSeriesPresenter, SeriesPresenter trendingSeriesPresenter, ChannelPresenter channelPresenter, SubscribedToPresenter subscribedToPresenter, ChannelStyle channelStyle) {
        mEpisodesPresenter = episodesPresenter;
        mPopularSeriesPresenter = popularSeriesPresenter;
        mTrendingSeriesPresenter = trendingSeriesPresenter;
        mChannelPresenter = channelPresenter;
        mChannelStyle = channelStyle;
        mSubscribedToPresenter = subscribedToPresenter;

    }

    /**
     * Country pages show both carousels and the latest episodes list, but no subchannels.
     */
    public static ChannelStyle newCountryChannelStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_COUNTRY);
        channelStyle.style = ChannelStyle.STYLE_COUNTRY;
        channelStyle.showSubchannels = false;
        channelStyle.showPopularCarousel = true;
        channelStyle.showTrendingCarousel = true;
        channelStyle.showLatestEpisodesList = true;
        channelStyle.showPopularSeriesList = false;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = false;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }

    /**
     * Same flags as the country style, except that subchannels are shown.
     */
    public static ChannelStyle newDefaultChannelStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_DEFAULT);
        channelStyle.style = ChannelStyle.STYLE_DEFAULT;
        channelStyle.showSubchannels = true;
        channelStyle.showPopularCarousel = true;
        channelStyle.showTrendingCarousel = true;
        channelStyle.showLatestEpisodesList = true;
        channelStyle.showPopularSeriesList = false;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = false;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }

    /**
     * Reads the stored list-style preference once per list flag. Value 1 turns on latest episodes,
     * 2 popular series, 3 topics and 4 subscribed-to series, and any other value leaves all four
     * off. Example: a stored 3 gives showTopicsList true and the other three false. Carousels are
     * always off here.
     */
    public static ChannelStyle newSearchStyle(Context context) {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_SEARCH);
        channelStyle.style = ChannelStyle.STYLE_SEARCH;
        channelStyle.showSubchannels = true;
        channelStyle.showPopularCarousel = false;
        channelStyle.showTrendingCarousel = false;
        channelStyle.showLatestEpisodesList = PrefUtils.getPrefCatalogueChannelListStyle(context) == 1;
        channelStyle.showPopularSeriesList = PrefUtils.getPrefCatalogueChannelListStyle(context) == 2;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = PrefUtils.getPrefCatalogueChannelListStyle(context) == 4;
        channelStyle.showTopicsList = PrefUtils.getPrefCatalogueChannelListStyle(context) == 3;
        return channelStyle;
    }


    /**
     * Only the latest episodes list is on; subchannels and carousels are off.
     */
    public static ChannelStyle newShowOnlyLatestEpisodesChannelStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_ONLY_LATEST);
        channelStyle.style = ChannelStyle.STYLE_ONLY_LATEST;
        channelStyle.showSubchannels = false;
        channelStyle.showPopularCarousel = false;
        channelStyle.showTrendingCarousel = false;
        channelStyle.showLatestEpisodesList = true;
        channelStyle.showPopularSeriesList = false;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = false;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }

    /**
     * Shows subchannels and the popular series list, with nothing else.
     */
    public static ChannelStyle newShowOnlyPopularSeriesChannelStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_ONLY_POPULAR);
        channelStyle.style = ChannelStyle.STYLE_ONLY_POPULAR;
        channelStyle.showSubchannels = true;
        channelStyle.showPopularCarousel = false;
        channelStyle.showTrendingCarousel = false;
        channelStyle.showLatestEpisodesList = false;
        channelStyle.showPopularSeriesList = true;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = false;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }

    /**
     * Only the search history list is on.
     */
    public static ChannelStyle newShowOnlySearchHistoryStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_ONLY_SEARCH_HISTORY);
        channelStyle.style = ChannelStyle.STYLE_ONLY_SEARCH_HISTORY;
        channelStyle.showSubchannels = false;
        channelStyle.showPopularCarousel = false;
        channelStyle.showTrendingCarousel = false;
        channelStyle.showLatestEpisodesList = false;
        channelStyle.showPopularSeriesList = false;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = true;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = false;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }

    /**
     * Only the channels list is on; showSubchannels stays false in this style.
     */
    public static ChannelStyle newShowOnlySubChannelsChannelStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_ONLY_CHANNELS);
        channelStyle.style = ChannelStyle.STYLE_ONLY_CHANNELS;
        channelStyle.showSubchannels = false;
        channelStyle.showPopularCarousel = false;
        channelStyle.showTrendingCarousel = false;
        channelStyle.showLatestEpisodesList = false;
        channelStyle.showPopularSeriesList = false;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = true;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = false;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }

    /**
     * Only the subscribed-to series list is on. The subscribed-to carousel stays off here, as it
     * does in every factory in this class.
     */
    public static ChannelStyle newShowOnlySubscribedToSeriesChannelStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_ONLY_SUBSCRIBED_TO);
        channelStyle.style = ChannelStyle.STYLE_ONLY_SUBSCRIBED_TO;
        channelStyle.showSubchannels = false;
        channelStyle.showPopularCarousel = false;
        channelStyle.showTrendingCarousel = false;
        channelStyle.showLatestEpisodesList = false;
        channelStyle.showPopularSeriesList = false;
        channelStyle.showTrendingSeriesList = false;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = true;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }


    /**
     * Shows subchannels and the trending series list, with nothing else.
     */
    public static ChannelStyle newShowOnlyTrendingSeriesChannelStyle() {
        ChannelStyle channelStyle = new ChannelStyle(ChannelStyle.STYLE_ONLY_TRENDING);
        channelStyle.style = ChannelStyle.STYLE_ONLY_TRENDING;
        channelStyle.showSubchannels = true;
        channelStyle.showPopularCarousel = false;
        channelStyle.showTrendingCarousel = false;
        channelStyle.showLatestEpisodesList = false;
        channelStyle.showPopularSeriesList = false;
        channelStyle.showTrendingSeriesList = true;
        channelStyle.showChannelsList = false;
        channelStyle.showSearchHistoryList = false;
        channelStyle.showSubscribedToCarousel = false;
        channelStyle.showSubscribedToSeriesList = false;
        channelStyle.showTopicsList = false;
        return channelStyle;
    }

    /**
     * The channel presenter changes language first, and the list presenters then take the channel
     * id read from it, so getCatalogueChannel must return a channel whose channel field is set.
     * The subscribed-to presenter is told without an id or language.
     */
    public void changeLanguage(String language) {
        mChannelPresenter.changeLanguage(language);
        mEpisodesPresenter.changeLanguage(mChannelPresenter.getCatalogueChannel().channel.id, language);
        mPopularSeriesPresenter.changeLanguage(mChannelPresenter.getCatalogueChannel().channel.id, language);
        if (mTrendingSeriesPresenter != null) {
            mTrendingSeriesPresenter.changeLanguage(mChannelPresenter.getCatalogueChannel().channel.id, language);
        }
        if (mSubscribedToPresenter != null) {
            mSubscribedToPresenter.changeLanguage();
        }
    }

    public CatalogueChannel getChannel() {
        return mChannelPresenter.getCatalogueChannel();
    }

    public ChannelPresenter getChannelPresenter() {
        return mChannelPresenter;
    }

    public ChannelStyle getChannelStyle() {
        return mChannelStyle;
    }

    public EpisodesPresenter getEpisodesPresenter() {
        return mEpisodesPresenter;
    }

    public SeriesPresenter getPopularSeriesPresenter() {
        return mPopularSeriesPresenter;
    }

    public SubscribedToPresenter getSubscribedToPresenter() {
        return mSubscribedToPresenter;
    }

    public SeriesPresenter getTrendingSeriesPresenter() {
        return mTrendingSeriesPresenter;
    }

    /**
     * A null presenter counts as loaded. The result combines only the trending, popular and
     * channel flags. The episodes flag is computed only for the log line, and the subscribed-to
     * presenter is not checked at all.
     */
    public boolean isAllLoaded() {
        boolean loadedEpisodesPresenter = (mEpisodesPresenter != null && mEpisodesPresenter.isLoaded()) || mEpisodesPresenter == null;
        boolean loadedPopularSeriesPresenter = (mPopularSeriesPresenter != null && mPopularSeriesPresenter.isLoaded()) || mPopularSeriesPresenter == null;
        boolean loadedTrendingSeriesPresenter = (mTrendingSeriesPresenter != null && mTrendingSeriesPresenter.isLoaded()) || mTrendingSeriesPresenter == null;
        // If mChannelPresenter is null, the or stops at the null test before getCatalogueChannel
        // is reached. A leaf channel counts as loaded even while its presenter has not loaded.
        boolean loadedChannelPresenter = (mChannelPresenter != null && mChannelPresenter.isLoaded()) || mChannelPresenter == null || mChannelPresenter.getCatalogueChannel().isLeafChannel();

        // Example: popular loaded, trending null, and channel not loaded but a leaf gives true &&
        // true && true, so the page counts as loaded.
        boolean loadedAll = loadedTrendingSeriesPresenter && loadedPopularSeriesPresenter && loadedChannelPresenter;


        Alog.v(TAG, "isAllLoaded: " + loadedAll
                + " episodes: " + loadedEpisodesPresenter + " popular series: " + loadedPopularSeriesPresenter + " trending series: " + loadedTrendingSeriesPresenter + " channel: " + loadedChannelPresenter);
        return loadedAll;
    }

    /**
     * Clears the error state first so failures from the new requests can show again. It reloads
     * channel data and asks each list presenter for its next page; the subscribed-to presenter is
     * only resumed. Unlike onResume, it does not put the view into loading.
     */
    public void loadNextPage() {
        mPartialError = false;
        if (mChannelView != null) {
            mChannelView.setError(false);
        }
        mChannelPresenter.loadData(false);
        mEpisodesPresenter.loadNextPage();
        mPopularSeriesPresenter.loadNextPage();
        if (mTrendingSeriesPresenter != null) {
            mTrendingSeriesPresenter.loadNextPage();
        }
        if (mSubscribedToPresenter != null) mSubscribedToPresenter.onResume();
    }

    /**
     * Pauses every part; trending and subscribed-to are paused only when present.
     */
    public void onPause() {
        mChannelPresenter.onPause();
        mEpisodesPresenter.onPause();
        mPopularSeriesPresenter.onPause();
        if (mTrendingSeriesPresenter != null) mTrendingSeriesPresenter.onPause();
        if (mSubscribedToPresenter != null) mSubscribedToPresenter.onPause();
    }

    /**
     * Resets the error flag and switches the view to loading before the parts restart. The view
     * then stays in loading until the listener finds every tracked part loaded, or until a part
     * fails.
     */
    public void onResume() {
        mPartialError = false;

        if (mChannelView != null) {
            mChannelView.setError(false);
            mChannelView.setLoading(true);
        }
        mChannelPresenter.loadData(false);
        mEpisodesPresenter.onResume();
        mPopularSeriesPresenter.onResume();
        if (mTrendingSeriesPresenter != null) mTrendingSeriesPresenter.onResume();
        if (mSubscribedToPresenter != null) mSubscribedToPresenter.onResume();
    }

    /**
     * Clears mChannelView first so the listener stops touching it, then clears each presenter's
     * views. The listener itself stays registered with the presenters.
     */
    public void removeViews() {
        mChannelView = null;
        mChannelPresenter.setView(null);
        mEpisodesPresenter.setView(null);
        mPopularSeriesPresenter.setView(null);
        mEpisodesPresenter.setEpisodesSeriesView(null);
        mPopularSeriesPresenter.setEpisodesSeriesView(null);

        if (mTrendingSeriesPresenter != null) mTrendingSeriesPresenter.setView(null);
        if (mSubscribedToPresenter != null) {
            mSubscribedToPresenter.setView(null);
            mSubscribedToPresenter.setEpisodesSeriesView(null);
        }
    }

    /**
     * Like onResume, but it null-checks every presenter and does not resume the subscribed-to
     * presenter.
     */
    public void retryError() {
        mPartialError = false;

        if (mChannelView != null) {
            mChannelView.setError(false);
            mChannelView.setLoading(true);
        }

        if (mChannelPresenter != null) {
            mChannelPresenter.loadData(false);
        }

        if (mEpisodesPresenter != null) {
            mEpisodesPresenter.onResume();
        }

        if (mPopularSeriesPresenter != null) {
            mPopularSeriesPresenter.onResume();
        }

        if (mTrendingSeriesPresenter != null) {
            mTrendingSeriesPresenter.onResume();
        }

    }


    /**
     * Does nothing when the page has no subscribed-to presenter. Otherwise the combined list is
     * also given to the popular presenter, and the list's setPresenter is called with the
     * subscribed-to presenter, so after setViews it is the last presenter given to that list.
     */
    public void setSubscribedToView(SeriesListView seriesListView, EpisodesSeriesTopicsListView episodesSeriesTopicsListView) {
        if (mSubscribedToPresenter != null) {
            mPopularSeriesPresenter.setEpisodesSeriesView(episodesSeriesTopicsListView);
            mSubscribedToPresenter.setView(seriesListView);
            mSubscribedToPresenter.setChannelPageListener(listener);
            mSubscribedToPresenter.setEpisodesSeriesView(episodesSeriesTopicsListView);
            if (episodesSeriesTopicsListView != null)
                episodesSeriesTopicsListView.setPresenter(mSubscribedToPresenter);
        }
    }

    /**
     * Hooks each non-null presenter to its views and to the shared listener. The combined list
     * view goes to the episodes, popular and trending presenters. Its setPresenter is called first
     * with episodes and then with popular, so popular is the last one passed; trending goes
     * through setTrendingPresenter instead. Null views are passed to the presenters as they are,
     * but setPresenter is skipped for them.
     */
    public void setViews(ChannelView channelView, EpisodesSeriesTopicsListView episodesSeriesTopicsListView, SeriesListView popularSeriesListView, SeriesListView trendingSeriesListView) {
        mChannelView = channelView;

        if (mChannelPresenter != null) {
            mChannelPresenter.setView(channelView);
            mChannelPresenter.setChannelPageListener(listener);

        }

        if (mEpisodesPresenter != null) {
            mEpisodesPresenter.setEpisodesSeriesView(episodesSeriesTopicsListView);
            mEpisodesPresenter.setChannelPageListener(listener);
            if (episodesSeriesTopicsListView != null)
                episodesSeriesTopicsListView.setPresenter(mEpisodesPresenter);
        }

        if (mPopularSeriesPresenter != null) {
            mPopularSeriesPresenter.setEpisodesSeriesView(episodesSeriesTopicsListView);
            mPopularSeriesPresenter.setView(popularSeriesListView);
            mPopularSeriesPresenter.setChannelPageListener(listener);
            if (episodesSeriesTopicsListView != null)
                episodesSeriesTopicsListView.setPresenter(mPopularSeriesPresenter);
            if (popularSeriesListView != null)
                popularSeriesListView.setPresenter(mPopularSeriesPresenter);
        }

        if (mTrendingSeriesPresenter != null) {
            mTrendingSeriesPresenter.setEpisodesSeriesView(episodesSeriesTopicsListView);
            mTrendingSeriesPresenter.setView(trendingSeriesListView);
            mTrendingSeriesPresenter.setChannelPageListener(listener);
            // Popular and trending share the SeriesPresenter type, so this flag tells this
            // instance to load trending series.
            mTrendingSeriesPresenter.setLoadTrending(true);
            if (episodesSeriesTopicsListView != null)
                episodesSeriesTopicsListView.setTrendingPresenter(mTrendingSeriesPresenter);
            if (trendingSeriesListView != null)
                trendingSeriesListView.setPresenter(mTrendingSeriesPresenter);
        }

    }

    public void starExploredChannel() {
        mChannelPresenter.starExploredChannel();
    }

    public void unstarChannel() {
        mChannelPresenter.unstarChannel();
    }

    /**
     * Callbacks given to the presenters through setChannelPageListener, used to report a page part
     * as loaded or failed.
     */
    public interface ChannelPageListener {
        void onPagePartError();

        void onPagePartLoaded();
    }

    /**
     * A set of flags saying which page sections to show, tagged with a style number. The public
     * fields are filled in by the ChannelPage factories.
     */
    public static class ChannelStyle {
        public static final int STYLE_DEFAULT = 0;
        public static final int STYLE_ONLY_CHANNELS = 4;
        public static final int STYLE_ONLY_LATEST = 3;
        public static final int STYLE_ONLY_POPULAR = 1;
        public static final int STYLE_ONLY_TRENDING = 2;
        public static final int STYLE_ONLY_SEARCH_HISTORY = 5;
        public static final int STYLE_SEARCH = 6;
        public static final int STYLE_ONLY_SUBSCRIBED_TO = 7;
        public static final int STYLE_COUNTRY = 8;

        public boolean showChannelsList;
        public boolean showLatestEpisodesList;
        public boolean showPopularCarousel;
        public boolean showPopularSeriesList;
        public boolean showSearchHistoryList;
        public boolean showSubchannels;
        public boolean showSubscribedToCarousel;
        public boolean showSubscribedToSeriesList;
        public boolean showTopicsList;
        public boolean showTrendingCarousel;
        public boolean showTrendingSeriesList;
        public int style;

        public ChannelStyle(int style) {
            this.style = style;
        }

        /**
         * Maps a stored style number to a fresh style from the factories, and unknown numbers fall
         * back to the default. STYLE_COUNTRY has no case here, so 8 also yields the default style.
         * Only STYLE_SEARCH uses the context.
         */
        public static ChannelStyle getChannelStyle(Context context, int channelStyle) {
            switch (channelStyle) {
                case STYLE_DEFAULT:
                    return ChannelPage.newDefaultChannelStyle();
                case STYLE_ONLY_POPULAR:
                    return ChannelPage.newShowOnlyPopularSeriesChannelStyle();
                case STYLE_ONLY_TRENDING:
                    return ChannelPage.newShowOnlyTrendingSeriesChannelStyle();
                case STYLE_ONLY_LATEST:
                    return ChannelPage.newShowOnlyLatestEpisodesChannelStyle();
                case STYLE_ONLY_CHANNELS:
                    return ChannelPage.newShowOnlySubChannelsChannelStyle();
                case STYLE_ONLY_SEARCH_HISTORY:
                    return ChannelPage.newShowOnlySearchHistoryStyle();
                case STYLE_ONLY_SUBSCRIBED_TO:
                    return ChannelPage.newShowOnlySubscribedToSeriesChannelStyle();
                case STYLE_SEARCH:
                    return ChannelPage.newSearchStyle(context);
                default:
                    return ChannelPage.newDefaultChannelStyle();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (style == ((ChannelStyle) o).style)
                return true;
            return false;
        }
    }
}
