/*
 * Background task that unsubscribes the user from every series in their prime channel. It reads
 * the distinct series ids of that channel's episodes and queues an unsubscribe for each one in an
 * API batch. It then deletes the local subscription rows for the channel, flags every subscribed
 * series as unsubscribed, and notifies observers of series, episodes, channels and selections.
 * Finally it uploads the batch. The ids are collected before any local row is removed, and the
 * batch is sent only after local state is updated.
 */
package fm.player.ui.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import fm.player.R;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.utils.ParallelAsyncTask;

import java.lang.ref.WeakReference;

/**
 *
 * Deletes user subscriptions asynchronously in background
 */
public class ClearSubscriptions extends ParallelAsyncTask<Void, Void, Void> {

    private Context mContext;
    private WeakReference<Activity> mContextWeakReference;
    private ProgressDialog mProgressDialog;

    public ClearSubscriptions(Activity context) {
        mContextWeakReference = new WeakReference<Activity>(context);
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Every query, delete and batch entry below is scoped to this one channel id.
        String primeChannelId = Settings.getInstance(mContext).getUserPrimeChannelId();

        // The class, tag and context are passed into the channel URI builder alongside the id. The
        // projection asks only for series.series_id, which is read back as column 0.
        Uri uri = ApiContract.Channels.getEpisodesDistinctSeriesUri(
                ApiContract.Channels.getChannelUri(primeChannelId, ClearSubscriptions.class, "clearsubscriptions", mContext));

        Cursor cursor = mContext.getContentResolver().query(
                uri,
                new String[]{"series.series_id"},
                null,
                null,
                null);

        PlayerFmApi api = new PlayerFmApiImpl(mContext);

        // Create a batch of removed subscriptions.
        if (cursor != null && cursor.moveToFirst()) {
            // Each row adds one entry with false for its series. Nothing is sent until uploadBatch
            // runs at the end, and a null or empty cursor leaves the batch empty.
            while (!cursor.isAfterLast()) {
                api.addSubscriptionToBatch(primeChannelId, cursor.getString(0), false);
                cursor.moveToNext();
            }
        }
        // The cursor is closed whether or not it had rows, so it is released before the writes
        // below.
        if (cursor != null) {
            cursor.close();
        }

        // Delete local subscriptions.
        mContext.getContentResolver().delete(
                ApiContract.Subscriptions.getSubscriptionsUri(),
                "channel_id=?  ",
                new String[]{primeChannelId});

        // Mark all subscribed series as unsubscribed.
        ContentValues cv = new ContentValues();
        // The boolean is stored as an integer in SQLite, which is why the where clause matches
        // subscribed rows with the string "1".
        cv.put("series_is_subscribed", false);
        mContext.getContentResolver().update(ApiContract.Series.getSeriesUri(), cv, "series_is_subscribed=?", new String[] { "1" });

        // Series, episodes, channels and selections all show subscription state, so each URI is
        // notified after the local changes and before the network upload.
        mContext.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

        // Upload removed subscriptions to the server.
        api.uploadBatch();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Dismisses the dialog only while the activity reference is still set.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mContextWeakReference.get() != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mProgressDialog = ProgressDialog.show(mContextWeakReference.get(), "",
                mContextWeakReference.get().getString(R.string.subscriptions_automatic_removing), true);
    }
}
