package fm.player.data.io.handlers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import fm.player.data.common.QueryHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;

import java.util.ArrayList;
import java.util.Set;

/**
 * Syncs a channel's series and its channel_series links, and queues removal of series the channel
 * no longer has. Returns operations only; nothing is applied here.
 */
public class SeriesHandler {

    private static final String TAG = SeriesHandler.class.getSimpleName();

    private Context mContext;
    private Gson mGson;

    // passed on to SeriesHelper when building series operations
    private boolean mSeriesDetailIds;

    public SeriesHandler(Context context) {

        mContext = context.getApplicationContext();
        mGson = new Gson();
    }

    /**
     * Returns an empty batch when channel.series is null. currentSeries starts as the series
     * linked to this channel in the DB, and every id taken out of it below is spared from deletion
     * at the end.
     */
    public ArrayList<ContentProviderOperation> parse(Channel channel) {

        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        if (channel.series != null) {

            String channelId = channel.id;

            // series from the db that are in this channel
            Set<String> currentSeries = QueryHelper.getAllSeriesFromChannel(mContext, channelId);

            // existing series ids
            Set<String> existingSeries = QueryHelper.getAllSeriesIds(mContext);

            Alog.v(TAG, "parseSeries: " + channel.series.size());

            // whether the logged in user owns this channel
            boolean loggedInUser = false;
            // Once a user id is present, channel.owner must be non-null.
            if (Settings.getInstance(mContext).isLoggedIn() && !TextUtils.isEmpty(Settings.getInstance(mContext).getUserId()) &&
                    Settings.getInstance(mContext).getUserId().equals(channel.owner.id)) {
                loggedInUser = true;
            }

            for (Series series : channel.series) {
                ContentProviderOperation seriesOperation;
                if (!existingSeries.contains(series.id)) {
                    seriesOperation = SeriesHelper.getInsertSeriesOperation(series, loggedInUser, mGson, mSeriesDetailIds);
                } else {
                    seriesOperation = SeriesHelper.getUpdateSeriesOperation(series, loggedInUser, mGson, mSeriesDetailIds);
                    // Still in the response, so it is no longer a deletion candidate.
                    currentSeries.remove(series.id);
                }
                // A null operation is skipped, but the channel link below is still added.
                if (seriesOperation != null) {
                    batch.add(seriesOperation);
                }

                // link series to the channel in channel_series
                if (!channel.isPlayList() && !channel.isDiscovery()) {
                    // Queued after the series operation, so the series row comes first in the
                    // batch.
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ApiContract.Channels.getChannelSeriesDirUri(channelId, mContext));
                    builder.withValue("series_id", series.id);
                    builder.withValue("channel_id", channelId);
                    batch.add(builder.build());
                }
            }

            // keep series that are still listed in the channel's series ids
            if (channel.seriesIDs != null) {
                // Ids listed in seriesIDs without a full series in the response are kept too.
                for (String seriesIds : channel.seriesIDs) {
                    if (currentSeries.contains(seriesIds)) {
                        currentSeries.remove(seriesIds);
                    }
                }
            }

            // If series is in play later, do not remove it
            // just delete series from current channelId in channels_series table
            Set<String> inPlayLaterSeries = QueryHelper.getAllSeriesInPlayLater(mContext);
            // This pass and the next must run before the delete loop, because taking an id out of
            // currentSeries is what keeps the series row.
            for (String inPlayLaterSerie : inPlayLaterSeries) {
                if (currentSeries.contains(inPlayLaterSerie)) {
                    batch.add(SeriesHelper.getDeleteSeriesFromSubscriptionOperation(inPlayLaterSerie, channelId));
                    currentSeries.remove(inPlayLaterSerie);
                }
            }

            // If series is subscribed in any other channel, do not remove it
            // just delete series from current channelId in channels_series table
            Set<String> inOtherSeries = QueryHelper.getAllSeriesIdsSubscriptionsExceptChannel(mContext, channelId);
            // After this pass, currentSeries holds only series linked here that are absent from
            // the response and seriesIDs and not kept anywhere else.
            for (String inOtherSerie : inOtherSeries) {
                if (currentSeries.contains(inOtherSerie)) {
                    batch.add(SeriesHelper.getDeleteSeriesFromSubscriptionOperation(inOtherSerie, channelId));
                    currentSeries.remove(inOtherSerie);
                }
            }

            // remove series that not exists anymore
            for (String series : currentSeries) {
                // remove series
                batch.add(SeriesHelper.getDeleteSeriesOperation(series));
                // remove series from channel
                batch.add(SeriesHelper.getDeleteSeriesFromSubscriptionOperation(series, channelId));
                // and also remove all episodes
                batch.add(SeriesHelper.getDeleteEpisodesForSeriesOperation(series));
            }

        }
        return batch;
    }

    /**
     * Only affects operations built by later parse calls. The value is false until set.
     */
    public void setSeriesDetailIds(boolean seriesDetailIds) {
        mSeriesDetailIds = seriesDetailIds;
    }


}
