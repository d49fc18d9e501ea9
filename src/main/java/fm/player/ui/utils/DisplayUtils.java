/*
 * Adds or clears the window's keep-screen-on flag, ignoring a null activity. Each enable needs a
 * matching disable, or the screen stays on for as long as that window is shown.
 */
package fm.player.ui.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while an activity is shown, e.g. the full-screen player.
 */
public class DisplayUtils {

    public static void enableKeepScreenOn(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void disableKeepScreenOn(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
