/*
 * Drives the first-run AppIntroTour under Robolectric against the test server from TestEnv.
 * toOnboarding jumps from slide 0 to the last of four slides, which marks the intro passed and
 * loads 15 topic tags. Tests click tags by their view tag, press continue or skip, then
 * runRequestedSync finds the create-tourist intent the screen started and runs SyncService on it,
 * because Robolectric only records started services. me fetches /me.json with the session cookie
 * to check starred topics and channel series on the server. idleUntil alternates sleep and
 * main-looper idling until its condition holds, for at most 10 s.
 */
package fm.player.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.sync.SyncService;
import fm.player.ui.MainActivity;
import fm.player.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first-run intro leads to the onboarding slide, where the topics picked become the new
 * tourist account's starred topics on the server; skipping creates the account with none and opens
 * the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppIntroTourTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
    }

    /**
     * Tests the condition before any idling, so one already met returns at once; after 10 s it
     * throws AssertionError so a stuck wait fails the test.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search of the view tree that returns the first ViewPager found, or null when
     * there is none.
     */
    private static ViewPager pager(android.view.View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the intro and moves to the onboarding slide, where the topics load. */
    private AppIntroTour toOnboarding() throws Exception {
        AppIntroTour tour = Robolectric.buildActivity(AppIntroTour.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = pager(tour.getWindow().getDecorView());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertFalse(PrefUtils.isPassedAppintro(mContext));

        // Jumps without animation to the last slide, index 3 of 4; reaching it sets the
        // passed-intro flag asserted next.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefUtils.isPassedAppintro(mContext));
        final ViewGroup topics = (ViewGroup) tour.findViewById(R.id.channels_tags);
        // 15 tags mark that the topic list has loaded; the lambda reads the final `topics` field.
        idleUntil(() -> topics.getChildCount() == 15);
        return tour;
    }

    /** Runs the sync service on what the screen asked of it, as Android would. */
    private void runRequestedSync() throws Exception {
        // getNextStartedService removes recorded intents in order, so other services started
        // earlier are skipped; if the queue runs out, sync is null and assertNotNull fails.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (sync != null && !"fm.player.ACTION_CREATE_TOURIST".equals(sync.getAction())) {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(sync);
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        // Runs the service on the intent, then waits until Settings show a tourist login, meaning
        // the account now exists.
        TestEnv.runService(SyncService.class, sync);
        idleUntil(() -> Settings.getInstance(mContext).isLoggedInAsTourist());
    }

    private String me() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().url() + "/me.json").openConnection();
        // The stored session value is sent as the pfm-session cookie, so the server answers for
        // the tourist account just created.
        c.setRequestProperty("Cookie", "pfm-session=" + Settings.getInstance(mContext).getLoggedInSessionValue());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the whole body a single token, so next returns the full
            // JSON text.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void pickedTopicsBecomeTheTouristsStarredTopics() throws Exception {
        AppIntroTour tour = toOnboarding();
        ViewGroup topics = (ViewGroup) tour.findViewById(R.id.channels_tags);
        for (int i = 0; i < topics.getChildCount(); i++) {
            Object id = topics.getChildAt(i).getTag();
            // Tags are matched as strings; a click toggles a topic, so each wanted topic is
            // clicked once.
            if ("18".equals(id) || "7".equals(id)) {
                topics.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        tour.findViewById(R.id.channels_continue).performClick();
        runRequestedSync();

        String me = me();
        // Checks the quoted ids in the raw JSON text; topic 19 was not picked, so it must not
        // appear.
        assertTrue(me, me.contains("\"18\"") && me.contains("\"7\""));
        assertFalse(me, me.contains("\"19\""));
    }


    @Test
    public void suggestionsOfThePickedTopicsShowAndBecomeSubscriptions() throws Exception {
        AppIntroTour tour = toOnboarding();
        ViewGroup topics = (ViewGroup) tour.findViewById(R.id.channels_tags);
        for (int i = 0; i < topics.getChildCount(); i++) {
            Object id = topics.getChildAt(i).getTag();
            if ("18".equals(id) || "7".equals(id) || "19".equals(id)) {
                topics.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        tour.findViewById(R.id.channels_continue).performClick();
        runRequestedSync();

        final View suggestions = tour.findViewById(R.id.fragment_onboarding_subscribed_series);
        final ListView list = (ListView) tour.findViewById(R.id.suggestions_list_series);
        idleUntil(() -> suggestions.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        View done = tour.findViewById(R.id.suggestions_continue_or_done);
        assertEquals(mContext.getString(R.string.onboarding_done), ((TextView) done).getText().toString());
        done.performClick();

        // Picking topics 18, 7 and 19 leads to suggestions 1001 to 1003; done must subscribe all
        // three locally before the server is checked.
        idleUntil(() -> TestEnv.subscribed(mContext, "1001") && TestEnv.subscribed(mContext, "1002") && TestEnv.subscribed(mContext, "1003"));
        // on the server, in the user's channels (a series may go to a category of one of its topics)
        idleUntil(() -> {
            List<String> ids = new ArrayList<>();
            // Collects seriesIDs across every channel, so the check does not depend on which
            // channel holds each series.
            for (JsonElement channel : new JsonParser().parse(me()).getAsJsonObject().getAsJsonArray("channels")) {
                channel.getAsJsonObject().getAsJsonArray("seriesIDs").forEach(id -> ids.add(id.getAsString()));
            }
            return ids.containsAll(Arrays.asList("1001", "1002", "1003"));
        });
        // Waits for background tasks to finish so none runs into the next test.
        idleUntil(TestEnv::tasksDone);
    }

    @Test
    public void skippingTheTopicsOpensTheMainScreenWithATourist() throws Exception {
        AppIntroTour tour = toOnboarding();
        tour.findViewById(R.id.channels_skip).performClick();
        runRequestedSync();

        // Skip finishes the tour; the next started activity must then be the main screen, with
        // onboarding marked passed.
        idleUntil(tour::isFinishing);
        Intent main = shadowOf(tour).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(PrefUtils.isPassedOnboard(mContext));
    }
}
