/*
 * Searches device storage for OPML files on a background thread and reports them to the attached
 * ImportView. loadFiles and setView check the read-storage permission on API 23 and up before
 * searching. searchOpmlFiles starts at most one search at a time, guarded by mRunning. The worker
 * collects .opml files from external storage, the data directory and the download cache, plus
 * external .xml files whose start contains "<opml". Results are posted to the main thread and,
 * unless the search was cancelled by onStop, cached in mFiles for views attached later.
 */
package fm.player.importing;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import fm.player.permissions.PermissionUtil;
import fm.player.ui.presenters.ActivityPresenter;
import fm.player.utils.Alog;
import fm.player.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportPresenter extends ActivityPresenter<ImportView> {

    private static final String TAG = ImportPresenter.class.getSimpleName();

    /**
     * Set on the main thread before the worker starts and cleared by the worker when it finishes.
     * While set, searchOpmlFiles only shows the loading state.
     */
    private boolean mRunning;
    private ArrayList<File> mFiles;
    /**
     * Set by onStop and reset at the start of each run. Once it is set, searchFilesRecursively
     * returns empty lists, so a walk in progress ends early with partial results.
     */
    private boolean mCancelBackround = false;

    /**
     * Walks depth-first and matches files by the lowercased name suffix, so "A.OPML" matches
     * ".opml", but the extension argument must itself be lowercase. A null, missing or
     * non-directory argument yields an empty list. An exception is logged, and whatever was
     * collected before it is returned.
     */
    private ArrayList<File> searchFilesRecursively(File directory, String extension) {
        ArrayList<File> result = new ArrayList<File>();
        if (mCancelBackround)
            return result;

        try {
            if (directory != null && directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            result.addAll(searchFilesRecursively(files[i], extension));
                        } else {
                            if (files[i].getName().toLowerCase().endsWith(extension)) {
                                result.add(files[i]);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Alog.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    private void searchOpmlFiles() {

        // The loading state is shown even when a search is already running, so a newly attached
        // view also shows progress.
        if (mView != null) {
            mView.showLoadingFiles();
        }

        if (mRunning) {
            return;
        }
        mRunning = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFilesInThread();
            }
        }).start();
    }

    public void loadFiles() {
        // Below API 23 no runtime check is made. On newer versions without the permission, the
        // view shows a load button and the permission is requested.
        if (!PermissionUtil.API_23 || PermissionUtil.hasReadExternalStoragePermission(getActivity())) {
            searchOpmlFiles();
        } else {
            if (mView != null)
                mView.showLoadFilesButton();
            // A grant is expected to come back through onReadExternalStoragePermissionGranted,
            // which calls loadFiles again.
            PermissionUtil.requestReadExternalStoragePermission(getActivity());
        }
    }

    void loadFilesInThread() {
        mCancelBackround = false;

        ArrayList<File> files = new ArrayList<File>();
        // A read-only mount is still searchable. If storage is not mounted, the view is told on
        // the main thread, and the search goes on with the other directories.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            File external = Environment.getExternalStorageDirectory();
            files.addAll(searchFilesRecursively(external, ".opml"));
            Alog.v(TAG, "mounted, files:" + files.size());
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        mView.onStorageNotMounted();
                    }
                }
            });
        }

        files.addAll(searchFilesRecursively(Environment.getDataDirectory(), ".opml"));
        files.addAll(searchFilesRecursively(Environment.getDownloadCacheDirectory(), ".opml"));


        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            File external = Environment.getExternalStorageDirectory();
            List<File> xmlFiles = searchFilesRecursively(external, ".xml");

            if (xmlFiles != null && !xmlFiles.isEmpty()) {
                for (File file : xmlFiles) {
                    // very simple - filter by literal "<opml" string
                    try {
                        // Only a limited start of each file, set by the 1000 argument, is read.
                        // Files that fail to read are skipped.
                        String content = FileUtils.getStringFromFile(file.getPath(), 1000);
                        if (content.contains("<opml")) {
                            files.add(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // Cached before posting, so a view attached later through setView gets the list without a
        // new search.
        // A cancelled search is not cached, so the next attach searches again.
        if (!mCancelBackround) {
            mFiles = files;
        }
        // The list is copied to a final local so the main-thread runnable can deliver it; the list
        // is delivered even after a cancellation.
        final ArrayList<File> found = files;
        mRunning = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mView != null)
                    mView.filesLoaded(found);
            }
        });
    }

    public void onReadExternalStoragePermissionGranted() {
        loadFiles();
    }

    @Override
    public void onStop() {
        mCancelBackround = true;
    }

    /**
     * On attach, a cached list is delivered at once. With no cache, a search starts if permission
     * allows; otherwise the view shows the load button.
     */
    @Override
    public void setView(ImportView view) {
        super.setView(view);

        if (mView != null) {
            if (mFiles == null) {
                if (!PermissionUtil.API_23 || PermissionUtil.hasReadExternalStoragePermission(getActivity())) {
                    searchOpmlFiles();
                } else {
                    mView.showLoadFilesButton();
                }
            } else {
                mView.filesLoaded(mFiles);
            }
        }
    }
}
