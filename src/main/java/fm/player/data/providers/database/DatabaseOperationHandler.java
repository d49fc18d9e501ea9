package fm.player.data.providers.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Helper class for dealing with DB operations
 */
public class DatabaseOperationHandler extends Handler {
    /**
     * A process-wide singleton that runs ContentResolver delete, insert and update calls on one
     * shared background thread.
     */
    private static final String TAG = "AsyncQuery";
    private static final boolean localLOGV = false;

    /**
     * Payload for one queued operation. The start methods never set projection or orderBy. result
     * is filled on the worker thread and goes nowhere else.
     */
    protected static final class WorkerArgs {
        public Uri uri;
        public Object cookie;
        public Object result;
        public ContentValues values;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
        public String[] projection;
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The resolver is held weakly. If it has been collected, the operation is dropped
            // without any error.
            final ContentResolver resolver = mResolver.get();
            if (resolver == null) return;
            WorkerArgs args = (WorkerArgs) msg.obj;

            // The token is unused here. It is the message's what so that cancelOperation can find
            // queued messages.
            int token = msg.what;
            int event = msg.arg1;

            // An unknown event code does nothing.
            switch (event) {
                case EVENT_ARG_DELETE:
                    args.result = resolver.delete(args.uri, args.selection, args.selectionArgs);
                    break;
                case EVENT_ARG_INSERT:
                    args.result = resolver.insert(args.uri, args.values);
                    break;
                case EVENT_ARG_UPDATE:
                    args.result = resolver.update(args.uri, args.values, args.selection,
                            args.selectionArgs);
                    break;
            }
        }
    }

    /**
     * Event codes travel in arg1 and must stay distinct.
     */
    private static final int EVENT_ARG_DELETE = 4;
    private static final int EVENT_ARG_INSERT = 2;
    private static final int EVENT_ARG_UPDATE = 3;

    private Handler mWorkerThreadHandler;

    /**
     * Started once per process and never quit. Every instance posts to this same thread.
     */
    private static Looper sLooper = null;

    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    private static DatabaseOperationHandler sDatabaseOperationHandler;

    /**
     * Uses the application context's resolver so no Activity is held. The implicit Handler()
     * constructor binds to the calling thread's Looper. The first call must therefore come from a
     * thread that has one, or construction throws.
     */
    public static DatabaseOperationHandler getInstance (Context context) {
        if (sDatabaseOperationHandler == null) {
            sDatabaseOperationHandler = new DatabaseOperationHandler(context.getApplicationContext().getContentResolver());
        }

        return sDatabaseOperationHandler;
    }

    /**
     * The default class constructor.
     */
    private DatabaseOperationHandler(ContentResolver cr) {
        mResolver = new WeakReference<ContentResolver>(cr);

        // The lock ensures the worker thread is started only once, even if constructors race.
        synchronized (AsyncQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("DatabaseOperationHandlerWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
        }
        // With a single worker thread, operations run one at a time in the order they were sent.
        mWorkerThreadHandler = createHandler(sLooper);
    }

    /**
     * Cancels outstanding operations with the given token, if any.
     */
    public final void cancelOperation(int token) {
        // Removes only operations still waiting in the queue under this token, whether delete,
        // insert or update. An operation already running completes.
        mWorkerThreadHandler.removeMessages(token);
    }

    final WeakReference<ContentResolver> mResolver;

    /**
     * This method begins an asynchronous delete.
     *
     * @param token an identifier for this operation, it can be of any value
     * @param cookie data stored with the operation
     * @param uri The URI whose row should be deleted
     * @param selection A where clause, null indicates that all rows should be deleted
     * @param selectionArgs Selection arguments for the delete
     */
    public final void startDelete(int token,
                                  Object cookie,
                                  Uri uri,
                                  String selection,
                                  String[] selectionArgs) {

        // The token becomes the message's what, and the operation type goes in arg1.
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_DELETE;

        WorkerArgs args = new WorkerArgs();
        args.uri = uri;
        args.cookie = cookie;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * This method begins an asynchronous insert.
     *
     * @param token an identifier for this operation, it can be of any value
     * @param cookie data stored with the operation
     * @param uri the URI in which the insert is to be performed
     * @param initialValues the values to be inserted
     */
    public final void startInsert(int token, Object cookie, Uri uri, ContentValues initialValues) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_INSERT;

        WorkerArgs args = new WorkerArgs();
        args.uri = uri;
        args.cookie = cookie;
        args.values = initialValues;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * This method begins an asynchronous update.
     *
     * @param token an identifier for this operation, it can be of any value
     * @param cookie data stored with the operation
     * @param uri The URI to update.  This can potentially have a record ID if this
     * is an update of a specific record.
     * @param values A set of updated values.
     * @param selection An optional where clause.
     * @param selectionArgs the arguments to selection, if any
     */
    public final void startUpdate(int token, Object cookie, Uri uri, ContentValues values,
                                  String selection, String[] selectionArgs) {
        // Use the token as what so cancelOperation works properly
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UPDATE;

        WorkerArgs args = new WorkerArgs();
        args.uri = uri;
        args.cookie = cookie;
        args.values = values;
        args.selection = selection;
        args.selectionArgs = selectionArgs;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Nothing in this class posts messages to this handler.
     */
    @Override
    public void handleMessage(Message msg) {
        // Operation results are not delivered back to callers
        Object args = msg.obj;
    }
}
