/*
 * Keeps the display preferences (theme, swipe actions, series tile and grid style, downloaded-only
 * filtering on mobile data, lockscreen art, ads) in private fields behind getters and setters, and
 * moves them to and from SharedPreferences. load fills every field from stored values, deriving
 * some defaults from other or older keys, and save writes them back in one commit; setters change
 * only memory, so save must follow for a change to persist. The grid item style is a bit mask
 * changed through add, remove and set and tested by the has methods. toString formats most values
 * as readable lines.
 */
package fm.player.data.settings;

import android.content.SharedPreferences;

import fm.player.ui.themes.Theme;

/**
 * Settings that are used throughout application.
 */
public class DisplaySettings implements SettingsInterface {

    /**
     * Swipe action codes for both swipe fields; when swiping is enabled and no action is stored,
     * load picks mark-played for left and play-later for right.
     */
    public static final int SWIPE_ACTION_NONE = 0;
    public static final int SWIPE_ACTION_MARK_PLAYED = 1;
    public static final int SWIPE_ACTION_PLAY_LATER = 2;

    /**
     * Theme codes start at 1, and load uses DEFAULT_THEME when no theme is stored.
     */
    public static final int THEME_LIGHT = 1;
    public static final int THEME_DARK = 2;
    public static final int THEME_AMOLED = 3;
    public static final int THEME_GREEN = 4;
    public static final int THEME_PURPLE = 5;
    public static final int THEME_MATERIAL_RED = 6;
    public static final int THEME_CUSTOM = 7;

    public static final int DEFAULT_THEME = THEME_LIGHT;

    public static final int SERIES_TILES_REGULAR = 0;
    public static final int SERIES_TILES_SMALL = 1;
    public static final int SERIES_TILES_TINY = 2;

    /**
     * Flags for mSeriesGridItemStyle, each a separate bit (1, 2, 4, 8), so any mix fits in one
     * int; for example 6 means menu and time are shown.
     */
    public static final int SERIES_GRID_ITEM_EPISODE_COUNT = 1;
    public static final int SERIES_GRID_ITEM_MENU = 2;
    public static final int SERIES_GRID_ITEM_TIME = 4;
    public static final int SERIES_GRID_ITEM_TITLE = 8;

    private static final String KEY_SHOW_LOCKSCREEN_ART = "KEY_SHOW_LOCKSCREEN_ART";
    private static final String PREF_SHOW_PLAYED_EPISODES = "PREF_SHOW_PLAYED_EPISODES";
    private static final String KEY_SWIPE_ACTION_LEFT = "KEY_SWIPE_ACTION_LEFT";
    private static final String KEY_SWIPE_ACTION_RIGHT = "KEY_SWIPE_ACTION_RIGHT";
    private static final String KEY_SWIPE_EPISODE_ENABLED = "KEY_SWIPE_EPISODE_ENABLED";
    private static final String KEY_THEME = "KEY_THEME";

    private static final String KEY_NOTIFICATION_THEME_DARK = "KEY_NOTIFICATION_THEME_DARK";
    private static final String KEY_CUSTOM_THEME_JSON = "KEY_CUSTOM_THEME_JSON";
    /**
     * Values are read and written under the string ending in _V2, not under the constant's name.
     */
    private static final String KEY_SHOW_SERIES_SETTINGS_DIALOG = "KEY_SHOW_SERIES_SETTINGS_DIALOG_V2";
    private static final String KEY_SERIES_TILES_STYLE = "KEY_SERIES_TILES_STYLE";

    private static final String KEY_SERIES_GRID_ITEM_STYLE = "KEY_SERIES_GRID_ITEM_STYLE";

    /**
     * These two keys are only read by load as fallbacks for mShowDownloadedOnlyOn3G4G; save writes
     * only KEY_SHOW_DOWNLOADED_ONLY_ON_3G.
     */
    private static final String KEY_HIDE_BROADCAST_ON_MOBILE = "KEY_HIDE_BROADCAST_ON_MOBILE";
    private static final String KEY_SHOW_STREAMED_EPISODES_ON_3G = "KEY_SHOW_STREAMED_EPISODES_ON_3G";
    private static final String KEY_SHOW_DOWNLOADED_ONLY_ON_3G = "KEY_SHOW_DOWNLOADED_ONLY_ON_3G";

    private static final String KEY_ADS_ON = "KEY_ADS_ON";

    private boolean mShowLockcreenArt;
    private boolean mShowPlayedEpisodes;

    private int mSwipeActionLeft;
    private int mSwipeActionRight;

    private boolean mSwipeEpisodeEnabled;

    private int mTheme;

    private boolean mNotificationThemeDark;

    private int mSeriesTilesStyle;
    private boolean mShowSeriesSettingsDialog;
    private int mSeriesGridItemStyle;

    private boolean mShowDownloadedOnlyOn3G4G;

    /**
     * Custom theme, persisted as JSON under KEY_CUSTOM_THEME_JSON; when it is null, save passes
     * null to putString, which removes the key.
     */
    private Theme mCustomTheme;
    private boolean mAdsOn;

    private static String getSeriesTilesString(int seriesTilesStyle) {
        switch (seriesTilesStyle) {
            case SERIES_TILES_REGULAR:
                return "Regular";
            case SERIES_TILES_SMALL:
                return "Small";
            case SERIES_TILES_TINY:
                return "Tiny";
            default:
                return "unknown";
        }
    }

    private static String getSwipeActionString(int swipeAction) {
        switch (swipeAction) {
            case SWIPE_ACTION_NONE:
                return "None";
            case SWIPE_ACTION_MARK_PLAYED:
                return "Mark played";
            case SWIPE_ACTION_PLAY_LATER:
                return "Play later";
            default:
                return "unknown";
        }
    }

    private static String getThemeToString(int theme) {
        switch (theme) {
            case THEME_LIGHT:
                return "Light";
            case THEME_DARK:
                return "Dark";
            case THEME_AMOLED:
                return "Amoled";
            case THEME_GREEN:
                return "Green";
            case THEME_PURPLE:
                return "Purple";
            case THEME_MATERIAL_RED:
                return "Material red";
            default:
                return "unknown";
        }
    }

    /**
     * Turns on the given bits and keeps the others: a style of 6 plus SERIES_GRID_ITEM_TITLE (8)
     * gives 14. Adding a bit that is already set changes nothing.
     */
    public void addSeriesGridItemStyle(int option) {
        mSeriesGridItemStyle |= option;
    }

    public Theme getCustomTheme() {
        return mCustomTheme;
    }

    public int getSeriesTilesStyle() {
        return mSeriesTilesStyle;
    }

    public boolean getShowPlayedEpisodes() {
        return mShowPlayedEpisodes;
    }

    public int getSwipeActionLeft() {
        return mSwipeActionLeft;
    }

    public int getSwipeActionRight() {
        return mSwipeActionRight;
    }

    public boolean getSwipeEpisodeEnabled() {
        return mSwipeEpisodeEnabled;
    }

    public int getTheme() {
        return mTheme;
    }

    /**
     * True only when the episode-count bit is set, whatever the other bits are; style 7 gives
     * true, style 6 gives false.
     */
    public boolean hasSeriesGridItemStyleEpisodesCount() {
        if ((mSeriesGridItemStyle & SERIES_GRID_ITEM_EPISODE_COUNT) == SERIES_GRID_ITEM_EPISODE_COUNT) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasSeriesGridItemStyleMenu() {
        if ((mSeriesGridItemStyle & SERIES_GRID_ITEM_MENU) == SERIES_GRID_ITEM_MENU) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasSeriesGridItemStyleTime() {
        if ((mSeriesGridItemStyle & SERIES_GRID_ITEM_TIME) == SERIES_GRID_ITEM_TIME) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasSeriesGridItemStyleTitle() {
        if ((mSeriesGridItemStyle & SERIES_GRID_ITEM_TITLE) == SERIES_GRID_ITEM_TITLE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isAdsOn() {
        return mAdsOn;
    }

    public boolean isNotificationThemeDark() {
        return mNotificationThemeDark;
    }

    public boolean isShowDownloadedOnlyWhileOn3G4G() {
        return mShowDownloadedOnlyOn3G4G;
    }

    public boolean isShowLockcreenArt() {
        return mShowLockcreenArt;
    }

    public boolean isShowSeriesSettingsDialog() {
        return mShowSeriesSettingsDialog;
    }

    @Override
    public void load(SharedPreferences preferences) {
        // Every read has a default, so load works on empty preferences; some defaults use values
        // read earlier in this method, so the order of reads matters.
        mShowLockcreenArt = preferences.getBoolean(KEY_SHOW_LOCKSCREEN_ART, true);
        mShowPlayedEpisodes = preferences.getBoolean(PREF_SHOW_PLAYED_EPISODES, true);

        // Stream settings, falling back to the older keys when the newer ones are missing.
        boolean hideBroadcastOnMobile = preferences.getBoolean(KEY_HIDE_BROADCAST_ON_MOBILE, true);
        // With nothing stored, hideBroadcastOnMobile is true, showStreamedEpisodesOn3G copies it,
        // and the downloaded-only flag defaults to its negation, false. If only the oldest key is
        // stored as false, the chain gives downloaded-only true. A stored value for a newer key
        // overrides the older ones.
        boolean showStreamedEpisodesOn3G = preferences.getBoolean(KEY_SHOW_STREAMED_EPISODES_ON_3G, hideBroadcastOnMobile);
        mShowDownloadedOnlyOn3G4G = preferences.getBoolean(KEY_SHOW_DOWNLOADED_ONLY_ON_3G, !showStreamedEpisodesOn3G);

        mSwipeEpisodeEnabled = preferences.getBoolean(KEY_SWIPE_EPISODE_ENABLED, true);
        // The swipe defaults depend on mSwipeEpisodeEnabled, so it must be read first; if swiping
        // is stored as disabled and no actions are stored, both sides become SWIPE_ACTION_NONE.
        mSwipeActionLeft = preferences.getInt(KEY_SWIPE_ACTION_LEFT, mSwipeEpisodeEnabled ? SWIPE_ACTION_MARK_PLAYED : SWIPE_ACTION_NONE);
        mSwipeActionRight = preferences.getInt(KEY_SWIPE_ACTION_RIGHT, mSwipeEpisodeEnabled ? SWIPE_ACTION_PLAY_LATER : SWIPE_ACTION_NONE);

        mTheme = preferences.getInt(KEY_THEME, DEFAULT_THEME);
        mSeriesTilesStyle = preferences.getInt(KEY_SERIES_TILES_STYLE, SERIES_TILES_REGULAR);
        mShowSeriesSettingsDialog = preferences.getBoolean(KEY_SHOW_SERIES_SETTINGS_DIALOG, true);

        mNotificationThemeDark = preferences.getBoolean(KEY_NOTIFICATION_THEME_DARK, false);
        // A missing JSON string reaches Theme.fromJson as null.
        mCustomTheme = Theme.fromJson(preferences.getString(KEY_CUSTOM_THEME_JSON, null));
        mAdsOn = preferences.getBoolean(KEY_ADS_ON, false);

        // The old boolean key is read under its literal name and only shapes the default mask: if
        // it is true and no mask is stored, the style is 1 | 2 | 4 = 7, otherwise 2 | 4 = 6.
        boolean showSeriesGridEpisodesCount = preferences.getBoolean("PREF_SERIES_GRID_SHOW_EPISODES_COUNT", false);
        mSeriesGridItemStyle = preferences.getInt(KEY_SERIES_GRID_ITEM_STYLE, (showSeriesGridEpisodesCount ? SERIES_GRID_ITEM_EPISODE_COUNT : 0) | (SERIES_GRID_ITEM_MENU | SERIES_GRID_ITEM_TIME));
    }

    /**
     * Clears only the given bits: removing SERIES_GRID_ITEM_MENU (2) from 7 gives 7 & ~2 = 5.
     * Removing a bit that is not set changes nothing.
     */
    public void removeSeriesGridItemStyle(int option) {
        mSeriesGridItemStyle &= ~option;
    }

    @Override
    public void save(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(KEY_SHOW_LOCKSCREEN_ART, mShowLockcreenArt);
        editor.putBoolean(PREF_SHOW_PLAYED_EPISODES, mShowPlayedEpisodes);

        // Only the newest stream key is written, so once it has been saved the older fallback keys
        // no longer affect load.
        editor.putBoolean(KEY_SHOW_DOWNLOADED_ONLY_ON_3G, mShowDownloadedOnlyOn3G4G);

        editor.putBoolean(KEY_SWIPE_EPISODE_ENABLED, mSwipeEpisodeEnabled);
        editor.putInt(KEY_SWIPE_ACTION_LEFT, mSwipeActionLeft);
        editor.putInt(KEY_SWIPE_ACTION_RIGHT, mSwipeActionRight);

        editor.putInt(KEY_THEME, mTheme);
        editor.putInt(KEY_SERIES_TILES_STYLE, mSeriesTilesStyle);
        editor.putBoolean(KEY_SHOW_SERIES_SETTINGS_DIALOG, mShowSeriesSettingsDialog);

        editor.putBoolean(KEY_NOTIFICATION_THEME_DARK, mNotificationThemeDark);
        editor.putString(KEY_CUSTOM_THEME_JSON, mCustomTheme != null ? mCustomTheme.toJson() : null);
        editor.putBoolean(KEY_ADS_ON, mAdsOn);
        editor.putInt(KEY_SERIES_GRID_ITEM_STYLE, mSeriesGridItemStyle);

        // commit writes synchronously and its success result is ignored; none of the puts above
        // reach storage before this call.
        editor.commit();
    }

    public void setAdsOn(boolean adsOn) {
        mAdsOn = adsOn;
    }

    public void setCustomTheme(Theme theme) {
        mCustomTheme = theme;
    }

    public void setNotificationThemeDark(boolean notificationThemeDark) {
        mNotificationThemeDark = notificationThemeDark;
    }

    /**
     * Replaces the whole mask, unlike add and remove; pass a combination of the SERIES_GRID_ITEM
     * flags.
     */
    public void setSeriesGridItemStyles(int options) {
        mSeriesGridItemStyle = options;
    }

    public void setSeriesTilesStyle(int seriesTilesStyle) {
        mSeriesTilesStyle = seriesTilesStyle;
    }

    public void setShowDownloadedOnlyWhileOn3G4G(boolean showDownloadedOnlyOn3G4G) {
        mShowDownloadedOnlyOn3G4G = showDownloadedOnlyOn3G4G;
    }

    public void setShowLockcreenArt(boolean showLockcreenArt) {
        mShowLockcreenArt = showLockcreenArt;
    }

    public void setShowPlayedEpisodes(boolean playedEpisodes) {
        mShowPlayedEpisodes = playedEpisodes;
    }

    public void setShowSeriesSettingsDialog(boolean showSeriesSettingsDialog) {
        mShowSeriesSettingsDialog = showSeriesSettingsDialog;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        mSwipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        mSwipeActionRight = swipeActionRight;
    }

    /**
     * Stores only the flag; the swipe action fields keep their values, because load uses the flag
     * only to choose their defaults.
     */
    public void setSwipeEpisodeEnabled(boolean swipeActionEnabled) {
        mSwipeEpisodeEnabled = swipeActionEnabled;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    @Override
    public String toString() {
        // The grid item style and the custom theme are not part of this summary.
        StringBuilder ret = new StringBuilder();

        ret.append("Theme: ").append(getThemeToString(mTheme)).append("\n");
        ret.append("Show podcast art on lockscreens: ").append(SettingsHelper.booleanToOnOff(mShowLockcreenArt)).append("\n");
        ret.append("Show played episodes: ").append(SettingsHelper.booleanToOnOff(mShowPlayedEpisodes)).append("\n");
        ret.append("While on 3G/4G, show only downloaded episodes: ").append(SettingsHelper.booleanToOnOff(mShowDownloadedOnlyOn3G4G)).append("\n");
        ret.append("Enable episode swiping: ").append(SettingsHelper.booleanToOnOff(mSwipeEpisodeEnabled)).append("\n");
        ret.append("Swipe action left: ").append(getSwipeActionString(mSwipeActionLeft)).append("\n");
        ret.append("Swipe action right: ").append(getSwipeActionString(mSwipeActionRight)).append("\n");
        ret.append("Series tiles: ").append(getSeriesTilesString(mSeriesTilesStyle)).append("\n");
        ret.append("Show series settings dialog: ").append(SettingsHelper.booleanToOnOff(mShowSeriesSettingsDialog)).append("\n");
        ret.append("Notification theme dark: ").append(SettingsHelper.booleanToOnOff(mNotificationThemeDark)).append("\n");
        ret.append("Ads on: ").append(SettingsHelper.booleanToOnOff(mAdsOn)).append("\n");

        return ret.toString();
    }
}
