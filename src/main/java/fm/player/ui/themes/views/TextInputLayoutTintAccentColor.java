/*
 * TextInputLayout subclass whose init, run from each constructor, reads the display theme setting
 * outside layout preview but changes nothing on the view.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;

public class TextInputLayoutTintAccentColor extends TextInputLayout {

    public TextInputLayoutTintAccentColor(Context context) {
        super(context);
        init();
    }

    public TextInputLayoutTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextInputLayoutTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }

        // The branch for theme values other than 7 is empty, and nothing follows it, so both
        // outcomes leave the layout as the superclass built it.
        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
        }
    }

}
