/*
 * Callbacks through which the import presenter hands the not-found screen its feed list, per-URL
 * series updates, and the end of a server submission.
 */
package fm.player.importing;

import fm.player.data.io.models.Feed;
import fm.player.data.io.models.Series;

import java.util.ArrayList;

public interface ImportNotFoundView {
    void setData(ArrayList<Feed> notFoundFeeds, boolean importFromUrl);
    void updateFeedsList(Series series, String url);
    void addingFinished();
}
