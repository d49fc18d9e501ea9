/*
 * A checked exception that ends a download request with the status it should finish in. That
 * status is either one of DownloadStatus's codes or a raw HTTP code. throwUnhandledHttpError maps
 * an HTTP response the thread didn't handle onto one of these and always throws.
 */
package fm.player.downloads.downloadmanager;

/**
 * Thrown by the download thread to stop a request, carrying the final status that the request
 * ends with (one of DownloadStatus' codes or an HTTP status).
 */
public class StopRequestException extends Exception {

    private final int mFinalStatus;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, Throwable cause) {
        super(cause);
        mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, String message, Throwable cause) {
        super(message, cause);
        mFinalStatus = finalStatus;
    }

    public int getFinalStatus() {
        return mFinalStatus;
    }

    /**
     * A 4xx or 5xx response ends with its own code, a 3xx that was not followed with
     * STATUS_UNHANDLED_REDIRECT, anything else with STATUS_UNHANDLED_HTTP_CODE.
     */
    public static void throwUnhandledHttpError(int code, String message) throws StopRequestException {
        final String error = "Unhandled HTTP response: " + code + " " + message;
        // For example 404 ends as 404, 304 as STATUS_UNHANDLED_REDIRECT, and 200 or 100 as
        // STATUS_UNHANDLED_HTTP_CODE.
        if (code >= 400 && code < 600) {
            throw new StopRequestException(code, error);
        } else if (code >= 300 && code < 400) {
            throw new StopRequestException(DownloadStatus.STATUS_UNHANDLED_REDIRECT, error);
        } else {
            throw new StopRequestException(DownloadStatus.STATUS_UNHANDLED_HTTP_CODE, error);
        }
    }
}
