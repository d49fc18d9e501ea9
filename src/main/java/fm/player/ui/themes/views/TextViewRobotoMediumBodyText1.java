/*
 * Extends TextViewRobotoMedium and sets the text colour to the active theme's first body text
 * colour when the display theme setting equals 7. init runs after the superclass constructor
 * completes. Layout preview and other themes keep the inherited colour.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;
import fm.player.ui.customviews.TextViewRobotoMedium;
import fm.player.ui.themes.ActiveTheme;

public class TextViewRobotoMediumBodyText1 extends TextViewRobotoMedium {


    public TextViewRobotoMediumBodyText1(Context context) {
        super(context);
        init();
    }

    public TextViewRobotoMediumBodyText1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewRobotoMediumBodyText1(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // One colour for every state, fixed at construction; a later setTextColor by a caller
        // replaces it.
        this.setTextColor(ActiveTheme.getBodyText1Color(getContext()));
    }
}
