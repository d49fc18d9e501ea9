/*
 * Saves screenshots of the app's screens as image files in a folder on external storage.
 * takeScreenshot renders a window's decor view through its drawing cache and writes a JPEG,
 * dropping the screenshot if the file cannot be written. takeScreenshotForPlayStore has Falcon
 * capture an activity as a PNG. It stores the PNG in a subfolder named by the locale argument and
 * prefixes the file name with the device's locale.
 */
package fm.player.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.Window;

import com.jraska.falcon.Falcon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenshotsUtils {

    private static String TAG = ScreenshotsUtils.class.getSimpleName();

    public static void takeScreenshot(Window window, String name) {

        File outputDir = new File(Environment.getExternalStorageDirectory(), "PlayerFMScreenshots");
        // mkdirs also creates missing parents; if it fails, opening the stream below throws
        // FileNotFoundException, which is caught.
        if (!outputDir.exists() || !outputDir.isDirectory()) {
            outputDir.mkdirs();
        }

        View v1 = window.getDecorView();
        // The cache is enabled only around the read so the view renders into it, then turned off
        // again.
        v1.setDrawingCacheEnabled(true);
        Bitmap bmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        File path = new File(outputDir, name + ".jpg");
        OutputStream outStream = null;

        try {

            outStream = new FileOutputStream(path);
            // 100 is the highest JPEG quality setting.
            bmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();

        } catch (FileNotFoundException e) {
            // screenshot is skipped silently
        } catch (IOException e) {
            // screenshot is skipped silently
        } finally {
            // Closing in finally releases the file even when compress or flush throw.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
                // ignore close failure
            }
        }
    }

    public static void takeScreenshotForPlayStore(Activity activity, String name, String locale) {
        File outputDir = new File(Environment.getExternalStorageDirectory(), "PlayerFMScreenshots");
        if (!outputDir.exists() || !outputDir.isDirectory()) {
            outputDir.mkdirs();
        }

        File playStoreFolder = new File(outputDir, locale);

        // The subfolder name comes from the locale argument, not from the device locale read
        // below.
        if (!playStoreFolder.exists() || !playStoreFolder.isDirectory()) {
            playStoreFolder.mkdirs();
        }

        String deviceLocale = activity.getResources().getConfiguration().locale.toString();
        // For example "en_US" becomes "en-US".
        deviceLocale = deviceLocale.replace("_","-");

        // Java's Locale reports Indonesian with the older code "in"; only the exact string "in" is
        // mapped, so "in-ID" stays as is.
        if("in".equals(deviceLocale)) {
            deviceLocale = "id";
        }

        Alog.v(TAG, "deviceLocale: " + deviceLocale);

        Alog.v(TAG, "output: " + name + " " + deviceLocale);

        // For example a device locale "en-US" and name "home" give "en-US_home.png".
        File output = new File(playStoreFolder, deviceLocale + "_" + name + ".png");

        Falcon.takeScreenshot(activity , output);
    }
}
