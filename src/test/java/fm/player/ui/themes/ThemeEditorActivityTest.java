/*
 * Drives ThemeEditorActivity's strip of theme tiles and checks what is stored and what ActiveTheme
 * reports afterwards. Stored values are checked after both Settings and ActiveTheme are reset, so
 * the assertions read storage rather than cached state. Tiles are reached by child index, so the
 * strip's order is part of what the tests rely on: three built-in themes without the feature, and
 * a new-theme tile and divider first with it.
 */
package fm.player.ui.themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.io.models.Membership;
import fm.player.data.io.models.Plan;
import fm.player.data.settings.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The theme editor lists the built-in themes; the one picked becomes the active theme and is
 * read back after the app reloads its settings. Without the themes feature nothing else is offered;
 * a member whose plan has it also gets the new-theme tile and the extra themes from assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeEditorActivityTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        // ActiveTheme keeps state between tests in the same process, so it is cleared before each
        // one.
        ActiveTheme.reset();
    }

    @Test
    public void pickedThemeBecomesTheActiveOneAfterAReload() throws Exception {
        ThemeEditorActivity activity = Robolectric.buildActivity(ThemeEditorActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.existing_themes);
        // unpaid: only the three built-in themes, no "new theme" tile
        assertEquals(3, strip.getChildCount());

        // Child 1 of the three built-in tiles is expected to store theme value 2 and to match
        // Theme.newInstanceDark.
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the settings thread to write before the reset reads from storage.
        TestEnv.waitForSettingsSave(mContext);

        Settings.reset();
        ActiveTheme.reset();
        assertEquals(2, Settings.getInstance(mContext).display().getTheme());
        Theme dark = Theme.newInstanceDark(mContext);
        assertEquals(dark.getName(), ActiveTheme.getName(mContext));
        assertEquals(dark.getPrimaryColor(), ActiveTheme.getPrimaryColor(mContext));
        assertFalse(ActiveTheme.isCustom(mContext));
    }

    @Test
    public void storedCustomThemesStayWhenTheFeatureIsOff() throws Exception {
        File file = new File(mContext.getFilesDir(), "custom_themes.json");
        // Exact bytes, including the newline before the closing bracket, so any rewrite of the
        // file, even an equal one formatted differently, shows up in the byte comparison.
        byte[] stored = "[{\"type\":\"custom\",\"name\":\"Mine\",\"primary_color\":\"#123456\"}\n]".getBytes("UTF-8");
        Files.write(file.toPath(), stored);

        ThemeEditorActivity activity = Robolectric.buildActivity(ThemeEditorActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.existing_themes)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the themes file is written on a thread of its own
        Thread.sleep(500);

        // The stored bytes must come back unchanged after a built-in theme is picked with the
        // feature off.
        assertArrayEquals(stored, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void memberSeesTheExtraThemesAndAppliesOne() throws Exception {
        // the feature is a paid plan's: the test's own call gives the user one
        Membership membership = new Membership();
        // A mutable list holding "themes" gives the plan the feature that the editor checks for.
        membership.plan = new Plan();
        membership.plan.features = new ArrayList<>(Arrays.asList("themes"));
        Settings.getInstance(mContext).setMembership(membership);

        ThemeEditorActivity activity = Robolectric.buildActivity(ThemeEditorActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.existing_themes);
        // new-theme tile, divider, the three built-in themes, then Green and Purple from themes.json
        assertEquals(7, strip.getChildCount());
        // Index 5 is the first theme after the new-theme tile, the divider and the three built-in
        // tiles.
        assertEquals("Green", ((TextView) strip.getChildAt(5).findViewById(R.id.theme_name)).getText().toString());

        strip.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.waitForSettingsSave(mContext);

        Settings.reset();
        ActiveTheme.reset();
        // Picking Green is expected to store theme value 7 and make its colour the active primary
        // colour.
        assertEquals(7, Settings.getInstance(mContext).display().getTheme());
        assertEquals("Green", ActiveTheme.getName(mContext));
        assertEquals(Color.parseColor("#2E7D32"), ActiveTheme.getPrimaryColor(mContext));
    }
}
