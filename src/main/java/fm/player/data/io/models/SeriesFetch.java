/*
 * Public fields that SeriesHelper copies into the series fetch columns when a fetch object is
 * present.
 */
package fm.player.data.io.models;

/**
 * Feed fetch state of a series: "ok", "new", "invalid", "error"...; times in seconds.
 */
public class SeriesFetch {

    public String status;
    public String errorType;
    public long triedAt;
    public long fetchedAt;
    public int confidence;
}
