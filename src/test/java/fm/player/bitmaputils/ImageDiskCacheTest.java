/*
 * Checks the disk image cache together with the key names ImageFetcher builds. A key comes from an
 * address, or from the series id when the address gives none; the image is put into a
 * DiskLruImageCache, read back from a fresh instance over the same directory name, and removed
 * with clearCache. The bitmaps are solid 48×32 fills, so the size and a single pixel show that the
 * stored image came back. Colour checks allow 8 per channel.
 */
package fm.player.bitmaputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cover art that lists and players show comes from the disk cache under the key that ImageFetcher
 * makes from the image's address (or the series id when there is none): the keys must be ones the
 * cache takes, and an image put under one must come back after the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDiskCacheTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * A fixed size and a single colour let width, height and one pixel tell one stored image from
     * another.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void coverArtPutUnderItsKeyComesBackAfterARestart() {
        // this address hashes below zero, so its key starts with "-"
        String url = "http://127.0.0.1:9/images/series-42/cover";
        // Guards the test's premise: with a non-negative hash the key would not start with "-",
        // and that case would go untested.
        assertTrue(url.hashCode() < 0);
        String key = ImageFetcher.createCacheKeyName(url, "42");
        // With a null address the key is the series id itself, as "43" shows.
        String other = ImageFetcher.createCacheKeyName(null, "43");
        assertEquals("43", other);

        DiskLruImageCache cache = new DiskLruImageCache(mContext, "thumbs-test", 1024 * 1024);
        cache.put(key, solid(Color.rgb(200, 30, 30)));
        assertTrue(cache.containsKey(key));
        assertFalse(cache.containsKey(other));

        // A second instance on "thumbs-test" acts as the app started again, so key can be found
        // here through what the first instance wrote to disk.
        DiskLruImageCache again = new DiskLruImageCache(mContext, "thumbs-test", 1024 * 1024);
        Bitmap back = again.getBitmap(key);
        assertNotNull(back);
        assertEquals(48, back.getWidth());
        assertEquals(32, back.getHeight());
        int pixel = back.getPixel(10, 10);
        // A tolerance of 8 allows for small colour changes on the way through the disk.
        assertEquals(200, Color.red(pixel), 8);
        assertEquals(30, Color.green(pixel), 8);
        assertNull(again.getBitmap(other));

        again.clearCache();
        // A fresh instance, not again, shows that the clear reached the disk and not just the open
        // instance.
        assertFalse(new DiskLruImageCache(mContext, "thumbs-test", 1024 * 1024).containsKey(key));
    }

    @Test
    public void keysFallBackToTheSeriesIdAndKeepBigEpisodeImagesApart() {
        assertEquals("42", ImageFetcher.createCacheKeyName("", "42"));
        // A bare file name falls back to the series id as well, while a full address becomes the
        // decimal form of its hashCode.
        assertEquals("42", ImageFetcher.createCacheKeyName("missing-image.png", "42"));
        assertEquals(String.valueOf("http://a/b.png".hashCode()), ImageFetcher.createCacheKeyName("http://a/b.png", "42"));

        String small = ImageFetcher.createEpisodeImageCacheKeyName("http://127.0.0.1:9/e1.jpg");
        String big = ImageFetcher.createEpisodeImageCacheKeyName("http://127.0.0.1:9/e1.jpg", true);
        assertNotEquals(small, big);
        // An empty address gives no episode key at all.
        assertNull(ImageFetcher.createEpisodeImageCacheKeyName(""));

        // both kinds of key are taken by the cache
        DiskLruImageCache cache = new DiskLruImageCache(mContext, "episodes-test", 1024 * 1024);
        cache.put(small, solid(Color.BLUE));
        cache.put(big, solid(Color.GREEN));
        // Reading a pixel through each key shows that the two keys hold separate images and
        // neither overwrote the other.
        int smallPixel = cache.getBitmap(small).getPixel(1, 1);
        int bigPixel = cache.getBitmap(big).getPixel(1, 1);
        assertTrue(Color.blue(smallPixel) > 200 && Color.green(smallPixel) < 50);
        assertTrue(Color.green(bigPixel) > 200 && Color.blue(bigPixel) < 50);
    }
}
