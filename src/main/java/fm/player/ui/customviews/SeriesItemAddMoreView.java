/*
 * A LinearLayout that measures its height with the width's measure spec, so the height is
 * constrained the same way as the width.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SeriesItemAddMoreView extends LinearLayout {

    public SeriesItemAddMoreView(Context context) {
        super(context);
    }

    public SeriesItemAddMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesItemAddMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeriesItemAddMoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
