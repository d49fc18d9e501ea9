/*
 * Tints an image view's picture with the active theme's accent colour when the display theme
 * setting equals 7, once from each constructor. tint applies any other colour later. Both paths
 * choose by platform version: a tint list on Lollipop and later, or a recoloured drawable plus a
 * background tint on older versions.
 */
package fm.player.ui.themes.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import fm.player.data.settings.Settings;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ImageUtils;

public class ImageViewTintAccentColor extends AppCompatImageView {


    public ImageViewTintAccentColor(Context context) {
        super(context);
        init();
    }

    public ImageViewTintAccentColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewTintAccentColor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Layout preview exits before Settings is consulted.
        if (isInEditMode()) {
            return;
        }

        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        // setImageTintList needs Lollipop. Older devices replace the current drawable with a
        // recoloured one and also pass the colour to ViewCompat.setBackgroundTintList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setImageTintList(ColorStateList.valueOf(ActiveTheme.getAccentColor(getContext())));
        } else {
            // getDrawable returns the image present at construction, so on this path an image set
            // afterwards is not recoloured.
            setImageDrawable(ImageUtils.getColoredDrawable(getDrawable(), ActiveTheme.getAccentColor(getContext())));
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ActiveTheme.getAccentColor(getContext())));
        }
    }

    /**
     * Applies color with no theme or edit-mode check. On pre-Lollipop versions it recolours only
     * the drawable shown now, so it must be called after any new image is set.
     */
    public void tint(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setImageTintList(ColorStateList.valueOf(color));
        } else {
            setImageDrawable(ImageUtils.getColoredDrawable(getDrawable(), color));
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
        }
    }

}
