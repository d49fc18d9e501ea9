package fm.player.ui.drawable;

public abstract class RainbowDrawable extends android.graphics.drawable.Drawable {
}
