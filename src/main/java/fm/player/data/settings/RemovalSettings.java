/*
 * Persists two removal flags in SharedPreferences. load reads each flag into a public field, with
 * auto-delete defaulting to off and Play Later removal defaulting to on. save writes both back in
 * one commit, and toString lists them as ON/OFF lines.
 */
package fm.player.data.settings;

import android.content.SharedPreferences;

public class RemovalSettings implements SettingsInterface {

    private static final String KEY_AUTO_DELETE_PLAYED = "KEY_AUTO_DELETE_PLAYED";
    private static final String KEY_AUTO_REMOVE_PLAYED_PLAY_LATER = "KEY_AUTO_REMOVE_PLAYED_PLAY_LATER";

    /**
     * Both fields are public and are read and written directly. They stay false until load runs.
     */
    public boolean autoDeletePlayed;
    public boolean autoRemovePlayedPlayLater;

    // ************************************************************ LOAD, SAVE


    @Override
    public void load(SharedPreferences preferences) {
        autoDeletePlayed = preferences.getBoolean(KEY_AUTO_DELETE_PLAYED, false);
        // This is the only flag here that falls back to true when no value is stored.
        autoRemovePlayedPlayLater = preferences.getBoolean(KEY_AUTO_REMOVE_PLAYED_PLAY_LATER, true);
    }

    @Override
    public void save(SharedPreferences preferences) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putBoolean(KEY_AUTO_DELETE_PLAYED, autoDeletePlayed);
        preferencesEditor.putBoolean(KEY_AUTO_REMOVE_PLAYED_PLAY_LATER, autoRemovePlayedPlayLater);

        // commit writes both flags together synchronously before returning.
        preferencesEditor.commit();
    }

    // ************************************************************ OVERRIDE METHODS

    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();

        output.append("Auto-delete played episodes: ").append(SettingsHelper.booleanToOnOff(autoDeletePlayed)).append("\n");
        output.append("Auto-remove Play Later episodes: ").append(SettingsHelper.booleanToOnOff(autoRemovePlayedPlayLater)).append("\n");

        return output.toString();
    }
}
