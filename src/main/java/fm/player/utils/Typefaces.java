/*
 * Loads fonts from assets into one map keyed by asset path and synchronized on the map, so each
 * font is created once and shared.
 */
package fm.player.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from the app's assets, each loaded once and kept.
 */
public class Typefaces {

    private static final String TAG = "Typefaces";

    private static final HashMap<String, Typeface> sCache = new HashMap<>();

    /**
     * The font at assetPath under assets, or null when it can't be loaded.
     */
    public static Typeface get(Context context, String assetPath) {
        synchronized (sCache) {
            Typeface typeface = sCache.get(assetPath);
            if (typeface == null) {
                // A failed load is only logged and not cached, so every later call for that path
                // tries again.
                try {
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
                    sCache.put(assetPath, typeface);
                } catch (Exception e) {
                    Alog.e(TAG, "Could not load font " + assetPath, e);
                }
            }
            return typeface;
        }
    }
}
