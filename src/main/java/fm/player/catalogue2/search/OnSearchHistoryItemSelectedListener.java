/*
 * One method; it receives the query string of the chosen history entry.
 */
package fm.player.catalogue2.search;

/**
 * Runs a past query again.
 */
public interface OnSearchHistoryItemSelectedListener {
    void onSearchHistoryItemSelected(String searchQuery);
}
