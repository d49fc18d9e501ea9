/*
 * Groups data helpers of four kinds. The first is a full reset of the database and shared
 * preferences that keeps a handful of values. The second is a set of tests that tell which
 * built-in channel a content URI points to. The third guesses the media type from an episode URL,
 * and the fourth turns sort-order codes into SQL ORDER BY text. The URI tests feed
 * getEpisodesSortOrderForChannel and getSeriesSortOrderForChannel, which pick a stored per-channel
 * or global sort code. The two ...ToQueryParam methods map codes to ORDER BY fragments and return
 * null for any code they do not list.
 */
package fm.player.data.common;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import fm.player.App;
import fm.player.analytics.ABTesting;
import fm.player.data.ChannelsEpisodesSortOrderPreferences;
import fm.player.data.ChannelsSeriesSortOrderPreferences;
import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;

public class DataUtils {

    private static final String TAG = "DataUtils";

    /**
     * Asks the content provider to delete everything under the base URI, with no selection.
     */
    public static void clearDatabaseAndPreferences(Context context) {
        context.getContentResolver().delete(ApiContract.BASE_CONTENT_URI, null, null);

        // These values must be read before the preferences are cleared below, or they would be
        // lost.
        boolean oldShowExperimental = Settings.getInstance(context).isShowExperimentalSettings();
        int oldABExperiment = ABTesting.loadExperimentToTest(context);
        String experimentalHostname = Settings.getInstance(context).getExperimentalHostname();
        long firstTimeOpen = PrefUtils.getFirstTimeOpen(context);

        // commit is synchronous, so the clear reaches disk before anything is restored. The reset
        // must sit between the clear and the first restore below. The host name is kept in the
        // same commit: Settings saves later on its own thread, and API calls read it at once.
        App.getSharedPreferences(context).edit().clear().putString(Settings.KEY_HOST_NAME, experimentalHostname).commit();
        Settings.reset();

        // Marks the app intro as passed and puts back the first-open time captured above.
        PrefUtils.setPassedAppintro(context);
        PrefUtils.setFirstTimeOpen(context, firstTimeOpen);


        Settings.getInstance(context).setShowExperimentalSettings(oldShowExperimental);
        Settings.getInstance(context).setExperimentalHostname(experimentalHostname);
        ABTesting.saveExperimentToTest(context, oldABExperiment);
        // The setters above act on the fresh Settings instance created after reset(); save()
        // writes those values out.
        Settings.getInstance(context).save();
    }

    public static boolean isAllSubscriptionsChannel(Uri channelUri) {
        if (channelUri != null && channelUri.equals(ApiContract.Channels.getChannelUri(ChannelConstants.SUBSCRIPTIONS_ALL_ID))) {
            return true;
        }
        return false;
    }

    /**
     * Matches either the generic play-later URI or the channel URI built from the user's own
     * play-later channel id.
     */
    public static boolean isPlayLaterChannel(Uri channelUri, Context context) {
        if (channelUri != null
                && (channelUri.equals(ApiContract.Channels.getPlayLaterUri())
                    || channelUri.equals(ApiContract.Channels.getChannelUri(Settings.getInstance(context).getUserPlayLaterChannelId())))
                ) {
            return true;
        }
        return false;
    }

    public static boolean isGeneralChannel(Uri channelUri, Context context) {
        if (channelUri != null && channelUri.equals(ApiContract.Channels.getChannelUri(Settings.getInstance(context).getUserPrimeChannelId()))) {
            return true;
        }
        return false;
    }

    /**
     * Matches either the generic history URI or the channel URI built from the user's plays
     * channel id.
     */
    public static boolean isHistoryChannel(Uri channelUri, Context context) {
        if (channelUri != null && (channelUri.equals(ApiContract.Channels.getHistoryUri()) || channelUri.equals(ApiContract.Channels.getChannelUri(Settings.getInstance(context).getUserPlaysChannelId())))) {
            return true;
        }
        return false;
    }

    public static boolean isDownloadsChannel(Uri channelUri) {
        if (channelUri != null && channelUri.equals(ApiContract.Channels.getDownloadsUri())) {
            return true;
        }
        return false;
    }

    public static boolean isDiscoverChannel(Uri channelUri) {
        if (channelUri != null && channelUri.equals(ApiContract.Channels.getChannelUri(ChannelConstants.DISCOVERY_CHANNEL_ID))) {
            return true;
        }
        return false;
    }

    /**
     * Checks for a substring anywhere in the lowercased URL, so a query string does not block a
     * match. For example, ".../Ep.MP4?dl=1" becomes ".../ep.mp4?dl=1" and returns true. A null
     * episode or null url returns false.
     */
    public static boolean isVideoMediaType(Episode episode) {
        if (episode != null && episode.url != null) {
            String url = episode.url.toLowerCase();
            // webm and mkv are only treated as video from API 18 on
            if (Build.VERSION.SDK_INT >= 18) {
                if (url.contains(".mp4") || url.contains(".3gp") || url.contains(".ts")
                        || url.contains(".webm") || url.contains(".mkv")) {
                    return true;
                }
            } else if (url.contains(".mp4") || url.contains(".3gp") || url.contains(".ts")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same extension test as the Episode overload but has no null guard, so url must be
     * non-null.
     */
    public static boolean isVideoMediaType(String url) {
        String lowerUrl = url.toLowerCase();
        if (Build.VERSION.SDK_INT >= 18) {
            return lowerUrl.contains(".mp4") || lowerUrl.contains(".3gp") || lowerUrl.contains(".ts")
                    || lowerUrl.contains(".webm") || lowerUrl.contains(".mkv");
        }
        return lowerUrl.contains(".mp4") || lowerUrl.contains(".3gp") || lowerUrl.contains(".ts");
    }

    /**
     * Checks run in a fixed order: play later, then downloads, then history, then any channel id
     * parsed from the URI. The dedicated setting of a special channel therefore wins over a
     * per-channel preference. A null URI, or one with no channel id, falls back to the global sort
     * order.
     */
    public static int getEpisodesSortOrderForChannel(Context context, Uri uri) {
        if (uri != null) {

            if(isPlayLaterChannel(uri, context)) {
                return Settings.getInstance(context).getSortOrderPlayLater();
            }

            if (isDownloadsChannel(uri)) {
                return Settings.getInstance(context).getSortOrderDownloads();
            }

            if (isHistoryChannel(uri, context)) {
                return Settings.getInstance(context).getSortOrderHistory();
            }

            if(ApiContract.Channels.getChannelId(uri) != null) {
                return ChannelsEpisodesSortOrderPreferences.getSortOrder(context, ApiContract.Channels.getChannelId(uri));
            }

        }

        return Settings.getInstance(context).getSortOrder();
    }

    /**
     * Has no play-later case. Otherwise it follows the episodes order: downloads, history, the
     * per-channel preference, then the subscriptions default.
     */
    public static int getSeriesSortOrderForChannel(Context context, Uri uri) {

        if (isDownloadsChannel(uri)) {
            return Settings.getInstance(context).getSortOrderSeriesDownloads();
        }

        if (isHistoryChannel(uri, context)) {
            return Settings.getInstance(context).getSortOrderSeriesHistory();
        }

        if(ApiContract.Channels.getChannelId(uri) != null) {
            return ChannelsSeriesSortOrderPreferences.getSortOrder(context, ApiContract.Channels.getChannelId(uri));
        }

        return Settings.getInstance(context).getSortOrderSeriesSubscriptions();

    }

    /**
     * Codes 1/6 and 2/7 share newest-first and oldest-first ordering by publish time. The CAST
     * makes stored timestamps compare as numbers. Code 5 orders by a stored per-episode random
     * value. Codes 9 and 10 sort by file name, ignoring case. Unlisted codes, including 0, return
     * null.
     */
    public static String sortOrderToQueryParam(int sortOrder) {
        switch (sortOrder) {
            case 1:
            case 6:
                return "CAST (episode_published_at as number)  DESC ";
            case 2:
            case 7:
                return "CAST (episode_published_at as number)  ASC ";
            case 3:
                return "CAST(episode_duration as number ) DESC ";
            case 4:
                // The CASE term sorts null durations after all others. For example, durations 60,
                // null, 30 come out as 30, 60, null.
                return "case when episode_duration is null then 1 else 0 end, cast(episode_duration as number ) ASC ";
            case 5:
                return "episode_random_value";
            case 8:
                return "series_title COLLATE NOCASE , CAST (episode_published_at as number)  ASC ";
            case 9:
                return "episode_file_name COLLATE NOCASE ASC ";
            case 10:
                return "episode_file_name COLLATE NOCASE DESC ";
        }
        return null;
    }

    /**
     * Series codes 0 to 3 map to ORDER BY text; any other code leaves query null, which is
     * returned as is.
     */
    public static String sortOrderSeriesToQueryParam(Context context, int sortOrder) {
        String query = null;

        switch (sortOrder) {
            case 0:
                // Orders by title, ignoring case, with the newest-published series first among
                // equal titles.
                query = "  series_title COLLATE NOCASE ASC "
                        + " , series_latest_published_at DESC ";
                break;
            case 1:
                query = "series_latest_published_at DESC ";
                break;
            case 2:
                // Orders by the newest unplayed episode, breaking ties by the newest episode
                // overall.
                query = "series_latest_unplayed_published_at DESC "
                        + " , series_latest_published_at DESC ";
                break;
            case 3:
                query = "series_earliest_published_at ASC ";
                break;
        }

        Features.settings(context);

        Alog.v(TAG, "sortOrderSeriesToQueryParam: " + query);

        return query;
    }
}
