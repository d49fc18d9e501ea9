/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a registry): the rectangle shape (short name c), as wide as
 * the screen when fullWidth is set.
 */
package uk.co.deanwild.materialshowcaseview.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class c implements Shape {

    private final boolean mFullWidth;

    /**
     * Bounds are ignored here; the library's rectangle takes its size from them.
     */
    public c(Rect bounds, boolean fullWidth) {
        mFullWidth = fullWidth;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Rect target) {
        if (mFullWidth) {
            canvas.drawRect(0, target.top, canvas.getWidth(), target.bottom, paint);
        } else {
            canvas.drawRect(target, paint);
        }
    }
}
