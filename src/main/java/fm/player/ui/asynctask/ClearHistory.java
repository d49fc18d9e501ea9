/*
 * Background task that wipes the user's play history. It deletes the local play records, asks the
 * server to clear history when the plays feature is enabled, and deletes the episode selections
 * that belong to the user's plays channel. It then notifies content observers on episodes, series
 * and selections so that open lists reload. A progress dialog is shown on the hosting activity
 * before the work and dismissed afterwards; the activity is held only weakly and all data work
 * goes through the application context, so the task does not keep a finished activity alive.
 */
package fm.player.ui.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import fm.player.R;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.premium.Features;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;

import java.lang.ref.WeakReference;

/**
 *
 * Deletes user play history asynchronously in background
 */
public class ClearHistory extends ParallelAsyncTask<Void, Void, Void> {

    private static final String TAG = "ClearHistory";
    private Context mContext;
    private WeakReference<Activity> mContextWeakReference;
    private ProgressDialog mProgressDialog;

    public ClearHistory(Activity context) {
        mContextWeakReference = new WeakReference<Activity>(context);
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {

        Alog.addLogMessage(TAG, "Deleting history");

        // Names the worker thread so that this work is easy to identify in thread dumps and logs.
        Thread.currentThread().setName("clear history");

        // Delete plays locally.
        mContext.getContentResolver().delete(
                ApiContract.Plays.getPlaysUri(),
                null,
                null);

        // Server-side clearing depends on the plays feature; when it is off, only local data is
        // removed.
        if (Features.plays(mContext)) {
            // Delete plays on server too.
            Alog.addLogMessage(TAG, "Deleting history, clear on server");
            new PlayerFmApiImpl(mContext).clearHistory();
        }

        // Delete episodes in play history.
        mContext.getContentResolver().delete(
                ApiContract.Selections.getSelectionsUri(),
                "selections_channel_id=?",
                new String[] { Settings.getInstance(mContext).getUserPlaysChannelId() });

        // The deletes above change rows that episode and series queries read from, so these URIs
        // are notified explicitly as well as selections.
        mContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        mContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

        Alog.saveLogs(mContext);
        
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Dismisses the dialog only if the activity still exists; if the activity was collected,
        // the dialog is left alone.
        if (mProgressDialog != null && mProgressDialog.isShowing() && mContextWeakReference.get() != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mContextWeakReference.get() != null) {

            // The dialog is indeterminate and has an empty title; it is created only while the
            // activity reference is still set.
            mProgressDialog = ProgressDialog.show(mContextWeakReference.get(), "",
                    mContextWeakReference.get().getString(R.string.deleting_history), true);
        }
    }
}
