/*
 * Wraps the default handler for uncaught exceptions. It is built with the handler it replaces and
 * delegates to it after logging, so the crash is first added to the LogsHandler batch and written
 * to the logs file, then handled as it would have been without it.
 */
package fm.player.utils;

import android.content.Context;
import android.util.Log;

/**
 * The default handler for uncaught exceptions: it writes the crash into the app's logs file,
 * then hands the exception on to the handler that was in place before, which ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    private final Thread.UncaughtExceptionHandler mPreviousHandler;
    private final Context mContext;

    public ExceptionHandler(Thread.UncaughtExceptionHandler previousHandler, Context context) {
        mPreviousHandler = previousHandler;
        // Only the application context is kept, so the handler, which lives as long as the
        // process, holds no Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The finally block hands the exception on even when logging or saving throws, so the
        // process still ends the usual way.
        try {
            Alog.addLogMessageError(TAG, "Uncaught exception in thread " + Alog.getThreadName(thread) + "\n"
                    + Log.getStackTraceString(throwable));
            Alog.saveLogs(mContext);
        } finally {
            // With no previous handler nothing follows the logging.
            if (mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        }
    }
}
