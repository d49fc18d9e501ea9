/*
 * Turns the filesystem playlist handler activity on or off at the package manager, which keeps
 * that state across app restarts. Because DONT_KILL_APP is passed, the running app is not stopped
 * when the change is applied, and either call can be repeated.
 */
package fm.player.premium;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import fm.player.channels.playlists.FilesystemPlaylistHandlerActivity;

public class FeaturesUtils {

    public static void setupFilesystemPlaylists(Context context, boolean enabled) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getApplicationContext(), FilesystemPlaylistHandlerActivity.class);
        pm.setComponentEnabledSetting(componentName,
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
