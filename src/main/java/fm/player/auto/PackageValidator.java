package fm.player.auto;

import android.content.Context;
import android.os.Process;

/**
 * Knows which callers the car media browser serves. The browser service creates it when it
 * starts; onGetRoot gives the root only to the callers that it allows.
 */
public class PackageValidator {

    private final Context mContext;

    public PackageValidator(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * This app, the system, and the car's media apps (Android Auto and its simulator). The
     * framework has checked that the package belongs to the calling uid.
     */
    public boolean isCallerAllowed(String callingPackage, int callingUid) {
        if (callingUid == Process.myUid() || callingUid == Process.SYSTEM_UID) {
            return true;
        }
        return AutoMediaBrowserService.ANDROID_AUTO_PACKAGE_NAME.equals(callingPackage)
                || AutoMediaBrowserService.ANDROID_AUTO_SIMULATOR_PACKAGE_NAME.equals(callingPackage);
    }
}
