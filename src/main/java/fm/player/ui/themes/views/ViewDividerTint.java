/*
 * Plain view drawn as a divider that, when built, takes the theme divider color as its background
 * when the stored theme id is 7. Otherwise it keeps whatever background XML gives it. Only the
 * constructors call init, so the color is fixed for the life of the instance.
 */
package fm.player.ui.themes.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

public class ViewDividerTint extends View {
    public ViewDividerTint(Context context) {
        super(context);
        init();
    }

    public ViewDividerTint(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewDividerTint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewDividerTint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
            // setBackgroundColor replaces any background drawable from XML with a flat color.
            setBackgroundColor(ActiveTheme.getDividerColor(getContext()));
        }
    }
}
