/*
 * Reacts to location-provider changes by posting an event on the default EventBus that says
 * whether the network location provider is enabled.
 */
package fm.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import de.greenrobot.event.EventBus;

import fm.player.eventsbus.Events;
import fm.player.utils.Alog;

public class LocationNetworkProviderChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "LocationNetworkProviderChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.matches treats the argument as a regular expression that must match the whole
        // action string.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            Alog.v(TAG, "Location Providers changed");

            // Below API 21 the change is only logged, and no event is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final boolean enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                EventBus.getDefault().post(new Events.LocationNetworkSettingsChanged(enabled));
            }
        }
    }
}
