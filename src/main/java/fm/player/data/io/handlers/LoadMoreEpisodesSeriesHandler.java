/*
 * Stores one page of a series' episodes: parse queues an insert or update for the series row, then
 * one insert or update per episode. It also records the page's episode count and ids for callers
 * to read after parsing. Whether an episode is new is decided from a database read made during
 * parse. For the series, that decision comes from a flag the caller can set or from a database
 * check. The extraLoaded flag chosen at construction shapes every episode operation, and
 * applyBatch from the base class writes the result.
 */
package fm.player.data.io.handlers;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.google.gson.Gson;

import fm.player.data.common.DataUtils;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadMoreEpisodesSeriesHandler extends AbstractJSONHandler<Series> {

    private static final String TAG = LoadMoreEpisodesSeriesHandler.class.getSimpleName();

    private Gson mGson;

    private boolean mSetExtraLoaded;
    /**
     * When true, the series existence query is skipped and the series is always updated.
     */
    private boolean mSeriesExists;

    /**
     * Only replaced when a parse sees a non-null episodes array; otherwise values from the
     * previous parse remain, starting from zero and an empty list.
     */
    private int mEpisodesCount;
    private List<String> mEpisodesIds = Collections.emptyList();

    public LoadMoreEpisodesSeriesHandler(Context context, boolean setExtraLoaded) {
        super(context);

        mGson = new Gson();

        mSetExtraLoaded = setExtraLoaded;
    }

    public int getEpisodesCount() {
        return mEpisodesCount;
    }

    public List<String> getEpisodesIds() {
        return mEpisodesIds;
    }

    @Override
    public void parse(Series series) {

        if (series == null) {
            return;
        }

        // Each parse starts a fresh batch, dropping any earlier one not yet applied.
        mBatch = new ArrayList<>();

        long timeParseStart = System.currentTimeMillis();
        Alog.v(TAG, "parse: test series: " + series.id);
        // Stored episode ids of this series; matched ids are removed as the loop runs, so if the
        // response repeats an id, the first occurrence is updated and the second is queued as an
        // insert.
        ArrayList<String> oldEpisodes = QueryHelper.getAllEpisodesFromSeries(mContext, series.id);
        long timeParseGetAllEpisodesFromSeries = System.currentTimeMillis();
        Alog.v(TAG, "parse: getAllEpisodesFromSeries time: " + (timeParseGetAllEpisodesFromSeries - timeParseStart) + "ms  series: " + series.id);


        // insert/update series
        {
            long timeParseGetSeries = System.currentTimeMillis();
            Alog.v(TAG, "parse: test exists series: " + series.id);
            // The caller flag short-circuits the query, and the series operation is queued before
            // any episode operation.
            if (mSeriesExists || QueryHelper.existsSeries(mContext, series.id)) {
                // update series

                mBatch.add(SeriesHelper.getUpdateSeriesOperation(series, false, mGson, false));
            } else {
                // add new series

                mBatch.add(SeriesHelper.getInsertSeriesOperation(series, false, mGson, false));
            }
            Alog.addLogMessage(TAG, "parse: exists series time: " + (System.currentTimeMillis() - timeParseGetSeries) + "ms id: " + series.id + " title: " + series.title + "ms episodes: " + series.getEpisodeIds());
        }

        // insert/update episodes
        {
            if (series.episodes != null) {

                // Count and ids follow the response array order, duplicates included.
                mEpisodesCount = series.episodes.length;
                mEpisodesIds = new ArrayList<>(mEpisodesCount);

                for (Episode episode : series.episodes) {
                    mEpisodesIds.add(episode.id);

                    ContentProviderOperation operation;
                    if (!oldEpisodes.contains(episode.id)) {
                        // add new episode
                        operation = getInsertEpisodeOperation(episode, series.id, mSetExtraLoaded);
                    } else {
                        // update episode
                        operation = getUpdateEpisodeOperation(episode, series.id, mSetExtraLoaded);

                        // do not delete episode
                        oldEpisodes.remove(episode.id);
                    }

                    if (operation != null) {
                        mBatch.add(operation);
                    }
                }
            }
        }
    }

    /**
     * Inserts always record extraLoaded, the cloud state and an empty local url; only
     * non-extra-loaded inserts are also flagged new since last update.
     */
    private static ContentProviderOperation getInsertEpisodeOperation(Episode episode, String seriesId, boolean extraLoaded) {
        Alog.v(TAG, "getInsertEpisodeOperation " + episode.title + " extra loaded: " + extraLoaded);

        android.content.ContentProviderOperation.Builder builder = android.content.ContentProviderOperation.newInsert(ApiContract.Episodes.getEpisodesUri());

        builder.withValue("episode_extra_loaded", extraLoaded);

        builder.withValue("episode_state_id", EpisodesTable.CONSTANT_STATE_CLOUD);

        // default value is empty
        builder.withValue("episode_local_url", "");

        // episodes not marked as extra loaded are flagged as new since last update
        if (!extraLoaded) {
            builder.withValue("new_since_last_update", true);
        }

        return buildEpisodeOperation(builder, episode, seriesId);
    }

    /**
     * Matches rows by url, title and series id rather than by episode id.
     */
    private static ContentProviderOperation getUpdateEpisodeBaseOnUrlOperation(Episode episode, String seriesId, boolean extraLoaded) {
        Alog.v(TAG, "getUpdateEpisodeBaseOnUrlOperation " + episode.title + " extra loaded: " + extraLoaded);

        android.content.ContentProviderOperation.Builder builder = android.content.ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodesUri())
                .withSelection("episode_url = ? AND episode_title = ? AND episode_series_id = ?  ", new String[] { episode.url, episode.title, seriesId });

        if (!extraLoaded) {
            builder.withValue("episode_extra_loaded", extraLoaded);
        }

        return buildEpisodeOperation(builder, episode, seriesId);
    }

    /**
     * Updates match by episode id. episode_extra_loaded is written only when extraLoaded is false,
     * so an update with true leaves the stored flag as it was; for example, a row already set to
     * false stays false.
     */
    private static ContentProviderOperation getUpdateEpisodeOperation(Episode episode, String seriesId, boolean extraLoaded) {
        Alog.v(TAG, "getUpdateEpisodeOperation " + episode.title + " extra loaded: " + extraLoaded);

        android.content.ContentProviderOperation.Builder builder = android.content.ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodesUri())
                .withSelection("episode_id = ?", new String[] { episode.id });

        if (!extraLoaded) {
            builder.withValue("episode_extra_loaded", extraLoaded);
        }

        return buildEpisodeOperation(builder, episode, seriesId);
    }

    /**
     * Shared column mapping for all three builders. It writes episode_id even on updates, and
     * image columns only when the episode has an image, so an update without one keeps the stored
     * image values.
     */
    private static ContentProviderOperation buildEpisodeOperation(ContentProviderOperation.Builder builder, Episode episode, String seriesId) {
        // archived may be null, in which case the archive time column is set to null.
        builder.withValue("episode_id", episode.id)
                .withValue("episode_slug", episode.slug)
                .withValue("episode_title", episode.title)
                .withValue("episode_description", episode.description)
                .withValue("episode_url", episode.url)
                .withValue("episode_size", episode.size)
                .withValue("episode_duration", episode.duration)
                .withValue("episode_explicit", episode.explicit)
                .withValue("episode_published_at", episode.publishedAt)
                .withValue("episode_series_id", seriesId)
                .withValue("episode_share_url", episode.share)
                .withValue("episode_is_video_media_type", DataUtils.isVideoMediaType(episode))
                .withValue("episode_media_type", episode.mediaType)
                .withValue("episode_home", episode.home)
                .withValue("episode_archived_at", episode.archived != null ? episode.archived.at : null);

        if (episode.image != null) {
            builder
                    .withValue("episode_image_url_base", episode.imageUrlBase())
                    .withValue("episode_image_sufix", episode.imageSuffix())
                    .withValue("episode_image_url", episode.imageUrl())
                    .withValue("episode_colors_json", episode.colorsJson());
        }

        return builder.build();
    }

    /**
     * Must be set before parse to take effect; it persists for later parse calls on this instance.
     */
    public void setSeriesExists(boolean seriesExists) {
        mSeriesExists = seriesExists;
    }
}
