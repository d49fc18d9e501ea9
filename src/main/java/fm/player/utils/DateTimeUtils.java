/*
 * Converts durations and timestamps between seconds, milliseconds, minutes and clock text, and
 * turns them into localized labels built from Android string and plural resources. Most methods
 * take a string from data, parse it with NumberUtils, pick a unit or band by comparing against
 * fixed thresholds, then fill a resource template through Phrase. The series methods combine a
 * rounded minute count with a release-interval band, and the time-ago methods compare a seconds
 * timestamp against the current clock. No state is kept between calls; each method reads only its
 * arguments, the resources and the clock.
 */
package fm.player.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.squareup.phrase.Phrase;

import fm.player.R;

public class DateTimeUtils {
    /**
     * Millisecond lengths, used as band edges by the time-ago methods; YEAR counts 366 days, so
     * 365 days of age still reports in weeks.
     */
    private static final long HOUR = 60 * 60 * 1000;
    public static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    private static final long YEAR = 366 * DAY;

    private static final long MINUTE_SEC = 60;
    private static final long HOUR_SEC = 60 * MINUTE_SEC;
    private static final long DAY_SEC = 24 * HOUR_SEC;
    private static final long WEEK_SEC = 7 * DAY_SEC;
    private static final long YEAR_SEC = 366 * DAY_SEC;

    public static int hoursToSeconds(int hours) {
        return hours * 60 * 60;
    }

    public static int minutesToSeconds(int minutes) {
        return minutes * 60;
    }

    /**
     * Zero or negative input gives 0; positive values truncate, so 1999 ms gives 1.
     */
    public static int millisecondsToSeconds(int milliseconds) {
        if(milliseconds > 0) {
            return milliseconds / 1000;
        } else {
            return 0;
        }
    }

    /**
     * The product is int, so it stays in range only for inputs up to 2,147,483 seconds.
     */
    public static int secondsToMilliseconds(int seconds) {
        return seconds * 1000;
    }

    /**
     * Picks the largest unit whose truncated count is nonzero and returns {count, short unit
     * label}; 90000 s gives {"1", days}, and 3599 s gives {"59", minutes}.
     */
    public static String[] secondsToInterval(Context context, int seconds) {
        String[] result = new String[2];
        int d = seconds / 60 / 60 / 24;
        if (d > 0) {
            result[0] = String.valueOf(d);
            result[1] = context.getString(R.string.time_days_short);
            return result;
        }

        int h = seconds / 60 / 60;
        if (h > 0) {
            result[0] = String.valueOf(h);
            result[1] = context.getString(R.string.time_hours_short);
            return result;
        }

        int m = seconds / 60;
        if (m > 0) {
            result[0] = String.valueOf(m);
            result[1] = context.getString(R.string.time_minutes_short);
            return result;
        }

        result[0] = String.valueOf(seconds);
        result[1] = context.getString(R.string.time_seconds_short);

        return result;
    }

    /**
     * Only minutes or seconds are used, so 7200 s gives {"120", minutes}; under a minute the raw
     * seconds are returned.
     */
    public static String[] secondsToDuration(Context context, int seconds) {
        String[] result = new String[2];
        int m = seconds / 60;
        if (m > 0) {
            result[0] = String.valueOf(m);
            result[1] = context.getString(R.string.time_minutes_short);
            return result;
        }
        result[0] = String.valueOf(seconds);
        result[1] = context.getString(R.string.time_seconds_short);

        return result;
    }

    /**
     * Returns the minute count filled into the plural template, or an empty string when the input
     * is under 60 seconds.
     */
    public static String secondsToDurationTextLong(Context context, int seconds, boolean showAsLessThanMinute) {
        String duration = "";

        int m = seconds / 60;
        if (m > 0) {
            duration = Phrase.from(context.getResources().getQuantityString(R.plurals.duration_minutes, m)).
                    put("value", m).
                    format().
                    toString();
        }

        return duration;
    }

    /**
     * All three counts are truncated from the same input, and the first band that passes wins.
     */
    public static String secondsToDurationMinutesHoursDays(Context context, int seconds) {
        String duration = "";

        int days = seconds / 60 / 60 / 24;
        int hours = seconds / 60 / 60;
        int minutes = seconds / 60;

        // show only days if > 6 days
        if (days > 6) {
            duration = Phrase.from(context.getResources().getQuantityString(R.plurals.duration_days, days)).
                    put("value", days).
                    format().
                    toString();
            return duration;
        }

        // show hours if > 2 hours, otherwise minutes
        if (hours > 2) {
            duration = Phrase.from(context.getResources().getQuantityString(R.plurals.duration_hours, hours)).
                    put("value", hours).
                    format().
                    toString();
            return duration;
        }

        if (minutes > 0) {
            duration = Phrase.from(context.getResources().getQuantityString(R.plurals.duration_minutes, minutes)).
                    put("value", minutes).
                    format().
                    toString();
            return duration;
        }

        // Under 60 seconds no band matches and the empty string is returned.
        return duration;
    }

    /**
     * Rounds up only when the leftover seconds exceed 1, so 121 s gives 2 minutes while 122 s
     * gives 3.
     */
    private static int secondsToMinutes(long seconds, boolean roundUp) {
        int minutes = (int) (seconds / 60);
        if (roundUp) {
            if ((int) (seconds % 60) > 1) {
                minutes = minutes + 1;
            }
        }
        return minutes;
    }

    /**
     * A null string is treated as 0 seconds; a zero minute count, which covers input up to 1
     * second with roundUp, shows the mdash string instead of "0".
     */
    public static String secondsToDurationText(Context context, String secondsString, boolean roundUp) {
        long seconds = 0;
        if (secondsString != null) {
            seconds = NumberUtils.parseLong(secondsString);
        }

        int duration = secondsToMinutes(seconds, roundUp);
        if (duration == 0) {
            return context.getResources().getString(R.string.mdash);
        } else {
            return duration + context.getString(R.string.time_minutes_short);
        }
    }

    /**
     * Builds one label from a duration and a release interval, each given as a string of seconds,
     * falling back to whichever half is usable.
     */
    public static String getSeriesDurationAndReleaseInterval(Context context, String durationString, String intervalString) {
        long seconds = 0;
        if (durationString != null) {
            seconds = NumberUtils.parseLong(durationString);
        }

        // Rounds up the same way as secondsToDurationText, so both paths show the same minute
        // count for one input.
        int duration = secondsToMinutes(seconds, true);
        // Without a duration only the interval label is returned, which is null for an empty or
        // unparsable interval.
        if (duration == 0) {
            return getSeriesReleaseInterval(intervalString, context.getResources());
        }

        // Without an interval the plain rounded minute text is returned.
        if (TextUtils.isEmpty(intervalString)) {
            return secondsToDurationText(context, durationString, true);
        }

        float intervalSeconds;
        try {
            intervalSeconds = Float.valueOf(intervalString);
        } catch (NumberFormatException e) {
            // A non-numeric interval gives null even though a duration is known.
            return null;
        }

        // interval is in seconds
        double interval = intervalSeconds;
        Resources resources = context.getResources();
        String text;
        // Same band edges as getSeriesReleaseInterval, but each template also takes the minute
        // count through its time key; an interval of 86400 s is under 129600 and picks the daily
        // template.
        if (interval < 43200.0) {
            text = resources.getString(R.string.time_and_interval_every_few_hours);
        } else if (interval < 129600.0) {
            text = resources.getString(R.string.time_and_interval_daily);
        } else if (interval < 432000.0) {
            text = resources.getString(R.string.time_and_interval_every_few_days);
        } else if (interval < 684000.0) {
            text = resources.getString(R.string.time_and_interval_weekly);
        } else if (interval < 1368000.0) {
            text = resources.getString(R.string.time_and_interval_fortnightly);
        } else if (interval < 2880000.0) {
            text = resources.getString(R.string.time_and_interval_monthly);
        } else {
            text = resources.getString(R.string.time_and_interval_every_few_months);
        }

        return Phrase.from(text).
                put("time", duration).
                format().
                toString();
    }

    /**
     * Maps a seconds interval to a band label by testing upper edges in ascending order, so the
     * first edge the value is below decides; empty or non-numeric input gives null.
     */
    public static String getSeriesReleaseInterval(String intervalString, Resources resources) {
        if (TextUtils.isEmpty(intervalString)) {
            return null;
        }

        float intervalSeconds;
        try {
            // Parsing as float accepts fractional text such as "86400.5".
            intervalSeconds = Float.valueOf(intervalString);
        } catch (NumberFormatException e) {
            return null;
        }

        // interval is in seconds
        double interval = intervalSeconds;
        if (interval < 43200.0) {
            return resources.getString(R.string.interval_every_few_hours);
        }
        if (interval < 129600.0) {
            return resources.getString(R.string.interval_daily);
        }
        if (interval < 432000.0) {
            return resources.getString(R.string.interval_every_few_days);
        }
        if (interval < 684000.0) {
            return resources.getString(R.string.interval_weekly);
        }
        if (interval < 1368000.0) {
            return resources.getString(R.string.interval_fortnightly);
        }
        if (interval < 2880000.0) {
            return resources.getString(R.string.interval_monthly);
        }
        // Anything at or above 2880000 s, including infinity, lands here.
        return resources.getString(R.string.interval_every_few_months);
    }

    /**
     * Same rounding rule as secondsToMinutes, but parsed with parseInt and returned as text; "150"
     * with roundUp gives "3".
     */
    public static String secondsToMinutesString(String seconds, boolean roundUp) {
        int d = NumberUtils.parseInt(seconds);
        int m = d / 60;
        if (roundUp) {
            if (d % 60 > 1) {
                m = m + 1;
            }
        }
        return String.valueOf(m);
    }

    /**
     * Pads values 0 to 9 with a leading zero, so 7 gives "07" and 42 gives "42".
     */
    public static String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Two colon-separated parts are read as minutes and seconds, otherwise the first three as
     * hours, minutes and seconds; "02:30" gives 150 and "1:02:03" gives 3723.
     */
    public static Integer hmsToSeconds(String hmsText) {
        if(TextUtils.isEmpty(hmsText)) {
            return null;
        }
        String[] splitted = hmsText.split(":");
        if(splitted.length == 2) {
            int minutes = NumberUtils.parseInt(splitted[0]);
            int seconds = NumberUtils.parseInt(splitted[1]);
            return minutes * 60 + seconds;
        } else {
            int hours = NumberUtils.parseInt(splitted[0]);
            int minutes = NumberUtils.parseInt(splitted[1]);
            int seconds = NumberUtils.parseInt(splitted[2]);
            return hours * 60 * 60 + minutes * 60 + seconds;
        }

    }

    /**
     * Produces the shapes hmsToSeconds reads: 150 gives "02:30", and 3723 gives "01:02:03" because
     * the hour part appears only when it is nonzero.
     */
    public static String secondsToHms(Integer seconds) {
        if(seconds == null) {
            return "";
        }
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 60;
        if(hour == 0) {
            return twoDigitString(minute)+":"+twoDigitString(second);
        } else {
            return twoDigitString(hour)+":"+twoDigitString(minute)+":"+twoDigitString(second);
        }
    }

    /**
     * Accepts a millisecond timestamp and scales it to the seconds form the private overload
     * expects.
     */
    public static String getTimeAgoMilliseconds(Context context, String timestamp) {
        long timestampLong = 0;
        if(timestamp != null) {
            timestampLong = NumberUtils.parseLong(timestamp);
        }
        return getTimeAgo(context, timestampLong / 1000);
    }

    /**
     * Accepts a timestamp in seconds; null becomes 0, which yields an empty string.
     */
    public static String getTimeAgo(Context context, String timestamp) {
        long timestampLong = 0;
        if(timestamp != null) {
            timestampLong = NumberUtils.parseLong(timestamp);
        }
        return getTimeAgo(context, timestampLong);
    }

    /**
     * Age is now minus the timestamp in ms; a timestamp ahead of the clock gives a negative diff,
     * which lands in the minutes band with a value at or below zero.
     */
    private static String getTimeAgo(Context context, long timestamp) {
        String time = "";

        if (timestamp != 0) {
            long now = System.currentTimeMillis();

            long diff = now - (timestamp * 1000);
            int value = 0;

            // Each band divides by its own unit and truncates, so an age of 90 minutes reports 1
            // hour and 13 days reports 1 week.
            if (diff < HOUR) { // less than 60 minutes
                value = (int) (diff / (60 * 1000));
                // The plural form is chosen by the same truncated value that is later inserted.
                time = context.getResources().getQuantityString(R.plurals.time_ago_minutes, value);
            } else if (diff < DAY) { // less than 24 hours
                value = (int) (diff / HOUR);
                time = context.getResources().getQuantityString(R.plurals.time_ago_hours, value);
            } else if (diff < WEEK) { // less than 7 days
                value = (int) (diff / DAY);
                time = context.getResources().getQuantityString(R.plurals.time_ago_days, value);
            } else if (diff < YEAR) { // less than 366 days
                value = (int) (diff / WEEK);
                time = context.getResources().getQuantityString(R.plurals.time_ago_weeks, value);
            } else if (diff >= YEAR) {
                value = (int) (diff / YEAR);
                time = context.getResources().getQuantityString(R.plurals.time_ago_years, value);
            }

            // Plural forms without a time placeholder, such as a fixed wording for one unit, are
            // returned unchanged.
            if (time.contains("{time}")) {

                time = Phrase.from(time).
                        put("time", value).
                        format().
                        toString();
            }
        }

        return time;
    }

    /**
     * Same bands as getTimeAgo, but uses plain strings instead of plurals and always formats them
     * with the time key.
     */
    public static String getTimeAgoShort(Context context, String timestamp_text) {
        long timestamp = 0;
        if(timestamp_text != null) {
            timestamp = NumberUtils.parseLong(timestamp_text);
        }
        String time = "";

        if (timestamp != 0) {
            long now = System.currentTimeMillis();

            long diff = now - (timestamp * 1000);
            int value = 0;

            if (diff < HOUR) { // less than 60 minutes
                value = (int) (diff / (60 * 1000));
                time = context.getResources().getString(R.string.time_ago_short_minutes);
            } else if (diff < DAY) { // less than 24 hours
                value = (int) (diff / HOUR);
                time = context.getResources().getString(R.string.time_ago_short_hours);
            } else if (diff < WEEK) { // less than 7 days
                value = (int) (diff / DAY);
                time = context.getResources().getString(R.string.time_ago_short_days);
            } else if (diff < YEAR) { // less than 366 days
                value = (int) (diff / WEEK);
                time = context.getResources().getString(R.string.time_ago_short_weeks);
            } else if (diff >= YEAR) {
                value = (int) (diff / YEAR);
                time = context.getResources().getString(R.string.time_ago_short_years);
            }

            time = Phrase.from(time).
                    put("time", value).
                    format().
                    toString();
        }

        return time;
    }

    /**
     * Same bands and formatting as getTimeAgoShort, choosing the single-character unit strings
     * instead.
     */
    public static String getTimeAgoSingleChar(Context context, String timestamp_text) {
        long timestamp = 0;
        if(timestamp_text != null) {
            timestamp = NumberUtils.parseLong(timestamp_text);
        }
        String time = "";

        if (timestamp != 0) {
            long now = System.currentTimeMillis();

            long diff = now - (timestamp * 1000);
            int value = 0;

            if (diff < HOUR) { // less than 60 minutes
                value = (int) (diff / (60 * 1000));
                time = context.getResources().getString(R.string.time_ago_single_char_minutes);
            } else if (diff < DAY) { // less than 24 hours
                value = (int) (diff / HOUR);
                time = context.getResources().getString(R.string.time_ago_single_char_hours);
            } else if (diff < WEEK) { // less than 7 days
                value = (int) (diff / DAY);
                time = context.getResources().getString(R.string.time_ago_single_char_days);
            } else if (diff < YEAR) { // less than 366 days
                value = (int) (diff / WEEK);
                time = context.getResources().getString(R.string.time_ago_single_char_weeks);
            } else if (diff >= YEAR) {
                value = (int) (diff / YEAR);
                time = context.getResources().getString(R.string.time_ago_single_char_years);
            }

            time = Phrase.from(time).
                    put("time", value).
                    format().
                    toString();
        }

        return time;
    }

    public static final long MINUTE = 60 * 1000;

    /**
     * Measures elapsed wall-clock time since begin, which must be a System.currentTimeMillis
     * reading, and returns it as "<n> ms".
     */
    public static String getTimeDifferenceInMs(long begin) {
        long end = System.currentTimeMillis();
        return end - begin + " ms";
    }
}
