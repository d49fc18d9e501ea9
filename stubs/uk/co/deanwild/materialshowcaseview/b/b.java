/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a registry): the view to show (short name b); b() is its
 * place in the window.
 */
package uk.co.deanwild.materialshowcaseview.b;

import android.graphics.Rect;
import android.view.View;

public class b {

    private final View mView;

    public b(View view) {
        mView = view;
    }

    public Rect b() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + mView.getWidth(),
                location[1] + mView.getHeight());
    }
}
