/*
 * Keeps one foreground notification for the download service. The first call creates a builder
 * whose tap intent opens the queued downloads screen. Later calls reuse that builder, change only
 * the title, text and progress, and call startForeground again under the same ID.
 */
package fm.player.downloads.downloadmanager;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import fm.player.R;
import fm.player.ui.MainActivity;

public class DownloadNotification {
    private static final int ONGOING_NOTIFICATION_ID = 12;

    private Intent notificationIntent;
    private NotificationCompat.Builder builder;
    private int currentProgress;

    public void showOngoingNotification(Service service, String title, String secondText, int progress) {
        // A repeat of the same positive progress is dropped even if the text changed; a progress
        // of 0 always updates.
        if (progress > 0 && currentProgress == progress) {
            return;
        }
        currentProgress = progress;
        if (notificationIntent == null) {
            notificationIntent = MainActivity.newIntentDownloadsQueued(service);
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, 0);
            builder = new NotificationCompat.Builder(service);
            builder.setColor(service.getResources().getColor(R.color.app_icon_color));
            builder.setSmallIcon(R.drawable.app_icon_notification_logo_new);
            builder.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setGroup("downloadnotification");
            }
        }
        builder.setContentTitle(title);
        builder.setTicker(title);
        builder.setContentText(secondText);
        // Max 100, so progress is a percentage.
        builder.setProgress(100, progress, false);

        service.startForeground(ONGOING_NOTIFICATION_ID, builder.build());
    }
}
