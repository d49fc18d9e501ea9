/*
 * Turns Series models into ContentValues and into insert, update and delete operations on the
 * series, subscriptions and episodes paths, which callers collect into a batch.
 * buildSeriesOperation layers the full columns over buildSeriesMinimalValues. The insert and
 * update builders choose between that full row and id-only values through detailIds. Only
 * deleteSeriesSettings writes at once through the resolver. Two list helpers filter series without
 * changing their input.
 */
package fm.player.data.common;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;

import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.utils.Alog;

import java.util.ArrayList;

/**
 * Builds the series rows and batch operations that the JSON handlers and the screens write, in the
 * manner of EpisodesHelper.
 */
public class SeriesHelper {

    private static final String TAG = SeriesHelper.class.getSimpleName();

    /**
     * Every column that a full series answer fills. isSubscribed is written only when true, so an
     * update from a list that does not know the subscription leaves the stored flag alone.
     */
    public static ContentValues buildSeriesOperation(Series series, boolean isSubscribed, Gson gson) {
        // Starts from the minimal columns, so both builders share one mapping of id, title, links,
        // images and colours.
        ContentValues values = buildSeriesMinimalValues(series);
        values.put("series_author", series.author);
        values.put("series_description", series.description);
        values.put("series_channels_count", series.channelsCount);
        values.put("series_lookup", series.lookup);
        values.put("series_latest_lookup", series.latestLookup);
        values.put("series_related_lookup", series.relatedLookup);
        values.put("series_related_series_json", series.relatedSeriesChannelJson);
        values.put("series_feed_owner", series.network != null ? series.network.name : null);
        // Counts are stored as the text of the model's numbers, e.g. 120 becomes "120".
        values.put("series_number_of_episodes", String.valueOf(series.numberOfEpisodes()));
        values.put("series_number_of_subscriptions", String.valueOf(series.numberOfSubscriptions()));
        // Without stats, the four columns are left out: an update keeps the stored values, and an
        // insert leaves them unset.
        if (series.stats != null) {
            values.put("series_average_duration", series.stats.averageDuration);
            values.put("series_average_interval", series.stats.averageInterval);
            values.put("series_latest_published_at", series.stats.latestPublishedAt);
            values.put("series_earliest_published_at", series.stats.earliestPublishedAt);
        }
        // Tags are stored as JSON through the given Gson; a series without tags writes null.
        values.put("series_tags_json", series.tags != null ? gson.toJson(series.tags) : null);
        // The nested fetch object wins. Without it, the flat fetchStatus field is used and the
        // other fetch columns are left out.
        values.put("series_fetch_status", series.fetch != null ? series.fetch.status : series.fetchStatus);
        if (series.fetch != null) {
            values.put("series_fetch_error_type", series.fetch.errorType);
            values.put("series_fetch_tried_at", series.fetch.triedAt);
            values.put("series_fetch_fetched_at", series.fetch.fetchedAt);
            values.put("series_fetch_confidence", series.fetch.confidence);
        }
        // Unlike stats and fetch, the archive columns are always written, so an update of a series
        // with no archive object sets them to null.
        values.put("series_archived_at", series.archived != null ? series.archived.at : null);
        values.put("series_archived_reason", series.archived != null ? series.archived.reason : null);
        values.put("series_archived_replacement", series.archived != null ? Series.toJson(series.archived.replacement) : null);
        if (isSubscribed) {
            values.put("series_is_subscribed", true);
        }
        return values;
    }

    /**
     * The columns that a series nested in an episode or a selection carries.
     */
    private static ContentValues buildSeriesMinimalValues(Series series) {
        ContentValues values = new ContentValues();
        values.put("series_id", series.id);
        values.put("series_slug", series.slug);
        values.put("series_title", series.title);
        values.put("series_url", series.url);
        values.put("series_home", series.home);
        values.put("series_share_url", series.share);
        values.put("series_image_url", series.imageURL());
        values.put("series_image_url_base", series.imageUrlBase());
        values.put("series_image_sufix", series.imageUrlSuffix());
        values.put("series_color", series.color1());
        values.put("series_color_2", series.color2());
        return values;
    }

    /**
     * detailIds: the answer holds series ids only, so nothing but the id and the subscription flag
     * is known.
     */
    public static ContentProviderOperation getInsertSeriesOperation(Series series, boolean isSubscribed, Gson gson, boolean detailIds) {
        Alog.v(TAG, "getInsertSeriesOperation " + series.id);
        ContentValues values;
        if (detailIds) {
            // Only the id, because an id-only answer carries no other field.
            values = new ContentValues();
            values.put("series_id", series.id);
        } else {
            values = buildSeriesOperation(series, isSubscribed, gson);
        }
        // Written in both branches and after buildSeriesOperation, so an insert stores false
        // explicitly instead of leaving the flag unset.
        values.put("series_is_subscribed", isSubscribed);
        return ContentProviderOperation.newInsert(ApiContract.Series.getSeriesUri()).withValues(values).build();
    }

    /**
     * Returns null for an id-only answer that does not subscribe: there is nothing to write.
     */
    public static ContentProviderOperation getUpdateSeriesOperation(Series series, boolean isSubscribed, Gson gson, boolean detailIds) {
        Alog.v(TAG, "getUpdateSeriesOperation " + series.id);
        ContentValues values;
        if (detailIds) {
            // Callers must check for null before adding the result to a batch.
            if (!isSubscribed) {
                return null;
            }
            values = new ContentValues();
            // Only the flag is set; every other stored column of the row stays as it is.
            values.put("series_is_subscribed", true);
        } else {
            values = buildSeriesOperation(series, isSubscribed, gson);
        }
        // Matches on series_id, so every row with that id changes; the series path without an id
        // adds no filter of its own.
        return ContentProviderOperation.newUpdate(ApiContract.Series.getSeriesUri())
                .withSelection("series_id=?", new String[]{series.id})
                .withValues(values).build();
    }

    /**
     * Inserts only the nested-series columns, for a series met inside another model.
     */
    public static ContentProviderOperation getInsertSeriesMinimalOperation(Series series) {
        Alog.v(TAG, "getInsertSeriesMinimalOperation " + series.id);
        return ContentProviderOperation.newInsert(ApiContract.Series.getSeriesUri())
                .withValues(buildSeriesMinimalValues(series)).build();
    }

    /**
     * Deletes every series row with this id.
     */
    public static ContentProviderOperation getDeleteSeriesOperation(String seriesId) {
        return ContentProviderOperation.newDelete(ApiContract.Series.getSeriesUri())
                .withSelection("series_id=?", new String[]{seriesId}).build();
    }

    /**
     * Removes the series from one channel only; rows that link it to other channels remain.
     */
    public static ContentProviderOperation getDeleteSeriesFromSubscriptionOperation(String seriesId, String channelId) {
        return ContentProviderOperation.newDelete(ApiContract.Subscriptions.getSubscriptionsUri())
                .withSelection("series_id=? AND channel_id=?", new String[]{seriesId, channelId}).build();
    }

    /**
     * Uses the episodes path without joins, whose writes go to the episodes table, and matches on
     * the episodes' series column.
     */
    public static ContentProviderOperation getDeleteEpisodesForSeriesOperation(String seriesId) {
        return ContentProviderOperation.newDelete(ApiContract.Episodes.getEpisodesNoJoinUri())
                .withSelection("episode_series_id=?", new String[]{seriesId}).build();
    }

    /**
     * Runs at once through the content resolver instead of returning an operation, so it is not
     * part of any batch the caller applies.
     */
    public static void deleteSeriesSettings(Context context, String seriesId) {
        context.getContentResolver().delete(ApiContract.SeriesSettings.getSeriesSettingsUri(),
                "series_settings_series_id=?", new String[]{seriesId});
    }

    /**
     * A new list without the series that are marked subscribed.
     */
    public static ArrayList<Series> removeSubscribedSeries(ArrayList<Series> series) {
        // Keeps the input order and leaves the input list unchanged; an empty input gives an empty
        // list.
        ArrayList<Series> notSubscribed = new ArrayList<>();
        for (Series s : series) {
            if (!s.isSubscribed) {
                notSubscribed.add(s);
            }
        }
        return notSubscribed;
    }

    /**
     * A new list of the series of second that first does not hold.
     */
    public static ArrayList<Series> filterSeriesIncludedInFirstList(ArrayList<Series> first, ArrayList<Series> second) {
        // Membership uses Series.equals through contains: one scan of first for each item of
        // second. For first [A, B] and second [B, C] the result is [C].
        ArrayList<Series> filtered = new ArrayList<>();
        for (Series s : second) {
            if (!first.contains(s)) {
                filtered.add(s);
            }
        }
        return filtered;
    }
}
