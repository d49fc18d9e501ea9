package fm.player.ui.drawable;

public abstract class PlayPauseDrawable extends android.graphics.drawable.Drawable {
}
