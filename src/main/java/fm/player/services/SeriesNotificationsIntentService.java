/*
 * Changes per-series notification settings on the worker thread, one request at a time. The
 * single-series action and the enable-all action both go through
 * SeriesUtils.setSeriesNotificationsOnThread once per series id. Disabling all instead writes the
 * setting directly with one provider update.
 */
package fm.player.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import fm.player.data.common.QueryHelper;
import fm.player.data.providers.ApiContract;
import fm.player.ui.utils.SeriesUtils;

import java.util.ArrayList;

public class SeriesNotificationsIntentService extends QueueIntentService {

    private static final String TAG = "SeriesNotificationsInte";

    private static final String ACTION_SET_NOTIFICATION = "ACTION_SET_NOTIFICATION";
    private static final String ACTION_SET_NOTIFICATIONS_FOR_ALL = "ACTION_SET_NOTIFICATIONS_FOR_ALL";

    private static final String EXTRAS_SERIES_ID = "EXTRAS_SERIES_ID";
    private static final String EXTRAS_NOTIFICATION_ON = "EXTRAS_NOTIFICATION_ON";

    public SeriesNotificationsIntentService() {
        super("SeriesNotificationsInte");
    }

    public static void setSeriesNotifications(Context context, String seriesId, boolean on) {
        Intent intent = new Intent(context, SeriesNotificationsIntentService.class);
        intent.setAction(ACTION_SET_NOTIFICATION);
        intent.putExtra(EXTRAS_SERIES_ID, seriesId);
        intent.putExtra(EXTRAS_NOTIFICATION_ON, on);
        context.startService(intent);
    }

    public static void setSeriesNotificationsForAllSubscribed(Context context, boolean on) {
        Intent intent = new Intent(context, SeriesNotificationsIntentService.class);
        intent.setAction(ACTION_SET_NOTIFICATIONS_FOR_ALL);
        intent.putExtra(EXTRAS_NOTIFICATION_ON, on);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_SET_NOTIFICATION.equals(intent.getAction())) {
            SeriesUtils.setSeriesNotificationsOnThread(this, intent.getStringExtra(EXTRAS_SERIES_ID), intent.getBooleanExtra(EXTRAS_NOTIFICATION_ON, false));
        }
        else if (intent != null && ACTION_SET_NOTIFICATIONS_FOR_ALL.equals(intent.getAction())) {
            boolean on = intent.getBooleanExtra(EXTRAS_NOTIFICATION_ON, false);
            if (!on) {
                // if setting to off, no need to iterate through all series
                ContentValues cv = new ContentValues();
                cv.put("series_settings_notifications_enabled", false);
                // The update has no selection, so it sets the flag to false in every series
                // settings row, subscribed or not. Episode, series and selection observers are
                // then notified so that views reflect the change.
                getApplicationContext().getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), cv, null, null);

                // update UI
                getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
            }
            else {
                // enable notifications for each subscribed series one by one
                ArrayList<String> seriesIds = QueryHelper.getSubscribedSeriesIds(this);
                // Only subscribed series are enabled, so unsubscribed series keep their current
                // setting. Unlike the off path, this path makes no notifyChange calls.
                for (String seriesId : seriesIds) {
                    SeriesUtils.setSeriesNotificationsOnThread(this, seriesId, on);
                }
            }
        }
    }
}
