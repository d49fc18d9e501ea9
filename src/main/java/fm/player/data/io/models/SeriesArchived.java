/*
 * Public fields that SeriesHelper writes to the series archive columns.
 */
package fm.player.data.io.models;

/**
 * Archive state of a series: when, why, and the series that replaces it, if any.
 */
public class SeriesArchived {

    public long at;
    public String reason;
    public Series replacement;
}
