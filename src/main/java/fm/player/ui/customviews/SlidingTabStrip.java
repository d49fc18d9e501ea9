package fm.player.ui.customviews;

public abstract class SlidingTabStrip extends android.widget.LinearLayout {
}
