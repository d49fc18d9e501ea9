/*
 * Turns user actions such as playback, starring, sharing, view switches and sign-in into named
 * analytics events with string parameters. Each public helper builds fixed key/value pairs as
 * two-element String arrays and passes them to track, which forwards them to trackOnFirebase. That
 * method checks the event and parameter names, shortens long values, packs everything into a
 * Bundle and hands it to the object obtained through fba. Any failed check or exception is caught
 * and logged, so callers never see an error and the event is simply not sent.
 */
package fm.player.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.a.a_2;

import fm.player.data.settings.Settings;
import fm.player.utils.Alog;

public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    public static final String PARAM_HOUR_OF_DAY = "hour_of_day";

    /**
     * These labels contain spaces, so they can only be used as parameter values; trackOnFirebase
     * rejects any event or parameter name that contains a space.
     */
    public static final String CHANNEL_EVERYTHING       = "Everything";
    public static final String CHANNEL_HISTORY          = "History";
    public static final String CHANNEL_PLAY_LATER       = "Play Later";
    public static final String CHANNEL_DOWNLOADS        = "Downloads";
    public static final String CHANNEL_STARRED_CHANNEL  = "Starred";
    public static final String CHANNEL_MANAGED_CHANNEL  = "Managed";

    public static final String CATALOGUE_SERIES         = "Catalogue series view";
    public static final String CATALOGUE_EPISODES       = "Catalogue episodes view";

    public static final String SAMSUNG_RICH_NOTIFICATION= "Samsung rich notification";
    public static final String IMPORT                   = "Import results view";

    public static final String MAIN_SETTINGS_VIEW           = "Settings";
    public static final String CONNECTION_SETTINGS_VIEW     = "Settings - Connection";
    public static final String PLAYBACK_SETTINGS_VIEW       = "Settings - Playback";
    public static final String DOWNLOADS_SETTINGS_VIEW      = "Settings - Downloads";
    public static final String DISPLAY_SETTINGS_VIEW        = "Settings - Display settings";
    public static final String UPDATE_ALERTS_SETTINGS_VIEW  = "Settings - Update alerts";
    public static final String EXPERIMENTAL_SETTINGS_VIEW   = "Settings - Experimental";
    public static final String ABOUT_SETTINGS_VIEW          = "Settings - About";

    public static final String TRIGGER_SUBSCRIBE            = "Subscribe";
    public static final String TRIGGER_SETTINGS             = "Settings";

    /**
     * Each of these view labels is at most 36 characters, so trackOnFirebase passes it through
     * without cutting it.
     */
    public static final String FULLSCREEN_PLAYER            = "Fullscreen player view";
    public static final String EPISODE_DETAIL               = "Episode detail view";
    public static final String SERIES_DETAIL                = "Series detail view";
    public static final String SERIES_GRID                  = "Series grid view";
    public static final String EPISODES_LIST                = "Episodes list view";
    public static final String NEW_EPISODE_NOTIFICATION     = "New episode notification view";
    public static final String MINI_PLAYER                  = "Mini player view";
    public static final String LINK                         = "Link";
    public static final String PLAY_LATER_VIEW              = "Play Later view";
    public static final String WEARABLE                     = "Wearable view";
    public static final String WIDGET                       = "Widget view";
    public static final String MAIN                         = "Main screen view";
    public static final String DOWNLOADS_VIEW               = "Downloads view";
    public static final String EXPLORING_CHANNEL            = "Exploring channel view";
    public static final String WHATS_NEXT                   = "Whats next view";
    public static final String DOWNLOAD_ERROR_DIALOG        = "Download error dialog";
    public static final String MULTISELECTION_MODE          = "Multiselection mode";

    /**
     * The offline flag is sent as the text "true" or "false", because every parameter goes into
     * the Bundle as a string; titles longer than 36 characters arrive shortened.
     */
    public static void play(Context context, String episodeId, String episodeTitle, String episodeChannel, String view, boolean offline) {
        track(context, "play",
                new String[]{"episode_id",      episodeId},
                new String[]{"episode_title",   episodeTitle},
                new String[]{"channel",         episodeChannel},
                new String[]{"view",            view},
                new String[]{"offline",         String.valueOf(offline)});
    }

    /**
     * Reads the user id from Settings, then sends channel_starred when starred is true and
     * channel_unstarred when it is false.
     */
    public static void starAction(Context context, String view, String channelId, String channelTitle, boolean starred) {
        String userId = Settings.getInstance(context).getUserId();
        if (starred) {
            star(context, view, channelId, channelTitle, userId);
        } else {
            unstar(context, view, channelId, channelTitle, userId);
        }
    }

    public static void star(Context context, String view, String channelId, String channelTitle, String userId) {
        track(context, "channel_starred",
                new String[]{"channel_id",      channelId},
                new String[]{"channel_title",   channelTitle},
                new String[]{"view",            view});
    }

    public static void unstar(Context context, String view, String channelId, String channelTitle, String userId) {
        track(context, "channel_unstarred",
                new String[]{"channel_id",      channelId},
                new String[]{"channel_title",   channelTitle},
                new String[]{"view",            view});
    }

    public static void shareSeries(Context context, String channelId, String channelTitle, String view, boolean isSamsung) {
        // isSamsung true is reported as share_type "Google" and false as "Classic".
        String type = isSamsung ? "Google" : "Classic";
        track(context, "record_shared",
                new String[]{"record_type", "Series"},
                new String[]{"record_id", channelId},
                new String[]{"record_title", channelTitle},
                new String[]{"view", view},
                new String[]{"share_type", type});
    }

    public static void shareEpisode(Context context, String episodeId, String episodeTitle, String view, boolean isSamsung) {
        String type = isSamsung ? "Google" : "Classic";
        track(context, "record_shared",
                new String[]{"record_type", "Episode"},
                new String[]{"record_id",      episodeId},
                new String[]{"record_title",   episodeTitle},
                new String[]{"view",            view},
                new String[]{"share_type",      type});
    }

    /**
     * seriesMode names the mode being left: true records a switch from Series mode to Episode
     * mode, and false records the reverse.
     */
    public static void changeChannelViewMode(Context context, boolean seriesMode) {
        String newSetting;
        String oldSetting;

        if (seriesMode) {
            oldSetting = "Series mode";
            newSetting = "Episode mode";
        } else {
            oldSetting = "Episode mode";
            newSetting = "Series mode";
        }

        track(context, "view_altered",
                new String[]{"view",         "Channel"},
                new String[]{"old_setting", oldSetting},
                new String[]{"new_setting", newSetting});

    }

    public static void expandPlayer(Context context, boolean swipe) {
        String gesture = swipe ? "Swipe" : "Thumbnail click";
        track(context, "view_switched",
                new String[]{"old_view",    "Mini player view"},
                new String[]{"new_view",    "Fullscreen player view"},
                new String[]{"gesture",     gesture});
    }

    /**
     * section becomes new_view while new_view_section is always the literal "Settings"; for
     * example openSettings(ctx, MAIN, PLAYBACK_SETTINGS_VIEW) sends old_view "Main screen view"
     * and new_view "Settings - Playback".
     */
    public static void openSettings(Context context, String oldView, String section) {
        track(context, "view_switched",
                new String[]{"old_view",    oldView},
                new String[]{"new_view",    section},
                new String[]{"new_view_section",    "Settings"});
    }

    public static void openWhatsNext(Context context) {
        track(context, "view_switched",
                new String[]{"old_view",        "Fullscreen player view"},
                new String[]{"new_view",        "Whats Next"});
    }

    public static void landingPageGPlusLogin(Context context) {
        track(context, "user_login_initiated", new String[]{"login_type", "Google"});
    }

    /**
     * The sign-up and login helpers share two event names and differ only in login_type, which is
     * "Classic" or "Google".
     */
    public static void eventSignupClassic(Context context, String userId, String email) {
        track(context, "user_signed_up", new String[]{"login_type", "Classic"});
    }

    public static void eventSignupGPlus(Context context, String userId, String email) {
        track(context, "user_signed_up", new String[]{"login_type", "Google"});
    }

    public static void eventLoginClassic(Context context, String userId, String email) {
        track(context, "user_logged_in", new String[]{"login_type", "Classic"});
    }

    public static void eventLoginGPlus(Context context, String userId, String email) {
        track(context, "user_logged_in", new String[]{"login_type", "Google"});
    }

    public static void openLoginPage(Context context, String trigger) {
        track(context, "login_page_opened", new String[]{"trigger", trigger});
    }

    /**
     * With no pairs, the varargs parameter is an empty array rather than null, so trackOnFirebase
     * posts an empty Bundle under this event name.
     */
    public static void landingGooglePlus(Context context) {
        track(context, "landing_page_google_plus");
    }

    public static void landingLeftNoAction(Context context) {
        track(context, "landing_page_left_no_action");
    }

    public static void loggedOut(Context context) {
        track(context, "user_logged_out");
    }

    private static a_2 fba(Context context) {
        return FA.fba(context);
    }

    /**
     * Every helper in this class goes through this single entry point before the event is checked
     * and sent.
     */
    private static void track(Context context, String eventName, String[]... params) {
        trackOnFirebase(context, eventName, params);
    }

    // Validates event and parameter names against Firebase limits and shortens long values
    private static void trackOnFirebase(Context context, String eventName, String[]... params) {
        Bundle bundle;
        try {
            // The event name is checked before the Bundle is built, so a name with a space or a
            // 33-character name throws, is caught below, and nothing is sent.
            if (eventName.length() > 32) {
                throw new Exception("event name longer then 32 characters, name: " + eventName);
            }
            if (eventName.contains(" ")) {
                throw new Exception("event name contains space, name: " + eventName);
            }

            bundle = new Bundle();
            // params is null only when a caller passes null explicitly; a call with no pairs gives
            // an empty array, and the loop does nothing.
            if (params != null) {
                for (String[] param : params) {
                    // Each pair is read as key param[0] and value param[1]; a shorter array or a
                    // null key throws, which drops the whole event, including pairs already added.
                    if (param[0].length() > 24) {
                        throw new Exception("parameter name longer then 24 characters, name: " + param[0]);
                    }
                    if (param[0].contains(" ")) {
                        throw new Exception("parameter name contains space, name: " + param[0]);
                    }
                    // A value over 36 characters keeps only its first 34: a 40-character episode
                    // title is sent as characters 0 to 33, while a 36-character value is sent
                    // whole. The shortened value is written back into the caller's array, and null
                    // values skip the check and are stored as null.
                    if (param[1] != null && param[1].length() > 36) {
                        param[1] = param[1].substring(0, 34);
                    }
                    bundle.putString(param[0], param[1]);
                }
            }
            // This line is reached only when every name has passed its checks.
            fba(context).a(eventName, bundle);
        } catch (Exception e) {
            // Catching Exception here covers both the explicit checks and runtime errors such as a
            // null event name, so analytics failures never reach the callers of these helpers.
            e.printStackTrace();
            Alog.e(TAG, e.getLocalizedMessage(), e, true);
        }

    }
}
