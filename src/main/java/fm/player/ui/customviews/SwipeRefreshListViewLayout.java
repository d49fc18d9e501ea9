package fm.player.ui.customviews;

public abstract class SwipeRefreshListViewLayout extends android.support.v4.widget.SwipeRefreshLayout {
}
