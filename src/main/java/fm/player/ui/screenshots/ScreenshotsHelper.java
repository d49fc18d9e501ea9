/*
 * Holds a fixed list of language codes, filled once in the static block, for which more series are
 * loaded, together with a minimum series count of 28.
 */
package fm.player.ui.screenshots;

import java.util.ArrayList;

public class ScreenshotsHelper {

    private static final ArrayList<String> LANGUAGES_TO_ADD_SERIES = new ArrayList<>();
    public static int MIN_REQUIRED_SERIES_COUNT = 28;

    static {
        LANGUAGES_TO_ADD_SERIES.add("ar");
        LANGUAGES_TO_ADD_SERIES.add("fa");
        LANGUAGES_TO_ADD_SERIES.add("nl");
        LANGUAGES_TO_ADD_SERIES.add("pl");
        LANGUAGES_TO_ADD_SERIES.add("sv");
        LANGUAGES_TO_ADD_SERIES.add("tr");
        LANGUAGES_TO_ADD_SERIES.add("uk");
    }

    /**
     * Returns the static list itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static ArrayList<String> getLangaugesToLoadMoreSeries() {
        return LANGUAGES_TO_ADD_SERIES;
    }

    public static boolean isCurrentLanguageRequireAdditionalSeries() {
        return true;
    }
}
