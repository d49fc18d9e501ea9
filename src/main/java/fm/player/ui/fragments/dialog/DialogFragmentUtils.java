package fm.player.ui.fragments.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import fm.player.ui.BaseActivity;

/**
 * Helper class that shows a dialog fragment only while the hosting activity
 * is not paused.
 */
public class DialogFragmentUtils {

    /**
     * Activities that are not a BaseActivity always show the dialog. For a paused BaseActivity the
     * dialog is dropped, not queued.
     */
    public static void showDialog(DialogFragment fragment, String tag, FragmentActivity activity) {

        boolean showDialog = true;
        if (activity instanceof  BaseActivity) {
            showDialog = !((BaseActivity)activity).isActivityPaused();
        }

        if (showDialog) {
            fragment.show(activity.getSupportFragmentManager(), tag);
        }
    }
}
