package fm.player.ui.drawable;

public abstract class DrawerArrowDrawable extends android.graphics.drawable.Drawable {
}
