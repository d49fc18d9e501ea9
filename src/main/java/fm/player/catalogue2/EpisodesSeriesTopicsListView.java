/*
 * Defines the view side of a list that mixes episodes, series and topics. Presenters push each
 * data set together with an index for placing it, and attach themselves through setPresenter
 * overloads chosen by presenter type. In return, the view exposes its adapter, current scroll
 * position and header view.
 */
package fm.player.catalogue2;

import android.view.View;

import fm.player.catalogue2.search.SubscribedToPresenter;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;

import java.util.ArrayList;

public interface EpisodesSeriesTopicsListView extends LoadableList {
    void setEpisodes(ArrayList<Episode> episodes, int trendingEpisodesIndex);
    void setTopics(ArrayList<CatalogueChannel> topics, int trendingTopicsIndex);
    void setSeries(ArrayList<Series> series, int trendingSeriesIndex);
    void setTrendingSeries(ArrayList<Series> trendingSeries, int subscribedSeriesIndex);
    void setSubscribedSeries(ArrayList<Series> subscribedSeries, int subscribedSeriesIndex);
    void setTopicsCount(int count, String channelType);
    void setTrendingPresenter(SeriesPresenter presenter);
    /**
     * The three setPresenter overloads are resolved at compile time by the argument's presenter
     * type.
     */
    void setPresenter(SeriesPresenter presenter);
    void setPresenter(EpisodesPresenter presenter);
    void setLoadingMoreEpisodes();
    void setLoadingMoreSeries();
    void setPresenter(SubscribedToPresenter presenter);
    void setHeaderView(View headerView);
    EpisodesSeriesTopicsRecyclerAdapter getEpisodesSeriesTopicsAdapter();
    int getCurrentPosition();
    View getHeaderView();
}
