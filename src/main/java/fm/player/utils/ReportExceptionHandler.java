/*
 * Writes a handled exception into the app's error log under the HandledException tag, as the
 * message, a newline and the full stack trace.
 */
package fm.player.utils;

import android.util.Log;

/**
 * Reports an exception that the app caught and handled: it goes into the logs that the
 * report-a-problem screen sends, with its stack trace.
 */
public class ReportExceptionHandler {

    private static final String TAG = "HandledException";

    public static void reportHandledException(String message, Throwable throwable) {
        Alog.addLogMessageError(TAG, message + "\n" + Log.getStackTraceString(throwable));
    }
}
