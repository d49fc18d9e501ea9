package fm.player.ui.customviews;

public abstract class AspectFrameLayout extends android.widget.FrameLayout {
}
