/*
 * Checks FileUtils on real files in a JUnit temporary folder that is removed after each test. It
 * covers recursive deletion that spares marker files, trimming the start of a log and prepending
 * text to it, and byte counts turned into labels.
 */
package fm.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The file work of downloads (an old download folder's removal, sizes shown) and of the log
 * that a problem report sends (trimmed from its start, the report put on top).
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void removingADownloadFolderKeepsItsNoMediaMarkersAtEveryDepth() throws Exception {
        File root = mFolder.newFolder("episodes");
        File series = new File(root, "series");
        File empty = new File(root, "empty");
        assertTrue(series.mkdirs() && empty.mkdirs());
        // The marker is upper case at the top and lower case one level down, which shows the name
        // is matched without regard to case at every depth.
        for (File file : new File[]{new File(root, ".NOMEDIA"), new File(root, "e1.mp3"),
                new File(series, ".nomedia"), new File(series, "e2.mp3")}) {
            assertTrue(file.createNewFile());
        }

        FileUtils.deleteRecursiveIgnoreFile(root, ".nomedia");

        assertTrue(new File(root, ".NOMEDIA").exists());
        assertTrue(new File(series, ".nomedia").exists());
        assertFalse(new File(root, "e1.mp3").exists());
        assertFalse(new File(series, "e2.mp3").exists());
        // A folder with nothing to keep is removed as well. root and series must remain, since
        // they still hold markers.
        assertFalse(empty.exists());
    }

    @Test
    public void aLongLogLosesItsOldestMegabyteAndTheReportGoesOnTop() throws Exception {
        File log = mFolder.newFile("logs.txt");
        byte[] content = new byte[1100000];
        for (int i = 0; i < content.length; i++) {
            // Letters a to z repeat, so the kept tail can be compared byte for byte and read back
            // as ASCII text.
            content[i] = (byte) ('a' + i % 26);
        }
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write(content);
        }

        FileUtils.delete1MB(log);
        // whole 1 KB reads are dropped while at most 1,000,000 bytes have been read
        byte[] kept = Files.readAllBytes(log.toPath());
        // 976 reads of 1024 bytes are 999,424 bytes. A 977th read would reach 1,000,448, past the
        // limit, so 100,576 bytes are kept.
        assertEquals(1100000 - 976 * 1024, kept.length);
        assertTrue(Arrays.equals(Arrays.copyOfRange(content, 976 * 1024, content.length), kept));

        FileUtils.writeToBeginningOfFile(log, "Report\n");
        String text = FileUtils.getStringFromFile(log.getPath());
        assertTrue(text.startsWith("Report\n" + new String(kept, 0, 100, "US-ASCII")));
        // No file named temp may be left beside the log after prepending.
        assertFalse(new File(log.getParentFile(), "temp").exists());
    }

    @Test
    public void sizesUseDecimalUnitsAndRoundBelowGigabytes() {
        assertEquals("999 B", FileUtils.humanReadableByteCount(999));
        assertEquals("1.5 MB", FileUtils.humanReadableByteCount(1500000));
        // Below a gigabyte the single decimal is rounded away, 1.5 MB to 2 MB, while 2.5 GB keeps
        // it.
        assertEquals("2 MB", FileUtils.humanReadableByteCountNoDecimalPoint(1500000));
        assertEquals("2.5 GB", FileUtils.humanReadableByteCountNoDecimalPoint(2500000000L));
        // 300 bytes shows as 1kB, written without a space.
        assertEquals("1kB", FileUtils.humanReadableByteCountNoDecimalPointNoSpace(300));
        // 1,250,000 bytes are 10,000,000 bits, shown with two decimals.
        assertEquals("10.00", FileUtils.bytesToMegabits(1250000));
    }
}
