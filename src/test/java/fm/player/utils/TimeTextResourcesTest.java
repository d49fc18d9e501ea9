/*
 * Renders time-ago and duration texts with the app's English resources, so the chosen quantity
 * form and the filled-in number are checked against literal strings; the cast label is formatted
 * straight from its resource with one argument.
 */
package fm.player.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import fm.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's plurals and formatted strings as their callers read them: DateTimeUtils fills the
 * plurals' and strings' Phrase keys, and the player labels fill the cast string's %1$s.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTextResourcesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Gives the Unix time in seconds, as a decimal string, that lies the given number of seconds
     * before now; for example, 3600 gives the timestamp of an hour ago, which getTimeAgo must
     * render as "1 hour ago".
     */
    private static String secondsAgo(long seconds) {
        return String.valueOf(System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void pluralsTakeTheQuantityFormAndTheirKey() {
        assertEquals("1 hour ago", DateTimeUtils.getTimeAgo(mContext, secondsAgo(3600)));
        assertEquals("3 hours ago", DateTimeUtils.getTimeAgo(mContext, secondsAgo(3 * 3600)));
        // 8 * 24 * 3600 is 691200 seconds, which must come out in days rather than hours.
        assertEquals("8 days", DateTimeUtils.secondsToDurationMinutesHoursDays(mContext, 8 * 24 * 3600));
    }

    @Test
    public void formattedStringsFillTheirPlaceholders() {
        assertEquals("2h ago", DateTimeUtils.getTimeAgoShort(mContext, secondsAgo(2 * 3600)));
        // As FullscreenPlayerView and PlaybackNotification label the cast device
        assertEquals("Casting to Living room",
                mContext.getResources().getString(R.string.ccl_casting_to_device, "Living room"));
    }
}
