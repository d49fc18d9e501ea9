/*
 * A small working replacement for DiscreteSeekBar (the library is not served by a registry): a
 * framework SeekBar with the library's listener (c), value-to-label transformer (b) and thumb
 * colours. While the user drags, the label of the position is worked out through the
 * transformer, unless the indicator is off for this touch.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Built on the framework SeekBar, so the platform draws the track and thumb. The library's
 * DiscreteSeekBar is a View that draws its own track, thumb and floating indicator.
 */
public class DiscreteSeekBar extends SeekBar {

    /** Turns a position into the label that the indicator shows. */
    public static abstract class b {
        public abstract int transform(int value);

        public String transformToString(int value) {
            return String.valueOf(value);
        }

        public boolean useStringTransform() {
            return false;
        }
    }

    /** Progress listener. */
    public interface c {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private b mTransformer = new b() {
        @Override
        public int transform(int value) {
            return value;
        }
    };
    private c mListener;
    private boolean mDisableIndicatorOneTime;
    private String mIndicatorText;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !mDisableIndicatorOneTime) {
                    // The label is only kept for getIndicatorText and is never drawn. The library
                    // shows this label in a popup above the thumb while dragging.
                    mIndicatorText = mTransformer.useStringTransform()
                            ? mTransformer.transformToString(progress)
                            : String.valueOf(mTransformer.transform(progress));
                }
                if (mListener != null) {
                    mListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIndicatorText = null;
                if (mListener != null) {
                    mListener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(c listener) {
        mListener = listener;
    }

    public void setNumericTransformer(b transformer) {
        mTransformer = transformer;
    }

    /** Keeps the indicator hidden for the current touch. */
    public void setDisableIndicatorOneTime(boolean disable) {
        mDisableIndicatorOneTime = disable;
    }

    /** The label that the indicator shows while dragging, or null. */
    public String getIndicatorText() {
        return mIndicatorText;
    }

    /** The thumb's colour, and its colour while pressed. */
    public void setThumbColor(int startColor, int pressedColor) {
        setThumbTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, startColor}));
    }
}
