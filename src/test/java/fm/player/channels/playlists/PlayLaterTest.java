package fm.player.channels.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import fm.player.TestEnv;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.playback.ContinuousPlayGenerator;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackDriver;
import fm.player.playback.PlaybackHelper;
import fm.player.login.LoginUtils;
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

/**
 * J8 play later and the queue: episodes that the user adds to play later go through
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
        mDriver.deliver();
        for (Intent intent : mDriver.others) {
            if (intent.getComponent().getClassName().equals(PlaylistsIntentService.class.getName())) {
                Robolectric.buildService(PlaylistsIntentService.class, intent).create().startCommand(0, 1);
            }
        }
        mDriver.others.clear();
    }

    private List<String> playLater() {
        List<String> ids = new ArrayList<>();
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
        Thread.sleep(5);
        EpisodeUtils.addPlayLater(mContext, "102", "Episode view", "s1");
        runPlaylistsService();
        mDriver.until(() -> playLater().size() == 2);
        assertEquals("[102, 103]", playLater().toString());

        PlaybackHelper.getInstance(mContext).play("103", ApiContract.Channels.getPlayLaterUri().toString(), "Play later view");
        mDriver.until(() -> PlaybackService.isPlaying());
        mDriver.until(() -> ContinuousPlayGenerator.getInstance().getNext() != null);
        EpisodeHelper next = ContinuousPlayGenerator.getInstance().getNext();
        assertEquals("102", next.getEpisodeId());

        mDriver.advance(PlaybackDriver.DURATION);
        mDriver.until(() -> "102".equals(PlaybackService.getPlayingEpisodeId()) && PlaybackService.isPlaying());

        EpisodeUtils.removePlayLater(mContext, "102", "Episode view", "s1");
        runPlaylistsService();
        mDriver.until(() -> !playLater().contains("102"));
        assertTrue(playLater().contains("103"));
    }

    /** Sends a request to the server as the signed-in user, as another of their devices would. */
    private String asUser(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestEnv.server().url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", "pfm-session=" + Settings.getInstance(mContext).getLoggedInSessionValue());
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void addingToAndRemovingFromAnOwnPlaylistReachTheServer() throws Exception {
        final boolean[] created = {false};
        new LoginUtils().signup(Robolectric.setupActivity(FragmentActivity.class), "cy" + System.nanoTime() + "@example.org", "secret",
                new LoginUtils.SignupInterface() {
                    @Override
                    public void onAccountCreated() {
                        created[0] = true;
                    }

                    @Override
                    public void onEmailTaken() {
                    }
                });
        mDriver.until(() -> created[0]);
        final String user = Settings.getInstance(mContext).getUserId();
        String made = asUser("POST", "/" + user + "/channels.json", "{\"channel\":{\"title\":\"Commute mix\",\"type\":\"playlist\"}}");
        final String playlist = made.replaceAll("(?s).*?\"id\":\"(\\d+)\".*", "$1");
        new PlayerFmApiImpl(mContext).updateUserApi(1);
        assertTrue(QueryHelper.getPlaylistsIds(mContext).contains(playlist));
        SeriesUtils.insertSeriesIntoDb(mContext, new PlayerFmApiImpl(mContext).getSeries("1001", false));

        EpisodeUtils.addToPlaylist(mContext, "5001", "Episode view", "1001", playlist, false);
        runPlaylistsService();
        mDriver.until(() -> asUser("GET", "/" + user + "/" + playlist + ".json", null).contains("\"5001\""));

        EpisodeUtils.removeFromPlaylist(mContext, "5001", "Episode view", "1001", playlist, false);
        runPlaylistsService();
        mDriver.until(() -> !asUser("GET", "/" + user + "/" + playlist + ".json", null).contains("\"5001\""));
    }
}
