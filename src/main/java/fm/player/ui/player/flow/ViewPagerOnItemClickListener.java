package fm.player.ui.player.flow;

import android.view.View;

/**
 * An interface to be implemented by any view that wishes to listen to the ViewPager item clicks.
 */
public interface ViewPagerOnItemClickListener {
    /**
     * Called when the user clicks on an item.
     *
     * @param view     The view that was clicked.
     * @param position The position that was clicked.
     */
    void onItemClicked(View view, int position);

    /**
     * Called when an item's title is clicked, with that item's position.
     */
    void onTitleClicked(View view, int position);
}
