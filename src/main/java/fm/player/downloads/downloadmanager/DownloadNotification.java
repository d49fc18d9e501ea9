package fm.player.downloads.downloadmanager;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.af;

import fm.player.R;
import fm.player.ui.MainActivity;

public class DownloadNotification {
    private static final int ONGOING_NOTIFICATION_ID = 12;

    private Intent notificationIntent;
    private af.d builder;
    private int currentProgress;

    public void showOngoingNotification(Service service, String title, String secondText, int progress) {
        // Repeats of the same positive progress are skipped. Progress 0 is always redrawn.
        if (progress > 0 && currentProgress == progress) {
            return;
        }
        currentProgress = progress;
        // The builder and intent are made once and reused for every update.
        if (notificationIntent == null) {
            notificationIntent = MainActivity.newIntentDownloadsQueued(service);
            PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent, 0);
            builder = new af.d(service);
            builder.z = service.getResources().getColor(R.color.app_icon_color);
            builder.a(R.drawable.app_icon_notification_logo_new);
            builder.d = pendingIntent;
            if (Build.VERSION.SDK_INT >= 21) {
                builder.s = "downloadnotification";
            }
        }
        builder.a(title);
        builder.c(title);
        builder.b(secondText);
        builder.p = 100;
        builder.q = progress;
        builder.r_2 = false;

        // The fixed id makes every call replace the same foreground notification instead of adding
        // one.
        service.startForeground(ONGOING_NOTIFICATION_ID, builder.a());
    }
}
