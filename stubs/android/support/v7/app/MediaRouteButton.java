/*
 * A plain stand-in for the support media router (mediarouter-v7, which Maven Central does not serve at 25.3.1): MediaRouteButton, a plain button; with no cast
 * device here, there is no route to choose.
 */
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class MediaRouteButton extends ImageButton {

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets no click action; the library's button opens a route chooser.
        setImageResource(android.R.drawable.ic_menu_share);
        setContentDescription("Cast");
    }
}
