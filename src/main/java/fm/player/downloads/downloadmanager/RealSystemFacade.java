/*
 * Reads the live device state that download rules depend on: the active network, roaming on mobile
 * data, and whether a charger is plugged in. Nothing is cached, so each call reflects the state at
 * that moment.
 */
package fm.player.downloads.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

/**
 * The system state that the download policy checks: the active network, roaming and charging.
 */
public class RealSystemFacade {

    private final Context mContext;

    public RealSystemFacade(Context context) {
        // Holds the application context when there is one, so keeping the facade does not keep an
        // Activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity == null ? null : connectivity.getActiveNetworkInfo();
    }

    public boolean isNetworkRoaming() {
        NetworkInfo info = getActiveNetworkInfo();
        // Roaming counts only on a mobile network; with no active network the answer is false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming();
    }

    public boolean isCharging() {
        // A null receiver registers nothing; it only returns the last sticky battery broadcast, or
        // null when there has been none.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Any plug type (AC, USB or wireless) counts as charging.
        return plugged != 0;
    }
}
