/*
 * Handles touches on text links the way LinkMovementMethod does, but any exception from that
 * handling is caught and logged under the class tag; one lazily created instance is shared by all
 * callers.
 */
package fm.player.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens links in show notes and descriptions like LinkMovementMethod, but a link that no app
 * can open (or that fails to open) is only logged instead of crashing the screen.
 */
public class MovementCheck extends LinkMovementMethod {

    private static final String TAG = "MovementCheck";

    private static MovementCheck sInstance;

    public static MovementCheck getInstance() {
        if (sInstance == null) {
            sInstance = new MovementCheck();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            Alog.e(TAG, "could not open link", e);
            // True tells the view the touch was consumed, so the failed tap is not passed on.
            return true;
        }
    }
}
