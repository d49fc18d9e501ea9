/*
 * Checks how StorageManager stops a download when space runs short and how DownloadStatus sorts
 * status codes, using Robolectric's ShadowStatFs and ShadowEnvironment to fake disk sizes and
 * mount state. Each test registers block counts for a directory before calling verifySpace or
 * verifySpaceBeforeWritingToFile. stopStatus turns a thrown StopRequestException into its final
 * status, so every result compares as an int, with 0 meaning the check passed. The last test fixes
 * which codes count as errors, which count as completed, and which status texts are empty.
 */
package fm.player.downloads.downloadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The rules that stop a download before the disk fills up, and the status classes that decide
 * whether a stopped download's file is kept for a resume or deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSpaceAndStatusTest {

    /**
     * One MiB divided by the shadow's block size, so the sizes below can be written in MB and
     * multiplied into the block counts that registerStats takes; integer division assumes the
     * block size divides one MiB evenly.
     */
    private static final int MB_IN_BLOCKS = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Returns 0 when verifySpace lets the bytes through and the exception's final status when it
     * stops them, so tests can assert on a single number.
     */
    private static int stopStatus(StorageManager storage, String path, long bytes) {
        try {
            storage.verifySpace(path, bytes);
            return 0;
        } catch (StopRequestException e) {
            return e.getFinalStatus();
        }
    }

    @Test
    public void theLowSpaceMarginGrowsWithTheFileSystem() {
        File files = mContext.getFilesDir();
        String episode = new File(files, "episode.mp3").getPath();

        // 1 GB in all: 100 MB must stay free, 120 MB are
        ShadowStatFs.registerStats(files, 1024 * MB_IN_BLOCKS, 120 * MB_IN_BLOCKS, 120 * MB_IN_BLOCKS);
        StorageManager small = new StorageManager(mContext);
        assertEquals(0, stopStatus(small, episode, 1));
        // The same `small` manager now gives a different answer, which shows that free space is
        // read on each call and not cached when the manager is built.
        ShadowStatFs.registerStats(files, 1024 * MB_IN_BLOCKS, 90 * MB_IN_BLOCKS, 90 * MB_IN_BLOCKS);
        assertEquals(DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR, stopStatus(small, episode, 1));

        // 16 GB in all: 5% of it is over 200 MB, so 200 MB must stay free
        ShadowStatFs.registerStats(files, 16 * 1024 * MB_IN_BLOCKS, 120 * MB_IN_BLOCKS, 120 * MB_IN_BLOCKS);
        // With 16 GB in all, the 120 MB free that was enough for the 1 GB disk now falls short of
        // the capped 200 MB margin.
        StorageManager big = new StorageManager(mContext);
        assertEquals(DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR, stopStatus(big, episode, 1));
        // nothing to write: nothing to check
        assertEquals(0, stopStatus(big, episode, 0));
    }

    @Test
    public void whileWritingSpaceIsCheckedAgainAfterEachMegabyte() throws Exception {
        File files = mContext.getFilesDir();
        // 50 MB free is already under the 100 MB margin of a 1 GB disk, so every real check fails;
        // the write count shows when a check first runs.
        ShadowStatFs.registerStats(files, 1024 * MB_IN_BLOCKS, 50 * MB_IN_BLOCKS, 50 * MB_IN_BLOCKS);
        StorageManager storage = new StorageManager(mContext);
        String folder = files.getPath();
        int writes = 0;
        try {
            // 1000 writes of 8 KB come to about 8 MB, well past the first megabyte, so the loop
            // can only end through the exception and the fail call is a guard.
            while (writes < 1000) {
                storage.verifySpaceBeforeWritingToFile(folder, 8192);
                writes++;
            }
            fail("a full disk never stopped the download");
        } catch (StopRequestException e) {
            assertEquals(DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR, e.getFinalStatus());
        }
        // 127 writes of 8 KB stay under 1 MB; the 128th reaches it and checks
        assertEquals(127, writes);

        // a start (or resume) opens a new megabyte
        assertEquals(DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR, stopStatus(storage, folder, 1));
        // The verifySpace call just above starts a new megabyte, so this 8 KB write passes without
        // a check even though space is still short.
        storage.verifySpaceBeforeWritingToFile(folder, 8192);
    }

    @Test
    public void externalStorageThatIsNotMountedStopsTheDownload() {
        File external = Environment.getExternalStorageDirectory();
        // 8 GB free of 16 GB is far above any margin, so only the mount state can change the
        // outcome.
        ShadowStatFs.registerStats(external, 16 * 1024 * MB_IN_BLOCKS, 8 * 1024 * MB_IN_BLOCKS, 8 * 1024 * MB_IN_BLOCKS);
        String episode = new File(external, "Podcasts/episode.mp3").getPath();

        ShadowEnvironment.setExternalStorageState(external, Environment.MEDIA_MOUNTED);
        assertEquals(0, stopStatus(new StorageManager(mContext), episode, 1));
        // Only the state changes between the two calls, so DEVICE_NOT_FOUND comes from the
        // unmounted state alone.
        ShadowEnvironment.setExternalStorageState(external, Environment.MEDIA_UNMOUNTED);
        assertEquals(DownloadStatus.STATUS_DEVICE_NOT_FOUND_ERROR, stopStatus(new StorageManager(mContext), episode, 1));
    }

    @Test
    public void stoppedForSpaceKeepsTheFileButErrorsDeleteIt() {
        // DownloadThread deletes the partial file only for an error status
        for (int paused : new int[]{DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR, DownloadStatus.STATUS_DEVICE_NOT_FOUND_ERROR,
                DownloadStatus.STATUS_WAITING_FOR_CHARGING, DownloadStatus.STATUS_WAITING_FOR_NETWORK, DownloadStatus.STATUS_SUCCESS}) {
            assertFalse(String.valueOf(paused), DownloadStatus.isStatusError(paused));
        }
        for (int error : new int[]{DownloadStatus.STATUS_NOT_FOUND, DownloadStatus.STATUS_FILE_ERROR,
                DownloadStatus.STATUS_CANNOT_RESUME, DownloadStatus.STATUS_HTTP_DATA_ERROR, 503}) {
            assertTrue(String.valueOf(error), DownloadStatus.isStatusError(error));
            assertTrue(String.valueOf(error), DownloadStatus.isStatusCompleted(error));
        }
        // pending, running and waiting downloads are not done yet
        for (int active : new int[]{DownloadStatus.STATUS_PENDING, DownloadStatus.STATUS_RUNNING,
                DownloadStatus.STATUS_WAITING_TO_RETRY, DownloadStatus.STATUS_WAITING_FOR_NETWORK}) {
            // WAITING_FOR_NETWORK appears here and in the paused list above: it is neither an
            // error nor completed.
            assertFalse(String.valueOf(active), DownloadStatus.isStatusCompleted(active));
        }
        assertTrue(DownloadStatus.isStatusCompleted(DownloadStatus.STATUS_SUCCESS));
        assertEquals(mContext.getString(fm.player.R.string.download_status_insufficient_space_error),
                DownloadStatus.statusToString(mContext, DownloadStatus.STATUS_INSUFFICIENT_SPACE_ERROR));
        // Success has no status text, so the empty string is the expected result.
        assertEquals("", DownloadStatus.statusToString(mContext, DownloadStatus.STATUS_SUCCESS));
    }
}
