/*
 * Static bitmap and drawable helpers: copying, drawable-to-bitmap rendering, grayscale conversion,
 * embedded album art extraction, scaling, and color tinting. The extractArt overloads form a
 * chain. The two short ones create and release their own MediaMetadataRetriever around the
 * four-argument one, which does the two-pass decode with a sample size and turns any failure into
 * null. The tint helpers mutate drawables before filtering, so other users of the same resource
 * are not affected.
 */
package fm.player.ui.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;

import fm.player.R;
import fm.player.utils.Alog;
import fm.player.utils.IOHelper;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Copy ARGB_8888 bitmap
     */
    public static Bitmap copyBitmap(Bitmap source) {
        // Copying through an int array always yields ARGB_8888 whatever the source config, and
        // briefly needs width * height ints of extra memory.
        if (source == null) {
            return null;
        }
        int w = source.getWidth(), h = source.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[w*h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        newb.setPixels(pixels, 0, w, 0, 0, w, h);
        return newb;
    }

    /**
     * Needs a positive intrinsic width and height, since createBitmap rejects zero or less. It
     * also resets the drawable's own bounds to its intrinsic size.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Two passes onto one RGB_565 bitmap, so any source alpha is lost.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        // The fifth column adds 105 to red, green and blue, clamped at 255, which brightens the
        // image before the color is removed.
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        1, 0, 0, 0, 105,
                        0, 1, 0, 0, 105,
                        0, 0, 1, 0, 105,
                        0, 0, 0, 1, 0
                });
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        // setSaturation replaces the whole matrix, dropping the +105 offset, and the brightened
        // bitmap is redrawn onto itself with zero saturation.
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmpGrayscale, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * One pass with zero saturation into RGB_565, without the brightening step of toGrayscale.
     */
    public static Bitmap toGrayscaleOld(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public static Bitmap extractArt(Context context, String file){
        return extractArt(context, file, false);
    }

    /**
     * This overload owns the retriever it creates and releases it after extraction, whatever the
     * result.
     */
    public static Bitmap extractArt(Context context, String file, boolean thumbnail){
        // open an audio file and create a MetaReader
        MediaMetadataRetriever retreiver = new MediaMetadataRetriever();

        Bitmap result = extractArt(context, file, thumbnail, retreiver);

        // clear the MediaMetadataRetriever; release() declares IOException from API 29 on
        try {
            retreiver.release();
        } catch (java.io.IOException e) {
            Alog.e("ImageUtils", "release retriever", e);
        }

        return result;
    }

    /**
     * The caller owns the retriever and must release it; this lets one instance serve several
     * calls.
     */
    public static Bitmap extractArt(Context context, String file, boolean thumbnail, MediaMetadataRetriever retreiver){
        Bitmap bitmap = null;
        try {
            long time = System.currentTimeMillis();
            retreiver.setDataSource(context, Uri.parse(file));
            // get the raw data for the embedded album art
            byte[] rawArt = retreiver.getEmbeddedPicture();
            // if there is album art, then create a Bitmap
            if (rawArt != null) {
                BitmapFactory.Options ba = new BitmapFactory.Options();
                // The first decode only reads the image dimensions, so inSampleSize can be chosen
                // before the pixels are allocated.
                ba.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, ba);
                Resources resources = context.getResources();
                final boolean smallerSize = resources.getBoolean(R.bool.download_image_smaller_size);
                // Target edge is 128 or 256 from the resource flag, and a thumbnail request
                // overrides either with 512.
                int size = smallerSize ? 128 : 256;
                if (thumbnail){
                    size = 512;
                }
                ba.inSampleSize = IOHelper.calculateInSampleSize(ba, size, size);
                ba.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, ba);
            }
            // The logged time covers the data source setup and both decodes.
            Alog.v(TAG, "extractArt: success: " + (bitmap != null) + " time: " + (System.currentTimeMillis() - time));
        } catch (Exception e) {
            Alog.w(TAG, "extract Art error" + e.getMessage());
            bitmap = null;
        } catch (OutOfMemoryError e) {
            Alog.w(TAG, "extract Art error" + e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }

    public static Drawable scaleDrawable(Resources resources, Drawable drawable, float ratio){
        Bitmap b = ((BitmapDrawable)drawable).getBitmap();

        int width = b.getWidth();
        int height = b.getHeight();

        // The new size is truncated by the int casts: 101 x 61 at ratio 0.5 becomes 50 x 30. Only
        // BitmapDrawable input works, because of the cast above.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, (int)(width*ratio), (int)(height*ratio), true);

        BitmapDrawable drawableScaled = new BitmapDrawable(resources, bitmapResized);
        drawableScaled.setGravity(Gravity.CENTER);
        return drawableScaled;
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, Drawable drawable) {
        Drawable copyDrawable = drawable;
        // Below Lollipop the drawable is replaced by a mutated DrawableCompat.wrap result. From Lollipop on, the
        // passed drawable itself gets the new bounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            copyDrawable = DrawableCompat.wrap(copyDrawable).mutate();
        }
        // The bitmap takes the drawable's intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(copyDrawable.getIntrinsicWidth(),
                copyDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        copyDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        copyDrawable.draw(canvas);

        return bitmap;
    }

    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        return getBitmapFromVectorDrawable(context, VectorDrawableCompat.create(
                context.getResources(), drawableId, context.getTheme()));
    }

    public static Drawable getColoredVectorDrawable(Context context, int drawableId, int color) {
        Drawable drawable = VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme());
        // Multiplying by color with nothing added turns white areas into the color and black areas
        // stay black; the filter leaves alpha alone, so the color's alpha is applied separately
        // below.
        LightingColorFilter lf = new LightingColorFilter(color, 0);
        drawable.mutate().setColorFilter(lf);
        drawable.setAlpha(Color.alpha(color));
        return drawable;
    }

    public static Drawable getColoredDrawable(Context context, int drawableId, int color) {
        // mutate gives this drawable its own state, so the filter and alpha do not reach other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableId);
        LightingColorFilter lf = new LightingColorFilter(color, 0);
        drawable.mutate().setColorFilter(lf);
        drawable.setAlpha(Color.alpha(color));
        return drawable;
    }

    /**
     * Changes the passed drawable in place and returns that same instance.
     */
    public static Drawable getColoredDrawable(Drawable drawable, int color) {
        LightingColorFilter lf = new LightingColorFilter(color, 0);
        drawable.mutate().setColorFilter(lf);
        drawable.setAlpha(Color.alpha(color));
        return drawable;
    }

    /**
     * Uses a tint list rather than a color filter and skips null entries, such as the empty sides
     * of a compound drawable array.
     */
    public static void tintCompoundDrawables(Drawable[] drawables, int color) {
        ColorStateList tint = ColorStateList.valueOf(color);
        for (Drawable drawable : drawables){
            if (drawable != null) {
                DrawableCompat.setTintList(drawable, tint);
                drawable.setAlpha(Color.alpha(color));
            }
        }
    }

}
