/*
 * Gives the downloads folder: the custom path from the settings, else the first podcasts folder
 * from DownloadUtils. The image methods only choose a url and a target size. All of them go
 * through downloadBitmap, which makes a blocking OkHttp call and decodes in two passes sized by
 * calculateInSampleSize. Any failure returns null rather than throwing, and because the calls
 * block, these methods must run off the main thread.
 */
package fm.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fm.player.R;
import fm.player.bitmaputils.Utils;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadUtils;

import java.io.File;
import java.util.List;

/**
 * The downloads folder, and images fetched over HTTP and decoded at the size they are shown.
 */
public class IOHelper {

    private static final String TAG = "IOHelper";

    /**
     * Pixel sizes used both in the sized image url and as decode targets.
     */
    private static final int IMAGE_SIZE_SMALL = 128;
    private static final int IMAGE_SIZE = 256;
    private static final int IMAGE_SIZE_BIG = 512;

    /**
     * The folder the user picked in the download settings, else the first available podcasts
     * folder of the app; null when there is none.
     */
    public static String getDownloadsFolderPath(Context context) {
        String customPath = Settings.getInstance(context).getDownloadsCustomPath();
        // A custom path is returned as stored, without checking that it exists.
        if (!TextUtils.isEmpty(customPath)) {
            return customPath;
        }
        List<File> folders = DownloadUtils.getDownloadPodcastsFolders(context);
        // The first non-null folder in DownloadUtils' order wins; null when all are null or the
        // list is empty.
        for (File folder : folders) {
            if (folder != null) {
                return folder.getPath();
            }
        }
        return null;
    }

    /**
     * Where downloaded episode files are stored.
     */
    public static String getDownloadEpisodesPath(Context context) {
        return getDownloadsFolderPath(context);
    }

    /**
     * Series art at the standard size: urlBase/SIZE.suffix when the image has a base, else the
     * image url through Utils.buildImageUrl.
     */
    public static Bitmap getRemoteImage(Context context, String imageUrl, String imageUrlBase, String imageSuffix) {
        // A resource flag lets some device configurations fetch 128-pixel images instead of 256.
        boolean smaller = context.getResources().getBoolean(R.bool.download_image_smaller_size);
        return getSizedImage(imageUrl, imageUrlBase, imageSuffix, smaller ? IMAGE_SIZE_SMALL : IMAGE_SIZE);
    }

    public static Bitmap getRemoteImageBig(Context context, String imageUrl, String imageUrlBase, String imageSuffix) {
        return getSizedImage(imageUrl, imageUrlBase, imageSuffix, IMAGE_SIZE_BIG);
    }

    private static Bitmap getSizedImage(String imageUrl, String imageUrlBase, String imageSuffix, int size) {
        String url;
        if (!TextUtils.isEmpty(imageUrlBase) && !TextUtils.isEmpty(imageSuffix)) {
            // With base B and suffix jpg at size 256 the url is "B/256.jpg". Both parts must be
            // present, or imageUrl is used instead.
            url = imageUrlBase + "/" + size + "." + imageSuffix;
        } else {
            url = Utils.buildImageUrl(imageUrl, false);
        }
        return downloadBitmap(url, size, size);
    }

    /**
     * The image at url as it is, only its spaces escaped.
     */
    public static Bitmap getRemoteImageOriginalNotModified(Context context, String imageUrl) {
        return downloadBitmap(Utils.buildImageUrl(imageUrl, true), IMAGE_SIZE_BIG, IMAGE_SIZE_BIG);
    }

    /**
     * An image from an episode's show notes, decoded no wider than the screen.
     */
    public static Bitmap getEpisodeDescriptionImage(Context context, String imageUrl) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The screen width serves as both bounds. For a 2000x3000 image on a 1080-pixel-wide
        // screen the halves are 1000x1500, which fails 1000 ≥ 1080, so the sample size is 1 and
        // the full image is decoded.
        return downloadBitmap(Utils.buildImageUrl(imageUrl, true), width, width);
    }

    private static Bitmap downloadBitmap(String url, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Request request = new Request.Builder().url(url).build();
            // execute blocks until the response arrives.
            Response response = OkHttpClientWrapper.getUniqueOkHttpClientNonControledServerInstance().newCall(request).execute();
            if (!response.isSuccessful()) {
                Alog.v(TAG, "image download failed: " + response.code() + " " + url);
                // The body is closed on failure so that the connection is released.
                response.body().close();
                return null;
            }
            // The whole body is read into memory once, and both decode passes below use the same
            // bytes.
            byte[] data = response.body().bytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the width and height into options, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // Returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Alog.v(TAG, "image download failed: " + url + " " + e.getMessage());
            return null;
        }
    }

    /**
     * The largest power of two that keeps both sides at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within both bounds keeps a sample size of 1, which means full size.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // For 2048x1536 with a 256x256 request, the halves are 1024x768. Size 1 passes and
            // becomes 2, and 2 passes (512, 384) and becomes 4. At 4 the test is 256 ≥ 256 and 192
            // ≥ 256, which fails, so the result is 4 and the decoded image is 512x384.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Crops the centre square of the bitmap and scales it to size x size.
     */
    public static Bitmap scaleBitmapToSquareShape(Bitmap bitmap, int size) {
        // For a 300x200 bitmap the side is 200, x is 50 and y is 0, so the middle of the wide side
        // is kept.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
        // Scaling is skipped when the crop already has the requested size.
        if (side == size) {
            return square;
        }
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /**
     * The url that url redirects to in the end; url itself when it does not redirect or the
     * request fails.
     */
    public static String getRedirectedUrl(String url) {
        try {
            // HEAD asks for headers only. OkHttp follows redirects, and response.request() is the
            // last request in that chain, so its url is the final one.
            Request request = new Request.Builder().url(url).head().build();
            Response response = OkHttpClientWrapper.getUniqueOkHttpClientNonControledServerInstance().newCall(request).execute();
            // The empty body is closed so that the connection is released.
            response.body().close();
            return response.request().urlString();
        } catch (Exception e) {
            Alog.v(TAG, "getRedirectedUrl failed: " + url + " " + e.getMessage());
            // On any failure the input url comes back unchanged, so callers cannot tell a failure
            // from a url that does not redirect.
            return url;
        }
    }
}
