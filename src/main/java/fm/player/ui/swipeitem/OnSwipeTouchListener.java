package fm.player.ui.swipeitem;

public abstract class OnSwipeTouchListener {
}
