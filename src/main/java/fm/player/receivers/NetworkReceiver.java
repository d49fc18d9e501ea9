/*
 * Debounces connectivity broadcasts. Each one replaces any pending delayed alarm with a new one 30
 * to 89 seconds out, logs network details, refreshes ImageFetcher's network info and posts a
 * NetworkStateChangedEvent. When that alarm fires, DelayedNetworkReceiver uploads pending batches
 * and then either runs a full sync or requests episode downloads.
 */
package fm.player.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ServiceHelper;

import java.util.Date;
import java.util.Random;

public class NetworkReceiver extends BroadcastReceiver {
    
    private static final String TAG = "NetworkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Alog.v(TAG, "onReceive: ");
        Intent serviceIntent = new Intent();
        serviceIntent.setAction(DelayedNetworkReceiver.ACTION);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending broadcast for this
        // action, so a burst of network events leaves only the last alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Random rand = new Random();
        // nextInt(60) yields 0 to 59, so the delay ranges from 30 to 89 seconds; for example, 12
        // gives 42 s.
        int delay = rand.nextInt(60) + 30;
        long time = System.currentTimeMillis() + delay * 1000;
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        
        Alog.addLogMessage(TAG,  "NetworkLog" + " Network event received." +
                "Cancel previous and start new delayed network event. " +
                "Delay: " + delay + "sec, download at: " + new Date(time).toString());
        Alog.addLogMessage(TAG,  DeviceAndNetworkUtils.getNetworkInfo(TAG, context));
        
        Alog.saveLogs(context);

        ImageFetcher.updateNetworkInfo(context);

        EventBus.getDefault().post(new Events.NetworkStateChangedEvent());
    }

    /**
     * Handles the alarm broadcast scheduled above. The batch upload and the sync check run only
     * when canRunNetworkOperation returns true, while episode downloads are requested in either
     * branch.
     */
    public static class DelayedNetworkReceiver extends BroadcastReceiver {
        public static final String ACTION = "fm.player.DELAYED_NETWORK_ACTION";

        @Override
        public void onReceive(Context context, Intent intent) {
            ServiceHelper serviceHelper = ServiceHelper.getInstance(context.getApplicationContext());
            if (DeviceAndNetworkUtils.canRunNetworkOperation(context.getApplicationContext(),false)) {
                serviceHelper.uploadBatch();

                Alog.addLogMessage("DelayedNetworkReceiver", "canRunNetworkOperation");
                final long updateInterval = Settings.getInstance(context).getUpdateInterval();
                long lastUpdate = App.getSharedPreferences(context).getLong("PREF_LAST_SYNC_TIME", 0);
                final long nowTime = System.currentTimeMillis();
                // Check if automatic update has not been disabled
                if (Settings.getInstance(context).getAutoUpdate() != 0 && updateInterval > 0 && updateInterval < nowTime - lastUpdate) {
                    Alog.addLogMessage("DelayedNetworkReceiver", "Interval passed since last update so update now.");
                    serviceHelper.synchronizeApp(false);
                } else {
                    serviceHelper.downloadEpisodes("DelayedNetworkReceiver  CanRunNetworkOperation is true");
                }
            } else {
                serviceHelper.downloadEpisodes("DelayedNetworkReceiver. canRunNetworkOperation is false");
                Alog.addLogMessage("DelayedNetworkReceiver", "offline");
            }
            Alog.saveLogs(context);
        }
    }
}
