package fm.player.playback;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import fm.player.utils.Alog;

public class LockManager  {
    private static final String TAG = LockManager.class.getSimpleName();

    private PowerManager.WakeLock mWakeLock = null;
    private WifiManager.WifiLock mWifiLock = null;
    private boolean mHasWakeLock = false; // do we have the wake lock?
    private boolean mHasWifiLock = false;


    public LockManager() {
    }


    private void addLogMessage(String message) {
        Alog.addLogMessage(TAG, message);
    }

    /** Acquires a partial wake lock - ensuring the CPU is running - and, when
    * streaming, a wifi lock. Call this when we start playing/preparing and
    * ensure that when nothing is happening, we call releaseLocks(). */
    public void acquireLocks(Context context, boolean streaming) {
        // Starting from no locks means repeated calls replace the old locks rather than leaking
        // them.
        releaseLocks(); // this release locks (if there's some still hanging around)

        addLogMessage("Acquire locks - power lock");

        // acquire the wake locks:
        if (!mHasWakeLock) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps only the CPU running. The screen may still turn off.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // Not reference counted, so a single release() frees the lock however many times
            // acquire() ran.
            mWakeLock.setReferenceCounted(false);
            mWakeLock.acquire();
            mHasWakeLock = true;
        }

        if (streaming && !mHasWifiLock) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The full wifi lock keeps the radio active during streaming.
            mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
            mWifiLock.setReferenceCounted(false);
            mWifiLock.acquire();
            mHasWifiLock = true;
            addLogMessage("Acquire locks - wifi lock (because episode is streaming)");
        } else {
            if (mHasWifiLock) {
                // not streaming, so the wifi lock is not needed:
                releaseWifiLock();
            }
        }
    }


    /** Releases the wake lock and the wifi lock if we have any. */
    public void releaseLocks() {
        addLogMessage("Release locks");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // Flags are reset even when nothing was held, so extra calls change nothing but the log.
        mHasWakeLock = false;

        releaseWifiLock();
    }



    /** Releases wifi locks if we have any. */
    public void releaseWifiLock() {
        if (mWifiLock != null) {
            mWifiLock.release();
            mWifiLock = null;
        }
        mHasWifiLock = false;
    }
}
