/*
 * Builds the database write batch for one channel response by combining operations from helper
 * handlers. Playlist channels get selection operations and other channels get episode operations;
 * series operations are appended after them, and a final update stamps the channel row. Each parse
 * replaces mBatch, so an earlier batch that was not applied is dropped. applyBatch from the base
 * class writes the result.
 */
package fm.player.data.io.handlers;

import android.content.ContentProviderOperation;
import android.content.Context;

import fm.player.analytics.FA;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.Cache;
import fm.player.data.settings.Settings;
import fm.player.utils.Alog;

import java.util.ArrayList;

public class ChannelHandler extends AbstractJSONHandler<Channel> {

    private static final String TAG = ChannelHandler.class.getSimpleName();

    /**
     * Helper handlers are created lazily on first use and then reused across parse calls on this
     * instance.
     */
    private EpisodesHandler mEpisodesHandler;
    private SelectionsHandler mSelectionsHandler;
    private SeriesHandler mSeriesHandler;

    /**
     * Copied into the series handler only when that handler is first created, so it must be set
     * before the first parse to have any effect.
     */
    private boolean mSeriesDetailIds;

    public ChannelHandler(Context context) {
        super(context);
    }

    @Override
    public void parse(Channel channel) {

        if (channel == null) {
            Alog.addLogMessageError(TAG, "Error: Channel json object is null. Url: " );
            return;
        }

        // the discovery channel is stored under a fixed local id
        if ("discovery".equals(channel.slug)) {
            channel.id = "-6";
        }

        Alog.addLogMessage(TAG, "Parsing channel: " + channel.title);
        Alog.addLogMessage(TAG, "Episodes ids: " + channel.getEpisodeIds());
        Alog.addLogMessage(TAG, "Series ids: " + channel.getSeriesIDs());
        Alog.addLogMessage(TAG, "Selections episodes ids: " + channel.getEpisodeIdsFromSelections());

        mBatch = new ArrayList<>();

        long parseStart = System.currentTimeMillis();

        if (channel.isPlayList()) {
            long parseSelectionsStart = System.currentTimeMillis();

            if (mSelectionsHandler == null) {
                mSelectionsHandler = new SelectionsHandler(mContext);
            }
            mBatch.addAll(mSelectionsHandler.parse(channel));

            long parseSelectionsEnd = System.currentTimeMillis();
            Alog.v(TAG, "Time parsed selections: " + (parseSelectionsEnd - parseSelectionsStart));
        } else {

            if (mEpisodesHandler == null) {
                mEpisodesHandler = new EpisodesHandler(mContext);
            }
            mBatch.addAll(mEpisodesHandler.parse(channel));

            long parseEpisodesEnd = System.currentTimeMillis();
            Alog.v(TAG, "Time parsed episodes: " + (parseEpisodesEnd - parseStart));
        }

        // For the user's prime channel, its series id count is treated as the subscription count
        // and pushed to both an analytics user property and the cache; channel.id must be non-null
        // here.
        if (channel.id.equals(Settings.getInstance(mContext).getUserPrimeChannelId())) {
            FA.setUserPropertySubscriptionsCount(mContext, channel.seriesIdsCount());
            Cache.getInstance(mContext).setSubscriptionsCount(channel.seriesIdsCount());
            Alog.v(TAG,"parse: setSubscriptionsCount: "+channel.seriesIdsCount());
        }

        long parseSeriesStart = System.currentTimeMillis();
        if (mSeriesHandler == null) {
            mSeriesHandler = new SeriesHandler(mContext);
            mSeriesHandler.setSeriesDetailIds(mSeriesDetailIds);
        }
        // Series operations follow the episode or selection ones. The channel update added below
        // stays last in the batch and writes the response updatedAt to both the current and
        // previous update-time columns.
        mBatch.addAll(mSeriesHandler.parse(channel));
        long parseSeriesEnd = System.currentTimeMillis();
        Alog.v(TAG, "Time parsed series: " + (parseSeriesEnd - parseSeriesStart));

        // update channel
        mBatch.add(ContentProviderOperation.newUpdate(ApiContract.Channels.getChannelUri(channel.id, this.getClass(), "parse restponse.id", mContext))
                .withValue("channel_updated_at", channel.updatedAt)
                .withValue("channel_updated_at_previous", channel.updatedAt)
                .build());
    }

    public void setSeriesDetailIds(boolean seriesDetailsIds) {
        mSeriesDetailIds = seriesDetailsIds;
    }
}
