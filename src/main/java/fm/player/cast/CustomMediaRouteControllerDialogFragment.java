/*
 * Controller dialog fragment that picks which dialog class to build based on the running Android
 * API level.
 */
package fm.player.cast;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.n;

import com.google.android.libraries.cast.companionlibrary.cast.dialog.video.a_2;

public class CustomMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {

    @Override
    public n onCreateControllerDialog(
            Context context, Bundle savedInstanceState) {
        // API 21 and up get n, and older releases get a_2; both are built from the given context.
        if (Build.VERSION.SDK_INT >= 21) {
            return new n(context);
        }
        return new a_2(context);
    }
}
