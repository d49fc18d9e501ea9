/*
 * Decides where downloaded episodes live on storage and whether the system media store lists them.
 * prepareDownloadsFolder takes the download path from IOHelper, creates the folder when it is
 * missing, and reports a detailed handled exception if creation fails.
 * updateEpisodesMediaStoreState follows a user setting: it either deletes the .nomedia marker and
 * inserts each downloaded episode into MediaStore, or creates the marker and deletes the folder's
 * files from MediaStore. addEpisodeToMediaStore and removeFileFromMediaStore do the per-file
 * MediaStore work and catch provider exceptions so one failing table does not stop the others.
 */
package fm.player.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.IOHelper;
import fm.player.utils.ReportExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadUtils {

    private static final String TAG = DownloadUtils.class.getSimpleName();
    private static final boolean DEBUG              = false;

    /**
     * Lists the app-specific podcast folders: one per storage volume from getExternalFilesDirs on
     * KitKat and later, and only the primary one on earlier versions. Entries can be null when a
     * volume is unavailable, so callers must check each element. The returned list itself is never
     * null.
     */
    public static List<File> getDownloadPodcastsFolders(Context context) {

        File[] foldersArray = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            foldersArray = context.getExternalFilesDirs(Environment.DIRECTORY_PODCASTS);
        } else {
            foldersArray = new File[]{context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS)};
        }
        List<File> foldersList = new ArrayList<File>();

        if (foldersArray != null) {
            foldersList.addAll(Arrays.asList(foldersArray));
        }
        return foldersList;
    }

    public static boolean isInternalStorage(File folder) {
        // Works by path prefix. For example, with primary storage at /storage/emulated/0, a folder
        // under /storage/emulated/0/Android gives true. A null folder or a null storage directory
        // gives false.
        if (folder != null && Environment.getExternalStorageDirectory() != null && folder.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())) {
            // TODO this also returns 'true' if a secondary external SD card path starts with the same path
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns the IOHelper path whether or not the folder could be created, so callers cannot
     * assume it exists. A null path is returned as is, with no folder work.
     */
    public static String prepareDownloadsFolder(Context applicationContext) {

        String downloadFolderPath = null;
        downloadFolderPath = IOHelper.getDownloadEpisodesPath(applicationContext);
        if (downloadFolderPath != null) {

            File dlFolder = new File(downloadFolderPath);
            // Also entered when the path exists as a plain file. mkdirs then fails and the failure
            // is reported below.
            if (!dlFolder.exists() || !dlFolder.isDirectory()) {
                if (!dlFolder.mkdirs()) {

                    File externalStoragePath = null;
                    boolean externalStorageWritable = false;
                    boolean externalStorageAvailable = false;

                    // The storage state only enriches the error report. It does not change what
                    // the method returns.
                    String state = DeviceAndNetworkUtils.getExternalStorageState(dlFolder);
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        // We can read and write the media
                        externalStorageAvailable = externalStorageWritable = true;
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        // We can only read the media
                        externalStorageAvailable = true;
                        externalStorageWritable = false;
                    } else {
                        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
                        externalStorageAvailable = externalStorageWritable = false;
                    }

                    externalStoragePath = Environment.getExternalStorageDirectory();


                    String errMessage = "Error: Can not create downloads dir: " + dlFolder.getAbsolutePath() + "\n" + "exists: " + dlFolder.exists() + " \n" +
                            "isFile: " + dlFolder.isFile() + " \n" +
                            "isDirectory: "+ dlFolder.isDirectory() + "\n" +
                            " canRead: " + dlFolder.canRead() + "\n" +
                            " canWrite: " + dlFolder.canWrite() + "\n" +
                            " canExecute: " + dlFolder.canExecute() + "\n" +
                            " downloadFolderPath: " + downloadFolderPath + "\n" +
                            " parent: " + dlFolder.getParent() + "\n" +
                            " externalStorageAvailable: " + externalStorageAvailable + "\n" +
                            " externalStorageWriteable: " + externalStorageWritable + "\n" +
                            " externalStoragePath: " + (externalStoragePath != null ? externalStoragePath.getAbsolutePath() : "Environment.getExternalStorageDirectory() returned null");

                    Alog.addLogMessageError(TAG, errMessage);
                    // Reported as a handled exception, so execution continues and the possibly
                    // missing path is still returned.
                    ReportExceptionHandler.reportHandledException(errMessage, new Exception(errMessage));
                }
            }
        }

        // Runs on every call, whether the folder already existed, was created or failed to be
        // created.
        logStorage(applicationContext);

        return downloadFolderPath;
    }

    /**
     * Works out the download path itself instead of taking it from the caller, and returns at once
     * when there is none. Otherwise it gathers the same folder flags and storage state that
     * prepareDownloadsFolder includes in its failure report.
     */
    private static void logStorage(Context applicationContext) {

        String downloadFolderPath = null;
        downloadFolderPath = IOHelper.getDownloadEpisodesPath(applicationContext);
        if (downloadFolderPath == null) {
            return;
        }

        File dlFolder = new File(downloadFolderPath);
        File externalStoragePath = null;
        boolean externalStorageWritable = false;
        boolean externalStorageAvailable = false;

        String state = DeviceAndNetworkUtils.getExternalStorageState(dlFolder);
        // Maps the storage state to two flags: mounted means readable and writable, read-only
        // means readable only, and any other state means neither.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = externalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageAvailable = true;
            externalStorageWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            externalStorageAvailable = externalStorageWritable = false;
        }

        externalStoragePath = Environment.getExternalStorageDirectory();


        String logMessage = "Downloads dir info: path: " + dlFolder.getAbsolutePath() + "\n" + "exists: " + dlFolder.exists() + " \n" +
                "isFile: " + dlFolder.isFile() + " \n" +
                "isDirectory: " + dlFolder.isDirectory() + "\n" +
                " canRead: " + dlFolder.canRead() + "\n" +
                " canWrite: " + dlFolder.canWrite() + "\n" +
                " canExecute: " + dlFolder.canExecute() + "\n" +
                " downloadFolderPath: " + downloadFolderPath + "\n" +
                " parent: " + dlFolder.getParent() + "\n" +
                " externalStorageAvailable: " + externalStorageAvailable + "\n" +
                " externalStorageWriteable: " + externalStorageWritable + "\n" +
                " externalStoragePath: " + (externalStoragePath != null ? externalStoragePath.getAbsolutePath() : "Environment.getExternalStorageDirectory() returned null");
    }

    /**
     * Both branches first make sure the download folder exists and then change the .nomedia
     * marker. Enabling inserts media entries from the downloaded-episodes rows in the database.
     * Disabling removes entries for whatever files are currently in the folder. Nothing happens
     * when IOHelper returns no path.
     */
    public static void updateEpisodesMediaStoreState(Context context) {

        Context applicationContext = context.getApplicationContext();
        if (Settings.getInstance(applicationContext).isDownloadEpisodesAddToMediaStore()) {

            Alog.addLogMessage(TAG, "Add episodes to media store so they can be accessed by other apps");
            String downloadFolderPath = IOHelper.getDownloadEpisodesPath(applicationContext);
            if (downloadFolderPath != null) {

                File dlFolder = new File(downloadFolderPath);

                if (!dlFolder.exists()) {
                    dlFolder.mkdirs();
                }

                // delete .nomedia file
                File noMedia = new File(downloadFolderPath, MediaStore.MEDIA_IGNORE_FILENAME);
                // Deleting the marker lets the platform's media scanning include this folder
                // again.
                if (noMedia.exists()) {
                    noMedia.delete();
                }

                // Add downloaded files to media store
                Cursor cursor = applicationContext.getContentResolver().query(ApiContract.Episodes.getDownloadedEpisodesUri(),
                        new String[]{"episode_title", "episode_local_url", "series_author", "series_title"}, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {

                    while (!cursor.isAfterLast()) {

                        // Columns are read by position, so indexes 0 to 3 must match the
                        // projection order: title, local url, series author, series title.
                        String episodeTitle = cursor.getString(0);
                        String episodeLocalUrl = cursor.getString(1);
                        String episodeSeriesAuthor = cursor.getString(2);
                        String episodeSeriesTitle = cursor.getString(3);

                        // Each episode goes through addEpisodeToMediaStore, which first deletes
                        // any existing entry for that path. Running this branch repeatedly
                        // therefore does not pile up duplicate entries.
                        addEpisodeToMediaStore(applicationContext, episodeLocalUrl, episodeTitle, episodeSeriesTitle, episodeSeriesAuthor);

                        cursor.moveToNext();
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }


                File[] files = dlFolder.listFiles();
            }
        } else {

            Alog.addLogMessage(TAG, "Remove episodes from media store - they will be not available for other apps");
            String downloadFolderPath = IOHelper.getDownloadEpisodesPath(applicationContext);

            if (downloadFolderPath != null) {

                File dlFolder = new File(downloadFolderPath);

                if (!dlFolder.exists()) {
                    dlFolder.mkdirs();
                }

                // Generate .nomedia file
                File nnomedia = new File(dlFolder, MediaStore.MEDIA_IGNORE_FILENAME);
                try {
                    // createNewFile returns false without error when the marker already exists.
                    // Only an IOException is caught and printed, and the removal step still runs
                    // afterwards.
                    nnomedia.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }


                // remove files from media store
                File[] files = dlFolder.listFiles();
                // listFiles gives null when the folder is not a directory or cannot be read, and
                // then nothing is removed. Removal uses the real file paths, so it matches entries
                // added here only when an episode's local url equals its file's absolute path.
                if (files != null) {
                    for (File file : files) {

                        removeFileFromMediaStore(applicationContext, file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Replaces any existing media entry for the path with a fresh one that carries the episode and
     * series metadata.
     */
    private static void addEpisodeToMediaStore(Context context, String episodeLocalUrl, String episodeTitle, String episodeSeriesTitle, String episodeSeriesAuthor) {

        // Clearing old entries first keeps repeated calls from leaving several entries for the
        // same file.
        removeFileFromMediaStore(context, episodeLocalUrl);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, episodeLocalUrl);
        values.put(MediaStore.MediaColumns.TITLE, episodeTitle);
        // Marks the entry as a podcast. The series title becomes the album and the series author
        // becomes the artist.
        values.put(MediaStore.Audio.AudioColumns.IS_PODCAST, true);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, episodeSeriesTitle);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, episodeSeriesAuthor);


        // Each insert has its own try block, so a failure against the internal table still lets
        // the external insert run.
        try {
            context.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Alog.e(TAG, "failed to add file to media store");
        }

        try {
            context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Alog.e(TAG, "failed to add file to media store");
        }
    }

    /**
     * Deletes entries whose DATA column equals the exact path string from four MediaStore tables:
     * audio and video, each internal and external. Every delete has its own try block and
     * exceptions are ignored, so callers get no signal of success or failure.
     */
    public static void removeFileFromMediaStore(Context context, String file) {

        try {
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                new String[] {file});
        } catch (Exception e) {
        }
        try {
            context.getContentResolver().delete(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file});
        } catch (Exception e) {
        }
        try {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                new String[] {file});
        } catch (Exception e) {
        }
        try {
            context.getContentResolver().delete(MediaStore.Video.Media.INTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file});
        } catch (Exception e) {
        }
    }
}
