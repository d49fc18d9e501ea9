/*
 * Builds EpisodesSeriesTopicsRecyclerAdapter on a plain activity with a header view, a footer
 * view, three series, one subscribed series and one episode. It attaches the adapter to a
 * RecyclerView and lays it out at 1080 by 8000 so every row is bound. Each showList call switches
 * the list the rows come from, and the checks read child views, item counts, ids and view types
 * after each switch. Positions shift by one while a header is set, and a series' row id depends on
 * the list it is shown in.
 */
package fm.player.catalogue2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The catalogue's channel list holds a header, the rows of the list style that the user
 * picked (episodes, series, subscribed or trending series, topics) and a footer: each row must show
 * its own item, and rows of one series in two lists must keep apart as stable ids.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueListPositionsTest {

    /**
     * Only id and title are set, which is all the rows and ids checked here rely on.
     */
    private static Series series(String id, String title) {
        Series series = new Series();
        series.id = id;
        series.title = title;
        return series;
    }

    @Test
    public void headerRowsAndFooterFollowTheChosenListStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestEnv.setUp(activity.getApplicationContext());
        // The theme is set before any row is inflated, so the row layouts resolve their theme
        // attributes.
        activity.setTheme(R.style.Theme_PlayerFM);

        EpisodesSeriesTopicsRecyclerAdapter adapter = new EpisodesSeriesTopicsRecyclerAdapter(activity);
        View header = new View(activity);
        View footer = new View(activity);
        adapter.setHeaderView(header);
        adapter.setFooterView(footer);
        adapter.setSeries(new ArrayList<>(Arrays.asList(series("1", "Morning Show"), series("2", "Evening Show"), series("3", "Night Show"))));
        adapter.setSubscribedSeries(new ArrayList<>(Arrays.asList(series("2", "Evening Show"))));
        Episode episode = new Episode();
        episode.id = "e1";
        adapter.setEpisodes(new ArrayList<>(Arrays.asList(episode)));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setRecyclerView(list);
        list.setAdapter(adapter);
        adapter.showList(PrefUtils.CHANNEL_LIST_STYLE_SERIES);
        // A height of 8000 px leaves room for all rows, so every item gets a bound child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);

        // Header, three series and footer give 5 children.
        assertEquals(5, list.getChildCount());
        assertSame(header, list.getChildAt(0));
        assertSame(footer, list.getChildAt(4));
        for (int i = 1; i <= 3; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            assertEquals(Arrays.asList("Morning Show", "Evening Show", "Night Show").get(i - 1), title.getText().toString());
        }
        // Position 2 is "Evening Show", since position 0 is the header.
        long seriesRowId = adapter.getItemId(2);

        // the same series in the subscribed list is another row
        adapter.showList(PrefUtils.CHANNEL_LIST_STYLE_SUBSCRIBED_SERIES);
        // Header, the one subscribed series and footer give 3.
        assertEquals(3, adapter.getItemCount());
        // Evening Show sits at position 1 here, yet its id differs from the same series in the
        // series list.
        assertNotEquals(seriesRowId, adapter.getItemId(1));
        assertNotEquals(adapter.getItemId(0), adapter.getItemId(2));

        // the episodes list: header, its one episode, footer
        adapter.showList(PrefUtils.CHANNEL_LIST_STYLE_EPISODES);
        // Header, the single episode and footer give 3.
        assertEquals(3, adapter.getItemCount());
        int episodeRow = adapter.getItemViewType(1);
        assertNotEquals(adapter.getItemViewType(2), episodeRow);

        // without a header the first row is the first item
        adapter.setHeaderView(null);
        adapter.showList(PrefUtils.CHANNEL_LIST_STYLE_SERIES);
        // With no header there are three series and a footer, so 4 items; Evening Show moves from
        // position 2 to 1 and keeps the same id.
        assertEquals(4, adapter.getItemCount());
        assertEquals(seriesRowId, adapter.getItemId(1));
        assertNotEquals(episodeRow, adapter.getItemViewType(0));
        // an unknown style shows the series
        adapter.showList(42);
        // Evening Show keeps its series-list id at position 1, which is how the fallback shows.
        assertEquals(seriesRowId, adapter.getItemId(1));
    }
}
