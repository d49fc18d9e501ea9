/*
 * A single public list of feeds, null until something fills it.
 */
package fm.player.data.io.models;

import java.util.ArrayList;

/**
 * Answer to an OPML or feed URL import.
 */
public class ImportFeedResponse {

    public ArrayList<Feed> feeds;
}
