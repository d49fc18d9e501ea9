/*
 * Imports podcast feeds named by an intent, either a feed URL or an OPML document read from a file
 * path or content URI. startImport picks the source and starts a worker thread, which calls the
 * API, splits the returned feeds into found series and unmatched feeds, and writes the found
 * series into channel "-1" through a batch of provider operations. The thread then stores a
 * Success or Error and posts setData to the main looper. setData pushes the stored result to the
 * activity view and to the found and not-found subviews only once all three are attached, so the
 * result shows whether it arrives before or after the views.
 */
package fm.player.importing;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Patterns;

import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.handlers.SeriesHandler;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Feed;
import fm.player.data.io.models.ImportFeedResponse;
import fm.player.data.io.models.Owner;
import fm.player.data.io.models.Series;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.ui.presenters.ActivityPresenter;
import fm.player.utils.Alog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImportYourFeedsPresenter extends ActivityPresenter<ImportYourFeedsView> {

    /**
     * Subviews for matched series and unmatched feeds; setData shows nothing until both are set.
     */
    private ImportFoundView mImportFoundView;
    private ImportNotFoundView mImportNotFoundView;

    /**
     * At most one of mError and mSuccess is non-null, because each display method sets its own and
     * clears the other; either being set makes startImport return at once.
     */
    private Error mError;
    private Success mSuccess;

    /**
     * Kept so setImportNotFoundView can point an ongoing post at a newly attached subview.
     */
    ImportAddFeedsToServer mAddSeries;

    /**
     * Set only by importFeedUrl and passed to every view call, so views can tell a URL import from
     * an OPML import.
     */
    boolean mImportFromUrl;

    /**
     * Set by startImport and cleared when a result is stored, so a second startImport during an
     * import does nothing.
     */
    private boolean mRunning;

    private static final String TAG = ImportPresenter.class.getSimpleName();

    private static final String TAG2 = "ImportYourFeedsActivity";

    private static final String SUBSCRIBE_ON_ANDROID_1 = "subscribeonandroid.com/";

    private static final String SUBSCRIBE_ON_ANDROID_2 = "www.subscribeonandroid.com/";

    /**
     * Bound to the main looper so results computed on worker threads reach the views on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Completed import kept on the presenter so setData can replay it to views that attach later.
     */
    private static class Success {

        ArrayList<Series> foundSeries;

        ArrayList<Feed> notFoundFeeds;

        ArrayList<String> subscribedSeriesIds;

        public Success(ArrayList<Series> foundSeries, ArrayList<String> subscribedSeriesIds, ArrayList<Feed> notFoundFeeds) {
            this.foundSeries = foundSeries;
            this.subscribedSeriesIds = subscribedSeriesIds;
            this.notFoundFeeds = notFoundFeeds;
        }
    }

    /**
     * Failed import; only the subscription list is kept so the views can still tell which series
     * the user already has.
     */
    private static class Error {

        ArrayList<String> subscribedSeriesIds;

        public Error(ArrayList<String> subscribedSeriesIds) {
            this.subscribedSeriesIds = subscribedSeriesIds;
        }
    }

    /**
     * Called from worker threads: stores the failure, clears the running flag and hands setData to
     * the main thread.
     */
    private void displayErrorResult(ArrayList<String> subscribedSeriesIds) {
        mSuccess = null;
        mError = new Error(subscribedSeriesIds);
        mRunning = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });
    }

    /**
     * Called from worker threads; the three lists are stored as given and shown by setData on the
     * main thread.
     */
    private void displaySuccessResult(ArrayList<Series> foundSeries, ArrayList<String> subscribedSeriesIds, ArrayList<Feed> notFoundFeeds) {
        mSuccess = new Success(foundSeries, subscribedSeriesIds, notFoundFeeds);
        mError = null;
        mRunning = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        });
    }

    /**
     * True when the provider returns at least one row for channel "-1", false when it returns none
     * or a null cursor.
     */
    private boolean existsSearchChannel() {
        Cursor cursor = getContext().getContentResolver().query(ApiContract.Channels.getChannelUri("-1",
                ImportYourFeedsActivity.class, "existsSearchChannel Constant_channel_series_search_result", getContext()), new String[]{"channel_id"}, null, null, null);
        boolean exists = false;

        if (cursor != null && cursor.moveToFirst()) {
            exists = true;
        }

        if (cursor != null) {
            cursor.close();
        }

        return exists;
    }

    /**
     * Reads the series ids of the logged-in user's prime channel from the provider; returns an
     * empty list when logged out, on a null cursor or when the channel has no rows.
     */
    private ArrayList<String> getSubsribedSeriesIds() {
        ArrayList<String> subsribedSeriesIds = new ArrayList<>();
        if (Settings.getInstance(getContext()).isLoggedIn()) {
            Cursor cursor = getContext().getContentResolver().query(ApiContract.Channels.getChannelSeriesDirUri(Settings.getInstance(getContext()).getUserPrimeChannelId(),
                    getContext()), new String[]{"series_id"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    subsribedSeriesIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return subsribedSeriesIds;
    }

    /**
     * Runs on the caller's worker thread: sends the OPML stream to the API, then counts every feed
     * with a series as found and every other feed as not found. A null response or a null feed
     * list is reported as an error.
     */
    private void importOpmlFeed(InputStream inputStream) {
        PlayerFmApiImpl mApi = new PlayerFmApiImpl(getContext());
        ImportFeedResponse importFeedResponse = mApi.importOpmlFeed(inputStream);

        if (importFeedResponse != null && importFeedResponse.feeds != null) {
            ArrayList<Series> success = new ArrayList<>();
            ArrayList<Feed> notFound = new ArrayList<>();
            for (Feed feed : importFeedResponse.feeds) {
                if (feed.series != null) {
                    success.add(feed.series);
                } else {
                    notFound.add(feed);
                }
            }

            // found series are stored in the search result channel "-1"
            if (!existsSearchChannel()) {
                ContentValues cv = new ContentValues();
                cv.put("channel_id", "-1");
                getContext().getContentResolver().insert(ApiContract.Channels.getChannelsUri(), cv);
            }

            // Wraps the found series in a channel with id "-1" and an empty owner so SeriesHandler
            // can turn them into provider operations.
            Channel channel = new Channel();
            channel.id = "-1";
            channel.owner = new Owner();
            channel.series = success;

            SeriesHandler h = new SeriesHandler(getContext());
            ArrayList<ContentProviderOperation> operations = h.parse(channel);
            // Batch failures are only logged; the import is still reported as a success with the
            // series the API returned.
            if (operations != null && operations.size() > 0) {
                try {
                    getContext().getContentResolver().applyBatch("fm.player", operations);
                } catch (RemoteException e) {
                    Alog.v(TAG2, "Exception: " + e.toString());
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    Alog.v(TAG2, "Exception: " + e.toString());
                    e.printStackTrace();
                }
            }

            displaySuccessResult(success, getSubsribedSeriesIds(), notFound);
            return;
        }
        displayErrorResult(getSubsribedSeriesIds());
    }

    /**
     * Called from both view setters and from the posted result runnables, so whichever of them
     * comes last triggers the display. On error the subviews get null lists instead of results.
     */
    private void setData() {
        if (mImportFoundView == null || mImportNotFoundView == null || mView == null) {
            return;
        }
        if (mSuccess != null) {
            mView.displaySuccessResult(mSuccess.foundSeries, mSuccess.subscribedSeriesIds,
                    mSuccess.notFoundFeeds, mImportFromUrl);
            mImportFoundView.setData(mSuccess.foundSeries, mSuccess.subscribedSeriesIds, "Import");
            mImportNotFoundView.setData(mSuccess.notFoundFeeds, mImportFromUrl);

        } else if (mError != null) {
            mView.displayErrorResult(mError.subscribedSeriesIds, mImportFromUrl);
            mImportFoundView.setData(null, mError.subscribedSeriesIds, "Import");
            mImportNotFoundView.setData(null, mImportFromUrl);
        }

    }

    /**
     * Unlike the OPML path, a feed counts as found only when its series has fetchStatus "ok"; a
     * series with any other status lands in the not-found list. The API call and provider writes
     * run on a new thread.
     */
    void importFeedUrl(final String feedUrl) {
        mImportFromUrl = true;

        Alog.v(TAG2, TAG2 + " import updateHeader");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerFmApiImpl mApi = new PlayerFmApiImpl(getContext());
                ImportFeedResponse importFeedResponse = mApi.importFeedUrl(feedUrl);

                if (importFeedResponse != null && importFeedResponse.feeds != null) {
                    ArrayList<Series> success = new ArrayList<>();
                    ArrayList<Feed> notFound = new ArrayList<>();
                    for (Feed feed : importFeedResponse.feeds) {
                        if (feed.series != null && "ok".equals(feed.series.fetchStatus)) {
                            success.add(feed.series);
                        } else {
                            notFound.add(feed);
                        }
                    }

                    // Same setup of channel "-1" and the same batch write as in importOpmlFeed.
                    if (!existsSearchChannel()) {
                        ContentValues cv = new ContentValues();
                        cv.put("channel_id", "-1");
                        getContext().getContentResolver().insert(ApiContract.Channels.getChannelsUri(), cv);
                    }

                    Channel channel = new Channel();
                    channel.id = "-1";
                    channel.owner = new Owner();
                    channel.series = success;

                    SeriesHandler h = new SeriesHandler(getContext());
                    ArrayList<ContentProviderOperation> operations = h.parse(channel);
                    if (operations != null && operations.size() > 0) {
                        try {
                            getContext().getContentResolver().applyBatch("fm.player", operations);
                        } catch (RemoteException e) {
                            Alog.v(TAG2, "Exception: " + e.toString());
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            Alog.v(TAG2, "Exception: " + e.toString());
                            e.printStackTrace();
                        }
                    }
                    Alog.v(TAG2, TAG2 + " success");
                    displaySuccessResult(success, getSubsribedSeriesIds(), notFound);
                } else {
                    Alog.v(TAG2, TAG2 + " error");
                    displayErrorResult(getSubsribedSeriesIds());
                }
            }
        }).start();
    }

    /**
     * Opens the content URI on a worker thread; any exception while opening or importing is logged
     * and reported as an error.
     */
    void importFromEmailAttachement(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = getContext().getContentResolver().openInputStream(uri);

                    if (inputStream == null) {
                        return;
                    }

                    importOpmlFeed(inputStream);
                } catch (Exception e) {
                    Alog.e(TAG, e.getMessage(), e);
                    displayErrorResult(getSubsribedSeriesIds());
                }
            }
        }).start();
    }

    /**
     * A path that resolves inside the app's own data directory is reported as an error before any
     * read; an unreadable path is reported the same way.
     */
    void importFromFile(final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    if (isInAppDataDir(file)) {
                        displayErrorResult(getSubsribedSeriesIds());
                        return;
                    }
                    importOpmlFeed(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    displayErrorResult(getSubsribedSeriesIds());
                } catch (IOException e) {
                    e.printStackTrace();
                    displayErrorResult(getSubsribedSeriesIds());
                }
            }
        }).start();
    }

    /**
     * Canonical paths resolve ".." segments and symlinks before comparing; the separator suffix
     * stops a sibling such as "/x/app2" from matching a data directory "/x/app".
     */
    private boolean isInAppDataDir(File file) throws IOException {
        String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends unmatched feeds to the server through a new ImportAddFeedsToServer, which reports
     * progress to the not-found subview.
     */
    public void postFeeds(ArrayList<Feed> feeds) {
        mAddSeries = new ImportAddFeedsToServer(getContext());
        mAddSeries.setView(mImportNotFoundView);
        mAddSeries.postFeeds(feeds);
    }

    /**
     * Attaching a subview replays any stored result at once.
     */
    public void setImportFoundView(ImportFoundView importFoundView) {
        mImportFoundView = importFoundView;
        setData();
    }

    /**
     * Replays any stored result and moves an ongoing post onto the new subview.
     */
    public void setImportNotFoundView(ImportNotFoundView importNotFoundView) {
        mImportNotFoundView = importNotFoundView;
        setData();
        if (mAddSeries != null) {
            mAddSeries.setView(mImportNotFoundView);
        }
    }

    /**
     * Does nothing while an import runs or after one has finished, so a repeated call does not
     * import twice. Sources are tried in order: the explicit feed-URL action, a subscribeonandroid
     * link, a URL-like data string, the file-path extra, and finally the intent's data URI.
     */
    public void startImport(Intent intent) {

        if (mSuccess != null || mError != null || mRunning) {
            return;
        }
        mRunning = true;
        String stringData = intent.getDataString();
        if ("fm.player.EXTRAS_ACTION_IMPORT_RSS_FEED_URL".equals(intent.getAction())) {
            importFeedUrl(intent.getStringExtra("fm.player.EXTRAS_RSS_FEED_URL_VALUE"));
        } else if (!TextUtils.isEmpty(stringData) && stringData.contains(SUBSCRIBE_ON_ANDROID_1)) {
            importFeedUrl(stringData
                    .replace(SUBSCRIBE_ON_ANDROID_2, "")
                    .replace(SUBSCRIBE_ON_ANDROID_1, ""));
        } else if (!TextUtils.isEmpty(stringData) && (Patterns.WEB_URL.matcher(stringData).matches() ||
                stringData.startsWith("itpc") || stringData.startsWith("pcast") || stringData.startsWith("feed") || stringData.startsWith("rss"))) {
            // Data strings matching Patterns.WEB_URL or starting with itpc, pcast, feed or rss are
            // passed to the API unchanged.
            importFeedUrl(stringData);
        } else {
            String filePath = intent.getStringExtra("fm.player.EXTRAS_ARG_IMPORT_FEED_FILE_PATH");
            if (filePath != null) {
                importFromFile(filePath);
            } else {
                if (intent == null || intent.getData() == null || intent.getData().getEncodedPath() == null) {
                    return;
                }
                String scheme = intent.getData().getScheme();
                // content URIs are read through the content resolver; any other scheme has its
                // encoded path treated as a file path.
                if (scheme.equals("content")) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        importFromEmailAttachement(uri);
                    }
                } else {
                    String encodedPath = intent.getData().getEncodedPath();
                    if (!TextUtils.isEmpty(encodedPath)) {
                        importFromFile(encodedPath);
                    }
                }
            }
        }
    }
}
