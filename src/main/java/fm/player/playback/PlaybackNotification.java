/*
 * Builds the media playback notification and reads text back out of a built one. getNotification
 * picks the tap target from the episode, chooses compact and expanded layouts from the theme
 * settings, binds the same playback PendingIntents to both, and sets which buttons show from the
 * playing and finished flags. The builder is kept in a field and reused on each call, so one-time
 * options are set only on the first call and later calls replace the content. getText reads a
 * notification's RemoteViews by reflection and returns the title and time strings that were set on
 * it.
 */
package fm.player.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import fm.player.App;
import fm.player.R;
import fm.player.data.settings.Settings;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.MainActivity;
import fm.player.ui.drawable.RewindForwardDrawable;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.utils.Alog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PlaybackNotification {

    private static final String TAG = PlaybackNotification.class.getSimpleName();

    /**
     * Created lazily by the first getNotification call and reused afterwards, so a notification
     * rebuilt for each progress update keeps the same builder.
     */
    NotificationCompat.Builder mNotificationBuilder;

    /**
     * Returns labelled strings such as "title: ..." for the title, current time and remaining time
     * views. The expanded view is read in preference to the compact one. Returns null when the
     * notification has neither view, and whatever was gathered so far if reflection or parcel
     * reading throws.
     */
    public static List<String> getText(Notification notification) {
        List<String> text = new ArrayList<>();
        try {
            RemoteViews views = notification.bigContentView;
            if (views == null) views = notification.contentView;
            if (views == null) return null;

            // Use reflection to examine the mActions member of the given RemoteViews object.
            // It's not pretty, but it works.
            Field field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);

            Alog.v(TAG, "Update notification removeViews size: " + actions.size());

            // Each action is written to a fresh Parcel and read back from position 0, so the
            // fields come out in the order the action wrote them.
            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);

                // The tag tells which type of action it is, only actions with tag 2 are read
                int tag = parcel.readInt();
                if (tag != 2) continue;

                // View ID
                int viewId = parcel.readInt();

                // Method name
                String methodName = parcel.readString();
                if (methodName == null) {
                    continue;
                }

                // Save strings
                else if (methodName.equals("setText")) {
                    String updateViewName = null;

                    // skip the parameter type
                    parcel.readInt();

                    // Only these three view ids get a label; a setText on any other view, such as
                    // the artist, is read past and not added. For example, current time text
                    // "12:34 " on progress_time_current becomes "current time: 12:34".
                    switch (viewId) {
                        case R.id.title: updateViewName = "title: "; break;
                        case R.id.progress_time_current: updateViewName = "current time: "; break;
                        case R.id.progress_time_remaining: updateViewName = "remaining time: "; break;
                    }
                    if (updateViewName != null) {
                        // Whitespace is trimmed after the CharSequence is rebuilt from the parcel.
                        String t = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                        // Now show the update
                        text.add(updateViewName + t);
                    }
                }
                // Recycle the parcel
                parcel.recycle();
            }
        } catch (Exception e) {
            Alog.e("NotificationClassifier", e.toString());
        }
        return text;
    }



    /**
     * Returns null when episodeHelper is null, when a non-generic episode has no URI, or when the
     * detail-screen intent cannot be created. progress fills a bar whose maximum is 100.
     * positionTime and remainingTime are formatted by PlayerStringUtils.
     */
    public Notification getNotification(Context context, EpisodeHelper episodeHelper, boolean isPlaying, boolean isSessionManagerConnected, String title, String secondaryTitle, String summary, Bitmap coverBitmap, String artist, int progress, int positionTime, int remainingTime, boolean isFinished) {

        if(episodeHelper == null) {
            return null;
        }

        PendingIntent ppi;

        Intent intent;
        boolean genericPlayerAudio = episodeHelper.isGenericPlayerAudio();
        episodeHelper.getEpisodeTitle();
        // Generic player audio opens MainActivity when the notification is tapped; any other
        // episode needs a URI so that its detail screen can be opened full screen.
        if(genericPlayerAudio) {
            // for generic player start only main activity, there is nothing to open
            intent = new Intent(context, MainActivity.class);
        } else if(episodeHelper.getEpisodeUri() != null){
            try {
                intent = EpisodeDetailActivity.createIntentShowFullscreen(context, episodeHelper, null, false);
            } catch (Exception ex) {
                // creating the intent may fail, no notification then
                Alog.e(TAG, ex.toString(), ex);
                return null;
            }
        } else {
            return null;
        }

        // init notification builder
        if (mNotificationBuilder == null) {
            mNotificationBuilder = new NotificationCompat.Builder(context);

            mNotificationBuilder.setOnlyAlertOnce(true);

            mNotificationBuilder.setWhen(0L);

            mNotificationBuilder.setVisibility(1);
        }

        // notification view
        int viewId = R.layout.notification;
        int viewIdExpanded = R.layout.notification_expanded;
        int activeTheme = Settings.getInstance(context).display().getTheme();
        // The dark layouts are used only when dark notifications are on and the theme value is 2,
        // 3 or 7. Any other theme value keeps the default layouts even with the setting on.
        if (Settings.getInstance(context).isNotificationThemeDark()) {
            if(activeTheme == 2) {
                viewId = R.layout.notification_dark;
                viewIdExpanded = R.layout.notification_expanded_dark;
            } else if (activeTheme == 3) {
                viewId = R.layout.notification_amoled;
                viewIdExpanded = R.layout.notification_expanded_amoled;
            } else if (activeTheme == 7) {
                int backgroundColor = ActiveTheme.getBackgroundColor(context);
                // black background uses the amoled layouts
                boolean isAmoledTheme = backgroundColor == 0xFF000000;
                viewId = isAmoledTheme ? R.layout.notification_amoled :  R.layout.notification_dark;
                viewIdExpanded = isAmoledTheme ? R.layout.notification_expanded_amoled : R.layout.notification_expanded_dark;
            }
        }

        // action play
        ppi = PlaybackHelper.getPlayPendingIntent(context, title, "PlaybackNotification");

        // action pause
        PendingIntent pi_pause = PlaybackHelper.getPausePendingIntent(context);

        // action next
        PendingIntent pi_next = PlaybackHelper.getNextPendingIntent(context);
        // action prev
        PendingIntent pi_prev = PlaybackHelper.getPreviousPendingIntent(context);

        PendingIntent pi_stop = PlaybackHelper.getStopPendingIntent(context);

        PendingIntent pi_mark_as_played_and_stop = PlaybackHelper.getMarkAsPlayedAndStopPendingIntent(context);

        PendingIntent pi_rewind = PlaybackHelper.getRewindPendingIntent(context);
        PendingIntent pi_forward = PlaybackHelper.getForwardPendingIntent(context);

        // The forward and rewind icons are drawn with the configured jump durations and turned
        // into bitmaps, because RemoteViews take bitmaps and not Drawables. Both layouts use the
        // same bitmaps.
        Drawable forwardDrawable = RewindForwardDrawable.newForward36dp(context, Settings.getInstance(context).playback().getJumpForwardDuration());
        Bitmap forwardBitmap = ImageUtils.drawableToBitmap(forwardDrawable);

        Drawable rewindDrawable = RewindForwardDrawable.newRewind36dp(context, Settings.getInstance(context).playback().getJumpBackDuration());
        Bitmap rewindBitmap = ImageUtils.drawableToBitmap(rewindDrawable);

        // set view
        RemoteViews views = new RemoteViews(context.getPackageName(), viewId);

        mNotificationBuilder.setContent(views);

        // bind click listeners to actions
        views.setOnClickPendingIntent(R.id.pause, pi_pause);
        views.setOnClickPendingIntent(R.id.next, pi_next);
        views.setOnClickPendingIntent(R.id.stop, pi_stop);
        views.setOnClickPendingIntent(R.id.mark_played, pi_mark_as_played_and_stop);
        views.setOnClickPendingIntent(R.id.play, ppi);
        views.setOnClickPendingIntent(R.id.forward, pi_forward);
        views.setOnClickPendingIntent(R.id.rewind, pi_rewind);

        views.setImageViewBitmap(R.id.forward, forwardBitmap);
        views.setImageViewBitmap(R.id.rewind, rewindBitmap);

        // When playing, pause, forward and rewind show. When paused, play and next show, plus stop
        // if the episode is not finished or mark played if it is. For example, isPlaying false and
        // isFinished true shows play, next and mark_played and hides stop, pause, forward and
        // rewind.
        views.setViewVisibility(R.id.forward, isPlaying ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.rewind, isPlaying ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.stop, (!isPlaying && !isFinished) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.mark_played, (!isPlaying && isFinished) ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.next, (isPlaying ? View.GONE : View.VISIBLE));
        views.setViewVisibility(R.id.play, (isPlaying ? View.GONE : View.VISIBLE));
        views.setViewVisibility(R.id.pause, (isPlaying ? View.VISIBLE : View.GONE));
        views.setViewVisibility(R.id.progressBar, View.VISIBLE);
        views.setViewVisibility(R.id.progress_time_current, View.VISIBLE);
        views.setViewVisibility(R.id.progress_time_remaining, View.VISIBLE);

        views.setTextViewText(R.id.title, secondaryTitle);

        if (coverBitmap != null) {
            views.setImageViewBitmap(R.id.cover, coverBitmap);
        } else {
            views.setImageViewResource(R.id.cover, R.drawable.widget_thumbnail_new);
        }

        // While casting, the artist line is replaced by a casting-to-device string that takes its
        // argument from the cast manager.
        if (isSessionManagerConnected) {
            artist = context.getString(R.string.ccl_casting_to_device, App.getCastManager(context.getApplicationContext()).i());
        }
        views.setTextViewText(R.id.artist, artist);
        views.setProgressBar(R.id.progressBar, 100, progress, false);
        views.setTextViewText(R.id.progress_time_current, PlayerStringUtils.createNotificationTime(context, positionTime));
        views.setTextViewText(R.id.progress_time_remaining, PlayerStringUtils.createNotificationTime(context, remainingTime));

        RemoteViews viewsExpanded = null;
        // The expanded layout is built only on API 16 and later; on older versions viewsExpanded
        // stays null and only the compact view is shown. It is the only view whose previous button
        // is bound.
        if (Build.VERSION.SDK_INT >= 16) {
            viewsExpanded = new RemoteViews(context.getPackageName(), viewIdExpanded);
            // Unlike the compact view, forward and rewind are always shown here whether or not
            // playback is running.
            viewsExpanded.setViewVisibility(R.id.forward, View.VISIBLE);
            viewsExpanded.setViewVisibility(R.id.rewind, View.VISIBLE);
            viewsExpanded.setOnClickPendingIntent(R.id.pause, pi_pause);
            viewsExpanded.setOnClickPendingIntent(R.id.next, pi_next);
            viewsExpanded.setOnClickPendingIntent(R.id.previous, pi_prev);
            viewsExpanded.setOnClickPendingIntent(R.id.stop, pi_stop);
            viewsExpanded.setOnClickPendingIntent(R.id.mark_played, pi_mark_as_played_and_stop);
            viewsExpanded.setOnClickPendingIntent(R.id.rewind, pi_rewind);
            viewsExpanded.setOnClickPendingIntent(R.id.forward, pi_forward);
            viewsExpanded.setOnClickPendingIntent(R.id.play, ppi);
            viewsExpanded.setImageViewBitmap(R.id.forward, forwardBitmap);
            viewsExpanded.setImageViewBitmap(R.id.rewind, rewindBitmap);
        }

        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an earlier tap intent, so
        // the tap opens the episode from the latest call.
        PendingIntent pi_main = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationBuilder.setContentIntent(pi_main);

        int accentColor = context.getResources().getColor(R.color.app_icon_color);
        mNotificationBuilder.setColor(accentColor);

        mNotificationBuilder.setSmallIcon(isSessionManagerConnected ? R.drawable.mr_ic_notification_media_route : R.drawable.app_icon_notification_logo_new);

        // The priority is higher while playing than while paused.
        mNotificationBuilder.setPriority(isPlaying ? 1 : 0);

        if (Build.VERSION.SDK_INT >= 16 && viewsExpanded != null) {
            // repeat the same for viewsIdExpanded
            viewsExpanded.setTextViewText(R.id.title, secondaryTitle);
            viewsExpanded.setViewVisibility(R.id.play, (isPlaying ? View.GONE : View.VISIBLE));
            viewsExpanded.setViewVisibility(R.id.pause, (isPlaying ? View.VISIBLE : View.GONE));
            viewsExpanded.setViewVisibility(R.id.progressBar, View.VISIBLE);
            viewsExpanded.setViewVisibility(R.id.progress_time_current, View.VISIBLE);
            viewsExpanded.setViewVisibility(R.id.progress_time_remaining, View.VISIBLE);
            // Here stop and mark played depend only on isFinished, so exactly one of them shows
            // whether or not playback is running.
            viewsExpanded.setViewVisibility(R.id.mark_played, (isFinished ? View.VISIBLE : View.GONE));
            viewsExpanded.setViewVisibility(R.id.stop, (isFinished ? View.GONE : View.VISIBLE));
            if (coverBitmap != null) {
                viewsExpanded.setImageViewBitmap(R.id.cover, coverBitmap);
            } else {
                viewsExpanded.setImageViewResource(R.id.cover, R.drawable.widget_thumbnail_new);
            }
            if (isSessionManagerConnected) {
                artist = context.getString(R.string.ccl_casting_to_device, App.getCastManager(context.getApplicationContext()).i());
            }
            viewsExpanded.setTextViewText(R.id.artist, artist);
            viewsExpanded.setProgressBar(R.id.progressBar, 100, progress, false);
            viewsExpanded.setTextViewText(R.id.progress_time_current, PlayerStringUtils.createNotificationTime(context, positionTime));
            viewsExpanded.setTextViewText(R.id.progress_time_remaining, PlayerStringUtils.createNotificationTime(context, remainingTime));
        }

        // Swiping the notification away sends the same intent as the stop button.
        mNotificationBuilder.setDeleteIntent(pi_stop);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotificationBuilder.setGroup("playbacknotification");
        }

        // The expanded view is attached after build() because the builder only holds the compact
        // content; assigning it on the built Notification makes it the big view.
        Notification notification = mNotificationBuilder.build();

        if (Build.VERSION.SDK_INT >= 16 ) {
            notification.bigContentView = viewsExpanded;
        }

        return notification;
    }
}
