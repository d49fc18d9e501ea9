/*
 * Tints a radio button's button drawable with the active theme's accent colour when the display
 * theme setting equals 7. This runs once from each constructor and is skipped during layout
 * preview.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

public class RadioButtonTintAccentColor extends AppCompatRadioButton {

    public RadioButtonTintAccentColor(Context context) {
        super(context);
        init();
    }

    public RadioButtonTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadioButtonTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // CompoundButtonCompat reaches versions without CompoundButton.setButtonTintList, and the
        // single-colour list makes checked and unchecked circles the same colour.
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(ActiveTheme.getAccentColor(getContext())));
    }

}
