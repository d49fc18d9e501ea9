/*
 * Adds series data, a channel title and a header to LoadableList's loading states. The
 * lastPosition given to setSeries and getCurrentPosition both refer to a place in the list.
 */
package fm.player.catalogue2;

import android.view.View;

import fm.player.data.io.models.Series;

import java.util.ArrayList;

/**
 * A series list or carousel that a SeriesPresenter fills; setSeries starts from the given
 * position.
 */
public interface SeriesListView extends LoadableList {
    void setPresenter(SeriesPresenter presenter);
    void setSeries(ArrayList<Series> series, int lastPosition);
    void setChannelTitle(String title);
    void setHeaderView(View headerView);
    int getCurrentPosition();
}
