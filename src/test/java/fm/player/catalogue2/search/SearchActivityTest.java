/*
 * Starts SearchActivity with an ACTION_SEARCH intent or a plain one, types into its search box,
 * and polls the screen's texts or the search history provider until results or stored terms
 * appear. history reads the stored terms newest first, so tests can check order and count. type
 * moves the main looper past the typing delay, and waitForOnTab opens a result tab before waiting
 * on it. Each test destroys its controller so the work still under way ends with it.
 */
package fm.player.catalogue2.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.providers.ApiContract;
import fm.player.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Search as the system's search box starts it: the results come from the local server and the
 * term lands in the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mApp);
    }

    private Intent search(String query) {
        // The term travels as SearchManager.QUERY, the way the system search box hands it over.
        return new Intent(mApp, SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query);
    }

    private List<String> history() {
        // Sorted by search_history_search_updated descending, so index 0 is the newest term; the
        // cursor is closed once read.
        Cursor c = mApp.getContentResolver().query(ApiContract.SearchHistory.getSearchHistoryUri(),
                new String[]{"search_history_search_query"}, null, null,
                "search_history_search_updated DESC");
        List<String> terms = new ArrayList<>();
        while (c.moveToNext()) {
            terms.add(c.getString(0));
        }
        c.close();
        return terms;
    }

    @Test
    public void searchShowsTheMatchingSeriesAndKeepsTheTerm() {
        final ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, search("starlight")).setup();

        Screen.waitUntil("the matching series on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.texts(controller.get()).contains("Starlight Hours");
            }
        });
        // the round subscribe toggle leaves the row's texts their room beside it
        View toggle = controller.get().findViewById(R.id.subscribe_unsubscribe);
        // The toggle's grandparent is the row, so the title found there is the one beside this
        // toggle.
        View row = (View) toggle.getParent().getParent();
        assertTrue(toggle.getHeight() > 0);
        // A title wider than the toggle shows the toggle did not take the row's width.
        assertTrue(row.findViewById(R.id.title).getWidth() > toggle.getWidth());
        Screen.waitUntil("the term in the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history().contains("starlight");
            }
        });
        // the searches still under way, and the screen's animation frames that move the clock, end with the screen
        controller.pause().stop().destroy();
    }

    @Test
    public void aTermSearchedAgainMovesUpAndHistoryKeepsTheNewestTwenty() {
        // Stores 21 terms with updated values 1 to 21, "starlight" at 10, which is one more than
        // the twenty kept.
        for (int i = 1; i <= 21; i++) {
            ContentValues term = new ContentValues();
            term.put("search_history_search_query", i == 10 ? "starlight" : "term " + i);
            term.put("search_history_search_updated", i);
            mApp.getContentResolver().insert(ApiContract.SearchHistory.getSearchHistoryUri(), term);
        }
        final ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(mApp, SearchActivity.class)).setup();
        // clearing the search box shows the history
        EditText box = (EditText) controller.get().findViewById(R.id.search_src_text);
        // Typing a letter and then clearing it takes the box through a change to empty, as a user
        // clearing it would.
        box.setText("s");
        box.setText("");
        Screen.waitUntil("the history list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.texts(controller.get()).contains("term 21");
            }
        });

        // The new intent arrives while paused, as it does for a running activity, and searches "
        // Starlight " with its spaces.
        controller.pause().newIntent(search(" Starlight ")).resume();
        Screen.waitUntil("the history trimmed to twenty", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history().size() == 20;
            }
        });
        List<String> terms = history();
        // Worked through: 21 rows lose the old "starlight" (20), gain the trimmed "Starlight" as
        // newest (21), and trimming to twenty drops the oldest, "term 1".
        assertEquals("Starlight", terms.get(0));
        assertFalse(terms.contains("starlight"));
        assertFalse(terms.contains("term 1"));
        assertTrue(terms.contains("term 2"));
        controller.pause().stop().destroy();
    }

    /** Types a term into the search box and lets the typing delay pass. */
    private static void type(SearchActivity activity, String term) {
        ((EditText) activity.findViewById(R.id.search_src_text)).setText(term);
        // idleFor runs the main-looper tasks due within one second, which covers the typing delay
        // before the search starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the tab (once: its click listener stays off until the main looper runs) and waits for the text. */
    private static void waitForOnTab(final SearchActivity activity, int tab, final String text) {
        activity.findViewById(tab).performClick();
        Screen.waitUntil(text + " on its tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screen.texts(activity).contains(text);
            }
        });
    }

    @Test
    public void aSecondTermSearchesEveryLanguageForSeriesTopicsAndEpisodes() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(mApp, SearchActivity.class)).setup();
        SearchActivity activity = controller.get();
        // The first term fills the series and topics tabs, which are opened one after the other.
        type(activity, "weekly");
        waitForOnTab(activity, R.id.tab_series, "Byte Sized");
        waitForOnTab(activity, R.id.tab_topics, "News");

        // with a search page open, the next term is asked in every language ("mu")
        type(activity, "flood");
        // The second term is looked up on the episodes tab after the earlier search page was
        // opened.
        waitForOnTab(activity, R.id.tab_episodes, "Wednesday: flood warnings");
        // the searches still under way end with the screen
        controller.pause().stop().destroy();
    }
}
