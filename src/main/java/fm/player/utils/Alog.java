/*
 * A static façade over android.util.Log and the LogsHandler singleton. The add methods and the
 * four-argument e write to both, and saveLogs writes the batch to the logs file. Messages must be
 * added before saveLogs is called to appear in that write. Every message goes through
 * String.valueOf first.
 */
package fm.player.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

/**
 * The app's log. v, i, w and e go to logcat only. addLogMessage and addLogMessageError also keep
 * the message in LogsHandler's batch, which saveLogs writes to the logs file that the
 * report-a-problem screen attaches.
 */
public class Alog {

    /**
     * Tag for the messages this class writes itself: battery and memory.
     */
    private static final String TAG = "Alog";

    public static void v(String tag, String message) {
        // String.valueOf turns a null message into "null", because Log needs a non-null message.
        Log.v(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * With addToLogs the error and its stack trace are also kept for the logs file.
     */
    public static void e(String tag, String message, Throwable throwable, boolean addToLogs) {
        Log.e(tag, String.valueOf(message), throwable);
        if (addToLogs) {
            // The stack trace text is appended after a newline. Log.getStackTraceString gives ""
            // for a null throwable, so that case adds only the message.
            addLogMessageError(tag, message + "\n" + Log.getStackTraceString(throwable));
        }
    }

    public static void addLogMessage(String tag, String message) {
        Log.i(tag, String.valueOf(message));
        // Written at info level both to logcat and to the batch for the logs file.
        LogsHandler.getInstance().addLogMessage(tag, LogsHandler.LEVEL_INFO, message);
    }

    public static void addLogMessageError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        LogsHandler.getInstance().addLogMessage(tag, LogsHandler.LEVEL_ERROR, message);
    }

    /**
     * Writes the messages added so far to the logs file, on the logs thread.
     */
    public static void saveLogs(Context context) {
        LogsHandler.getInstance().saveLogs(context);
    }

    public static String getThreadName(Thread thread) {
        // The id is added because thread names can repeat, for example "main (id 1)".
        return thread.getName() + " (id " + thread.getId() + ")";
    }

    public static void threadInfo(String tag, String message, Thread thread) {
        // Verbose level, so this goes to logcat only, never to the logs file.
        v(tag, message + " thread: " + getThreadName(thread));
    }

    /**
     * Keeps the battery level and whether the device charges, read from the sticky battery
     * broadcast.
     */
    public static void logBattery(Context context) {
        // Registering a null receiver registers nothing and only returns the sticky battery
        // intent; the result is null when there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Integer percent: level 45 of scale 100 gives "45%", and level 2 of scale 3 gives "66%"
        // because the division truncates. A missing scale (-1) gives "unknown".
        String percent = scale > 0 ? (level * 100 / scale) + "%" : "unknown";
        addLogMessage(TAG, "Battery: " + percent + " charging: " + (plugged != 0));
    }

    public static void logUsedMemorySize() {
        logUsedMemorySize("");
    }

    public static void logUsedMemorySize(String label) {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is the heap the VM has taken minus its free part. For example, a total of
        // 40960 KB with 10240 KB free logs 30720 KB, against the heap limit from maxMemory.
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        long maxKb = runtime.maxMemory() / 1024;
        v(TAG, "Used memory " + label + ": " + usedKb + " KB of " + maxKb + " KB");
    }
}
