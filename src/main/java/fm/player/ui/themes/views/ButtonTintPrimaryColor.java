/*
 * Tints a button's background with the active theme's accent colour, once from each constructor.
 * This happens only when the display theme setting equals 7 and the view is not in layout preview.
 * ColorStateList.valueOf gives one colour for every state.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

public class ButtonTintPrimaryColor extends AppCompatButton {


    public ButtonTintPrimaryColor(Context context) {
        super(context);
        init();
    }

    public ButtonTintPrimaryColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonTintPrimaryColor(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // ViewCompat is used in place of the View method, which needs Lollipop, so AppCompatButton
        // can take the tint on older versions as well.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ActiveTheme.getAccentColor(getContext())));
    }

}
