/*
 * Answers two questions about the device's current locale: whether its language is in the fixed
 * list of supported UI languages, and whether it is right-to-left while the supports_rtl resource
 * is true. Language lookups go through LocaleHelper, which normalizes the code first.
 */
package fm.player.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import fm.player.R;

import java.util.ArrayList;
import java.util.Locale;

public class LanguagesHelper {

    /**
     * Lowercase codes, with both "id" and "in" present. contains() is a linear, case-sensitive
     * scan.
     */
    private static final ArrayList<String> SUPPORTED_LANGUAGES = new ArrayList<>();

    static {
        SUPPORTED_LANGUAGES.add("ar");
        SUPPORTED_LANGUAGES.add("de");
        SUPPORTED_LANGUAGES.add("el");
        SUPPORTED_LANGUAGES.add("en");
        SUPPORTED_LANGUAGES.add("es");
        SUPPORTED_LANGUAGES.add("fa");
        SUPPORTED_LANGUAGES.add("fr");
        SUPPORTED_LANGUAGES.add("hu");
        SUPPORTED_LANGUAGES.add("id");
        SUPPORTED_LANGUAGES.add("in");
        SUPPORTED_LANGUAGES.add("it");
        SUPPORTED_LANGUAGES.add("ja");
        SUPPORTED_LANGUAGES.add("ko");
        SUPPORTED_LANGUAGES.add("nl");
        SUPPORTED_LANGUAGES.add("pl");
        SUPPORTED_LANGUAGES.add("pt");
        SUPPORTED_LANGUAGES.add("ro");
        SUPPORTED_LANGUAGES.add("ru");
        SUPPORTED_LANGUAGES.add("sv");
        SUPPORTED_LANGUAGES.add("th");
        SUPPORTED_LANGUAGES.add("tr");
        SUPPORTED_LANGUAGES.add("uk");
        SUPPORTED_LANGUAGES.add("vi");
        SUPPORTED_LANGUAGES.add("zh");
    }

    public static boolean isCurrentLanguageRtlAndSupported(Context c) {
        // getLayoutDirectionFromLocale and LAYOUT_DIRECTION_RTL need API 17, so older devices
        // always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Both conditions must hold: an RTL default locale such as Arabic returns false when
            // the resource value R.bool.supports_rtl is false.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL &&
                    c.getResources().getBoolean(R.bool.supports_rtl)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrentLanguageSupported() {
        String currentLanguage = LocaleHelper.getLanguage();
        // LocaleHelper already lowercases and turns "in" into "id", so a device reporting
        // Indonesian matches the "id" entry.
        if (SUPPORTED_LANGUAGES.contains(currentLanguage.toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean isLanguageSupported(String language) {
        // No normalization here, so "EN" returns false while "en" returns true.
        if (SUPPORTED_LANGUAGES.contains(language)) {
            return true;
        }
        return false;
    }

}
