/*
 * Extends TextViewRobotoLight and sets the text colour to the active theme's second body text
 * colour when the display theme setting equals 7. init runs once the superclass constructor
 * returns. Layout preview and other themes keep the inherited colour.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;
import fm.player.ui.customviews.TextViewRobotoLight;
import fm.player.ui.themes.ActiveTheme;

public class TextViewRobotoLightBodyText2 extends TextViewRobotoLight {

    public TextViewRobotoLightBodyText2(Context context) {
        super(context);
        init();
    }

    public TextViewRobotoLightBodyText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewRobotoLightBodyText2(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Read once at construction; any later setTextColor call replaces this colour.
        this.setTextColor(ActiveTheme.getBodyText2Color(getContext()));
    }
}
