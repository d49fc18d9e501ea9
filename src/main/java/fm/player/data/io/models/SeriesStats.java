/*
 * Plain holder for series statistics. Counts are ints; dates, durations and intervals stay
 * strings.
 */
package fm.player.data.io.models;

public class SeriesStats {

	public String averageDuration;
	public int numberOfEpisodes;
	public String averageInterval;
	public String timeSinceLatest;
	public String latestPublishedAt;
	public String earliestPublishedAt;
	public int numberOfSubscriptions;
}
