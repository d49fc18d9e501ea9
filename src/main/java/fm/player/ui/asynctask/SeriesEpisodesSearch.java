/*
 * Background task that runs an episode search within one series through the API and hands the
 * resulting list of strings to a weakly held callback. Optionally it refreshes the series'
 * latest-unplayed data after the search. If the searched series is the one the playback service is
 * currently playing, a playlist rebuild event is posted. The callback sees onPreExecute, then
 * either onPostExecute with a non-null result or onCancelled.
 */
package fm.player.ui.asynctask;

import android.content.Context;

import de.greenrobot.event.EventBus;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.eventsbus.Events;
import fm.player.playback.PlaybackService;
import fm.player.ui.utils.SeriesUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SeriesEpisodesSearch extends UpdateSeriesOnUIAsyncTask<Void, Void, List<String>> {

    private static final String TAG = "SeriesEpisodesSearch";

    public interface LoadSeriesEpisodesSearchTaskCallback {
        void onCancelled();
        void onPostExecute(List<String> result);
        void onPreExecute();
    }

    private String sortOrder = "newest";
    private String mSeriesId;
    private String mSearchQuery;
    private String mSeriesLookup;

    private Context mContext;
    private WeakReference<LoadSeriesEpisodesSearchTaskCallback> mLoadSearchTaskCallbackWeakReference;
    private boolean mUpdateUnplayedCount;

    public SeriesEpisodesSearch(Context context, LoadSeriesEpisodesSearchTaskCallback loadSearchTaskCallback,
                                String seriesId, String searchQuery, String seriesLookup) {
        mContext = context.getApplicationContext();
        mLoadSearchTaskCallbackWeakReference = new WeakReference<>(loadSearchTaskCallback);
        mSeriesId = seriesId;
        mSearchQuery = searchQuery;
        mSeriesLookup = seriesLookup;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // The query, series id and lookup go to the API. A null result means no callback and no
        // event in onPostExecute.
        List<String> result = new PlayerFmApiImpl(mContext).loadSeriesSearchEpisodes(mSeriesId, mSeriesLookup, mSearchQuery);
        // This runs after the search, on the same background thread, and only if the flag was set
        // before execution.
        if (mUpdateUnplayedCount) {
            SeriesUtils.updateSeriesLatestUnplayed(mContext, mSeriesId);
        }
        return result;
    }

    @Override
    protected void onCancelled()
    {
        // Calls the superclass first, then forwards the cancel to the callback if its owner is
        // still alive.
        super.onCancelled();
        if (mLoadSearchTaskCallbackWeakReference.get() != null) {
            mLoadSearchTaskCallbackWeakReference.get().onCancelled();
        }
    }

    @Override
    protected void onPostExecute(List<String> result) {
        // An empty list still counts as a result and is delivered; only null or cancellation
        // suppress it.
        if (result != null && !isCancelled()) {

            if (mLoadSearchTaskCallbackWeakReference.get() != null) {
                mLoadSearchTaskCallbackWeakReference.get().onPostExecute(result);
            }

            // The playback service may be absent, so its instance and episode helper are checked
            // before the playing series id is compared with this one.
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
        // Lets the caller show a loading state before the search starts; nothing happens if the
        // callback was collected.
        if (mLoadSearchTaskCallbackWeakReference.get() != null) {
            mLoadSearchTaskCallbackWeakReference.get().onPreExecute();
        }
    }

    /**
     * Each of these setters only stores a sort name in sortOrder.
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

    /**
     * Must be called before the task runs, because doInBackground reads the flag.
     */
    public void setUpdateUnplayedCount(boolean updateUnplayedCount) {
        mUpdateUnplayedCount = updateUnplayedCount;
    }
}
