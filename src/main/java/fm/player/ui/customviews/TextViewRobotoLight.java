/*
 * Every constructor calls init, which loads the font from the app's font assets through
 * Typefaces.get.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fm.player.utils.Typefaces;

/**
 * A text view set in Roboto Light.
 */
public class TextViewRobotoLight extends TextView {

    public TextViewRobotoLight(Context context) {
        super(context);
        init();
    }

    public TextViewRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout preview keeps the default typeface and skips the lookup.
        if (isInEditMode()) {
            return;
        }
        setTypeface(Typefaces.get(getContext(), "fonts/Roboto-Light.ttf"));
    }
}
