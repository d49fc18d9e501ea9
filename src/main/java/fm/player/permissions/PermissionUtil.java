/*
 * Wraps Android runtime permission checks and requests for four permissions: get accounts, read
 * and write external storage, and coarse location. Each permission has a request method that calls
 * Activity.requestPermissions with a fixed request code, and a check that reports granted on
 * devices below API 23, where permissions are granted at install. Three result handlers match the
 * request code that comes back in the permission callback and call into the waiting screen or
 * presenter. The request code is the only link between a request and its result.
 */
package fm.player.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import fm.player.importing.ImportPresenter;
import fm.player.login.LoginActivity;
import fm.player.ui.settings.downloads.PowerDownloadingWifiListActivity;

public class PermissionUtil {

    /**
     * For compatibility with older API versions
     */
    public static final boolean API_23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * The four codes are distinct so each result handler can tell which request a callback
     * answers; two permissions sharing a value would make both handlers claim the same result.
     */
    private static final int GET_ACCOUNTS_REQUEST = 0;
    private static final int READ_EXTERNAL_STORAGE_REQUEST = 1;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST = 2;
    private static final int ACCESS_COARSE_LOCATION = 3;

    /**
     * Returns true only when the array is non-empty and every entry is PERMISSION_GRANTED, so an
     * empty array counts as not granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if(grantResults.length < 1){
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static void requestGetAccountPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                GET_ACCOUNTS_REQUEST);
    }

    /**
     * Below API 23 returns true without asking the context; otherwise asks the context whether
     * GET_ACCOUNTS is granted right now.
     */
    public static boolean hasGetAccountsPermission(Context context) {
        return !API_23
                || (context.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true for any result carrying GET_ACCOUNTS_REQUEST, denied or not, so the caller
     * knows the result was handled here. The activity is called only when exactly one result
     * arrived and it is granted, so a denial produces no callback.
     */
    public static boolean onLoginActivityRequestPermissionsResult(LoginActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == GET_ACCOUNTS_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission for get accounts has been granted. Continue the flow.
                activity.onGetAccountsPermissionGranted();
            }
            return true;
        }

        return false;
    }

    public static void requestReadExternalStoragePermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                READ_EXTERNAL_STORAGE_REQUEST);
    }

    public static boolean hasReadExternalStoragePermission(Context context) {
        return !API_23
                || (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Unlike the login handler, returns true only after a grant has been passed to the presenter.
     * A denial and a foreign request code both return false, so the return value cannot tell them
     * apart.
     */
    public static boolean onReadExternalStorageActivityRequestPermissionsResult(ImportPresenter importPresenter, int requestCode, int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Continue the flow.
                importPresenter.onReadExternalStoragePermissionGranted();
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same grant test as the presenter version, for callers that act on the boolean
     * themselves.
     */
    public static boolean onReadExternalStorageActivityRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Continue the flow.
                return true;
            }
        }

        return false;
    }

    public static void requestWriteExternalStoragePermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                WRITE_EXTERNAL_STORAGE_REQUEST);
    }

    public static boolean hasWriteExternalStoragePermission(Context context) {
        return !API_23
                || (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestGetCoarseLocationPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                ACCESS_COARSE_LOCATION);
    }

    public static boolean hasGetCoarseLocationPermission(Context context) {
        return !API_23
                || (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Handles any result with the location request code and reports both outcomes to the activity.
     * A results array whose length is not exactly 1 is treated as denied.
     */
    public static boolean onPowerDownloadingWifiListActivityRequestPermissionsResult(PowerDownloadingWifiListActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == ACCESS_COARSE_LOCATION) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                activity.onGetCoarseLocationPermissionGranted();
            }  else {
                activity.onGetCoarseLocationPermissionDenied();
            }
            return true;
        }

        return false;
    }

    /**
     * Below API 23 this returns true, so callers show the rationale there as well; otherwise the
     * answer comes from ActivityCompat for coarse location.
     */
    public static boolean shouldShowLocationRequestPermissionRationale(Activity activity) {
        return !API_23 || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
