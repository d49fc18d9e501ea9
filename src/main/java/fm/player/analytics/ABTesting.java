/*
 * Works out which A/B experiment label a device reports, and keeps a manually chosen experiment
 * number in the app's shared preferences. Whether experiments apply depends on the stored
 * first-open value and the tablet resource flag. getExperimentName returns "tablet" for tablets.
 * Otherwise it starts from "base" and switches to the intro-tour label only when
 * experimentAppIntroDragon returns true.
 */
package fm.player.analytics;

import android.content.Context;

import fm.player.App;
import fm.player.R;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

public class ABTesting {

    private static final String TAG = "ABTesting";

    private static final String PREF_TEST_EXPERIMENT = "PREF_TEST_EXPERIMENT";

    public static final int EXPERIMENT_ADVANCED_AUDIO_TOOLTIP = 12;

    public static final int EXPERIMENT_INTRO_TOUR_DRAGON      = 4;
    public static final int EXPERIMENT_BASE                   = 0;

    /**
     * True only when both conditions hold: the stored first-open value is above the fixed
     * threshold, and the device is not flagged as a tablet.
     */
    private static boolean canRunExperiment(Context context) {
        if (PrefUtils.getFirstTimeOpen(context) > 1485851106752L && !context.getResources().getBoolean(R.bool.is_tablet)) {
            return true;
        }
        return false;
    }

    public static boolean isUserAfterExperimentsStarted(Context context) {
        return canRunExperiment(context);
    }

    public static String getExperimentName(Context context) {
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            return "tablet";
        } else {
            String experiment = "base";
            if (experimentAppIntroDragon(context)) {
                experiment = "app_intro_tour_dragon";
            }
            Alog.v(TAG, "getExperimentName: " + experiment);
            return experiment;
        }
    }


    private static boolean notTestingExperiment(Context context) {
        if (loadExperimentToTest(context) == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 when nothing has been saved, and notTestingExperiment reads -1 as "no forced
     * experiment".
     */
    public static int loadExperimentToTest(Context context) {
        return App.getSharedPreferences(context).getInt(PREF_TEST_EXPERIMENT, -1);
    }

    public static void saveExperimentToTest(Context context, int experiment) {
        // apply() updates the in-memory preferences at once, so later reads see the value right
        // away, while the disk write happens in the background.
        App.getSharedPreferences(context).edit().putInt(PREF_TEST_EXPERIMENT, experiment).apply();
    }

    public static boolean experimentAppIntroDragon(Context context) {
        return false;
    }

    public static boolean retentionOnboardingWithPlayLater(Context context) {
        return false;
    }

    public static boolean newUI(Context context) {
        return false;
    }
}
