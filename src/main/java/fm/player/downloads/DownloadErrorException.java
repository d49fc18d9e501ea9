/*
 * A checked exception for one failed episode download. It keeps the episode id and error status as
 * fields, and builds its message from them.
 */
package fm.player.downloads;

/**
 * A failed download of an episode, reported to the crash reporter after its retries.
 */
public class DownloadErrorException extends Exception {

    public final String episodeId;
    public final String errorStatusMessage;

    public DownloadErrorException(String episodeId, String errorStatusMessage, String message) {
        // Joins the three parts, so ids "42", "timeout" and "read failed" give "episode 42:
        // timeout - read failed".
        super("episode " + episodeId + ": " + errorStatusMessage + " - " + message);
        this.episodeId = episodeId;
        this.errorStatusMessage = errorStatusMessage;
    }
}
