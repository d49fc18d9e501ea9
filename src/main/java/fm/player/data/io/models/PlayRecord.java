/*
 * Plain holder set by its constructor. The position stays a string, as stored, and nothing here
 * parses it.
 */
package fm.player.data.io.models;

/**
 * One row of the plays table: whether the episode is played and where it was left.
 */
public class PlayRecord {

    public String episodeId;
    public boolean isPlayed;
    public String latestPosition;

    public PlayRecord(String episodeId, boolean isPlayed, String latestPosition) {
        this.episodeId = episodeId;
        this.isPlayed = isPlayed;
        this.latestPosition = latestPosition;
    }
}
