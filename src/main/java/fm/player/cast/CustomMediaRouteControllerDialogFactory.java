/*
 * Factory override that returns a new CustomMediaRouteControllerDialogFragment on every call, so
 * controller dialogs are created by this package.
 */
package fm.player.cast;

import android.support.v7.app.o;

public class CustomMediaRouteControllerDialogFactory extends o {

    @Override
    public CustomMediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new CustomMediaRouteControllerDialogFragment();
    }
}
