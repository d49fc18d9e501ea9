/*
 * Result callbacks the presenter invokes on the main thread: one for a finished import with found
 * and unmatched feeds, one for failure.
 */
package fm.player.importing;

import fm.player.data.io.models.Feed;
import fm.player.data.io.models.Series;

import java.util.ArrayList;

public interface ImportYourFeedsView {

    void displaySuccessResult(ArrayList<Series> foundSeries, ArrayList<String> subscribedSeriesIds,
        ArrayList<Feed> notFoundFeeds, boolean importFromUrl);

    void displayErrorResult(ArrayList<String> subscribedSeriesIds, boolean importFromUrl);

}
