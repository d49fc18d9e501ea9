/*
 * Callback through which the import presenter hands found series to the screen.
 */
package fm.player.importing;

import fm.player.data.io.models.Series;

import java.util.ArrayList;

public interface ImportFoundView {
    void setData(ArrayList<Series> series, ArrayList<String> pendingSubscribedSeriesIds, String categoryId);
}
