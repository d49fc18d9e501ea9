/*
 * Deletes a channel in the background and then removes the matching local data. onPreExecute shows
 * a progress dialog if the activity is still reachable. doInBackground calls the server, except
 * for file system playlists, and on success cleans the content provider tables for the channel's
 * type before deleting the channel row. onPostExecute closes the dialog and reports to the
 * listener. The activity and listener are held weakly and only the application context is kept, so
 * the task does not keep a finished screen alive.
 */
package fm.player.channels;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.ui.utils.DialogUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeleteChannelTask extends ParallelAsyncTask<Void,Void, ApiResponse> {

    private String mChannelId;
    private String mChannelType;

    private WeakReference<Listener> mUpdateChannelListener;
    private WeakReference<Activity> mActivityWeakReference;

    private Context mContext;

    private MaterialDialog mDialog;

    private boolean mDeleteContent;

    public DeleteChannelTask(Context context, Activity activity, String channelId, String channelType, boolean deleteContent, Listener listener) {
        mContext = context.getApplicationContext();

        mChannelId = channelId;
        mChannelType = channelType;
        mDeleteContent = deleteContent;

        mUpdateChannelListener = new WeakReference<>(listener);
        mActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    protected ApiResponse doInBackground(Void... voids) {
        ApiResponse response;

        // File system playlists exist only on the device, so no request is made; a synthetic 200
        // response with no body lets the success path below run.
        if ("file_system_playlist".equals(mChannelType)) {
            response = new ApiResponse(200, null);
        } else {
            response = new PlayerFmApiImpl(mContext).deleteChannel(mChannelId, mDeleteContent);
        }

        // Local rows are touched only when the deletion succeeded; a null or failed response
        // leaves the database as it was.
        if (response != null && response.isSuccess()) {

            if ("subscription".equals(mChannelType)) {
                for (Series series : QueryHelper.getSubscribedSeriesInChannel(mContext, mChannelId)) {
                    ContentValues values = new ContentValues();
                    // A series subscribed through several channels stays subscribed: with
                    // subscribedChannelsCount 2 it only drops to 1, whereas at 1 this was its last
                    // channel, so it is unsubscribed, its notifications are turned off and the
                    // count becomes 0.
                    if (series.subscribedChannelsCount <= 1) {
                        values.put("series_is_subscribed", false);
                        SeriesUtils.setSeriesNotificationsOnThread(mContext, series.id, false);
                    }
                    values.put("series_subscribed_count", series.subscribedChannelsCount - 1);

                    mContext.getContentResolver().update(
                            ApiContract.Series.getSeriesUri(series.id),
                            values,
                            null,
                            null
                    );
                }

                mContext.getContentResolver().delete(
                        ApiContract.Subscriptions.getSubscriptionsUri(),
                        "channel_id=?",
                        new String[]{mChannelId}
                );
            } else if ("playlist".equals(mChannelType)) {
                mContext.getContentResolver().delete(
                        ApiContract.Selections.getSelectionsUri(),
                        "selections_channel_id=?",
                        new String[]{mChannelId}
                );
            } else if ("file_system_playlist".equals(mChannelType)) {
                // The episode ids of all file system playlists are captured before this playlist's
                // selections are deleted; a snapshot taken afterwards would miss the episodes
                // being removed.
                ArrayList<String> episodeIds = QueryHelper.getEpisodesFromFilesystemPlaylists(mContext);
                mContext.getContentResolver().delete(
                        ApiContract.Selections.getSelectionsUri(),
                        "selections_channel_id=?",
                        new String[]{mChannelId}
                );

                // keep only the episodes that no remaining file system playlist still contains
                episodeIds.removeAll(QueryHelper.getEpisodesFromFilesystemPlaylists(mContext));
                // If the snapshot held {e1, e2, e3} and e2 is still in another playlist, ids holds
                // e1 and e3; only those episodes of type local_file, and the play records of those
                // ids, are deleted.
                String ids = StringUtils.arrayToCommaSeparetedString(episodeIds);
                mContext.getContentResolver().delete(
                        ApiContract.Episodes.getEpisodesUri(),
                        "episode_type = ? AND episode_id IN ("+ ids +") " + " ",
                        new String[]{"local_file"}
                );
                mContext.getContentResolver().delete(
                        ApiContract.Plays.getPlaysUri(),
                        "play_episode_id IN ("+ ids + ") " + " ",
                        null
                );
            }

            // The channel row itself is deleted last, whatever the channel type.
            mContext.getContentResolver().delete(
                    ApiContract.Channels.getChannelsUri(),
                    "channel_id=?",
                    new String[]{mChannelId}
            );
        }

        // Channel, series, selection and episode observers are notified even when the deletion
        // failed, so lists reload in both cases.
        mContext.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);

        return response;
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        super.onPostExecute(response);

        // mDialog stays null when the activity was already gone in onPreExecute, hence the null
        // check.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // When the listener is still reachable, onFinished is always called first, then onError
        // with the response code or onSuccess; a null response yields only onFinished, and a
        // collected listener gets nothing.
        Listener listener = mUpdateChannelListener.get();
        if (listener != null) {
            listener.onFinished();

            if (response != null) {
                if (!response.isSuccess()) {
                    listener.onError(response.getResponseCode());
                } else {
                    listener.onSuccess();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mActivityWeakReference.get() != null) {
            mDialog = DialogUtils.showIndeterminateProgressDialog(
                    mActivityWeakReference.get(),
                    mContext.getResources().getString(R.string.deleting));
        }
    }

    /**
     * Implemented by callers that react to the outcome; onPostExecute defines the order in which
     * these are called.
     */
    public interface Listener {
        public void onFinished();
        public void onError(int responseCode);
        public void onSuccess();
    }
}
