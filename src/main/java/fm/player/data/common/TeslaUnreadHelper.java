/*
 * Writes an unread count for this app's main activity to a launcher's content provider.
 * clearTeslaUnreadData zeroes the count kept in preferences before pushing 0 to the icon.
 */
package fm.player.data.common;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

/**
 * Shows the count of new episodes on the launcher icon through the TeslaUnread plug-in's provider.
 * Without the plug-in installed the insert fails and is only logged.
 */
public class TeslaUnreadHelper {

    private static final String TAG = "TeslaUnreadHelper";

    private static final Uri UNREAD_COUNT_URI = Uri.parse("content://com.teslacoilsw.notifier/unread_count");

    public static void setTeslaUnreadCount(Context context, int count) {
        try {
            ContentValues values = new ContentValues();
            // The tag is this package name plus the main activity's class, which names the icon to
            // badge.
            values.put("tag", context.getPackageName() + "/fm.player.ui.MainActivity");
            values.put("count", count);
            context.getContentResolver().insert(UNREAD_COUNT_URI, values);
        } catch (Exception e) {
            Alog.v(TAG, "setTeslaUnreadCount failed: " + e.getMessage());
        }
    }

    /**
     * The app was opened: the stored count starts again from 0 and the icon shows none.
     */
    public static void clearTeslaUnreadData(Context context) {
        PrefUtils.setTeslaUnreadNewEpisodesCount(context, 0);
        setTeslaUnreadCount(context, 0);
    }
}
