/*
 * Shows or schedules notifications through NotificationsUtils according to the intent action,
 * handling one intent at a time on the worker thread. The factory methods only build intents, so
 * the caller decides how and when to deliver them.
 */
package fm.player.services;

import android.content.Context;
import android.content.Intent;

import fm.player.utils.Alog;
import fm.player.utils.NotificationsUtils;
import fm.player.utils.PrefUtils;

public class NotificationsService extends QueueIntentService {

    private static final String TAG = "NotificationsTestServic";

    private static final String ACTION_PODCAST_OF_THE_DAY = "ACTION_PODCAST_OF_THE_DAY";
    private static final String ACTION_REMIND_ONBOARDING = "ACTION_REMIND_ONBOARDING";
    private static final String ARG_INTERVAL = "ARG_INTERVAL";

    public NotificationsService() {
        super("NotificationsTestService");
    }

    public static Intent podcastOfTheDayIntent(Context context) {
        Intent intent = new Intent(context, NotificationsService.class);
        intent.setAction(ACTION_PODCAST_OF_THE_DAY);
        return intent;
    }

    public static Intent remindOnboardingIntent(Context context, long interval) {
        Intent intent = new Intent(context, NotificationsService.class);
        intent.setAction(ACTION_REMIND_ONBOARDING);
        intent.putExtra(ARG_INTERVAL, interval);
        return intent;
    }

    /**
     * Onboarding reminders pass the interval extra, which reads as 0 when absent. Podcast of the
     * day is shown only before onboarding is passed, but it is always rescheduled. Any other
     * intent, including null, takes the else branch, which sends every kind with the true flag and
     * an interval of 60 * 1000 = 60000.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_REMIND_ONBOARDING.equals(intent.getAction())) {
            Alog.v(TAG, "onHandleIntent: ACTION_REMIND_ONBOARDING");
            NotificationsUtils.remindCompleteOnboarding(this, false, intent.getLongExtra(ARG_INTERVAL, 0));
        }
        else if (intent != null && ACTION_PODCAST_OF_THE_DAY.equals(intent.getAction())) {
            Alog.addLogMessage(TAG, "ACTION_PODCAST_OF_THE_DAY, passed onboarding: " + PrefUtils.isPassedOnboard(this));
            if (!PrefUtils.isPassedOnboard(this)) {
                NotificationsUtils.podcastOfDayNotification(this, false);
            }
            NotificationsUtils.schedulePodcastOfTheDayNotification(this);
        }
        else {
            Alog.addLogMessage(TAG, "NotificationsTest started");
            NotificationsUtils.newEpisodeNotifications(this, true);
            NotificationsUtils.podcastOfDayNotification(this, true);
            NotificationsUtils.remindCompleteOnboarding(this, true,  60 * 1000);
        }

        // wait a second before the service is stopped
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
