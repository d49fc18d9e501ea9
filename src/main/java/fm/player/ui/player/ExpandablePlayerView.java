/*
 * Player container operations to show, hide, collapse or expand the player, with overloads
 * controlling animation and fullscreen start, plus state queries.
 */
package fm.player.ui.player;

public interface ExpandablePlayerView {
    public void showPlayer();

    public void hidePlayer();

    public void showPlayer(boolean startFullscreen);

    public void hidePlayer(boolean animationDisabled);

    public void collapsePlayer();

    public void showFullscreen(boolean showEpisodeImage, boolean isFullScreen);

    public void showFullscreen(boolean animationDisabled);

    public boolean isFullscreen();

    public boolean isPlayerVisible();
}
