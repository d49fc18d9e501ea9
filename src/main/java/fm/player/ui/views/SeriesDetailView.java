/*
 * The interface fixes the contract between the series detail presenter and its screen. It covers
 * the header, the episodes list with its paging and search loading states, per-series download,
 * notification and audio settings, and the about and related-series panels. The presenter reaches
 * the screen only through these methods, so new series data needs a method here and in every
 * implementation.
 */
package fm.player.ui.views;

import fm.player.catalogue2.SeriesListViewImpl;
import fm.player.data.io.models.Series;
import fm.player.ui.adapters.EpisodesAdapter;

/**
 * What the series detail presenter drives on its screen: the series' texts, colours and image,
 * the episodes list and its loading states, settings, the about and related-series panels.
 */
public interface SeriesDetailView {
    /**
     * Returns the concrete SeriesListViewImpl rather than an interface, so callers depend on that
     * class.
     */
    SeriesListViewImpl getRelatedSeriesView();
    void hideAboutSeries();
    void hideRelatedSeries();
    void hideSettings();
    void keyboardVisibilityChanged(boolean visible);
    void loadEpisodesOrderForSeries(String seriesId);
    /**
     * The image arrives as the series id, a full url and a base url with suffix; the
     * implementation picks how to build the url.
     */
    void loadImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix);
    void loadMoreOnScrollGonnaStart();
    void loadMoreOnScrollStart();
    void loadShowPlayedEpisodesInfo();
    /**
     * All five audio settings come in one call, so the panel is set in one pass.
     */
    void setAudioSettings(boolean reduceSilenceLongEpisodes, float playbackSpeed, boolean volumeBoost, boolean skipSilence, boolean monoPlayback);
    void setAverageDuration(int duration);
    void setDetailsLoaded(boolean loaded);
    void setDownloadSettings(int downloadAutomatic, int downloadNumber);
    void setEpisodesAdapter(EpisodesAdapter adapter);
    void setHasEpisodes(boolean hasEpisodes);
    void setHasRelatedSeries(boolean enabled);
    void setInterval(int interval);
    void setLoadMoreButtonVisible(boolean visible);
    /**
     * hasMorePages comes with the loading flag, so the view can tell a page still loading from the
     * end of the list.
     */
    void setLoadingMore(boolean loadingMore, boolean hasMorePages);
    void setLoadingSearch(boolean loading);
    void setNotificationsEnabled(boolean enabled);
    void setNumberOfEpisodes(int numberOfEpisodes);
    void setNumberOfSubscriptions(int numberOfSubscriptions);
    /**
     * fallbackColor is given alongside the series colour for when that colour is not used.
     */
    void setSeriesColor(String colorDescription, String fallbackColor);
    void setSeriesId(String seriesId);
    void setSeriesTitle(String seriesTitle);
    void setSeriesTitleAndAuthor(String title, String authorAndOwner);
    void setSubscribed(boolean subscribed);
    void showAboutSeries(String authorAndOwner, String contact, String description);
    /**
     * Fetch-error and archive details come in one call; replacement is a Series object, not an id.
     */
    void showFetchAndArchivedStatus(boolean fetchError, String fetch_error_type, long last_fetch_start, long last_fetch_attempt, boolean archived, long archive_time, String archive_reason, Series replacement);
    void showList(boolean show);
    void showRelatedSeries(String seriesTitle);
    void showSettings(String series_title);
}
