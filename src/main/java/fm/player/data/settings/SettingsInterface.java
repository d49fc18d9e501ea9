/*
 * Lets a group of settings read its values from SharedPreferences and write them back.
 */
package fm.player.data.settings;

import android.content.SharedPreferences;

/**
 * A group of settings that Settings loads from and saves to the app's preferences.
 */
public interface SettingsInterface {

    void load(SharedPreferences preferences);

    void save(SharedPreferences preferences);
}
