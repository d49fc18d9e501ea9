/*
 * Plain text view that, when built, replaces its text color with the theme accent color only when
 * the stored theme id is 7. Under any other theme the XML or style color stays. The private init
 * runs only from the constructors, so a theme change later does not recolor views that already
 * exist.
 */
package fm.player.ui.themes.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

public class TextViewTintAccentColor extends TextView {
    public TextViewTintAccentColor(Context context) {
        super(context);
        init();
    }

    public TextViewTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument View constructor exists only from Lollipop on, so this overload can only
     * be used on those devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // if in edit mode, don't load settings
        if(isInEditMode()) {
            return;
        }

        int themeId = Settings.getInstance(getContext()).display().getTheme();
        if (themeId == 7) {
            // A single-color state list means every state, pressed or disabled included, shows the
            // same accent.
            setTextColor(ColorStateList.valueOf(ActiveTheme.getAccentColor(getContext())));
        }
    }


}
