/*
 * After the device finishes booting, schedules a one-time wakeup alarm that starts SyncService
 * with the synchronize action ten minutes later. It also reschedules the podcast-of-the-day
 * notification and saves a log line with the trigger time.
 */
package fm.player.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fm.player.sync.SyncService;
import fm.player.utils.Alog;
import fm.player.utils.NotificationsUtils;

import java.util.Date;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRAS_USER_CHANGED_SYNC", false);
            Intent alarmIntent = new Intent("fm.player.ACTION_SYNCHRONIZE_APP", null, context, SyncService.class);
            alarmIntent.putExtras(bundle);
            // FLAG_CANCEL_CURRENT drops any earlier matching pending intent, so the alarm carries
            // the extras built here.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // trigger sync 10 minutes after boot
            long time = System.currentTimeMillis() + 600000L;
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            NotificationsUtils.schedulePodcastOfTheDayNotification(context);
            addLogMessage(context,  "Boot completed. Trigger sync at " + new Date(time).toString());
        }
    }

    private void addLogMessage(Context context, final String message) {
        Alog.addLogMessage("Sync", message);
        // Saving right after adding writes the boot message to the stored log.
        Alog.saveLogs(context);
    }
}
