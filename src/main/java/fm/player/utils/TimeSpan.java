/*
 * Parses duration strings such as "1h 30m" into a length and a TimeUnit, and converts them to
 * seconds. parse scans every number-and-unit part and folds each into the running result,
 * expressed in the smaller unit of the two, so mixed parts add up exactly. Weeks are stored as
 * days, since TimeUnit has no week unit.
 */
package fm.player.utils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeSpan {
	@SuppressWarnings("unused")
	private static final String TAG = TimeSpan.class.getSimpleName();

	private static final String MILLISECOND = "ms";
	private static final String SECOND = "s";
	private static final String MINUTE = "m";
	private static final String HOUR = "h";
	private static final String DAY = "d";
    private static final String WEEK = "w";

	/**
	 * The "ms" alternative is tried before the single letters, so "5ms" reads as milliseconds, not
	 * minutes. CASE_INSENSITIVE plus toLowerCase lets "2H" match, and spaces or tabs may sit
	 * between the number and the unit.
	 */
	private static final Pattern pattern = Pattern.compile("(\\d+)[ \\t]*(ms{1}|[wdhms]{1})", Pattern.CASE_INSENSITIVE);

	private final long length;
	private final TimeUnit unit;

	public TimeSpan(TimeUnit unit, long length) {
		this.unit = unit;
		this.length = length;
	}

	private static TimeSpan parse(String timeString) {
		if (timeString != null){
			Matcher matcher = pattern.matcher(timeString);

			TimeSpan timeSpan = null;

			while(matcher.find()) {
				String number = matcher.group(1);
				String indicator = matcher.group(2).toLowerCase();

				long length = Long.parseLong(number);
				TimeUnit unit = null;

                if(WEEK.equals(indicator)) {
                    // "2w" becomes 14 days.
                    length = length * 7;
                    unit = TimeUnit.DAYS;
                }
				else if(DAY.equals(indicator)) 
					unit = TimeUnit.DAYS;
				else if(HOUR.equals(indicator)) 
					unit = TimeUnit.HOURS;
				else if(MINUTE.equals(indicator))
					unit = TimeUnit.MINUTES;
				else if(SECOND.equals(indicator))
					unit = TimeUnit.SECONDS;
				else if(MILLISECOND.equals(indicator))
					unit = TimeUnit.MILLISECONDS;

				// merge with the previously parsed part, keeping the smaller unit
				if (unit != null && timeSpan != null) {
					// Example "1h 30m": the first part gives 1 hour. For 30m, the stored 3,600,000
					// ms is at least the new 1,800,000 ms, so 60 minutes are added, giving 90
					// minutes.
					if (timeSpan.toMilliseconds() >= unit.toMillis(length)){
						length += unit.convert(timeSpan.getLength(), timeSpan.getUnit());
					}
					else if (timeSpan.toMilliseconds() < unit.toMillis(length)){
						length = timeSpan.getLength() + timeSpan.getUnit().convert(length, unit);
						unit = timeSpan.getUnit();
					}
				}
				timeSpan = new TimeSpan(unit, length);
			}
			return timeSpan;
		}

		return null;
	}

	/**
	 * Returns -1 for null input or when no part matches; "1h 30m" gives 5400.
	 */
	public static long parseStringTimeToSeconds(String stringTime) {
		TimeSpan timeSpan = TimeSpan.parse(stringTime);
		long seconds = -1;
		if (timeSpan != null) {
			seconds = timeSpan.getUnit().toSeconds(timeSpan.getLength());
		}
		return seconds;
	}

	public static boolean supported(String value){
		// Only checks for a unit letter anywhere in value, so "hello" passes through its "h".
		// value must be non-null.
		if (value.contains(WEEK)
                || value.contains(DAY)
				|| value.contains(HOUR)
				|| value.contains(MINUTE)
				|| value.contains(SECOND)
				|| value.contains(MILLISECOND)){
			return true;
		}
		return false;
	}

	private long toMilliseconds() {
		return getUnit().toMillis(getLength());
	}

	public long getLength() {
		return length;
	}

	public TimeUnit getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		if (getUnit() == TimeUnit.DAYS){
			return String.valueOf(getLength()) + DAY;
		}
		else if (getUnit() == TimeUnit.HOURS){
			return String.valueOf(getLength()) + HOUR;
		}
		else if (getUnit() == TimeUnit.MINUTES){
			return String.valueOf(getLength()) + MINUTE;
		}
		else if (getUnit() == TimeUnit.SECONDS){
			return String.valueOf(getLength()) + SECOND;
		}
		else if (getUnit() == TimeUnit.MILLISECONDS){
			return String.valueOf(getLength()) + MILLISECOND;
		}
		else {
			// Units without a suffix, such as microseconds, are printed as milliseconds.
			return String.valueOf(getUnit().toMillis(getLength())) + MILLISECOND;
		}
	}
 }
