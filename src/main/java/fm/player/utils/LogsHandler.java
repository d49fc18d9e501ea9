/*
 * Buffers log lines and appends them to logs.txt in the app's files directory from one background
 * HandlerThread. addLogMessage and saveLogs only post messages, and handleMessage runs them in
 * order on that thread, so the batch list is filled and flushed without caller threads touching
 * it. saveLogs must run once before any file access, because it stores the application Context
 * that getLogsFile needs. sFileLock stops a save and getLogsFileCopy from working on the file at
 * the same time.
 */
package fm.player.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LogsHandler extends Handler {


    private final static String TAG = LogsHandler.class.getSimpleName();
    /**
     * Message codes that handleMessage dispatches on.
     */
    private final static int WHAT_SAVE_LOGS = 1;
    private final static int WHAT_ADD_LOG = 2;
    public static final String LEVEL_INFO = "i";
    public static final String LEVEL_ERROR = "ERROR";


    private static LogsHandler sInstance;
    private static final Object sFileLock = new Object();

    private Context mContext;
    private String mVersionName;
    /**
     * Times of the last 5-second and 5-minute spacing markers. Both stay zero until the first
     * save, which seeds them from the first item.
     */
    long previousLogTime5Sec = 0;
    long previousLogTime5Min = 0;

    private ArrayList<LogItem> mLogsBatch = new ArrayList<LogItem>();

    private LogsHandler() {
        //set worker thread looper
        super(initLooper());
    }
    public static LogsHandler getInstance() {
        if(sInstance == null) {
            sInstance = new LogsHandler();
        }
        return sInstance;
    }

    /**
     * Starts a dedicated thread and returns its Looper, so handleMessage runs off the caller's
     * thread.
     */
    private static Looper initLooper() {
        final HandlerThread thread = new HandlerThread("LogsWorkerThread");
        thread.start();
        return thread.getLooper();
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == WHAT_SAVE_LOGS) {
            saveLogsIntoFile();
        } else if(msg.what == WHAT_ADD_LOG) {
            if(mLogsBatch == null) {
                mLogsBatch = new ArrayList<LogItem>();
            }
            mLogsBatch.add((LogItem)msg.obj);
        }
    }

    private void saveLogsIntoFile() {
        synchronized (sFileLock) {
            if(mLogsBatch == null || mLogsBatch.isEmpty()) {
                return;
            }
            try {
                BufferedWriter writer = null;
                File file = getLogsFile();

                // Above 18,000,000 bytes the file loses about its first megabyte before appending,
                // which keeps it near that size.
                if(file.length() > 1.8E7f) {
                    Alog.v(TAG, "save logs, file delete 1 MB");
                    FileUtils.delete1MB(file); //18 MB
                }
                writer = new BufferedWriter(new FileWriter(file, true));


                // On the first save in the process, seeds both markers and separates this session
                // with two blank lines.
                if(previousLogTime5Sec == 0) {
                    previousLogTime5Sec = mLogsBatch.get(0).createdAt;
                    previousLogTime5Min = previousLogTime5Sec;
                    writer.newLine();
                    writer.newLine();
                }

                // Adds one blank line when an item is more than 5 s past the last 5-second marker,
                // and three more when it is more than 5 min past the last 5-minute marker. Items
                // at 0 s, 3 s, 9 s and 7 min get nothing, nothing, one, then one plus three blank
                // lines before them.
                for (LogItem logItem : mLogsBatch) {
                    long createdAt = logItem.createdAt;
                    if((createdAt - previousLogTime5Sec) > (5 * 1000)) {
                        previousLogTime5Sec = createdAt;
                        writer.newLine();
                    }
                    if((createdAt - previousLogTime5Min) > (5 * 1000 * 60)) {
                        previousLogTime5Min = createdAt;
                        writer.newLine();
                        writer.newLine();
                        writer.newLine();
                    }

                    writer.write(logItem.toString());
                }

                writer.close();

                // The batch is cleared only after a full write, so after an exception it stays and
                // is written again with later items on the next save.
                mLogsBatch.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final class LogItem {

        public long createdAt;
        public String tag;
        public String message;
        public String level;

        /**
         * A shared formatter; toString is called from saveLogsIntoFile on the worker thread.
         */
        static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.US);

        public LogItem(long createdAt, String tag, String message, String level) {
            this.createdAt = createdAt;
            this.tag = tag;
            this.message = message;
            this.level = level;
        }

        // pretty formatting
        @Override
        public final String toString() {
            return sdf.format(new Date(createdAt)) + " " + level + "/" + tag + ": " + message + "\n";
        }
    }

    public void addLogMessage(String tag, String level, String message) {
        // Until saveLogs has run, mVersionName is null and the tag ends in " null".
        tag = tag + " " + mVersionName;
        Message msg = obtainMessage();
        msg.what = WHAT_ADD_LOG;
        msg.obj = new LogItem(System.currentTimeMillis(), tag, message, level);
        sendMessage(msg);
    }

    /**
     * Only the first call stores the context and version name; contexts passed later are ignored.
     */
    public void saveLogs(Context context) {
        if(mContext == null) {
            mContext = context.getApplicationContext();
            mVersionName = DeviceAndNetworkUtils.getVersionName(mContext);
        }

        Message msg = new Message();
        msg.what = WHAT_SAVE_LOGS;
        sendMessage(msg);
    }

    public File getLogsFile() {
        return new File(mContext.getFilesDir(), "logs.txt");
    }

    /**
     * Copies logs.txt to the app's external files directory under the lock. The destination is
     * returned even when the copy failed.
     */
    public File getLogsFileCopy() {
        synchronized (sFileLock) {
            File srcLogs = getLogsFile();
            File destLogs = new File(mContext.getExternalFilesDir(null), "logs.txt");
            try {
                FileUtils.copy(srcLogs, destLogs);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return destLogs;
        }
    }
}
