/*
 * A plain stand-in for the support media router (mediarouter-v7, which Maven Central does not serve at 25.3.1): MediaRouteControllerDialog under its short
 * name n, the dialog that controls a connected route.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class n extends Dialog {

    public n(Context context) {
        super(context);
        // Title only; the library's dialog has route controls.
        setTitle("Cast");
    }
}
