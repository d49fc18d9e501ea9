/*
 * FrameLayout whose bottom padding is always zero when it is measured, while left, top and right
 * padding are kept as set.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that drops its bottom padding before every measure pass.
 */
public class FakeStatusbar extends FrameLayout {

    public FakeStatusbar(Context context) {
        super(context);
    }

    public FakeStatusbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeStatusbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FakeStatusbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The reset runs before super.onMeasure, so the children are measured without any bottom
        // padding that was set since the last pass.
        this.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
