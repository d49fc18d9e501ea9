package fm.player.bitmaputils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import fm.player.R;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.utils.ImageUtils;
import fm.player.utils.Alog;
import fm.player.utils.IOHelper;

import java.lang.ref.WeakReference;

/**
 * A helper class to retrieve images from disk.
 * 
 * It will download and cache image from given URL in the background thread
 * 
 * Once bitmap is downloaded it will scale it and store to disk cache This cache
 * images will eventually get removed by system when it needs additional space
 */
public class ImageFetcher
{
  private static final String  TAG = ImageFetcher.class.getSimpleName();
  private static final boolean DEBUG = false;
  
  private Context              mContext;
  
  private static ImageFetcher sInstance;
  private ImagesDiskCache mDiskCache;
  private ImagesDiskCache mDiskCacheBiggerImages;
  private ImagesDiskCache mDiskCacheEpisodeImages;
  private LruCache<String, Bitmap> mMemoryCache;
  private Bitmap              mPlaceholder;
  
  private boolean              mExitTasksEarly               = false;
  
  protected boolean            mPauseWork                    = false;
  
  private final Object         mPauseWorkLock                = new Object();
  
  public static interface  ImageFetcherLoadListener {
    void imageLoaded(Bitmap bitmap, String optionalId);
    void imageNotFound(String optionalId);
  }
  
  /**
   * Creates an instance without a placeholder bitmap.
   */
  private ImageFetcher(Context context)
  {
    init(context, false);
  }
  
  /**
   * Creates an instance and, if requested, loads the placeholder bitmap.
   */
  private ImageFetcher(Context context, boolean preload) {
    init(context, preload);
  }
  
  public static ImageFetcher getInstance(Context context) {
      if (sInstance == null) {
          initialise(context);
      }

      // Every caller of getInstance resumes paused work.
      sInstance.setPauseWork(false);

      return sInstance;
  }
  
  public void addBitmapToBigImagesCache(String key, Bitmap bitmap) {
      mDiskCacheBiggerImages.addBitmapToDiskCache(key, bitmap);
  }
  
  public void addBitmapToCache(String key, Bitmap bitmap) {

      // Also add to memory cache
      if (getBitmapFromMemCache(key) == null && mMemoryCache != null) {
          mMemoryCache.put(key, bitmap);
      }
      
      // Also add to disk cache
      mDiskCache.addBitmapToDiskCache(key, bitmap);
  }

  public void addBitmapToDiskCache(String key, Bitmap bitmap) {
      mDiskCache.addBitmapToDiskCache(key, bitmap);
  }

  public void addBitmapToEpisodesImagesCache(String key, Bitmap bitmap) {
    mDiskCacheEpisodeImages.addBitmapToDiskCache(key, bitmap);
  }

  public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

      // Also add to memory cache
      if (getBitmapFromMemCache(key) == null && mMemoryCache != null) {
          mMemoryCache.put(key, bitmap);
      }
  }
  
  public void clearMemoryCache() {
    if(mMemoryCache != null){
      mMemoryCache.evictAll();
    }   
  }
  
  private boolean cancelPotentialWork(String data, ImageView imageView) {
      final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

      if (bitmapWorkerTask != null) {
          final String bitmapData = bitmapWorkerTask.mCacheKey;
          // If bitmapData is not yet set or it differs from the new data
          if (bitmapData == null || !bitmapData.equals(data)) {
              bitmapWorkerTask.cancel(true);
          }
          else {
              // The same work is already in progress
              return false;
          }
      }
      // No task associated with the ImageView, or an existing task was
      // cancelled
      return true;
  }    
  
  public static String createCacheKeyName(String url, String id) {
    String key = null;

    // A non-empty URL gives the decimal string of its hashCode. An empty or null URL, or one
    // starting with "missing", falls back to the id, which may itself be null; loadImage then does
    // nothing.
    if (!TextUtils.isEmpty(url) && !url.startsWith("missing")) {
        key = String.valueOf(url.hashCode());
    }
    else {
        key = id;
    }
    return key;
  }
  
  public static String createEpisodeImageCacheKeyName(String url) {
    return createEpisodeImageCacheKeyName(url, false);
  }
  
  public static String createEpisodeImageCacheKeyName(String url, boolean biggerImage) {
    String key = null;

    if (!TextUtils.isEmpty(url)) {
      if(biggerImage){
        // "-big" is added before hashing, so the big and standard versions of one episode image
        // get separate keys. An empty URL returns null.
        url += "-big";
      }
      key = String.valueOf(url.hashCode());
    }

    return key;
  }
  
  private static String createImageTag(String cacheKey, boolean biggerImage) {
    String imageTag = cacheKey + (biggerImage ? "#biggerImage" : "");
    return imageTag;
  }
  
  private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
      if (imageView != null) {
          final Drawable drawable = imageView.getDrawable();
          if (drawable instanceof AsyncDrawable) {
              final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
              return asyncDrawable.getBitmapWorkerTask();
          }
      }

      return null;
  }
  
  private Bitmap getBitmapFromBiggerImagesDiskCache(String key) {
    return mDiskCacheBiggerImages.getBitmapFromDiskCache(key);
}

  public Bitmap getBitmapFromDiskCache(String key) {
      return mDiskCache.getBitmapFromDiskCache(key);
  }
  
  public Bitmap getBitmapFromEpisodesImagesDiskCache(String key) {
    return mDiskCacheEpisodeImages.getBitmapFromDiskCache(key);
  }

  public Bitmap getBitmapFromMemCache(String key) {
      return mMemoryCache != null ? mMemoryCache.get(key) : null;
  }

  private LruCache<String, Bitmap> getImagesMemoryCache(Context context) {
      // Get memory class of this device, exceeding this amount will throw an
      // OutOfMemory exception.
      final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

    // allocate 1/10th for our cache
      final int cacheSize = 1024 * 1024 * memClass / 10;

      return new LruCache<String, Bitmap>(cacheSize)
      {
          @Override
          protected int sizeOf(String key, Bitmap bitmap) {
              // The cache size will be measured in bytes rather than number
              // of items.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                  return bitmap.getByteCount();
              }
              else {
                  // Without getByteCount, 4 bytes per pixel are assumed. For example, a 100x100
                  // bitmap counts as 40,000 bytes.
                  return bitmap.getWidth() * bitmap.getHeight() * 4;
              }
          }
      };                             
  }

  public ImagesDiskCache getImagesDiskCache() {
      return mDiskCache;
  }

  private void init(final Context context, boolean placeholder) {
      mContext = context;
      mDiskCache = ImagesDiskCache.createThumbsDiskCache(context);
      mDiskCacheBiggerImages = ImagesDiskCache.createDetailImagesDiskCache(context);
      mDiskCacheEpisodeImages = ImagesDiskCache.createEpisodesImagesDiskCache(context);
      mMemoryCache = getImagesMemoryCache(context);

      // Set placeholder image
      if (placeholder) {
          mPlaceholder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.widget_thumbnail_new);
      }
  }
  
  public static void initialise(Context context) {

      if (sInstance == null) {
          // The application context is kept, so the singleton does not hold an activity.
          sInstance = new ImageFetcher(context.getApplicationContext());
          // This must follow the assignment above, because updateNetworkInfoInternal does nothing
          // while sInstance is null.
          updateNetworkInfoInternal(context);
      }
  }
  
  public static boolean isInitialised() {
      if (sInstance != null) {
          return true;
      }
      else {
          return false;
      }
  }
  
  public void loadBigImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo) {
      loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, fetchTo, null, true);
  }
  
  public void loadBigImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo, ImageFetcherLoadListener listener) {
      loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, fetchTo, listener, true);
  }
  
  public void loadImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo) {
    loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, fetchTo, null);
  }

  public void loadImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo, ImageFetcherLoadListener listener) {
    loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, fetchTo, listener, false);
  }

  public void loadImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo, ImageFetcherLoadListener listener, boolean biggerImages) {
      loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, fetchTo, listener, biggerImages, false, null);
  }
  
  public void loadImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo, ImageFetcherLoadListener listener, boolean biggerImages, boolean notModifiedRequest, Bitmap placeholderBitmap) {
      loadImage(seriesId, imageUrl, imageUrlBase, imageSuffix, fetchTo, listener, biggerImages, notModifiedRequest, placeholderBitmap, true);
  }

  public void loadImage(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo, ImageFetcherLoadListener listener, boolean biggerImages, boolean notModifiedRequest, Bitmap placeholderBitmap, boolean convertToSquareShape) {

    final String imageKey = ImageFetcher.createCacheKeyName(imageUrlBase, seriesId);

    if (!TextUtils.isEmpty(imageKey)) {

      String imageTag = createImageTag(imageKey, biggerImages);
      // The tag must be null or a String, or this cast throws. Tags come from createImageTag: for
      // key "12345" and a big image the tag is "12345#biggerImage", which keeps big and standard
      // loads apart.
      String currentTag = (String) fetchTo.getTag();

      // If image is already set skip fetching image, this is usually case for
      // list views
      if (currentTag == null || !currentTag.equals(imageTag) || listener != null) {
        Bitmap bitmap = getBitmapFromMemCache(imageKey);
        if (bitmap != null) {
          fetchTo.setImageBitmap(bitmap);
          fetchTo.setTag(createImageTag(imageKey, biggerImages));
          if (fetchTo instanceof ImageViewTextPlaceholder) {
            ((ImageViewTextPlaceholder) fetchTo).hidePlaceHolder();
            // 0 = loaded from memory cache
            ((ImageViewTextPlaceholder) fetchTo).setLoadedFrom(0);
          }
          if (listener != null) {
            listener.imageLoaded(bitmap, seriesId);
          }
        }

        // load bitmap only if it's none or we want a bitmap of a bigger
        // size
        if ((bitmap == null || biggerImages) && cancelPotentialWork(imageKey, fetchTo)) {

          // If we are loading from bitmap (not cached)
          // clear out the old tag
          // this prevents white image problem, particularly on list view
          // when you setImage in getView on ImageViewTextPlaceholder first and after than fetchTo
          // different one, while keeping previous tag and this is not
          // replaced with new tag
          // sicne tag fetchTo is different we assume its different image
          // :)
          if (bitmap == null) {
            // The tag is cleared only on a memory miss, so the view is not treated as already
            // showing this image while the task runs.
            fetchTo.setTag(null);
          }

          if (bitmap == null && fetchTo != null && fetchTo instanceof ImageViewTextPlaceholder) {
            ((ImageViewTextPlaceholder) fetchTo).showPlaceHolder();
          }

          final BitmapWorkerTask task = new BitmapWorkerTask(mContext, imageKey, imageUrl, imageUrlBase, imageSuffix, fetchTo, listener, biggerImages, notModifiedRequest, seriesId, null, convertToSquareShape);
          // Placeholder priority is the caller's bitmap, then the memory hit, then mPlaceholder.
          // mPlaceholder is null unless the instance was built with preload.
          Bitmap placeholderImage = placeholderBitmap != null ? placeholderBitmap : (bitmap != null ? bitmap : mPlaceholder);
          final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), placeholderImage, task);
          // The AsyncDrawable must be on the view before the task runs. getAttachedImageView and
          // cancelPotentialWork find the task only through the view's current drawable.
          fetchTo.setImageDrawable(asyncDrawable);

          task.executeImageLoad();
        }

      } else {
        Alog.v(TAG, "image already set. tag: " + currentTag);
      }
    }
  }

  public void loadImageEpisode(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo, ImageFetcherLoadListener listener, Bitmap placeholderBitmap, String episodeImageUrl) {
    loadImageEpisode(seriesId, imageUrl, imageUrlBase, imageSuffix, fetchTo, listener, placeholderBitmap, episodeImageUrl, false);
  }
  
  public void loadImageEpisode(String seriesId, String imageUrl, String imageUrlBase, String imageSuffix, ImageView fetchTo, ImageFetcherLoadListener listener, Bitmap placeholderBitmap, String episodeImageUrl, boolean biggerImages) {

    if (!TextUtils.isEmpty(episodeImageUrl)) {
      final String imageKey = createEpisodeImageCacheKeyName(episodeImageUrl, biggerImages);
      if(imageKey != null) {
        String imageTag = createImageTag(imageKey, biggerImages);
        String currentTag = (String) fetchTo.getTag();
  
        // If image is already set skip fetching image, this is usually case for
        // list views
        if (currentTag == null || !currentTag.equals(imageTag) || listener != null) {
          Bitmap bitmap = getBitmapFromMemCache(imageKey);
          Alog.v(TAG, "loadImage: memory cache getEpisodesBitmapFromMemCache success: " + (bitmap != null) + " " + imageKey);
          if (bitmap != null) {
            fetchTo.setImageBitmap(bitmap);
            fetchTo.setTag(createImageTag(imageKey, biggerImages));
            if (fetchTo instanceof ImageViewTextPlaceholder) {
              ((ImageViewTextPlaceholder) fetchTo).hidePlaceHolder();
              // 0 = loaded from memory cache
              ((ImageViewTextPlaceholder) fetchTo).setLoadedFrom(0);
            }
            if (listener != null) {
              listener.imageLoaded(bitmap, episodeImageUrl);
            }
          }
  
          // load bitmap only if it's not in memory cache
          if ((bitmap == null) && cancelPotentialWork(imageKey, fetchTo)) {
  
            // If we are loading from bitmap (not cached)
            // clear out the old tag
            // this prevents white image problem, particularly on list view
            // when you setImage in getView on ImageViewTextPlaceholder first and after than fetchTo
            // different one, while keeping previous tag and this is not
            // replaced with new tag
            // sicne tag fetchTo is different we assume its different image
            // :)
            fetchTo.setTag(null);

            final BitmapWorkerTask task = new BitmapWorkerTask(mContext, imageKey, imageUrl, imageUrlBase, imageSuffix, fetchTo, listener, biggerImages, false, seriesId, episodeImageUrl, true);

            // but get place holder from series image
            Bitmap seriesBitmap = getBitmapFromMemCache(createCacheKeyName(imageUrlBase, seriesId));

            if (fetchTo != null && fetchTo instanceof ImageViewTextPlaceholder && seriesBitmap == null) {
              ((ImageViewTextPlaceholder) fetchTo).showPlaceHolder();
            }

            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), seriesBitmap, task);
            fetchTo.setImageDrawable(asyncDrawable);

            task.executeImageLoad();
          }
  
        } else {
          Alog.v(TAG, "image already set. tag: " + currentTag);
        }
      }
    }
  }

    
  public void loadImageNotModified(String imageUrl, ImageView fetchTo) {
      loadImage(null, imageUrl, imageUrl, null, fetchTo, null, false, true, null);
  }
  
  public void loadImageNotModified(String imageUrl, ImageView fetchTo, Bitmap placeholderBitmap) {
      loadImage(null, imageUrl, imageUrl, null, fetchTo, null, false, true, placeholderBitmap);
  }
  
  public void loadImageNotModified(String imageUrl, ImageView fetchTo, ImageFetcherLoadListener listener, boolean convertToSquareShape) {
    loadImage(null, imageUrl, imageUrl, null, fetchTo, listener, false, true, null, convertToSquareShape);
  }
  
  public void onLowMemory() {
      if (mMemoryCache != null) {
          Alog.v(TAG, "memory cache onLowMemory trimToSize ");
          // This halves the bytes currently in use, not the limit. For example, 6,000,000 bytes
          // held are trimmed to 3,000,000.
          mMemoryCache.trimToSize(mMemoryCache.size() / 2);
      }
  }

  public void onPause() {}
  
  public void setExitTasksEarly(boolean exitTasksEarly) {}
  
  public void setPauseWork(boolean pauseWork) {
      synchronized (mPauseWorkLock) {
          mPauseWork = pauseWork;
          if (!mPauseWork) {
              // Waiting tasks are woken only on unpause. While paused, they keep polling.
              mPauseWorkLock.notifyAll();
          }
      }
  }
  
  public static void updateNetworkInfo(Context context) {
    updateNetworkInfoInternal(context);
  }
  
  /**
   * This does nothing before initialise. The executor's thread count follows the current active
   * network, which may be null.
   */
  private static void updateNetworkInfoInternal(Context context) {
    if (sInstance != null) {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      AsyncTask.adjustThreadCount(connectivityManager.getActiveNetworkInfo());
    }
  }
  
  private static class AsyncDrawable extends BitmapDrawable {

      /**
       * A weak reference, so the view's drawable does not keep a finished task alive.
       */
      private final WeakReference<BitmapWorkerTask> mBitmapWorkerTaskReference;

      public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
          super(res, bitmap);
          mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);

      }

      public BitmapWorkerTask getBitmapWorkerTask() {
          return mBitmapWorkerTaskReference.get();
      }
  }
  
  /**
   * The actual AsyncTask that will asynchronously download the image.
   */
  protected class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
      private static final String TAG = "BitmapWorkerTask";
      private String              mImageUrl;
      private String              mImageUrlBase;
      private String              mImageSuffix;
      private String              mCacheKey;
      private Context             mContext;
      private final WeakReference<ImageView>           mImageViewReference;
      private final WeakReference<ImageFetcherLoadListener> mLoadListener;
      private boolean mBiggerImage;
      private boolean mIsEpisodeImage;
      private boolean mExecuteOnNetworkThread;
      private boolean mUsingNetworkThread;
      private boolean mLoadNotModified;
      private String mSeriesId;
      private String mEpisodeImageUrl;
      private boolean mSquare;
      private int mLoadedFrom = -1;
      
      public BitmapWorkerTask(Context context, String cacheKey, String imageUrl, String imageUrlBase, String imageSuffix, ImageView imageView, ImageFetcherLoadListener listener, boolean biggerImage, boolean loadNotModified, String seriesId, String episodeImageUrl, boolean square) {
          this.mContext = context;
          this.mCacheKey = cacheKey;
          this.mImageUrl = imageUrl;
          this.mImageUrlBase = imageUrlBase;
          this.mImageSuffix = imageSuffix;
          this.mLoadListener = new WeakReference<ImageFetcherLoadListener>(listener);
          this.mImageViewReference = new WeakReference<ImageView>(imageView);
          this.mBiggerImage = biggerImage;
          this.mLoadNotModified = loadNotModified;
          this.mSeriesId = seriesId;
          this.mEpisodeImageUrl = episodeImageUrl;
          this.mSquare = square;
      }
      
      private void executeNetworkTask() {
        AsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.getActiveCount();
        AsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR.getQueue().size();
        // The previous run's future is replaced so the task can be executed a second time.
        // mUsingNetworkThread must be set before execution so that doInBackground does not defer
        // again.
        resetFuture();
        mUsingNetworkThread = true;
        executeOnExecutor(AsyncTask.PARALLEL_NETWORK_THREAD_POOL_EXECUTOR);
      }
      
      /**
       * Returns the ImageView associated with this BitmapWorkerTask.
       * 
       * @return the ImageView if this task is still the one associated with
       *         it. Null otherwise.
       */
      private ImageView getAttachedImageView() {
          // This returns null if the view has been collected, or if the view now holds another
          // task's drawable. In either case the result is stale, and the work and display steps
          // are skipped.
          final ImageView imageView = mImageViewReference.get() != null ? mImageViewReference.get() : null;

          if (this == getBitmapWorkerTask(imageView)) {
              return imageView;
          }

          return null;
      }
      
      @Override
      protected Bitmap doInBackground(Void... args) {
          // If the image cache is available and this task has not been cancelled by another
          // thread and the ImageView that was originally bound to this task is still bound back
          // to this task and our "exit early" flag is not set then try and extract bitmap
          // from disk cache

          // Wait here if work is paused and the task is not cancelled
          synchronized (mPauseWorkLock) {
              while (mPauseWork && !isCancelled()) {
                  try {
                      // The 10 ms timeout makes the loop recheck both the pause flag and
                      // cancellation. An interrupt is ignored, and the loop simply checks again.
                      mPauseWorkLock.wait(10);
                  }
                  catch (final InterruptedException e) {
                  }
              }
          }

          Bitmap bitmap2 = null;

          // Episode sources are tried in order: disk cache, art embedded in the file, then HTTP.
          // HTTP is tried only for URLs starting with "http". The series image is used only if all
          // of them fail.
          if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly && !TextUtils.isEmpty(mEpisodeImageUrl)) {

            // then try to fetch episode image from disk cache
            String imageKey = ImageFetcher.createEpisodeImageCacheKeyName(mEpisodeImageUrl, mBiggerImage);
            Bitmap bitmapDisk = getBitmapFromEpisodesImagesDiskCache(imageKey);
            bitmap2 = bitmapDisk;
            
            if (bitmap2 == null) {
              // try to extract from mp3 file
              bitmap2 = ImageUtils.extractArt(mContext, mEpisodeImageUrl, mBiggerImage);
            }
            if(bitmap2 == null){
              // try to fetch from http
              if (mEpisodeImageUrl.startsWith("http")) {
                bitmap2 = IOHelper.getRemoteImageOriginalNotModified(mContext, mEpisodeImageUrl);
              }
            }
            if (bitmap2 != null) {
              mIsEpisodeImage = true;
            }
            
          }

          if(bitmap2 == null){
            if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
              // From here mCacheKey is the series key, even for a task created with an episode
              // key. Saving the result, tagging the view and cancelPotentialWork all use this
              // value from now on.
              mCacheKey = ImageFetcher.createCacheKeyName(mImageUrlBase, mSeriesId);
              if(mBiggerImage){
                bitmap2 = getBitmapFromBiggerImagesDiskCache(mCacheKey);
              }else{
                bitmap2 = getBitmapFromDiskCache(mCacheKey);
              }
            }
          }
          
          // remember where the bitmap was loaded from: 1 = disk cache
          if (bitmap2 != null) {
              // Code 1 covers every source above, including embedded art and the episode HTTP
              // fetch. The local-path fallback below leaves mLoadedFrom at -1.
              mLoadedFrom = 1;
          }

          if (bitmap2 == null && !isCancelled() && getAttachedImageView() != null && !mExitTasksEarly) {
              // Every task starts on the local pool, where only caches and local sources are read.
              // On a miss this pass returns null and sets mExecuteOnNetworkThread, and onFinished
              // re-runs the same task on the network pool, where mUsingNetworkThread is true and
              // this branch is skipped.
              if (mUsingNetworkThread == false) {
                  mExecuteOnNetworkThread = true;
                  return null;
              }

              try {
                if (!isCancelled() && getAttachedImageView() != null) {
                  if (mLoadNotModified) {
                    bitmap2 = IOHelper.getRemoteImageOriginalNotModified(mContext, mImageUrl);
                  }
                  else if (mBiggerImage) {
                    bitmap2 = IOHelper.getRemoteImageBig(mContext, mImageUrl, mImageUrlBase, mImageSuffix);
                  }
                  else {
                    bitmap2 = IOHelper.getRemoteImage(mContext, mImageUrl, mImageUrlBase, mImageSuffix);
                  }
                }
              }
              catch (OutOfMemoryError e) {
                  Alog.e(TAG, "OutOfMemoryError", new Exception("OutOfMemoryError image series "));
              }
              // 2 = network
              if (bitmap2 != null) {
                  mLoadedFrom = 2;
              }
              
              if(bitmap2 == null){
                // Only non-http URLs are tried as local paths; http URLs have already failed
                // above.
                if (mImageUrl != null && !mImageUrl.startsWith("http")) {
                  // last fallback - try to load as local path
                  bitmap2 = ImageUtils.extractArt(mContext, mImageUrl, mBiggerImage);
                }
              }

          }

          if(bitmap2 != null){

            if(mIsEpisodeImage){
              // save episode image to disk cache
              String mEpisodeImageKey = ImageFetcher.createEpisodeImageCacheKeyName(mEpisodeImageUrl, mBiggerImage);
              addBitmapToEpisodesImagesCache(mEpisodeImageKey, bitmap2);
            }else{
              if(mBiggerImage){
                addBitmapToBigImagesCache(mCacheKey, bitmap2);
              }else{
                addBitmapToDiskCache(mCacheKey, bitmap2);
              }
            }

            // Disk caches get the uncropped bitmap above. Only the memory cache and the view get
            // the square crop, so a disk hit is cropped again on every load. For example, 300x200
            // becomes 200x200.
            if (mSquare && bitmap2.getWidth() != bitmap2.getHeight()) {
              
              // take smaller side and crop bigger to match it if image is rectangle
              bitmap2 = IOHelper.scaleBitmapToSquareShape(bitmap2, Math.min(bitmap2.getHeight(), bitmap2.getWidth()));

            }
            
            if(mIsEpisodeImage){
              // before returning bitmap add it to memory for faster displaying
              String mEpisodeImageKey = ImageFetcher.createEpisodeImageCacheKeyName(mEpisodeImageUrl, mBiggerImage);
              addBitmapToMemoryCache(mEpisodeImageKey, bitmap2);
            }else{
              // Big images never enter the memory cache. loadImage therefore always starts a task
              // for biggerImages, even after a memory hit, because that hit is the standard-sized
              // image.
              if(!mBiggerImage){
                // add standard sized image to memory
                addBitmapToMemoryCache(mCacheKey, bitmap2);
              }
            }
            
          }
          
          return bitmap2;

      }
      
      public void executeImageLoad() {
        mUsingNetworkThread = false;
        executeOnExecutor(AsyncTask.PARALLEL_LOCAL_THREAD_POOL_EXECUTOR);
      }
      
      @Override
      protected void onCancelled() {
          super.onCancelled();
          // This wakes a task waiting in the pause loop, so a cancelled task leaves it promptly.
          synchronized (mPauseWorkLock) {
              mPauseWorkLock.notifyAll();
          }
      }

      @Override
      protected void onFinished() {
        // This holds only after a first pass that deferred, so a task goes to the network pool at
        // most once. The status must be reset to pending before executeNetworkTask, because an
        // AsyncTask that is not pending cannot be executed again.
        if (mExecuteOnNetworkThread && !mUsingNetworkThread) {
          // Reset state back to pending so that execute can be called again
          mStatus = 0;
          executeNetworkTask();
        }
      }
      
      @Override
      protected void onPostExecute(Bitmap bitmap) {
          if (isCancelled() || mExitTasksEarly) {
              // A cancelled task, or one told to exit early, is reported as not found, even if a
              // bitmap was loaded.
              bitmap = null;
          }

          // On a deferred first pass, return before any UI or listener work, so the listener does
          // not get imageNotFound before the network attempt has run; onFinished starts that
          // attempt.
          if (mExecuteOnNetworkThread && mUsingNetworkThread == false) {
            // skip since onFinished will do that
            return;
          }

          final ImageView imageView = getAttachedImageView();
          
          // The bitmap is shown only if this task still owns the view. The listener below is
          // called whatever happens to the view.
          if (bitmap != null && imageView != null) {
              imageView.setImageBitmap(bitmap);
              if (mIsEpisodeImage) {
                String mEpisodeImageKey = ImageFetcher.createEpisodeImageCacheKeyName(mEpisodeImageUrl, mBiggerImage);
                imageView.setTag(createImageTag(mEpisodeImageKey, mBiggerImage));
              } else {
                imageView.setTag(createImageTag(mCacheKey, mBiggerImage));
              }
              if (mImageViewReference.get() != null) {
                if (mImageViewReference.get() instanceof ImageViewTextPlaceholder) {
                  ((ImageViewTextPlaceholder)mImageViewReference.get()).hidePlaceHolder();
                  ((ImageViewTextPlaceholder)mImageViewReference.get()).setLoadedFrom(mLoadedFrom);
                }
              }
          }

          if (bitmap != null) {
            // The listener is weakly held, so one with no other reference may be collected and
            // never called.
            if (mLoadListener != null && mLoadListener.get() != null) {
              // The id passed is the episode URL for episode images and the series id otherwise,
              // matching what the memory-hit paths pass.
              mLoadListener.get().imageLoaded(bitmap, mIsEpisodeImage ? mEpisodeImageUrl : mSeriesId);
            }
          } else {
            if (mLoadListener != null && mLoadListener.get() != null) {
              mLoadListener.get().imageNotFound(mIsEpisodeImage ? mEpisodeImageUrl : mSeriesId);
            }
          }

      }
  }

}
