/*
 * Runs the history flow through the app's own services on a stored copy of episode 5002. Each step
 * starts a service through the app's helper, and runStartedServices pulls the recorded intents and
 * runs the mark-played and history services in Robolectric. Screen.waitUntil then polls the
 * database until the effect shows. History is read through a cursor loader from
 * EpisodesCursorLoaderHelper on the history URI, and plays by querying the plays table for the
 * episode's play_played column. Clearing runs the ClearHistory task and expects both the history
 * list and the play row gone.
 */
package fm.player.ui.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.common.EpisodesHelper;
import fm.player.data.providers.ApiContract;
import fm.player.playback.HistoryIntentService;
import fm.player.services.MarkPlayedUnplayedIntentService;
import fm.player.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * History: playing an episode puts it in the history list, marking played and unplayed lands in
 * the plays, and clearing the history empties both.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mApp);
        // the episode comes from the local server as the episode screen stores it
        EpisodesHelper.saveEpisode(mApp, new PlayerFmApiImpl(mApp).getEpisode("5002"));
    }

    /** Runs the services that the app started, each as Android would, on its own thread. */
    private void runStartedServices() {
        Intent intent;
        // Robolectric only records started services, so the queue is drained here; an intent
        // without a component, or one for any other service, is taken off the queue and dropped.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (name.equals(MarkPlayedUnplayedIntentService.class.getName())) {
                start(MarkPlayedUnplayedIntentService.class, intent);
            } else if (name.equals(HistoryIntentService.class.getName())) {
                start(HistoryIntentService.class, intent);
            }
        }
    }

    private <T extends Service> void start(Class<T> service, Intent intent) {
        // Creates the service with the intent and delivers a single start with flags 0 and start
        // id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private List<String> historyTitles() {
        CursorLoader loader = EpisodesCursorLoaderHelper.getEpisodesListCursorLoader(mApp,
                ApiContract.Channels.getHistoryUri(), true, "100");
        // Called directly on the test thread, so the query runs now without a loader manager.
        Cursor c = loader.loadInBackground();
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            // Fails loudly if the loader's projection has no episode_title column.
            titles.add(c.getString(c.getColumnIndexOrThrow("episode_title")));
        }
        c.close();
        return titles;
    }

    /**
     * Null when the episode has no play row or its play_played is NULL, else the stored int.
     */
    private Integer played(String episodeId) {
        Cursor c = mApp.getContentResolver().query(ApiContract.Plays.getPlaysUri(), new String[]{"play_played"},
                "play_episode_id=?", new String[]{episodeId}, null);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : null;
        } finally {
            c.close();
        }
    }

    private Callable<Boolean> playedIs(final String episodeId, final Integer value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compared as value.equals so a missing row, which reads as null, counts as false
                // instead of throwing.
                return value.equals(played(episodeId));
            }
        };
    }

    @Test
    public void playedEpisodesShowInHistoryAndClearingEmptiesIt() {
        MarkPlayedUnplayedIntentService.markPlayedSingle(mApp, "5002", true, "1001");
        runStartedServices();
        // The mark is written by the service's work, so the test waits for play_played to read 1.
        Screen.waitUntil("episode 5002 played", playedIs("5002", 1));
        // The history entry is written by the history service, so its intent is started with the
        // current time and then run.
        mApp.startService(HistoryIntentService.updateHistoryIntent(mApp, "5002", System.currentTimeMillis(), 120));
        runStartedServices();
        Screen.waitUntil("history lists the episode", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return historyTitles().contains("Testing without tears");
            }
        });

        MarkPlayedUnplayedIntentService.markPlayedSingle(mApp, "5002", false, "1001");
        runStartedServices();
        // Unmarking leaves the play row in place with play_played 0, which the later clear must
        // remove.
        Screen.waitUntil("episode 5002 unplayed", playedIs("5002", 0));

        Activity activity = Robolectric.setupActivity(Activity.class);
        // ClearHistory is given a bare activity and run as an AsyncTask; its result is checked
        // only in the database.
        new ClearHistory(activity).execute();
        Screen.waitUntil("history cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return historyTitles().isEmpty();
            }
        });
        // Clearing also drops the play row, so played gives null rather than 0.
        assertEquals(null, played("5002"));
        assertTrue(historyTitles().isEmpty());
    }
}
