/*
 * Turns millisecond positions and durations into clock text, whole minutes and percentages, and
 * turns a 0 to 100 progress back into a position; every helper is static and stateless, and the
 * time helpers drop fractions of a second first.
 */
package fm.player.utils;

/**
 * Playback progress as percentages for progress bars (0 to 100) and times as text.
 */
public class ProgressUtils {

    /**
     * "M:SS" under an hour, "H:MM:SS" from an hour on: 75000 gives "1:15", 3723000 gives
     * "1:02:03". Negative values count as 0.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long totalSeconds = Math.max(0, milliseconds) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return hours + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
        }
        return minutes + ":" + twoDigits(seconds);
    }

    /**
     * Minutes and seconds, with the hours counted into the minutes: 3723000 gives "62:03".
     */
    public static String milliSecondsToTimerShorter(long milliseconds) {
        long totalSeconds = Math.max(0, milliseconds) / 1000;
        return (totalSeconds / 60) + ":" + twoDigits(totalSeconds % 60);
    }

    /**
     * Whole minutes, rounded down.
     */
    public static int milliSecondsToMinutes(long milliseconds) {
        // Integer division truncates toward zero: 119999 gives 1, and a negative input gives a
        // negative count, as nothing clamps it here.
        return (int) (milliseconds / 60000);
    }

    /**
     * Whole percent of the duration played, counted in whole seconds; 0 without a duration.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        long currentSeconds = currentDuration / 1000;
        long totalSeconds = totalDuration / 1000;
        if (totalSeconds <= 0) {
            return 0;
        }
        // Both sides are cut to whole seconds first: 1999 ms of 10000 ms counts as 1 of 10 s and
        // gives 10. A position past the total gives more than 100.
        return (int) (currentSeconds * 100 / totalSeconds);
    }

    /**
     * The position in milliseconds, in whole seconds, that a progress of 0 to 100 stands for.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        int totalSeconds = totalDuration / 1000;
        // Widened to long so the product can't overflow; progress 25 of 200000 ms gives 25 × 200 /
        // 100 = 50 s, returned as 50000.
        int currentSeconds = (int) ((long) progress * totalSeconds / 100);
        return currentSeconds * 1000;
    }

    /**
     * Whole percent of total that value is; -1 when total is 0 or less.
     */
    public static int getPercentage(int value, int total) {
        if (total <= 0) {
            return -1;
        }
        // Widened to long for the product; 1 of 3 gives 33.
        return (int) ((long) value * 100 / total);
    }

    /**
     * The percent of total that value is, with its fraction; 0 when total is 0 or less.
     */
    public static double getPercentage(long value, long total) {
        if (total <= 0) {
            return 0;
        }
        // The 100.0 makes the division floating-point, so 1 of 3 gives 33.33…
        return value * 100.0 / total;
    }

    private static String twoDigits(long number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }
}
