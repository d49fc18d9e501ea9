/*
 * Holds the connection and sync preferences (offline mode, which networks allow auto-update, the
 * update interval and a list of sync times) and moves them to and from SharedPreferences. load
 * reads every key with a default, so it works on empty preferences; callers then change the public
 * fields or call setSyncScheduleTimes, and call save to write everything in one commit. The
 * sync-time list is stored as a string set, so it passes through the two private list helpers on
 * the way in and out. toString turns the current values into readable lines.
 */
package fm.player.data.settings;

import android.app.AlarmManager;
import android.content.SharedPreferences;

import fm.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Connection and sync settings.
 */
public class ConnectionSettings implements SettingsInterface {

    /**
     * Values of autoUpdate; load falls back to AUTO_UPDATE_WIFI when nothing is stored, and
     * autoUpdateToString shows any other number as unknown.
     */
    public static final int AUTO_UPDATE_NEVER = 0;
    public static final int AUTO_UPDATE_WIFI = 1;
    public static final int AUTO_UPDATE_WIFI_MOBILE = 2;

    private static final String TAG = "ConnectionSettings";

    /**
     * AlarmManager.INTERVAL_HOUR is 3,600,000 ms, so updateInterval defaults to one hour when no
     * value is stored.
     */
    public static final long HOW_OFTEN_TO_UPDATE_DEFAULT = AlarmManager.INTERVAL_HOUR;
    private static final String KEY_FORCE_OFFLINE = "KEY_FORCE_OFFLINE";
    private static final String KEY_UPDATE_INTERVAL = "KEY_UPDATE_INTERVAL";
    private static final String KEY_AUTO_UPDATE = "KEY_AUTO_UPDATE";
    private static final String KEY_SYNC_SCHEDULE_TIMES = "KEY_SYNC_SCHEDULE_TIMES";


    /**
     * Force PlayerFM to work offline. Even if it can use network to retrieve data.
     * False = automatic. True = always work offline.
     */
    public boolean forceOffline;
    /**
     * Interval in milliseconds between automatic updates of series and episode data.
     * 0 = use scheduled sync times.
     */
    public long updateInterval;
    /**
     * On which connections to auto-update (never, Wi-fi only, Wi-fi + mobile).
     */
    public int autoUpdate;
    /**
     * List of times when to sync series episodes.
     */
    private ArrayList<String> mSyncScheduleTimes;

    private static String autoUpdateToString(int autoUpdate) {
        switch (autoUpdate) {
            case AUTO_UPDATE_NEVER:
                return "Never";
            case AUTO_UPDATE_WIFI:
                return "Wi-fi only";
            case AUTO_UPDATE_WIFI_MOBILE:
                return "Wi-fi + 3G/4G";
            default:
                return "unknown";
        }
    }

    /**
     * Returns null, not an empty list, when the key is absent, so getSyncScheduleTimes can return
     * null after load. The list order follows the set's iteration order, not the order in which
     * the list was saved.
     */
    private ArrayList<String> getStringListFromPreferences(SharedPreferences preferences, String key) {
        ArrayList<String> result = null;
        Set<String> set = preferences.getStringSet(key, null);
        if (set != null) {
            result = new ArrayList<String>(set.size());
            result.addAll(set);
        }
        return result;
    }

    /**
     * A null list writes nothing, so any set already stored under the key stays. Copying into a
     * HashSet drops duplicates and saved order; for example ["a", "a"] reloads as a single entry.
     */
    private void putStringListToPreferences(SharedPreferences.Editor editor, String key, ArrayList<String> list) {
        if (list == null) {
            return;
        }
        Set<String> tmpSet = new HashSet<String>(list.size());
        tmpSet.addAll(list);
        editor.putStringSet(key, tmpSet);
    }

    /**
     * Only the exact values checked here get a label: 7,200,000 equals INTERVAL_HOUR * 2 and
     * prints "2 hours", while 5,400,000 falls through to "5400000ms". Zero means the scheduled
     * sync times are used instead of an interval.
     */
    private static String updateIntervalToString(long updateInterval) {
        if (updateInterval == AlarmManager.INTERVAL_HOUR) {
            return "1 hour";
        }
        if (updateInterval == AlarmManager.INTERVAL_HOUR * 2) {
            return "2 hours";
        }
        if (updateInterval == AlarmManager.INTERVAL_HOUR * 4) {
            return "4 hours";
        }
        if (updateInterval == AlarmManager.INTERVAL_HOUR * 6) {
            return "6 hours";
        }
        if (updateInterval == AlarmManager.INTERVAL_HOUR * 12) {
            return "12 hours";
        }
        if (updateInterval == AlarmManager.INTERVAL_DAY) {
            return "24 hours";
        }
        if (updateInterval == 0) {
            return "Scheduled sync times";
        }
        return updateInterval + "ms";
    }

    public void deleteUserData() {
        forceOffline = false;
    }

    public ArrayList<String> getSyncScheduleTimes() {
        return mSyncScheduleTimes;
    }

    @Override
    public void load(SharedPreferences preferences) {
        // With empty preferences this gives a one-hour interval, Wi-fi-only updates, online mode
        // and a null sync-time list.
        updateInterval = preferences.getLong(KEY_UPDATE_INTERVAL, HOW_OFTEN_TO_UPDATE_DEFAULT);
        autoUpdate = preferences.getInt(KEY_AUTO_UPDATE, AUTO_UPDATE_WIFI);
        forceOffline = preferences.getBoolean(KEY_FORCE_OFFLINE, false);
        mSyncScheduleTimes = getStringListFromPreferences(preferences, KEY_SYNC_SCHEDULE_TIMES);
    }

    @Override
    public void save(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_UPDATE_INTERVAL, updateInterval);
        editor.putInt(KEY_AUTO_UPDATE, autoUpdate);
        editor.putBoolean(KEY_FORCE_OFFLINE, forceOffline);
        putStringListToPreferences(editor, KEY_SYNC_SCHEDULE_TIMES, mSyncScheduleTimes);
        // commit writes synchronously and its success result is ignored; all keys put above are
        // stored together.
        editor.commit();
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list show up in
     * the next save.
     */
    public void setSyncScheduleTimes(ArrayList<String> syncScheduleTimes) {
        mSyncScheduleTimes = syncScheduleTimes;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append("Force offline: ").append(SettingsHelper.booleanToOnOff(forceOffline)).append("\n");
        ret.append("When to auto-update: ").append(autoUpdateToString(autoUpdate)).append("\n");
        ret.append("Auto-update interval: ").append(updateIntervalToString(updateInterval)).append("\n");
        ret.append("Sync times: ").append(StringUtils.arrayToCommaSeparetedString(mSyncScheduleTimes)).append("\n");

        return ret.toString();
    }
}
