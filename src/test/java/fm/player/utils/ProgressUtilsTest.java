/*
 * Checks ProgressUtils' conversions between milliseconds, whole seconds, minutes and percentages,
 * including zero durations and a three-hour episode.
 */
package fm.player.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The player's progress bar (0 to 100) and time labels, as the player presenter, the playback
 * service and the widget compute them.
 */
public class ProgressUtilsTest {

    @Test
    public void timesShowMinutesAndSecondsAndHoursOnlyFromAnHour() {
        assertEquals("0:00", ProgressUtils.milliSecondsToTimer(0L));
        // 75,999 ms is 75 whole seconds. The part second is dropped, which gives 1:15.
        assertEquals("1:15", ProgressUtils.milliSecondsToTimer(75999L));
        assertEquals("59:59", ProgressUtils.milliSecondsToTimer(3599000L));
        assertEquals("1:02:03", ProgressUtils.milliSecondsToTimer(3723000L));
        // the widget's shorter label counts the hours into the minutes
        assertEquals("62:03", ProgressUtils.milliSecondsToTimerShorter(3723000L));
        assertEquals(62, ProgressUtils.milliSecondsToMinutes(3723000L));
    }

    @Test
    public void progressIsWholePercentOfWholeSecondsAndZeroWithoutDuration() {
        assertEquals(25, ProgressUtils.getProgressPercentage(30000, 120000));
        // 999 of 1999 ms is 0 of 1 whole second, so the result is 0 even though the raw ratio is
        // near half.
        assertEquals(0, ProgressUtils.getProgressPercentage(999, 1999));
        assertEquals(100, ProgressUtils.getProgressPercentage(120000, 120000));
        // a player that has no duration yet
        assertEquals(0, ProgressUtils.getProgressPercentage(5000, 0));
    }

    @Test
    public void seekBarProgressMapsBackToAPositionInWholeSeconds() {
        // 50% of 150 s is 75 s, returned as 75000 ms.
        assertEquals(75000, ProgressUtils.progressToTimer(50, 150000));
        assertEquals(0, ProgressUtils.progressToTimer(50, 0));
        // 3 hours at 99%: no int overflow on the way
        assertEquals(10692000, ProgressUtils.progressToTimer(99, 10800000));
        // Turning 30% of an hour into a position and back gives 30 again.
        assertEquals(30, ProgressUtils.getProgressPercentage(ProgressUtils.progressToTimer(30, 3600000), 3600000));
    }

    @Test
    public void bookmarkPercentageIsMinusOneWithoutDurationAndSpaceSaverKeepsTheFraction() {
        assertEquals(50, ProgressUtils.getPercentage(Integer.valueOf(60), 120));
        // A zero duration gives -1 here, where getProgressPercentage gives 0.
        assertEquals(-1, ProgressUtils.getPercentage(Integer.valueOf(60), 0));
        assertEquals(33, (int) ProgressUtils.getPercentage(339L, 1000L));
        // The long overload returns the unrounded 33.9, and the int cast above truncates it to 33.
        assertEquals(33.9, ProgressUtils.getPercentage(339L, 1000L), 1e-9);
    }
}
