/*
 * Drives the series screen end to end through the search screen. setUp makes a logged-in user, and
 * openFromSearch runs a search and taps a result to get the intent the search screen starts. Each
 * test builds the series activity from that intent and polls its shown texts with
 * Screen.waitUntil. The shows callable is the shared check, rebuilt from the screen's current
 * views on every poll. Subscription is checked through TestEnv.subscribed rather than on screen,
 * and the about and related views are reached through the button and popup menu item the screen
 * wires up.
 */
package fm.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.widget.PopupMenu;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.catalogue2.search.SearchActivity;
import fm.player.data.settings.Settings;
import fm.player.onboarding.ChannelOnboard;
import fm.player.sync.SyncService;
import fm.player.utils.ServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A series opened from the search results: its details and episodes come from the local server,
 * the subscribe button subscribes, and About and the related series open over the episodes.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesDetailActivityTest {

    /**
     * Set fresh in setUp, since Robolectric gives each test a new application.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mApp);
        // subscribing needs a user: the app's own first-run path makes a tourist on the server
        ServiceHelper.getInstance(mApp).createTourist(new ArrayList<ChannelOnboard>(), "en");
        // Robolectric records started services without running them, so the queue is drained here;
        // only the sync service's intents are run, and any other started service is taken off the
        // queue and dropped.
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(intent.getComponent().getClassName())) {
                TestEnv.runService(SyncService.class, intent);
            }
        }
        // The login is only seen once that work finishes, so the test waits for it before any test
        // subscribes.
        Screen.waitUntil("a tourist user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Settings.getInstance(mApp).isLoggedIn();
            }
        });
    }

    /**
     * True only when every given text is shown at the same time; each call re-reads the activity's
     * current view tree, so it can be polled. With no texts it is true at once.
     */
    private static Callable<Boolean> shows(final ActivityController<?> controller, final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = Screen.texts(controller.get());
                for (String text : texts) {
                    if (!shown.contains(text)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Returns the intent the search screen started without starting it, so each test builds the
     * series activity itself and owns its lifecycle.
     */
    private Intent openFromSearch(String query, String title) {
        Intent search = new Intent(mApp, SearchActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search).setup();
        // Results arrive after a request, and Screen.click fails at once on a text that is not
        // shown, so the title must appear first.
        Screen.waitUntil("search results", shows(controller, title));
        Screen.click(controller.get(), title);
        // Robolectric records the started activity instead of launching it; the assertion shows
        // the tap went to the series screen.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }


    @Test
    public void seriesShowsItsEpisodesAndSubscribes() {
        final ActivityController<SeriesDetailActivity> controller = Robolectric.buildActivity(SeriesDetailActivity.class,
                openFromSearch("starlight", "Starlight Hours")).setup();
        // The title and an episode title both showing means the series details and its episode
        // list have both loaded.
        Screen.waitUntil("the series and its episodes", shows(controller, "Starlight Hours", "Meteor showers of spring"));

        controller.get().findViewById(R.id.subscribe_button).performClick();
        // The subscription completes off the main thread, so the test polls TestEnv.subscribed for
        // series id "1003" rather than checking once.
        Screen.waitUntil("the series subscribed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestEnv.subscribed(mApp, "1003");
            }
        });
    }

    @Test
    public void aboutShowsTheDescriptionAndRelatedSeries() {
        final ActivityController<SeriesDetailActivity> controller = Robolectric.buildActivity(SeriesDetailActivity.class,
                openFromSearch("starlight", "Starlight Hours")).setup();
        Screen.waitUntil("the series", shows(controller, "Starlight Hours", "Meteor showers of spring"));
        // the screen offers no cast button that nothing sets up
        assertFalse(Screen.texts(controller.get()).contains("Cast"));

        // The description appears only after About is clicked, so its showing proves the About
        // view opened.
        controller.get().findViewById(R.id.about).performClick();
        Screen.waitUntil("the series' description", shows(controller, "Astronomy news and what to see in the night sky this month."));

        controller.get().findViewById(R.id.menu_icon_container).performClick();
        // Robolectric keeps the most recently shown popup menu; its listener is called directly
        // with the related-series item, as tapping that entry would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_related_series));
        // Both the heading and a related series title must show.
        Screen.waitUntil("the related series", shows(controller, "Related to Starlight Hours", "Byte Sized"));
    }
}
