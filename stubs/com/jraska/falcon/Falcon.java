/*
 * A small working replacement for Falcon, the screenshot helper (the library is not served by a
 * registry): draws the activity's window into a bitmap and writes it to the file as PNG.
 */
package com.jraska.falcon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Falcon {

    private Falcon() {
    }

    public static void takeScreenshot(Activity activity, File toFile) {
        // Draws only the decor view, so dialogs over it are left out, unlike Falcon, which
        // captures all of the activity's windows.
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(toFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UnableToTakeScreenshotException(e);
        } finally {
            bitmap.recycle();
        }
    }

    public static class UnableToTakeScreenshotException extends RuntimeException {
        UnableToTakeScreenshotException(Throwable cause) {
            super(cause);
        }
    }
}
