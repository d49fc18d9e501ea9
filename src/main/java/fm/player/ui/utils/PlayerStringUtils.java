/*
 * Formats player values as display strings: playback times, sleep-timer durations in long and
 * short forms, a timer-to-progress step and a playback speed label. Unit labels come from string
 * resources, so the text follows the app's locale, while numbers are written with String.valueOf
 * or a US-locale format.
 */
package fm.player.ui.utils;

import android.content.Context;

import fm.player.R;

import java.util.Locale;

public class PlayerStringUtils {

    /**
     * Joins the current and total time with a slash, for example "1:05" and "42:10" give
     * "1:05/42:10".
     */
    public static String createConciseTime(String crtTime, String totalTime) {
        return crtTime + "/" + totalTime;
    }

    public static String createConciseTime(String crtTime) {
        return crtTime;
    }

    /**
     * Under a minute shows seconds, zero or negative gives an empty string, and a minute or more
     * rounds up, so 61 seconds gives "2" plus the medium minutes label.
     */
    public static String sleepTimeToString(Context activity, int sleepTimeSec) {
        if (sleepTimeSec < 60) {
            if (sleepTimeSec > 0) {
                return String.valueOf(sleepTimeSec) + " " + activity.getString(R.string.time_seconds_medium);
            } else {
                return "";
            }
        } else {
            int minutes = (int) Math.ceil((double) sleepTimeSec / 60);
            return String.valueOf(minutes) + " " + activity.getString(R.string.time_minutes_medium);
        }
    }


    /**
     * Same rounding as sleepTimeToString, but with the short labels and no space between the
     * number and the label.
     */
    public static String sleepRemainingTimeToString(Context activity, int sleepTimeSec) {
        if (sleepTimeSec < 60) {
            if (sleepTimeSec > 0) {
                return String.valueOf(sleepTimeSec) + activity.getString(R.string.time_seconds_short);
            } else {
                return "";
            }
        } else {
            int minutes = (int) Math.ceil((double) sleepTimeSec / 60);
            return String.valueOf(minutes) + activity.getString(R.string.time_minutes_short);
        }
    }

    /**
     * Appends the short minutes label to the number exactly as given, with no division by 60.
     */
    public static String createNotificationTime(Context context, int sleepTimeSec) {
        int minutes = sleepTimeSec;
        return String.valueOf(minutes) + context.getString(R.string.time_minutes_short);
    }

    /**
     * Whole minutes plus one, so 0 to 59 seconds gives 1 and 120 gives 3.
     */
    public static int sleepTimerToProgress(int sleepSec) {
        return (sleepSec / 60) + 1;
    }

    public static String speedToString(float speed) {
        // Locale.US fixes the decimal separator as a dot, which the ".0" check depends on; 1.0
        // gives "1x" and 1.5 gives "1.5x".
        String speedStr = String.format(Locale.US, "%.1f", speed);
        if (speedStr.endsWith(".0")) {
            speedStr = speedStr.replace(".0", "");
        }
        return speedStr + "x";
    }


}
