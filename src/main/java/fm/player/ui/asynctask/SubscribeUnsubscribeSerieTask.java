/*
 * Applies a subscribe or unsubscribe of one series on a background thread. It first changes the
 * local content provider tables: subscription rows, the series' subscribed flag and count, and
 * notification and settings state. It then signals provider observers and the event bus, and only
 * after that calls the server API. Subscribing also picks a channel when none was given, and pages
 * through the series' episodes to sync them. Optional inputs (series object, auto-category, toast
 * flag, parent category title) come through setters and must be set before execution, because
 * doInBackground reads them.
 */
package fm.player.ui.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import fm.player.analytics.FA;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.api.RestApiUrls;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SeriesStats;
import fm.player.data.io.models.Tag;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;

public class SubscribeUnsubscribeSerieTask extends ParallelAsyncTask<Object, Void, Integer> {

    private static final String TAG = SubscribeUnsubscribeSerieTask.class.getSimpleName();

    public static final int OK = 200;

    /**
     * One static single-thread executor is shared by every instance, so tasks started through
     * executeSingle run one at a time in submission order.
     */
    private static final java.util.concurrent.Executor SINGLE_THREAD_POOL_EXECUTOR = java.util.concurrent.Executors.newSingleThreadExecutor();

    private PlayerFmApi mApi;

    private Context mContext;
    /**
     * Empty means no explicit channel: subscribing then chooses one, and unsubscribing removes the
     * series from every channel that holds it.
     */
    private String mChannelId;
    private String mSeriesId;
    private String mSourceView;
    private boolean mSubscribe;
    private boolean mAutoCategory;
    private boolean mShowToastConfirmation = true;
    private SeriesUtils.SubscribeSeriesListener mSubscribeSeriesListener;
    /**
     * Optional; when set, it is written to the database on subscribe, its tags drive auto-category
     * matching, and its title goes into the confirmation event.
     */
    private Series mSeries;
    private String mParentCategoryTitle;
    private boolean mPromptLogin;

    public SubscribeUnsubscribeSerieTask(Context context, String serieId, boolean subscribe, String channelId, SeriesUtils.SubscribeSeriesListener subscribeSeriesListener, String srcView) {
        mContext = context;
        mSubscribeSeriesListener = subscribeSeriesListener;
        mSourceView = srcView;

        mSeriesId = serieId;
        mSubscribe = subscribe;
        mChannelId = channelId;

        mApi = new PlayerFmApiImpl(context);
    }

    @Override
    protected Integer doInBackground(Object... arg0) {
        Alog.addLogMessage(TAG, "doInBackground: subscribe series " + mSubscribe + " id: " + mSeriesId);
        // in case of special unsubscribe, save which channels were subscribed, to update them after local unsubscribe
        ArrayList<Channel> subscribedChannels = null;
        if (mSubscribe) {
            // if more than 0 channels are subscribed to this serie than do not automatically turn on notifications
            int notificationsState = QueryHelper.getSubscribedChannels(mContext, mSeriesId).size();

            if (mSeries != null) {
                mSeries.isSubscribed = true;

                Alog.v(TAG, "doInBackground: subscribe series insert " + mSeries.title + " id: " + mSeriesId);

                SeriesUtils.insertSeriesIntoDbOnThread(mContext, mSeries);
            }

            Alog.v(TAG, "doInBackground: subscribe: channelId: " + mChannelId + " autocategory: " + mAutoCategory + " mSeries != null && mSeries.tags != null " + (mSeries != null && mSeries.tags != null) + " series title: " + (mSeries != null ? mSeries.title : " "));

            if (TextUtils.isEmpty(mChannelId)) {
                // in case we are auto subscribing with autocategory match channel
                if (mAutoCategory && mSeries != null && mSeries.tags != null) {

                    ArrayList<Channel> managedChannels = QueryHelper.getManagedChannels(mContext);
                    // Tags are tried in their own order and channels in query order; the first
                    // channel whose title equals a tag's title or short title wins, and the
                    // labelled break leaves both loops. Example: tags [Science, Tech] with managed
                    // channels titled Tech and Science picks Science, because the tag loop is the
                    // outer one.
                    Outer: for (Tag tag : mSeries.tags) {
                        for (Channel channel : managedChannels) {
                            if (channel.title != null && (channel.title.equals(tag.title)  || channel.title.equals(tag.shortTitle))) {
                                mChannelId = channel.id;
                                break Outer;
                            }
                        }
                    }
                }
            }

            // In case we are still without channel use user's prime channel
            if (TextUtils.isEmpty(mChannelId)) {
                mChannelId = Settings.getInstance(mContext).getUserPrimeChannelId();
            }

            ContentValues values = new ContentValues();
            values.put("channel_id", mChannelId);
            values.put("series_id", mSeriesId);
            // Local rows are written before any network call, so the observers notified below
            // already see the new state.
            mContext.getContentResolver().insert(ApiContract.Subscriptions.getSubscriptionsUri(), values);

            ContentValues serieValues = new ContentValues();
            serieValues.put("series_is_subscribed", true);
            mContext.getContentResolver().update(ApiContract.Series.getSeriesUri(mSeriesId), serieValues, null, null);

            SeriesUtils.updateSeriesLatestUnplayed(mContext, mSeriesId);

            if (notificationsState <= 0) {
                SeriesUtils.setSeriesNotificationsOnThread(mContext, mSeriesId, Settings.getInstance(mContext).notifications().getNewEpisodesNotificationsDefault());
            }

            // Recounted after the insert so the stored count includes the channel just added.
            int subscribedCount = QueryHelper.getSubscribedChannels(mContext, mSeriesId).size();
            ContentValues seriesValues = new ContentValues();
            seriesValues.put("series_subscribed_count", subscribedCount);
            mContext.getContentResolver().update(ApiContract.Series.getSeriesUri(mSeriesId), seriesValues, null, null);

            // Content observers on these URIs reload; notifyChanges then informs event bus
            // subscribers.
            mContext.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
            mContext.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
            mContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
            mContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

            notifyChanges();

            if ("-100".equals(mChannelId)) {
                // don't send call to server for channel -100
            } else {
                mApi.setSubscribeSerie(mChannelId, mSeriesId, true);
            }

            // sync episodes of the subscribed series
            updateSeries(mContext, mSeriesId);

            FA.subscribe(mContext, mSeriesId, mSourceView);

        } else {

            if (mSeries != null) {
                mSeries.isSubscribed = false;
            }

            if (TextUtils.isEmpty(mChannelId)) {
                subscribedChannels = QueryHelper.getSubscribedChannels(mContext, mSeriesId);
                // Deletes every subscription row of the series, whatever its channel.
                mContext.getContentResolver().delete(
                    ApiContract.Subscriptions.getSubscriptionsUri(),
                    "series_id=?", new String[]{mSeriesId}
                );
            } else {
                // Removes only the row pairing this channel with the series; other channels keep
                // it.
                mContext.getContentResolver().delete(
                        ApiContract.Subscriptions
                                .getSubscriptionsUri(),
                        "channel_id=? AND series_id=?", new String[]{mChannelId, mSeriesId});
            }

            int subscribedCount = QueryHelper.getSubscribedChannels(mContext, mSeriesId).size();
            ContentValues seriesValues = new ContentValues();
            seriesValues.put("series_subscribed_count", subscribedCount);
            // The series stays marked subscribed while any channel still holds it; for example,
            // removing one of two channels leaves a count of 1 and the flag true.
            seriesValues.put("series_is_subscribed", subscribedCount > 0);
            mContext.getContentResolver().update(ApiContract.Series.getSeriesUri(mSeriesId), seriesValues, null, null);

            // Notifications and per-series settings are cleared only once no channel holds the
            // series.
            if (subscribedCount <= 0) {
                SeriesUtils.setSeriesNotificationsOnThread(mContext, mSeriesId, false);

                // delete series settings
                SeriesHelper.deleteSeriesSettings(mContext, mSeriesId);
            }

            mContext.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
            mContext.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
            mContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);

            notifyChanges();

            if ("-100".equals(mChannelId)) {
                // don't send call to server for channel -100
            } else {
                // general unsubscribe, we have to send api call for every channel we were subscribed to
                if (TextUtils.isEmpty(mChannelId) && subscribedChannels != null) {
                    // Sends one server call per channel captured before the local delete; an empty
                    // list sends nothing.
                    for (Channel channel : subscribedChannels) {
                        mApi.setSubscribeSerie(channel.id, mSeriesId, false);
                    }
                } else {
                    // Reached when a specific channel id was given.
                    mApi.setSubscribeSerie(mChannelId, mSeriesId, false);
                }
            }

            FA.unSubscribe(mContext, mSeriesId, mSourceView);
        }

        Alog.addLogMessage(TAG, "doInBackground: END subscribe series " + mSubscribe + " id: " + mSeriesId);

        // Always returns 0; onPostExecute does not read the result.
        return 0;
    }

    /**
     * Syncs the series' episodes from the server in pages of 50 offsets, using the stored series
     * settings to decide how many pages, then refreshes the latest-unplayed data.
     */
    private void updateSeries(Context context, String seriesId) {

        long start = System.currentTimeMillis();

        // Returns a row only while the series is marked subscribed; otherwise series stays null
        // and a single first page is fetched below.
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Series.getSeriesUri(seriesId),
                new String[]{
                        "_id",
                        "series_id",
                        "series_lookup",
                        "series_latest_lookup",
                        "series_title",
                        "series_previous_lookup_v2",
                        "series_settings_download_limit",
                        "series_settings_download_order",
                        "series_number_of_episodes",
                        "series_related_lookup"
                },
                "series_is_subscribed=?", new String[]{
                        "1"
                },
                null
        );

        Series series = null;
        if (cursor != null && cursor.moveToFirst()) {
            String serie_lookup = cursor.getString(2);
            String latestLookup = cursor.getString(3);
            String title = cursor.getString(4);

            // A null download limit becomes -1, so that bound never extends the loop; a null
            // download order becomes 0.
            int downloadLimit = cursor.isNull(6) ? -1 : cursor.getInt(6);
            int downloadOrder = cursor.isNull(7) ? 0 : cursor.getInt(7);
            int numberOfEpisodes = cursor.getInt(8);
            String relatedLookup = cursor.getString(9);

            series = new Series();
            series.id = seriesId;
            series.lookup = serie_lookup;
            series.latestLookup = latestLookup;
            series.relatedLookup = relatedLookup;
            series.title = title;
            series.downloadLimit = downloadLimit;
            series.downloadOrder = downloadOrder;
            series.stats = new SeriesStats();
            series.stats.numberOfEpisodes = numberOfEpisodes;
        }
        if (cursor != null) {
            cursor.close();
        }

        boolean sync = true;
        int nextOffset = 0;

        int globalOrdering = SeriesSortOrderPreferences.getSortOrder(context, seriesId);

        if (series != null) {

            // if global settings changed to oldest first but series is not set to old first
            if (globalOrdering == 1 &&
                    series.downloadOrder == 0) {
                // With sync false, the episode count no longer extends paging; only the download
                // limit, the keep-offline count and the floor of 50 do.
                sync = false;
            }
        }

        if (series != null) {
            // Repeats while any bound exceeds the offset, and the floor of 50 guarantees the first
            // page. Example: 120 episodes, sync true, limit -1, keep-offline 10 fetches offsets 0,
            // 50 and 100 and stops at 150; with sync false, only offset 0 is fetched.
            while ((sync && nextOffset < series.stats.numberOfEpisodes) || nextOffset < series.downloadLimit || nextOffset < Settings.getInstance(context).getKeepOfflineSubscriptionsPerSeries() || nextOffset < 50) {
                mApi.syncSeriesEpisodes(series.id, series.lookup, nextOffset, "newest");
                nextOffset = nextOffset + 50;

                long duration = System.currentTimeMillis() - start;
                Alog.v(TAG, "updateSubscriptionSeries series: " + series.title + " offset: " + nextOffset + " time: " + duration + "ms");
            }
        } else {
            // When there is no subscribed row, only the first page is fetched, through the series
            // JSON URL.
            mApi.syncSeriesEpisodes(seriesId, RestApiUrls.getSeriesJsonUrl(seriesId), 0, "newest");
        }

        SeriesUtils.updateSeriesLatestUnplayed(context, seriesId);
    }

    /**
     * Posts the subscription change event on every call, the confirmation message only when
     * mShowToastConfirmation is true, and a login prompt only for a tourist account that is
     * subscribing with confirmations on.
     */
    private void notifyChanges() {
        EventBus.getDefault().post(new Events.SubscribtionChangeEvent(mSeriesId, mSubscribe));

        if (mShowToastConfirmation) {
            EventBus.getDefault().post(new Events.ShowSubscriptionChangeMessageEvent(mSeriesId, mSubscribe, mSeries != null ? mSeries.title : null, mParentCategoryTitle));
        }

        // for tourist users show login prompt
        if (mSubscribe && Settings.getInstance(mContext).isLoggedInAsTourist() && mShowToastConfirmation) {
            EventBus.getDefault().post(new Events.LoginPromptEvent());
        }
    }

    /**
     * Executes the task on the single thread executor.
     */
    public final ParallelAsyncTask<Object, Void, Integer> executeSingle(Object... params) {
        Alog.v(TAG, "executeSingle: ");

        return executeOnExecutor(SINGLE_THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPreExecute() {
        // The listener is told of the change before any database or network work starts.
        if (mSubscribeSeriesListener != null) {
            mSubscribeSeriesListener.onSubscribeStarted();
            mSubscribeSeriesListener.onSubscribe(mSeriesId, mSubscribe);
        }

        // do not show keep subscriptions offline dialog after user subscribe/unsubscribe a series
        PrefUtils.setDismissKeepSubscriptions(mContext);

        // hide the automatic subscriptions clear option
        EventBus.getDefault().post(new Events.AutomaticSubscriptionsHideClearOption());
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only a subscribe gets the finished callback; an unsubscribe never calls
        // onSubscribeFinished.
        if (mSubscribe && mSubscribeSeriesListener != null)
            mSubscribeSeriesListener.onSubscribeFinished();
    }

    /**
     * Turning this off also suppresses the tourist login prompt, since notifyChanges checks this
     * flag for both events.
     */
    public void setShowToastConfirmation(boolean showToastConfirmation) {
        mShowToastConfirmation = showToastConfirmation;
    }

    /**
     * Only consulted when no channel id was passed to the constructor, and only if a series with
     * tags was set.
     */
    public void setAutoCategory(boolean mAutoCategory) {
        this.mAutoCategory = mAutoCategory;
    }

    public void setSeries(Series series) {
        this.mSeries = series;
    }

    /**
     * Passed along in the confirmation message event.
     */
    public void setParentCategoryTitle(String parentCategoryTitle) {
        mParentCategoryTitle = parentCategoryTitle;
    }
}
