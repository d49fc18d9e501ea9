/*
 * Drives a download end to end. setUp starts a loopback HTTP server that serves one good audio
 * file, one page answering 200 with HTML, and a 404 for anything else. It also reports a connected
 * Wi-Fi network, signs a user in with the downloads folder set to a temporary folder, and loads
 * series s1, whose episodes point at those three paths. download starts
 * ManualDownloadsIntentService once per episode and checks that each hands on to DownloadService.
 * It then runs DownloadService and polls the episode rows until each is downloaded or failed,
 * after which the tests read the rows, the folder and the downloaded files list.
 */
package fm.player.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.ui.ListDownloadedFilesActivity;
import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.downloads.downloadmanager.DownloadService;
import fm.player.downloads.manual.ManualDownloadsHelper;
import fm.player.downloads.manual.ManualDownloadsIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Downloads: the user's "download" of an episode goes through ManualDownloadsIntentService to
 * DownloadService, which fetches the file from a loopback HTTP server into the folder that the
 * settings name and records the outcome on the episode's row.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * TemporaryFolder deletes the downloads folder after each test.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    private Context mContext;
    private HttpServer mFiles;
    private String mBase;
    private File mFolder;
    private final byte[] mAudio = new byte[150000];

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        // Fills the audio with a varying byte pattern, so a truncated or reordered download fails
        // the byte comparison: i = 0 gives 7, i = 1 gives 38.
        for (int i = 0; i < mAudio.length; i++) {
            mAudio[i] = (byte) (i * 31 + 7);
        }
        // Port 0 lets the system pick a free port, which is read back for mBase once the server
        // has started.
        mFiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mFiles.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            int code = 200;
            if (path.endsWith("/show.mp3")) {
                ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
                body = mAudio;
            } else if (path.endsWith("/parked.mp3")) {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                body = "<html>domain parked</html>".getBytes("UTF-8");
            } else {
                code = 404;
                body = "not found".getBytes("UTF-8");
            }
            // The length sets Content-Length, and closing the body stream ends the exchange.
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        mFiles.start();
        mBase = "http://127.0.0.1:" + mFiles.getAddress().getPort();

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        mFolder = mTmp.newFolder("podcasts");
        // Reset first, so the user and folder below go into a fresh instance.
        Settings.reset();
        Settings settings = Settings.getInstance(mContext);
        settings.setLoginType(Settings.LOGGED_IN_TYPE_CLASSIC);
        settings.setUserId("u1");
        settings.setDownloadsCustomPath(mFolder.getPath());

        // e1 downloads, e2 gets a 404 and e3 gets the HTML page. The URLs use mBase, so this must
        // come after the server starts.
        String json = "{\"id\":\"s1\",\"title\":\"Morning Show\",\"slug\":\"morning-show\",\"episodes\":["
                + episode("e1", "/media/show.mp3") + "," + episode("e2", "/media/gone.mp3") + ","
                + episode("e3", "/media/parked.mp3") + "]}";
        LoadMoreEpisodesSeriesHandler handler = new LoadMoreEpisodesSeriesHandler(mContext, false);
        handler.parse(new Gson().fromJson(json, Series.class));
        assertTrue(handler.applyBatch());
    }

    private String episode(String id, String path) {
        return "{\"id\":\"" + id + "\",\"title\":\"Episode " + id + "\",\"publishedAt\":\"100\",\"url\":\"" + mBase + path + "\"}";
    }

    @After
    public void tearDown() {
        mFiles.stop(0);
        // The singleton is dropped so the user and folder don't reach other tests.
        Settings.reset();
    }

    /** Taps "download" on the episodes the way the episode's menu does, then runs the download pass that this starts. */
    private void download(String... episodeIds) throws Exception {
        for (String id : episodeIds) {
            Intent add = ManualDownloadsHelper.addManualDownloadIntent(mContext, id, "test", "s1");
            ServiceController<ManualDownloadsIntentService> manual = Robolectric.buildService(ManualDownloadsIntentService.class, add);
            // The await below polls until the manual service has asked to start another service.
            manual.create().startCommand(0, 1);
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
            // getNextStartedService removes the intent it returns, so each pass sees only the
            // service started for its own episode.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(DownloadService.class.getName(), next.getComponent().getClassName());
            manual.destroy();
        }
        // One DownloadService pass with this action fetches every episode queued above.
        Intent start = new Intent("fm.player.ACTION_DOWNLOAD_EPISODES", null, mContext, DownloadService.class);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start);
        service.create().startCommand(0, 1);
        // State 3 is downloaded and 5 is failed; await gives up after 20 seconds.
        for (String id : episodeIds) {
            await(() -> state(id) == 3 || state(id) == 5);
        }
        // Runs whatever was posted to the main looper before the service is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
    }

    private int state(String episodeId) {
        Cursor c = mContext.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                new String[]{"episode_state_id"}, "episode_id=?", new String[]{episodeId}, null);
        try {
            // -1 stands for no row, which never meets the 3 or 5 wait condition.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private String[] row(String episodeId, String... columns) {
        Cursor c = mContext.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(),
                columns, "episode_id=?", new String[]{episodeId}, null);
        try {
            assertTrue(c.moveToFirst());
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls until the condition holds or 20000 ms pass. Each round it idles the main looper so
     * posted work runs, then sleeps 20 ms so the service's threads can progress.
     */
    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadLandsWholeInTheSettingsFolderAndIsMarkedDownloaded() throws Exception {
        download("e1");

        String[] r = row("e1", "episode_state_id", "episode_local_url", "episode_local_file_size");
        assertEquals("3", r[0]);
        File file = new File(r[1]);
        // Compares canonical paths, so a temporary folder reached through a symlink still compares
        // equal.
        assertEquals(mFolder.getCanonicalFile(), file.getParentFile().getCanonicalFile());
        assertArrayEquals(mAudio, Files.readAllBytes(file.toPath()));
        // The recorded size is the full 150000 bytes.
        assertEquals(String.valueOf(mAudio.length), r[2]);

        // the downloaded files list shows it
        ListDownloadedFilesActivity list = Robolectric.buildActivity(ListDownloadedFilesActivity.class).setup().get();
        ListView files = (ListView) list.findViewById(R.id.download_files);
        // Waits until the list is shown before reading its adapter, whose items are File objects.
        await(() -> files.getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            names.add(((File) files.getAdapter().getItem(i)).getName());
        }
        // The names go into the failure message.
        assertTrue(names.toString(), names.contains(file.getName()));
    }

    @Test
    public void failedDownloadsReportTheirErrorOnTheEpisode() throws Exception {
        // Both downloads fail within one pass.
        download("e2", "e3");

        String[] missing = row("e2", "episode_state_id", "episode_download_error_code", "episode_download_error_text", "episode_local_url");
        assertEquals("5", missing[0]);
        // The server's 404 is stored as the error code with the not-found text, and no local file
        // is recorded.
        assertEquals("404", missing[1]);
        assertEquals(mContext.getString(fm.player.R.string.download_status_not_found), missing[2]);
        assertEquals(null, missing[3]);

        String[] html = row("e3", "episode_state_id", "episode_download_error_code", "episode_download_error_text");
        assertEquals("5", html[0]);
        // The HTML answer is stored as error code 4 with the HTML placeholder text, even though
        // the server returned 200.
        assertEquals("4", html[1]);
        assertEquals(mContext.getString(fm.player.R.string.download_status_error_html_placeholder), html[2]);
        // Only the folder's .nomedia remains, so neither failed download left a file behind.
        assertEquals("no file but the folder's .nomedia", Arrays.asList(".nomedia"), Arrays.asList(mFolder.list()));
    }
}
