/*
 * Image span that draws its drawable shifted so it sits vertically centered on the text line, plus
 * a fixed pixel offset. draw and getSize share one drawable through a weak cache. getSize reports
 * the paint's font metrics, so the line height follows the text and not the image.
 */
package fm.player.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {


    /**
     * Weak cache, so repeated measure and draw calls reuse one drawable while it lives, but it can
     * still be collected and rebuilt.
     */
    private WeakReference<Drawable> mDrawableRef;

    /**
     * Pixels added to the translated y; the resource constructor keeps -2 and the bitmap
     * constructor sets its own.
     */
    private int verticalOffset = -2;

    public CenteredImageSpan(Context context, final int resourceId) {
        super(context, resourceId);
    }

    public CenteredImageSpan(Context context, final Bitmap b, int verticalOffset) {
        super(context, b);

        this.verticalOffset = verticalOffset;
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        // center the drawable vertically against the font metrics
        int heightCentered = (b.getIntrinsicHeight() - paint.getFontMetricsInt().descent + paint.getFontMetricsInt().ascent) / 2;
        // Ascent is negative, so for an image 40 high with ascent -30 and descent 8,
        // heightCentered is (40 - 8 - 30) / 2 = 1, and the drawable moves from its own bounds to
        // the line bottom plus that amount.
        int transY = (bottom - b.getBounds().bottom) + (heightCentered);

        canvas.translate(x, transY + verticalOffset);
        b.draw(canvas);
        canvas.restore();

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // Copying the paint metrics into fm keeps the image from making the line taller or shorter
        // than plain text.
        if (fm != null) {
            FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;
            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;

        }

        // The width is the right edge of the drawable bounds, which equals its width only when the
        // bounds start at 0.
        return rect.right;
    }
}
