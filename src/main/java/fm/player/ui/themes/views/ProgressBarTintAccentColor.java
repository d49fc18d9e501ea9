/*
 * Forces a progress bar into indeterminate mode after XML inflation. On Lollipop and later, when
 * the display theme setting equals 7, it also multiplies the indeterminate drawable by the accent
 * colour. The constructors only pass through to ProgressBar.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;

public class ProgressBarTintAccentColor extends ProgressBar {


    public ProgressBarTintAccentColor(Context context) {
        super(context);
    }

    public ProgressBarTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProgressBarTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Android calls this only for views inflated from XML, so a bar built with a constructor in
     * code keeps its default mode and colour. setIndeterminate runs before the edit-mode and theme
     * checks, so it applies under every theme and in preview.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setIndeterminate(true);

        if (isInEditMode()) {
            return;
        }

        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MULTIPLY scales each colour channel of the drawable by the accent, so white pixels
            // become the accent and darker pixels become darker shades of it.
            getIndeterminateDrawable().setColorFilter(ActiveTheme.getAccentColor(getContext()), PorterDuff.Mode.MULTIPLY);
        }
    }
}
