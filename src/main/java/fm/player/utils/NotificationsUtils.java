/*
 * Builds and posts new-episode, podcast-of-the-day and onboarding-reminder notifications, and
 * schedules the repeating alarms that start those runs. Candidate episodes come from
 * content-provider queries or from a catalogue API call. Each chosen episode goes through
 * postNewEpisodeNotification. That method builds a notification to match the theme, posts it with
 * the episode id as tag, and on API 19+ also tries a Samsung rich notification. A single
 * shared-preference timestamp gates podcast of the day: another success can follow only after 18
 * hours, unless forced. The public entry points query, fetch images and sleep for one second on
 * the calling thread.
 */
package fm.player.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.richnotification.a.a_2;
import com.samsung.android.sdk.richnotification.b.b;
import com.samsung.android.sdk.richnotification.b.c;
import com.samsung.android.sdk.richnotification.d;
import com.samsung.android.sdk.richnotification.e;
import com.samsung.android.sdk.richnotification.f;
import com.samsung.android.sdk.richnotification.g;
import com.squareup.phrase.Phrase;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.analytics.FA;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.common.LanguagesHelper;
import fm.player.common.LocaleHelper;
import fm.player.data.api.PlayerFmApi;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.io.models.Channel;
import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.onboarding.EpisodesScore;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.services.MarkPlayedUnplayedIntentService;
import fm.player.services.NotificationsService;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.UiState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Every member is static; the only lasting state is in shared preferences, Settings and the alarm
 * manager.
 */
public class NotificationsUtils {
    private static final String TAG = NotificationsUtils.class.getSimpleName();

    /**
     * All new-episode notifications share this id, and NotificationManagerCompat tells them apart
     * by the episode id passed as tag. Each episode therefore gets its own notification, and
     * removeNewEpisodeNotification can cancel one by that tag.
     */
    public static final int NEW_EPISODES_NOTIFICATION_ID = 0;
    /**
     * Posted with a null tag, so a later reminder replaces an earlier one rather than adding a
     * second.
     */
    public static final int COMPLETE_ONBOARDING_NOTIFICATION_ID = 1;

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, and INTERVAL_1_DAY is 86,400,000 ms; both fit easily before
     * being widened to long.
     */
    public static final long INTERVAL_1_HOUR = 1000 * 60 * 60;
    public static final long INTERVAL_1_DAY = 24 * INTERVAL_1_HOUR;

    /**
     * Routes messages to Alog under this class's tag, so the podcast-of-the-day and
     * rich-notification steps appear in the saved log.
     */
    private static void addLogMessage(String message) {
        Alog.addLogMessage(TAG, message);
    }

    /**
     * The reminder opens MainActivity with FROM_ONBOARDING_NOTIFICATION set to true, and
     * auto-cancel removes it once tapped.
     */
    private static Notification createCompleteOnboardingReminderNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Resources res = context.getResources();

        builder.setContentTitle(res.getString(R.string.app_name));
        builder.setContentText(res.getString(R.string.complete_onboarding_notification_description));

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

        builder.setSmallIcon(R.drawable.app_icon_notification_logo_new);

        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("FROM_ONBOARDING_NOTIFICATION", true);

        // Request code 0 with flags 0 reuses any matching existing PendingIntent unchanged; since
        // the only extra is a constant, reuse gives the same result.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                0
        );

        builder.setContentIntent(resultPendingIntent);

        builder.setAutoCancel(true);

        return builder.build();

    }

    /**
     * Convenience overload that passes isFromUi as true, so the detail screen always receives the
     * channels URI.
     */
    private static Notification createNewEpisodeNotification(Context context, String series_title, String series_id, String series_image_url,
                                                            String series_image_url_base, String series_image_sufix, String episode_id,
                                                            String episode_title, String episode_description, boolean isPodcastOfDay) {
        return createNewEpisodeNotification(context, series_title, series_id, series_image_url, series_image_url_base, series_image_sufix,
                episode_id, episode_title, episode_description, isPodcastOfDay, true);
    }

    /**
     * Builds the notification for one episode. It picks the title and text, wires the tap and
     * action PendingIntents, and loads a cover bitmap. It then lays the notification out one of
     * three ways, chosen by theme, the dark-notification setting and API level. Every path ends
     * with FLAG_AUTO_CANCEL set.
     */
    private static Notification createNewEpisodeNotification(Context context, String series_title, String series_id, String series_image_url,
                                                            String series_image_url_base, String series_image_sufix, String episode_id,
                                                            String episode_title, String episode_description, boolean isPodcastOfDay,
                                                            boolean isFromUi) {
        String title = episode_title;
        // By default the series title fills the episode_title placeholder of the description
        // resource, and the title stays the episode title.
        String description = Phrase.from(context, R.string.new_episodes_notification_description)
                .put("episode_title", series_title)
                .format().toString();

        // Podcast of the day uses a fixed title and a text such as "Pilot • My Show", episode
        // first and series second.
        if (isPodcastOfDay) {
            title = context.getString(R.string.notification_podcast_of_day_title);
            description = episode_title + " • " + series_title;
        }

        Uri channelsUri = null;
        // channelsUri stays null only for podcast-of-the-day posts made with isFromUi false, which
        // are the discover and catalogue paths. Every other call hands the channels URI to the
        // detail screen.
        if ((!isPodcastOfDay || isFromUi)) {
            channelsUri = ApiContract.Channels.getChannelsUri();
        }

        Intent resultIntent = EpisodeDetailActivity.createIntent(context,
                ApiContract.Episodes.getEpisodeUri(episode_id), channelsUri, null);

        // Tags the tap as coming from a new-episode notification; podcast-of-the-day taps carry
        // the same value.
        resultIntent.putExtra("EXTRAS_INTENT_SOURCE", "VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION");

        // The request code comes from the episode id, so each episode gets a distinct
        // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would rewrite the extras of
        // another episode's pending tap intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                NumberUtils.intValueOf(episode_id),
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );


        // The cover is looked up in this order: disk cache keyed by image base plus series id,
        // then a remote fetch, then the bundled widget_new drawable.
        Bitmap bitmap = ImageFetcher.getInstance(context).getBitmapFromDiskCache(
                ImageFetcher.createCacheKeyName(series_image_url_base, series_id));
        if (bitmap == null) {
            bitmap = IOHelper.getRemoteImage(context, series_image_url, series_image_url_base, series_image_sufix);
        }

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_new);
        }

        // decodeResource can still return null, hence the guard. A non-null bitmap goes to
        // scaleBitmapToSquareShape with the notification_image_size dimension in pixels.
        if (bitmap != null) {
            int imageW = context.getResources().getDimensionPixelSize(R.dimen.notification_image_size);

            bitmap = IOHelper.scaleBitmapToSquareShape(bitmap, imageW);
        }

        Notification notification;

        //play action
        PendingIntent playIntent = PlaybackHelper.getPlayPendingIntent(context, episode_id,
                "New episode notification view", "Everything", "VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION");

        //add to playlist action
        PendingIntent playLaterIntent = PlaylistsHelper.getPlayLaterNewEpisodeNotificationPendingIntent(context, episode_id,
                "Notification", "VALUE_INTENT_SOURCE_NEW_EPISODES_NOTIFICATION", series_id);

        //mark as played action
        PendingIntent markPlayedUnplayedIntent = PendingIntent.getService(
                context.getApplicationContext(),
                NumberUtils.intValueOf(episode_id),
                MarkPlayedUnplayedIntentService.newIntentMarkAsPlayed(context, episode_id, series_id),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Read once here and reused by every layout branch below to decide whether play later is
        // shown.
        boolean isLoggedIn = Settings.getInstance(context).isLoggedIn();
        // Themes outside the light set named below fall to the final else branch, which builds
        // custom RemoteViews.
        int mTheme = Settings.getInstance(context).display().getTheme();

        // themes 1, 4, 5, 6 and the custom theme (7) with a light notification panel use the standard notification
        if (mTheme == 1
                || mTheme == 4
                || mTheme == 5
                || mTheme == 6
                || (mTheme == 7 && !Settings.getInstance(context).isNotificationThemeDark())) {


            // API 16+ uses the system layout with expandable text and action buttons. Older
            // versions get a RemoteViews layout with its own play and play-later buttons instead
            // of actions.
            if (Build.VERSION.SDK_INT >= 16) {
                // Use NotificationCompat.Builder to set up our notification.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                builder.setContentIntent(resultPendingIntent);
                builder.setColor(context.getResources().getColor(R.color.app_icon_color));
                builder.setSmallIcon(R.drawable.app_icon_notification_logo_new);
                builder.setLargeIcon(bitmap);
                // BigTextStyle repeats the description so the full text shows when the
                // notification is expanded.
                builder.setContentTitle(title).setContentText(description).setStyle(new NotificationCompat.BigTextStyle().bigText(description));

                builder.setVisibility(Notification.VISIBILITY_PUBLIC);

                //actions
                builder.addAction(R.drawable.ic_notification_play_white, context.getResources().getString(R.string.new_episodes_notification_play), playIntent);

                // Play is always added, play later needs a logged-in user, and mark played follows
                // the notification setting, so one to three buttons appear.
                if (isLoggedIn) {
                    builder.addAction(R.drawable.ic_action_play_later, context.getResources().getString(R.string.new_episodes_notification_play_later), playLaterIntent);
                }

                if (Settings.getInstance(context).notifications().isNotificationShowMarkAsPlayed())
                    builder.addAction(R.drawable.ic_action_played, context.getResources().getString(R.string.context_episode_mark_played), markPlayedUnplayedIntent);

                notification = builder.build();
            } else {
                // The pre-16 light layout has play and play-later buttons only, with no
                // mark-played button and no expanded view.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                //old remote views
                builder.setContentIntent(resultPendingIntent);
                builder.setSmallIcon(R.drawable.app_icon_notification_logo_new);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);

                RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_new_episodes);

                notificationView.setTextViewText(R.id.title, title);
                notificationView.setTextViewText(R.id.description, description);

                notificationView.setOnClickPendingIntent(R.id.play, playIntent);
                notificationView.setOnClickPendingIntent(R.id.play_later, playLaterIntent);

                // The play-later click is wired either way; logged-out users simply do not see the
                // button.
                if (!isLoggedIn) {
                    notificationView.setViewVisibility(R.id.play_later, View.GONE);
                }

                notificationView.setImageViewBitmap(R.id.cover, bitmap);

                // setOnlyAlertOnce keeps a re-post under the same tag and id from alerting again.
                builder.setOnlyAlertOnce(true);
                builder.setWhen(0L);
                builder.setContent(notificationView);

                notification = builder.build();

            }
        } else {

            // layoutId defaults to the light layout, and expandedLayoutId -1 means no expanded
            // view. Both change only when the dark-notification setting is on and the theme is 2,
            // 3 or 7. Example: theme 3 with the setting on, on API 21, gives
            // notification_new_episodes_amoled plus notification_new_episodes_expanded_amoled.
            int layoutId = R.layout.notification_new_episodes;
            int expandedLayoutId = -1;

            // With the setting off, or for any theme other than 2, 3 and 7, the default collapsed
            // layout is kept and no expanded layout is built.
            if (Settings.getInstance(context).isNotificationThemeDark()) {
                switch (mTheme) {
                    case 2: {
                        // Each dark case falls back to a legacy collapsed layout below API 16; the
                        // expanded layout is attached only on 16+ further down.
                        if (Build.VERSION.SDK_INT >= 16) {
                            layoutId = R.layout.notification_new_episodes_dark;
                        } else {
                            layoutId = R.layout.notification_new_episodes_dark_legacy;
                        }

                        expandedLayoutId = R.layout.notification_new_episodes_expanded_dark;
                        break;
                    }

                    case 3: {
                        if (Build.VERSION.SDK_INT >= 16) {
                            layoutId = R.layout.notification_new_episodes_amoled;
                        } else {
                            layoutId = R.layout.notification_new_episodes_amoled_legacy;
                        }

                        expandedLayoutId = R.layout.notification_new_episodes_expanded_amoled;
                        break;
                    }

                    case 7: {
                        // custom theme: pick the layout by the theme background
                        boolean isDark = ActiveTheme.getBackgroundColor(context) == Color.BLACK;

                        // If background is black use amoled theme on notification
                        if (isDark) {
                            if (Build.VERSION.SDK_INT >= 16) {
                                layoutId = R.layout.notification_new_episodes_amoled;
                            } else {
                                layoutId = R.layout.notification_new_episodes_amoled_legacy;
                            }

                            expandedLayoutId = R.layout.notification_new_episodes_expanded_amoled;
                        } else {
                            if (Build.VERSION.SDK_INT >= 16) {
                                layoutId = R.layout.notification_new_episodes_dark;
                            } else {
                                layoutId = R.layout.notification_new_episodes_dark_legacy;
                            }

                            expandedLayoutId = R.layout.notification_new_episodes_expanded_dark;
                        }
                        break;
                    }

                }
            }


            // Use NotificationCompat.Builder to set up our notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            builder.setContentIntent(resultPendingIntent);
            builder.setColor(context.getResources().getColor(R.color.app_icon_color));
            builder.setSmallIcon(R.drawable.app_icon_notification_logo_new);

            builder.setVisibility(Notification.VISIBILITY_PUBLIC);

            // The collapsed view always shows title, text, cover, play and play later; mark played
            // exists only in the expanded view.
            RemoteViews notificationSmallLayout = new RemoteViews(context.getPackageName(), layoutId);

            //populate the remote views
            notificationSmallLayout.setTextViewText(R.id.title, title);
            notificationSmallLayout.setTextViewText(R.id.description, description);
            notificationSmallLayout.setOnClickPendingIntent(R.id.play, playIntent);
            notificationSmallLayout.setOnClickPendingIntent(R.id.play_later, playLaterIntent);

            if (!isLoggedIn) {
                notificationSmallLayout.setViewVisibility(R.id.play_later, View.GONE);
            }

            // Stays null when expandedLayoutId is -1, and bigContentView is then set to null
            // below.
            RemoteViews notificationExpandedLayout = null;
            if (expandedLayoutId != -1) {
                notificationExpandedLayout = new RemoteViews(context.getPackageName(), expandedLayoutId);

                //populate the remote views
                notificationExpandedLayout.setImageViewBitmap(R.id.cover, bitmap);
                notificationExpandedLayout.setTextViewText(R.id.title, title);
                notificationExpandedLayout.setTextViewText(R.id.description, description);
                notificationExpandedLayout.setOnClickPendingIntent(R.id.play, playIntent);
                notificationExpandedLayout.setOnClickPendingIntent(R.id.play_later, playLaterIntent);
                // Unlike the collapsed view, the expanded one carries the mark-played button and
                // text labels for all three buttons.
                notificationExpandedLayout.setOnClickPendingIntent(R.id.mark_played, markPlayedUnplayedIntent);

                notificationExpandedLayout.setTextViewText(R.id.play_text, context.getString(R.string.new_episodes_notification_play));

                notificationExpandedLayout.setTextViewText(R.id.play_later_text, context.getString(R.string.new_episodes_notification_play_later));

                notificationExpandedLayout.setTextViewText(R.id.marked_played_text, context.getString(R.string.context_episode_mark_played));

                if (!isLoggedIn) {
                    notificationExpandedLayout.setViewVisibility(R.id.play_later, View.GONE);
                }

                // Mark played is wired first and then hidden if the user turned it off in the
                // notification settings.
                if (!Settings.getInstance(context).notifications().isNotificationShowMarkAsPlayed()) {
                    notificationExpandedLayout.setViewVisibility(R.id.mark_played, View.GONE);
                }
            }

            notificationSmallLayout.setImageViewBitmap(R.id.cover, bitmap);

            builder.setOnlyAlertOnce(true);
            builder.setWhen(0L);
            builder.setContent(notificationSmallLayout);

            notification = builder.build();
            // bigContentView is assigned after build and only on API 16+, so older versions show
            // the collapsed view alone.
            if (Build.VERSION.SDK_INT >= 16) {
                notification.bigContentView = notificationExpandedLayout;
            }

        }

        // auto hide notification on click
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }


    /**
     * Fills an object of type f, the value postSamsungRichNotification sends, from one episode's
     * data. It adds the fixed header and footer texts, the launcher icon, two templates built from
     * the series cover, and the play and play-later actions. The cover goes through the same
     * cache, remote and bundled fallback as the standard notification, but it is not scaled.
     */
    private static f createNewSamsungRichNotification(Context context, String series_title, String series_id, String series_image_url,
                                                        String series_image_url_base, String series_image_sufix, String episode_id,
                                                        String episode_title, String episode_description) {
        // A null description becomes empty so Html.fromHtml always gets a string; the HTML is
        // reduced to plain text for the secondary template.
        if(episode_description == null){
            episode_description = "";
        }
        String description = Html.fromHtml(episode_description).toString();
        // The header is fixed English text, for example "New episode Pilot", not a string
        // resource.
        String headerText = "New episode "+episode_title;
        String footerText = "Podcast App";

        Bitmap bitmap = ImageFetcher.getInstance(context).getBitmapFromDiskCache(
                ImageFetcher.createCacheKeyName(series_image_url_base, series_id));
        if (bitmap == null) {
            bitmap = IOHelper.getRemoteImage(context, series_image_url, series_image_url_base, series_image_sufix);
        }

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_new);
        }

        f notification = new f(context);
        notification.i_2 = episode_title;
        notification.g = footerText;
        notification.h = headerText;

        e imageData = new e(context, "app_icon",BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

        notification.j = imageData;

        // Both templates are passed with notification.k to f.c.a, the header template first and
        // the secondary template second.
        b template = getSrnLargeHeaderTemplate(context, bitmap);
        f.c.a(notification.k, template);


        c secondaryTemplate = getSmallSecondaryTemplate(context, episode_title, series_title, description, bitmap);
        f.c.a(notification.k, secondaryTemplate);


        ArrayList<d> actions = getActions(context, episode_id, series_id);
        if (actions == null) {

            throw new NullPointerException("actions is null.");
        }
        // The list in notification.d is created only when absent and is then extended with the
        // actions, never replaced.
        if (notification.d == null) {

            notification.d = new ArrayList<d>();
        }
        notification.d.addAll(actions);

        f.a_2 alertType = f.a_2.SILENCE;
        f.b popupType = Enum.valueOf(f.b.class, "NORMAL"); // the field f.b hides the type in an expression
        if (alertType == null) {

            throw new NullPointerException("alertType is null,");
        }
        if (popupType == null) {

            throw new NullPointerException("popupType is null,");
        }
        notification.e = alertType;
        notification.f_3 = popupType;

        notification.b = 0;

        return notification;
    }

    /**
     * Returns exactly two actions, play then play later. Each has a resource label, given both to
     * the constructor and to field b, an icon image, and an intent wrapped by d.b.a.
     */
    private static ArrayList<d> getActions(Context context, String episode_id, String series_id){
        ArrayList<d> actions = new ArrayList<d>();

        String text1 = context.getResources().getString(R.string.srn_action_play);
        a_2 action1 = new a_2(text1);
        action1.c = new com.samsung.android.sdk.richnotification.e(context, "play_icon",
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_srn_play));
        action1.b = text1;
        // The play intent carries "Samsung rich notification" as its source label for
        // PlaybackHelper.
        action1.a = d.b.a(PlaybackHelper.getPlayIntent(context, episode_id, "Samsung rich notification", null));
        actions.add(action1);

        String text2 = context.getResources().getString(R.string.srn_action_play_later);
        a_2 action2 = new a_2(text2);
        action2.c = new com.samsung.android.sdk.richnotification.e(context, "play_later_icon",
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_srn_play_later));
        action2.b = text2;
        // Play later targets the user's play-later channel id from Settings and is offered without
        // a login check. The standard notification, by contrast, shows play later only to
        // logged-in users.
        action2.a = d.b.a(PlaylistsHelper.getAddToPlaylistIntent(context, episode_id, "Samsung rich notification", series_id,
                        Settings.getInstance(context).getUserPlayLaterChannelId()));
        actions.add(action2);

        return actions;
    }

    /**
     * Stores the episode title, series title and plain-text description in fields b, c and d, and
     * the cover, wrapped under the name "series_image", in field a.
     */
    private static c getSmallSecondaryTemplate(Context context, String httpTitle, String httpSubTitle, String httpText, Bitmap mBitmap){
        com.samsung.android.sdk.richnotification.b.d SmallSecondaryTemplate = new com.samsung.android.sdk.richnotification.b.d();
        SmallSecondaryTemplate.b = httpTitle;
        SmallSecondaryTemplate.c = httpSubTitle;
        SmallSecondaryTemplate.d = httpText;
        SmallSecondaryTemplate.a = new e(context, "series_image", mBitmap);
        return SmallSecondaryTemplate;
    }

    /**
     * Wraps the cover under "series_image" and, when that wrapper is non-null, passes it to b.e.a
     * with JPEG as the compress format.
     */
    private static b getSrnLargeHeaderTemplate(Context context, Bitmap mBitmap){
        b srnLargeHeaderTemplate = new com.samsung.android.sdk.richnotification.b.a_2();

        srnLargeHeaderTemplate.a = new com.samsung.android.sdk.richnotification.e(context, "series_image", mBitmap);

        if (srnLargeHeaderTemplate.a != null)
        {

            com.samsung.android.sdk.richnotification.b.e.a(srnLargeHeaderTemplate.a, Bitmap.CompressFormat.JPEG);
        }

        return srnLargeHeaderTemplate;
    }


    /**
     * Limits the run to episodes flagged new since the last update.
     */
    public static void newEpisodeNotifications(Context context) {
        newEpisodeNotifications(context, false);
    }

    /**
     * Posts one notification per custom-subscription series that has notifications enabled, using
     * the first row the cursor returns for that series. The query has no sort order, so the
     * provider's row order decides which episode is used. With ignoreLastUpdateCheck the
     * new-since-last-update filter is dropped, and every episode of those series is a candidate.
     */
    public static void newEpisodeNotifications(Context context, boolean ignoreLastUpdateCheck) {
        Cursor cursor = null;
        cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesUri(),
                new String[]{
                        "episode_id",
                        "episode_title",
                        "episode_description",
                        "series_title",
                        "series.series_id",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                        "series_average_interval"},
                "channel_is_custom_subscription=? AND new_since_last_update=? AND series_settings_notifications_enabled=?", new String[]{"1", "1", "1"}, null);

        // The first query is closed and replaced, so with the flag set only the wider query's rows
        // are walked.
        if (ignoreLastUpdateCheck) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = context.getContentResolver().query(
                    ApiContract.Episodes.getEpisodesUri(),
                    new String[]{
                            "episode_id",
                            "episode_title",
                            "episode_description",
                            "series_title",
                            "series.series_id",
                            "series_image_url",
                            "series_image_url_base",
                            "series_image_sufix",
                            "series_average_interval"},
                    "channel_is_custom_subscription=? AND series_settings_notifications_enabled=?", new String[]{"1", "1"}, null);
        }

        ArrayList<String> displayedNotificationSeriesIds = new ArrayList<>();
        ArrayList<String> displayedNotificationEpisodeTitles = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            Alog.v(TAG, "NEW_SINCE_LAST_UPDATE count: " + cursor.getCount());
            while (!cursor.isAfterLast()) {
                // The projection asks for series.series_id, but the value is read back under the
                // bare column name series_id.
                String series_id = cursor.getString(cursor.getColumnIndex("series_id"));
                String series_title = cursor.getString(cursor.getColumnIndex("series_title"));
                String series_image_url = cursor.getString(cursor.getColumnIndex("series_image_url"));
                String series_image_url_base = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
                String series_image_sufix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));
                String episode_id = cursor.getString(cursor.getColumnIndex("episode_id"));
                String episode_title = cursor.getString(cursor.getColumnIndex("episode_title"));
                String episode_description = cursor.getString(cursor.getColumnIndex("episode_description"));
                Alog.v(TAG, "notification candidate series: " + series_title + " episode: " + episode_title);

                //avoid duplicate notifications for the same series
                if (!displayedNotificationSeriesIds.contains(series_id)) {
                    displayedNotificationSeriesIds.add(series_id);
                    displayedNotificationEpisodeTitles.add(episode_title);

                    addLogMessage("displaying notification series: " + series_title + " episode: " + episode_title);

                    //then post new notification
                    postNewEpisodeNotification(context, series_title, series_id, series_image_url,
                            series_image_url_base, series_image_sufix, episode_id, episode_title, episode_description, false);
                }
                cursor.moveToNext();
            }
        } else {
            addLogMessage("no new episodes");
        }

        if (cursor != null) {
            cursor.close();
        }

        // After posting, the thread sleeps one second. An interrupt is only printed, and throwing
        // InterruptedException has already cleared the interrupted status.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * @param force If true, ignores the time of the last notification and always also tries the catalogue.
     */
    public static void podcastOfDayNotification(Context context, boolean force) {
        // 0.75 of a day is 64,800,000 ms, or 18 hours. It is both the minimum gap between
        // successes and how far back an episode's publish time may be.
        final long PODCAST_OF_THE_DAY_INTERVAL = (long)(INTERVAL_1_DAY * 0.75);

        // The timestamp is written only when some path reports success below. It reads 0 when
        // nothing was stored, so the first run passes the gap check.
        long lastNotificationTime = App.getSharedPreferences(context).getLong("PREF_LAST_NEW_EPISODES_NOTIFICATION_TIME", 0);
        // Forcing zeroes the time so the gap check passes, but a disabled podcast-of-the-day
        // setting still ends the run.
        if (force) {
            lastNotificationTime = 0;
        }

        boolean canDisplayPodcastOfTheDay = false;

        if (Settings.getInstance(context).notifications().isPodcastOfDayNotifications()) {
            canDisplayPodcastOfTheDay = (System.currentTimeMillis() - lastNotificationTime) > PODCAST_OF_THE_DAY_INTERVAL;
        }

        addLogMessage("podcastOfDayNotification interval from last notification passed " + canDisplayPodcastOfTheDay +
                " playback has episode: " + (PlaybackService.getPlayingEpisode() != null) +
                " isActivityVisible: " + UiState.isUiVisible());

        if (!canDisplayPodcastOfTheDay) {
            return;
        }

        addLogMessage("Can display new episodes notification");

        // Example: at now = 100,000,000 ms the cutoff is 35,200,000, so only episodes published
        // after that count.
        final long timeStamp = System.currentTimeMillis() - PODCAST_OF_THE_DAY_INTERVAL;

        // show podcast of the day from subscriptions published in the last 18 hours
        boolean result = podcastOfTheDayNotificationFromSubscriptions(context, timeStamp);

        // show podcast of the day from selections published in the last 18 hours (only after experiments start)
        if (!result && ABTesting.isUserAfterExperimentsStarted(context)) {
            boolean resultDiscover = podcastOfTheDayNotificationFromDiscover(context, timeStamp);
            // result is false on this path, so it simply takes the discover outcome.
            result = result || resultDiscover;
        }

        // fall back to the catalogue when nothing was found or when forced
        if (!result || force) {
            // With force, the catalogue is asked even after an earlier success and its outcome
            // replaces result. The timestamp is then stored only if the catalogue posts.
            result = podcastOfTheDayFromApi(context);
        }

        if (result) {
            App.getSharedPreferences(context).edit()
                    .putLong("PREF_LAST_NEW_EPISODES_NOTIFICATION_TIME", System.currentTimeMillis()).commit();
        }

        // The same one-second sleep as the other entry points, taken on every path that gets past
        // the gap check.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catalogue fallback that runs only on Wi-Fi. It requests featured episodes with an episode
     * limit of 20, scores them, and posts the best one as podcast of the day with isFromUi false.
     * It returns false when not on Wi-Fi, when the call gives no channel or no episode list, or
     * when the list is empty.
     */
    private static boolean podcastOfTheDayFromApi(Context context) {
        addLogMessage("podcast of the day from catalogue ");

        if (!DeviceAndNetworkUtils.isOnWIFI(context)) {
            return false;
        }

        PlayerFmApi api = new PlayerFmApiImpl(context);
        String url = "https://podcasts.example/" + LocaleHelper.getLanguage() + "/featured/topics.json?episode_detail=full&episode_limit=20&redirect=false";

        // The language code is already in the path; the replace changes only a "/en/" segment, and
        // only when the current language is supported.
        if (LanguagesHelper.isCurrentLanguageSupported()) {
            String systemLanguage = LocaleHelper.getLanguage();
            url = url.replaceFirst("/" + "en" + "/", "/" + systemLanguage + "/");
        }

        Channel catalogueEpisodes = api.getCatalogueEpisodes(url, "popular", 0);
        if (catalogueEpisodes != null && catalogueEpisodes.episodes != null) {

            // score episodes so the best one comes first
            for (Episode episode : catalogueEpisodes.episodes) {
                // Scores are set on each episode in place; the sort below reads episode.score.
                episode.calculate(context);

                EpisodesScore.assignEpisodeScore(episode);
            }

            Collections.sort(catalogueEpisodes.episodes, new Comparator<Episode>() {
                @Override
                public int compare(Episode lhs, Episode rhs) {
                    // Comparing rhs with lhs sorts by score in descending order. For example,
                    // scores 3, 7 and 5 become 7, 5 and 3, and the episode scored 7 is posted.
                    return Integer.valueOf(rhs.score).compareTo(lhs.score);
                }
            });

            if (catalogueEpisodes.episodes.size() > 0) {
                Episode e = catalogueEpisodes.episodes.get(0);
                addLogMessage("displaying podcast of the day notification from catalogue. Episode: " + e.toString());

                postNewEpisodeNotification(context, e.series.title, e.series.id, e.series.imageURL(),
                        e.series.imageUrlBase(), e.series.imageUrlSuffix(), e.id,
                        e.title, e.description, true, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Picks one recent unplayed episode at random from the selection whose channel id is -6,
     * weighting each row by the natural log of its duration. It posts that episode as podcast of
     * the day with isFromUi false. An episode counts as unplayed when play_played is 0, or when it
     * has no play record and either its series has no played-until mark or it was published after
     * that mark. Returns false only when the query yields no row.
     */
    private static boolean podcastOfTheDayNotificationFromDiscover(Context context, long timeStamp) {
        Cursor cursor = context.getContentResolver().query(ApiContract.Selections.getSelectionsEpisodesSeriesUri(),
                new String[]{
                        "episode_id",
                        "episode_title",
                        "episode_description",
                        "series_title",
                        "series.series_id",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                        "series_average_interval",
                        "episode_duration"
                },
                // where: podcast of the day selection, recent and unplayed
                "selections.selections_channel_id=? AND episode_published_at >? AND  ( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )",
                new String[]{
                        "-6",
                        String.valueOf(timeStamp)

                },
                null // sort order
        );

        boolean result = false;
        if (cursor != null && cursor.moveToFirst()) {

            // calculate total weight
            double totalWeight = 0;

            while (!cursor.isAfterLast()) {
                String episodeDurationString = cursor.getString(cursor.getColumnIndex("episode_duration"));

                // get weight by log
                if (!TextUtils.isEmpty(episodeDurationString)) {
                    // A row with an empty duration adds weight 0 and is stepped over by the walk
                    // below. The one exception is the first row, which is chosen when random is 0.
                    totalWeight += Math.log(Double.valueOf(episodeDurationString));
                }

                cursor.moveToNext();
            }

            // Math.random lies in [0, 1), so random lies in [0, totalWeight).
            double random = totalWeight * Math.random();

            // locate episode with random weight
            if (cursor.moveToFirst()) {
                // Walks the rows subtracting each weight and stops on the row that brings random
                // to 0 or below, so each row's chance is its share of the total. Example:
                // durations of about 7.39 and 20.09 give weights 2 and 3, total 5. A random of 2.5
                // leaves 0.5 after the first row and -2.5 after the second, which is picked; the
                // odds are 2/5 and 3/5.
                while (!cursor.isAfterLast() && random > 0) {
                    String episodeDurationString = cursor.getString(cursor.getColumnIndex("episode_duration"));

                    // by log
                    if (!TextUtils.isEmpty(episodeDurationString)) {
                        random -= Math.log(Double.valueOf(episodeDurationString));
                    }

                    if (random > 0) {
                        cursor.moveToNext();
                    }
                }
            }


            // The chosen row is read and the cursor closed before posting. It is set to null so
            // the close at the end is skipped.
            String series_id = cursor.getString(cursor.getColumnIndex("series_id"));
            String series_title = cursor.getString(cursor.getColumnIndex("series_title"));
            String series_image_url = cursor.getString(cursor.getColumnIndex("series_image_url"));
            String series_image_url_base = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
            String series_image_sufix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));
            String episode_id = cursor.getString(cursor.getColumnIndex("episode_id"));
            String episode_title = cursor.getString(cursor.getColumnIndex("episode_title"));
            String episode_description = cursor.getString(cursor.getColumnIndex("episode_description"));
            cursor.close();
            cursor = null;

            addLogMessage("displaying podcast of the day notification from discover");
            postNewEpisodeNotification(context, series_title, series_id, series_image_url,
                    series_image_url_base, series_image_sufix, episode_id, episode_title,
                    episode_description, true,false);
            result = true;

        } else {
            addLogMessage("no new discover episodes for podcast of the day");
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Uses the same weighted pick as the discover path, over recent unplayed episodes from custom
     * subscriptions, with weight ln(series_average_interval). A series with a longer average
     * interval gets a larger weight, so its episodes are picked more often. Posts with isFromUi
     * left at true.
     */
    private static boolean podcastOfTheDayNotificationFromSubscriptions(Context context, long timeStamp) {
        boolean result = false;
        Cursor cursor = context.getContentResolver().query(
                ApiContract.Episodes.getEpisodesUri(),
                new String[]{
                        "episode_id",
                        "episode_title",
                        "episode_description",
                        "series_title",
                        "series.series_id",
                        "series_image_url",
                        "series_image_url_base",
                        "series_image_sufix",
                        "series_average_interval"},
                // where: subscribed, recent and unplayed
                "channel_is_custom_subscription=?   AND episode_published_at >? AND ( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )",
                new String[]{"1", String.valueOf(timeStamp)},
                null // sort order
        );

        if (cursor != null && cursor.moveToFirst()) {

            // calculate total weight
            double totalWeight = 0;

            while (!cursor.isAfterLast()) {
                String series_average_interval = cursor.getString(cursor.getColumnIndex("series_average_interval"));

                // get weight by log
                if (!TextUtils.isEmpty(series_average_interval)) {
                    totalWeight += Math.log((Double.valueOf(series_average_interval)));
                }

                cursor.moveToNext();
            }

            double random = totalWeight * Math.random();
            // locate episode with random weight
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast() && random > 0) {
                    String series_average_interval = cursor.getString(cursor.getColumnIndex("series_average_interval"));

                    // using log
                    if (!TextUtils.isEmpty(series_average_interval)) {
                        random -= Math.log(Double.valueOf(series_average_interval));
                    }

                    if (random > 0) {
                        cursor.moveToNext();
                    }
                }
            }


            String series_id = cursor.getString(cursor.getColumnIndex("series_id"));
            String series_title = cursor.getString(cursor.getColumnIndex("series_title"));
            String series_image_url = cursor.getString(cursor.getColumnIndex("series_image_url"));
            String series_image_url_base = cursor.getString(cursor.getColumnIndex("series_image_url_base"));
            String series_image_sufix = cursor.getString(cursor.getColumnIndex("series_image_sufix"));
            String episode_id = cursor.getString(cursor.getColumnIndex("episode_id"));
            String episode_title = cursor.getString(cursor.getColumnIndex("episode_title"));
            String episode_description = cursor.getString(cursor.getColumnIndex("episode_description"));
            cursor.close();
            cursor = null;

            addLogMessage("displaying podcast of the day notification from subscriptions");
            postNewEpisodeNotification(context, series_title, series_id, series_image_url,
                    series_image_url_base, series_image_sufix, episode_id, episode_title,
                    episode_description, true);
            result = true;

        } else {
            addLogMessage("no new subscriptions episodes for podcast of the day");
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;

    }

    /**
     * Overload that sets isFromUi to true.
     */
    private static void postNewEpisodeNotification(Context context, String series_title, String series_id, String series_image_url,
                                                   String series_image_url_base, String series_image_sufix, String episode_id,
                                                   String episode_title, String episode_description, boolean isPodcastOfDay) {
        postNewEpisodeNotification(context, series_title, series_id, series_image_url,
                series_image_url_base, series_image_sufix, episode_id, episode_title,
                episode_description, isPodcastOfDay, true);
    }

    /**
     * Posts the standard notification with the episode id as tag and records the analytics event.
     * On API 19+ it then also tries the Samsung rich notification with the same episode data.
     */
    private static void postNewEpisodeNotification(Context context, String series_title, String series_id, String series_image_url,
                                                   String series_image_url_base, String series_image_sufix, String episode_id,
                                                   String episode_title, String episode_description, boolean isPodcastOfDay,
                                                   boolean isFromUi) {
        Notification notification = createNewEpisodeNotification(context, series_title, series_id, series_image_url,
                series_image_url_base, series_image_sufix, episode_id, episode_title, episode_description, isPodcastOfDay, isFromUi);


        if (notification != null) {
            try {
                // A failed post is printed and swallowed; the analytics call after the try still
                // runs.
                NotificationManagerCompat.from(context).notify(episode_id, NEW_EPISODES_NOTIFICATION_ID, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FA.newEpisodesNotificationPosted(context);
        }

        // add samsung notification
        if (Build.VERSION.SDK_INT >= 19) {
            // Tried whether or not the standard notification was posted, and regardless of
            // createNewEpisodeNotification's result.
            postSamsungRichNotification(context, series_title, series_id, series_image_url,
                    series_image_url_base, series_image_sufix, episode_id, episode_title, episode_description);
        }

    }

    /**
     * Sends one Samsung rich notification. It checks API level and vendor support, and reports
     * feature use to the context provider when that provider is installed. It then builds the
     * object with createNewSamsungRichNotification and passes it to manager.a on a g instance,
     * between start and stop steps. SsdkUnsupportedException only ends the attempt with a log
     * line. A null context, the rethrown SecurityException, or a throw while building propagates
     * to the caller.
     */
    private static void postSamsungRichNotification(Context context, String series_title, String series_id, String series_image_url,
                                            String series_image_url_base, String series_image_sufix, String episode_id,
                                            String episode_title, String episode_description){
        com.samsung.android.sdk.richnotification.c srn = new com.samsung.android.sdk.richnotification.c();
        try {
            addLogMessage("NotificationsTest srn.initialize");
            if (context == null) {
                throw new NullPointerException("context is null.");
            }
            if (Build.VERSION.SDK_INT < 17) {
                throw new SsdkUnsupportedException("Device is not supported", 1);
            }
            if (!com.samsung.android.sdk.a_2.a()) {
                throw new SsdkUnsupportedException("Vendor is not supported", 0);
            }

            // report the feature use to the Samsung context provider
            try {
                int version = -1;
                try {
                    // version stays -1 when the provider package is missing, so no survey
                    // broadcast is sent and only a log line is written.
                    version = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.d("SM_SDK", "Could not find ContextProvider");
                }
                Log.d("SM_SDK", "versionCode: "+version);
                // Versions above 1 require the survey write permission. Without it, the inner
                // SecurityException is rethrown with a message naming the permission, and it
                // leaves this method.
                if (version > 1) {
                    if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException();

                    }
                    ContentValues values = new ContentValues();
                    // The feature string is the app's package name plus "#1", and app_id is the
                    // package name of srn's class.
                    String feature = context.getPackageName() + "#" + "1";
                    values.put("app_id", srn.getClass().getPackage().getName());
                    values.put("feature", feature);
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                    intent.putExtra("data", values);
                    intent.setPackage("com.samsung.android.providers.context");
                    context.sendBroadcast(intent);
                } else {
                    Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
                }
            } catch (SecurityException e) {
                throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required");
            }

            f notification = createNewSamsungRichNotification(context, series_title, series_id, series_image_url,
                    series_image_url_base, series_image_sufix, episode_id, episode_title, episode_description);

            if (!(notification == null)) {
                try {

                    // manager.c is true between the start and stop steps; start throws if it is
                    // already set, and stop throws if it is clear. Any exception in this block is
                    // logged and the logs are saved.
                    final g manager = new g(context.getApplicationContext());
                    addLogMessage("NotificationsTest calling start");
                    if (manager.c) {
                        throw new IllegalStateException("The manager is already started.");
                    }
                    manager.c = true;
                    // A new HandlerThread is started for each notification. Its looper, or the
                    // main looper if none is returned, backs the g.b handler stored in manager.d.
                    HandlerThread forwardThread = new HandlerThread("ForwardThread");
                    forwardThread.start();
                    Looper looper = forwardThread.getLooper();
                    if (looper == null) {
                        looper = Looper.getMainLooper();
                    }
                    manager.d = new g.b(manager.a, looper, (byte) 0);

                    addLogMessage("NotificationsTest calling notify");
                    manager.a(notification);

                    addLogMessage("NotificationsTest calling stop");
                    if (!manager.c) {
                        throw new IllegalStateException("The manager is not started.");
                    }
                    manager.c = false;
                    // quitSafely lets messages already queued on the forward thread run before its
                    // looper stops, so the thread ends after the send.
                    manager.d.getLooper().quitSafely();
                    manager.d = null;

                } catch (Exception e) {
                    e.printStackTrace();
                    addLogMessage("NotificationsTest richNotification error: " + e.getMessage());
                    Alog.saveLogs(context);
                }
            }
            // Logs are saved here, again at the end of the method, and also on the error path, so
            // one call can save them up to three times.
            Alog.saveLogs(context);
        } catch (SsdkUnsupportedException e) {
            addLogMessage("NotificationsTest srn.initialize error: " + e.getMessage());
        }

        Alog.saveLogs(context);

    }

    /**
     * Posts the onboarding reminder while online when onboarding is not passed, or in test mode
     * regardless of onboarding, then reschedules it a week out. Offline users who have not
     * onboarded get a retry alarm in one hour. Onboarded users outside test mode get no reminder.
     */
    public static void remindCompleteOnboarding(Context context, boolean test, long updateInteral) {
        Alog.v(TAG, "remindCompleteOnboarding: test: " + test + " isPassedOnboarding: " + PrefUtils.isPassedOnboard(context) +
                " isOnline: " + DeviceAndNetworkUtils.isOnline(context));

        if ((test || !PrefUtils.isPassedOnboard(context)) && DeviceAndNetworkUtils.isOnline(context)) {
            Notification notification = createCompleteOnboardingReminderNotification(context);

            if (notification != null) {
                try {
                    Alog.v(TAG, "remindCompleteOnboarding: notify");
                    NotificationManagerCompat.from(context).notify(null, COMPLETE_ONBOARDING_NOTIFICATION_ID, notification);

                    // Test posts are neither counted as posted nor reported to analytics.
                    if (!test) {
                        PrefUtils.setRemindOnboardingNotificationPosted(context);

                        FA.remindOnboardingNotificationPosted(context);
                    }

                    // Also runs for test posts and replaces any earlier reminder alarm with a
                    // weekly repeat; a throw from notify skips it.
                    scheduleCompleteOnboardingReminderNotification(context, INTERVAL_1_DAY * 7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (!PrefUtils.isPassedOnboard(context) && !DeviceAndNetworkUtils.isOnline(context)) {
            // Retries hourly while offline; after a later successful post the schedule switches to
            // weekly.
            scheduleCompleteOnboardingReminderNotification(context, INTERVAL_1_HOUR);
        }
    }

    /**
     * Cancels the notification posted under the shared new-episodes id with this tag, which is the
     * episode id. Errors are logged, not thrown.
     */
    public static void removeNewEpisodeNotification(Context context, String identificator) {
        try {
            NotificationManagerCompat.from(context).cancel(identificator, NEW_EPISODES_NOTIFICATION_ID);
        } catch (Exception e) {
            Alog.e("NotificationUtils", "removeNewEpisodeNotification exception", e, true);
        }
    }

    /**
     * Scheduling stops once the stored displayed count reaches 3. Otherwise any alarm for the
     * reminder intent is replaced with a repeating one that first fires updateInterval from now,
     * and only while onboarding is not passed. Example: 3,600,000 ms fires in one hour and then
     * every hour.
     */
    public static void scheduleCompleteOnboardingReminderNotification(Context context, long updateInterval) {
        if (PrefUtils.getRemindOnboardingNotificationDisplayedCount(context) < 3) {
            Alog.v(TAG, "scheduleCompleteOnboardingReminderNotification: update interval: " + updateInterval);

            Intent remindOnboardingIntent = NotificationsService.remindOnboardingIntent(context, updateInterval);
            // FLAG_CANCEL_CURRENT drops any existing PendingIntent for this intent, so the alarm
            // always carries a new one.
            int flag = PendingIntent.FLAG_CANCEL_CURRENT;
            PendingIntent rssFeedAlarmIntent = PendingIntent.getService(
                    context,
                    0,
                    remindOnboardingIntent,
                    flag);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // cancel any previously scheduled alarm
            if (alarmManager != null) {
                // Cancelling first leaves at most one alarm for this PendingIntent, even when the
                // method is called repeatedly.
                alarmManager.cancel(rssFeedAlarmIntent);
            }

            //schedule next update
            if (alarmManager != null && !PrefUtils.isPassedOnboard(context)) {
                alarmManager.setRepeating(
                        0,
                        System.currentTimeMillis() + updateInterval,
                        updateInterval,
                        rssFeedAlarmIntent);
            }
        }
    }

    /**
     * Schedules the daily podcast-of-the-day run, replacing any alarm for this intent with one
     * that first fires 24 hours from now and repeats every 24 hours. The new alarm is set only
     * while onboarding is not passed; otherwise the call only cancels.
     */
    public static void schedulePodcastOfTheDayNotification(Context context) {

        Alog.v(TAG, "schedulePodcastOfTheDayNotification: ");

        // Uses request code 0 with FLAG_CANCEL_CURRENT, the same pattern as the onboarding
        // scheduler.
        Intent remindOnboardingIntent = NotificationsService.podcastOfTheDayIntent(context);
        int flag = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent rssFeedAlarmIntent = PendingIntent.getService(
                context,
                0,
                remindOnboardingIntent,
                flag);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // cancel any previously scheduled alarm
        if (alarmManager != null) {
            alarmManager.cancel(rssFeedAlarmIntent);
        }

        //schedule next update
        long updateInterval = NotificationsUtils.INTERVAL_1_DAY;

        if (alarmManager != null && !PrefUtils.isPassedOnboard(context)) {
            alarmManager.setRepeating(
                    0,
                    System.currentTimeMillis() + updateInterval,
                    updateInterval,
                    rssFeedAlarmIntent);
        }
    }

}
