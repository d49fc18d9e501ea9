/*
 * Runs each start intent in turn on one background thread. onStartCommand hands the intent to
 * onStart, which posts it as a message to a handler on that thread. The handler calls
 * onHandleIntent and then stopSelf with that intent's start id. A stop-services intent first drops
 * all queued intents and is then queued itself, so subclasses still receive it after the current
 * intent finishes.
 */
package fm.player.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

// Variant of IntentService that can clear its queue when the stop-services action arrives
public abstract class QueueIntentService extends Service {

    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;
    private String mName;
    private boolean mRedelivery;

    /**
     * Set by the latest start command, so during onHandleIntent a subclass can see whether a stop
     * request has arrived.
     */
    protected boolean mStoppingService;

    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            onHandleIntent((Intent)msg.obj);
            // stopSelf with a start id stops the service only if no newer start has arrived, so
            // the service lives until the last queued intent is handled.
            stopSelf(msg.arg1);
        }
    }

    public QueueIntentService(String name) {
        super();
        mName = name;
    }

    public void clearQueue() {
        // obtainMessage leaves what at 0, so this removes every queued intent but not the one
        // currently running.
        mServiceHandler.removeMessages(0);
    }

    /**
     * Returns true when no other intent is waiting, so long work can decide whether to keep going.
     */
    public boolean isContinue() {
        if (mServiceHandler.hasMessages(0)) {
            return false;
        }
        return true;
    }

    public void killThread() {
        mServiceLooper.getThread().interrupt();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "fm.player.ACTION_STOP_SERVICES".equals(intent.getAction())) {
            mStoppingService = true;
            clearQueue();
            onStart(intent, startId);
        }
        else {
            mStoppingService = false;
            onStart(intent, startId);
            // Redelivery applies only to ordinary intents. The stop intent always returns
            // START_NOT_STICKY.
            if (mRedelivery) {
                return START_REDELIVER_INTENT;
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mServiceLooper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    public void onStart(Intent intent, int startId) {
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);
    }

    protected abstract void onHandleIntent(Intent intent);
}
