/*
 * A FrameLayout that stacks a front view and a back view and shows one of them at a time.
 * showFront and showBack switch between them, and both do nothing until addViews is called.
 */
package fm.player.ui.swipeitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeViewBackground extends FrameLayout {

    private View frontView;
    private View backView;

    public SwipeViewBackground(Context context) {
        super(context);
    }

    public SwipeViewBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeViewBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SwipeViewBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both views become children. A second call adds another pair, while the fields keep only the
     * newest one.
     */
    public void addViews(View frontView, View backView) {
        this.frontView = frontView;
        this.backView = backView;
        addView(this.frontView);
        addView(this.backView);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no layout space in the frame.
     */
    public void showBack() {
        if (frontView != null) {
            frontView.setVisibility(GONE);
        }
        if (backView != null) {
            backView.setVisibility(VISIBLE);
        }
    }

    public void showFront() {
        if (frontView != null) {
            frontView.setVisibility(VISIBLE);
        }
        if (backView != null) {
            backView.setVisibility(GONE);
        }
    }

}
