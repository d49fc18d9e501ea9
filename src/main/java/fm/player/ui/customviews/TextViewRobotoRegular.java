/*
 * Applies one bundled font to every instance. Each constructor lets TextView apply its XML
 * attributes first and then calls init, so the font set there replaces any typeface those
 * attributes chose.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fm.player.utils.Typefaces;

/**
 * A text view set in Roboto Regular.
 */
public class TextViewRobotoRegular extends TextView {

    public TextViewRobotoRegular(Context context) {
        super(context);
        init();
    }

    public TextViewRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Returns early in the layout editor, so the preview never calls Typefaces.get and shows
        // the default font.
        if (isInEditMode()) {
            return;
        }
        setTypeface(Typefaces.get(getContext(), "fonts/Roboto-Regular.ttf"));
    }
}
