/*
 * Resolves the app's colors from one lazily built Theme shared by the whole process. Every getter
 * first calls init. On first use, init builds the theme from the display settings and caches it in
 * sActive: the saved custom theme when the theme value is 7, otherwise a built-in black, dark or
 * default red theme. Most color getters treat a theme value of 0 as unset and fall back to a color
 * resolved from the context's theme attributes, or to white for the detail and player colors. The
 * cache lives until reset is called, so code that changes the theme settings must call reset
 * before the new theme shows.
 */
package fm.player.ui.themes;

import android.content.Context;
import android.graphics.Color;

import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.UiUtils;

public class ActiveTheme {

    /**
     * Cached theme read by every getter; null until the first getter runs init, and null again
     * after reset.
     */
    private static Theme sActive;

    /**
     * A stored accent of 0 counts as unset, so a color of exactly 0 can't be chosen here; the tint
     * attribute is used instead, the same attribute getPlayingEpisodeColor uses on non-custom
     * themes.
     */
    public static int getAccentColor(Context context) {
        init(context);
        int accentColor = sActive.getAccentColor();
        if (accentColor != 0) {
            return accentColor;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedTintColorPrimary);
        }
    }

    public static String getActiveEpisodeOption(Context context) {
        init(context);
        return sActive.getPlayingEpisodeOption();
    }

    public static int getBackgroundColor(Context context) {
        init(context);
        int backgroundColor = sActive.getBackgroundColor();
        if (backgroundColor != 0) {
            return backgroundColor;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedBackgroundColor);
        }
    }

    public static int getBodyText1Color(Context context) {
        init(context);
        int bodyText1 = sActive.getBodyText1Color();
        if (bodyText1 != 0) {
            return bodyText1;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedBodyText1Color);
        }
    }

    public static int getBodyText2Color(Context context) {
        init(context);
        int bodyText2 = sActive.getBodyText2Color();
        if (bodyText2 != 0) {
            return bodyText2;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedBodyText2Color);
        }
    }

    public static int getBodyText3Color(Context context) {
        init(context);
        int bodyText3 = sActive.getBodyText3Color();
        if (bodyText3 != 0) {
            return bodyText3;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedBodyText3Color);
        }
    }

    /**
     * Reads the theme's background value with the background attribute as fallback, so it resolves
     * exactly as getBackgroundColor does.
     */
    public static int getCardColor(Context context) {
        init(context);
        int cardColor = sActive.getBackgroundColor();
        if (cardColor != 0) {
            return cardColor;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedBackgroundColor);
        }
    }

    /**
     * Returns the detail screen colors as a two-item array, index 0 primary and index 1 accent.
     * Series colors are used unless the custom theme (value 7) is active with a details option
     * other than "series". For example, on the black theme (3) a dark series color is lightened
     * and then fills both entries, while a series color of -1 leaves the theme's primary and
     * accent in place.
     */
    public static int[] getDetailScreenColor(Context context, String color1, String color2) {
        int appTheme = Settings.getInstance(context).display().getTheme();
        int[] primaryAccent = new int[2];
        primaryAccent[0] = getPrimaryColor(context);
        primaryAccent[1] = getAccentColor(context);
        boolean useSeriesColor = false;

        // Because of the short-circuit, the details option is only read when the custom theme is
        // active.
        if (appTheme != 7 || getDetailsColorOption(context).equals("series")){
            useSeriesColor = true;
        }
        if (useSeriesColor) {
            // Use series color instead of selected theme
            int color = ColorUtils.getColor(null, color1, color2);
            if (color != -1) {
                if (appTheme == 3 && ColorUtils.isColorDark(color)) {
                    // Dark series colors are lightened on the black theme
                    color = ColorUtils.lighter(color);
                }
                primaryAccent[0] = primaryAccent[1] = color;
            }
            return primaryAccent;
        } else {
            // Series colors are not used, apply the custom theme's detail color option

            String detailsColorOption = ActiveTheme.getDetailsColorOption(context);

            // An option matched by neither case keeps the theme primary and accent set at the
            // start, the same result as "primary_secondary".
            switch (detailsColorOption) {
                case "primary_secondary":
                    primaryAccent[0] = getPrimaryColor(context);
                    primaryAccent[1] = getAccentColor(context);
                    break;
                case "custom": {
                    // Fetch custom selected color
                    int selectedColor = getDetailsColor(context);

                    primaryAccent[0] = primaryAccent[1] = selectedColor;
                    break;
                }
            }
        }
        return primaryAccent;
    }

    /**
     * Unlike most getters, an unset (0) value falls back to white rather than to a theme
     * attribute; the fullscreen and mini player getters follow the same rule.
     */
    public static int getDetailsColor(Context context) {
        init(context);
        int detailsColor = sActive.getDetailsColor();
        if (detailsColor != 0) {
            return detailsColor;
        } else {
            return Color.WHITE;
        }
    }

    public static String getDetailsColorOption(Context context) {
        init(context);
        return sActive.getDetailsColorOption();
    }

    public static int getDividerColor(Context context) {
        init(context);
        int dividerColor = sActive.getDividerColor();
        if (dividerColor != 0) {
            return dividerColor;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedDividerColor);
        }
    }

    public static int getFullscreenPlayerColor(Context context) {
        init(context);
        int fullscreenPlayerColor = sActive.getFullscreenPlayerColor();
        if (fullscreenPlayerColor != 0) {
            return fullscreenPlayerColor;
        } else {
            return Color.WHITE;
        }
    }

    public static String getLocalisedName(Context context) {
        init(context);
        return sActive.getLocalisedName(context);
    }

    public static int getMiniPlayerColor(Context context) {
        init(context);
        int miniPlayerColor = sActive.getMiniPlayerColor();
        if (miniPlayerColor != 0) {
            return miniPlayerColor;
        } else {
            return Color.WHITE;
        }
    }

    public static String getName(Context context) {
        init(context);
        return sActive.getName();
    }

    /**
     * Non-custom themes use the resolved body text 2 color. A custom theme reads its raw values
     * with no fallback for 0: body text 3 by default and for "text", and the stored progress color
     * for "custom". The check uses the settings theme value, not the cached theme's type.
     */
    public static int getPlayButtonProgressColor(Context context) {
        init(context);
        boolean custom = Settings.getInstance(context).display().getTheme() == 7;
        if (!custom) {
            return getBodyText2Color(context);
        } else {
            int color = sActive.getBodyText3Color();
            switch (sActive.getPlayButtonProgressColorOption()) {

                case "text":
                    color = sActive.getBodyText3Color();
                    break;
                case "custom":
                    color = sActive.getPlayButtonProgressColor();
                    break;
            }
            return color;
        }
    }

    public static String getPlayButtonProgressOption(Context context) {
        init(context);
        return sActive.getPlayButtonProgressColorOption();
    }

    /**
     * Same rule as getPlayButtonProgressColor, driven by the stroke option and the stored stroke
     * color.
     */
    public static int getPlayButtonStrokeColor(Context context) {
        init(context);
        boolean custom = Settings.getInstance(context).display().getTheme() == 7;
        if (!custom) {
            return getBodyText2Color(context);
        } else {
            int color = sActive.getBodyText3Color();
            switch (sActive.getPlayButtonStrokeColorOption()) {
                case "text":
                    color = sActive.getBodyText3Color();
                    break;
                case "custom":
                    color = sActive.getPlayButtonStrokeColor();
                    break;
            }
            return color;
        }
    }

    public static String getPlayButtonStrokeOption(Context context) {
        init(context);
        return sActive.getPlayButtonStrokeColorOption();
    }

    /**
     * On a custom theme, "secondary" and any unmatched option give the raw accent, "text" gives
     * the raw body text 1 color, and "custom" gives the stored playing-episode color; other themes
     * use the tint attribute.
     */
    public static int getPlayingEpisodeColor(Context context) {
        init(context);
        boolean custom = Settings.getInstance(context).display().getTheme() == 7;
        if (!custom) {
            return UiUtils.attributeToColor(context, R.attr.themedTintColorPrimary);
        } else {
            int color = sActive.getAccentColor();
            switch (sActive.getPlayingEpisodeOption()) {
                case "secondary":
                    color = sActive.getAccentColor();
                    break;
                case "text":
                    color = sActive.getBodyText1Color();
                    break;
                case "custom":
                    color = sActive.getPlayingEpisodeColor();
                    break;
            }
            return color;
        }
    }

    public static int getPrimaryColor(Context context) {
        init(context);
        int primaryColor = sActive.getPrimaryColor();
        if (primaryColor != 0) {
            return primaryColor;
        } else {
            return UiUtils.attributeToColor(context, R.attr.themedPrimaryColor);
        }
    }

    /**
     * Darkens the resolved primary, so the primary's attribute fallback carries over here too.
     */
    public static int getPrimaryDarkColor(Context context) {
        return ColorUtils.darker(getPrimaryColor(context));
    }

    /**
     * Builds a theme only when nothing is cached, so later settings changes are ignored until
     * reset. Theme value 3 builds the black theme, 2 the dark one, and any other non-custom value
     * the default red one.
     */
    private static void init(Context context) {
        if (sActive == null) {
            boolean custom = Settings.getInstance(context).display().getTheme() == 7;
            if (!custom) {
                if (Settings.getInstance(context).display().getTheme() == 3) {
                    sActive = Theme.newInstanceBlack(context);
                } else if (Settings.getInstance(context).display().getTheme() == 2) {
                    sActive = Theme.newInstanceDark(context);
                } else {
                    sActive = Theme.newInstanceDefaultRed(context);
                }
            } else {
                // Caches the custom theme object held by the display settings as it is.
                sActive = Settings.getInstance(context).display().getCustomTheme();
            }
        }
    }

    /**
     * Returns the cached object itself, so changes made to it show in every later getter until
     * reset.
     */
    public static Theme instance(Context context) {
        init(context);
        return sActive;
    }

    /**
     * Decided by the theme's type string, not by the settings theme value that the color getters
     * check.
     */
    public static boolean isCustom(Context context) {
        init(context);
        return "custom".equals(sActive.getType());
    }

    public static boolean isFullscreenPlayerUserSeriesColor(Context context) {
        init(context);
        return sActive.isFullscreenPlayerUseSeriesColor();
    }

    public static boolean isMiniPlayerUseSeriesColor(Context context) {
        init(context);
        return sActive.isMiniPlayerUseSeriesColor();
    }

    /**
     * The three sidemenu checks compare against literals, so an option that matches none of them
     * makes all three false.
     */
    public static boolean isSidemenuDialogsBlack(Context context) {
        init(context);
        return "black".equals(sActive.getSidemenuDialogsOption());
    }

    public static boolean isSidemenuDialogsDark(Context context) {
        init(context);
        return "dark".equals(sActive.getSidemenuDialogsOption());
    }

    public static boolean isSidemenuDialogsLight(Context context) {
        init(context);
        return "light".equals(sActive.getSidemenuDialogsOption());
    }

    /**
     * The next getter will rebuild the theme from the current settings.
     */
    public static void reset() {
        sActive = null;
    }
}
