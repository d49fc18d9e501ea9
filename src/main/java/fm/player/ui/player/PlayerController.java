/*
 * Only commands, none returning a value; whether a command succeeded, and what the int progress
 * values measure, is left to the implementer.
 */
package fm.player.ui.player;

/**
 * The playback commands a player view sends: play and pause, skips, episode navigation and
 * seeking (setSeekToTime while the seek bar is dragged, seekTo when it is released).
 */
public interface PlayerController {
    void play();
    void pause();
    void rewind();
    void forward();
    void next();
    void previous();
    void seekTo(int progress);
    void setSeekToTime(int progress);
}
