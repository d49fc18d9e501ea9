/*
 * Builds the intents that send add and remove requests for a single episode to
 * ManualDownloadsIntentService, and supplies the two channel ids under which that service records
 * those requests as selections.
 */
package fm.player.downloads.manual;

import android.content.Context;
import android.content.Intent;

import fm.player.App;
import fm.player.R;
import fm.player.utils.DeviceAndNetworkUtils;

public class ManualDownloadsHelper {

    public static Intent addManualDownloadIntent(Context context, String episodeId, String view, String seriesId){

        // Being offline only shows a warning toast; the intent is still built and returned, so the
        // request goes ahead either way.
        if(!DeviceAndNetworkUtils.isOnline(context)) {
            App app = App.getApp();
            app.showToast(context.getString(R.string.manual_download_offline_warning));
        }

        Intent intent = new Intent(context, ManualDownloadsIntentService.class);
        intent.setAction(ManualDownloadsIntentService.ACTION_ADD_MANUAL_DOWNLOAD);
        // These extra keys must match the keys that ManualDownloadsIntentService reads in
        // onHandleIntent.
        intent.putExtra("fm.player.EXTRAS_EPISODE_ID", episodeId);
        intent.putExtra("fm.player.EXTRAS_SERIES_ID", seriesId);
        intent.putExtra("EXTRAS_VIEW", view);
        return intent;
    }

    public static Intent removeManualDownloadIntent(Context context, String episodeId, String view, String seriesId){

        Intent intent = new Intent(context, ManualDownloadsIntentService.class);
        intent.setAction(ManualDownloadsIntentService.ACTION_REMOVE_MANUAL_DOWNLOAD);
        intent.putExtra("fm.player.EXTRAS_EPISODE_ID", episodeId);
        intent.putExtra("fm.player.EXTRAS_SERIES_ID", seriesId);
        intent.putExtra("EXTRAS_VIEW", view);
        return intent;
    }

    /**
     * Channel id for selections that mark an episode for manual download.
     */
    public static String getManualDownloadChannelId() {
        return "-4";
    }

    /**
     * Channel id for selections that mark an episode for manual deletion.
     */
    public static String getManualDeleteChannelId() {
        return "-5";
    }
}
