/*
 * Callback contract through which a CustomMediaPlayer reports lifecycle events, errors and
 * playback progress, each call passing the player itself.
 */
package fm.player.mediaplayer.player;

public interface CustomMediaPlayerListener {
    void onPrepared(CustomMediaPlayer mp);
    void onCompletion(CustomMediaPlayer mp);
    boolean onError(CustomMediaPlayer mp, int what, int extra);
    void onSeekComplete(CustomMediaPlayer mp);
    void onBufferingUpdate(CustomMediaPlayer mp, int percent);
    void onPlaying(CustomMediaPlayer mp, long millis);
}
