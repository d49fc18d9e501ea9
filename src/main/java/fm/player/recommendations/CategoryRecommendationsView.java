/*
 * Builds one SearchSeriesItem row per series, stacked vertically, and gives each row the channel
 * title and the analytics source label; every setSeries call replaces all rows.
 */
package fm.player.recommendations;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import fm.player.data.io.models.Series;
import fm.player.data.settings.Settings;
import fm.player.ui.customviews.SearchSeriesItem;

import java.util.ArrayList;

/**
 * The series recommended for a channel, one under another, each with its subscribe button. A
 * subscription made here goes into that channel.
 */
public class CategoryRecommendationsView extends LinearLayout {

    private static final String ANALYTICS_ACTION_SOURCE = "Subscriptions suggestions";

    public CategoryRecommendationsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CategoryRecommendationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSeries(String channelTitle, ArrayList<Series> series) {
        // Old rows are removed first, so a null list leaves the view empty.
        removeAllViews();
        if (series == null) {
            return;
        }
        Settings settings = Settings.getInstance(getContext());
        // One empty list is created per call and the same list is handed to every row's bind.
        ArrayList<String> subscribedSeriesIds = new ArrayList<>();
        for (Series item : series) {
            SearchSeriesItem view = new SearchSeriesItem(getContext(), channelTitle, ANALYTICS_ACTION_SOURCE, null);
            view.bind(item, settings, subscribedSeriesIds);
            // Rows fill the width and take their own height.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
