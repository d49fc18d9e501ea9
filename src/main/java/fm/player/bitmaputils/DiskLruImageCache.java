package fm.player.bitmaputils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import fm.player.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every public method checks mDiskCache for null, so a cache whose directory could not be found or
 * opened acts as an always-empty cache and never throws.
 */
public class DiskLruImageCache {
    private DiskLruCache mDiskCache;

    private static final int VALUE_COUNT = 1;
    private static final int APP_VERSION = 1;
    /**
     * 8 * 1024 = 8192 bytes, used for both the write and the read buffers.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    @SuppressWarnings("deprecation")
    public DiskLruImageCache( Context context,String uniqueName, int diskCacheSize ){
        try {
            final File diskCacheDir = getDiskCacheDir(context, uniqueName );
            if (diskCacheDir != null) {
                // If the directory is null or this throws IOException, mDiskCache stays null.
                mDiskCache = DiskLruCache.open(diskCacheDir, // the cache dir
                        APP_VERSION, VALUE_COUNT, diskCacheSize // the total size
                );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param context The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {

        // Check if media is mounted or storage is built-in, if so, try and use external files dir
        // otherwise use internal files dir
        String cachePath = null;
        // External storage is used when it is mounted or built in. If getExternalFilesDir returns
        // null, cachePath stays null and no internal fallback is tried.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
	        try {
	            File dir = context.getExternalFilesDir(null);
	            if(dir!=null){
	            	cachePath = dir.getPath();
	            }
	        } catch (ArrayIndexOutOfBoundsException e) {
	        	// Falls back to internal files storage when the external lookup throws.
	        	cachePath = context.getFilesDir() != null ?  context.getFilesDir().getPath() : null;
	        }
        } else {
        	cachePath = context.getFilesDir() != null ?  context.getFilesDir().getPath() : null;
        }

        // A null result means no cache directory; callers must handle it.
        if(cachePath != null){
        	return new File(cachePath + File.separator + uniqueName);
        }else{
            return null;
        }
    }

    /**
     * Add a bitmap to the disk cache.
     *
     * @param key A unique identifier for the bitmap
     * @param data The bitmap to store
     */
    public void put( String key, Bitmap data ) {

        DiskLruCache.Editor editor = null;
        try {
            if (mDiskCache != null) {
                 editor = mDiskCache.edit( key );
            }
            // A null editor, or no cache at all, drops the bitmap silently.
            if( editor == null ){
                return;
            }
            if( writeBitmapToFile( data, editor ) ) {
                mDiskCache.flush();
                // Commit the edit, removing the entry if writing it failed
                editor.commit();
            } else {
                // Writing failed, so the pending edit is passed to editor.abort() instead of being
                // committed.
                editor.abort();
            }
        } catch (IOException e) {
            // Any error from editor.abort() is ignored so that put never throws.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception e1) {
                }
            }
        }
    }

    private boolean writeBitmapToFile( Bitmap bitmap, DiskLruCache.Editor editor )
            throws IOException, FileNotFoundException {

        OutputStream os = null;
        try {
            os = new BufferedOutputStream( editor.newOutputStream(0), IO_BUFFER_SIZE );
            // JPEG at quality 100 still loses any alpha channel. The stream is closed in finally
            // even if compress throws.
            return bitmap.compress( Bitmap.CompressFormat.JPEG, 100, os );
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * Get an image from the disk cache.
     *
     * @param key The unique identifier for the bitmap
     * @return The bitmap or null if not found
     */
    public Bitmap getBitmap( String key ) {

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            if (mDiskCache != null) {
                snapshot = mDiskCache.get( key );
            }
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, so a 512x512 image takes 524,288
                // bytes instead of 1,048,576.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in, IO_BUFFER_SIZE), null, options );
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        }finally{
        	// The snapshot is closed on every path, including the error paths.
        	if(snapshot != null){
        		snapshot.close();
        	}
        }
        return bitmap;

    }

    public boolean containsKey(String key) {

    	boolean contained = false;
    	DiskLruCache.Snapshot snapshot = null;
		try {
			if (mDiskCache != null) {
				snapshot = mDiskCache.get( key );
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// An IOException leaves snapshot null, so the key counts as absent.
			contained = snapshot != null;
			if(snapshot!=null){
				snapshot.close();
			}
		}
    	return contained;
    }

    /**
     * This deletes the directory for uniqueName, which need not be this cache's own folder. Errors
     * are only logged.
     */
    public void deleteCache(Context context, String uniqueName) {
        try {
            File dir = DiskLruImageCache.getDiskCacheDir(context, uniqueName);
            FileUtils.deleteRecursive(dir);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCache() {
        try {
            if (mDiskCache != null) {
                mDiskCache.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public File getCacheFolder() {
        if (mDiskCache != null) {
            return mDiskCache.getDirectory();
        }
        return null;
    }
}
