/*
 * Builds a two-layer icon from the first play-later drawable, tinted to the given color, with the
 * second drawn untinted over it.
 */
package fm.player.ui.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import fm.player.R;
import fm.player.ui.utils.ImageUtils;

public class PlayLaterDrawable extends LayerDrawable {

    private PlayLaterDrawable(Drawable[] layers) {
        super(layers);
    }

    public static PlayLaterDrawable createDrawable(Resources resources, int color) {

        Drawable layer1 = ImageUtils.getColoredDrawable(resources.getDrawable(R.drawable.play_later_layer_1), color);
        Drawable layer2 = resources.getDrawable(R.drawable.play_later_layer_2);

        // LayerDrawable paints in array order, so layer2 stays above the tinted layer1.
        return new PlayLaterDrawable(new Drawable[] {layer1, layer2});

    }

}
