package fm.player.ui.customviews;

public abstract class FlipViewPager extends android.support.v4.view.ViewPager {
}
