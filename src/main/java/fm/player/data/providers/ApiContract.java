/*
 * Builds the content URIs and MIME type strings for the content provider under the fm.player
 * authority. Each nested class owns one root path below the base URI and derives variants by
 * appending fixed segments or an id. The id getters read path segment 1, which is where
 * get...Uri(id) puts the id, since segment 0 is the root path. Fixed suffixes such as no_join sit
 * in that same segment position.
 */
package fm.player.data.providers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import fm.player.utils.Alog;

import java.util.List;

public class ApiContract {

    /**
     * Path segments appended under the authority. PATH_LEF_JOIN_PLAYS equals PATH_PLAYS, so both
     * produce a "plays" segment.
     */
    private static final String PATH_PLAYS = "plays";
    private static final String PATH_PLAY_LATER = "play_later";
    private static final String PATH_HISTORY = "history";
    private static final String PATH_DOWNLOADED = "downloaded";
    private static final String PATH_UPDATE_RANDOM = "update_random";
    private static final String PATH_CATEGORIES = "categories";
    private static final String PATH_SUBCATEGORIES = "subcategories";
    private static final String PATH_EPISODES = "episodes";
    private static final String PATH_DISTINCT_SERIES = "distinctseries";
    private static final String PATH_NO_JOIN = "no_join";
    private static final String PATH_LEF_JOIN_PLAYS = "plays";
    private static final String PATH_SERIES = "series";
    private static final String PATH_SERIES_SETTINGS = "series_settings";
    private static final String PATH_CHANNELS = "channels";
    private static final String PATH_SUBSCRIPTIONS = "subscriptions";
    private static final String PATH_FAVORITES = "favorites";
    private static final String PATH_SELECTIONS = "selections";
    private static final String PATH_BATCH = "batch";
    private static final String PATH_CATALOGUES = "catalogues";

    private static final String PATH_SEARCH_HISTORY = "search_history";
    public static final String CONTENT_AUTHORITY = "fm.player";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static class Episodes {
        /**
         * Follows Android's vnd.android.cursor.dir and vnd.android.cursor.item conventions for
         * multi-row and single-row results; every nested class repeats this pattern with its own
         * suffix.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.episode";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.episode";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EPISODES).build();

        public static Uri getEpisodesUri() {
            return CONTENT_URI;
        }

        public static Uri getEpisodesNoJoinUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_NO_JOIN).build();
        }

        public static Uri getDownloadedEpisodesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_DOWNLOADED).build();
        }

        public static Uri getHistoryEpisodesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_HISTORY).build();
        }

        public static Uri getPlayLaterEpisodesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_PLAY_LATER).build();
        }

        public static Uri getEpisodesDistinctSeriesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_DISTINCT_SERIES).build();
        }

        public static Uri getEpisodesDistinctSeriesNoJoinUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_DISTINCT_SERIES).appendPath(PATH_NO_JOIN)
                    .build();
        }

        public static Uri getEpisodesLeftJoinPlaysUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_LEF_JOIN_PLAYS).build();
        }

        public static Uri getUpdateRandomEpisodesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_UPDATE_RANDOM).build();
        }

        public static Uri getEpisodeUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static String getEpisodeId(Uri episodesUri) {
            return episodesUri.getPathSegments().get(1);
        }
    }

    public static class Series {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.series";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.series";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SERIES).build();

        public static Uri getSeriesUri() {
            return CONTENT_URI;
        }

        public static Uri getSeriesNoJoinUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_NO_JOIN).build();
        }

        public static Uri getSeriesUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }

        public static String getSeriesId(Uri seriesUri) {
            return seriesUri.getPathSegments().get(1);
        }

        public static Uri getSeriesJoinEpisodesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_EPISODES).build();
        }

        public static Uri getSeriesEpisodesUri(String seriesId) {
            return getSeriesUri(seriesId).buildUpon().appendPath(PATH_EPISODES).build();
        }
    }

    public static class SeriesSettings {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.series_settings";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.series_settings";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SERIES_SETTINGS).build();

        public static Uri getSeriesSettingsUri() {
            return CONTENT_URI;
        }
    }

    public static class Plays {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.play";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.play";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYS).build();

        public static Uri getPlaysUri() {
            return CONTENT_URI;
        }

        public static Uri getPlaysJoinEpisodesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_EPISODES).build();
        }
    }

    public static class Channels {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.channel";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.channel";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHANNELS).build();

        public static Uri getChannelsUri() {
            return CONTENT_URI;
        }

        public static Uri getChannelsLeftJoinSubscriptions() {
            return CONTENT_URI.buildUpon().appendPath(PATH_SUBSCRIPTIONS).build();
        }

        public static Uri getDownloadsUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_DOWNLOADED).build();
        }

        public static Uri getHistoryUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_HISTORY).build();
        }

        public static Uri getPlayLaterUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_PLAY_LATER).build();
        }

        public static Uri getChannelUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * When id is null or empty, logs an error naming the calling class and method and attaches
         * a new Exception for a stack trace. It builds and returns the URI either way.
         */
        public static Uri getChannelUri(String id, Class callingClass, String method, Context
                context) {
            if (TextUtils.isEmpty(id)) {
                Alog.e("ApiContract", callingClass.getName() + " channelId is empty " + method,
                        new Exception(callingClass.getName() + " channelId is empty " + method),
                        true);
            }
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        public static Uri getChannelSeriesDirUri(String id, Context context) {
            return getChannelUri(id, ApiContract.class, "getChannelSeriesDirUri channelId", context).buildUpon()
                    .appendPath(PATH_SERIES)
                    .build();
        }

        /**
         * Unlike the other id getters, returns null for a null URI or one with fewer than two
         * segments instead of throwing.
         */
        public static String getChannelId(Uri channelUri) {
            if (channelUri != null) {
                List<String> pathSegments = channelUri.getPathSegments();
                if (pathSegments.size() > 1) {
                    return pathSegments.get(1);
                }
            }
            return null;
        }

        public static Uri getEpisodesFromChannelUri(Uri uri) {
            return uri.buildUpon()
                    .appendPath(PATH_EPISODES)
                    .build();
        }

        public static Uri getEpisodesDistinctSeriesUri(Uri uri) {
            return uri.buildUpon()
                    .appendPath(PATH_EPISODES)
                    .appendPath(PATH_DISTINCT_SERIES)
                    .build();
        }
    }

    public static class Favorites {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.favorites";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.favorites";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITES).build();

        public static Uri getFavoritesUri() {
            return CONTENT_URI;
        }
    }

    public static class Selections {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.selections";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.selections";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SELECTIONS).build();

        public static Uri getSelectionsUri() {
            return CONTENT_URI;
        }

        public static Uri getSelectionsJoinChannelsUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_CHANNELS).build();
        }

        public static Uri getSelectionsEpisodesSeriesUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_EPISODES).build();
        }

    }

    public static class Subscriptions {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.subscriptions";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.subscriptions";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_SUBSCRIPTIONS).build();

        public static Uri getSubscriptionsUri() {
            return CONTENT_URI;
        }

        public static Uri getSubscriptionsJoinChannelsUri() {
            return CONTENT_URI.buildUpon().appendPath(PATH_CHANNELS).build();
        }
    }

    public static class SearchHistory {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.search_history";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.search_history";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_SEARCH_HISTORY).build();

        public static Uri getSearchHistoryUri() {
            return CONTENT_URI;
        }
    }

    public static class Batch {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.batch";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.batch";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BATCH).build();

        public static Uri getBatchUri() {
            return CONTENT_URI;
        }
    }

    public static class Categories {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.categories";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.categories";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_CATEGORIES).build();

        public static Uri getCategoriesUri() {
            return CONTENT_URI;
        }

        public static Uri getCategoryUri(String categoryId) {
            return CONTENT_URI.buildUpon().appendPath(categoryId).build();
        }

        /**
         * Same index-1 rule as the other id getters: it throws when the URI has only the root
         * segment.
         */
        public static String getCategoryId(Uri categoryUri) {
            return categoryUri.getPathSegments().get(1);
        }
    }

    public static class Subcategories {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.subcategories";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.subcategories";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_SUBCATEGORIES).build();

        public static Uri getSubcategoriesUri() {
            return CONTENT_URI;
        }

        public static Uri getSubcategoryUri(String subcategoryId) {
            return CONTENT_URI.buildUpon().appendPath(subcategoryId).build();
        }

        /**
         * Reads segment 1 and throws for a URI with only the root segment.
         */
        public static String getSubcategoryId(Uri subcategoryUri) {
            return subcategoryUri.getPathSegments().get(1);
        }
    }

    public static class Catalogues {
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.player.catalogues";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.player.catalogues";
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATALOGUES).build();

        public static Uri getCataloguesUri() {
            return CONTENT_URI;
        }
    }
}
