/*
 * Describes one episode download: its source URL, destination folder, series details, and the
 * network and charging conditions it waits for. The constructor checks that the id, URL and folder
 * are present and that the URL is http(s), and stores the URL trimmed. Status, file name and
 * downloaded path change while it runs and are volatile so other threads see the latest value.
 * Equality and hashing use only the episode id.
 */
package fm.player.downloads.downloadmanager;

import android.content.Context;
import android.text.TextUtils;

/**
 * One episode to download: where from, where to, under which conditions, and how it stands.
 * Two requests for the same episode are equal.
 */
public class Request {

    /**
     * The episode id, the only value that equals and hashCode compare; the constructor rejects an
     * empty one.
     */
    public final String mEpisodeId;
    public final String mTitle;
    public final String mUri;
    public final String mDestinationFolderPath;
    public final String mSeriesImageUrl;
    public final String mSeriesImageUrlBase;
    public final String mSeriesImageSuffix;
    public final String mSeriesId;

    /**
     * 0: Wi-Fi only, 1: any network.
     */
    public volatile int mAllowedNetworkLevel;
    /**
     * Volatile like the network level, so a settings change made on another thread is seen by the
     * code checking the conditions.
     */
    public volatile boolean mChargingRequired;

    /**
     * Above 0 for downloads that the user asked for; those go first.
     */
    public int priority;
    /**
     * Plain fields, not volatile, so a change made on another thread may not be seen at once.
     */
    public boolean manualDownload;
    public int downloadRetryCount;
    public int seriesFetchConfidence;
    public String errorMessage;

    /**
     * Every request starts as STATUS_PENDING; volatile because status is read and written from
     * more than one thread.
     */
    private volatile int mStatus = DownloadStatus.STATUS_PENDING;
    private volatile String mFileName;
    private volatile String mDownloadedFilePath;

    /**
     * @throws IllegalArgumentException when the episode, its URL or the folder is missing, or the
     *                                  URL is not http(s)
     */
    public Request(String episodeId, String title, String url, String destinationFolderPath, boolean wifiOnly,
                   boolean chargingRequired, String seriesImageUrl, String seriesImageUrlBase, String seriesImageSuffix,
                   String seriesId, String fileName, int priority, boolean manualDownload, int downloadRetryCount,
                   int seriesFetchConfidence, Context context) {
        // All three are required; a null or empty one throws before any field is set.
        if (TextUtils.isEmpty(episodeId) || TextUtils.isEmpty(url) || TextUtils.isEmpty(destinationFolderPath)) {
            throw new IllegalArgumentException("episode " + episodeId + " url " + url + " folder " + destinationFolderPath);
        }
        String scheme = url.trim().toLowerCase();
        if (!scheme.startsWith("http://") && !scheme.startsWith("https://")) {
            throw new IllegalArgumentException("not an http(s) url: " + url);
        }
        mEpisodeId = episodeId;
        mTitle = title;
        // The trimmed URL is kept, but with its original case.
        mUri = url.trim();
        mDestinationFolderPath = destinationFolderPath;
        mSeriesImageUrl = seriesImageUrl;
        mSeriesImageUrlBase = seriesImageUrlBase;
        mSeriesImageSuffix = seriesImageSuffix;
        mSeriesId = seriesId;
        mFileName = fileName;
        this.priority = priority;
        this.manualDownload = manualDownload;
        this.downloadRetryCount = downloadRetryCount;
        this.seriesFetchConfidence = seriesFetchConfidence;
        // Goes through the setters so the boolean becomes network level 0 (Wi-Fi only) or 1 (any
        // network).
        setWifiOnly(wifiOnly);
        setChargingRequired(chargingRequired);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getDownloadedFilePath() {
        return mDownloadedFilePath;
    }

    public void setDownloadedFilePath(String downloadedFilePath) {
        mDownloadedFilePath = downloadedFilePath;
    }

    public boolean isWifiOnly() {
        // Any level other than 0 counts as any network.
        return mAllowedNetworkLevel == 0;
    }

    public void setWifiOnly(boolean wifiOnly) {
        mAllowedNetworkLevel = wifiOnly ? 0 : 1;
    }

    public boolean isChargingRequired() {
        return mChargingRequired;
    }

    public void setChargingRequired(boolean chargingRequired) {
        mChargingRequired = chargingRequired;
    }

    public String getAllowedNetworkLevelString() {
        return isWifiOnly() ? "wifi" : "any";
    }

    public String getErrorStatusMessage() {
        return errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        // Two requests for the same episode are equal even with different URLs, folders or
        // conditions; hashCode below uses the same id, so hashed collections agree.
        return o instanceof Request && mEpisodeId.equals(((Request) o).mEpisodeId);
    }

    @Override
    public int hashCode() {
        return mEpisodeId.hashCode();
    }

    @Override
    public String toString() {
        // Lists the main fields for logs; the network shows as "wifi" or "any".
        return "Request{episode " + mEpisodeId + " '" + mTitle + "' url " + mUri + " folder " + mDestinationFolderPath
                + " file " + mFileName + " status " + mStatus + " network " + getAllowedNetworkLevelString()
                + " charging " + mChargingRequired + " priority " + priority + " retries " + downloadRetryCount + "}";
    }
}
