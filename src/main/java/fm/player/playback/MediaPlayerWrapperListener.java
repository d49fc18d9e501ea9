/*
 * Receives the events that MediaPlayerWrapper forwards from its local player; handleError also
 * gets the wrapper itself, and the wrapper always passes a null exception.
 */
package fm.player.playback;

/**
 * What the playback service hears from its MediaPlayerWrapper.
 */
public interface MediaPlayerWrapperListener {

    void onPrepared();

    void onCompletion();

    void onSeekComplete();

    void onBufferingUpdate(int percent);

    void onVideoSizeChanged(int width, int height);

    void handleError(MediaPlayerWrapper mediaPlayer, int what, int extra, Exception exception);
}
