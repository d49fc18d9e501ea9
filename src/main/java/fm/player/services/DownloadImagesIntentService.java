/*
 * Marks each series image absent from the disk cache and, while on WiFi, downloads it and stores
 * it there. The series id and image URL parts are read from the content provider into Series
 * objects. Each object's cache key is checked, the bitmap is fetched remotely, and it is cached
 * under that same key. Every handled intent runs one full pass, and the pass logs success and
 * failure counts and elapsed time.
 */
package fm.player.services;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.io.models.Image;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.IOHelper;

import java.util.ArrayList;

/**
 * Downloads missing series images into the disk cache.
 */
public class DownloadImagesIntentService extends QueueIntentService {
    /**
     * Used as the log tag and passed to the superclass constructor.
     */
    private static final String TAG = "DownloadImagesIntentSer";

    public DownloadImagesIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent's action and extras are never read, so any intent triggers the full scan.
        downloadImages();
    }

    /**
     * Downloads images for all series
     */
    private void downloadImages() {
        Alog.addLogMessage(TAG, "downloadImages: ");

        // No selection is given, so every series row comes back, and the column indexes 0 to 3
        // read below follow this projection order.
        Cursor cursor = getContentResolver().query(ApiContract.Series.getSeriesNoJoinUri(),
                new String[]{
                        "series_id",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                },
                null,
                null,
                null);

        ArrayList<Series> seriesForImageDownload = new ArrayList<>();
        // A null cursor or an empty result leaves the list empty, so the download loop does
        // nothing.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Series series = new Series();

                series.id = cursor.getString(0);
                series.image = new Image();
                series.image.url = cursor.getString(1);
                series.image.urlBase = cursor.getString(2);
                series.image.suffix = cursor.getString(3);

                seriesForImageDownload.add(series);

                cursor.moveToNext();
            }
        }
        // The cursor is closed before any network work starts, so it is not held open during
        // downloads.
        if (cursor != null) {
            cursor.close();
        }

        Alog.addLogMessage(TAG, "downloadImages: all series count: " + seriesForImageDownload.size()
                + " is on WiFi: " + DeviceAndNetworkUtils.isOnWIFI(this));

        long start = System.currentTimeMillis();
        int successCount = 0;
        int failCount = 0;

        for (Series series : seriesForImageDownload) {
            // The same key is used to store the bitmap below, so an image cached here is skipped
            // on a later pass.
            String key = ImageFetcher.createCacheKeyName(series.imageUrlBase(), series.id);

            // Cached series are skipped before the network check and count as neither success nor
            // failure.
            if (ImageFetcher.getInstance(this).getImagesDiskCache().containsKey(key)) {
                continue;
            }

            // WiFi is checked again for each series, so if it drops mid-pass the remaining series
            // are skipped without counting as failures.
            if (!DeviceAndNetworkUtils.isOnWIFI(this)) {
                continue;
            }
            Alog.addLogMessage(TAG, "downloadImages: image not in cache - series: "
                    + series.id
                    + " urlBase: " + series.imageUrlBase()
                    + " suffix: " + series.imageUrlSuffix()
                    + " url: " + series.imageURL()
            );
            // missing image somehow. Lets download it
            Bitmap bitmap = IOHelper.getRemoteImage(this, series.imageURL(), series.imageUrlBase(), series.imageUrlSuffix());

            // A null bitmap caches nothing, so the next pass tries that series again.
            if (bitmap != null) {
                Alog.addLogMessage(TAG, "downloadImages: image downloaded - series: "
                        + series.id
                        + " urlBase: " + series.imageUrlBase()
                        + " suffix: " + series.imageUrlSuffix()
                        + " url: " + series.imageURL()
                );
                // add to disk cache
                ImageFetcher.getInstance(this).addBitmapToDiskCache(key, bitmap);
                successCount++;
            } else {
                Alog.addLogMessage(TAG, "downloadImages: image missing - series: "
                        + series.id
                        + " urlBase: " + series.imageUrlBase()
                        + " suffix: " + series.imageUrlSuffix()
                        + " url: " + series.imageURL()
                );
                failCount++;
            }
        }

        // The counts cover only series that were actually fetched, not the cached or non-WiFi
        // skips.
        long end = System.currentTimeMillis();
        Alog.v(TAG, "downloadImages: finished. Downloaded: " + successCount + " failed: " + failCount + " time: " + (end-start) + "ms");
    }
}
