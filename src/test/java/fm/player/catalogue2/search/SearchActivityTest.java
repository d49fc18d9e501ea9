package fm.player.catalogue2.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;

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
        return new Intent(mApp, SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query);
    }

    private List<String> history() {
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
        Screen.waitUntil("the term in the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history().contains("starlight");
            }
        });
    }
}
