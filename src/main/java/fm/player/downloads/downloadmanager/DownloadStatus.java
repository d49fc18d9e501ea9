package fm.player.downloads.downloadmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseIntArray;

import fm.player.R;

/**
 * All codes share one int space: HTTP-style values, the control values 0 and 1, custom codes from
 * 3 to 6, and 1000. No two constants share a value, so a new one must pick an unused number.
 */
public class DownloadStatus {

    // From HTTP
    /** This download has completed and the destination file is available. */
    public static final int STATUS_SUCCESS = 200;

    // This download is allowed to run.
    public static final int CONTROL_RUN = 0;

    // This download is currently active.
    public static final int STATUS_RUNNING = 0xc0;

    // This download is currently active, but is paused.
    public static final int CONTROL_PAUSED = 1;

    // This download is currently active, but is waiting to retry.
    public static final int STATUS_WAITING_TO_RETRY = 0xc2;

    // This download is currently active, but is waiting for network connectivity.
    public static final int STATUS_WAITING_FOR_NETWORK = 0xc3;

    // This download hasn't started yet.
    public static final int STATUS_PENDING = 0xbe;

    // HTTP status code 412 Precondition Failed.
    public static final int STATUS_PRECONDITION_FAILED = 412;

    // This download was paused due to insufficient storage
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 198;

    // This download was paused due to no external storage available
    public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 199;

    // This download was paused due to device is not charging
    public static final int STATUS_WAITING_FOR_CHARGING = 197;

    /**
     * DownloadManager sets this when a finished download has no path, no file or an empty file.
     */
    public static final int STATUS_ERROR_FILE_SIZE_DOESNT_EXIST_OR_SIZE_ZERO = 6;


    // This download has completed with an error.
    // Warning: there will be other errors that can be caught by this rule.
    public static final int STATUS_UNKNOWN_ERROR = 491;

    // This download couldn't be completed because of a storage issue.
    // Warning: there will be other errors that can be caught by this rule.
    public static final int STATUS_FILE_ERROR = 492;

    // This download couldn't be started because of an HTTP redirect response that
    // the download manager doesn't support.
    public static final int STATUS_UNHANDLED_REDIRECT = 493;

    // This download couldn't be started because of an unspecified unhandled HTTP
    // code.
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

    // This download received a non-recoverable response or failed when trying
    // to connect to the server, even after retrying several times.
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    // This download has encountered a few too many redirects.
    public static final int STATUS_TOO_MANY_REDIRECTS = 497;

    // other custom errors

    // This download was cancelled while running.
    public static final int STATUS_CANCELED = 490;

    // The download cannot be resumed because the downloaded data or the file was modified outside the download manager.
    public static final int STATUS_CANNOT_RESUME = 489;

    // The destination file already exists.
    public static final int STATUS_FILE_ALREADY_EXISTS_ERROR = 488;

    // The server returned a bad request response.
    public static final int STATUS_BAD_REQUEST = 400;

    // Server returned 406 Not Acceptable error
    public static final int STATUS_NOT_ACCEPTABLE = 406;

    // Server returned 404 Not Found error
    public static final int STATUS_NOT_FOUND = 404;

    // Server returned 411 Length Required error
    public static final int STATUS_LENGTH_REQUIRED = 411;

    // There was an exception during http request or unhandled exception
    public static final int STATUS_HTTP_EXCEPTION = 496;


    /**
     * This lies outside 400–599, so isStatusError and isStatusCompleted return false for it.
     */
    public static final int STATUS_ERROR_CAN_NOT_CREATE_FILE = 1000;


    // custom error for case that the server gave us an HTML page, but we didn't expect it
    public static final int STATUS_ERROR_HTML_PLACEHOLDER = 4;


    /**
     * Maps a status code to its string resource id. The keys are appended out of ascending order,
     * which SparseIntArray accepts by inserting each key in sorted position.
     */
    private static final SparseIntArray sErrorDescriptionsRes = new SparseIntArray(26);


    // When the downloaded file is not supported
    public static final int STATUS_ERROR_FILE_TYPE_NOT_SUPPORTED = 3;

    // The request data is invalid
    public static final int STATUS_ERROR_INVALID_REQUEST_DATA = 5;

    static {
        sErrorDescriptionsRes.append(STATUS_PENDING, R.string.download_status_pending);
        sErrorDescriptionsRes.append(STATUS_WAITING_TO_RETRY, R.string.download_status_waiting_to_retry);
        sErrorDescriptionsRes.append(STATUS_WAITING_FOR_NETWORK, R.string.download_status_waiting_for_network);
        sErrorDescriptionsRes.append(STATUS_WAITING_FOR_CHARGING, R.string.download_status_waiting_for_charging);
        sErrorDescriptionsRes.append(STATUS_INSUFFICIENT_SPACE_ERROR, R.string.download_status_insufficient_space_error);
        sErrorDescriptionsRes.append(STATUS_DEVICE_NOT_FOUND_ERROR, R.string.download_status_device_not_found_error);
        sErrorDescriptionsRes.append(STATUS_BAD_REQUEST, R.string.download_status_bad_request);
        sErrorDescriptionsRes.append(STATUS_NOT_FOUND, R.string.download_status_not_found);
        sErrorDescriptionsRes.append(STATUS_NOT_ACCEPTABLE, R.string.download_status_not_acceptable);
        sErrorDescriptionsRes.append(STATUS_LENGTH_REQUIRED, R.string.download_status_length_required);
        sErrorDescriptionsRes.append(STATUS_PRECONDITION_FAILED, R.string.download_status_precondition_failed);
        sErrorDescriptionsRes.append(STATUS_FILE_ALREADY_EXISTS_ERROR, R.string.download_status_file_already_exists_error);
        sErrorDescriptionsRes.append(STATUS_CANNOT_RESUME, R.string.download_status_cannot_resume);
        sErrorDescriptionsRes.append(STATUS_CANCELED, R.string.download_status_canceled);
        sErrorDescriptionsRes.append(STATUS_UNKNOWN_ERROR, R.string.download_status_unknown_error);
        sErrorDescriptionsRes.append(STATUS_FILE_ERROR, R.string.download_status_file_error);
        sErrorDescriptionsRes.append(STATUS_UNHANDLED_REDIRECT, R.string.download_status_unhandled_redirect);
        sErrorDescriptionsRes.append(STATUS_UNHANDLED_HTTP_CODE, R.string.download_status_unhandled_http_code);
        sErrorDescriptionsRes.append(STATUS_HTTP_DATA_ERROR, R.string.download_status_http_data_error);
        sErrorDescriptionsRes.append(STATUS_HTTP_EXCEPTION, R.string.download_status_http_exception);
        sErrorDescriptionsRes.append(STATUS_TOO_MANY_REDIRECTS, R.string.download_status_too_many_redirects);

        // CONTROL_PAUSED is a control value, yet it gets a description like the statuses because
        // DownloadManager can store it as a status.
        sErrorDescriptionsRes.append(CONTROL_PAUSED, R.string.download_control_paused);


        sErrorDescriptionsRes.append(STATUS_ERROR_FILE_TYPE_NOT_SUPPORTED, R.string.download_status_error_file_type_not_supported);
        sErrorDescriptionsRes.append(STATUS_ERROR_HTML_PLACEHOLDER, R.string.download_status_error_html_placeholder);
        sErrorDescriptionsRes.append(STATUS_ERROR_INVALID_REQUEST_DATA, R.string.download_status_error_invalid_request_data);
        sErrorDescriptionsRes.append(STATUS_ERROR_FILE_SIZE_DOESNT_EXIST_OR_SIZE_ZERO, R.string.download_status_error_file_size_doesnt_exist_or_size_zero);

        sErrorDescriptionsRes.append(STATUS_ERROR_CAN_NOT_CREATE_FILE, R.string.download_status_error_can_not_create_file);

    }

    /**
     * Returns whether the status is an error.
     */
    public static boolean isStatusError(int status) {
        // Only 400–599 count as errors. Custom codes such as 3, 4, 5, 6, 197–199 and 1000 give
        // false, while 488–497 give true.
        return (status >= 400 && status < 600);
    }

    /**
     * Returns whether the download has completed (either with success or
     * error).
     */
    public static boolean isStatusCompleted(int status) {
        // True for 200–299 or 400–599. The hex codes 0xbe, 0xc0, 0xc2 and 0xc3 are 190, 192, 194
        // and 195, so pending, running and waiting states are not completed. Nor are 197–199 or
        // the custom codes below 10.
        return (status >= 200 && status < 300) || (status >= 400 && status < 600);
    }

    /**
     * Statuses without a case, such as STATUS_SUCCESS, STATUS_RUNNING and CONTROL_RUN, return an
     * empty string. The cases cover the same codes as sErrorDescriptionsRes, so a new status
     * belongs in both places.
     */
    static public String statusToString(Context context, int status) {
        Resources res = context.getResources();
        switch (status) {
            case STATUS_PENDING:
                return res.getString(R.string.download_status_pending);
            case STATUS_WAITING_TO_RETRY:
                return res.getString(R.string.download_status_waiting_to_retry);
            case STATUS_WAITING_FOR_NETWORK:
                return res.getString(R.string.download_status_waiting_for_network);
            case STATUS_WAITING_FOR_CHARGING:
                return res.getString(R.string.download_status_waiting_for_charging);
            case STATUS_INSUFFICIENT_SPACE_ERROR:
                return res.getString(R.string.download_status_insufficient_space_error);
            case STATUS_DEVICE_NOT_FOUND_ERROR:
                return res.getString(R.string.download_status_device_not_found_error);
            case STATUS_BAD_REQUEST:
                return res.getString(R.string.download_status_bad_request);
            case STATUS_NOT_FOUND:
                return res.getString(R.string.download_status_not_found);
            case STATUS_NOT_ACCEPTABLE:
                return res.getString(R.string.download_status_not_acceptable);
            case STATUS_LENGTH_REQUIRED:
                return res.getString(R.string.download_status_length_required);
            case STATUS_PRECONDITION_FAILED:
                return res.getString(R.string.download_status_precondition_failed);
            case STATUS_FILE_ALREADY_EXISTS_ERROR:
                return res.getString(R.string.download_status_file_already_exists_error);
            case STATUS_CANNOT_RESUME:
                return res.getString(R.string.download_status_cannot_resume);
            case STATUS_CANCELED:
                return res.getString(R.string.download_status_canceled);
            case STATUS_UNKNOWN_ERROR:
                return res.getString(R.string.download_status_unknown_error);
            case STATUS_FILE_ERROR:
                return res.getString(R.string.download_status_file_error);
            case STATUS_UNHANDLED_REDIRECT:
                return res.getString(R.string.download_status_unhandled_redirect);
            case STATUS_UNHANDLED_HTTP_CODE:
                return res.getString(R.string.download_status_unhandled_http_code);
            case STATUS_HTTP_DATA_ERROR:
                return res.getString(R.string.download_status_http_data_error);
            case STATUS_HTTP_EXCEPTION:
                return res.getString(R.string.download_status_http_exception);
            case STATUS_TOO_MANY_REDIRECTS:
                return res.getString(R.string.download_status_too_many_redirects);
            case CONTROL_PAUSED:
                return res.getString(R.string.download_control_paused);
            case STATUS_ERROR_FILE_TYPE_NOT_SUPPORTED:
                return res.getString(R.string.download_status_error_file_type_not_supported);
            case STATUS_ERROR_HTML_PLACEHOLDER:
                return res.getString(R.string.download_status_error_html_placeholder);
            case STATUS_ERROR_INVALID_REQUEST_DATA:
                return res.getString(R.string.download_status_error_invalid_request_data);
            case STATUS_ERROR_FILE_SIZE_DOESNT_EXIST_OR_SIZE_ZERO:
                return res.getString(R.string.download_status_error_file_size_doesnt_exist_or_size_zero);
            case STATUS_ERROR_CAN_NOT_CREATE_FILE:
                return res.getString(R.string.download_status_error_can_not_create_file);
            default:
                return "";
        }
    }
}
