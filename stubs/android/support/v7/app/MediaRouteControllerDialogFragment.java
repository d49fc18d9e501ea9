/*
 * A plain stand-in for the support media router (mediarouter-v7, which Maven Central does not serve at 25.3.1): MediaRouteControllerDialogFragment, the
 * fragment that shows the controller dialog.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MediaRouteControllerDialogFragment extends DialogFragment {

    public n onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // Returns a bare titled dialog; the library's shows route controls.
        return new n(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return onCreateControllerDialog(getContext(), savedInstanceState);
    }
}
