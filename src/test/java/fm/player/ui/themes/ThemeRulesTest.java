/*
 * Checks how a theme's colours are derived, stored and read back by ActiveTheme. Each test starts
 * from the settings TestEnv prepares and an empty ActiveTheme cache. useTheme saves a setting,
 * waits for the write, then drops both the Settings instance and the cache, so the next
 * ActiveTheme call rebuilds the theme from storage as on a fresh start. custom() moves most
 * options away from their defaults, so a field lost in a save, export or import shows up as a
 * changed value.
 */
package fm.player.ui.themes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import fm.player.R;
import fm.player.TestEnv;
import fm.player.data.settings.Settings;
import fm.player.ui.utils.ColorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The theme rules that the theme editor and every themed screen rest on: the colours that
 * one text colour gives, a custom theme saved in the settings and shown again by ActiveTheme, the
 * shareable format that themes are exported and imported in, and the colours of a detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRulesTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestEnv.setUp(mContext);
        // ActiveTheme keeps the theme it built. Clearing it here stops a theme left by an earlier
        // test from answering for this one.
        ActiveTheme.reset();
    }

    @After
    public void tearDown() {
        ActiveTheme.reset();
        Settings.reset();
    }

    /**
     * The progress colour option and the mini player series colour are left unset, so the export
     * test can check that their defaults survive.
     */
    private static Theme custom() {
        Theme theme = new Theme();
        theme.setId("c1");
        theme.setName("Night owl");
        theme.setPrimaryColor(0xFF123456);
        theme.setAccentColor(0xFF00C853);
        theme.setBackgroundColor(0xFF202020);
        theme.setTextColor(Color.WHITE);
        theme.setFullscreenPlayerUseSeriesColor(false);
        theme.setFullscreenPlayerColor(0xFF7B1FA2);
        theme.setActiveEpisodeOptionCustom();
        theme.setPlayingEpisodeColor(0xFFFFAB00);
        theme.setPlayButtonStrokeColorOption(Theme.PlayButton.CUSTOM_COLOR);
        theme.setPlayButtonStrokeColor(0xFF00B8D4);
        theme.setDetailsColorOption(Theme.DetailsOptions.CUSTOM_COLOR);
        theme.setDetailsColor(0xFF3E2723);
        theme.setSidemenuDialogsOption(Theme.SidemenuDialogsOptions.DARK);
        return theme;
    }

    /** Saves the setting as the theme editor does, then reads it back as the next start would. */
    private void useTheme(int theme, Theme customTheme) {
        Settings.getInstance(mContext).display().setTheme(theme);
        Settings.getInstance(mContext).display().setCustomTheme(customTheme);
        Settings.getInstance(mContext).save();
        // the settings are written on their own thread: this save must land before the next
        // Settings' one (the preferences may already hold the values, so they tell nothing)
        TestEnv.waitForSettingsSave(mContext);
        // Dropping the Settings instance makes the next getInstance load what was saved instead of
        // returning the object just edited. Resetting ActiveTheme then makes it rebuild from that
        // loaded instance.
        Settings.reset();
        ActiveTheme.reset();
    }

    @Test
    public void oneTextColourGivesTheBodyTextsAndTheDivider() {
        Theme dark = new Theme();
        dark.setTextColor(Color.BLACK);
        // With black text the four alphas are 0xDE, 0x8A, 0x61 and 0x1F, about 87%, 54%, 38% and
        // 12% of full.
        assertEquals(0xDE000000, dark.getBodyText1Color());
        assertEquals(0x8A000000, dark.getBodyText2Color());
        assertEquals(0x61000000, dark.getBodyText3Color());
        assertEquals(0x1F000000, dark.getDividerColor());

        // light text keeps more of its alpha
        Theme light = new Theme();
        light.setTextColor(Color.WHITE);
        // White text comes back unchanged as the first body text, and the next two use 0xB3 and
        // 0x80, about 70% and 50%. Only the divider's 0x1F matches the dark case.
        assertEquals(Color.WHITE, light.getBodyText1Color());
        assertEquals(0xB3FFFFFF, light.getBodyText2Color());
        assertEquals(0x80FFFFFF, light.getBodyText3Color());
        assertEquals(0x1FFFFFFF, light.getDividerColor());
    }

    @Test
    public void savedCustomThemeIsWhatTheScreensAreColouredWith() throws Exception {
        useTheme(7, custom());

        assertTrue(ActiveTheme.isCustom(mContext));
        assertEquals("Night owl", ActiveTheme.getName(mContext));
        assertEquals(0xFF123456, ActiveTheme.getPrimaryColor(mContext));
        // The dark primary is derived rather than stored, so it is compared with ColorUtils.darker
        // of the saved primary.
        assertEquals(ColorUtils.darker(0xFF123456), ActiveTheme.getPrimaryDarkColor(mContext));
        assertEquals(0xFF202020, ActiveTheme.getCardColor(mContext));
        // Only the text colour was saved, and white yields 0xB3FFFFFF here, the same as in the
        // first test.
        assertEquals(0xB3FFFFFF, ActiveTheme.getBodyText2Color(mContext));
        assertEquals(0xFF7B1FA2, ActiveTheme.getFullscreenPlayerColor(mContext));
        assertFalse(ActiveTheme.isFullscreenPlayerUserSeriesColor(mContext));
        assertEquals(0xFFFFAB00, ActiveTheme.getPlayingEpisodeColor(mContext));
        assertEquals(0xFF00B8D4, ActiveTheme.getPlayButtonStrokeColor(mContext));
        // progress keeps its default option: the third body text colour
        assertEquals(0x80FFFFFF, ActiveTheme.getPlayButtonProgressColor(mContext));
        assertTrue(ActiveTheme.isSidemenuDialogsDark(mContext));
        // an unset mini player colour is white
        assertEquals(Color.WHITE, ActiveTheme.getMiniPlayerColor(mContext));

        // the custom theme's detail option wins over the series colour
        assertArrayEquals(new int[]{0xFF3E2723, 0xFF3E2723},
                ActiveTheme.getDetailScreenColor(mContext, "#3F51B5", null));

        // the cached theme stays until reset, then the new setting counts
        Settings.getInstance(mContext).display().setTheme(3);
        // setTheme changed only the current Settings instance. ActiveTheme still answers from the
        // theme it built earlier, so isCustom stays true.
        assertTrue(ActiveTheme.isCustom(mContext));
        ActiveTheme.reset();
        // After the reset ActiveTheme reads the edited instance again, which now holds 3 and no
        // custom theme.
        assertFalse(ActiveTheme.isCustom(mContext));
        assertTrue(ActiveTheme.isSidemenuDialogsBlack(mContext));
    }

    @Test
    public void detailScreensTakeTheSeriesColourUnlessItIsUnusable() throws Exception {
        // Under setting 1 the first series colour is usable, so the second one, white, is never
        // used and both entries are the series colour.
        useTheme(1, null);
        int seriesColor = Color.parseColor("#1A237E");
        assertArrayEquals(new int[]{seriesColor, seriesColor},
                ActiveTheme.getDetailScreenColor(mContext, "#1A237E", "#FFFFFF"));
        // no usable series colour: the theme's own primary and accent
        Context c = mContext;
        // "blue" is not a hex colour and the second colour is null, so both entries come from the
        // theme's resources, the second from theme_accent_2.
        assertArrayEquals(new int[]{c.getResources().getColor(R.color.theme_primary), c.getResources().getColor(R.color.theme_accent_2)},
                ActiveTheme.getDetailScreenColor(mContext, "blue", null));

        // the black theme lightens a dark series colour
        useTheme(3, null);
        int lighter = ColorUtils.lighter(seriesColor);
        assertArrayEquals(new int[]{lighter, lighter}, ActiveTheme.getDetailScreenColor(mContext, "#1A237E", null));

        // a custom theme whose option is "primary_secondary" keeps its own colours
        Theme theme = custom();
        theme.setDetailsColorOption(Theme.DetailsOptions.PRIMARY_SECONDARY_COLORS);
        useTheme(7, theme);
        // The series colour is ignored here. The entries are custom()'s primary 0xFF123456 and
        // accent 0xFF00C853.
        assertArrayEquals(new int[]{0xFF123456, 0xFF00C853}, ActiveTheme.getDetailScreenColor(mContext, "#1A237E", null));
    }

    @Test
    public void exportedThemesImportWithTheirColoursAndOptions() {
        Theme theme = custom();
        String json = theme.toShareableJson();
        Theme back = Theme.fromShareableJson(json);

        // the id is left out of an export: the imported theme is known by its name
        assertNull(back.id());
        // getId falls back to the name when id() is null, so an imported theme still has a key.
        assertEquals("Night owl", back.getId());
        assertEquals(Theme.Type.CUSTOM, back.getType());
        assertEquals(theme.getPrimaryColor(), back.getPrimaryColor());
        assertEquals(theme.getAccentColor(), back.getAccentColor());
        assertEquals(theme.getBackgroundColor(), back.getBackgroundColor());
        assertEquals(theme.getBodyText1Color(), back.getBodyText1Color());
        assertEquals(theme.getBodyText3Color(), back.getBodyText3Color());
        assertEquals(theme.getDividerColor(), back.getDividerColor());
        assertEquals(theme.getFullscreenPlayerColor(), back.getFullscreenPlayerColor());
        assertFalse(back.isFullscreenPlayerUseSeriesColor());
        // custom() never set these options, so the import must restore their defaults: the mini
        // player uses the series colour and the progress colour follows the text.
        assertTrue(back.isMiniPlayerUseSeriesColor());
        assertEquals(Theme.ActiveEpisode.CUSTOM_COLOR, back.getPlayingEpisodeOption());
        assertEquals(theme.getPlayingEpisodeColor(), back.getPlayingEpisodeColor());
        assertEquals(theme.getPlayButtonStrokeColorOption(), back.getPlayButtonStrokeColorOption());
        assertEquals(theme.getPlayButtonStrokeColor(), back.getPlayButtonStrokeColor());
        assertEquals(Theme.PlayButton.TEXT_COLOR, back.getPlayButtonProgressColorOption());
        assertEquals(theme.getDetailsColorOption(), back.getDetailsColorOption());
        assertEquals(theme.getDetailsColor(), back.getDetailsColor());
        assertEquals(theme.getSidemenuDialogsOption(), back.getSidemenuDialogsOption());

        // a themes file holds several, as objects or as strings
        Theme second = Theme.newInstanceDark(mContext);
        // The first element is a JSON object and the second is a JSON string holding one, built by
        // JSONObject.quote. Both forms must parse into one list, kept in file order.
        ArrayList<Theme> themes = Theme.fromThemesFilesToJson("[" + json + ","
                + org.json.JSONObject.quote(second.toShareableJson(true)) + "]");
        assertEquals(2, themes.size());
        assertEquals("Night owl", themes.get(0).getName());
        assertEquals(second, themes.get(1));
        assertEquals(second.getPlayButtonProgressColor(), themes.get(1).getPlayButtonProgressColor());
        // Input that is not a JSON array gives an empty list rather than an exception.
        assertTrue(Theme.fromThemesFilesToJson("not a list").isEmpty());

        // "cards_color" from older exports stands for the background
        Theme cards = Theme.fromShareableJson("{\"type\":\"custom\",\"name\":\"Old\",\"background_color\":\"#101010\",\"cards_color\":\"#FAFAFA\"}");
        // When both keys are present cards_color wins: #101010 is dropped, and #FAFAFA with full
        // alpha becomes the background.
        assertEquals(0xFFFAFAFA, cards.getBackgroundColor());
    }

    @Test
    public void sharedThemeWithAnUnusableColourStillImports() {
        Theme theme = Theme.fromShareableJson("{\"type\":\"custom\",\"name\":\"Odd\",\"primary_color\":\"\","
                + "\"secondary_color\":\"#FFF\",\"background_color\":\"#101010\"}");
        assertEquals("Odd", theme.getName());
        // The empty primary and the three-digit secondary both become 0, and the name and the
        // background still import.
        assertEquals(0, theme.getPrimaryColor());
        assertEquals(0, theme.getAccentColor());
        assertEquals(0xFF101010, theme.getBackgroundColor());
    }

    @Test
    public void storedThemeJsonLoadsWithTheLegacyCardColour() {
        Theme theme = custom();
        // The stored form, unlike the shareable one, keeps the id c1.
        Theme back = Theme.fromJson(theme.toJson());
        assertEquals("c1", back.getId());
        assertEquals(theme, back);
        assertEquals(theme.getBodyText2Color(), back.getBodyText2Color());

        // themes stored before the background colour had its name keep their card colour
        Theme legacy = Theme.fromJson("{\"id\":\"c2\",\"name\":\"Old\",\"cardColor\":-16777216,\"backgroundColor\":-1}");
        // cardColor -16777216 is 0xFF000000 as a signed int, and it overrides backgroundColor -1,
        // which is white.
        assertEquals(Color.BLACK, legacy.getBackgroundColor());
        // keys missing from stored JSON take the field defaults
        assertEquals(Theme.Type.CUSTOM, legacy.getType());
        assertTrue(legacy.isMiniPlayerUseSeriesColor());
        assertEquals(Theme.SidemenuDialogsOptions.LIGHT, legacy.getSidemenuDialogsOption());
        // Malformed stored JSON gives null here, while the themes file reader gives an empty list.
        assertNull(Theme.fromJson("{broken"));
    }
}
