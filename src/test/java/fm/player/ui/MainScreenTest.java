/*
 * Tests the main screen's tabs with native graphics, so drawing the window into a Bitmap gives
 * real pixels. setUp resets Settings and prepares the online state and stored series through
 * PlaybackDriver. start() adds Play Later episodes and runs the queued PlaylistsIntentService work
 * before the activity is built. tapAndDraw taps a tab, advances the clock for the pager's scroll
 * and draws one frame. The tests read pixels and window positions from that frame and from the
 * views.
 */
package fm.player.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.channels.playlists.PlaylistsIntentService;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackDriver;
import fm.player.ui.utils.EpisodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen's tabs: the header (toolbar and tabs) lies over the pages, whose lists leave
 * its height free at their top; a tapped tab is underlined in the frame that shows its page, and
 * the Play Later page shows its episodes, or when empty its card, right under the header.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Set by start(), so every test calls start() before using it.
     */
    private MainActivity mMain;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.setUp(app);
        Settings.reset();
        PlaybackDriver.online(app);
        PlaybackDriver.storeSeries(app);
    }

    /** Adds the episodes to Play Later, as the episode screen's button does, and opens the main screen. */
    private void start(String... playLater) {
        Application app = RuntimeEnvironment.getApplication();
        for (String id : playLater) {
            // Each id is added with the same two extra arguments, "Episode view" and "s1".
            EpisodeUtils.addPlayLater(app, id, "Episode view", "s1");
        }
        Intent intent;
        // Drains every started service but runs only PlaylistsIntentService's intents, so the Play
        // Later list is stored before the main screen reads it.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (PlaylistsIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                TestEnv.runService(PlaylistsIntentService.class, intent);
            }
        }
        // Built only after the list is stored, so its first load already sees the episodes.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Settings.reset();
    }

    @Test
    public void tappedTabIsUnderlinedInTheFrameThatShowsItsPage() {
        start();
        Bitmap frame = tapAndDraw("Discover");
        View tab = tab("Discover");
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        // Page index 0 is the one the Discover tab shows.
        assertEquals(0, mMain.mViewPager.getCurrentItem());
        // Samples the bottom pixel row at the tab's horizontal middle, where the underline is
        // drawn. Window coordinates match the bitmap's, because the bitmap is the whole decor
        // view.
        assertEquals(mMain.getResources().getColor(R.color.main_sliding_tab_selected_color),
                frame.getPixel(at[0] + tab.getWidth() / 2, at[1] + tab.getHeight() - 1));
    }

    // a phone's height, where the three rows (taller with their drag handles) fit
    @Config(qualifiers = "w320dp-h640dp")
    @Test
    public void playLaterPageShowsItsEpisodesRightUnderTheHeader() {
        start("101", "102", "103");
        tapAndDraw("Play Later");
        // Page index 2 is the one the Play Later tab shows.
        final ListView list = (ListView) mMain.getFragmentAdapter().getFragment(2, true).getView()
                .findViewById(android.R.id.list);
        // The adapter is filled asynchronously. Five rows is the count the three episodes give on
        // this page.
        Screen.waitUntil("the play later rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("Got it", "Episode 101", "Episode 102", "Episode 103")));

        int[] header = new int[2];
        View headerBar = mMain.findViewById(R.id.headerbar_container);
        headerBar.getLocationInWindow(header);
        int[] first = new int[2];
        // The first child is the topmost row laid out in the list.
        list.getChildAt(0).getLocationInWindow(first);
        // no band between the header and the list, beyond the status bar's height that the pager keeps
        assertTrue(first[1] + " " + header[1], first[1] <= header[1] + headerBar.getHeight() + mMain.mViewPager.getPaddingTop());
    }

    @Test
    public void emptyPlayLaterPageShowsItsCardBelowTheHeader() {
        start();
        tapAndDraw("Play Later");
        final View page = mMain.getFragmentAdapter().getFragment(2, true).getView();
        // The empty view appears only once the page has loaded with no episodes.
        Screen.waitUntil("the empty play later page", () -> page.findViewById(R.id.empty_view_swipe_container) != null);
        int[] card = new int[2];
        page.findViewById(R.id.empty_view_swipe_container).findViewById(R.id.got_it).getLocationInWindow(card);
        View headerBar = mMain.findViewById(R.id.headerbar_container);
        // The card's top must be at or below the header bar's bottom.
        assertTrue(card[1] + " " + headerBar.getBottom(), card[1] >= headerBar.getBottom());
    }

    private View tab(String title) {
        // The tab strip is sliding_tabs' first child, and each tab is a TextView matched by its
        // text. A missing title throws.
        ViewGroup strip = (ViewGroup) ((ViewGroup) mMain.findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (title.contentEquals(((TextView) strip.getChildAt(i)).getText())) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the tab, lets the pager's scroll run its time and draws one frame of the window. */
    private Bitmap tapAndDraw(String title) {
        tab(title).performClick();
        // Advances the paused looper clock by a second, so the pager's scroll animation ends
        // before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = mMain.getWindow().getDecorView();
        // A full-window ARGB_8888 bitmap, so pixels can be compared with a resource colour.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
        // Runs what drawing posted, before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    /**
     * Depth-first collection of the text of every TextView under the view, in child order.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
