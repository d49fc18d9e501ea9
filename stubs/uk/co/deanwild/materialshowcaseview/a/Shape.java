/*
 * A small working replacement for MaterialShowcaseView (the library is not served by a registry): the shape drawn around the target.
 */
package uk.co.deanwild.materialshowcaseview.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Shape {
    void draw(Canvas canvas, Paint paint, Rect target);
}
