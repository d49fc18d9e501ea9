/*
 * Checks the network gates against a connection installed through Robolectric's
 * ConnectivityManager shadow. connect sets a connected network of the given type, or none for
 * null, and every later call reads that state. The force-offline flag lives in Settings, so it is
 * set back after each test.
 */
package fm.player.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fm.player.data.settings.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network rules that the API calls, sync and downloads ask before they go out, as
 * SyncService asks them: canRunNetworkOperation, then checkCanUseNetwork with the network type
 * that the auto-update setting gives (0 Wi-Fi only, 1 Wi-Fi or mobile).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndNetworkUtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private void connect(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no active network at all, not a disconnected one.
        NetworkInfo info = type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @After
    public void resetForceOffline() {
        // Settings is reached through getInstance here, so a test left offline would refuse the
        // network in later tests.
        Settings.getInstance(mContext).setForceOffline(false);
    }

    @Test
    public void networkOperationsNeedAConnectionAndNoForcedOffline() {
        connect(null);
        assertFalse(DeviceAndNetworkUtils.isOnline(mContext));
        // With no network both checks say no, whatever the boolean argument.
        assertFalse(DeviceAndNetworkUtils.canRunNetworkOperation(mContext, true));

        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(DeviceAndNetworkUtils.canRunNetworkOperation(mContext, false));

        // the connection setting "work offline" stops every network operation, even on Wi-Fi
        connect(ConnectivityManager.TYPE_WIFI);
        Settings.getInstance(mContext).setForceOffline(true);
        // Forcing offline leaves isOnline true; only canRunNetworkOperation refuses, for either
        // boolean value.
        assertTrue(DeviceAndNetworkUtils.isOnline(mContext));
        assertFalse(DeviceAndNetworkUtils.canRunNetworkOperation(mContext, false));
        assertFalse(DeviceAndNetworkUtils.canRunNetworkOperation(mContext, true));
    }

    @Test
    public void wifiOnlyTypeRefusesMobileAndAnyNetworkTypeAllowsIt() {
        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(DeviceAndNetworkUtils.isOnMobile(mContext));
        assertFalse(DeviceAndNetworkUtils.isOnWIFI(mContext));
        // Type 0 refuses mobile data while type 1 accepts it. The text argument does not change
        // the answer in any of these calls.
        assertFalse(DeviceAndNetworkUtils.checkCanUseNetwork(mContext, 0, "upload batch"));
        assertTrue(DeviceAndNetworkUtils.checkCanUseNetwork(mContext, 1, "upload batch"));

        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(DeviceAndNetworkUtils.checkCanUseNetwork(mContext, 0, "upload batch"));
        assertTrue(DeviceAndNetworkUtils.checkCanUseNetwork(mContext, 1, "upload batch"));

        connect(null);
        // Without a connection even type 1 is refused.
        assertFalse(DeviceAndNetworkUtils.checkCanUseNetwork(mContext, 1, "upload batch"));
    }
}
