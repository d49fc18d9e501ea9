/*
 * The contract a channel page implements so the presenter can push channel data, style, error,
 * loading and language-change states to it, and reach its series and episode list views.
 */
package fm.player.catalogue2;

interface ChannelView {

    void setChannel(CatalogueChannel channel);

    void setChannelStyle(ChannelPage.ChannelStyle channelStyle);

    SeriesListView getSubscribedToCarouselSeriesView();

    SeriesListView getPopularCarouselSeriesView();

    SeriesListView getTrendingCarouselSeriesView();

    SeriesListView getSubscribedToSeriesView();

    EpisodesSeriesTopicsListView getEpisodesSeriesTopicsListView();

    void setError(boolean isError);

    void setLoading(boolean isLoading);

    void onChangingLanguage();
}
