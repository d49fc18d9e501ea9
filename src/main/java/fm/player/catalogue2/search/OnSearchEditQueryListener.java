/*
 * One method; the string is the past query chosen from the history.
 */
package fm.player.catalogue2.search;

/**
 * Puts a past query back into the search field for editing.
 */
public interface OnSearchEditQueryListener {
    void onSearchEditQuery(String searchQuery);
}
