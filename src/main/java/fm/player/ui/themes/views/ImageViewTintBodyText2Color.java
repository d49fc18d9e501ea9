/*
 * Tints an image view's picture with the active theme's second body text colour when the display
 * theme setting equals 7, once from each constructor. tint recolours it with any colour later.
 * Both choose by platform version, using a tint list on Lollipop and later, or a rebuilt drawable
 * plus a background tint on older versions.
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

public class ImageViewTintBodyText2Color extends AppCompatImageView {


    public ImageViewTintBodyText2Color(Context context) {
        super(context);
        init();
    }

    public ImageViewTintBodyText2Color(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageViewTintBodyText2Color(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Preview rendering returns before Settings is read.
        if (isInEditMode()) {
            return;
        }

        if (Settings.getInstance(getContext()).display().getTheme() != 7) {
            return;
        }

        // Lollipop and later attach a tint list. Older devices swap in a recoloured drawable built
        // from the current one and also pass the colour to ViewCompat.setBackgroundTintList.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setImageTintList(ColorStateList.valueOf(ActiveTheme.getBodyText2Color(getContext())));
        } else {
            // The recoloured drawable is built from the image present now, so a later
            // setImageDrawable shows the new image uncoloured on these devices.
            setImageDrawable(ImageUtils.getColoredDrawable(getDrawable(), ActiveTheme.getBodyText2Color(getContext())));
            ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ActiveTheme.getBodyText2Color(getContext())));
        }
    }

    /**
     * Colours the view with color under every theme and in preview too. On older versions it works
     * from the drawable shown at the time of the call, so call it again after changing the image.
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
