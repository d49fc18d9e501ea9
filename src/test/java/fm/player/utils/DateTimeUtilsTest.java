/*
 * Checks the labels DateTimeUtils builds from second counts given as strings or integers, and the
 * parsing of h:m:s text back to seconds. Missing, zero or non-numeric input gives a dash, null or
 * an empty string, each method having its own rule.
 */
package fm.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The time labels of episode rows, the episode screen, search results and bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void durationsRoundUpAPartMinuteAndShowADashForNone() {
        assertEquals("1m", DateTimeUtils.secondsToDurationText(mContext, "61", true));
        assertEquals("2m", DateTimeUtils.secondsToDurationText(mContext, "62", true));
        // With the flag true, 62 seconds already shows 2m while 61 shows 1m. With it false, 119
        // seconds stays at 1m.
        assertEquals("1m", DateTimeUtils.secondsToDurationText(mContext, "119", false));
        assertEquals("—", DateTimeUtils.secondsToDurationText(mContext, "0", true));
        assertEquals("—", DateTimeUtils.secondsToDurationText(mContext, null, true));
        // the episode screen's "position/duration" uses the same rounding
        assertEquals("3", DateTimeUtils.secondsToMinutesString("125", true));
    }

    @Test
    public void seriesLineJoinsAverageDurationAndReleaseInterval() {
        assertEquals("30 min, weekly", DateTimeUtils.getSeriesDurationAndReleaseInterval(mContext, "1800", "604800"));
        assertEquals("30 min, daily", DateTimeUtils.getSeriesDurationAndReleaseInterval(mContext, "1799", "86400"));
        assertEquals("30 min, every few months", DateTimeUtils.getSeriesDurationAndReleaseInterval(mContext, "1800", "3000000"));
        // one part missing: the other alone
        assertEquals("Weekly", DateTimeUtils.getSeriesDurationAndReleaseInterval(mContext, null, "604800"));
        // A zero duration counts as missing, and 1500000 seconds, about 17 days, reads as monthly.
        assertEquals("Monthly", DateTimeUtils.getSeriesDurationAndReleaseInterval(mContext, "0", "1500000"));
        assertEquals("30m", DateTimeUtils.getSeriesDurationAndReleaseInterval(mContext, "1800", ""));
        // An interval that is not a number gives null rather than the duration alone.
        assertNull(DateTimeUtils.getSeriesDurationAndReleaseInterval(mContext, "1800", "weekly"));
    }

    @Test
    public void bookmarkTimesGoFromSecondsToTextAndBack() {
        assertEquals("02:05", DateTimeUtils.secondsToHms(125));
        // 3723 is 1 h 2 min 3 s. Every part has two digits, and the hours appear only when there
        // are any.
        assertEquals("01:02:03", DateTimeUtils.secondsToHms(3723));
        assertEquals("", DateTimeUtils.secondsToHms(null));
        assertEquals(Integer.valueOf(125), DateTimeUtils.hmsToSeconds("02:05"));
        assertEquals(Integer.valueOf(3723), DateTimeUtils.hmsToSeconds("01:02:03"));
        assertNull(DateTimeUtils.hmsToSeconds(""));
    }
}
