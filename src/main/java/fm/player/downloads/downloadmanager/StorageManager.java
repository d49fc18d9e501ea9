package fm.player.downloads.downloadmanager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import fm.player.utils.DeviceAndNetworkUtils;

import java.io.File;

/*
 * This class is used to monitor the space available to downloads.
 */
class StorageManager {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. The product fits in an int before it is widened to
     * long.
     */
    private static final long SIZE_100_MB = 100 * 1024 * 1024;
    /**
     * 1,048,576 bytes of writes may pass between two space checks. With 8,192-byte writes, every
     * 128th write triggers a check.
     */
    private static final int FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY = 1*1024*1024;

    /*
     * free space needs to be checked before downloads are started.
     * if the free space in download data
     * dir is less than this threshold,
     * stop this download.
     * This helps to not completely fill up a file system because of background
     * downloads by the download manager.
     */
    private static final long sDownloadDataDirLowSpaceThreshold = 100 * 1024 * 1024;

    /*
     * number of bytes downloaded since last check on available space. this count
     * is reset after every check for available space. used to decide if space
     * checks need to be performed while writing to a file.
     */
    private int mBytesDownloadedSinceLastCheckOnSpace = 0;

    private final File mInternalDataDir;
    private final File mExternalStorageDir;
    /**
     * Both thresholds are fixed once in the constructor, so later changes in file system size are
     * not reflected.
     */
    private long mDownloadDataDirLowSpaceThresholdInternalStorage;
    private long mDownloadDataDirLowSpaceThresholdExternalStorage;

    /**
     * Constructor
     * @param context used to find the internal data directory whose file system stats are used.
     */
    public StorageManager (Context context) {
        // The directories must be assigned before the threshold calls below, because those calls
        // stat them.
        this.mInternalDataDir = getInternalDataDirectory(context);
        this.mExternalStorageDir = Environment.getExternalStorageDirectory();
        this.mDownloadDataDirLowSpaceThresholdInternalStorage = getDownloadDataDirLowSpaceThreshold(mInternalDataDir);
        this.mDownloadDataDirLowSpaceThresholdExternalStorage = getDownloadDataDirLowSpaceThreshold(mExternalStorageDir);
    }

    /**
     * Only a zero iSpaceRequired matters here: it skips every check. Any other value is not
     * compared with free space; only the low-space threshold is. Runs under the same monitor as
     * the byte counter.
     */
    private void findSpace(File root, long iSpaceRequired, long lowSpaceThreshold) throws StopRequestException {
        synchronized(this) {
            if (iSpaceRequired == 0) {
                return; // no need to do anything
            }

            // is external storage file system being used? then it has to be mounted.
            if (root.getPath().startsWith(mExternalStorageDir.getPath())) {
                // A root under the external storage path fails with 199 unless its state is
                // exactly MEDIA_MOUNTED.
                if (!DeviceAndNetworkUtils.getExternalStorageState(root).equals(Environment.MEDIA_MOUNTED)) {
                    throw new StopRequestException(199,
                            "external media not mounted");
                }
            }
            // The comparison is strict, so free space exactly at the threshold lets the download
            // continue.
            if (getAvailableBytesInFileSystemAtGivenRoot(root) < lowSpaceThreshold) {
                throw new StopRequestException(198,
	                    "space in the filesystem rooted at: " + root +
	                    " is below 5% availability. stopping this download.");
            }
        }
    }

    /*
     * returns the number of available bytes in the file system rooted at the
     * the given root
     */
    private long getAvailableBytesInFileSystemAtGivenRoot(File root) {
        StatFs stat = new StatFs(root.getPath());
        // put a bit of margin (in case creating the file grows the system by a
        // few blocks)
        long availableBlocks = (long) stat.getAvailableBlocks() - 4;
        // Four blocks are held back as margin. With 4,096-byte blocks and 1,000 free blocks this
        // returns 996 * 4,096 = 4,079,616. The long operand keeps the product from overflowing
        // int.
        return stat.getBlockSize() * availableBlocks;
    }

    /*
     * returns 200 MB if 5% of the file system at the given root exceeds 200 MB, otherwise 100 MB.
     */
    private long getDownloadDataDirLowSpaceThreshold(File root) {
        // 5% of the total is compared with 200 MB. For an 8 GiB file system, 5% is about
        // 429,496,729, which exceeds 209,715,200, so the result is 200 MB. For 2 GiB, 5% is about
        // 107,374,182, so the result is 100 MB. The switch happens at about 4,194,304,000 total
        // bytes.
        return (long) ((float) getTotalBytesInFileSystemAtGivenRoot(root) * 0.05f) > 2 * sDownloadDataDirLowSpaceThreshold ?
                2 * sDownloadDataDirLowSpaceThreshold :
                    SIZE_100_MB;
    }

    public static File getInternalDataDirectory(Context context) {
        return context.getFilesDir();
    }

    /*
     * returns total size of the file system at the given root directory.
     */
    private long getTotalBytesInFileSystemAtGivenRoot(File root) {
        StatFs stat = new StatFs(root.getPath());
        // This is the total block count, not the free count, so the result is the full size of the
        // file system.
        long availableBlocks = (long) stat.getBlockCount();
        return stat.getBlockSize() * availableBlocks;
    }

    /*
     * Increment the running total of bytes downloaded since we checked disk
     * space. If this download has transferred another full
     * FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY bytes since we checked, it is
     * time to check again. This method is called periodically as download data
     * is being written into a file - so that space checks are performed as
     * download is progressing rather than being done upfront.
     *
     *@param deltaBytes additional bytes downloaded
     */
    private int incrementBytesDownloadedSinceLastCheckOnSpace(long deltaBytes) {
        // Shares the monitor with reset and findSpace, so concurrent writers do not lose
        // increments.
        synchronized (this) {
            mBytesDownloadedSinceLastCheckOnSpace += deltaBytes;
            return mBytesDownloadedSinceLastCheckOnSpace;
        }
    }

    /*
     * reset the number of bytes downloaded since last check on space.
     */
    private void resetBytesDownloadedSinceLastCheckOnSpace() {
        synchronized (this) {
            mBytesDownloadedSinceLastCheckOnSpace = 0;
        }
    }

    /*
     * this method should be called prior to starting or resuming a download.
     * it checks if there is enough space for this download to start.
     * @param fullPath full path of the intended destination file
     */
    void verifySpace(String fullPath, long iSpaceRequired) throws StopRequestException {
        // The counter is reset before any validation. A null path or a failed check still starts a
        // fresh 1 MB window.
        resetBytesDownloadedSinceLastCheckOnSpace();
        File dir = null;
        if (fullPath == null) {
            throw new IllegalArgumentException("path can't be null");
        }
        long lowSpaceThreshold;
        // External storage is tested first, so a path under both prefixes gets the external
        // threshold.
        if (fullPath.startsWith(mExternalStorageDir.getPath())) {
            lowSpaceThreshold = mDownloadDataDirLowSpaceThresholdExternalStorage;
            dir = mExternalStorageDir;
        } else if (fullPath.startsWith(mInternalDataDir.getPath())) {
            lowSpaceThreshold = mDownloadDataDirLowSpaceThresholdInternalStorage;
            dir = mInternalDataDir;
        } else {
            // Paths outside both known roots get a flat 100 MB, not the size-scaled value.
            lowSpaceThreshold = 100 * 1024 * 1024;
            dir = new File(fullPath);
            if (!dir.isDirectory()) {
                // A file path or a not-yet-existing path is checked via its parent. A bare name
                // has no parent and falls through to the exception below.
                dir = dir.getParentFile();
            }
        }
        if (dir == null) {
            throw new IllegalStateException("invalid combination of path: " +
                    fullPath);
        }
        findSpace(dir, iSpaceRequired, lowSpaceThreshold);
    }

    /*
     * this method is called during an active download whenever space to write
     * additional data is required. stop the download if insufficient space.
     * note that this method does not check on available files space on every
     * call. it checks on available space only when the total downloaded bytes
     * has crossed the next threshold since last check.
     * @param fullPath full path of the intended destination file
     * @param deltaBytes additional bytes that need to be written to the file
     */
    void verifySpaceBeforeWritingToFile(String fullPath, long deltaBytes)
            throws StopRequestException {
        // do this check only once for every 1MB of downloaded data
        if (incrementBytesDownloadedSinceLastCheckOnSpace(deltaBytes)
                < FREQUENCY_OF_CHECKS_ON_SPACE_AVAILABILITY) {
            return;
        }
        // deltaBytes becomes iSpaceRequired, so a zero-byte write skips the mount and threshold
        // checks even when a check is due.
        verifySpace(fullPath, deltaBytes);
    }
}
