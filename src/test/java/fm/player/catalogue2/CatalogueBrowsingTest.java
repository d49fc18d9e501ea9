/*
 * Robolectric tests that open the catalogue activity with one of two intents, wait through
 * Screen.waitUntil until chosen texts are on screen, then click, page, change language or refresh
 * and check what the screen or the episodes presenter shows. The shows helper builds each wait
 * condition from the activity's visible texts. TestEnv.setUp runs with the application before each
 * test. Each test builds its own ActivityController and ends it with pause, stop and destroy. One
 * test registers an EpisodesLoaded subscriber on the default EventBus to record the sizes of the
 * lists handed out after a refresh.
 */
package fm.player.catalogue2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.eventsbus.Events;
import fm.player.ui.Screen;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The catalogue as the discover screen opens it: the root's topics and latest episodes come from
 * the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueBrowsingTest {

    /**
     * The Robolectric application, handed to TestEnv and to the intent factories of every test.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mApp);
    }

    /**
     * Builds a polling condition for Screen.waitUntil: each call reads the controller's current
     * activity and answers true only when every given text is among its shown texts, so with no
     * texts it answers true at once.
     */
    private static Callable<Boolean> shows(final ActivityController<?> controller, final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read again on each call, since the screen changes as loads finish between polls.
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

    @Test
    public void catalogueRootShowsTopicsAndLatestEpisodes() {
        ActivityController<CatalogueNewActivity> controller = Robolectric.buildActivity(CatalogueNewActivity.class,
                CatalogueNewActivity.createIntentOpenCatalogue(mApp)).setup();

        // Topic names and a latest-episode title together show that both halves of the root page
        // have loaded.
        Screen.waitUntil("topics and episodes", shows(controller, "Technology", "Science", "Why compilers are friendly"));

        Screen.click(controller.get(), "News");
        Screen.waitUntil("the news topic's episodes", shows(controller, "Monday: rail strike ends"));
        // The root's episode title must be gone, so the news episodes replaced the list rather
        // than being added to it.
        assertFalse(Screen.texts(controller.get()).contains("Why compilers are friendly"));
        // the requests still under way end with the screen, not in the next test's views and clock
        controller.pause().stop().destroy();
    }

    @Test
    public void aLanguageChosenAfterPagingShowsTheNewLanguagesFirstEpisodes() {
        ActivityController<CatalogueNewActivity> controller = Robolectric.buildActivity(CatalogueNewActivity.class,
                CatalogueNewActivity.createIntentOpenCatalogueWithCountries(mApp)).setup();
        // Countries must be on screen before one can be clicked by its text.
        Screen.waitUntil("the countries", shows(controller, "United States"));
        Screen.click(controller.get(), "United States");
        Screen.waitUntil("the episodes", shows(controller, "Why compilers are friendly"));

        // the list scrolled to its end asks for the page after the episodes shown
        final EpisodesPresenter episodes = controller.get().getCataloguePresenter().getCurrentEpisodesPresenterLatest();
        // The count shown serves as the offset of the next page, as a scrolled-to-end list would
        // pass it.
        episodes.loadMore(episodes.getEpisodesCount());
        // Paging must finish before the language changes; otherwise the language change would race
        // a page still loading.
        Screen.waitUntil("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return episodes.isLoaded();
            }
        });

        // the language chosen in the menu reaches the episodes list through its presenter
        episodes.changeLanguage(null, "de");
        // The wait passes only once the list shows an episode of the newly chosen language.
        Screen.waitUntil("the German episodes", shows(controller, "Wie funktioniert ein Akku?"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aCarouselsLoadingAreaIsAsTallAsItsCards() {
        ActivityController<CatalogueNewActivity> controller = Robolectric.buildActivity(CatalogueNewActivity.class,
                CatalogueNewActivity.createIntentOpenCatalogue(mApp)).setup();
        Screen.waitUntil("the series", shows(controller, "Byte Sized"));

        // Cast to the implementation to reach the carousel's own child views by id.
        SeriesCarouselViewImpl popular = (SeriesCarouselViewImpl) controller.get().getPopularCarouselSeriesView();
        // The card image's height after layout, which the loading-error area and the container's
        // minimum height must both equal.
        int cardImageHeight = popular.findViewById(R.id.image_wrapper).getHeight();
        assertEquals(cardImageHeight, popular.findViewById(R.id.load_error_container).getLayoutParams().height);
        assertEquals(cardImageHeight, popular.findViewById(R.id.carousel_series_container).getMinimumHeight());
        // the title with its More button stands above the cards, and both take room on the screen
        assertTrue(popular.findViewById(R.id.more_button).getWidth() > 0);
        assertTrue(popular.findViewById(R.id.scroll_view).getWidth() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void aLanguageChosenForTheCatalogueReloadsItsCarousels() {
        ActivityController<CatalogueNewActivity> controller = Robolectric.buildActivity(CatalogueNewActivity.class,
                CatalogueNewActivity.createIntentOpenCatalogue(mApp)).setup();
        Screen.waitUntil("the series and episodes", shows(controller, "Byte Sized", "Why compilers are friendly"));

        // the language chosen in the menu reloads the page: the carousels show their loading state
        // until their series come again
        controller.get().getCataloguePresenter().changeLanguage("de");
        // Looked up once before waiting, since the same carousel view is polled until it reloads.
        final SeriesCarouselViewImpl popular = (SeriesCarouselViewImpl) controller.get().getPopularCarouselSeriesView();
        final Callable<Boolean> seriesShown = shows(controller, "Byte Sized");
        Screen.waitUntil("the series again", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The text alone could match before the reload has run; also requiring
                // isSeriesLoaded means the carousel has left its loading state.
                return seriesShown.call() && popular.isSeriesLoaded();
            }
        });
        controller.pause().stop().destroy();
    }

    /** The sizes of the episode lists that the catalogue's list is handed. */
    public static class EpisodesLoaded {
        /**
         * Copy-on-write because EventBus calls onEvent on the posting thread, which may differ
         * from the test thread that reads the list.
         */
        final List<Integer> sizes = new CopyOnWriteArrayList<>();

        /**
         * EventBus of this package finds subscriber methods by the onEvent name and the event's
         * type.
         */
        public void onEvent(Events.SearchEpisodesLoaded event) {
            sizes.add(event.getSize());
        }
    }

    @Test
    public void aRefreshAfterPagingShowsTheFirstEpisodesAgain() {
        ActivityController<CatalogueNewActivity> controller = Robolectric.buildActivity(CatalogueNewActivity.class,
                CatalogueNewActivity.createIntentOpenCatalogue(mApp)).setup();
        Screen.waitUntil("the episodes", shows(controller, "Why compilers are friendly"));
        final EpisodesPresenter episodes = controller.get().getCataloguePresenter().getCurrentEpisodesPresenterLatest();
        // The size of the first page before paging, which the refresh must hand out again.
        final int firstPage = episodes.getEpisodesCount();
        episodes.loadMore(firstPage);
        Screen.waitUntil("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return episodes.isLoaded();
            }
        });

        // a pull to refresh loads the list again from its start
        final EpisodesLoaded loaded = new EpisodesLoaded();
        // Registered before refreshItems so that the first event cannot be missed.
        EventBus.getDefault().register(loaded);
        try {
            episodes.refreshItems();
            Screen.waitUntil("the refreshed list", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !loaded.sizes.isEmpty();
                }
            });
        } finally {
            // Unregistered in finally so that the subscriber stays off the bus even when the wait
            // fails.
            EventBus.getDefault().unregister(loaded);
        }
        // Exactly one event, with the first page's size: if the first page held 20 and paging
        // brought 40, a refresh must report [20], not [40] or two sizes.
        assertEquals(Collections.singletonList(firstPage), loaded.sizes);
        controller.pause().stop().destroy();
    }

    @Test
    public void countriesListShowsAndACountryOpensItsCatalogue() {
        ActivityController<CatalogueNewActivity> controller = Robolectric.buildActivity(CatalogueNewActivity.class,
                CatalogueNewActivity.createIntentOpenCatalogueWithCountries(mApp)).setup();

        // All three country names must show before a country is clicked.
        Screen.waitUntil("the countries", shows(controller, "Germany", "United Kingdom", "United States"));

        Screen.click(controller.get(), "Germany");
        Screen.waitUntil("Germany's episodes", shows(controller, "Warum ist der Himmel blau?"));
        // The default catalogue's episode is absent, so Germany's catalogue replaced it.
        assertFalse(Screen.texts(controller.get()).contains("Why compilers are friendly"));
        controller.pause().stop().destroy();
    }
}
