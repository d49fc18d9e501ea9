/*
 * Plain public fields with no behaviour; all start as null.
 */
package fm.player.data.io.models;

/**
 * One feed of an import: its title and URL, and the series found for it, if any.
 */
public class Feed {

    public String title;
    public String url;
    public Series series;
}
