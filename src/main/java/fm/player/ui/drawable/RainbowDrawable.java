/*
 * Fills its whole bounds with a horizontal gradient through the colour table. The shader is
 * rebuilt whenever the bounds change, because its end points are absolute coordinates.
 */
package fm.player.ui.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A colour swatch that runs through the hues from left to right, standing for "each series' own
 * colour" where a single colour would otherwise be shown.
 */
public class RainbowDrawable extends Drawable {

    private static final int[] COLORS = {
            0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0
    };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RainbowDrawable(Context context) {
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // With null positions the colours are spaced evenly from the left edge to the right, e.g.
        // every 10 px across 60 px bounds. CLAMP repeats the end colours outside that span, and
        // both y values are 0, so the colour depends on x alone.
        mPaint.setShader(new LinearGradient(bounds.left, 0, bounds.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
