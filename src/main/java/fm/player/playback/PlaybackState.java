/*
 * Holds one snapshot of playback: the episode, the last user input, the player state and the speed
 * settings, with int constants for the two state codes. The constants in each group are separate
 * ranges that start at 0.
 */
package fm.player.playback;

public class PlaybackState {

    public final static int USER_INPUT_STATE_PLAY = 0;
    public final static int USER_INPUT_STATE_PAUSE = 1;
    public final static int USER_INPUT_STATE_FORWARD = 2;
    public final static int USER_INPUT_STATE_REWIND = 3;
    public final static int USER_INPUT_SEEK_TO = 4;

    public final static int PLAYER_STATE_NOT_PREPARED = 0;
    public final static int PLAYER_STATE_PREPARING = 1;
    public final static int PLAYER_STATE_PLAYING = 2;
    public final static int PLAYER_STATE_PAUSED = 3;
    public final static int PLAYER_STATE_FINISHED = 4;

    public EpisodeHelper episodeHelper;
    public int userInputState;
    public int playerState;
    public boolean speedAvailable;
    public float speed;
    public boolean speedDisabledInSettings;

    /**
     * Leaves every field at its default, so userInputState and playerState read 0, which is
     * USER_INPUT_STATE_PLAY and PLAYER_STATE_NOT_PREPARED.
     */
    public PlaybackState() {
        // empty state
    }

    public PlaybackState(int playerState, boolean speedAvailable, float speed) {
        this.playerState = playerState;
        this.speedAvailable = speedAvailable;
        this.speed = speed;
    }

    /**
     * Overwrites all six fields and returns this so that a call can be chained or passed on
     * directly.
     */
    public PlaybackState setData(EpisodeHelper eh, int userInputState, int playerState, boolean speedAvailable, float speed, boolean speedDisabledInSettings) {
        this.episodeHelper = eh;
        this.userInputState = userInputState;
        this.playerState = playerState;
        this.speedAvailable = speedAvailable;
        this.speedDisabledInSettings = speedDisabledInSettings;
        this.speed = speed;
        return this;
    }

}
