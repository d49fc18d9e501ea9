/*
 * Captures a fixed series of app screens in many languages for one of three device-size sets:
 * phone, seven-inch and ten-inch. A single shared instance holds an ordered list of Screenshot
 * steps for each set. Each step writes theme and list preferences and then launches an activity
 * whose extras ask it to capture one image under a given name and folder. A take*Screenshots
 * method switches to a fixed account, syncs, waits 20 seconds and runs step 0; each later call to
 * next() runs the following step. When the steps run out, next() moves to the next locale and
 * starts again, and after the last locale it restores the user's locale, theme and account.
 */
package fm.player.ui.screenshots;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import fm.player.App;
import fm.player.catalogue2.CatalogueNewActivity;
import fm.player.data.common.QueryHelper;
import fm.player.data.settings.Settings;
import fm.player.playback.PlaybackHelper;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.settings.SettingsMainActivity;
import fm.player.ui.settings.experimental.ExperimentalSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds the progress of one run in mutable fields. Those fields are shared by the delayed start
 * runnable, the step objects and next(), so only one run can be in progress per process.
 */
public class TakeScreenshots {

    private static final String TAG = TakeScreenshots.class.getSimpleName();
    private static final int SCREENSHOTS_BASE_THEME = 1;

    private Settings settings;
    /**
     * The account id read when the instance was built. next() switches back to it once the last
     * locale is finished.
     */
    private String mUserIdOrigin;
    /**
     * The theme read at construction. Steps overwrite the theme freely, and this value is saved
     * back at the end of the run.
     */
    private int mUserTheme;
    /**
     * Set by each take*Screenshots call and cleared only when the last locale of a run finishes.
     * isScreenshotsTakingRunning() reports it.
     */
    private boolean mIsRunning;

    /**
     * Chooses which list next() walks. It is written only inside the delayed runnable, so it stays
     * 0 until the first run's 20 second wait has passed. While it is 0, next() matches no case.
     */
    private int mScreenshotsType;
    private final int PHONE = 1;
    private final int SEVEN_INCH = 2;
    private final int TEN_INCH = 3;
    /**
     * Folder names passed to activities as ARG_SCREENSHOT_TYPE. next() also uses them as the
     * sub-folder under external storage where the finished.txt marker is written.
     */
    private static String PHONE_SCREENSHOTS = "phoneScreenshots";
    private static String SEVEN_INCH_SCREENSHOTS = "sevenInchScreenshots";
    private static String TEN_INCH_SCREENSHOTS = "tenInchScreenshots";

    /**
     * The capacities are only initial sizes. The constructor adds ten phone steps, two seven-inch
     * steps and one ten-inch step.
     */
    ArrayList<Screenshot> mListPhoneScreenshots = new ArrayList<Screenshot>(8);
    ArrayList<Screenshot> mListSevenInchScreenshots = new ArrayList<Screenshot>(4);
    ArrayList<Screenshot> mListTenInchScreenshots = new ArrayList<Screenshot>(4);

    static TakeScreenshots sInstance;

    /**
     * The device locale is kept at index 0, so a run starts in the current language and the final
     * restore returns to it. Only en_US is compared with the device locale before being added;
     * every other locale is appended unconditionally.
     */
    ArrayList<Locale> mLocalesList = new ArrayList<Locale>(4);

    /**
     * Index of the step being shown in the current list. The start runnable sets it to 0 and runs
     * step 0 directly; next() increments it before looking up a step, so next() begins at index 1.
     */
    int mCurrentPosition = 0;
    /**
     * Index into mLocalesList. next() increments it each time a step list is exhausted, and resets
     * it to 0 after the last locale.
     */
    int mLocalesListPosition = 0;
    private static String EPISODE_DETAIL_ID = "EPISODE_DETAIL_ID";
    private static String SERIES_DETAIL_ID = "SERIES_DETAIL_ID";
    /**
     * Holds the series and episode ids under the two keys above. setEpisodeAndSubscriptionsIds()
     * fills it before each locale's first step. When the channel has no series, the map keeps
     * whatever it held before, and a key that was never set reads as null in the steps.
     */
    private HashMap<String, String> mEpisodesAndSeriesHashMap = new HashMap<>(6);

    /**
     * Runs only once per process, because getInstance() caches the result. The account id and
     * theme are therefore read before any step changes them, and those are the values the run
     * restores.
     */
    public TakeScreenshots(final Context context) {
        settings = Settings.getInstance(context);
        mUserIdOrigin = settings.getUserId();
        mUserTheme = settings.display().getTheme();

        Locale l = context.getResources().getConfiguration().locale; //default device locale
        mLocalesList.add(0, l);
        l = new Locale("en", "US");
        // Locale.equals compares language, country and variant. A device on en_US therefore does
        // not get a second en_US pass.
        if (!l.equals(context.getResources().getConfiguration().locale))
            mLocalesList.add(l);
        l = new Locale("el", "GR");
        mLocalesList.add(l);
        l = new Locale("es", "419");
        mLocalesList.add(l);
        l = new Locale("de", "DE");
        mLocalesList.add(l);
        l = new Locale("it", "IT");
        mLocalesList.add(l);
        l = new Locale("ro");
        mLocalesList.add(l);
        l = new Locale("ru", "RU");
        mLocalesList.add(l);
        l = new Locale("ja", "JP");
        mLocalesList.add(l);
        l = new Locale("fr", "FR");
        mLocalesList.add(l);
        l = new Locale("ko", "KR");
        mLocalesList.add(l);
        l = new Locale("pt", "BR");
        mLocalesList.add(l);
        l = new Locale("zh", "CN");
        mLocalesList.add(l);
        l = new Locale("zh", "TW");
        mLocalesList.add(l);
        l = new Locale("zh", "HK");
        mLocalesList.add(l);
        l = new Locale("uk");
        mLocalesList.add(l);
        l = new Locale("sv", "SE");
        mLocalesList.add(l);
        l = new Locale("nl", "NL");
        mLocalesList.add(l);
        l = new Locale("pl", "PL");
        mLocalesList.add(l);
        l = new Locale("tr", "TR");
        mLocalesList.add(l);
        l = new Locale("vi");
        mLocalesList.add(l);
        l = new Locale("id");
        mLocalesList.add(l);
        l = new Locale("th");
        mLocalesList.add(l);
        l = new Locale("hu", "HU");
        mLocalesList.add(l);
        l = new Locale("ms");
        mLocalesList.add(l);
        l = new Locale("ar");
        mLocalesList.add(l);
        l = new Locale("fa");
        mLocalesList.add(l);

        // Each step is an anonymous Screenshot whose execute() changes settings first and starts
        // the target screen last, so the screen is built with the new values. The three extras
        // carry the capture request: a flag, the image name and the folder. NEW_TASK together with
        // CLEAR_TASK discards the previous screen's task, so each capture starts from a fresh
        // stack.
        Screenshot ss;
        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                // The theme is saved and ActiveTheme.reset() is called before the intent is sent.
                // Moving these calls after startActivity would let the screen start before the
                // theme change is in place.
                settings.display().setTheme(4);
                settings.save();
                ActiveTheme.reset();

                // This id comes from getEpisodeId() and is null when no series after the first one
                // has episodes.
                String episodeId = mEpisodesAndSeriesHashMap.get(EPISODE_DETAIL_ID);
                // The episode is started and then paused straight away, before its detail screen
                // is opened.
                PlaybackHelper.getInstance(activity).play(episodeId, null, "take_screenshots");
                PlaybackHelper.getInstance(activity).pause();

                Intent intent = EpisodeDetailActivity.createIntentTakeSingleScreenshot(activity, episodeId, true, true);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "fullscreen_player_audio_settings");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }

        };
        mListPhoneScreenshots.add(ss);

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                settings.display().setTheme(3);
                settings.save();
                ActiveTheme.reset();

                // Opens the first series of the primary channel. This call and the next step
                // differ only in the boolean argument and the image name.
                Intent intent = SeriesDetailActivity.createIntentTakeSingleScreenshot(activity, mEpisodesAndSeriesHashMap.get(SERIES_DETAIL_ID), false);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "series_detail_black");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                settings.display().setTheme(1);
                settings.save();
                ActiveTheme.reset();

                Intent intent = SeriesDetailActivity.createIntentTakeSingleScreenshot(activity, mEpisodesAndSeriesHashMap.get(SERIES_DETAIL_ID), true);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "series_detail_related");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        // No theme is set here, so this step keeps theme 1 from the step before it. Reordering the
        // list changes the theme this capture uses.
        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                Intent intent = CatalogueNewActivity.createIntentOpenCatalogueWithTechChannelForScreenshots(activity);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "catalogue");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                //here need to be subscriptions->series
                PrefUtils.setSubscriptionsGroupBySeries(activity, true);
                // The index preference is written with apply(), whose in-memory update happens
                // immediately, before MainActivity is created. The subscription steps use 1 and
                // the discover step uses 0.
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "subscriptions_series");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        // This step also sets no theme, so it inherits theme 1 from the preceding steps.
        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                //here should be discover
                PrefUtils.setSubscriptionsGroupBySeries(activity, true);
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 0).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "discover");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                //here need to be subscriptions->series
                PrefUtils.setSubscriptionsGroupBySeries(activity, true);
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "multi_device_n5");
                intent.putExtra("ARG_SCREENSHOT_TYPE", TEN_INCH_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                // Grouping by series is turned off here, and the extra passes false as well. The
                // red, dark and black steps therefore show the subscription list per episode
                // rather than per series.
                settings.display().setTheme(1);
                settings.save();
                ActiveTheme.reset();

                //here need to be subscriptions->episodes
                PrefUtils.setSubscriptionsGroupBySeries(activity, false);
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "theme_red");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);


        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                settings.display().setTheme(2);
                settings.save();
                ActiveTheme.reset();

                //here need to be subscriptions->episodes
                PrefUtils.setSubscriptionsGroupBySeries(activity, false);
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "theme_dark");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                // Uses the same theme number, 3, as the series_detail_black step.
                settings.display().setTheme(3);
                settings.save();
                ActiveTheme.reset();

                //here need to be subscriptions->episodes
                PrefUtils.setSubscriptionsGroupBySeries(activity, false);
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "theme_black");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                // Theme 1 is set again before the settings screen is captured. The step before it
                // left theme 3 active.
                settings.display().setTheme(1);
                settings.save();
                ActiveTheme.reset();

                Intent intent = new Intent(activity, SettingsMainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "settings");
                intent.putExtra("ARG_SCREENSHOT_TYPE", PHONE_SCREENSHOTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListPhoneScreenshots.add(ss);

        //7inch
        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                // First of the two seven-inch steps. It sets theme 1, and the downloads step that
                // follows inherits that theme.
                settings.display().setTheme(1);
                settings.save();
                ActiveTheme.reset();

                //here need to be subscriptions->series
                PrefUtils.setSubscriptionsGroupBySeries(activity, true);
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "multi_device_n7");
                intent.putExtra("ARG_SCREENSHOT_TYPE", TEN_INCH_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListSevenInchScreenshots.add(ss);

        ss = new Screenshot() {
            @Override
            public void execute(Activity activity) {
                // Downloads are shown per episode. This step sets no theme of its own.
                PrefUtils.setDownloadsGroupBySeries(activity, false);

                //here need to be downloads->episodes - view by episodes
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "downloads");
                intent.putExtra("ARG_SCREENSHOT_TYPE", SEVEN_INCH_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_DOWNLOADS", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListSevenInchScreenshots.add(ss);

        //10inch
        ss = new Screenshot() {
            // The only ten-inch step. Each call to next() in this mode therefore goes straight to
            // the next locale.
            @Override
            public void execute(Activity activity) {
                settings.display().setTheme(1);
                settings.save();
                ActiveTheme.reset();

                //here need to be subscriptions->series
                PrefUtils.setSubscriptionsGroupBySeries(activity, true);
                App.getSharedPreferences(activity).edit().putInt("PREF_LAST_SELECTED_SHOWS_INDEX_KEY", 1).apply();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("ARG_TAKE_SINGLE_SCREENSHOT", true);
                intent.putExtra("ARG_SCREENSHOT_NAME", "multi_device_n10");
                intent.putExtra("ARG_SCREENSHOT_TYPE", TEN_INCH_SCREENSHOTS);
                intent.putExtra("ARG_SCREENSHOT_SUBSCRIPTIONS_SERIES", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        };
        mListTenInchScreenshots.add(ss);
    }

    /**
     * Lazily creates the shared instance from the first caller's context. Later calls ignore their
     * context argument.
     */
    public static TakeScreenshots getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TakeScreenshots(context);
        }

        return sInstance;
    }

    /**
     * Returns false before any instance exists, and after a run has cleared mIsRunning.
     */
    public static boolean isScreenshotsTakingRunning() {
        if (sInstance != null && sInstance.mIsRunning) {
            return true;
        }
        return false;
    }

    /**
     * Used both to switch to the capture account and to switch back to the original one at the
     * end. The same "started" toast is therefore shown in both cases. The sync is triggered right
     * after the id and login type are stored.
     */
    private void changeUserIdAndSync(Context context, String userId) {
        Alog.v(TAG, "changeUserIdAndSync: userId: " + userId);
        settings.setUserId(userId);
        settings.setLoginType(1);
        ServiceHelper.getInstance(context).synchronizeApp(true);
        Toast.makeText(context, "Screenshots taking started", Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks the series list from index 1 onward; index 0 is the series used for the detail
     * screens. It returns the first id from the sorted episode list of the first series that has
     * any episodes. For example, with [A, B, C] where B has no episodes and C has [e1, e2], it
     * returns e1. A list holding only one series returns null.
     */
    private String getEpisodeId(Context context, ArrayList<String> seriesIdsList) {
        if (seriesIdsList == null || seriesIdsList.isEmpty()) {
            return null;
        }

        int size = seriesIdsList.size();
        for (int i = 1; i< size; i++) {
            ArrayList<String> episodesIds = QueryHelper.getAllEpisodesFromSeriesSorted(context, seriesIdsList.get(i));
            if (episodesIds != null && !episodesIds.isEmpty()) return episodesIds.get(0);
        }
        return null;
    }

    /**
     * Reads the series of the signed-in user's prime channel. This runs inside the delayed
     * runnable, after the sync has had 20 seconds to load data.
     */
    private void setEpisodeAndSubscriptionsIds(Context context) {
        String mainChannelId = Settings.getInstance(context).getUserPrimeChannelId();
        ArrayList<String> seriesIdsList = QueryHelper.getAllSeriesIdsFromChannel(context, mainChannelId);

        // Returning early leaves the map untouched, so steps use ids from an earlier locale pass
        // or null.
        if (seriesIdsList == null || seriesIdsList.isEmpty()) {
            return;
        }

        String seriesId = seriesIdsList.get(0);
        mEpisodesAndSeriesHashMap.put(SERIES_DETAIL_ID, seriesId);

        String episodeId = getEpisodeId(context, seriesIdsList);
        mEpisodesAndSeriesHashMap.put(EPISODE_DETAIL_ID, episodeId);
    }

    /**
     * Advances the current mode by one step, or by one locale when its list is used up. With 10
     * phone steps, calls that bring mCurrentPosition to 1 through 9 run a step. The call that
     * brings it to 10 switches locale and restarts the phone run at step 0.
     */
    public void next(Activity activityContext) {
        mCurrentPosition++;
        switch (mScreenshotsType) {
            case PHONE:
                if (mCurrentPosition < mListPhoneScreenshots.size()) {
                    Screenshot screenshot = mListPhoneScreenshots.get(mCurrentPosition);
                    screenshot.execute(activityContext);
                } else {
                    mLocalesListPosition++;
                    // A fresh Configuration carrying only the locale is applied to the application
                    // resources. Locale.setDefault and the stored custom locale keep later-created
                    // screens in the same language.
                    Configuration config = new Configuration();
                    if (mLocalesListPosition < mLocalesList.size()) {
                        Locale l = mLocalesList.get(mLocalesListPosition);
                        config.locale = l;
                        Locale.setDefault(l);

                        PrefUtils.setCustomLocale(activityContext, l.toString());
                        activityContext.getApplicationContext().getResources().updateConfiguration(config, null);
                        // Restarts the whole start sequence for the new locale, including the
                        // account check, the sync and another 20 second wait. Its runnable resets
                        // mCurrentPosition to 0.
                        takePhoneScreenshots(activityContext);
                    } else {
                        // The last locale has been captured. Locale index 0, the device's own
                        // locale, is reapplied before the theme and account are restored.
                        mLocalesListPosition = 0;
                        Locale l = mLocalesList.get(mLocalesListPosition);
                        config.locale = l;
                        Locale.setDefault(l);

                        PrefUtils.setCustomLocale(activityContext, l.toString());
                        activityContext.getApplicationContext().getResources().updateConfiguration(config, null);
                        settings.display().setTheme(mUserTheme);
                        settings.save();
                        ActiveTheme.reset();
                        changeUserIdAndSync(activityContext, mUserIdOrigin);

                        // The marker is written only if the folder already exists. An IOException
                        // is only printed, and the rest of the finish still runs.
                        File sd = Environment.getExternalStorageDirectory();
                        File baseDir = new File(sd, "PlayerFMScreenshots/" + PHONE_SCREENSHOTS);
                        if (baseDir.exists() && baseDir.isDirectory()) {
                            File finishedTxt = new File(baseDir, "finished.txt");
                            if (!finishedTxt.exists()) {
                                try {
                                    finishedTxt.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The flag is cleared before the final screen opens. That screen is
                        // launched without the task-clearing flags the steps use.
                        mIsRunning = false;
                        Intent intent = new Intent(activityContext, ExperimentalSettingsActivity.class);
                        activityContext.startActivity(intent);
                    }
                }
                break;
            // Same flow as the phone case, using the seven-inch list and folder.
            case SEVEN_INCH:
                if (mCurrentPosition < mListSevenInchScreenshots.size()) {
                    Screenshot screenshot = mListSevenInchScreenshots.get(mCurrentPosition);
                    screenshot.execute(activityContext);
                } else {
                    mLocalesListPosition++;
                    Configuration config = new Configuration();
                    if (mLocalesListPosition < mLocalesList.size()) {
                        Locale l = mLocalesList.get(mLocalesListPosition);
                        config.locale = l;
                        Locale.setDefault(l);

                        PrefUtils.setCustomLocale(activityContext, l.toString());
                        activityContext.getApplicationContext().getResources().updateConfiguration(config, null);
                        takeSevenInchScreenshots(activityContext);
                    } else {
                        mLocalesListPosition = 0;
                        Locale l = mLocalesList.get(mLocalesListPosition);
                        config.locale = l;
                        Locale.setDefault(l);

                        PrefUtils.setCustomLocale(activityContext, l.toString());
                        activityContext.getApplicationContext().getResources().updateConfiguration(config, null);
                        settings.display().setTheme(mUserTheme);
                        settings.save();
                        ActiveTheme.reset();
                        changeUserIdAndSync(activityContext, mUserIdOrigin);

                        File sd = Environment.getExternalStorageDirectory();
                        File baseDir = new File(sd, "PlayerFMScreenshots/" + SEVEN_INCH_SCREENSHOTS);
                        if (baseDir.exists() && baseDir.isDirectory()) {
                            File finishedTxt = new File(baseDir, "finished.txt");
                            if (!finishedTxt.exists()) {
                                try {
                                    finishedTxt.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mIsRunning = false;
                        Intent intent = new Intent(activityContext, ExperimentalSettingsActivity.class);
                        activityContext.startActivity(intent);
                    }
                }
                break;
            // Same flow again for the ten-inch list. With one step, mCurrentPosition reaches 1 on
            // the first call, so every call here switches locale or finishes the run.
            case TEN_INCH:
                if (mCurrentPosition < mListTenInchScreenshots.size()) {
                    Screenshot screenshot = mListTenInchScreenshots.get(mCurrentPosition);
                    screenshot.execute(activityContext);
                } else {
                    mLocalesListPosition++;
                    Configuration config = new Configuration();
                    if (mLocalesListPosition < mLocalesList.size()) {
                        Locale l = mLocalesList.get(mLocalesListPosition);
                        config.locale = l;
                        Locale.setDefault(l);

                        PrefUtils.setCustomLocale(activityContext, l.toString());
                        activityContext.getApplicationContext().getResources().updateConfiguration(config, null);
                        takeTenInchScreenshots(activityContext);
                    } else {
                        mLocalesListPosition = 0;
                        Locale l = mLocalesList.get(mLocalesListPosition);
                        config.locale = l;
                        Locale.setDefault(l);

                        PrefUtils.setCustomLocale(activityContext, l.toString());
                        activityContext.getApplicationContext().getResources().updateConfiguration(config, null);
                        settings.display().setTheme(mUserTheme);
                        settings.save();
                        ActiveTheme.reset();
                        changeUserIdAndSync(activityContext, mUserIdOrigin);

                        File sd = Environment.getExternalStorageDirectory();
                        File baseDir = new File(sd, "PlayerFMScreenshots/" + TEN_INCH_SCREENSHOTS);
                        if (baseDir.exists() && baseDir.isDirectory()) {
                            File finishedTxt = new File(baseDir, "finished.txt");
                            if (!finishedTxt.exists()) {
                                try {
                                    finishedTxt.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mIsRunning = false;
                        Intent intent = new Intent(activityContext, ExperimentalSettingsActivity.class);
                        activityContext.startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Starts or restarts a phone run. The fixed account is signed in only if it is not already
     * current; otherwise the app is just synced again. The first step runs 20 seconds later on the
     * looper of the calling thread.
     */
    public void takePhoneScreenshots(final Activity activityContext) {
        mIsRunning = true;
        final String siteId = "682";
        if (!settings.getUserId().equals(siteId)) {
            changeUserIdAndSync(activityContext, siteId);
        } else {
            ServiceHelper.getInstance(activityContext).synchronizeApp(true);
        }

        // A Handler with no arguments binds to the current thread's Looper, so this method must be
        // called from a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        // The 20000 ms delay gives the sync time to load data before the series and episode ids
        // are read and step 0 runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEpisodeAndSubscriptionsIds(activityContext);
                mCurrentPosition = 0;
                mScreenshotsType = PHONE;
                Screenshot screenshot = mListPhoneScreenshots.get(mCurrentPosition);
                screenshot.execute(activityContext);
            }
        }, 20000);
    }

    /**
     * Identical to the phone start except that it selects the two-step seven-inch list.
     */
    public void takeSevenInchScreenshots(final Activity activityContext) {
        mIsRunning = true;
        final String siteId = "682";
        if (!settings.getUserId().equals(siteId)) {
            changeUserIdAndSync(activityContext, siteId);
        } else {
            ServiceHelper.getInstance(activityContext).synchronizeApp(true);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEpisodeAndSubscriptionsIds(activityContext);
                mCurrentPosition = 0;
                mScreenshotsType = SEVEN_INCH;
                Screenshot screenshot = mListSevenInchScreenshots.get(mCurrentPosition);
                screenshot.execute(activityContext);
            }
        }, 20000);
    }

    /**
     * Identical to the phone start except that it selects the one-step ten-inch list.
     */
    public void takeTenInchScreenshots(final Activity activityContext) {
        mIsRunning = true;
        final String siteId = "682";
        if (!settings.getUserId().equals(siteId)) {
            changeUserIdAndSync(activityContext, siteId);
        } else {
            ServiceHelper.getInstance(activityContext).synchronizeApp(true);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEpisodeAndSubscriptionsIds(activityContext);
                mCurrentPosition = 0;
                mScreenshotsType = TEN_INCH;
                Screenshot screenshot = mListTenInchScreenshots.get(mCurrentPosition);
                screenshot.execute(activityContext);
            }
        }, 20000);
    }
}
