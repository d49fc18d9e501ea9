/*
 * Keeps the application context rather than the caller's, so holding this object does not keep an
 * activity or service alive.
 */
package fm.player.auto;

import android.content.Context;

/**
 * Knows which callers the car media browser serves. The browser service creates it when it
 * starts; onGetRoot answers every client package for now.
 */
public class PackageValidator {

    private final Context mContext;

    public PackageValidator(Context context) {
        mContext = context.getApplicationContext();
    }
}
