/*
 * Holds the user's download preferences as plain fields, filled from SharedPreferences by load and
 * written back by save, so callers should call load before reading any field and save after
 * changing one. load also derives defaults for the two auto-download condition fields from older
 * boolean keys when the newer int keys are absent, through getDefaultDownload. Wi-Fi whitelist and
 * blacklist are kept as lists in memory but stored as string sets, converted by the two private
 * list helpers. The nested classes hold the int codes these fields store, and toString renders
 * everything as a readable multi-line report using those codes.
 */
package fm.player.data.settings;

import android.content.SharedPreferences;

import fm.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DownloadSettings implements SettingsInterface {

    /**
     * A zero default here also makes load default per-list downloads to off, since that default is
     * derived from this count.
     */
    public static final int KEEP_OFFLINE_COUNT_YOUR_CHANNEL_DEFAULT_VALUE = 0;
    public static final int KEEP_OFFLINE_COUNT_PLAY_LATER_DEFAULT_VALUE = 10;
    public static final int KEEP_OFFLINE_COUNT_PER_SERIES_VALUE = 1;
    public static final String KEY_DOWNLOADS_CUSTOM_PATH = "KEY_DOWNLOADS_CUSTOM_PATH";
    private static final String KEY_KEEP_OFFLINE_COUNT_YOUR_CHANNEL = "KEY_KEEP_OFFLINE_COUNT_YOUR_CHANNEL";
    private static final String KEY_KEEP_OFFLINE_COUNT_PLAY_LATER = "KEY_KEEP_OFFLINE_COUNT_PLAY_LATER";
    private static final String KEY_KEEP_OFFLINE_SUBSCRIPTIONS_PER_SERIES = "KEY_KEEP_OFFLINE_SUBSCRIPTIONS_PER_SERIES";
    private static final String KEY_DOWNLOAD_PER_SERIES_ENABLED = "KEY_DOWNLOAD_PER_SERIES_ENABLED";
    private static final String KEY_DOWNLOAD_PER_LIST_ENABLED = "KEY_DOWNLOAD_PER_LIST_ENABLED";
    private static final String KEY_DOWNLOAD_EPISODES_ADD_TO_MEDIA_STORE = "KEY_DOWNLOAD_EPISODES_ADD_TO_MEDIA_STORE";
    private static final String KEY_DOWNLOADS_COMPRESSION = "KEY_DOWNLOADS_COMPRESSION";
    private static final String KEY_POWER_DOWNLOADING_WIFI = "KEY_POWER_DOWNLOADING_WIFI";
    private static final String KEY_POWER_DOWNLOADING_PARALLEL_COUNT = "KEY_POWER_DOWNLOADING_PARALLEL_COUNT";
    private static final String KEY_POWER_DOWNLOADING_WIFI_WHITELIST = "KEY_POWER_DOWNLOADING_WIFI_WHITELIST";
    private static final String KEY_POWER_DOWNLOADING_WIFI_BLACKLIST = "KEY_POWER_DOWNLOADING_WIFI_BLACKLIST";
    private static final String KEY_ONLY_WIFI = "KEY_ONLY_WIFI";
    private static final String KEY_ONLY_WHEN_CHARGING = "KEY_ONLY_WHEN_CHARGING";
    private static final String KEY_DOWNLOAD_EPISODES = "KEY_DOWNLOAD_EPISODES";
    private static final String KEY_DOWNLOAD_SUBSCRIPTIONS = "KEY_DOWNLOAD_SUBSCRIPTIONS";
    private static final String KEY_DOWNLOAD_PLAY_LATER = "KEY_DOWNLOAD_PLAY_LATER";

    /**
     * Holds one of the DownloadCompression codes; load falls back to DownloadCompression.DEFAULT
     * (OFF) when nothing is stored.
     */
    public int downloadsCompression;
    /**
     * Holds one of the DownloadWifi codes, which decides whether the whitelist or blacklist below
     * applies.
     */
    public int powerDownloadingWifi;
    /**
     * Null when the key was never stored; save then leaves the stored set untouched rather than
     * clearing it.
     */
    public ArrayList<String> powerDownloadingWifiWhitelist;
    public ArrayList<String> powerDownloadingWifiBlacklist;
    public String downloadsCustomPath;

    /**
     * Private with accessors, unlike its neighbours; load defaults it to 1 when unset.
     */
    private int mPowerDownloadingParallelCount;
    public int keepOfflineCountYourChannel;
    public int keepOfflineCountPlayLater;
    public int keepOfflineSubscriptionsPerSeries;
    public boolean downloadPerSeriesEnabled;
    public boolean downloadPerListEnabled;
    public boolean downloadEpisodesAddToMediaStore;
    /**
     * Holds a DownloadConditions code, as does downloadPlayLater below.
     */
    public int downloadSubscriptions;
    public int downloadPlayLater;

    @Override
    public void load(SharedPreferences sharedPreferences) {
        // Every read passes a default, so a fresh install with no stored keys yields a fully
        // populated object.
        keepOfflineCountYourChannel = sharedPreferences.getInt(KEY_KEEP_OFFLINE_COUNT_YOUR_CHANNEL, KEEP_OFFLINE_COUNT_YOUR_CHANNEL_DEFAULT_VALUE);
        keepOfflineCountPlayLater = sharedPreferences.getInt(KEY_KEEP_OFFLINE_COUNT_PLAY_LATER, KEEP_OFFLINE_COUNT_PLAY_LATER_DEFAULT_VALUE);
        keepOfflineSubscriptionsPerSeries = sharedPreferences.getInt(KEY_KEEP_OFFLINE_SUBSCRIPTIONS_PER_SERIES, KEEP_OFFLINE_COUNT_PER_SERIES_VALUE);
        downloadPerSeriesEnabled = sharedPreferences.getBoolean(KEY_DOWNLOAD_PER_SERIES_ENABLED, true);
        // Must run after keepOfflineCountYourChannel is loaded, because its default depends on it:
        // a stored count of 5 with no per-list key gives true, while the default count of 0 gives
        // false.
        downloadPerListEnabled = sharedPreferences.getBoolean(KEY_DOWNLOAD_PER_LIST_ENABLED, keepOfflineCountYourChannel > 0);
        downloadEpisodesAddToMediaStore = sharedPreferences.getBoolean(KEY_DOWNLOAD_EPISODES_ADD_TO_MEDIA_STORE, false);
        // Stays null when no custom folder is set, which toString prints as "null".
        downloadsCustomPath = sharedPreferences.getString(KEY_DOWNLOADS_CUSTOM_PATH, null);
        downloadsCompression = sharedPreferences.getInt(KEY_DOWNLOADS_COMPRESSION, DownloadCompression.DEFAULT);
        powerDownloadingWifi = sharedPreferences.getInt(KEY_POWER_DOWNLOADING_WIFI, DownloadWifi.DEFAULT);
        mPowerDownloadingParallelCount = sharedPreferences.getInt(KEY_POWER_DOWNLOADING_PARALLEL_COUNT, 1);

        // migration of old options
        boolean onlyWifi = sharedPreferences.getBoolean(KEY_ONLY_WIFI, true);
        // The old keys are read only to build defaults; once save has written the new int keys,
        // these booleans no longer affect the result.
        boolean onlyCharging = sharedPreferences.getBoolean(KEY_ONLY_WHEN_CHARGING, false);
        boolean downloadSubscriptions = sharedPreferences.getBoolean(KEY_DOWNLOAD_EPISODES, false);

        // With fresh preferences the old flags are download false, Wi-Fi only true, and charging
        // false, so the default is NEVER; if the old download flag was true it would be WIFI.
        this.downloadSubscriptions = sharedPreferences.getInt(KEY_DOWNLOAD_SUBSCRIPTIONS, getDefaultDownload(downloadSubscriptions, onlyCharging, onlyWifi));
        // Play Later always passes true as the download flag, so with fresh preferences it
        // defaults to WIFI rather than NEVER.
        this.downloadPlayLater = sharedPreferences.getInt(KEY_DOWNLOAD_PLAY_LATER, getDefaultDownload(true, onlyCharging, onlyWifi));

        // Each list may be null when its key is absent.
        powerDownloadingWifiWhitelist = getStringListFromPreferences(sharedPreferences, KEY_POWER_DOWNLOADING_WIFI_WHITELIST);
        powerDownloadingWifiBlacklist = getStringListFromPreferences(sharedPreferences, KEY_POWER_DOWNLOADING_WIFI_BLACKLIST);
    }

    @Override
    public void save(SharedPreferences sharedPreferences) {
        // All values go into one editor and are written together by the commit at the end.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(KEY_KEEP_OFFLINE_COUNT_YOUR_CHANNEL, keepOfflineCountYourChannel);
        editor.putInt(KEY_KEEP_OFFLINE_COUNT_PLAY_LATER, keepOfflineCountPlayLater);
        editor.putInt(KEY_KEEP_OFFLINE_SUBSCRIPTIONS_PER_SERIES, keepOfflineSubscriptionsPerSeries);
        editor.putBoolean(KEY_DOWNLOAD_PER_SERIES_ENABLED, downloadPerSeriesEnabled);
        editor.putBoolean(KEY_DOWNLOAD_PER_LIST_ENABLED, downloadPerListEnabled);
        editor.putBoolean(KEY_DOWNLOAD_EPISODES_ADD_TO_MEDIA_STORE, downloadEpisodesAddToMediaStore);
        // A null path passed to putString removes the key, so a later load reads null again.
        editor.putString(KEY_DOWNLOADS_CUSTOM_PATH, downloadsCustomPath);
        editor.putInt(KEY_DOWNLOAD_SUBSCRIPTIONS, downloadSubscriptions);
        editor.putInt(KEY_DOWNLOAD_PLAY_LATER, downloadPlayLater);
        editor.putInt(KEY_DOWNLOADS_COMPRESSION, downloadsCompression);
        editor.putInt(KEY_POWER_DOWNLOADING_WIFI, powerDownloadingWifi);
        editor.putInt(KEY_POWER_DOWNLOADING_PARALLEL_COUNT, mPowerDownloadingParallelCount);
        // A null list is skipped, so any previously stored set under that key stays in place.
        putStringListToPreferences(editor, KEY_POWER_DOWNLOADING_WIFI_WHITELIST, powerDownloadingWifiWhitelist);
        putStringListToPreferences(editor, KEY_POWER_DOWNLOADING_WIFI_BLACKLIST, powerDownloadingWifiBlacklist);
        // commit writes synchronously and its boolean result is not checked.
        editor.commit();
    }

    public int getPowerDownloadingParallelCount() {
        return mPowerDownloadingParallelCount;
    }

    public void setPowerDownloadingParallelCount(int powerDownloadingParallelCount) {
        this.mPowerDownloadingParallelCount = powerDownloadingParallelCount;
    }

    /**
     * Copies the stored set into a new list; element order follows the set's iteration order, not
     * any earlier list order, and absence gives null instead of an empty list.
     */
    private ArrayList<String> getStringListFromPreferences(SharedPreferences sharedPreferences, String key) {
        ArrayList<String> arrayList = null;
        Set<String> set = sharedPreferences.getStringSet(key, null);

        if (set != null) {
            arrayList = new ArrayList<String>(set.size());
            arrayList.addAll(set);
        }

        return arrayList;
    }

    /**
     * Converting to a HashSet collapses duplicates, so a list holding the same network twice is
     * stored once.
     */
    private void putStringListToPreferences(SharedPreferences.Editor editor, String key, ArrayList<String> list) {
        if (list != null) {
            Set<String> set = new HashSet<String>(list.size());
            set.addAll(list);
            editor.putStringSet(key, set);
        }
    }

    /**
     * Maps the legacy booleans onto one DownloadConditions code: download off always gives NEVER
     * regardless of the other flags; otherwise Wi-Fi-only picks WIFI_CHARGING or WIFI, and the
     * non-Wi-Fi branch picks CHARGING or ALWAYS, depending on the charging flag.
     */
    private static int getDefaultDownload(boolean download, boolean onlyCharging, boolean onlyWifi) {
        if (!download) {
            return DownloadConditions.NEVER;
        } else if (onlyWifi) {
            if (onlyCharging) {
                return DownloadConditions.WIFI_CHARGING;
            } else {
                return DownloadConditions.WIFI;
            }
        } else {
            if (onlyCharging) {
                return DownloadConditions.CHARGING;
            } else {
                return DownloadConditions.ALWAYS;
            }
        }
    }

    @Override
    public String toString() {
        // Sections follow the settings screen groups, each ended by a blank line, with labels in
        // the form shown to users.
        StringBuilder result = new StringBuilder();

        result.append("Subscriptions" + "\n");
        result.append("How many recent episodes to keep offline across all categories?: " + keepOfflineCountYourChannel + "\n");
        result.append("Enable per-series downloads: " + SettingsHelper.booleanToOnOff(downloadPerSeriesEnabled) + "\n");
        result.append("Enable per-list downloads: " + SettingsHelper.booleanToOnOff(downloadPerListEnabled) + "\n");
        result.append("How many episodes to keep offline in each series?: " + keepOfflineSubscriptionsPerSeries + "\n");
        result.append("\n");

        result.append("Play Later" + "\n");
        result.append("How many episodes to keep offline?: " + keepOfflineCountPlayLater + "\n");
        result.append("\n");

        result.append("Storage" + "\n");
        result.append("Allow auto-downloads to be visible in other audio apps: " + SettingsHelper.booleanToOnOff(downloadEpisodesAddToMediaStore) + "\n");
        result.append("Store downloads in SD card or custom folder(path): " + downloadsCustomPath + "\n");
        result.append("When to auto-download Subscriptions: " + whenAutoDownloadToString(downloadSubscriptions) + "\n");
        result.append("When to auto-download Play Later: " + whenAutoDownloadToString(downloadPlayLater) + "\n");
        result.append("Downloads compression: " + downloadCompressionToString(downloadsCompression) + "\n");
        result.append("\n");

        result.append("Power downloading" + "\n");
        result.append("Wifi: " + downloadWifiToString(powerDownloadingWifi) + "\n");
        result.append("Wifi whitelist: " + StringUtils.arrayToCommaSeparetedString(powerDownloadingWifiWhitelist) + "\n");
        result.append("Wifi blacklist: " + StringUtils.arrayToCommaSeparetedString(powerDownloadingWifiBlacklist) + "\n");
        result.append("Parallel: " + mPowerDownloadingParallelCount + "\n");

        return result.toString();
    }

    private static String downloadWifiToString(int downloadWifi) {
        // Any code outside the three DownloadWifi values prints as "unknown" instead of throwing.
        switch (downloadWifi) {
            case DownloadWifi.ALWAYS:
                return "Always";

            case DownloadWifi.WHITELIST:
                return "Whitelist";

            case DownloadWifi.BLACKLIST:
                return "Blacklist";

            default:
                return "unknown";
        }
    }

    /**
     * Any stored value outside the five DownloadConditions codes prints as "unknown".
     */
    private static String whenAutoDownloadToString(int downloadLater) {
        switch (downloadLater) {
            case DownloadConditions.WIFI_CHARGING:
                return "Wi-fi and charging";

            case DownloadConditions.WIFI:
                return "Wi-fi - battery allowed";

            case DownloadConditions.CHARGING:
                return "Charging - 3G/4G allowed";

            case DownloadConditions.ALWAYS:
                return "Allways - 3G/4G allowed";

            case DownloadConditions.NEVER:
                return "Never";

            default:
                return "unknown";
        }
    }

    /**
     * Only three compression codes have labels; every other int, including the remaining
     * DownloadCompression constants, prints as "unknown".
     */
    private static String downloadCompressionToString(int downloadCompression) {
        switch (downloadCompression) {
            case DownloadCompression.QUALITY_0_4:
                return "Lot";

            case DownloadCompression.QUALITY_0_0:
                return "Little";

            case DownloadCompression.OFF:
                return "Off";

            default:
                return "unknown";
        }
    }


    /**
     * These ints are what gets persisted, so renumbering a constant would change the meaning of
     * values already saved on devices.
     */
    public static final class DownloadCompression {

        public static final int OFF = 0;
        public static final int QUALITY_0_4 = 1;
        public static final int QUALITY_0_0 = 2;
        public static final int BITRATE_128 = 3;
        public static final int BITRATE_64 = 4;
        public static final int BITRATE_48 = 5;

        // default download compression
        public static final int DEFAULT = OFF;
    }

    /**
     * Persisted as ints like the other code classes; DEFAULT is what load uses when the key is
     * absent.
     */
    public static final class DownloadWifi {

        public static final int ALWAYS = 0;
        public static final int WHITELIST = 1;
        public static final int BLACKLIST = 2;

        // default download wifi
        public static final int DEFAULT = ALWAYS;
    }


    /**
     * Pairs each order code with a string name through two maps that mirror each other, giving
     * lookups in both directions.
     */
    public static final class DownloadOrder {

        public static final int NEWEST = 0;
        public static final int NEWEST_UNPLAYED = 1;
        public static final int OLDEST = 2;
        public static final int OLDEST_UNPLAYED = 3;

        // default order
        public static final int DEFAULT = NEWEST;

        /**
         * Filled in the static block together with KEY; adding an order means adding an entry to
         * both maps.
         */
        private static final HashMap<Integer, String> VALUE = new HashMap<Integer, String>();

        private static final HashMap<String, Integer> KEY = new HashMap<String, Integer>();

        static {
            VALUE.put(NEWEST, "newest");
            VALUE.put(NEWEST_UNPLAYED, "newest_unplayed");
            VALUE.put(OLDEST, "oldest");
            VALUE.put(OLDEST_UNPLAYED, "oldest_unplayed");

            KEY.put("newest", NEWEST);
            KEY.put("newest_unplayed", NEWEST_UNPLAYED);
            KEY.put("oldest", OLDEST);
            KEY.put("oldest_unplayed", OLDEST_UNPLAYED);
        }

        /**
         * Looks up the int code for a string name such as "oldest", which gives OLDEST (2).
         */
        public static int getKey(String key) {
            return KEY.get(key);
        }

        /**
         * HashMap.get returns null for a code with no entry, so an unknown int gives null.
         */
        public static String getValue(int val) {
            return VALUE.get(val);
        }
    }

    /**
     * Persisted ints for the auto-download condition fields; getDefaultDownload and
     * whenAutoDownloadToString both depend on these exact values.
     */
    public static final class DownloadConditions {

        public static final int NEVER = 0;
        public static final int WIFI_CHARGING = 1;
        public static final int WIFI = 2;
        public static final int CHARGING = 3;
        public static final int ALWAYS = 4;
    }

}
