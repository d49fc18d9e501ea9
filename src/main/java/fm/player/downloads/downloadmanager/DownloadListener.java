/*
 * The callbacks a download uses to report its start, progress, finish, errors and an empty queue.
 * Finish and error also pass the DownloadThread that ran the request.
 */
package fm.player.downloads.downloadmanager;

/**
 * What a download thread reports to the download manager, and the manager to the service.
 */
public interface DownloadListener {

    void onDownloadStarted(Request request);

    void onDownloadFinished(Request request, DownloadThread downloadThread);

    void onProgressUpdate(Request request, int downloadedSoFarBytes, int totalBytes, int progress, String message);

    void noMoreRequestInQueue();

    void onDownloadError(Request request, String errorMessage, DownloadThread downloadThread);
}
