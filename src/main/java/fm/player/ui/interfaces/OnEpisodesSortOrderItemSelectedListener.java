/*
 * Single callback that hands over the picked entry as an int index.
 */
package fm.player.ui.interfaces;

/**
 * Gets the index of the sort order picked in the list.
 */
public interface OnEpisodesSortOrderItemSelectedListener {
    void onChannelItemSelected(int index);
}
