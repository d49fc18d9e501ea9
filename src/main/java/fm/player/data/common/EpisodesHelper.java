/*
 * Turns an Episode model into rows for the content provider's episodes table, either as
 * ContentValues for direct resolver calls or as ContentProviderOperations for the caller to batch.
 * It also builds an operation that moves selection rows from one episode id to another.
 * saveEpisode is the direct path: it queries the episode's uri, then updates the row when one
 * exists or inserts one when none does. Afterwards it makes sure the episode's series exists,
 * adding a series row and a subscription under channel "-1" when it does not. The insert builder
 * reads episode.series and the image columns unconditionally, while the update builder tolerates a
 * null series and skips the image columns when there is no image.
 */
package fm.player.data.common;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;

import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.utils.Alog;

public class EpisodesHelper {

    private static final String TAG = EpisodesHelper.class.getSimpleName();

    /**
     * Builds the column set used by saveEpisode; episode.series must be non-null because its id is
     * read unconditionally. episode_extra_loaded is always reset to false. The optional columns
     * (image, duration, size) are left out when absent rather than written as null, so an update
     * through these values keeps whatever the row already holds for them.
     */
    public static ContentValues getEpisodeContentValues(Episode episode, int episodeStateId) {

        ContentValues values = new ContentValues();
        values.put("episode_id", episode.id);
        values.put("episode_slug", episode.slug);
        values.put("episode_title", episode.title);
        values.put("episode_description", episode.description);
        values.put("episode_url", episode.url);
        values.put("episode_local_url", episode.localUrl);
        values.put("episode_explicit", episode.explicit);
        values.put("episode_published_at", episode.publishedAt);
        values.put("episode_series_id", episode.series.id);
        values.put("episode_extra_loaded", false);

        // -1 means no state was given. It is stored as 0, so saveEpisode writes state 0 on insert;
        // its update drops this column.
        if (episodeStateId != -1) {
            values.put("episode_state_id", episodeStateId);
        } else {
            values.put("episode_state_id", EpisodesTable.CONSTANT_STATE_CLOUD);
        }

        values.put("episode_media_type", episode.mediaType);
        values.put("episode_home", episode.home);
        // A missing archived object is written as an explicit null, so on update it clears any
        // stored archive time instead of leaving it alone.
        values.put("episode_archived_at", episode.archived != null ? episode.archived.at : null);

        if (episode.image != null) {
            values.put("episode_image_url_base", episode.imageUrlBase());
            values.put("episode_image_sufix", episode.imageSuffix());
            values.put("episode_colors_json", episode.colorsJson());
        }

        // TextUtils.isEmpty treats null and "" alike, so an empty duration or size string never
        // overwrites a stored value.
        if(!TextUtils.isEmpty(episode.duration)) {
            values.put("episode_duration", episode.duration);
        }

        if(!TextUtils.isEmpty(episode.size)) {
            values.put("episode_size", episode.size);
        }

        return values;

    }

    /**
     * Passing null for playLater leaves episode_play_later out of the insert entirely.
     */
    public static ContentProviderOperation getInsertEpisodeOperation(Episode episode) {
        Alog.v(TAG, "getInsertEpisodeOperation " + episode.slug);
        return getInsertEpisodeOperation(episode, null);
    }

    /**
     * Insert for a newly fetched episode: the state is always the cloud constant,
     * new_since_last_update is set to true, and the video flag is computed by DataUtils from the
     * episode. With a null playLater the play-later column is not written; TRUE or FALSE is
     * written as given.
     */
    public static ContentProviderOperation getInsertEpisodeOperation(Episode episode, Boolean playLater) {
        Alog.v(TAG, "getInsertEpisodeOperation " + episode.slug);

        ContentProviderOperation.Builder cpo = ContentProviderOperation.newInsert(ApiContract.Episodes.getEpisodesUri());
        cpo.withValue("episode_id", episode.id)
                .withValue("episode_slug", episode.slug)
                .withValue("episode_title", episode.title)
                .withValue("episode_raw_title", episode.rawTitle)
                .withValue("episode_description", episode.description)
                .withValue("episode_url", episode.url)
                .withValue("episode_local_url", episode.localUrl)
                .withValue("episode_explicit", episode.explicit)
                .withValue("episode_published_at", episode.publishedAt)
                .withValue("episode_series_id", episode.series.id)
                .withValue("episode_extra_loaded", false)
                .withValue("episode_state_id", EpisodesTable.CONSTANT_STATE_CLOUD)
                .withValue("episode_share_url", episode.share)
                .withValue("new_since_last_update", true)
                .withValue("episode_is_video_media_type", DataUtils.isVideoMediaType(episode))
                .withValue("episode_media_type", episode.mediaType)
                .withValue("episode_home", episode.home)
                .withValue("episode_archived_at", episode.archived != null ? episode.archived.at : null);

        if(!TextUtils.isEmpty(episode.duration)) {
            cpo.withValue("episode_duration", episode.duration);
        }

        if(!TextUtils.isEmpty(episode.size)) {
            cpo.withValue("episode_size", episode.size);
        }
        if (playLater != null) {
            cpo.withValue("episode_play_later", playLater);
        }

        // Image columns are written even when episode.image is null, unlike the update builder, so
        // whatever imageUrlBase, imageSuffix and colorsJson return is stored.
        cpo.withValue("episode_image_url_base", episode.imageUrlBase())
           .withValue("episode_image_sufix", episode.imageSuffix())
           .withValue("episode_colors_json", episode.colorsJson());

        return cpo.build();
    }

    /**
     * Matches every row with this episode_id and sets only episode_extra_loaded to true; no other
     * column in the row changes.
     */
    public static ContentProviderOperation getUpdateEpisodeDeleteCandidateOperation(String episodeId) {
        Alog.v(TAG, "getUpdateEpisodeDeleteCandidateOperation episode " + episodeId);

        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodesUri());
        cpo.withSelection("episode_id = ?", new String[]{episodeId})
           .withValue("episode_extra_loaded", true);
        return cpo.build();
    }

    /**
     * Same as the two-argument form with playLater null, so the stored play-later flag is kept.
     */
    public static ContentProviderOperation getUpdateEpisodeOperation(Episode episode) {
        Alog.v(TAG, "getUpdateEpisodeOperation " + episode.slug);
        return getUpdateEpisodeOperation(episode, null);
    }

    /**
     * Update by episode_id that refreshes the fetched fields but never writes episode_local_url or
     * episode_state_id, so local download path and state survive. It clears new_since_last_update
     * and resets episode_extra_loaded to false, undoing the flag that
     * getUpdateEpisodeDeleteCandidateOperation sets.
     */
    public static ContentProviderOperation getUpdateEpisodeOperation(Episode episode, Boolean playLater) {
        Alog.v(TAG, "getUpdateEpisodeOperation " + episode.slug);

        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(ApiContract.Episodes.getEpisodesUri());
        cpo.withSelection("episode_id = ?", new String[]{episode.id})
           .withValue("episode_slug", episode.slug)
           .withValue("episode_title", episode.title)
            .withValue("episode_raw_title", episode.rawTitle)
           .withValue("episode_description", episode.description)
           .withValue("episode_url", episode.url)
           .withValue("episode_explicit", episode.explicit)
           .withValue("episode_extra_loaded", false)
           .withValue("episode_published_at", episode.publishedAt)
           .withValue("episode_share_url", episode.share)
           .withValue("new_since_last_update", false)
           .withValue("episode_is_video_media_type", DataUtils.isVideoMediaType(episode))
           .withValue("episode_media_type", episode.mediaType)
           .withValue("episode_home", episode.home)
           .withValue("episode_archived_at", episode.archived != null ? episode.archived.at : null);

        // The series id is written only when a series is present, so an episode without one keeps
        // its stored link instead of throwing.
        if (episode.series != null) {
            cpo.withValue("episode_series_id", episode.series.id);
        }

        if(!TextUtils.isEmpty(episode.duration)) {
            cpo.withValue("episode_duration", episode.duration);
        }

        if(!TextUtils.isEmpty(episode.size)) {
            cpo.withValue("episode_size", episode.size);
        }
        if (playLater != null) {
            cpo.withValue("episode_play_later", playLater);
        }

        if (episode.image != null) {
            cpo.withValue("episode_image_url_base", episode.imageUrlBase())
               .withValue("episode_image_sufix", episode.imageSuffix())
               .withValue("episode_colors_json", episode.colorsJson());
        }
        return cpo.build();
    }

    /**
     * Repoints every selection row that references oldEpisodeId to episode.id; only
     * selections_episode_id changes, so rank, channel and segments stay on the rows.
     */
    public static ContentProviderOperation getUpdateSelectionsBaseOnUrlOperation(String oldEpisodeId, Episode episode) {
        Alog.v(TAG, "getUpdateSelectionsBaseOnUrlOperation " + episode.slug);
        ContentProviderOperation.Builder cpo = ContentProviderOperation.newUpdate(ApiContract.Selections.getSelectionsUri());

        cpo.withSelection("selections_episode_id = ?  ", new String[]{oldEpisodeId})
                .withValue("selections_episode_id", episode.id);
        return cpo.build();
    }

    /**
     * A null episode is ignored, but a non-null one must carry a non-null series because its id is
     * read before any query runs.
     */
    public static void saveEpisode(Context context, Episode episode) {

        if (episode == null) {
            return;
        }

        String episodeId = episode.id;
        String seriesId = episode.series.id;
        Cursor res;
        res = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodeUri(episodeId),
                new String[]{"_id"},
                null, null, null);

        // A row counts as existing only when the id-specific uri returns at least one row; a null
        // cursor is treated as missing and leads to an insert.
        if (res != null && res.moveToFirst()) {
            ContentValues updateValues = getEpisodeContentValues(episode, -1);
            updateValues.remove("episode_state_id");
            context.getContentResolver().update(
                    ApiContract.Episodes.getEpisodeUri(episodeId),
                    updateValues, null, null);
        } else {
            context.getContentResolver().insert(ApiContract.Episodes.getEpisodesUri(),
                    getEpisodeContentValues(episode, -1));
        }

        if (res != null) {
            res.close();
        }

        Cursor seriesRes = context.getContentResolver().query(
                ApiContract.Series.getSeriesUri(episode.series.id),
                new String[]{"_id", "series_id"},
                null, null, null);

        // When the series is unknown locally it is inserted and subscribed under channel "-1".
        // That channel row is inserted first if QueryHelper reports no search channel, so the
        // channel exists before the subscription refers to it.
        if (!QueryHelper.existsSeries(context, episode.series.id)) {

            // add to search if not there

            if (!QueryHelper.existsSearchChannel(context)) {
                ContentValues newSearchChannel = new ContentValues();
                newSearchChannel.put("channel_id", "-1");
                context.getContentResolver().insert(ApiContract.Channels.getChannelsUri(), newSearchChannel);
            }
            // A fresh Gson instance is created just for this one series conversion.
            context.getContentResolver().insert(ApiContract.Series.getSeriesUri(), SeriesHelper.buildSeriesOperation(episode.series, false, new Gson()));

            ContentValues newSubscription = new ContentValues();
            newSubscription.put("channel_id", "-1");
            newSubscription.put("series_id", seriesId);
            // The subscription uses the series id captured at the start of the method.
            context.getContentResolver().insert(ApiContract.Subscriptions.getSubscriptionsUri(), newSubscription);
        }
        if (seriesRes != null) {
            seriesRes.close();
        }
    }

}
