/*
 * Adds up played seconds scaled by playback speed, and keeps the episode and series details from
 * the most recent add call. The total lives in an int, and clear resets only the total, not the
 * stored episode details.
 */
package fm.player.playback;

import fm.player.utils.Alog;

public class PlayedTimeCounter {

    private static final String TAG = "PlayedTimeCounter";

    private String mEpisodeId;
    private String mEpisodeTitle;
    private boolean mStream;
    private String mSeriesId;
    private int mPlayedSeconds = 0;

    public void add(int seconds, float speed, String episodeId, String title, boolean isStream, String seriesId) {
        mEpisodeId = episodeId;
        mEpisodeTitle = title;
        mStream = isStream;
        mSeriesId = seriesId;
        // Without this, a speed of 0 would add nothing for time that was actually played.
        speed = speed == 0 ? 1.0f : speed; // count speed 0 as normal speed so that the time is not lost
        // The compound assignment narrows to int after adding, so fractions are dropped on each
        // call: add(3, 1.25f) on a total of 0 gives 3, not 3.75, while add(10, 1.5f) adds exactly
        // 15.
        mPlayedSeconds += (float)seconds*speed;
        Alog.v(TAG, "add: seconds: " + seconds + ", at speed: " + speed + ", add played time: " + (float)seconds*speed + ", total time: " + mPlayedSeconds);
    }

    /**
     * The episode, title, stream and series values from the last add stay in place after this.
     */
    public void clear() {
        mPlayedSeconds = 0;
    }

    public int getPlayedSeconds() {
        return mPlayedSeconds;
    }

    public String getEpisodeId() {
        return mEpisodeId;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public boolean isStream() {
        return mStream;
    }

    public String getSeriesId() {
        return mSeriesId;
    }
}
