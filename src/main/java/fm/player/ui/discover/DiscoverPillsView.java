/*
 * Contract for a view holding two rows of pill views: callers replace or hide each row, attach one
 * touch listener, and can reach each row's container directly.
 */
package fm.player.ui.discover;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

public interface DiscoverPillsView {
    void addPills(ArrayList<FrameLayout> pills);

    void addCatalogueChannelsPills(ArrayList<FrameLayout> channelsList);

    void hidePills();

    void hideCatalogueChannelsPills();

    void setPillsOnTouchListener(View.OnTouchListener onTouchListener);

    LinearLayout getContentView();

    LinearLayout getCatalogueChannelsContentView();
}
