/*
 * Toolbar used as a placeholder. It is colored with the active theme's primary color at
 * construction and, like FakeStatusbar, measures with zero bottom padding.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;

/**
 * Toolbar placeholder tinted with the theme's primary color.
 */
public class FakeToolbar extends Toolbar {

    /**
     * Tag for the verbose log in init.
     */
    private static final String TAG = "FakeToolbar";

    public FakeToolbar(Context context) {
        super(context);
        init();
    }

    public FakeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FakeToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Alog.v(TAG, "init: ");
        // In the layout editor the background is left as is, so ActiveTheme is never called there.
        if(isInEditMode()) {
            return;
        }

        // The color is applied once here. A later theme change does not recolor an existing
        // instance.
        this.setBackgroundColor(ActiveTheme.getPrimaryColor(getContext()));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //keep the top padding, drop the bottom padding before measuring
        this.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
