/*
 * Keeps five notification on/off preferences, read from SharedPreferences by load and written back
 * by save, with getters and setters in between and toString for a readable report. The
 * podcast-of-day flag has a derived default: when its own key is absent, it is on unless a stored
 * interval value is -1. The interval key is only read here, never written, so once save has stored
 * the flag, the flag's stored value decides and the interval no longer does.
 */
package fm.player.data.settings;

import android.content.SharedPreferences;

public class NotificationsSettings implements SettingsInterface {

    public static final String KEY_SHOW_WHATS_NEW = "KEY_SHOW_WHATS_NEW";
    private static final String KEY_PODCAST_OF_DAY_NOTIFICATIONS = "KEY_PODCAST_OF_DAY_NOTIFICATIONS";
    private static final String KEY_KEEP_PLAYBACK_CONTROL_NOTIFICATION = "KEY_KEEP_PLAYBACK_CONTROL_NOTIFICATION";
    private static final String KEY_NOTIFICATION_SHOW_MARK_AS_PLAYED = "KEY_NOTIFICATION_SHOW_MARK_AS_PLAYED";
    /**
     * The stored key string ends in V2 and differs from the constant name, so data saved under the
     * plain name is not read by this class.
     */
    private static final String KEY_NEW_EPISODES_NOTIFICATIONS_DEFAULT = "KEY_NEW_EPISODES_NOTIFICATIONS_DEFAULT_V2";
    private static final String KEY_NEW_EPISODES_NOTIFICATION_INTERVAL = "KEY_NEW_EPISODES_NOTIFICATION_INTERVAL";

    private boolean mShowWhatsNew;

    private boolean mPodcastOfDayNotifications;
    private boolean mKeepPlaybackControlNotification;
    private boolean mNotificationShowMarkAsPlayed;
    private boolean mNewEpisodesNotificationsDefault;

    @Override
    public void load(SharedPreferences sharedPreferences) {
        // one day in milliseconds; -1 means the interval is off
        long defaultPodcastOfDayInterval = 86400000L;
        long podcastOfDayInterval = sharedPreferences.getLong(KEY_NEW_EPISODES_NOTIFICATION_INTERVAL, defaultPodcastOfDayInterval);
        // Any stored interval other than -1, including the one-day default, counts as enabled.
        boolean podcastOfDayIntervalEnabled = podcastOfDayInterval != -1;
        // The interval only shapes this default: an interval of -1 with no stored flag yields
        // false, while a stored flag always overrides it.
        mPodcastOfDayNotifications = sharedPreferences.getBoolean(KEY_PODCAST_OF_DAY_NOTIFICATIONS, podcastOfDayIntervalEnabled);

        // Defaults are on for the playback control notification, What's New and the
        // new-subscription default, and off for mark as played.
        mKeepPlaybackControlNotification = sharedPreferences.getBoolean(KEY_KEEP_PLAYBACK_CONTROL_NOTIFICATION, true);
        mNotificationShowMarkAsPlayed = sharedPreferences.getBoolean(KEY_NOTIFICATION_SHOW_MARK_AS_PLAYED, false);
        mShowWhatsNew = sharedPreferences.getBoolean(KEY_SHOW_WHATS_NEW, true);
        mNewEpisodesNotificationsDefault = sharedPreferences.getBoolean(KEY_NEW_EPISODES_NOTIFICATIONS_DEFAULT, true);
    }

    @Override
    public void save(SharedPreferences sharedPreferences) {
        // Writes the five flags but not the interval, so the interval key keeps whatever value it
        // already had.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(KEY_PODCAST_OF_DAY_NOTIFICATIONS, mPodcastOfDayNotifications);
        editor.putBoolean(KEY_KEEP_PLAYBACK_CONTROL_NOTIFICATION, mKeepPlaybackControlNotification);
        editor.putBoolean(KEY_NOTIFICATION_SHOW_MARK_AS_PLAYED, mNotificationShowMarkAsPlayed);
        editor.putBoolean(KEY_SHOW_WHATS_NEW, mShowWhatsNew);
        editor.putBoolean(KEY_NEW_EPISODES_NOTIFICATIONS_DEFAULT, mNewEpisodesNotificationsDefault);

        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }

    public boolean isShowWhatsNew() {
        return mShowWhatsNew;
    }

    public void setShowWhatsNew(boolean showWhatsNew) {
        this.mShowWhatsNew = showWhatsNew;
    }

    public boolean isPodcastOfDayNotifications() {
        return mPodcastOfDayNotifications;
    }

    public void setPodcastOfDayNotifications(boolean newEpisodesNotifications) {
        this.mPodcastOfDayNotifications = newEpisodesNotifications;
    }

    public boolean isKeepPlaybackControlNotification() {
        return mKeepPlaybackControlNotification;
    }

    public void setKeepPlaybackControlNotification(boolean keepPlaybackControlNotification) {
        this.mKeepPlaybackControlNotification = keepPlaybackControlNotification;
    }

    public boolean isNotificationShowMarkAsPlayed() {
        return mNotificationShowMarkAsPlayed;
    }

    public void setNotificationShowMarkAsPlayed(boolean notificationShowMarkAsPlayed) {
        this.mNotificationShowMarkAsPlayed = notificationShowMarkAsPlayed;
    }

    public boolean getNewEpisodesNotificationsDefault() {
        return mNewEpisodesNotificationsDefault;
    }

    public void setNewEpisodesNotificationsDefault(boolean newEpisodesNotificationsDefault) {
        this.mNewEpisodesNotificationsDefault = newEpisodesNotificationsDefault;
    }

    @Override
    public String toString() {
        // Prints each flag through SettingsHelper.booleanToOnOff, one line per setting, in the
        // order the labels appear to users.
        StringBuilder result = new StringBuilder();

        result.append("Show What' New: " + SettingsHelper.booleanToOnOff(mShowWhatsNew) + "\n");
        result.append("Podcast of the day notification: " + SettingsHelper.booleanToOnOff(mPodcastOfDayNotifications) + "\n");
        result.append("Keep playback notification after leaving app: " + SettingsHelper.booleanToOnOff(mKeepPlaybackControlNotification) + "\n");
        result.append("Show mark as played in notification: " + SettingsHelper.booleanToOnOff(mNotificationShowMarkAsPlayed) + "\n");
        result.append("Turn notifications on for new subscriptions: " + SettingsHelper.booleanToOnOff(mNewEpisodesNotificationsDefault) + "\n");

        return result.toString();
    }
}
