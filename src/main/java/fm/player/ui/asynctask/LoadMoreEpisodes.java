/*
 * Background task that fetches another page of a series' episodes from the API, starting at a
 * caller-given offset and in a sort order chosen by the setter methods before execution. It can
 * also refresh the series' latest-unplayed data afterwards. Progress is reported to a callback
 * held through a weak reference, so a destroyed screen is not kept alive and is skipped if it is
 * gone. When the loaded series is the one currently playing, a playlist rebuild event is posted.
 */
package fm.player.ui.asynctask;

import android.content.Context;

import de.greenrobot.event.EventBus;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.eventsbus.Events;
import fm.player.playback.PlaybackService;
import fm.player.ui.utils.SeriesUtils;

import java.lang.ref.WeakReference;

public class LoadMoreEpisodes extends UpdateSeriesOnUIAsyncTask<Void, Void, Integer> {

    private static final String TAG = "LoadMoreEpisodes";

    public interface LoadMoreTaskCallback {
        void onCancelled();
        void onPostExecute(int result);
        void onPreExecute();
    }

    private int mOffset;
    /**
     * Defaults to newest. The methods at the end of the class set one of five names, which is
     * passed to the API as is.
     */
    private String sortOrder = "newest";
    private String mSeriesId;
    private String mSeriesLookup;

    private Context mContext;
    private WeakReference<LoadMoreTaskCallback> mLoadMoreTaskCallbackWeakReference;
    private boolean mUpdateUnplayedCount;

    public LoadMoreEpisodes(Context context, LoadMoreTaskCallback loadMoreTaskCallback, String seriesId, String seriesLookup, int offset) {
        mContext = context.getApplicationContext();
        mLoadMoreTaskCallbackWeakReference = new WeakReference<>(loadMoreTaskCallback);
        mSeriesId = seriesId;
        mSeriesLookup = seriesLookup;
        mOffset = offset;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        PlayerFmApiImpl api = new PlayerFmApiImpl(mContext);
        // The last argument is true only when the offset is greater than 0, that is, when paging
        // past the first batch; an offset of 0 passes false. The returned count becomes the
        // callback's result.
        int count = api.loadMoreEpisodes(mSeriesId, mSeriesLookup, mOffset, sortOrder, mOffset > 0);

        // This refresh is optional, is enabled with setUpdateUnplayedCount before the task runs,
        // and happens on the background thread after the load.
        if (mUpdateUnplayedCount) {
            SeriesUtils.updateSeriesLatestUnplayed(mContext, mSeriesId);
        }

        return count;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        if (mLoadMoreTaskCallbackWeakReference.get() != null) {
            mLoadMoreTaskCallbackWeakReference.get().onCancelled();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A null or cancelled result reaches neither the callback nor the playlist event;
        // cancellation is reported through onCancelled instead.
        if (result != null && !isCancelled()) {

            if (mLoadMoreTaskCallbackWeakReference.get() != null) {
                mLoadMoreTaskCallbackWeakReference.get().onPostExecute(result);
            }

            // The playback service may not be running, so both its instance and its episode helper
            // are checked before asking which series is playing.
            if (PlaybackService.hasInstance() && PlaybackService.getEpisodeHelper(mContext) != null)
            {
                String playingSeriesId = PlaybackService.getEpisodeHelper(mContext).getSeriesId();
                if (playingSeriesId != null && playingSeriesId.equals(mSeriesId)) {
                    EventBus.getDefault().post(new Events.BuildPlaylistEvent());
                }
            }
        }
    }

    @Override
    protected void onPreExecute()
    {
        if (mLoadMoreTaskCallbackWeakReference.get() != null) {
            mLoadMoreTaskCallbackWeakReference.get().onPreExecute();
        }
    }

    /**
     * The sort setters take effect only before the task runs, since doInBackground reads sortOrder
     * once.
     */
    public void newest() {
        sortOrder = "newest";
    }

    public void oldest() {
        sortOrder = "oldest";
    }

    public void shortest() { sortOrder = "shortest"; }

    public void longest() {
        sortOrder = "longest";
    }

    public void random() {
        sortOrder = "random";
    }

    public void setUpdateUnplayedCount(boolean updateUnplayedCount) {
        mUpdateUnplayedCount = updateUnplayedCount;
    }
}
