/*
 * Schedules and cancels a sleep alarm that fires PlaybackHelper's sleep PendingIntent, and mirrors
 * the timer in shared preferences: the absolute fire time under one key and an after-episode
 * boolean under another. Both starting a timer and choosing sleep after the episode cancel first,
 * so only one mode is stored at a time.
 */
package fm.player.playback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import fm.player.App;
import fm.player.utils.Alog;

import java.util.Date;

public class SleepTimerUtils {

    private static final String TAG = "SleepTimerUtils";

    public static final String SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE = "SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE";
    public static final String SLEEP_AFTER_CURRENT_EPISODE = "SLEEP_AFTER_CURRENT_EPISODE";

    /**
     * Cancels the alarm and removes both preference keys. Nothing is cleared if the AlarmManager
     * service is unavailable.
     */
    public static void cancelSleepTimer(Context context) {
        PendingIntent sleepIntent = PlaybackHelper.getSleepPendingIntent(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(sleepIntent);
            android.content.SharedPreferences prefs = App.getSharedPreferences(context);
            prefs.edit()
                    .remove(SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE)
                    .remove(SLEEP_AFTER_CURRENT_EPISODE)
                    .apply();
            Alog.addLogMessage(TAG, "cancelSleepTimer ");
        }
    }

    public static boolean isSleepAfterCurrentEpisode(Context context) {
        boolean isSleepAfterCurrentEpisode = App.getSharedPreferences(context).getBoolean(SLEEP_AFTER_CURRENT_EPISODE, false);
        return isSleepAfterCurrentEpisode;
    }

    /**
     * True whenever a positive fire time is stored. The value is not compared with the current
     * time, so it stays true after the alarm fires until something removes the key.
     */
    public static boolean isSleepTimerActive(Context context) {
        long sleepAfterTimeMillis = App.getSharedPreferences(context).getLong(SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE, 0);
        if (sleepAfterTimeMillis > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void sleepAfterCurrentEpisode(Context context) {
        // Cancelling first removes any timed alarm and its stored time, so only the after-episode
        // flag remains.
        cancelSleepTimer(context);
        App.getSharedPreferences(context).edit()
                .putBoolean(SLEEP_AFTER_CURRENT_EPISODE, true)
                .apply();
    }

    /**
     * sleepTimerValue is in seconds: 900 gives now plus 900000 ms. The multiplication is done in
     * int before widening, so values must stay below 2147484 seconds.
     */
    public static void startSleepTimer(Context context, int sleepTimerValue) {
        cancelSleepTimer(context);

        PendingIntent sleepIntent = PlaybackHelper.getSleepPendingIntent(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(sleepIntent);
            long sleepAtTimeInMillis = System.currentTimeMillis() + sleepTimerValue * 1000;

            // From KitKat on, set() may deliver late, so setExact is used to stop at the chosen
            // time.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, sleepAtTimeInMillis, sleepIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, sleepAtTimeInMillis, sleepIntent);
            }

            android.content.SharedPreferences prefs = App.getSharedPreferences(context);
            prefs.edit().putLong(SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE, sleepAtTimeInMillis).apply();
            Alog.addLogMessage(TAG, "startSleepTimer at: " + new Date(sleepAtTimeInMillis).toString());
        }
    }

}
