/*
 * Adds episodes, a header view and access to the adapter to LoadableList's loading states.
 * getCurrentPosition and setEpisodes' start position both refer to a place in the list.
 */
package fm.player.catalogue2;

import android.view.View;

import fm.player.data.io.models.Episode;

import java.util.ArrayList;

/**
 * An episodes list that an EpisodesPresenter fills; setEpisodes starts from the given position.
 */
public interface EpisodesListView extends LoadableList {
    void setPresenter(EpisodesPresenter presenter);
    void setEpisodes(ArrayList<Episode> episodes, int startFromPosition);
    void setHeaderView(View headerView);
    View getHeaderView();
    EpisodesRecyclerAdapter getEpisodesAdapter();
    int getCurrentPosition();
}
