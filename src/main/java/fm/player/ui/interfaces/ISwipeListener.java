/*
 * One callback per direction; none carries distance, speed or the touched view.
 */
package fm.player.ui.interfaces;

/**
 * Receives the four swipe directions that SwipeListener detects.
 */
public interface ISwipeListener {
    void onSwipeLeft();
    void onSwipeRight();
    void onSwipeUp();
    void onSwipeDown();
}
