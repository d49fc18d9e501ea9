/*
 * Checks which apps in a fixed package-to-slug table are installed, using PackageManager. For each
 * one found it builds a Series from the current API hostname and that app's slug. The result keeps
 * the table's order and is empty when none of the packages are installed.
 */
package fm.player.onboarding;

import android.content.Context;
import android.content.pm.PackageManager;

import fm.player.data.api.RestApiUrls;
import fm.player.data.io.models.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishers' apps that have a series of their own in the catalogue. During onboarding, each of
 * these apps that is installed on the device suggests its series, already marked subscribed.
 */
public class ExistingApps {

    /**
     * Package name of an app and the series slug that it matches.
     */
    private static final String[][] APPS = {
            {"org.npr.android.news", "npr-news-now"},
            {"com.ted.android", "ted-talks-daily"},
    };

    /**
     * Pairs an installed package with the Series built for it; its constructor is package-private,
     * so only this class creates them.
     */
    public static class ExistingApp {
        public final String packageName;
        public final Series series;

        ExistingApp(String packageName, Series series) {
            this.packageName = packageName;
            this.series = series;
        }
    }

    /**
     * The known apps that are installed, each with its series' lookup URL on the current host.
     */
    public static List<ExistingApp> getMatchesSeriesWithExistingApps(Context context) {
        List<ExistingApp> matches = new ArrayList<>();
        // One PackageManager is fetched and reused for every lookup in the loop.
        PackageManager packageManager = context.getPackageManager();
        for (String[] app : APPS) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that isn't installed;
                // the catch skips that entry.
                packageManager.getPackageInfo(app[0], 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // The series is built from hostname plus slug, so slug "npr-news-now" gives
            // "<hostname>/npr-news-now" on whichever host RestApiUrls reports.
            matches.add(new ExistingApp(app[0], new Series(RestApiUrls.getHostname() + "/" + app[1])));
        }
        return matches;
    }
}
