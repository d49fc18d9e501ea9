/*
 * Shows a horizontal row of dot images as a position indicator. setDotsCount builds one clickable
 * ImageView per dot, and selectPosition gives the chosen dot the selected color and every other
 * dot the unselected one. Tapping a dot selects it and then notifies the listener. The color
 * setters reapply the last selected position, so changing a color takes effect at once.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import fm.player.R;
import fm.player.ui.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class DotsIndicatorView extends LinearLayout {

    public static final int DEFAULT_COLOR = 1;
    DotSelectionListener mSelectionListener;
    int selectedDotColor = DEFAULT_COLOR;
    int unselectedDotColor = DEFAULT_COLOR;
    /**
     * Last index passed to selectPosition; starts at 0 and is never checked against mSlideCount.
     */
    private int mCurrentposition;
    private int mSlideCount;
    private List<ImageView> mDots;

    public DotsIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DotsIndicatorView(Context context) {
        super(context);
        init();
    }

    public DotsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        mDots = new ArrayList<>();

    }

    /**
     * Needs setDotsCount to have run first, because it reads mDots for indexes 0 to mSlideCount -
     * 1. With a count of 0 the loop does nothing, and an index outside the range leaves every dot
     * unselected.
     */
    public void selectPosition(int langaugePosition) {

        mCurrentposition = langaugePosition;

        for (int i = 0; i < mSlideCount; i++) {
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.indicator_dot);
            int color = i == langaugePosition ? selectedDotColor : unselectedDotColor;
            d = ImageUtils.getColoredDrawable(d, color);
            mDots.get(i).setImageDrawable(d);
        }
    }

    /**
     * Each call appends new dots after any dots already added.
     */
    public void setDotsCount(int size) {
        this.mSlideCount = size;
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.indicator_dot));
            LinearLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );

            // A final copy of the loop index, so each listener keeps its own dot's index.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recolors the dots before notifying the listener, so the listener sees the
                    // new selection already drawn.
                    selectPosition(position);
                    if (mSelectionListener != null)
                        mSelectionListener.onSelected(position);
                }
            });

            addView(imageView, params);
            mDots.add(imageView);
        }
    }

    /**
     * If this runs before setDotsCount, the loop has nothing to color and only the stored color
     * changes.
     */
    public void setSelectedIndicatorColor(int color) {
        this.selectedDotColor = color;
        selectPosition(mCurrentposition);
    }

    public void setSelectionListener(DotSelectionListener mSelectionListener) {
        this.mSelectionListener = mSelectionListener;
    }

    public void setUnselectedIndicatorColor(int color) {
        this.unselectedDotColor = color;
        selectPosition(mCurrentposition);
    }

    public interface DotSelectionListener {
        void onSelected(int position);
    }
}
