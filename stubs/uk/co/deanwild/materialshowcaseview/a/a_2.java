/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a registry): the circle shape (short name a_2).
 */
package uk.co.deanwild.materialshowcaseview.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class a_2 implements Shape {

    /**
     * The target is ignored here, unlike the library's circle shape, which takes its radius from
     * it.
     */
    public a_2(uk.co.deanwild.materialshowcaseview.b.b target) {
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Rect target) {
        float radius = Math.max(target.width(), target.height()) / 2f + 16;
        canvas.drawCircle(target.exactCenterX(), target.exactCenterY(), radius, paint);
    }
}
