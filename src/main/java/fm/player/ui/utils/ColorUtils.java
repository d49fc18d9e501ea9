/*
 * Static color helpers for theming. Most of them change one HSV component through a shared scratch
 * array, test brightness, blend or set alpha, or turn a string into a color. getColor checks a hex
 * string, rejects very dark values and darkens very light ones before falling back to the theme
 * primary color. Palette extraction turns a bitmap into two hex strings.
 */
package fm.player.ui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.text.TextUtils;
import android.util.TypedValue;

import fm.player.R;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Random;

public class ColorUtils {

    /**
     * Scratch buffer shared by every HSV helper; each call overwrites it, so read its values
     * before calling the next helper.
     */
    private static float[] hsv = new float[3];

    private static final String TAG = "ColorUtils";

    /**
     * Scales value (brightness) by 0.8, so a value of 0.9 becomes 0.72, while hue and saturation
     * stay the same.
     */
    public static int darker(int color) {
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    /**
     * Quarters saturation, so 0.8 drops to 0.2 and the color moves toward gray.
     */
    public static int lessSaturation(int color) {
        Color.colorToHSV(color, hsv);
        hsv[1] = hsv[1] / 4.0f; // saturation component
        color = Color.HSVToColor(hsv);

        return color;
    }


    /**
     * Moves value 70% of the way toward full brightness: 0.5 becomes 1 - 0.3 * 0.5 = 0.85.
     */
    public static int lighter(int color) {
        Color.colorToHSV(color, hsv);
        hsv[2] = 1.0f - 0.3f * (1.0f - hsv[2]); // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    public static int lighter2(int color) {
        Color.colorToHSV(color, hsv);
        // 1 will be white, 0 will be real color
        float amount = 0.85f;
        // With amount 0.85, value 0.5 becomes 1 - 0.85 * 0.5 = 0.575, a smaller step than lighter
        // makes.
        hsv[2] = 1.0f - amount * (1.0f - hsv[2]); // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    public static int darker2(int color) {
        Color.colorToHSV(color, hsv);
        // Lowers value by 5%, a gentler step than darker.
        hsv[2] *= 0.95f; // value component
        color = Color.HSVToColor(hsv);

        return color;
    }

    /**
     * Only colors with value above 0.8 are darkened once, so value 0.9 ends at 0.72 and value 0.8
     * is left as it is.
     */
    private static int fixLightColor(int color) {
        Color.colorToHSV(color, hsv);
        int result = color;
        if (hsv[2] > 0.8f) {
            result = ColorUtils.darker(color);
        }
        return result;
    }

    public static boolean isColorDark(int color) {
        // Weights the channels by perceived luminance; mid gray 128 gives 1 - 128/255 = 0.498,
        // below 0.5, so it counts as light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false; // It's a light color
        } else {
            return true; // It's a dark color
        }
    }

    private static boolean isColorVeryDark(int color) {
        Color.colorToHSV(color, hsv);
        // Very dark means HSV value below 0.2, whatever the hue.
        return hsv[2] < 0.2f;
    }

    /**
     * ratio weights colour1 and 1 - ratio weights colour2: red 200 and 100 at ratio 0.25 give 125.
     * Alpha is dropped and the result is opaque.
     */
    public static int blendColors(int colour1, int colour2, float ratio) {
        final float inverseRatio = 1.0f - ratio;
        float r, g, b;
        r = Color.red(colour1) * ratio + Color.red(colour2) * inverseRatio;
        g = Color.green(colour1) * ratio + Color.green(colour2) * inverseRatio;
        b = Color.blue(colour1) * ratio + Color.blue(colour2) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    public static int removeAlpha(int colorInt) {
        return Color.argb(255, Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt));
    }

    public static int adjustAlpha(int color, float factor) {
        // Scales only the alpha channel: alpha 200 with factor 0.5 rounds to 100.
        final int alpha = Math.round(Color.alpha(color) * factor);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int getThemedColor(Context context, int id) {
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(id, tv, true);
        return tv.data;
    }

    static String MATERIAL_COLORS[] = new String[] { "#4CAF50", "#2196F3", "#9C27B0","#FF9800","#3F51B5", "#009688" ,"#CDDC39", "#FFEB3B", "#795548", "#8BC34A" };

    /**
     * Non-empty keys always map to the same palette entry; a null or empty key picks one at random
     * on each call.
     */
    public static String getColorBasedOnStringKey(String string) {
        String color = "";
        int position;
        if (!TextUtils.isEmpty(string)) {
            position = string.hashCode();
        } else {
            position = new Random().nextInt();
        }
        // The remainder keeps the sign of the hash, so abs is applied after it: a hash of -13
        // gives -3, then index 3.
        position %= MATERIAL_COLORS.length;
        position = Math.abs(position);
        color = MATERIAL_COLORS[position];

        return color;
    }

    /**
     * Resource colors listed by name in the same order as MATERIAL_COLORS.
     */
    public static ArrayList<Integer> getMaterialColorsList(Context context) {
        Resources res = context.getResources();
        ArrayList<Integer> colors = new ArrayList<Integer>(10);
        colors.add(res.getColor(R.color.green_500));
        colors.add(res.getColor(R.color.blue_500));
        colors.add(res.getColor(R.color.purple_500));
        colors.add(res.getColor(R.color.orange_500));
        colors.add(res.getColor(R.color.indigo_500));
        colors.add(res.getColor(R.color.teal_500));
        colors.add(res.getColor(R.color.lime_500));
        colors.add(res.getColor(R.color.yellow_500));
        colors.add(res.getColor(R.color.brown_500));
        colors.add(res.getColor(R.color.light_green_500));
        return colors;
    }

    private static boolean isValidColor(String color) {
        // Requires "#" plus six or eight characters that parse as hex.
        boolean result = !TextUtils.isEmpty(color) && color.charAt(0) == '#'
                && (color.length() == 7 || color.length() == 9);
        if (result) {
            try {
                Long.parseLong(color.substring(1), 16);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * An invalid color string skips the fallback entirely. A very dark but valid one switches to
     * the fallback, which is used only if valid. Both paths end in the theme primary color, or
     * white without a context.
     */
    public static int getColor(Context context, String color, String fallbackColor) {
        int result = 0;
        if (isValidColor(color)) {
            if (!ColorUtils.isColorVeryDark(Color.parseColor(color))) {
                return ColorUtils.fixLightColor(Color.parseColor(color));
            } else {
                if (isValidColor(fallbackColor)) {
                    return ColorUtils.fixLightColor(Color.parseColor(fallbackColor));
                }
            }
        }

        if (context != null) {
            result = ActiveTheme.getPrimaryColor(context);
        } else {
            result = Color.WHITE;
        }
        return result;
    }

    /**
     * Returns the vibrant then the muted swatch as hex strings. pixels is the default color used
     * when a target has no swatch. Any exception gives null.
     */
    public static String[] bitmapToPallete(Bitmap bitmap, int pixels) {
        String[] result = null;
        try {
            final Palette palette = Palette.from(bitmap).generate();
            int primary = palette.getColorForTarget(Target.VIBRANT, pixels);
            int primaryDark = palette.getColorForTarget(Target.MUTED, pixels);
            result = new String[]{ColorUtils.colorToHex(primary), ColorUtils.colorToHex(primaryDark)};

        } catch (Exception e) {
            Alog.addLogMessageError(TAG, "Failed get pallete from bitmap");
            result = null;
        }
        return result;
    }

    public static String colorToHex (int color) {
        // The mask drops alpha, so 0xFF2196F3 becomes "#2196F3".
        return String.format("#%06X", (0xFFFFFF & color));
    }
}
