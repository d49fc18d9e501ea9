/*
 * Holds a series episode sync result: the ok flag, handed to Response, and the list of synced
 * episodes as strings.
 */
package fm.player.data.api.responses;

import java.util.List;

public class SyncSeriesEpisodesResponse extends Response {

    public List<String> syncedEpisodes;

    public SyncSeriesEpisodesResponse(boolean ok, List<String> syncedEpisodes) {
        super(ok);
        this.syncedEpisodes = syncedEpisodes;
    }
}
