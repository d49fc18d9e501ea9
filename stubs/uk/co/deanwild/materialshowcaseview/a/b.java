/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a registry): no shape (short name b).
 */
package uk.co.deanwild.materialshowcaseview.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class b implements Shape {

    @Override
    public void draw(Canvas canvas, Paint paint, Rect target) {
    }
}
