/*
 * Drives a resizable home-screen player widget. It picks a layout from the user's style
 * preference, wires the buttons to playback intents, fills in the episode title, length, progress
 * and artwork, and switches the buttons to match the playback state. Callers push changes through
 * updateWidget with one of the public state codes, and the system reaches the same method through
 * onUpdate with INIT. Width-based visibility is sent to each instance as a full update before
 * updateWidget sends its content to every instance as a partial update. While playing, a runnable
 * on the service's widget handler keeps pushing the progress bar, and artwork the service lacks is
 * read from image caches by a DownloadBitmap task that sends its own partial update.
 */
package fm.player.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import fm.player.R;
import fm.player.bitmaputils.AsyncTask;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.settings.Settings;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.ui.MainActivity;
import fm.player.ui.drawable.RewindForwardDrawable;
import fm.player.ui.utils.ImageUtils;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;
import fm.player.utils.ProgressUtils;

/**
 * Every helper is static and takes a Context, service or RemoteViews, so code outside a widget
 * broadcast can refresh the widget through the public updateWidget.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Values stored by the widget-style preference. getPreferredRemoteViews maps each one to a
     * layout and treats any other value as STYLE_LIGHT_SOLID.
     */
    private static final int STYLE_LIGHT_SOLID = 1;
    private static final int STYLE_DARK_SOLID = 2;
    private static final int STYLE_LIGHT_SEMITRANSPARENT = 3;
    private static final int STYLE_DARK_SEMITRANSPARENT = 4;
    private static final int STYLE_LIGHT_SOLID_ROUNDED = 5;
    private static final int STYLE_DARK_SOLID_ROUNDED = 6;
    private static final int STYLE_LIGHT_SEMITRANSPARENT_ROUNDED = 7;
    private static final int STYLE_DARK_SEMITRANSPARENT_ROUNDED = 8;

    /**
     * State codes for updateWidget. Each one picks which button and spinner changes follow the
     * content fill. INIT instead derives them from the service's current playing, paused or
     * preparing flags.
     */
    public static final int INIT = 0;
    public static final int PLAY = 1;
    public static final int PAUSE = 2;
    public static final int RESET = 3;
    public static final int LOAD_FINISHED = 4;
    public static final int LOAD_STARTED = 5;
    public static final int PREPARE = 6;


    private static final String TAG = WidgetProvider.class.getSimpleName();

    /**
     * Builds a fresh RemoteViews for the chosen style on every call, so each update starts from an
     * empty action list for that layout.
     */
    private static RemoteViews getPreferredRemoteViews(Context context) {
        int res;

        int style = PrefUtils.getWidgetStyle(context);
        // The default label shares the first case, so an unset or unknown style, such as 0 or 9,
        // gets the light solid layout.
        switch (style) {
            case STYLE_LIGHT_SOLID:
            default:
                res = R.layout.resizable_widget_layout_light_solid;
                break;
            case STYLE_DARK_SOLID:
                res = R.layout.resizable_widget_layout_dark_solid;
                break;
            case STYLE_LIGHT_SEMITRANSPARENT:
                res = R.layout.resizable_widget_layout_light_semi_transparent;
                break;
            case STYLE_DARK_SEMITRANSPARENT:
                res = R.layout.resizable_widget_layout_dark_semi_transparent;
                break;
            case STYLE_LIGHT_SOLID_ROUNDED:
                res = R.layout.resizable_widget_layout_light_solid_rounded;
                break;
            case STYLE_DARK_SOLID_ROUNDED:
                res = R.layout.resizable_widget_layout_dark_solid_rounded;
                break;
            case STYLE_LIGHT_SEMITRANSPARENT_ROUNDED:
                res = R.layout.resizable_widget_layout_light_semi_transparent_rounded;
                break;
            case STYLE_DARK_SEMITRANSPARENT_ROUNDED:
                res = R.layout.resizable_widget_layout_dark_semi_transparent_rounded;
                break;
        }
        return new RemoteViews(context.getPackageName(), res);
    }

    /**
     * Shows the preparing look: empty total time, progress at 0 of 100, pause in place of play,
     * and the loading spinner visible. Unlike updateOnLoadStarted, it also clears the time and the
     * progress.
     */
    private static void prepare(RemoteViews remoteView) {
        Alog.v(TAG, "widget updateOnLoadStarted");
        remoteView.setTextViewText(R.id.textViewTotalTime, "");
        remoteView.setProgressBar(R.id.progressBarTimeProgress, 100, 0, false);
        remoteView.setViewVisibility(R.id.play, View.GONE);
        remoteView.setViewVisibility(R.id.pause, View.VISIBLE);
        remoteView.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
    }

    /**
     * Returns the widget to its idle look when there is no episode helper: no title or time, play
     * button shown, empty progress, placeholder artwork, and the default label text that
     * updateWidget had just cleared.
     */
    private static void reset(RemoteViews remoteViews) {
        Alog.v(TAG, "widget updateOnStop");
        remoteViews.setTextViewText(R.id.textViewEpisodeTitle, "");
        remoteViews.setTextViewText(R.id.textViewTotalTime, "");

        remoteViews.setViewVisibility(R.id.play, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause, View.GONE);

        remoteViews.setProgressBar(R.id.progressBarTimeProgress, 100, 0, false);
        remoteViews.setViewVisibility(R.id.progressBarLoading, View.INVISIBLE);
        remoteViews.setImageViewResource(R.id.imageViewPlayer, R.drawable.widget_thumbnail_new);
        remoteViews.setImageViewResource(R.id.playPauseButtonImageViewBackground, R.drawable.widget_thumbnail_new_alpha);
        remoteViews.setTextViewText(R.id.default_label, "Player FM");
    }

    /**
     * Swaps back to the play button and hides the spinner. Unlike reset, it keeps the title, time,
     * progress and artwork that updateWidget has just filled in.
     */
    private static void resetPlayPause(RemoteViews remoteViews) {
        remoteViews.setViewVisibility(R.id.play, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause, View.GONE);
        remoteViews.setViewVisibility(R.id.progressBarLoading, View.INVISIBLE);
    }

    /**
     * Replaces the total time with the service's duration once loading ends. With a null service,
     * the time taken from the episode helper earlier in updateWidget stays. The spinner is hidden
     * either way.
     */
    private static void updateOnLoadFinished(PlaybackService service, RemoteViews remoteViews) {
        Alog.v(TAG, "widget updateOnLoadFinished");

        if (service != null) {
            Alog.v(TAG, "getDuration in updateOnLoadFinished");
            int duration = service.getDuration();
            String durationStr = ProgressUtils.milliSecondsToTimerShorter(duration);
            remoteViews.setTextViewText(R.id.textViewTotalTime, durationStr);
        }

        remoteViews.setViewVisibility(R.id.progressBarLoading, View.INVISIBLE);
    }

    /**
     * Shows pause and the spinner without touching time or progress, so the content set by
     * updateWidget remains.
     */
    private static void updateOnLoadStarted(RemoteViews remoteView) {
        Alog.v(TAG, "widget updateOnLoadStarted");
        remoteView.setViewVisibility(R.id.play, View.GONE);
        remoteView.setViewVisibility(R.id.pause, View.VISIBLE);
        remoteView.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
    }

    /**
     * Only swaps the buttons; the spinner stays as the layout or an earlier update left it.
     */
    private static void updateOnPause(RemoteViews remoteViews) {
        Alog.v(TAG, "widget updateOnPause");
        remoteViews.setViewVisibility(R.id.play, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.pause, View.GONE);
    }

    /**
     * Switches the buttons to the playing look, then starts a self-reposting runnable on the
     * service's widget handler that refreshes only the progress bar until playback stops.
     */
    private static void updateOnPlay(final PlaybackService playbackService, RemoteViews remoteView) {
        // Duration stays 0 unless the player is prepared, which makes the interval below fall back
        // to its floor.
        int duration = 0;
        if (PlaybackService.isPrepared()) {
            duration = playbackService.getDuration();
        }

        // Aims for about 200 updates over the episode but never more than one per second. A
        // 60-minute episode gives 3,600,000 / 200 = 18,000 ms. A 2-minute episode gives 600 ms,
        // which is raised to 1000.
        int updateInterval = (duration / 200) > 1000 ? (duration / 200) : 1000;
        Alog.v(TAG, "widget update interval: " + updateInterval);
        Alog.v(TAG, "widget updateOnPlay");

        // Clearing every pending callback on the handler drops any earlier tick chain, so repeated
        // PLAY updates do not stack several loops.
        playbackService.getWidgetHandler().removeCallbacksAndMessages(null);

        remoteView.setViewVisibility(R.id.play, View.GONE);
        remoteView.setViewVisibility(R.id.pause, View.VISIBLE);
        remoteView.setViewVisibility(R.id.progressBarLoading, View.INVISIBLE);

        // Each tick looks up the widget instances again and stops without reposting when none are
        // left.
        final Runnable mUpdateTimeTask = new Runnable() {
            public void run() {

                Context context = playbackService.getContext();
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
                int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);

                if (widgetIds.length <= 0) {
                    Alog.v(TAG, "updateWidget no widgets added");
                    return;
                }

                // This fresh RemoteViews carries only the progress change, so the partial update
                // below leaves the title, artwork and buttons as they are.
                RemoteViews remoteView = getPreferredRemoteViews(context);

                // Any exception from the duration or position queries is logged and the update is
                // still sent with no progress change. The loop goes on if the service still
                // reports playing.
                try {
                    if (PlaybackService.isPrepared() && PlaybackService.isPlaying() && PlaybackService.isPlaying()) {
                        Alog.v(TAG, "getDuration in runnable");
                        int totalDuration = playbackService.getDuration();
                        long currentDuration = playbackService.getCurrentPosition();

                        Alog.v(TAG, "updating widget thread - playing current: " + currentDuration);

                        remoteView.setProgressBar(R.id.progressBarTimeProgress, 100,
                                ProgressUtils.getProgressPercentage(currentDuration, totalDuration), false);
                    }
                } catch (Exception e) {
                    Alog.e(TAG, "widget provider crash", e);
                }

                // Below API 11 only full updates exist, so there the bare layout plus the progress
                // change replaces the widget's views.
                if (Build.VERSION.SDK_INT < 11) {
                    widgetManager.updateAppWidget(widgetIds, remoteView);
                } else {
                    widgetManager.partiallyUpdateAppWidget(widgetIds, remoteView);
                }

                // Reposting with the captured interval keeps the loop alive. Once the service
                // stops playing the chain ends, and a later PLAY or INIT-while-playing update must
                // start it again.
                if (PlaybackService.isPlaying()) {
                    playbackService.getWidgetHandler().postDelayed(this, updateInterval);
                } else {
                    Alog.v(null, "Finishing mUpdateTimeTask");
                }
            }
        };

        // A zero delay runs the first tick as soon as the handler reaches it, rather than after a
        // full interval.
        playbackService.getWidgetHandler().postDelayed(mUpdateTimeTask, 0);
    }

    /**
     * Refreshes every instance of this widget in one pass: applies the width bands, wires clicks
     * and accessibility labels, fills the episode content and applies the button changes for
     * state. Everything is then sent as one partial update.
     */
    public static void updateWidget(Context context, int state) {
        Alog.v(TAG, "updateWidget called");
        // The application context is used for every lookup, intent, drawable and the RemoteViews
        // package name.
        Context contextAplication = context.getApplicationContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(contextAplication);
        ComponentName thisWidget = new ComponentName(contextAplication, WidgetProvider.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(thisWidget);

        // Nothing is built when no instance exists, so no intents, bitmaps or download task are
        // created.
        if (widgetIds.length <= 0) {
            Alog.v(TAG, "updateWidget no widgets added");
            return;
        }

        RemoteViews remoteView = getPreferredRemoteViews(contextAplication);

        // Android 4.1, 4.1.1
        if (Build.VERSION.SDK_INT >= 16) {
            // On API 16 and up, each instance first gets its width-based visibility as a full
            // update. The partial update at the end then lays the content on top without undoing
            // it.
            for (int appWidgetId : widgetIds) {
                Bundle options = widgetManager.getAppWidgetOptions(appWidgetId);
                updateWidgetWhenOptionsChanged(contextAplication, widgetManager, appWidgetId, options);
            }
        }


        // Tapping the artwork opens MainActivity.
        Intent clickIntentApp = new Intent(contextAplication.getApplicationContext(), MainActivity.class);
        remoteView.setOnClickPendingIntent(R.id.imageViewPlayer, PendingIntent.getActivity(contextAplication.getApplicationContext(), 0, clickIntentApp, 0));

        PendingIntent pendingIntent;
        // An INIT or RESET update with no playing episode id (null or empty) gives the play button
        // a restore intent. Every other case gets the plain play intent.
        if ((state == INIT || state == RESET) && TextUtils.isEmpty(PlaybackService.getPlayingEpisodeId())) {
            pendingIntent = PlaybackHelper.getRestorePendingIntent(contextAplication);
        } else {
            pendingIntent = PlaybackHelper.getPlayPendingIntent(contextAplication);
        }
        remoteView.setOnClickPendingIntent(R.id.play, pendingIntent);

        remoteView.setOnClickPendingIntent(R.id.pause, PlaybackHelper.getPausePendingIntent(contextAplication));

        // The bitmap named rewind is drawn from the forward drawable with the jump-forward
        // duration and goes on the forward button. The one named forward holds the rewind drawable
        // with the jump-back duration and goes on the rewind button.
        Bitmap rewind = ImageUtils.drawableToBitmap(RewindForwardDrawable.newForward36dp(contextAplication,
                Settings.getInstance(contextAplication).playback().getJumpForwardDuration()));
        Bitmap forward = ImageUtils.drawableToBitmap(RewindForwardDrawable.newRewind36dp(contextAplication,
                Settings.getInstance(contextAplication).playback().getJumpBackDuration()));

        remoteView.setImageViewBitmap(R.id.forward, rewind);
        remoteView.setImageViewBitmap(R.id.rewind, forward);

        // Skip, next and previous each send their own PlaybackHelper intent.
        remoteView.setOnClickPendingIntent(R.id.forward, PlaybackHelper.getForwardPendingIntent(contextAplication));
        remoteView.setOnClickPendingIntent(R.id.rewind, PlaybackHelper.getRewindPendingIntent(contextAplication));

        remoteView.setOnClickPendingIntent(R.id.next, PlaybackHelper.getNextPendingIntent(contextAplication));
        remoteView.setOnClickPendingIntent(R.id.previous, PlaybackHelper.getPreviousPendingIntent(contextAplication));

        // Content descriptions give each icon-only control a spoken label for accessibility
        // services.
        Resources res = contextAplication.getResources();
        remoteView.setContentDescription(R.id.previous, res.getString(R.string.content_description_previous));
        remoteView.setContentDescription(R.id.rewind, res.getString(R.string.content_description_rewind));
        remoteView.setContentDescription(R.id.play, res.getString(R.string.content_description_play));
        remoteView.setContentDescription(R.id.pause, res.getString(R.string.content_description_pause));
        remoteView.setContentDescription(R.id.forward, res.getString(R.string.content_description_forward));
        remoteView.setContentDescription(R.id.next, res.getString(R.string.content_description_next));
        remoteView.setContentDescription(R.id.imageViewPlayer, res.getString(R.string.content_description_widget_open_app));

        // Clears the default label. Only reset writes it back, so it shows only when there is no
        // episode helper.
        remoteView.setTextViewText(R.id.default_label, "");

        // A null episode helper means there is nothing to show, so the widget is reset and the
        // state code is ignored.
        if (PlaybackService.getEpisodeHelper(contextAplication) == null) {
            reset(remoteView);
        } else {
            PlaybackService playbackService = PlaybackService.getInstance();
            EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(contextAplication);

            // A bitmap the service already holds is used directly for both image views. Otherwise
            // a DownloadBitmap task fills them later with its own update.
            Bitmap bitmap = null;
            if (playbackService != null) {
                bitmap = playbackService.getWidgetBitmap();
            }

            if (bitmap != null) {
                Alog.v(TAG, "updateWidget: setImageViewBitmap: playbackService");
                remoteView.setImageViewBitmap(R.id.imageViewPlayer, bitmap);
                remoteView.setImageViewBitmap(R.id.playPauseButtonImageViewBackground, bitmap);
            } else {
                // The task receives its own RemoteViews object, then sends its own partial update
                // once an image or the placeholder is set. initImage must run before execute, on
                // this thread.
                DownloadBitmap downloadTask = new DownloadBitmap(contextAplication, getPreferredRemoteViews(contextAplication), episodeHelper);
                downloadTask.initImage();
                downloadTask.execute();
            }

            // Title, total time and progress come from the helper's stored duration and position.
            // The progress is a percentage against the bar's max of 100.
            remoteView.setTextViewText(R.id.textViewEpisodeTitle, episodeHelper.getEpisodeTitle());
            Alog.v(TAG, "getDuration in update");
            remoteView.setTextViewText(R.id.textViewTotalTime, ProgressUtils.milliSecondsToTimerShorter(episodeHelper.duration));
            remoteView.setProgressBar(R.id.progressBarTimeProgress, 100,
                    ProgressUtils.getProgressPercentage(episodeHelper.currentPosition, episodeHelper.duration), false);

            switch (state) {
                // INIT checks the live service flags in the order playing, paused, preparing. If
                // none holds, the buttons stay as the layout defines them.
                case INIT:
                    if (PlaybackService.isPlaying()) {
                        updateOnPlay(playbackService, remoteView);
                    } else if (PlaybackService.isPaused()) {
                        updateOnPause(remoteView);
                    } else if (PlaybackService.isPreparing()) {
                        prepare(remoteView);
                    }
                    break;
                case PAUSE:
                    updateOnPause(remoteView);
                    break;
                case RESET:
                    resetPlayPause(remoteView);
                    break;
                case PLAY:
                    updateOnPlay(playbackService, remoteView);
                    break;
                case LOAD_FINISHED:
                    updateOnLoadFinished(playbackService, remoteView);
                    break;
                case LOAD_STARTED:
                    updateOnLoadStarted(remoteView);
                    break;
                case PREPARE:
                    prepare(remoteView);
                    break;
                default:
                    break;
            }
        }

        // Sent as a partial update, so the per-instance visibility set above survives. Any artwork
        // already on screen also stays when no bitmap was set here.
        widgetManager.partiallyUpdateAppWidget(widgetIds, remoteView);
    }


    /**
     * Shows or hides parts of one instance according to its minimum width in dp, in five bands.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void updateWidgetWhenOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                                       int appWidgetId, Bundle newOptions) {

        // A missing width key reads as 0 through Bundle.getInt and lands in the narrowest band.
        int cellWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        RemoteViews views = getPreferredRemoteViews(context);

        // Below 128, only play and pause remain, over the artwork shown as their background. The
        // image frame, labels and all skip buttons are hidden.
        if (cellWidth < 128) {
            views.setViewVisibility(R.id.image_frame, View.GONE);
            views.setViewVisibility(R.id.default_label, View.GONE);
            views.setViewVisibility(R.id.textViewEpisodeTitle, View.INVISIBLE);

            views.setViewVisibility(R.id.previous, View.GONE);
            views.setViewVisibility(R.id.rewind, View.GONE);
            views.setViewVisibility(R.id.forward, View.GONE);
            views.setViewVisibility(R.id.next, View.GONE);
            views.setViewVisibility(R.id.playPauseButtonImageViewBackground, View.VISIBLE);

            views.setViewVisibility(R.id.imageViewPlayerPlaceholder, View.GONE);
        } else if (cellWidth < 184) {
            // From 128 to 183, the image frame and its placeholder show, the title stays
            // invisible, and play and pause are the only buttons.
            views.setViewVisibility(R.id.image_frame, View.VISIBLE);
            views.setViewVisibility(R.id.default_label, View.GONE);
            views.setViewVisibility(R.id.textViewEpisodeTitle, View.INVISIBLE);

            views.setViewVisibility(R.id.previous, View.GONE);
            views.setViewVisibility(R.id.rewind, View.GONE);
            views.setViewVisibility(R.id.forward, View.GONE);
            views.setViewVisibility(R.id.next, View.GONE);
            views.setViewVisibility(R.id.playPauseButtonImageViewBackground, View.GONE);

            views.setViewVisibility(R.id.imageViewPlayerPlaceholder, View.VISIBLE);
        } else if (cellWidth < 240) {
            // From 184 to 239, the title and the next button appear. For example, a minimum width
            // of 200 fails the 184 test but passes the 240 test, so it lands here.
            views.setViewVisibility(R.id.image_frame, View.VISIBLE);
            views.setViewVisibility(R.id.default_label, View.GONE);
            views.setViewVisibility(R.id.textViewEpisodeTitle, View.VISIBLE);

            views.setViewVisibility(R.id.previous, View.GONE);
            views.setViewVisibility(R.id.rewind, View.GONE);
            views.setViewVisibility(R.id.forward, View.GONE);
            views.setViewVisibility(R.id.next, View.VISIBLE);
            views.setViewVisibility(R.id.playPauseButtonImageViewBackground, View.GONE);

            views.setViewVisibility(R.id.imageViewPlayerPlaceholder, View.GONE);
        } else if (cellWidth < 296) {
            // From 240 to 295, the label, rewind and forward are added, while previous stays
            // hidden.
            views.setViewVisibility(R.id.image_frame, View.VISIBLE);
            views.setViewVisibility(R.id.default_label, View.VISIBLE);
            views.setViewVisibility(R.id.textViewEpisodeTitle, View.VISIBLE);

            views.setViewVisibility(R.id.previous, View.GONE);
            views.setViewVisibility(R.id.rewind, View.VISIBLE);
            views.setViewVisibility(R.id.forward, View.VISIBLE);
            views.setViewVisibility(R.id.next, View.VISIBLE);
            views.setViewVisibility(R.id.playPauseButtonImageViewBackground, View.GONE);

            views.setViewVisibility(R.id.imageViewPlayerPlaceholder, View.GONE);
        } else if (cellWidth >= 296) {
            // At 296 and wider, every control shows.
            views.setViewVisibility(R.id.image_frame, View.VISIBLE);
            views.setViewVisibility(R.id.default_label, View.VISIBLE);
            views.setViewVisibility(R.id.textViewEpisodeTitle, View.VISIBLE);

            views.setViewVisibility(R.id.previous, View.VISIBLE);
            views.setViewVisibility(R.id.rewind, View.VISIBLE);
            views.setViewVisibility(R.id.forward, View.VISIBLE);
            views.setViewVisibility(R.id.next, View.VISIBLE);
            views.setViewVisibility(R.id.playPauseButtonImageViewBackground, View.GONE);

            views.setViewVisibility(R.id.imageViewPlayerPlaceholder, View.GONE);
        }
        // This is a full update, so it replaces the instance's views with the layout plus only
        // these visibility changes. That is why updateWidget sends its content afterward as a
        // partial update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Called by the system when an instance's options change, such as on resize. It only reapplies
     * the width bands.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        updateWidgetWhenOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Called at the interval set by the updatePeriodMillis attribute of the widget provider info.
        Alog.v(TAG, "widget on update");
        // The given ids are ignored because updateWidget looks up every instance itself.
        updateWidget(context, INIT);
    }

    /**
     * Reads series or episode artwork from ImageFetcher's memory and disk caches, scales it and
     * pushes it to every instance. Its RemoteViews is separate from the one updateWidget sends.
     */
    private static class DownloadBitmap extends AsyncTask<String, Void, Bitmap> {

        private EpisodeHelper mEpisodeHelper;

        /**
         * URL parts copied from the episode helper by initImage before execute, then only read in
         * doInBackground.
         */
        private String seriesId;
        private String episodeImageUrl;
        private String imageBaseUrl;

        private Context mContext;
        private ImageView mFakeImageView;
        private RemoteViews mRemoteViews;

        public DownloadBitmap(Context context, RemoteViews views, EpisodeHelper episodeHelper) {
            mContext = context;
            mRemoteViews = views;
            mEpisodeHelper = episodeHelper;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            // Lookup order is episode image in memory, episode disk cache, series image in memory,
            // then series disk cache. Each step runs only while nothing has been found and a cache
            // key exists.
            if (episodeImageUrl != null) {
                String cacheName = ImageFetcher.createEpisodeImageCacheKeyName(episodeImageUrl, false);
                if (cacheName != null) {
                    bitmap = ImageFetcher.getInstance(mContext).getBitmapFromMemCache(cacheName);
                }
                if (bitmap == null) {
                    if (cacheName != null) {
                        bitmap = ImageFetcher.getInstance(mContext).getBitmapFromEpisodesImagesDiskCache(cacheName);
                    }
                }
            }

            if (bitmap == null) {
                String cacheName = ImageFetcher.createCacheKeyName(imageBaseUrl, seriesId);
                if (cacheName != null) {
                    bitmap = ImageFetcher.getInstance(mContext).getBitmapFromMemCache(cacheName);
                }
                if (bitmap == null) {
                    if (cacheName != null) {
                        bitmap = ImageFetcher.getInstance(mContext).getBitmapFromDiskCache(cacheName);
                    }
                }
            }

            // A found bitmap is scaled to a square of resizable_widget_image_size pixels for both
            // views. With nothing found the placeholders go in, so the update always sets both
            // images.
            if (bitmap != null) {
                int size = mContext.getResources().getDimensionPixelSize(R.dimen.resizable_widget_image_size);
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
                Alog.v(TAG, "doInBackground: set bitmap: ");
                mRemoteViews.setImageViewBitmap(R.id.imageViewPlayer, scaled);
                mRemoteViews.setImageViewBitmap(R.id.playPauseButtonImageViewBackground, scaled);
            } else {
                Alog.v(TAG, "doInBackground: set placeholder");
                mRemoteViews.setImageViewResource(R.id.imageViewPlayer, R.drawable.widget_thumbnail_new);
                mRemoteViews.setImageViewResource(R.id.playPauseButtonImageViewBackground, R.drawable.widget_thumbnail_new_alpha);
            }

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
            ComponentName thisWidget = new ComponentName(mContext, WidgetProvider.class);
            // This is a partial update of every instance of this provider, sent from the background
            // thread.
            widgetManager.partiallyUpdateAppWidget(widgetManager.getAppWidgetIds(thisWidget), mRemoteViews);

            // Returns the unscaled bitmap, or null when every lookup missed.
            return bitmap;
        }

        /**
         * Must run on the calling thread before execute. A null helper leaves all three fields
         * null, so the episode lookup is skipped.
         */
        public void initImage() {
            if (mEpisodeHelper != null) {
                mEpisodeHelper.getSeriesImageUrl();
            }
            // The base URL and series id form the series cache key, and the episode URL forms the
            // episode key.
            imageBaseUrl = mEpisodeHelper != null ? mEpisodeHelper.getSeriesImageUrlBase() : null;
            seriesId = mEpisodeHelper != null ? mEpisodeHelper.getSeriesId() : null;
            if (mEpisodeHelper != null) {
                mEpisodeHelper.getSeriesImageSuffix();
            }
            episodeImageUrl = mEpisodeHelper != null ? mEpisodeHelper.getEpisodeImageUrl() : null;
        }
    }
}
