/*
 * Formats a boolean as the text ON or OFF for the settings summaries.
 */
package fm.player.data.settings;

public class SettingsHelper {

    public static String booleanToOnOff(boolean aBoolean) {
        if (aBoolean) {
            return "ON";
        } else {
            return "OFF";
        }
    }
}
