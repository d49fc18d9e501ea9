/*
 * Clears failed download records on a background thread. When that finishes, it asks the download
 * service to start downloading again and shows a toast saying the retries are scheduled.
 */
package fm.player.ui.asynctask;

import android.content.Context;

import fm.player.App;
import fm.player.R;
import fm.player.downloads.DownloadEpisodesHelper;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.ServiceHelper;

public class RetryFailedDownloadEpisodeTask extends ParallelAsyncTask<Void, Void, Void> {

    private Context mContext;
    private DownloadEpisodesHelper mDownloadProcessHelper;

    public RetryFailedDownloadEpisodeTask(Context context, DownloadEpisodesHelper downloadProcessHelper) {

        mContext = context.getApplicationContext();
        mDownloadProcessHelper = downloadProcessHelper;
    }

    @Override
    protected Void doInBackground(Void... params) {

        mDownloadProcessHelper.clearFailedDownloads();

        return null;
    }

    /**
     * Runs only after clearFailedDownloads has returned, so the new download request always
     * follows the clearing.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        ServiceHelper.getInstance(mContext).downloadEpisodes("retry failed downloads");
        App.getApp().showToast(mContext.getResources().getString(R.string.alert_retry_downloads_scheduled));
    }
}
