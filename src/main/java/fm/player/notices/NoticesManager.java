/*
 * Shows notices either as Android system notifications or as EventBus events for a layout to
 * display, and records notice ids in a private preference file named after the app package plus
 * "_notices". showNotice picks the route from isNotification, and only the notification route
 * writes to preferences.
 */
package fm.player.notices;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.eventsbus.Events;

/**
 * Manager to display two types of messages to users
 * 1. Notifications - system notifications, identified by the notice id
 * 2. Inlayout - posted as an event to be displayed inside a layout
 */
public class NoticesManager {

    private SharedPreferences mPreferences;

    private Context mContext;

    public NoticesManager(Context context) {
        mContext = context;

        // Stores notices the user has dismissed or was shown
        mPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_notices", Context.MODE_PRIVATE);
    }

    public void checkNotices() {

    }

    private void showNotice(Notice notice) {
        if (notice.isNotification) {

            Notification notification = createNotification(notice, mContext);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
            // The tag is the title and the id is the notice id, so posting again with the same
            // pair replaces the earlier notification instead of adding a second one.
            notificationManager.notify(notice.title, notice.id, notification);

            mPreferences.edit().putInt(String.valueOf(notice.id), notice.id).apply();

        } else {
            EventBus.getDefault().post(new Events.DisplayInLayoutNoticeEvent(notice));
        }
    }

    private static Notification createNotification(Notice notice, Context context) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(notice.title);
        builder.setContentText(notice.content);
        builder.setColor(context.getResources().getColor(R.color.app_icon_color));
        builder.setSmallIcon(R.drawable.app_icon_notification_logo_new);

        // BigTextStyle lets the expanded notification show the whole content, while setContentText
        // above is what the collapsed view shows.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notice.content));

        Notification notification = builder.build();

        return notification;
    }

    public void saveNoticeDismissed(int id) {
        // The key is the id as a decimal string, so id 7 is stored as "7" -> 7, the same entry
        // that showNotice writes.
        mPreferences.edit().putInt(String.valueOf(id), id).apply();
    }

}
