/*
 * Wraps MaterialDialog. One method builds, shows and returns a blocking message dialog, and the
 * other closes it, so the caller must keep the returned dialog until the task ends.
 */
package fm.player.ui.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The "please wait" dialog shown while a task runs.
 */
public class DialogUtils {

    private static final String TAG = "DialogUtils";

    /**
     * Shows a dialog with the message and a spinning progress; it can't be cancelled, the task
     * that opened it dismisses it.
     */
    public static MaterialDialog showIndeterminateProgressDialog(Context context, String message) {
        // Not cancelable, so neither the back key nor a tap outside closes it; every ending of the
        // task, failure included, must call dismiss.
        return new MaterialDialog.Builder(context)
                .content(message)
                // f(): the indeterminate progress bar, under the short name the app's callers use
                .f()
                .cancelable(false)
                .show();
    }

    /**
     * Dismisses the dialog if it shows; a dialog whose activity is gone is left alone.
     */
    public static void dismiss(MaterialDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                fm.player.utils.Alog.e(TAG, "dismiss failed", e);
            }
        }
    }
}
