/*
 * Builds share links that carry a time parameter and reads that parameter back as seconds.
 */
package fm.player.ui.utils;

import android.net.Uri;

/**
 * The time parameter "t" of shared episode links, in seconds.
 */
public class UrlUtils {

    public static String appendParamToUrl(String url, String name, int value) {
        // The value is encoded and appended, and an existing parameter of the same name is kept.
        // Appending "t" twice gives two "t" entries.
        return Uri.parse(url).buildUpon().appendQueryParameter(name, String.valueOf(value)).build().toString();
    }

    /**
     * The seconds that the parameter gives; -1 when it is not a whole number.
     */
    public static int parseTimeParamToSeconds(String time) {
        try {
            // trim lets " 90 " give 90. Text such as "1m30s" or "" gives -1. time must not be
            // null, because trim is called on it directly.
            return Integer.parseInt(time.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
