/*
 * Registers a batch of feed URLs with the server and then polls each resulting series until the
 * server has fetched it, reporting every step to an `ImportNotFoundView`. Network calls and
 * database writes run on a lazily started `HandlerThread`, while poll delays and view callbacks go
 * through a main-looper handler. `importingCount` tracks series still being polled: it rises once
 * per successfully added feed and falls once when that series leaves the "new" state or can no
 * longer be loaded. `checkAddingFinished` reports completion when the count is zero or below.
 * `onDestroy` cancels pending posts and stops the worker thread.
 */
package fm.player.importing;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.handlers.SeriesHandler;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Feed;
import fm.player.data.io.models.Owner;
import fm.player.data.io.models.Series;
import fm.player.utils.Alog;

import java.util.ArrayList;

public class ImportAddFeedsToServer {

    private static final String TAG = ImportAddFeedsToServer.class.getSimpleName();

    /**
     * Delay in milliseconds between successive status checks of a series (5 seconds).
     */
    private static final int SERIES_CHECK_INTERVAL = 5000;

    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of added series whose fetch status is still being polled.
     */
    int importingCount = 0;

    Handler threadHandler;
    Looper threadLooper;

    Context mContext;
    PlayerFmApi mApi;
    ImportNotFoundView mView;

    public ImportAddFeedsToServer(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the worker thread once and reuses it; after `onDestroy` nulls `threadHandler`, a
     * later call would start a new thread.
     */
    private void initThreadHandler() {
        if (threadHandler == null) {
            HandlerThread thread = new HandlerThread("importThread");
            thread.start();
            threadLooper = thread.getLooper();
            threadHandler = new Handler(threadLooper);
        }
    }

    /**
     * Called after every list update as well as at the end of `postFeeds`, so once the count
     * reaches zero `addingFinished` can be delivered more than once.
     */
    void checkAddingFinished() {
        if (importingCount <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {
                        mView.addingFinished();
                    }
                }
            });
        }
    }

    /**
     * One poll step: fetch the series on the worker thread, reschedule via the main handler while
     * it is still "new", store it locally when "ok", and always push the result to the view.
     */
    void checkSeriesState(final String seriesId, final String feedUrl, final CheckSeriesRunnable runnable) {
        initThreadHandler();
        threadHandler.post(new Runnable() {
            @Override
            public void run() {

                PlayerFmApiImpl api = new PlayerFmApiImpl(mContext);
                Series series = api.getSeries(seriesId, false);

                if (series != null) {
                    // Only the stored id for future polls switches to the replacement series; this
                    // response is still processed and reported under the original series.
                    if (series.archived != null && series.archived.replacement != null) {
                        // Keep checking the replacement series from now on
                        runnable.setSeriesId(series.archived.replacement.id);
                    }

                    // A still-"new" series reposts the same runnable after
                    // `SERIES_CHECK_INTERVAL`; any other status ends polling and decrements the
                    // count exactly once for this series.
                    if (series.fetchStatus.equalsIgnoreCase("new")) {
                        // Series not fetched yet, check again later
                        mHandler.postDelayed(runnable, SERIES_CHECK_INTERVAL);
                    } else {
                        importingCount--;
                    }

                    // Statuses other than "new" and "ok" end polling without writing anything
                    // locally.
                    if ("ok".equals(series.fetchStatus)) {
                        // If series is fetched add it immediately to the db.

                        // Prepare channel element
                        Channel channel = new Channel();
                        // The series is wrapped in a placeholder channel (id "-1", empty owner)
                        // because `SeriesHandler` parses channels, not single series.
                        channel.id = "-1";
                        channel.owner = new Owner();
                        ArrayList<Series> seriesItems = new ArrayList<>();
                        seriesItems.add(series);
                        channel.series = seriesItems;

                        // Parse channel
                        ArrayList<ContentProviderOperation> operations = new SeriesHandler(mContext).parse(channel);

                        // Insert items
                        if (operations != null && operations.size() > 0) {
                            try {
                                // All operations are applied as one batch to the "fm.player"
                                // authority; a failure is only logged and the view is still
                                // updated below.
                                mContext.getContentResolver().applyBatch("fm.player", operations);
                            } catch (RemoteException e) {
                                Alog.v("ImportYourFeedsActivity", "Exception: " + e.toString());
                                e.printStackTrace();
                            } catch (OperationApplicationException e) {
                                Alog.v("ImportYourFeedsActivity", "Exception: " + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    updateFeedsList(series, feedUrl);
                } else {
                    // A series that can no longer be loaded ends its polling; the view receives a
                    // null series for that feed URL.
                    importingCount--;
                    updateFeedsList(null, feedUrl);
                }
            }
        });
    }

    public void onDestroy() {
        // Drops every pending poll and view update posted to the main thread.
        mHandler.removeCallbacksAndMessages(null);
        if (threadLooper != null) {
            threadLooper.quit();
        }
        if (threadHandler != null) {
            threadHandler.removeCallbacksAndMessages(null);
            threadHandler = null;
        }
    }

    void postFeeds(final ArrayList<Feed> feedUrls) {
        initThreadHandler();
        // `mApi` is created on the calling thread and then used only inside the worker runnable
        // below.
        mApi = new PlayerFmApiImpl(mContext);
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Feed feed : feedUrls) {
                    // Feeds are added one after another on the worker thread, so one slow request
                    // delays the rest.
                    Series series = mApi.addSeriesToServer(feed.url);

                    // Feeds the server fails to add are skipped entirely: they are not counted,
                    // not polled and not reported to the view.
                    if (series != null && !TextUtils.isEmpty(series.id)) {
                        updateFeedsList(series, feed.url);

                        // Example: adding three feeds where two succeed leaves the count at 2, and
                        // each of those two decrements it once when its polling ends.
                        importingCount++;

                        mHandler.postDelayed(new CheckSeriesRunnable(series.id, feed.url), SERIES_CHECK_INTERVAL);
                    }
                }

                // If no feed was added the count is still 0, so completion is posted immediately.
                checkAddingFinished();
            }
        });
    }

    public void setView(ImportNotFoundView view) {
        mView = view;
    }

    void updateFeedsList(final Series series, final String feedUrl) {
        // View calls are marshalled to the main thread; the completion check runs even when no
        // view is attached.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.updateFeedsList(series, feedUrl);
                }

                checkAddingFinished();
            }
        });
    }

    /**
     * One instance per added feed; it reposts itself while the series is "new", and its id can
     * change to follow an archived series' replacement.
     */
    class CheckSeriesRunnable implements Runnable {

        String seriesId;
        String feedUrl;

        CheckSeriesRunnable(String seriesId, String feedUrl) {
            this.seriesId = seriesId;
            this.feedUrl = feedUrl;
        }

        @Override
        public void run() {
            // Runs on the main thread (from `postDelayed`) and immediately hands the network check
            // back to the worker thread.
            checkSeriesState(seriesId, feedUrl, this);
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }
    }
}
