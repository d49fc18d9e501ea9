/*
 * Exercises play later, the user's own playlists and drag reordering end to end under Robolectric.
 * Additions and removals go through EpisodeUtils, which starts intents that runPlaylistsService
 * runs synchronously. The test then polls the play-later content URI or the test server with
 * mDriver.until. asUser talks to the server with the session cookie as another client would. find
 * and centre locate a list and the centres of its rows, so that the drag test can build touch
 * events.
 */
package fm.player.channels.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.playback.ContinuousPlayGenerator;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackDriver;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.SeriesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import fm.player.data.api.RestApiUrls;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Selection;
import fm.player.ui.MainActivity;
import fm.player.ui.Screen;
import fm.player.utils.PrefUtils;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Play later and the queue: episodes that the user adds to play later go through
 * PlaylistsIntentService into the play-later list, and continuous play takes the next episode
 * from that list when the playing one ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLaterTest {

    private Context mContext;
    private PlaybackDriver mDriver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        Settings.reset();
        PlaybackDriver.online(mContext);
        PlaybackDriver.storeSeries(mContext);
        mDriver = new PlaybackDriver();
    }

    @After
    public void tearDown() {
        mDriver.destroy();
        Settings.reset();
    }

    /** Runs the playlists service for each intent that the app started for it. */
    private void runPlaylistsService() throws Exception {
        // deliver comes first, so any intents that the driver still holds are moved into others
        // before the loop reads it.
        mDriver.deliver();
        for (Intent intent : mDriver.others) {
            if (intent.getComponent().getClassName().equals(PlaylistsIntentService.class.getName())) {
                TestEnv.runService(PlaylistsIntentService.class, intent);
            }
        }
        // Clearing keeps an intent from running a second time on the next call.
        mDriver.others.clear();
    }

    private List<String> playLater() {
        List<String> ids = new ArrayList<>();
        // Ranks sort in descending order, so the higher-ranked episode comes first. Adding 103 and
        // then 102 gives [102, 103].
        Cursor cursor = mContext.getContentResolver().query(ApiContract.Episodes.getPlayLaterEpisodesUri(),
                new String[]{"episode_id"}, null, null, "selections_rank DESC");
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void playLaterEpisodesPlayOneAfterAnother() throws Exception {
        EpisodeUtils.addPlayLater(mContext, "103", "Episode view", "s1");
        runPlaylistsService();
        // The pause separates the two additions, and the expected [102, 103] depends on the later
        // addition ranking higher.
        Thread.sleep(5);
        EpisodeUtils.addPlayLater(mContext, "102", "Episode view", "s1");
        runPlaylistsService();
        mDriver.until(() -> playLater().size() == 2);
        assertEquals("[102, 103]", playLater().toString());

        // Playing 103 from the play-later channel URI makes continuous play take its next episode
        // from that list.
        PlaybackHelper.getInstance(mContext).play("103", ApiContract.Channels.getPlayLaterUri().toString(), "Play later view");
        mDriver.until(() -> PlaybackService.isPlaying());
        // Computing the next episode happens after playback starts, so the test polls until it is
        // there before asserting that it is 102.
        mDriver.until(() -> ContinuousPlayGenerator.getInstance().getNext() != null);
        EpisodeHelper next = ContinuousPlayGenerator.getInstance().getNext();
        assertEquals("102", next.getEpisodeId());

        // Advancing by the full DURATION runs 103 to its end, which must hand playback to 102.
        mDriver.advance(PlaybackDriver.DURATION);
        mDriver.until(() -> "102".equals(PlaybackService.getPlayingEpisodeId()) && PlaybackService.isPlaying());

        // Removing 102 while it plays takes it off the list but leaves 103 there.
        EpisodeUtils.removePlayLater(mContext, "102", "Episode view", "s1");
        runPlaylistsService();
        mDriver.until(() -> !playLater().contains("102"));
        assertTrue(playLater().contains("103"));
    }

    /** Sends a request to the server as the signed-in user, as another of their devices would. */
    private String asUser(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().url() + path).openConnection();
        // Both GET and POST use this helper; a body is written only when one is given.
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", "pfm-session=" + Settings.getInstance(mContext).getLoggedInSessionValue());
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter returns the whole body as one string. HttpURLConnection throws from
        // getInputStream on an error status, which fails the test.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void addingToAndRemovingFromAnOwnPlaylistReachTheServer() throws Exception {
        mDriver.signUp(Robolectric.setupActivity(FragmentActivity.class), "cy" + System.nanoTime() + "@example.org");
        final String user = Settings.getInstance(mContext).getUserId();
        // Creates a playlist channel on the server directly, as another of the user's devices
        // would.
        String made = asUser("POST", "/" + user + "/channels.json", "{\"channel\":{\"title\":\"Commute mix\",\"type\":\"playlist\"}}");
        // The (?s) flag lets the lazy .*? cross newlines, so the first "id":"digits" in the
        // response is kept. For {"channel":{"id":"42",...}} the result is 42. If nothing matches,
        // replaceAll returns the response unchanged.
        final String playlist = made.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
        // Refreshing the user pulls the new server-side playlist into the local list that the next
        // line checks.
        new PlayerFmApiImpl(mContext).updateUserApi(1);
        assertTrue(QueryHelper.getPlaylistsIds(mContext).contains(playlist));
        // Series 1001 must be stored locally before episode 5001 can be added from it.
        SeriesUtils.insertSeriesIntoDb(mContext, new PlayerFmApiImpl(mContext).getSeries("1001", false));

        EpisodeUtils.addToPlaylist(mContext, "5001", "Episode view", "1001", playlist, false);
        runPlaylistsService();
        // The server's copy of the playlist is polled until the added episode id shows up.
        mDriver.until(() -> asUser("GET", "/" + user + "/" + playlist + ".json", null).contains("\"5001\""));

        EpisodeUtils.removeFromPlaylist(mContext, "5001", "Episode view", "1001", playlist, false);
        runPlaylistsService();
        mDriver.until(() -> !asUser("GET", "/" + user + "/" + playlist + ".json", null).contains("\"5001\""));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first and pre-order and returns the first match, which can be the
        // view itself. It returns null when no view matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The centre of a shown view, in the coordinates of one of its ancestors. */
    private static int[] centre(View view, View ancestor) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        ancestor.getLocationInWindow(origin);
        // For example, a view at (100, 300) in the window that is 80 × 40 in size, inside an
        // ancestor at (0, 200), gives (100 + 40, 100 + 20) = (140, 120).
        return new int[]{at[0] - origin[0] + view.getWidth() / 2, at[1] - origin[1] + view.getHeight() / 2};
    }

    @Test
    public void draggedRowStaysWhereItWasDroppedOnDeviceAndServer() throws Exception {
        mDriver.signUp(Robolectric.setupActivity(FragmentActivity.class), "lea" + System.nanoTime() + "@example.org");
        new PlayerFmApiImpl(mContext).updateUserApi(1);
        PrefUtils.setPlayLaterOptInEnabled(mContext);
        // Series 1001's episodes are loaded into the database, so that 5001 to 5003 have rows for
        // the list to show.
        new PlayerFmApiImpl(mContext).loadMoreEpisodes("1001", RestApiUrls.getSeriesJsonUrl("1001"), 0, "newest", false);
        for (String id : new String[]{"5001", "5002", "5003"}) {
            EpisodeUtils.addPlayLater(mContext, id, "Episode view", "1001");
            runPlaylistsService();
            // The pause keeps the three additions apart, and the last one added comes first, as
            // the next assertion expects.
            Thread.sleep(5);
        }
        mDriver.until(() -> playLater().size() == 3);
        assertEquals("[5003, 5002, 5001]", playLater().toString());

        // the user opens the Playlists tab, which shows Play Later
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The play-later list appears under the Playlists tab, so the test opens that tab first.
        Screen.click(main, "Playlists");
        ListView list = find(main.getWindow().getDecorView(), DragSortListView.class);
        // The adapter count includes header and footer views, so the test waits for exactly three
        // episode rows between them.
        mDriver.until(() -> list.getCount() == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount());
        View decor = main.getWindow().getDecorView();
        // Measuring and laying out the decor at a fixed 1080 × 1920 gives the rows sizes and
        // positions, which centre and the touch coordinates depend on.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // the user puts a finger down on the first episode's drag handle, drags it and lifts it over the third
        // (the touches go to the list: the pager's page scroll does not settle under the test)
        int first = list.getHeaderViewsCount();
        // Child indexes count from the first visible position, so each adapter position is
        // converted first. The drag starts from the centre of the first episode's drag handle and
        // ends at the centre of the third row.
        int[] from = centre(list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.drag_handle_id), list);
        int[] to = centre(list.getChildAt(first + 2 - list.getFirstVisiblePosition()), list);
        // The gesture is a finger down on the handle, a move halfway, a move onto the target and a
        // lift, at 0, 50, 100 and 150 ms. The two moves carry the drag across the middle row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, from[0], (from[1] + to[1]) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, from[0], to[1], 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, from[0], to[1], 0));
        runPlaylistsService();
        // Dragging 5003 from the top to third place turns [5003, 5002, 5001] into [5002, 5001,
        // 5003].
        mDriver.until(() -> playLater().toString().equals("[5002, 5001, 5003]"));

        Settings settings = Settings.getInstance(mContext);
        // The play-later channel is fetched back from the server with full selection detail, and
        // its episode order must match the device's order.
        Channel onServer = new PlayerFmApiImpl(mContext).getChannel(TestEnv.server().url() + "/" + settings.getUserId() + "/"
                + settings.getUserPlayLaterChannelId() + ".json?selection_detail=full");
        List<String> order = new ArrayList<>();
        for (Selection selection : onServer.selections) {
            order.add(selection.episode.id);
        }
        assertEquals("[5002, 5001, 5003]", order.toString());
    }
}
