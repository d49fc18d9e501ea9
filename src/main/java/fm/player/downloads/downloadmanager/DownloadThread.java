/*
 * Downloads one episode request over HTTP into a local file on a background thread, resuming from
 * an existing partial file with a Range request when one is on disk. run() checks pause, cancel
 * and network policy, then calls runInternal. runInternal holds wake and Wi-Fi locks and drives
 * executeDownload, which follows redirects, checks the response and streams the body to the file
 * while reporting progress. Failures travel as StopRequestException status codes, and runInternal
 * turns them into a retry, a restart with a fallback user agent, or a final call to the listener.
 * The per-attempt State object carries byte counts, URL, headers and speed samples across these
 * calls and across retries.
 */
package fm.player.downloads.downloadmanager;

import static java.net.HttpURLConnection.HTTP_INTERNAL_ERROR;
import static java.net.HttpURLConnection.HTTP_MOVED_PERM;
import static java.net.HttpURLConnection.HTTP_MOVED_TEMP;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_PARTIAL;
import static java.net.HttpURLConnection.HTTP_UNAVAILABLE;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import fm.player.bitmaputils.ImageFetcher;
import fm.player.bitmaputils.ImagesDiskCache;
import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.FileUtils;
import fm.player.utils.OkHttpClientWrapper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Implemented as a Runnable so the caller chooses the executing thread; each instance serves
 * exactly one Request and reports back through its DownloadListener.
 */
public class DownloadThread implements Runnable {

    //region Constants
    private static final String TAG = "DownloadThread";
    /**
     * Separate log tag for the timing messages (connection time, header parsing, transfer duration
     * and speed), so they can be filtered apart from ordinary logs.
     */
    private static final String TAG_PERFORMANCE = "DownloadThread-Performance";

    /**
     * HTTP status codes that have no named constant in HttpURLConnection; 416 is returned when the
     * Range start lies beyond the end of the resource.
     */
    private static final int HTTP_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    private static final int HTTP_TEMP_REDIRECT = 307;
    /**
     * Used as both connect timeout and read timeout; both setters take milliseconds, so each limit
     * is 20 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 20000;
    //endregion

    //region Fields
    private final Context mContext;

    private final Request mDownloadRequest;
    private final StorageManager mStorageManager;
    private final RealSystemFacade mSystemFacade;
    /**
     * Extensions including the leading dot (compared against a substring that starts at the last
     * '.'); null turns the check off.
     */
    private List<String> mUnsupportedFileTypes;

    /**
     * Receives start, progress, finished and error callbacks; every outcome of run() and
     * runInternal ends in exactly one finished or error call unless a retry follows.
     */
    private DownloadListener mDownloadListener;

    /**
     * Volatile so that a setPolicyDirty call from another thread is seen by the transfer loop,
     * which then re-runs the connectivity and charging checks on its next chunk.
     */
    private volatile boolean mPolicyDirty;

    //endregion

    //region Constructors
    public DownloadThread(Context context, RealSystemFacade systemFacade,
                          Request downloadRequest, StorageManager storageManager, DownloadListener downloadListener, List<String> unsupportedFileTypes) {
        mContext = context;
        mSystemFacade = systemFacade;
        mDownloadRequest = downloadRequest;
        mStorageManager = storageManager;
        mDownloadListener = downloadListener;
        mUnsupportedFileTypes = unsupportedFileTypes;
    }

    //endregion

    //region Private methods
    private void addRequestHeaders(State state, HttpURLConnection conn, String userAgent) {
        // Every header is set before getResponseCode() is called, because the request is sent at
        // that point.
        conn.addRequestProperty("User-Agent", userAgent);

        // Defeat transparent gzip compression, since it doesn't allow us to
        // easily resume partial downloads.
        conn.setRequestProperty("Accept-Encoding", "identity");

        // Defeat connection reuse, since otherwise servers may continue
        // streaming large media even after we cancel it, assuming the
        // protocol correctly handles Connection: close.
        conn.setRequestProperty("Connection", "close");

        // Open-ended range from the resume offset; for example, 4000 bytes already on disk gives
        // "bytes=4000-", and the server must then answer 206.
        if (state.mContinuingDownload) {
            conn.addRequestProperty("Range", "bytes=" + state.mCurrentBytes + "-");
        }
    }

    private boolean cannotResume(State state) {
        return false;
    }

    private boolean checkCanUseBatteryPower() {
        // Only requests flagged as needing charging depend on the charger; all others may run on
        // battery.
        if (mDownloadRequest.mChargingRequired) {
            return mSystemFacade.isCharging();
        }
        return true;
    }

    /**
     * Returns 0 if the active network can be used, otherwise a code telling why it can't.
     */
    @SuppressLint("NewApi")
    private int checkCanUseNetwork() {
        final NetworkInfo info = mSystemFacade.getActiveNetworkInfo();

        // The checks run in a fixed order, so only the first failing reason is reported: no
        // connection, then blocked (only on API 14 and later), then roaming, then network type.
        if (info == null || !info.isConnected()) {
            // no network present
            return 1;
        } else if (Build.VERSION.SDK_INT >= 14 &&
                DetailedState.BLOCKED.equals(info.getDetailedState())) {
            // network is blocked
            return 4;
        } else if (mSystemFacade.isNetworkRoaming() && !isRoamingAllowed()) {
            // network is roaming and roaming is not allowed
            return 2;
        }
        // Returns 0 or 3 depending on the request's allowed network level.
        return checkIsNetworkTypeAllowed(info.getType());
    }


    private void checkConnectivity() throws StopRequestException {
        // checking connectivity will apply current policy
        mPolicyDirty = false;

        // The dirty flag is cleared before checking, so a policy change that arrives during this
        // check sets it again and forces a fresh check later.
        final int networkUsable = checkCanUseNetwork();
        if (networkUsable != 0) {
            // The non-zero reason code from checkCanUseNetwork becomes the message, for example "
            // 3" when a Wi-Fi-only request sees a mobile network; runInternal and run treat 195 as
            // waiting for network.
            throw new StopRequestException(195, " " + networkUsable);
        }
        if (!checkCanUseBatteryPower()) {
            throw new StopRequestException(197, "Not charging and charging is required");
        }
    }

    /**
     * Any allowed level other than 0 or 1 is rejected with 3 for every network type.
     */
    private int checkIsNetworkTypeAllowed(int networkType) {
        // level 1 allows any network, level 0 allows wifi only
        if (mDownloadRequest.mAllowedNetworkLevel == 1
                || (mDownloadRequest.mAllowedNetworkLevel == 0 && networkType == ConnectivityManager.TYPE_WIFI)) {
            return 0;
        }
        return 3;
    }
    /**
     * Check if this download has been paused or canceled, stopping the
     * download if it has been.
     */
    private void checkPausedOrCanceled() throws StopRequestException {
        // The status is re-read from the shared Request on every call; the transfer loop calls
        // this once per 4096-byte chunk, so a cancel or pause takes effect within one chunk.
        if (mDownloadRequest.getStatus() == 490) {
            throw new StopRequestException(490, "download canceled");
        }

        if (mDownloadRequest.getStatus() == 1) {
            throw new StopRequestException(1, "download paused");
        }

        // if policy has been changed, check that download is still
        // allowed under new policy
        if (mPolicyDirty) {
            // Checks connectivity only when a policy change has been flagged, which keeps the
            // per-chunk cost low.
            checkConnectivity();
        }
    }

    /**
     * Called just before the thread finishes; deletes the downloaded file if the download ended with an error.
     */
    private void cleanupDestination(State state, int status) {
        // Only error statuses delete the file; paused or retried downloads keep their partial file
        // so a later attempt can resume from it.
        if (state.mFilename != null && DownloadStatus.isStatusError(status)) {
            new File(state.mFilename).delete();
            state.mFilename = null;

            // The cleared name is also stored on the Request, so a later State built from it
            // starts without a file.
            mDownloadRequest.setFileName(state.mFilename);
        }
    }

    /**
     * Fully execute a single download request - setup and send the request, handle the response, and transfer the data to the destination file.
     */
    private void executeDownload(State state, String userAgent) throws StopRequestException {
        // Clears only the per-attempt header data and redirect count; byte counts, file name and
        // mime type survive so a retry can resume.
        state.resetBeforeExecute();

        // May switch the attempt into resume mode, which then decides the Range header and which
        // success code is accepted.
        setupDestinationFile(state);

        Alog.addLogMessage(TAG, "executeDownload: after setupDestinationFile");

        // On a retry, mTotalBytes still holds the previous attempt's total; if the file already
        // has that many bytes, no request is sent. On a fresh State the total is -1, so this never
        // matches.
        if (state.mCurrentBytes == state.mTotalBytes) {
            Alog.v(TAG, "Skipping initiating request for download " + mDownloadRequest.mEpisodeId + "; already completed");
            return;
        }

        // A single client serves every request in the redirect loop; each connection is still
        // closed in the finally block below.
        OkHttpClient client = OkHttpClientWrapper.getUniqueOkHttpClientNonControledServerInstance();

        while (true) {
            // Post-increment allows counts 0 to 5, so at most six requests go out; a sixth
            // redirect response leads to this throw on the seventh pass.
            if (state.mRedirectionCount++ >= 6) {
                throw new StopRequestException(497, "Too many redirects");
            }

            Alog.addLogMessage(TAG, "executeDownload: redirectCount: " + state.mRedirectionCount);

            // Checked before each request, including after every redirect, so a pause or cancel
            // stops the download before another connection is opened.
            checkPausedOrCanceled();

            HttpURLConnection conn = null;
            try {
                // check just before sending the request to avoid using an invalid connection at all
                checkConnectivity();

                sanitateUrl(state);
                // Redirects are turned off on the next line so every Location header passes
                // through sanitateUrl below.
                conn = new OkUrlFactory(client).open(state.mUrl);
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(DEFAULT_TIMEOUT);
                conn.setReadTimeout(DEFAULT_TIMEOUT);

                addRequestHeaders(state, conn, userAgent);

                Alog.v(TAG, "executeDownload: addRequestHeaders");

                long startConnection = System.currentTimeMillis();
                final int responseCode = conn.getResponseCode();

                Alog.addLogMessage(TAG_PERFORMANCE, "executeDownload: connection time: " + DateTimeUtils.getTimeDifferenceInMs(startConnection));
                Alog.saveLogs(mContext);

                Alog.v(TAG, "executeDownload: responseCode: " + responseCode);
                switch (responseCode) {
                case HTTP_OK:
                    // Receiving 200 while the fallback agent is in use means the default agent
                    // failed earlier, so this case is reported as an error log for tracking.
                    if (userAgent.equals(getUserAgentFallback())) {
                        String message = ("USER AGENT - " + "Default doesn't work but fallback work. Download: " + mDownloadRequest.toString());
                        Alog.e(TAG, message, new Exception(message), true);
                    }

                    // A 200 carries the whole body from byte zero; appending it to an existing
                    // partial file would corrupt it, so the attempt stops.
                    if (state.mContinuingDownload) {
                        throw new StopRequestException(489, "Expected partial, but received OK");
                    }
                    // Only a fresh download reaches this point, and it generates the destination
                    // file name from the headers.
                    processResponseHeaders(state, conn);
                    transferData(state, conn);
                    return;

                case HTTP_PARTIAL:
                    // A 206 without a Range request means the body does not start at byte zero, so
                    // it cannot be written to an empty file.
                    if (!state.mContinuingDownload) {
                        throw new StopRequestException(489, "Expected OK, but received partial");
                    }
                    // Resuming keeps the existing file name, so only headers are read; passing
                    // true adds the bytes already on disk to the total.
                    readResponseHeaders(state, conn, true);
                    transferData(state, conn);

                    return;

                case HTTP_MOVED_PERM:
                case HTTP_MOVED_TEMP:
                case 303:
                case HTTP_TEMP_REDIRECT:
                    // Take redirect url and call the sanitation code ourselves
                    // So the redirect url is also safe
                    final String location = conn.getHeaderField("Location").replace(" ", "%20");
                    // The Location value has spaces encoded first and is resolved against the
                    // current URL, so relative redirects work.
                    state.mUrl = new URL(state.mUrl, location);
                    sanitateUrl(state);
                    // Only a permanent move replaces mRequestUri, which runInternal turns back
                    // into mUrl on the next retry; temporary redirects are followed again from the
                    // original address each time.
                    if (responseCode == HTTP_MOVED_PERM) {
                        // Keep the permanently moved URL as the request URI
                        state.mRequestUri = state.mUrl.toString();
                    }
                    // Goes around the loop again; the finally block still disconnects this
                    // response first.
                    continue;

                case HTTP_REQUESTED_RANGE_NOT_SATISFIABLE:
                    throw new StopRequestException(489, "Requested range not satisfiable");

                case HTTP_UNAVAILABLE:
                    // Fills state.mRetryAfter before the 503 is thrown; runInternal treats 503 as
                    // retryable.
                    parseRetryAfterHeaders(state, conn);
                    throw new StopRequestException(503, conn.getResponseMessage());

                case HTTP_INTERNAL_ERROR:
                    throw new StopRequestException(500, conn.getResponseMessage());

                default:
                    StopRequestException.throwUnhandledHttpError(responseCode, conn.getResponseMessage());
                    break;
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Any I/O failure while connecting or reading headers becomes 495, which
                // isStatusRetryable accepts.
                throw new StopRequestException(495, e);
            } finally {
                if (conn != null) {
                    // Runs for every outcome, including redirects that continue the loop, so at
                    // most one connection is open at a time.
                    conn.disconnect();
                }
            }
        }
    }

    private void finalizeDestinationFile(State state) {
    }

    /**
     * Parse the value of a header that contains an long value.
     *
     * @param conn the HttpUrlConnection from which to get the header
     * @param field the field name corresponding to the header to get
     * @param defaultValue the default value to use if the header is not
     * found or is not an long value
     * @return the parsed value of the header, or defaultValue if it is
     * not present or cannot be parsed
     */
    public static long getHeaderFieldLong(URLConnection conn, String field, long defaultValue) {
        try {
            // A missing header reaches parseLong as null, which throws NumberFormatException, so
            // absent and malformed values both return defaultValue.
            return Long.parseLong(conn.getHeaderField(field));
        } catch (NumberFormatException e) {
            Alog.e(TAG, "getHeaderFieldLong: exception, ", e);
            return defaultValue;
        }
    }

    private String getUserAgentDefault(Context context) {
        // An empty or null experimental setting falls back to a fixed default string; runInternal
        // compares against this value to decide whether the fallback agent can still be tried.
        String experimentalUserAgent = Settings.getInstance(context).getExperimentalUserAgent();
        String userAgent = experimentalUserAgent;
        if(TextUtils.isEmpty(experimentalUserAgent)){
            userAgent = "Player FM";
        }

        return userAgent;
    }

    private String getUserAgentFallback() {
        return "Mozilla/5.0 (Windows NT 6.2; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/32.0.1667.0 Safari/537.36";
    }

    private void handleEndOfStream(State state) throws StopRequestException {
        // Only checked when the length was known; for example a total of 10000 with 9000 bytes
        // received throws 489, while an unknown total (-1) always passes.
        final boolean lengthMismatched = (state.mTotalBytes != -1) && (state.mCurrentBytes != state.mTotalBytes);
        if (lengthMismatched) {
            throw new StopRequestException(489, "Content length mismatch");
        }
    }

    private boolean isRoamingAllowed() {
        return false;
    }

    /**
     * runInternal counts these statuses, plus 195, as failures and retries them while fewer than
     * five have occurred.
     */
    public static boolean isStatusRetryable(int status) {
        switch (status) {
            case 492:
            case 495:
            case 500:
            case 503:
                return true;
            default:
                return false;
        }
    }

    /**
     * Treats every 2xx code as success; runInternal sets 200 after a complete transfer.
     */
    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    /**
     * Notify download completed state to download manager
     */

    private void notifyDownloadCompleted(State state, int status, String errorMessage, int numFailed) {
        // The status and file path are stored on the Request before any listener call, so
        // listeners read the final values.
        mDownloadRequest.setStatus(status);
        mDownloadRequest.setDownloadedFilePath(state.mFilename);

        if (isStatusSuccess(status)) {
            // Success only: embedded artwork is read from the downloaded file; when none is found,
            // the episode row is left unchanged.
            Bitmap art = ImageUtils.extractArt(mContext, state.mFilename);
            if(art != null){
                Alog.v(TAG, "notifyDownloadCompleted: image extracted");

                ImagesDiskCache cache = ImagesDiskCache.createEpisodesImagesDiskCache(mContext);
                String cacheKey = ImageFetcher.createEpisodeImageCacheKeyName(state.mFilename);
                if(cacheKey != null) {
                    cache.addBitmapToDiskCache(cacheKey, art);

                    String[] colors = ColorUtils.bitmapToPallete(art, 0);
                    ContentValues episodesValues = new ContentValues();

                    if (colors != null && colors.length > 0) {
                        // Colors are saved only when the first palette entry parses to a nonzero
                        // int; the image URL is saved whenever a cache key exists.
                        int firstColorInt = Color.parseColor(colors[0]);
                        if (firstColorInt != 0) {
                            episodesValues.put("episode_colors_json", Episode.colorsJson(colors));
                        }
                    }
                    episodesValues.put("episode_image_url", state.mFilename);

                    // Updates the single episode row matching this request's episode id through
                    // the content resolver.
                    mContext.getContentResolver().update(ApiContract.Episodes.getEpisodesUri(), episodesValues, "episode_id=?", new String[]{mDownloadRequest.mEpisodeId});
                }
            }

            // notify download manager
            mDownloadListener.onDownloadFinished(mDownloadRequest, this);
        } else {
            // check the status for recovering
            if (status == 195 || status == 197 || status == 1) {
                // Waiting for network (195), waiting for charging (197) and paused (1) are all
                // reported as paused through onDownloadFinished, so the listener does not see them
                // as errors.
                Alog.addLogMessage(TAG, "notify download completed - Set status CONTROL_PAUSED because "
                        + " Waiting for network: " + (status == 195)
                        + " Waiting for charging: " + (status == 197)
                        + " Control Paused: " + (status == 1)
                );
                status = 1;
                mDownloadRequest.setStatus(status);
                mDownloadListener.onDownloadFinished(mDownloadRequest, this);
            } else {
                // Every other failure gets a readable message from DownloadStatus on the Request,
                // while the raw exception message goes to onDownloadError.
                mDownloadRequest.errorMessage = DownloadStatus.statusToString(mContext, status);
                mDownloadListener.onDownloadError(mDownloadRequest, errorMessage, this);
            }
        }
    }
    
    private void parseRetryAfterHeaders(State state, HttpURLConnection conn) {
        // Missing or unparsable header gives -1, which becomes 0; a present value is clamped,
        // jittered and converted to milliseconds.
        state.mRetryAfter = conn.getHeaderFieldInt("Retry-After", -1);

        if (state.mRetryAfter < 0) {
            state.mRetryAfter = 0;
        } else {
            // Worked example: header 10 is raised to 30, then 0 to 30 random seconds are added and
            // the result is multiplied by 1000, giving 30000 to 60000; a header of 100000 is cut
            // to 86400 first.
            if (state.mRetryAfter < 30) {
                state.mRetryAfter = 30;
            } else if (state.mRetryAfter > 86400) {
                state.mRetryAfter = 86400;
            }
            // The random part spreads out retries from many clients that received the same header
            // value.
            state.mRetryAfter += Helpers.sRandom.nextInt(31);
            state.mRetryAfter *= 1000;
        }
    }
    
    /**
     * Read the response headers, choose the destination file name and reject unsupported file types.
     */
    private void processResponseHeaders(State state, HttpURLConnection conn) throws StopRequestException {
        Alog.v(TAG, "processResponseHeaders: ");
        // Passing false keeps mTotalBytes equal to the Content-Length, because a fresh download
        // starts at byte zero.
        readResponseHeaders(state, conn, false);

        // The file name comes from the final URL after redirects, the destination folder and the
        // response headers; it is stored on the Request at once so a later retry can find and
        // resume the file.
        state.mFilename = Helpers.generateSaveFile(state.mUrl.toString(), mDownloadRequest.mDestinationFolderPath, state.mContentDisposition,
                state.mContentLocation, state.mMimeType);

        mDownloadRequest.setFileName(state.mFilename);

        if (mUnsupportedFileTypes != null) {
            // The extension includes the dot, for example "episode.mp3" gives ".mp3", matching the
            // entries of mUnsupportedFileTypes.
            String fileType = state.mFilename.substring(state.mFilename.lastIndexOf("."));
            if (mUnsupportedFileTypes.contains(fileType)) {
                // Status 3 is not retryable, so runInternal either restarts with the fallback user
                // agent or reports an error.
                throw new StopRequestException(3,
                        "file type: " + fileType + " is not supported");
            }
        }

        Alog.v(TAG, "processResponseHeaders: check connectivity");
        // check connectivity again now that we know the total size
        checkConnectivity();
    }
    
    /**
     * Read some data from the http stream and know what to do next.
     *
     * @return the number of bytes actually read or -1 if the end of the stream has been reached
     */
    private int readFromResponse(byte[] entityData, InputStream entityStream) throws StopRequestException {
        try {
            // Returns up to the buffer length, at most 4096 bytes here, or -1 at end of stream; a
            // read failure becomes the retryable 495.
            return entityStream.read(entityData);
        } catch (IOException e) {
            throw new StopRequestException(495, "Failed reading response: " + e, e);
        }
    }

    private void readResponseHeaders(State state, HttpURLConnection connection, boolean resuming) throws StopRequestException {
        Alog.v(TAG, "readResponseHeaders: ");
        long startTime = System.currentTimeMillis();
        state.mContentDisposition = connection.getHeaderField("Content-Disposition");
        state.mContentLocation = connection.getHeaderField("Content-Location");

        // The mime type is read only while State has none, so a resumed attempt that already knows
        // it skips both the lookup and the HTML rejection.
        if (state.mMimeType == null) {
            Alog.v(TAG, "readResponseHeaders: get mimetype");
            String mimeType = connection.getContentType();
            Alog.v(TAG, "readResponseHeaders: mimetype: " + mimeType);
            if (mimeType != null) {
                state.mMimeType = Helpers.normalizeMimeType(mimeType);
            }

            // An HTML page in place of the media file stops the download with status 4.
            if ("text/html".equalsIgnoreCase(state.mMimeType)) {
                throw new StopRequestException(4, "mime type: " + state.mMimeType + " is not audio file");
            }
        }

        // With a Transfer-Encoding header the Content-Length is ignored and the length is treated
        // as unknown (-1).
        final String transferEncoding = connection.getHeaderField("Transfer-Encoding");
        if (transferEncoding == null) {
            state.mContentLength = getHeaderFieldLong(connection, "Content-Length", -1);
        } else {
            Alog.v(TAG, "Ignoring Content-Length since Transfer-Encoding is also defined");
            state.mContentLength = -1;
        }

        Alog.v(TAG, "readResponseHeaders: contentLength: " + state.mContentLength);

        // Example: 4000 bytes already on disk and a 206 with Content-Length 6000 gives mTotalBytes
        // 10000, the full file size.
        state.mTotalBytes = state.mContentLength;
        if (resuming) {
            state.mTotalBytes += state.mCurrentBytes;
        }

        Alog.addLogMessage(TAG_PERFORMANCE, "readResponseHeaders: execution time: " + DateTimeUtils.getTimeDifferenceInMs(startTime));
        Alog.saveLogs(mContext);
    }

    /**
     * Update the download speed estimate and report progress to the download listener
     */
    private void reportProgress(State state) {
        final long now = SystemClock.elapsedRealtime();

        // A new speed sample is taken only once more than 500 ms have passed, so short bursts
        // between chunks do not skew the estimate.
        final long sampleDelta = now - state.mSpeedSampleStart;
        if (sampleDelta > 500) {
            // Bytes per second over the sample window, for example 100000 bytes in 800 ms gives
            // 125000.
            final long sampleSpeed = ((state.mCurrentBytes - state.mSpeedSampleBytes) * 1000) / sampleDelta;

            if (state.mSpeed == 0) {
                state.mSpeed = sampleSpeed;
            } else {
                // Moving average weighted 3 to 1 toward the old value: old 1000 and sample 2000
                // give (3000 + 2000) / 4 = 1250.
                state.mSpeed = ((state.mSpeed * 3) + sampleSpeed) / 4;
            }

            state.mSpeedSampleStart = now;
            state.mSpeedSampleBytes = state.mCurrentBytes;
        }

        // percent
        final int percent = (int) ((int) state.mCurrentBytes * 100.0F / (int) state.mTotalBytes);
        // max update step
        final long maxUpdateStep = Math.max(state.mTotalBytes / 100, 2048);
        // The minimum step is 1% of the total but never below 2048 bytes: 10,000,000 total gives
        // 100,000, while 100,000 total gives 2048.
        final long wifiDelta = state.mCurrentBytes - state.mBytesNotified;
        // Both limits must hold, more bytes than the step and over one second since the last
        // update, so the listener is called at most about once per second.
        if (wifiDelta > maxUpdateStep && now - state.mTimeLastNotification > 1000) {
            final String speed = FileUtils.bytesToMegabits(state.mSpeed) + " Mbps";

            Alog.addLogMessage(TAG_PERFORMANCE, "progress: " + percent + "% speed: " + speed);
            Alog.saveLogs(mContext);

            // notify download manager
            mDownloadListener.onProgressUpdate(mDownloadRequest, (int)state.mCurrentBytes, (int)state.mTotalBytes, percent, speed);

            state.mBytesNotified = state.mCurrentBytes;
            state.mTimeLastNotification = now;

        }
    }
    
    /**
     * Downloads the episode, retrying on recoverable errors. Returns when the download is finished
     */
    private void runInternal(int numFailed, State state, String userAgent) {
        // A null State means a fresh start: the first call from run() and the restart with the
        // fallback user agent both pass null.
        if(state == null){
            state = new State(mDownloadRequest);
        }

        boolean finished = true;
        WakeLock wakeLock = null;
        WifiLock wifiLock = null;

        // Default result for the case where neither a StopRequestException nor a Throwable sets a
        // status.
        int status = 491;
        String errorMessage = null;

        PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

        try {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // Without reference counting a single release() in the finally block frees each lock,
            // no matter how often it was acquired.
            wakeLock.setReferenceCounted(false);

            wakeLock.acquire();

            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();

            Alog.addLogMessage(TAG, "Acquire wakelocks to prevent power or wifi shutdown during downloading");

            Alog.v(TAG, "Download " + mDownloadRequest.mEpisodeId + " starting");

            final NetworkInfo activeInfo = mSystemFacade.getActiveNetworkInfo();
            if (activeInfo != null) {
                // The network type at start is kept so a later failure can tell whether the same
                // network is still up.
                state.mNetworkType = activeInfo.getType();
            }

            try {
                // On a retry this rebuilds mUrl from mRequestUri, dropping temporary redirects but
                // keeping a permanent move saved by executeDownload.
                state.mUrl = new URL(state.mRequestUri);
            } catch (MalformedURLException e) {
                throw new StopRequestException(400, e);
            }
            // finalizeDestinationFile and the status of 200 are reached only when executeDownload
            // returns without throwing.
            executeDownload(state, userAgent);
            finalizeDestinationFile(state);

            status = 200;
        } catch (StopRequestException error) {
            errorMessage = error.getMessage();
            status = error.getFinalStatus();

            Alog.addLogMessage(TAG, "Stop download request for episode id: " + mDownloadRequest.mEpisodeId + " episode title: " + mDownloadRequest.mTitle + ". Status: " + status + " status description: " + DownloadStatus.statusToString(mContext, status) + ", error message: " + errorMessage + " state: " + state.toString());

            if (status == 194) {
                throw new IllegalStateException("Execution should always throw final error codes");
            }

            // Log connectivity to identify problems
            if (status == 195) {
                NetworkInfo activeInfo = mSystemFacade.getActiveNetworkInfo();
                Alog.addLogMessage(TAG, "Network info: " + ((activeInfo != null) ? activeInfo.toString() : null));
            }

            // Only retryable statuses and waiting for network count toward the five-failure limit;
            // other statuses skip straight to the user-agent check below.
            if (isStatusRetryable(status) || (status == 195)) {
                if (status == 195) {
                    try {
                        // delay a little to allow connectivity to resume automatically
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Worked example: the fourth failure makes numFailed 4 and is retried; the fifth
                // makes it 5, so finished stays true and the error is reported.
                numFailed += 1;
                if (numFailed < 5) {
                    finished = false;
                    NetworkInfo info = mSystemFacade.getActiveNetworkInfo();
                    // Both branches retry; the chosen status only records whether the same network
                    // type is still connected.
                    if (info != null && info.getType() == state.mNetworkType && info.isConnected()) {
                        // retry download
                        status = 194;
                    } else {
                        // network changed, retry anyway and wait for the network to come back
                        status = 195;
                    }
                }
            } else if (userAgent.equals(getUserAgentDefault(mContext))) {
                // start over with the fallback user agent
                userAgent = getUserAgentFallback();
                // Starts over once with a fresh State and the fallback agent; because userAgent
                // then no longer equals the default, this branch cannot run a second time.
                state = null;
                status = 194;
                finished = false;
            }
        } catch (Throwable ex) {
            errorMessage = ex.toString();
            status = 491;

            Alog.e(TAG, "Unknown download error. Exception for episode id " + mDownloadRequest.mEpisodeId + ": " + ex.toString(), ex, true);
        } finally {
            // Cleanup and notification happen once, on the final attempt; attempts that will be
            // retried keep their partial file and State.
            if (finished) {
                cleanupDestination(state, status);
                notifyDownloadCompleted(state, status, errorMessage, numFailed);
            }

            // Locks are released before the retry below, and the recursive call acquires new ones.
            if(wakeLock != null){
                Alog.addLogMessage(TAG, "Release wakelocks");
                Alog.saveLogs(mContext);
                wakeLock.release();
            }
            if (wifiLock != null) {
                wifiLock.release();
            }
            // Each retry is a recursive call on the same thread, started after this attempt's
            // locks are released.
            if (!finished) {
                Alog.v(TAG, "retry numFailed: " + numFailed);
                runInternal(numFailed, state, userAgent);
            }
        }
    }

    private void sanitateUrl(State state){
        URL url = state.mUrl;

        try {
            // toURI() fails for URLs with characters a URI does not allow, such as unencoded
            // spaces; only then is the URL rebuilt.
            url.toURI();
        } catch (URISyntaxException e){
            e.printStackTrace();
            Alog.addLogMessageError(TAG, "invalid url: " + url.toString() + " message: " + e.getMessage());

            String path = url.getPath();
            String host = url.getHost();
            String protocol = url.getProtocol();
            String query = url.getQuery();
            int port = url.getPort();
            String userInfo = url.getUserInfo();
            String ref = url.getRef();

            try {
                // The multi-argument URI constructor quotes illegal characters in each component;
                // if rebuilding fails, mUrl keeps its original value.
                state.mUrl = new URI(protocol, userInfo, host, port, path, query, ref).toURL();
            } catch (MalformedURLException | URISyntaxException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Prepare the destination file to receive data.  If the file already exists, we'll set up appropriately for resumption.
     */
    private void setupDestinationFile(State state) throws StopRequestException {
        // With no file name there is nothing to resume, and the attempt starts at byte zero.
        if (!TextUtils.isEmpty(state.mFilename)) {

            File f = new File(state.mFilename);
            if (f.exists()) {
                long fileLength = f.length();
                // An empty file holds no progress, so it is deleted and the name cleared; a new
                // name is then generated from the response headers.
                if (fileLength == 0) {
                    // The download hadn't actually started, we can restart from scratch
                    f.delete();
                    state.mFilename = null;
                } else {
                    // All right, we'll be able to resume this download
                    state.mCurrentBytes = (int) fileLength;
                    // Resume mode makes addRequestHeaders send a Range header and makes
                    // executeDownload accept only a 206.
                    state.mContinuingDownload = true;
                    return;
                }
            }
        }
    }
    
    private void transferData(State state, InputStream entityStream, OutputStream out) throws StopRequestException {
        Alog.v(TAG, "transferData 2: ");
        final byte data[] = new byte[4096];
        for (;;) {
            // Checked before every chunk so a pause, cancel or flagged policy change stops the
            // transfer between writes.
            checkPausedOrCanceled();

            int bytesRead = readFromResponse(data, entityStream);
            // End of stream counts as success only if the byte count matches a known total.
            if (bytesRead == -1) { // success, end of stream already reached
                handleEndOfStream(state);
                return;
            }

            state.mGotData = true;
            // mCurrentBytes is raised only after a successful write, so it always matches what has
            // been handed to the file stream.
            writeDataToDestination(state, data, bytesRead, out);
            state.mCurrentBytes += bytesRead;

            reportProgress(state);
        }

    }
    
    /**
     * Transfer as much data as possible from the HTTP response to the destination file.
     */
    private void transferData(State state, HttpURLConnection conn) throws StopRequestException {
        Alog.v(TAG, "transferData: ");
        long startTime = System.currentTimeMillis();
        // The transfer proceeds only when an end can be detected: a known total, a Connection:
        // close header or chunked encoding.
        final boolean finishKnown = state.mTotalBytes != -1;
        final boolean connNotClose = "close".equalsIgnoreCase(conn.getHeaderField("Connection"));
        final boolean connNotChunked = "chunked".equalsIgnoreCase(conn.getHeaderField("Transfer-Encoding"));

        // When none of the three holds, the stream's end could not be told from a dropped
        // connection, so the attempt stops with 489.
        final boolean finishKnownByNotClose = (finishKnown || connNotClose || connNotChunked);
        Alog.v(TAG,"transferData: finishKnown: " + finishKnownByNotClose);
        if (!finishKnownByNotClose) {
            Alog.v(TAG, "transferData: can't know size of download, giving up");
            throw new StopRequestException(489, "can't know size of download, giving up");
        }
        InputStream in;
        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            Alog.e(TAG, "transferData: IOexception", e);
            throw new StopRequestException(495, e);
        }
        FileDescriptor fileDescriptor = null;
        OutputStream out = null;
        try {
            try {
                // Opened in append mode so resumed bytes follow those already on disk; a failure
                // to open becomes 492, which is retryable.
                FileOutputStream fileoutput = new FileOutputStream(state.mFilename, true);
                out = fileoutput;

                fileDescriptor = fileoutput.getFD();
            } catch (IOException e) {
                throw new StopRequestException(492, e);
            }
            transferData(state, in, out);
        } finally {
            // flush and sync what was written, also when the transfer failed
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (fileDescriptor != null) {
                    // Flush, close and sync also run when the transfer threw, so the bytes written
                    // stay on disk for the next attempt to resume from.
                    fileDescriptor.sync();
                }
            } catch (IOException e) {
                // ignored
            }
        }
        Alog.addLogMessage(TAG_PERFORMANCE, "transferData: execution time: " + DateTimeUtils.getTimeDifferenceInMs(startTime));
        Alog.saveLogs(mContext);
    }

    /**
     * Write a data buffer to the destination file.
     *
     * @param data buffer containing the data to write
     * @param bytesRead how many bytes to write from the buffer
     */
    private void writeDataToDestination(State state, byte[] data, int bytesRead, OutputStream out) throws StopRequestException {
        boolean forceVerified = false;
        // Free space is checked before every write.
        mStorageManager.verifySpaceBeforeWritingToFile(mDownloadRequest.mDestinationFolderPath, bytesRead);
        while (true) {
            try {
                out.write(data, 0, bytesRead);
                return;
            } catch (IOException e) {
                // After the first write failure, space is checked again and the write retried
                // once; a second failure stops with 492.
                if (!forceVerified) {
                    // minimum recovery code and then try later
                    mStorageManager.verifySpaceBeforeWritingToFile(mDownloadRequest.mDestinationFolderPath, bytesRead);
                    forceVerified = true;
                } else {
                    throw new StopRequestException(492, "Failed to write data: " + e);
                }
            }
        }
    }

    //endregion

    //region Public methods
    public Request getDownloadRequest() {
        return mDownloadRequest;
    }


    @Override
    public void run() {
        // Background priority keeps downloading from competing with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // checks whether the request can be executed
            mPolicyDirty = true;
            // Setting the dirty flag first makes this check also run checkConnectivity, so network
            // and charging rules are applied before anything starts.
            checkPausedOrCanceled();
        } catch (StopRequestException e) {
            Alog.addLogMessage(TAG, "Download "
                    + mDownloadRequest.mEpisodeId
                    + " will not start because of status: " + e.getFinalStatus()
                    + " message: " + e.getMessage()
            );

            int status = e.getFinalStatus();

            // Waiting for network, waiting for charging and paused are all stored as paused (1);
            // any other status, such as a cancel, is stored as it is.
            if (status == 195 || status == 197 || status == 1) {
                Alog.addLogMessage(TAG, "Checking request before start - Set status CONTROL_PAUSED because "
                        + " Waiting for network: " + (status == 195)
                        + " Waiting for charging: " + (status == 197)
                        + " Control Paused: " + (status == 1)
                );

                // log network info
                if(status == 195){
                    NetworkInfo activeInfo = mSystemFacade.getActiveNetworkInfo();
                    Alog.addLogMessage(TAG, "Network info: " + ((activeInfo != null) ? activeInfo.toString() : null));
                }

                status = 1;
                mDownloadRequest.setStatus(status);

            } else {
                mDownloadRequest.setStatus(e.getFinalStatus());
            }

            // A request that cannot start is still reported as finished, and runInternal is never
            // entered.
            mDownloadListener.onDownloadFinished(mDownloadRequest, this);
            return;
        }

        // The status is set before onDownloadStarted so the listener sees the request as running.
        mDownloadRequest.setStatus(192);

        // start downloading
        mDownloadListener.onDownloadStarted(mDownloadRequest);

        // The first attempt starts with zero failures, no State and the default user agent.
        runInternal(0, null, getUserAgentDefault(mContext));
    }

    /**
     * Called from outside to make the running download re-check connectivity and charging on its
     * next chunk or request.
     */
    public void setPolicyDirty(boolean dirty) {
        mPolicyDirty = dirty;
    }

    //endregion

    /**
     * State for the entire run() method.
     */
    static class State {
        /**
         * Holds the progress of one download; runInternal passes the same instance to each retry
         * and builds a new one only for the fallback user-agent restart.
         */
        public String mFilename;
        public String mMimeType;
        public int mRetryAfter = 0;
        public boolean mGotData = false;
        public String mRequestUri;
        /**
         * -1 means the size is unknown; handleEndOfStream then skips the length check.
         */
        public long mTotalBytes = -1;
        public long mCurrentBytes = 0;
        public boolean mContinuingDownload = false;
        public long mBytesNotified = 0;
        public long mTimeLastNotification = 0;
        /**
         * -1 until runInternal records the active network type at the start of an attempt.
         */
        public int mNetworkType = -1;

        /**
         * Speed estimate in bytes per second with its sample window start time and byte count, all
         * updated by reportProgress.
         */
        public long mSpeed;
        public long mSpeedSampleStart;
        public long mSpeedSampleBytes;

        public long mContentLength;
        public String mContentDisposition;
        public String mContentLocation;
        public int mRedirectionCount;
        public URL mUrl;

        /**
         * The URI and file name come from the Request, so a file name saved there by an earlier
         * run allows resuming.
         */
        public State(Request downloadRequest) {
            mContentLength = -1;
            mMimeType = null;
            mRequestUri = downloadRequest.mUri;
            mFilename = downloadRequest.getFileName();
        }

        /**
         * Called at the start of each executeDownload so header values and the redirect limit
         * apply to one attempt only.
         */
        public void resetBeforeExecute(){
            mContentLength = -1;
            mContentDisposition = null;
            mContentLocation = null;
            mRedirectionCount = 0;
        }

        @Override
        public String toString(){
            StringBuilder log = new StringBuilder();
            log.append("\nFilename ").append(mFilename);
            log.append("\nMimeType ").append(mMimeType);
            log.append("\nRetryAfter ").append(mRetryAfter);
            log.append("\nGotData ").append(mGotData);
            log.append("\nRequestUri ").append(mRequestUri);
            log.append("\nTotalBytes ").append(mTotalBytes);
            log.append("\nCurrentBytes ").append(mCurrentBytes);
            log.append("\nContinuingDownload ").append(mContinuingDownload);
            log.append("\nBytesNotified ").append(mBytesNotified);
            log.append("\nTimeLastNotification ").append(mTimeLastNotification);
            log.append("\nNetworkType ").append(mNetworkType);
            log.append("\nSpeed ").append(mSpeed);
            log.append("\nSpeedSampleStart ").append(mSpeedSampleStart);
            log.append("\nSpeedSampleBytes ").append(mSpeedSampleBytes);
            log.append("\nContentLength ").append(mContentLength);
            log.append("\nContentDisposition ").append(mContentDisposition);
            log.append("\nContentLocation ").append(mContentLocation);
            log.append("\nRedirectionCount ").append(mRedirectionCount);
            log.append("\nUrl ").append(mUrl);

            return log.toString();
        }


    }
}
