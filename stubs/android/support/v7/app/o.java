/*
 * A plain stand-in for the support media router (mediarouter-v7, which Maven Central does not serve at 25.3.1): MediaRouteDialogFactory under its short name o,
 * which makes the controller dialog fragment.
 */
package android.support.v7.app;

public class o {

    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MediaRouteControllerDialogFragment();
    }
}
