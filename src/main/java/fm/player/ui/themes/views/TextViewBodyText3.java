/*
 * Sets a text view's colour to the active theme's third body text colour when the display theme
 * setting equals 7, once from each constructor. Preview mode and other themes keep the colour from
 * XML or style.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

public class TextViewBodyText3 extends AppCompatTextView {


    public TextViewBodyText3(Context context) {
        super(context);
        init();
    }

    public TextViewBodyText3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewBodyText3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }

        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        // The colour is fixed at construction, and any later setTextColor by a caller replaces it.
        this.setTextColor(ActiveTheme.getBodyText3Color(getContext()));
    }
}
