/*
 * Text view that, when built, swaps its text color for the theme accent color when the stored
 * theme id is 7. Every other theme keeps the color set in XML or by style. Only the constructors
 * call init, so each instance makes this choice once.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;
import fm.player.ui.customviews.TextViewRobotoMedium;
import fm.player.ui.themes.ActiveTheme;

public class TextViewRobotoMediumTintAccentColor extends TextViewRobotoMedium {
    public TextViewRobotoMediumTintAccentColor(Context context) {
        super(context);
        init();
    }

    public TextViewRobotoMediumTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewRobotoMediumTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // if in edit mode, don't load settings
        if(isInEditMode()) {
            return;
        }

        int themeId = Settings.getInstance(getContext()).display().getTheme();
        if (themeId == 7) {
            // ColorStateList.valueOf uses one color for every state, so pressed or disabled text
            // shows the same accent.
            setTextColor(ColorStateList.valueOf(ActiveTheme.getAccentColor(getContext())));
        }
    }
}
