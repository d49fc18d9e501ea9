package fm.player.ui.customviews;

public abstract class SlidingTabLayout extends android.widget.HorizontalScrollView {
}
