/*
 * Resets the download state of episode rows through the app's content provider. cancelDownloads
 * and resetDownloadingToQueued first query the matching episode ids, then update each episode
 * through its own URI. clearFailedDownloads instead issues one bulk update filtered by state. The
 * state numbers in the selections follow the state comment above cancelDownloads.
 */
package fm.player.downloads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import fm.player.data.providers.ApiContract;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.utils.Alog;

public class DownloadEpisodesHelper {

    private static final String TAG = DownloadEpisodesHelper.class.getSimpleName();

    public final static int ERROR_FILE_DOESNT_EXISTS          = 1;
    public final static int ERROR_FILE_TYPE_NOT_SUPPORTED     = 2;


    private ContentResolver mContentResolver;
    private Context         mContext;


    public DownloadEpisodesHelper(Context context) {
        // Keeps only the application context, so the helper holds no shorter-lived context. The
        // resolver is fetched once and reused by all three methods.
        mContext          = context.getApplicationContext();
        mContentResolver  = mContext.getContentResolver();
    }


    // Episode states: 0 cloud, 1 queued, 2 downloading, 5 error
    public void cancelDownloads() {
        Alog.v(TAG, "cancelDownloads updateHeader");

        // Selects downloading, queued and errored episodes and reads only episode_id. When none
        // match, moveToFirst fails, nothing is updated and the cursor is still closed below.
        Cursor cursor = mContentResolver.query(ApiContract.Episodes.getEpisodesNoJoinUri(), new String[] {"episode_id"},
                "episode_state_id=? OR episode_state_id=? OR episode_state_id=?", new String[]{"2", "1", "5"}, null);

        if (cursor != null && cursor.moveToFirst()) {

            int columnEpisodeId = cursor.getColumnIndex("episode_id");

            while (!cursor.isAfterLast()) {

                String episodeId = cursor.getString(columnEpisodeId);
                ContentValues cv = new ContentValues();

                Alog.addLogMessage(TAG, "Cancel download - set state to cloud, episode id: " + episodeId);

                // Returns the episode to cloud and drops its local path, file size, download id
                // and retry counter. Unlike clearFailedDownloads, the error code and text are left
                // untouched.
                cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_CLOUD);
                cv.putNull("episode_local_url");
                cv.putNull("episode_local_file_size");
                cv.putNull("episode_download_id");
                cv.put("episode_download_retry_count", 0);
                mContentResolver.update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);

                cursor.moveToNext();
            }
        }

        // Runs for both a full and an empty cursor, so the cursor is released either way.
        if (cursor != null) {
            cursor.close();
        }
    }

    public void clearFailedDownloads() {

        Alog.addLogMessage(TAG, "Clear failed downloads - set state to cloud to all episodes with state error");

        ContentValues cv = new ContentValues();

        cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_CLOUD);
        cv.putNull("episode_download_error_code");
        cv.putNull("episode_download_error_text");
        cv.putNull("episode_download_id");
        cv.putNull("episode_local_url");
        cv.putNull("episode_local_file_size");
        cv.put("episode_download_retry_count", 0);

        // A single update covers every errored row. Queued and downloading episodes are not
        // touched.
        mContentResolver.update(ApiContract.Episodes.getEpisodesUri(), cv, "episode_state_id=?", new String[] {"5"});
    }

    public void resetDownloadingToQueued() {
        Alog.v(TAG, "resetDownloadingToQueued");

        // Only episodes currently downloading are selected. Queued, errored and cloud rows keep
        // their state.
        Cursor cursor = mContentResolver.query(ApiContract.Episodes.getEpisodesNoJoinUri(), new String[] {"episode_id"}, "episode_state_id=?",
                new String[]{"2"}, null);

        if (cursor != null && cursor.moveToFirst()) {

            int columnEpisodeId = cursor.getColumnIndex("episode_id");

            while (!cursor.isAfterLast()) {

                String episodeId = cursor.getString(columnEpisodeId);
                ContentValues cv = new ContentValues();

                Alog.addLogMessage(TAG, "Reset downloading - set state to queued, episode id: " + episodeId);

                // Only the state column changes. Local path, download id and retry count stay as
                // the interrupted download left them.
                cv.put("episode_state_id", EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD);
                mContentResolver.update(ApiContract.Episodes.getEpisodeUri(episodeId), cv, null, null);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }
}
