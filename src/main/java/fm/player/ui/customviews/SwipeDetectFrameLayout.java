package fm.player.ui.customviews;

public abstract class SwipeDetectFrameLayout extends android.widget.FrameLayout {
}
