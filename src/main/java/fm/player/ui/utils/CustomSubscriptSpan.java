/*
 * Adds a fixed pixel offset to the paint's baseline shift for both measuring and drawing, so
 * layout makes room for the moved text.
 */
package fm.player.ui.utils;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Moves the text down by the given number of pixels, keeping its size, e.g. to line an icon up
 * with the text beside it.
 */
public class CustomSubscriptSpan extends MetricAffectingSpan {

    private final int mOffset;

    public CustomSubscriptSpan(int offset) {
        mOffset = offset;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Positive values move down; adding rather than assigning lets it combine with other
        // shifting spans.
        paint.baselineShift += mOffset;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.baselineShift += mOffset;
    }
}
