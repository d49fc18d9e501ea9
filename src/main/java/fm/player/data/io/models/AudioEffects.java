/*
 * Carries one set of playback effect settings, a speed and three on/off switches, optionally tied
 * to a series id.
 */
package fm.player.data.io.models;

public class AudioEffects {

    /**
     * Null when built with the four-argument constructor; a non-null value is what makes these
     * effects per-series.
     */
    public String seriesId;
    public float speed;
    public boolean volumeBoost;
    public boolean skipSilence;
    public boolean reduceNoise;

    public AudioEffects(float speed, boolean volumeBoost, boolean skipSilence, boolean reduceNoise) {
        this.speed = speed;
        this.volumeBoost = volumeBoost;
        this.skipSilence = skipSilence;
        this.reduceNoise = reduceNoise;
    }

    public AudioEffects(String id, float speed, boolean volumeBoost, boolean skipSilence, boolean reduceNoise) {
        this.seriesId = id;
        this.speed = speed;
        this.volumeBoost = volumeBoost;
        this.skipSilence = skipSilence;
        this.reduceNoise = reduceNoise;
    }

    public boolean isPerSeriesEffects() {
        // Checks only for null, so any set id, whatever its text, counts as per-series.
        if (this.seriesId != null) {
            return true;
        }

        return false;
    }

    public String toString() {
        // The capacity of 90 is only a starting size; the builder grows if the text is longer.
        StringBuilder sb = new StringBuilder(90);
        sb.append("seriesId: ").append(seriesId).append("\n");
        sb.append("speed: ").append(speed).append("\n");
        sb.append("volume boost: ").append(volumeBoost).append("\n");
        sb.append("skip silence: ").append(skipSilence).append("\n");
        sb.append("reduce noise: ").append(reduceNoise);

        return sb.toString();
    }
}
