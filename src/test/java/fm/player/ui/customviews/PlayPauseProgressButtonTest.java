/*
 * Draws a PlayPauseProgressButton into a bitmap with Robolectric's native graphics, then reads
 * single pixels to find out which colour painted the ring and the icon. setUp gives every part its
 * own opaque colour and fixes the view at one square size before any test draws, so the points
 * computed by ringPixel and centre never move. Each test changes the state of the shared button,
 * redraws into a fresh bitmap and compares pixels against the constants.
 */
package fm.player.ui.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * What the episode button shows: the progress ring for a progress and played state, and the
 * icon for the playing, paused and downloading states.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayPauseProgressButtonTest {

    /**
     * Side of the square that the button is measured, laid out and drawn at, in pixels; ringPixel
     * and centre derive their coordinates from it.
     */
    private static final int SIZE = 200;
    /**
     * One distinct opaque colour per painted part, so a pixel read back matches a constant only
     * when that part painted it.
     */
    private static final int PROGRESS = 0xFFFF0000;
    private static final int REMAINING = 0xFF00FF00;
    private static final int FILL = 0xFFFFFFFF;
    private static final int PLAY = 0xFF0000FF;
    private static final int PAUSE = 0xFFFFFF00;

    private PlayPauseProgressButton mButton;

    /**
     * Runs before each test, so every test starts from a button that has no progress and no
     * playing state yet.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        mButton = new PlayPauseProgressButton(activity);
        mButton.setButtonColorsValue(PROGRESS, 0xFF000000, REMAINING);
        mButton.setCircleFillColor(FILL);
        mButton.setPlayPauseDrawable(new ColorDrawable(PLAY), new ColorDrawable(PAUSE));
        // Exact specs of SIZE force the view to 200 by 200; without this measure and layout the
        // view would have zero size when drawn.
        mButton.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        mButton.layout(0, 0, SIZE, SIZE);
    }

    private Bitmap draw() {
        // A new, transparent bitmap on each call keeps pixels from an earlier draw out of the next
        // reading.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        mButton.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A point on the middle of the ring, at the given clock angle in degrees from 12 o'clock.
     */
    private static int ringPixel(Bitmap bitmap, View button, double degrees) {
        // The radius is half of SIZE less 2.5 density units; at a density of 1 that is 97.5, so 45
        // degrees lands on (169, 31) after rounding and 270 degrees on (3, 100).
        float density = button.getResources().getDisplayMetrics().density;
        double radius = SIZE / 2.0 - density - 1.5 * density;
        double radians = Math.toRadians(degrees);
        // Sine on x and minus cosine on y turn a clock angle into screen coordinates: 0 degrees
        // points straight up from the centre and angles grow clockwise, because screen y grows
        // downwards.
        int x = (int) Math.round(SIZE / 2.0 + radius * Math.sin(radians));
        int y = (int) Math.round(SIZE / 2.0 - radius * Math.cos(radians));
        return bitmap.getPixel(x, y);
    }

    private int centre(Bitmap bitmap) {
        return bitmap.getPixel(SIZE / 2, SIZE / 2);
    }

    @Test
    public void ringShowsProgressClockwiseFromTheTop() {
        // Progress 25 is expected to paint from 12 o'clock clockwise past 45 degrees but short of
        // 135, so 270 still shows the remaining colour.
        mButton.setProgress(25);
        Bitmap bitmap = draw();
        assertEquals(PROGRESS, ringPixel(bitmap, mButton, 45));
        assertEquals(REMAINING, ringPixel(bitmap, mButton, 135));
        assertEquals(REMAINING, ringPixel(bitmap, mButton, 270));

        // A value above 100 is expected to fill the whole ring, so even 350 degrees, just left of
        // the top, reads the progress colour.
        mButton.setProgress(150);
        assertEquals(PROGRESS, ringPixel(draw(), mButton, 350));
    }

    @Test
    public void playedEpisodeShowsAFullRingUntilItPlays() {
        // With only 10 of progress, 270 degrees would be in the remaining colour unless the played
        // state fills the ring.
        mButton.setProgress(10);
        mButton.setPlayingAndPlayed(false, true, false);
        assertEquals(PROGRESS, ringPixel(draw(), mButton, 270));

        // Once playing is true the full played ring is dropped and the 10 of progress shows again.
        mButton.setPlayingAndPlayed(true, true, false);
        assertEquals(REMAINING, ringPixel(draw(), mButton, 270));
    }

    @Test
    public void iconFollowsPlayingPausedAndDownloading() {
        // A freshly built button is not playing, so the play drawable fills its centre.
        assertFalse(mButton.isPlaying());
        assertEquals(PLAY, centre(draw()));

        mButton.setPlayingAndPlayed(true, false, true);
        assertTrue(mButton.isPlaying());
        assertEquals(PAUSE, centre(draw()));

        // A row that can't show the playing state keeps the play icon.
        mButton.setIsPaused(true);
        assertEquals(PLAY, centre(draw()));
        mButton.setIsPaused(false);

        // Downloading replaces both drawables at the centre; the test only requires the centre to
        // be neither of them.
        mButton.setIsDownloading(true);
        int downloading = centre(draw());
        assertTrue(downloading != PLAY && downloading != PAUSE);
    }

    @Test
    public void withoutAPauseDrawableTheBarsTakeTheSeriesColour() {
        // A null pause drawable makes the button paint its own pause bars while playing.
        mButton.setPlayPauseDrawable(new ColorDrawable(PLAY), null);
        mButton.setSeriesColor(0xFF123456);
        mButton.setPlayingAndPlayed(true, false, false);
        Bitmap bitmap = draw();
        // The gap between the bars shows the fill; the bars are either side of it.
        assertEquals(FILL, centre(bitmap));
        // With a 200 pixel wide view this is 100 times 0.2, which is 20, so the pixels at x 80 and
        // 120 are expected to fall inside the two bars.
        int barWidth = (int) (mButton.getWidth() / 2f * 0.2f);
        assertEquals(0xFF123456, bitmap.getPixel(SIZE / 2 - barWidth, SIZE / 2));
        assertEquals(0xFF123456, bitmap.getPixel(SIZE / 2 + barWidth, SIZE / 2));
    }
}
