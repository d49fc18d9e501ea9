/*
 * Static queries to system services, with no cached state: each call reads the current state
 * again, so two calls can disagree. The network rules work in layers. canRunNetworkOperation adds
 * the force-offline setting to plain connectivity, and checkCanUseNetwork maps a numeric network
 * type to a Wi-Fi or any-network check and writes every refusal to the logs file. The toast
 * variants add feedback for the user. Wi-Fi, location, call, battery, storage, version, keyboard
 * and orientation helpers each wrap one system service or setting.
 */
package fm.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import fm.player.App;
import fm.player.R;
import fm.player.data.settings.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Device state and the network rules that the API, sync and download code ask about.
 */
public class DeviceAndNetworkUtils {

    private static final String TAG = "DeviceAndNetworkUtils";

    /** checkCanUseNetwork: Wi-Fi only. */
    private static final int NETWORK_TYPE_WIFI_ONLY = 0;
    /** checkCanUseNetwork: any connected network, Wi-Fi or mobile. */
    private static final int NETWORK_TYPE_ANY = 1;

    private static NetworkInfo getActiveNetwork(Context context) {
        // getSystemService can return null; then there is no active network and every connectivity
        // check below is false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // isConnected excludes a network that is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isOnWIFI(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only TYPE_WIFI counts here. Other connected types such as ethernet pass isOnline but
        // fail this check.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isOnMobile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * True when the device is online and the user has not forced the app offline in the
     * connection settings. The server's maintenance state is checked after a call has failed
     * (RestApi.checkMaintenance), so checkForMaintenance does not change the answer here.
     */
    public static boolean canRunNetworkOperation(Context context, boolean checkForMaintenance) {
        // The setting is checked first, so forcing offline wins even on a working Wi-Fi.
        if (Settings.getInstance(context).isForceOffline()) {
            return false;
        }
        return isOnline(context);
    }

    /**
     * networkType 1 allows any connected network, 0 allows Wi-Fi only (the values that
     * SyncService derives from the auto-update setting). what names the operation in the log.
     */
    public static boolean checkCanUseNetwork(Context context, int networkType, String what) {
        boolean allowed;
        // For example, networkType 0 on mobile data makes isOnWIFI false, and the call logs
        // "Network type 0 not available for: " plus what and returns false. Any value other than 0
        // or 1 is refused the same way.
        if (networkType == NETWORK_TYPE_ANY) {
            allowed = isOnline(context);
        } else if (networkType == NETWORK_TYPE_WIFI_ONLY) {
            allowed = isOnWIFI(context);
        } else {
            allowed = false;
        }
        if (!allowed) {
            // Only refusals are logged, and they go into the logs file through addLogMessage.
            Alog.addLogMessage(TAG, "Network type " + networkType + " not available for: " + what);
        }
        return allowed;
    }

    /**
     * When offline, says so through App.showToast (a snackbar while the UI is visible).
     */
    public static boolean isOnlineShowToast(Context context) {
        if (isOnline(context)) {
            return true;
        }
        // context is used only to read the message string; showing it is left to the App instance.
        App.getApp().showToast(context.getString(R.string.alert_no_network_connection));
        return false;
    }

    /**
     * When offline, says so in a plain toast.
     */
    public static boolean isOnlineShowClassicPopupToast(Context context) {
        if (isOnline(context)) {
            return true;
        }
        // Toast needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(context, R.string.alert_no_network_connection, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static String getNetworkInfo(String tag, Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return tag + " network: none";
        }
        // Gives, for example, "Sync network: MOBILE LTE connected: true roaming: false"; the
        // subtype may be empty.
        return tag + " network: " + info.getTypeName() + " " + info.getSubtypeName()
                + " connected: " + info.isConnected() + " roaming: " + info.isRoaming();
    }

    public static boolean isWifiEnabled(Context context) {
        // The Wi-Fi service is taken from the application context, not from the passed context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * The SSID of the current Wi-Fi without its quotes, or null when unknown.
     */
    public static String getWifiName(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // Names are reported in quotes, so "Home" with quotes becomes Home.
        String ssid = stripQuotes(wifiInfo.getSSID());
        // An empty name and both unknown-SSID markers all mean the name is not available, so the
        // result is null.
        if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid) || "<unknown ssid>".equals(ssid)) {
            return null;
        }
        return ssid;
    }

    /**
     * The names of the Wi-Fi networks in the last scan, each once; null when there is no scan.
     */
    public static ArrayList<String> getAvailableWifiNetworks(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        // These are the results of the last scan the system kept; no new scan is started.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (ScanResult result : results) {
            String ssid = stripQuotes(result.SSID);
            // One network can be seen through several access points and so appear several times.
            // Each name is kept once, in order of first appearance, and empty (hidden) names are
            // skipped.
            if (!TextUtils.isEmpty(ssid) && !names.contains(ssid)) {
                names.add(ssid);
            }
        }
        return names;
    }

    private static String stripQuotes(String ssid) {
        // Without the length check a lone quote would match both startsWith and endsWith, and
        // substring(1, 0) would throw.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean deviceLocationCoarseEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked; with GPS alone enabled the result is false.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isInCall(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        int mode = audioManager.getMode();
        // A ringing phone counts as in a call, as do voice and VoIP modes.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION
                || mode == AudioManager.MODE_RINGTONE;
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    public static boolean isCharging(Context context) {
        // The same sticky broadcast as in Alog.logBattery; null means no battery information.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Either test is enough: being plugged in reads true even when charging has stopped, and
        // the charging or full status reads true without the plug extra.
        return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                || status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static String getExternalStorageState(File path) {
        return Environment.getExternalStorageState(path);
    }

    public static boolean isExternalStorageWriteable() {
        // A read-only mount does not count as writeable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the storage that holds path can be read. A path outside external storage
     * (state unknown) counts as readable.
     */
    public static boolean isExternalStorageAvailableForRead(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Asks about the volume that holds this path, not the primary one.
        String state = Environment.getExternalStorageState(new File(path));
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)
                || Environment.MEDIA_UNKNOWN.equals(state);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // -1 when the package info cannot be read.
        return info != null ? info.versionCode : -1;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Alog.e(TAG, "package info not found", e);
            return null;
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because the input method attaches to the focused view. SHOW_IMPLICIT
        // marks the request as not made by the user, so the system may decline it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Window window) {
        // Only sets the window's mode, which takes effect as the window gains focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a window token there is nothing to hide, so the call does nothing.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void hideKeyboard(Window window) {
        // The mode is set first so that the window does not bring the keyboard back on focus. The
        // open keyboard is then hidden through the focused view's token; with no focused view only
        // the mode changes.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View focus = window.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(window.getContext(), focus.getWindowToken());
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity.getWindow());
    }

    /**
     * Keeps the screen in its current orientation until unlockOrientation.
     */
    public static void lockOrientation(Activity activity) {
        if (activity != null) {
            // LOCKED keeps the current rotation. A null activity is ignored, so a call after the
            // screen is gone does nothing.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public static void unlockOrientation(Activity activity) {
        if (activity != null) {
            // UNSPECIFIED hands the choice back to the system and also replaces any orientation
            // the activity declared in its manifest.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
