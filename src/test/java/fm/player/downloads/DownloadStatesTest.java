/*
 * Loads series s9 with five episodes through LoadMoreEpisodesSeriesHandler, then writes the
 * download columns of four of them directly. d1 is queued, d2 downloading with a file and id, d3
 * downloaded, and d4 failed with 404 after two retries; d5 is left unset. The test then runs three
 * DownloadEpisodesHelper calls in order on the same rows. By the test's own comments, state 0 is
 * in the cloud, 1 queued, 2 downloading, 3 downloaded and 5 failed.
 */
package fm.player.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import fm.player.TestEnv;
import fm.player.data.io.handlers.LoadMoreEpisodesSeriesHandler;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The episode download states that downloads move between: a new manual download
 * puts the running one back in the queue, "retry failed" clears only failed ones, and cancelling
 * all downloads leaves downloaded files alone.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadStatesTest {

    /**
     * This order is the order of every expected array below.
     */
    private static final String[] COLUMNS = {"episode_state_id", "episode_local_url", "episode_download_id",
            "episode_download_error_code", "episode_download_retry_count"};

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        StringBuilder json = new StringBuilder("{\"id\":\"s9\",\"title\":\"Evening Show\",\"slug\":\"evening-show\",\"episodes\":[");
        for (int i = 1; i <= 5; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":\"d").append(i).append("\",\"title\":\"Episode ").append(i)
                    .append("\",\"publishedAt\":\"").append(100 + i).append("\",\"url\":\"http://127.0.0.1:9/d").append(i).append(".mp3\"}");
        }
        LoadMoreEpisodesSeriesHandler handler = new LoadMoreEpisodesSeriesHandler(mContext, false);
        handler.parse(new Gson().fromJson(json.append("]}").toString(), Series.class));
        assertTrue(handler.applyBatch());

        set("d1", 1, null, null, null, 0);
        set("d2", 2, "/sdcard/d2.mp3", "12", null, 0);
        set("d3", 3, "/sdcard/d3.mp3", "13", null, 0);
        set("d4", 5, null, "14", "404", 2);
    }

    /**
     * Overwrites all five columns at once. A null argument stores NULL, which row reads back as
     * null.
     */
    private void set(String id, int state, String localUrl, String downloadId, String errorCode, int retries) {
        ContentValues cv = new ContentValues();
        cv.put("episode_state_id", state);
        cv.put("episode_local_url", localUrl);
        cv.put("episode_download_id", downloadId);
        cv.put("episode_download_error_code", errorCode);
        cv.put("episode_download_retry_count", retries);
        mContext.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(id), cv, null, null);
    }

    /**
     * Asserts the episode exists and returns its COLUMNS values as strings.
     */
    private String[] row(String id) {
        Cursor c = mContext.getContentResolver().query(ApiContract.Episodes.getEpisodesNoJoinUri(), COLUMNS,
                "episode_id=?", new String[]{id}, null);
        try {
            assertTrue(c.moveToFirst());
            String[] values = new String[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    @Test
    public void resetRetryAndCancelMoveOnlyTheirOwnStates() {
        DownloadEpisodesHelper helper = new DownloadEpisodesHelper(mContext);
        // d3's downloaded row, kept to check at the end that no call touched it.
        String[] downloaded = {"3", "/sdcard/d3.mp3", "13", null, "0"};

        // a new manual download sends the running one back to the queue, file and id kept
        helper.resetDownloadingToQueued();
        // d2 goes from 2 to 1 and keeps its file and download id; the failed d4 is untouched.
        assertArrayEquals(new String[]{"1", "/sdcard/d2.mp3", "12", null, "0"}, row("d2"));
        assertArrayEquals(new String[]{"5", null, "14", "404", "2"}, row("d4"));

        // "retry failed downloads" clears the failed one, error and retries included
        helper.clearFailedDownloads();
        // Only the failed d4 is cleared, to the cloud state with retries at 0; the queued d1 keeps
        // its state.
        assertArrayEquals(new String[]{"0", null, null, null, "0"}, row("d4"));
        assertArrayEquals(new String[]{"1", null, null, null, "0"}, row("d1"));

        // cancelling all downloads: queued ones go back to the cloud, downloaded files stay
        set("d4", 5, null, "14", "404", 2);
        // Queued d1 and d2 (d2 was queued by the reset above) go to 0 with file and id cleared.
        // d4, failed again, goes to 0 but keeps its 404 code.
        helper.cancelDownloads();
        assertArrayEquals(new String[]{"0", null, null, null, "0"}, row("d1"));
        assertArrayEquals(new String[]{"0", null, null, null, "0"}, row("d2"));
        assertArrayEquals(new String[]{"0", null, null, "404", "0"}, row("d4"));
        assertArrayEquals(downloaded, row("d3"));
    }
}
