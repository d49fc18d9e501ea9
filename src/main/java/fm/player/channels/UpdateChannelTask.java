/*
 * Creates or updates a channel on a background thread and writes the resulting Channel into the
 * local channels content provider. Playlists of type "file_system_playlist" never reach the API: a
 * Channel is built locally and wrapped in a response with code 200, while other types go through
 * PlayerFmApiImpl. onPreExecute shows a progress dialog if the activity is still alive,
 * doInBackground does the network call and database write, and onPostExecute dismisses the dialog
 * and reports to the listener. The constructor's flags decide between create and update in every
 * phase.
 */
package fm.player.channels;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.R;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.ApiResponse;
import fm.player.data.io.models.Channel;
import fm.player.data.providers.ApiContract;
import fm.player.ui.utils.DialogUtils;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;

import java.lang.ref.WeakReference;

public class UpdateChannelTask extends ParallelAsyncTask<Void, Void, ApiResponse> {
    private static final String TAG = "UpdateChannelTask";

    /**
     * Holds the application context only, so the task keeps no activity alive while it runs in the
     * background.
     */
    private Context mContext;
    /**
     * Weak, so a listener that has gone away is simply skipped in onPostExecute instead of being
     * kept in memory.
     */
    private WeakReference<UpdateChannelListener> mUpdateChannelListener;
    private WeakReference<Activity> mActivityWeakReference;
    private MaterialDialog mDialog;
    private String mChannelId;
    private String mCategoryName;
    private String mCategoryShortName;
    private boolean mCreate;
    private String mCategorySummary;
    /**
     * Boxed so it can be null; it is passed as-is to the API and logged as "null".
     */
    private Boolean mIsPublic;
    private String mChannelType;

    public interface UpdateChannelListener {
        public void onSuccess(Channel channel);

        public void onError(int errorCode);

        public void onFinished();
    }

    public UpdateChannelTask(Context context, Activity activity, boolean create, String channelId,
                             String categoryName, String categoryShortName, String categorySummary,
                             Boolean isPublic, UpdateChannelListener listener, String channelType) {
        mContext = context.getApplicationContext();
        mCreate = create;
        mChannelId = channelId;
        mCategoryName = categoryName;
        mCategoryShortName = categoryShortName;
        mCategorySummary = categorySummary;
        mIsPublic = isPublic;
        mUpdateChannelListener = new WeakReference<UpdateChannelListener>(listener);
        mActivityWeakReference = new WeakReference<Activity>(activity);
        mChannelType = channelType;
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        Alog.addLogMessage(TAG, (mCreate ? " create " : " update ") + "channel - " + " id: " +
                mChannelId +  " name: " + mCategoryName + " shortname: " + mCategoryShortName +
                " public: " + mIsPublic + " summary: " + mCategorySummary);

        ApiResponse response;
        // Local file-system playlists are handled without a network call; the synthesized response
        // always carries a non-null Channel, so they always take the success path below.
        if ("file_system_playlist".equals(mChannelType)) {

            String channelId = mChannelId;
            if (mCreate) {
                // A new id is generated only on create; an update reuses the caller's id so the
                // provider row keyed by channel_id is matched.
                channelId = Channel.generateFileSystemPlaylistId();
            }

            Channel customChannel = new Channel(channelId);
            customChannel.title = mCategoryName;
            customChannel.shortTitle = mCategoryShortName;
            if (mCreate) {
                // Stored in seconds since the epoch, not milliseconds; an update leaves it unset.
                customChannel.createdAt = System.currentTimeMillis() / 1000;
            }
            customChannel.channelType = "file_system_playlist";
            response = new ApiResponse(200, customChannel, null);

        } else if (mCreate) {
            response = new PlayerFmApiImpl(mContext).createChannel(mCategoryName, mCategoryShortName, mIsPublic, mChannelType);
        } else {
            response = new PlayerFmApiImpl(mContext).updateChannel(mChannelId, mCategoryName, mCategoryShortName, mCategorySummary, mIsPublic, mChannelType);
        }

        Channel channel = null;
        // A failed call may return null or a response with no object; both leave channel null and
        // skip the database write.
        if (response != null && response.getResponseObject() != null) {
            channel = (Channel) response.getResponseObject();
        }

        if (channel != null) {
            // Replaced with the id from the result so the success log shows the id of a newly
            // created channel.
            mChannelId = channel.id;

            ContentValues values = new ContentValues();
            values.put("channel_id", channel.id);
            values.put("channel_access", channel.access);
            values.put("channel_title", channel.title);
            values.put("channel_short_title", channel.shortTitle);
            values.put("channel_summary", channel.summary);
            values.put("channel_slug", channel.slug);
            values.put("channel_created_at", channel.createdAt);
            values.put("channel_updated_at", channel.updatedAt);
            values.put("channel_is_custom_subscription", channel.isSubscriptionsChannel());
            values.put("channel_lookup", channel.lookup);
            values.put("channel_type", channel.channelType);
            values.put("channel_latest_lookup", channel.latestLookup);
            values.put("channel_share_url", channel.share);

            if (mCreate) {
                mContext.getContentResolver().insert(ApiContract.Channels.getChannelsUri(), values);
            } else {
                // An update touches only the columns present in the values, so removing these keys
                // keeps the stored created time, slug and access of a local playlist instead of
                // overwriting them with fields the freshly built Channel never set.
                if ("file_system_playlist".equals(mChannelType)) {
                    values.remove("channel_created_at");
                    values.remove("channel_slug");
                    values.remove("channel_access");
                }
                mContext.getContentResolver().update(
                        ApiContract.Channels.getChannelsUri(), values,
                        "channel_id=?", new String[]{channel.id});
            }

            // Tells observers of the channels URI to reload after either the insert or the update.
            mContext.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);

            Alog.addLogMessage(TAG, "Success - " + (mCreate ? " created " : " updated ")
                    + "channel - " + " id: " + mChannelId + " name: " + mCategoryName +
                    " shortname: " + mCategoryShortName + " public: " + mIsPublic + " summary: " +
                    mCategorySummary);
        } else {
            Alog.addLogMessage(TAG, "Error - " + (mCreate ? " created " : " updated ") + "channel - " +
                    " id: " + mChannelId + " name: " + mCategoryName + " shortname: " +
                    mCategoryShortName + " public: " + mIsPublic + " summary: " + mCategorySummary);
        }
        return response;
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        super.onPostExecute(response);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // If the listener has been collected, nothing is reported, although the dialog is still
        // dismissed above.
        UpdateChannelListener listener = mUpdateChannelListener.get();
        if (listener != null) {
            Alog.v(TAG, "onPostExecute: onFinished");
            // onFinished always comes first; onSuccess or onError follows only when a response
            // exists, so a null response yields onFinished alone.
            listener.onFinished();

            if (response != null) {
                // A response without an object counts as an error and hands its response code to
                // the listener.
                if(response.getResponseObject() == null) {
                    listener.onError(response.getResponseCode());
                } else {
                    listener.onSuccess((Channel) response.getResponseObject());
                }
            }
        } else {
            Alog.v(TAG, "onPostExecute: listener is null");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only while the activity is alive; otherwise mDialog stays null,
        // which the null check in onPostExecute allows for.
        if (mActivityWeakReference.get() != null) {
            Context activity = mActivityWeakReference.get();
            // The dialog needs the activity as its context, while the message text comes from the
            // application context's resources.
            mDialog = DialogUtils.showIndeterminateProgressDialog(
                    activity,
                    mContext.getResources().getString(mCreate ? R.string.creating : R.string.common_updating)
            );
        }
    }
}
