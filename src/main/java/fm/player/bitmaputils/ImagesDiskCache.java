/*
 * Wraps a DiskLruImageCache that is opened on a background AsyncTask started by the constructor,
 * using one of three directory names chosen by the factory methods. One lock object guards both
 * the cache reference and the starting flag. Only getBitmapFromDiskCache blocks until opening
 * finishes. addBitmapToDiskCache and containsKey do not wait: before the cache exists they do
 * nothing or return false.
 */
package fm.player.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;

public class ImagesDiskCache {

    /**
     * Directory name of an older cache, deleted by the init task after the new cache opens.
     */
    private static final String DISK_CACHE_DIR = "images";
    private static final String DISK_CACHE_DIR_NEW = "thumbs";
    private static final String DISK_CACHE_DIR_DETAIL_IMAGES = "thumbs512";
    private static final String DISK_CACHE_DIR_EPISODES_IMAGES = "thumbsEpisodes2";

    // Default disk cache size in bytes
    private static final int DISK_CACHE_SIZE = 1024*1024*1000;


    private final Object sDiskCacheLock = new Object();
    /**
     * Starts true and is set false exactly once, by the init task, so readers wait only during
     * startup.
     */
    private boolean sDiskCacheStarting = true;

    private DiskLruImageCache sDiskLruCache;
    private Context mContext;

    //*******************************************************************
    // Constructors
    //*******************************************************************
    public static ImagesDiskCache createThumbsDiskCache(Context context){
        return new ImagesDiskCache(context, DISK_CACHE_DIR_NEW);
    }

    public static ImagesDiskCache createDetailImagesDiskCache(Context context){
        return new ImagesDiskCache(context, DISK_CACHE_DIR_DETAIL_IMAGES);
    }

    public static ImagesDiskCache createEpisodesImagesDiskCache(Context context){
        return new ImagesDiskCache(context, DISK_CACHE_DIR_EPISODES_IMAGES);
    }

    private ImagesDiskCache(Context context, String cacheDirName){
        mContext = context;

        // Initialize disk cache on background thread
        new InitDiskCacheTask(cacheDirName).execute(new File[0]);
    }

    //*******************************************************************
    // Public methods
    //*******************************************************************
    public void addBitmapToDiskCache(String key, Bitmap bitmap) {
        // Add to disk cache
        synchronized (sDiskCacheLock) {
            // Checks by decoding any stored entry, so an existing key is never overwritten, at the
            // cost of a full decode per add.
            if (sDiskLruCache != null && sDiskLruCache.getBitmap(key) == null) {
                sDiskLruCache.put(key, bitmap);
            }
        }
    }

    public boolean containsKey(String key) {
        // Holding the lock serialises this lookup with puts and with the init task.
        synchronized (sDiskCacheLock) {
            try {
                if (sDiskLruCache != null) {
                    return sDiskLruCache.containsKey(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return false;
        }
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        synchronized (sDiskCacheLock) {
            // Wait while disk cache is started from background thread
            while (sDiskCacheStarting) {
                try {
                    sDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (sDiskLruCache != null) {
                try {
                    return sDiskLruCache.getBitmap(key);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }


    //*******************************************************************
    // Classes
    //*******************************************************************
    class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
        private String mCacheDirName;

        public InitDiskCacheTask(String cacheDirName) {
            mCacheDirName = cacheDirName;
        }

        @Override
        protected Void doInBackground(File... params) {
            // The flag and the cache reference change together under the lock, so readers never
            // see the flag cleared while the reference is still null.
            synchronized (sDiskCacheLock) {
                sDiskLruCache = new DiskLruImageCache(mContext, mCacheDirName, DISK_CACHE_SIZE);
                sDiskCacheStarting = false;
                // Woken threads cannot re-enter the lock until this block exits, so they also wait
                // for the old directory to be deleted.
                sDiskCacheLock.notifyAll(); // Wake any waiting threads
                // Delete old cache directory
                sDiskLruCache.deleteCache(mContext, DISK_CACHE_DIR);
            }
            return null;
        }
    }
}
