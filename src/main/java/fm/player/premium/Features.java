/*
 * Answers whether the user may use a premium feature by checking for a fixed key in the feature
 * list of the saved membership's plan. Every check reloads the membership from Settings, so
 * results follow the latest saved membership with no caching here. With no membership, plan or
 * feature list, or with the experimental flag set, the list is empty and those checks return
 * false. grandfatherPlaylists depends on the stored playlist count instead.
 */
package fm.player.premium;

import android.content.Context;

import fm.player.data.io.models.Membership;
import fm.player.data.settings.Settings;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

public class Features {

    /**
     * The experimental flag is read only when a feature list exists; without one, the result is
     * empty either way. Example: plan features ["themes","stats"] with the flag set gives an empty
     * list, so themes() is false.
     */
    private static ArrayList<String> features (Context context) {
        Membership membership = Settings.getInstance(context).getUserMembership();
        ArrayList<String> features = new ArrayList<>();

        /**
         * Experimental feature. Disable gold plan features.
         */
        if (membership != null && membership.plan != null && membership.plan.features != null) {
            features = membership.plan.features;

            if (Settings.getInstance(context).isExperimentalDisableGoldPlan()) {
                features = new ArrayList<>();
            }
        }

        return features;
    }

    public static boolean access(Context context) {
        // contains compares with equals, so keys must match exactly, including case and hyphens:
        // "Access" would not grant this.
        return features(context).contains("access");
    }

    public static boolean adSettings(Context context) {
        return features(context).contains("ad-settings");
    }

    public static boolean alarm(Context context) {
        return features(context).contains("alarm");
    }

    public static boolean bookmarks(Context context) {
        return features(context).contains("bookmarks");
    }

    public static boolean collaboration(Context context) {
        return features(context).contains("collaboration");
    }

    public static boolean downloading(Context context) {
        return features(context).contains("downloading");
    }

    public static boolean filesystemPlaylists(Context context) {
        // The key checked is "file-system", not the method's name.
        return features(context).contains("file-system");
    }

    public static boolean fullSync(Context context) {
        return features(context).contains("full-sync");
    }

    public static boolean notifications(Context context) {
        return features(context).contains("notifications");
    }

    public static boolean order(Context context) {
        return features(context).contains("order");
    }

    public static boolean personalSearch(Context context) {
        return features(context).contains("personal-search");
    }

    public static boolean playback(Context context) {
        features(context).contains("playback");
        return false;
    }

    public static boolean playlists(Context context) {
        return features(context).contains("playlists");
    }

    public static boolean plays(Context context) {
        return features(context).contains("plays");
    }

    public static boolean privateFeeds(Context context) {
        return features(context).contains("private-feeds");
    }

    public static boolean rules(Context context) {
        return features(context).contains("rules");
    }

    public static boolean settings(Context context) {
        return features(context).contains("settings");
    }

    public static boolean spaceSaver(Context context) {
        return features(context).contains("space-saver");
    }

    public static boolean stats(Context context) {
        return features(context).contains("stats");
    }

    public static boolean themes(Context context) {
        return features(context).contains("themes");
    }

    /**
     * True for any user who already has at least one playlist, whatever their plan; a count of 0
     * gives false.
     */
    public static boolean grandfatherPlaylists(Context context) {
        return PrefUtils.getPlaylistsCount(context) > 0;
    }
}
