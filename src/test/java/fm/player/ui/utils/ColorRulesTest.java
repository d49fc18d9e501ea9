package fm.player.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The colour rules behind series screens, players and placeholders: which of a series' two
 * colours is used, how light ones are darkened, what stands in for an unusable colour, and the
 * placeholder colour that a title always gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorRulesTest {

    @After
    public void tearDown() {
        ActiveTheme.reset();
        Settings.reset();
    }

    @Test
    public void seriesColourFallsBackToItsSecondColourThenToTheTheme() {
        // a usable colour is taken as it is
        assertEquals(Color.parseColor("#3F51B5"), ColorUtils.getColor(null, "#3F51B5", "#4CAF50"));
        // a very light one is darkened so that white text stays readable on it
        assertEquals(ColorUtils.darker(Color.parseColor("#FFEB3B")), ColorUtils.getColor(null, "#FFEB3B", null));
        // a very dark one gives way to the second colour
        assertEquals(Color.parseColor("#4CAF50"), ColorUtils.getColor(null, "#0A0A0A", "#4CAF50"));
        // nothing usable: white without a context, the theme's primary colour with one
        assertEquals(Color.WHITE, ColorUtils.getColor(null, "#0A0A0A", "green"));
        assertEquals(Color.WHITE, ColorUtils.getColor(null, "3F51B5", "#4CAF50"));
        Context context = RuntimeEnvironment.getApplication();
        TestEnv.setUp(context);
        ActiveTheme.reset();
        assertEquals(ActiveTheme.getPrimaryColor(context), ColorUtils.getColor(context, null, null));
    }

    @Test
    public void aShortHexColourCountsAsUnusable() {
        assertEquals(Color.WHITE, ColorUtils.getColor(null, "#FFF", "#4CAF50"));
    }

    @Test
    public void darkAndLightFollowTheWeightedLuminance() {
        assertTrue(ColorUtils.isColorDark(Color.RED));
        assertTrue(ColorUtils.isColorDark(Color.BLUE));
        assertFalse(ColorUtils.isColorDark(Color.GREEN));
        assertFalse(ColorUtils.isColorDark(Color.YELLOW));
        // alpha does not count
        assertTrue(ColorUtils.isColorDark(0x10000000));

        float[] hsv = new float[3];
        Color.colorToHSV(ColorUtils.lighter(Color.rgb(0, 0, 128)), hsv);
        assertEquals(1 - 0.3f * (1 - 128 / 255f), hsv[2], 0.01f);
        assertEquals(Color.rgb(125, 0, 0), ColorUtils.blendColors(Color.rgb(200, 0, 0), Color.rgb(100, 0, 0), 0.25f));
        assertEquals("#FF0000", ColorUtils.colorToHex(0x80FF0000));
    }

    @Test
    public void aTitleAlwaysGetsTheSameMaterialPlaceholderColour() {
        String first = ColorUtils.getColorBasedOnStringKey("Morning Show");
        assertEquals(first, ColorUtils.getColorBasedOnStringKey("Morning Show"));
        for (String title : new String[]{"a", "Morning Show", "polygenelubricants", "\u0000\u0000"}) {
            assertTrue(title, Arrays.asList(ColorUtils.MATERIAL_COLORS).contains(ColorUtils.getColorBasedOnStringKey(title)));
        }
        // the list of colours as resources matches the keyed colours one for one
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < ColorUtils.MATERIAL_COLORS.length; i++) {
            assertEquals(Color.parseColor(ColorUtils.MATERIAL_COLORS[i]), (int) ColorUtils.getMaterialColorsList(context).get(i));
        }
    }
}
