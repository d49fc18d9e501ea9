/*
 * Static helpers for podcast series: a popup context menu, opening the series detail screen,
 * subscribing and unsubscribing, and writing per-series settings. Subscribe and unsubscribe calls
 * funnel into subscribeSeries and unsubscribeExecute, which configure a
 * SubscribeUnsubscribeSerieTask and run it with either execute or executeSingle. The settings
 * setters follow one pattern: insert or update the series_settings row keyed by series id, notify
 * observers of the episodes, series and selections URIs, then either upload a SeriesSetting
 * through PlayerFmApiImpl or start episode downloads. Most setters run in a ParallelAsyncTask,
 * while methods named OnThread do their blocking queries on the caller's thread.
 */
package fm.player.ui.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.data.api.PlayerFmApiImpl;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Series;
import fm.player.data.io.models.SeriesSetting;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.DownloadSettings;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.login.LoginUtils;
import fm.player.services.SeriesNotificationsIntentService;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.asynctask.SubscribeUnsubscribeSerieTask;
import fm.player.ui.customviews.FixedPopupMenuAnchor;
import fm.player.ui.customviews.SeriesItemView;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.ParallelAsyncTask;
import com.squareup.phrase.Phrase;
import fm.player.utils.ServiceHelper;
import fm.player.utils.ShareUtils;

import java.util.ArrayList;

/**
 * All members are static and the class keeps no state beyond the log tag, so methods can be called
 * in any order.
 */
public class SeriesUtils {

    private static final String TAG = SeriesUtils.class.getSimpleName();

    /**
     * The context is cast to Activity, so callers must pass an Activity or get a
     * ClassCastException. No Series or subscribe listener is passed on, so a subscribe chosen from
     * this menu takes the id-and-title path.
     */
    public static void openMenu(Context context, View view, String seriesId, String seriesTitle, String source, String shareUrl, boolean isSubscribed, int subscribedCount) {
        showContextMenu((Activity) context, view, isSubscribed, subscribedCount, seriesId, shareUrl, seriesTitle, source, null, null);
    }

    /**
     * Builds the detail intent and starts it with a shared-element transition anchored on the
     * given image view.
     */
    public static void openSeries(Context context, String seriesId, Uri uri, ImageView imageView, String source) {
        Intent intent = SeriesDetailActivity.createIntent(context, seriesId, uri, source);
        SeriesDetailActivity.startActivityTransition(context, intent, imageView, seriesId);
    }

    /**
     * Same as the ImageView overload, but the transition uses the item view's image field.
     */
    public static void openSeries(Context context, String seriesId, Uri uri, SeriesItemView seriesItemView, String source) {
        Intent intent = SeriesDetailActivity.createIntent(context, seriesId, uri, source);
        SeriesDetailActivity.startActivityTransition(context, intent, seriesItemView.image, seriesId);
    }

    /**
     * Builds a popup with share and, for logged-in users, either subscribe or unsubscribe plus
     * settings. Clicks are routed by item id to the subscribe helpers, the unsubscribe flow or a
     * ShowSubscribeCategoriesEvent on the default EventBus.
     */
    public static void showContextMenu(final Activity context, View view, boolean isSubscribed, final int subscribedCount,
                                       final String seriesId, final String shareUrl, final String seriesTitle,
                                       final String source, final Series series, final SeriesItemView.SubscribeListener subscribeListener) {

        // The popup is anchored on a FixedPopupMenuAnchor wrapping the view, not on the view
        // itself.
        PopupMenu popup = new PopupMenu(context, new FixedPopupMenuAnchor(context, view));
        // Item ids 1 to 4 must match the switch cases below. Subscribe and unsubscribe use order
        // Menu.NONE (0), so they sort above share (1) and settings (2).
        popup.getMenu().add(Menu.NONE, 1, 1, R.string.context_share);
        // Subscription entries appear only when Settings reports a logged-in user, so a logged-out
        // user sees share alone.
        if (Settings.getInstance(context).isLoggedIn()) {
            if (!isSubscribed) {
                popup.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.context_series_subscribe);
            } else {
                popup.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.context_series_unsubscribe);
                popup.getMenu().add(Menu.NONE, 4, 2, R.string.series_detail_settings);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every case returns false, including the default for unknown ids.
                switch (item.getItemId()) {
                    case 1:
                        AnalyticsUtils.shareSeries(context, seriesId, seriesTitle, "Series grid view", false);
                        ShareUtils.share(context, shareUrl, seriesTitle);
                        return false;

                    case 2:
                        // When a full Series object is available it is handed to the task;
                        // otherwise only the id and title are known, and that overload also forces
                        // a toast confirmation.
                        if (series != null) {
                            SeriesUtils.subscribe(context, series, "Series grid view", true, null);
                        } else {
                            SeriesUtils.subscribe(context, seriesId, seriesTitle, "Series grid view");
                        }

                        // The caller's listener is told right after the subscribe call returns,
                        // before the background task has finished.
                        if (subscribeListener != null) {
                            subscribeListener.onSubscribe();
                        }
                        return false;

                    case 3:
                        // subscribedCount decides the flow: above 1 the settings event is posted
                        // instead of unsubscribing, otherwise the warning dialog or a direct
                        // unsubscribe follows.
                        SeriesUtils.unsubscribe(context, seriesId, seriesTitle, "Series grid view", subscribedCount);
                        return false;

                    case 4:
                        // The false flag and null parent category mark this as opening the
                        // settings of an existing subscription, unlike the true flag posted from
                        // subscribeSeries.
                        EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, false, null));
                        return false;
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    /**
     * This is the only entry point that passes autoCategory as true; all others pass false.
     */
    public static void subscribeOnboarding(Context context, Series series, String source, boolean showToastConfirmation) {
        subscribeSeries(context, series.id, series.title, (SubscribeSeriesListener) null, source, series, showToastConfirmation, null, null, true, true);
    }

    public static void subscribe(Context context, Series series, String source, boolean showToastConfirmation) {
        subscribeSeries(context, series.id, series.title, (SubscribeSeriesListener) null, source, series, showToastConfirmation, null, null, false, true);
    }

    public static void subscribe(Context context, Series series, String source, boolean showToastConfirmation, String parentCategory) {
        subscribeSeries(context, series.id, series.title, (SubscribeSeriesListener) null, source, series, showToastConfirmation, null, parentCategory, false, true);
    }

    /**
     * This overload always asks for a toast confirmation, which can also post the categories event
     * in subscribeSeries.
     */
    public static void subscribe(Context context, String seriesId, String seriesTitle, String source) {
        subscribeSeries(context, seriesId, seriesTitle, (SubscribeSeriesListener) null, source, null, true, null, null, false, true);
    }

    public static void subscribe(Context context, String seriesId, String seriesTitle, String source, boolean showToastConfirmation) {
        subscribeSeries(context, seriesId, seriesTitle, (SubscribeSeriesListener) null, source, null, showToastConfirmation, null, null, false, true);
    }

    public static void subscribe(Context context, String seriesId, String seriesTitle, String source, boolean showToastConfirmation, String singleCategoryTitle, String parentCategory) {
        subscribeSeries(context, seriesId, seriesTitle, (SubscribeSeriesListener) null, source, null, showToastConfirmation, singleCategoryTitle, parentCategory, false, true);
    }

    /**
     * asyncTask false makes subscribeSeries run the task through executeSingle instead of execute.
     */
    public static void subscribeSingleThread(Context context, String seriesId, String seriesTitle, String source, boolean showToastConfirmation, String singleCategoryTitle) {
        subscribeSeries(context, seriesId, seriesTitle, (SubscribeSeriesListener) null, source, null, showToastConfirmation, singleCategoryTitle, null, false, false);
    }

    /**
     * Common subscribe path for all overloads. It may post a categories dialog event, then, only
     * for a logged-in user, configures a SubscribeUnsubscribeSerieTask with the series, parent
     * category, toast flag and autoCategory flag and runs it.
     */
    public static void subscribeSeries(Context context, String seriesId, String seriesTitle, SubscribeSeriesListener listener, String source, Series series,
                                       boolean showToastConfirmation, String singleCategoryTitle, String parentCategory, boolean autoCategory, boolean asyncTask) {

        // The categories event is posted before the login check, so it goes out even when the task
        // is never started.
        if (showToastConfirmation) {
            if (Settings.getInstance(context).display().isShowSeriesSettingsDialog()) {
                EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, true, parentCategory));
            }
        }

        // LoginUtils.isLoggedIn gets a message resource and a label. When it returns false,
        // nothing else happens here.
        if (LoginUtils.isLoggedIn(context, R.string.subscribe_utils_login_required, "Subscribe")) {
            // The true argument selects subscribe; unsubscribeExecute builds the same task with
            // false.
            SubscribeUnsubscribeSerieTask subscribeUnsubscribeSerieTask = new SubscribeUnsubscribeSerieTask(context, seriesId, true, singleCategoryTitle, listener, source);
            subscribeUnsubscribeSerieTask.setSeries(series);
            subscribeUnsubscribeSerieTask.setParentCategoryTitle(parentCategory);
            subscribeUnsubscribeSerieTask.setShowToastConfirmation(showToastConfirmation);
            subscribeUnsubscribeSerieTask.setAutoCategory(autoCategory);

            // The SingleThread variants pass false here and use executeSingle; all other overloads
            // pass true and use execute.
            if (asyncTask) {
                subscribeUnsubscribeSerieTask.execute();
            } else {
                subscribeUnsubscribeSerieTask.executeSingle();
            }

        }
    }

    /**
     * Within this file only onSubscribe is called directly, by unsubscribeExecute with isSubscribe
     * false. For subscribes the listener is handed to SubscribeUnsubscribeSerieTask.
     */
    public interface SubscribeSeriesListener {
        void onSubscribeStarted();
        void onSubscribe(String seriesId, boolean isSubscribe);
        void onSubscribeFinished();
    }

    public static void unsubscribe(final Context context, final String seriesId, final String seriesTitle, final String source, int subscribedCount) {
        unsubscribe(context, seriesId, seriesTitle, source, null, subscribedCount);
    }

    /**
     * Either defers to the series settings screen, unsubscribes at once when the warning has been
     * turned off, or shows a yes/no confirmation with a "don't show again" checkbox.
     */
    public static void unsubscribe(final Context context, final String seriesId, final String seriesTitle, final String source, final SubscribeSeriesListener subscribeListener, int subscribedCount) {
        // A series counted more than once is sent to the categories screen instead of being
        // removed, and no unsubscribe happens on this path.
        if (subscribedCount > 1) {
            EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, false, null));
            return;
        }

        // if warning is disabled, just unsubscribe series
        SharedPreferences sp = App.getSharedPreferences(context);
        // The preference is written only by the dialog's positive button below, so it starts as
        // false and the dialog shows until the user confirms with the box checked.
        if (sp.getBoolean("PREF_UNSTAR_SERIES_WARNING_HIDE", false)) {
            unsubscribeExecute(context, seriesId, source, subscribeListener, null, true, true);
            return;
        }

        // show unsubscribe warning dialog
        CharSequence message = Phrase.from(context, R.string.alert_un_subscribe_confirmation)
                .put("series_title", seriesTitle != null ? seriesTitle : "")
                .format();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        @SuppressLint("InflateParams")
        View checkBoxView = View.inflate(context, R.layout.dialog_dont_show_again, null);
        final CheckBox checkBox = checkBoxView.findViewById(R.id.dont_show_again);

        @SuppressLint("InflateParams")
        View customLayout = LayoutInflater.from(context).inflate(R.layout.md_dialog_layout, null);
        builder.title(R.string.alert_un_subscribe_confirmation_title);
        TextView dialogMessage = customLayout.findViewById(R.id.message);
        FrameLayout checkBoxContainer = customLayout.findViewById(R.id.content);
        // The checkbox view is placed inside the dialog layout's content container, under the
        // message text.
        checkBoxContainer.addView(checkBoxView);

        dialogMessage.setText(message);
        builder.customView(customLayout, true);

        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        // Only the positive button has an action; choosing no closes the dialog without
        // unsubscribing or saving the checkbox state.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public final void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                // The unsubscribe runs asynchronously with a toast, the same call the no-warning
                // branch above makes.
                unsubscribeExecute(context, seriesId, source, subscribeListener, null, true, true);

                // save preference
                SharedPreferences.Editor spEditor = App.getSharedPreferences(context).edit();
                // Storing the checkbox state here means a checked box makes later calls skip the
                // dialog and unsubscribe directly.
                spEditor.putBoolean("PREF_UNSTAR_SERIES_WARNING_HIDE", checkBox.isChecked());
                spEditor.apply();
            }
        });

        // The theme accent color is applied to both buttons and passed to builder.i.
        int color = ActiveTheme.getAccentColor(context);
        builder.positiveColor(color);
        builder.negativeColor(color);
        builder.i(color);

        builder.show();
    }

    /**
     * Unsubscribes with no listener, no toast and no dialog, running the task through
     * executeSingle.
     */
    public static void unsubscribeNoWarningNoMessageSingleThread(Context context, String seriesId, String source, String singleCategoryTitle) {
        unsubscribeExecute(context, seriesId, source, null, singleCategoryTitle, false, false);
    }

    /**
     * Shared unsubscribe step: tells the listener first, then starts a
     * SubscribeUnsubscribeSerieTask with subscribe false.
     */
    private static void unsubscribeExecute(Context context, String seriesId, String source, SubscribeSeriesListener subscribeListener, String singleCategoryTitle, boolean showToastConfirmation, boolean asyncTask) {
        if (subscribeListener != null) {
            // The listener hears of the change before the task runs; the task itself gets a null
            // listener, so no start or finish callbacks come from it.
            subscribeListener.onSubscribe(seriesId, false);
        }
        SubscribeUnsubscribeSerieTask subscribeUnsubscribeSerieTask = new SubscribeUnsubscribeSerieTask(context, seriesId, false, singleCategoryTitle, null, source);
        subscribeUnsubscribeSerieTask.setShowToastConfirmation(showToastConfirmation);

        if (asyncTask) {
            subscribeUnsubscribeSerieTask.execute();
        } else {
            subscribeUnsubscribeSerieTask.executeSingle();
        }
    }

    /**
     * Writes a series row in the background with no existence check, using a
     * ContentProviderOperation from SeriesHelper. A null series is ignored.
     */
    public static void insertSeriesIntoDb(final Context context, Series series) {

        if (series == null) {
            return;
        }

        Gson gson = new Gson();

        ContentProviderOperation seriesInsert;
        // The subscribed state passed in is taken from the series object itself.
        seriesInsert = SeriesHelper.getInsertSeriesOperation(series, series.isSubscribed, gson, false);

        InserSeriesTask inserSeriesTask = new InserSeriesTask(context, seriesInsert);
        inserSeriesTask.execute();
    }

    public static void insertSeriesIntoDbOnThread(final Context context, Series series) {

        if (series == null) {
            return;
        }

        // Skips the insert when a row for this id already exists, so calling twice leaves a single
        // row.
        if (existsSeriesOnThread(context, series.id)) {
            return;
        }

        Gson gson = new Gson();
        // Unlike insertSeriesIntoDb, this builds plain ContentValues and inserts them directly on
        // the calling thread.
        ContentValues seriesValues = SeriesHelper.buildSeriesOperation(series, series.isSubscribed, gson);
        context.getContentResolver().insert(ApiContract.Series.getSeriesUri(), seriesValues);
    }

    /**
     * Returns true only when the per-series URI yields at least one row; a null cursor counts as
     * not existing. The cursor is closed before returning.
     */
    private static boolean existsSeriesOnThread(Context context, String seriesId) {
        String selection = null;
        Uri uri = ApiContract.Series.getSeriesUri(seriesId);
        Cursor cursor = context.getApplicationContext().getApplicationContext().getContentResolver().query(uri, new String[] {"series_id"}, selection, null, null);
        boolean exists = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Applies a single prepared ContentProviderOperation as a one-item batch off the main thread.
     */
    private static class InserSeriesTask extends ParallelAsyncTask<Void, Void, Void> {

        private Context mContext;
        private ContentProviderOperation mSeriesInsert;

        public InserSeriesTask(Context context, ContentProviderOperation seriesInsert) {
            // Keeps the application context, so the task does not hold on to an Activity.
            mContext = context.getApplicationContext();
            mSeriesInsert = seriesInsert;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<>(1);
            batch.add(mSeriesInsert);

            try {
                // The batch goes to the "fm.player" authority. Any exception is logged and
                // swallowed, so a failed insert leaves no other trace.
                mContext.getContentResolver().applyBatch("fm.player", batch);
            } catch (Exception e) {
                Alog.e("SearchSeriesItem", "applyBatch failed", e);
            }
            return null;
        }
    }
    
    /**
     * Stores per-series audio settings locally and uploads them. An empty or null series id
     * returns at once without starting the task.
     */
    public static void saveAudioEffects(final Context context, final String seriesId, final float speed, final boolean volumeBoost, final boolean skipSilence, final boolean reduceNoise) {
        if (TextUtils.isEmpty(seriesId)) {
            return;
        }

        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Context appContext = context.getApplicationContext();
                Alog.addLogMessage(TAG, "Set audio effects speed: " + speed + ", volume boost: " + volumeBoost + ", skip silence: " + skipSilence + ", reduce noise: " + reduceNoise + ", for series id: " + seriesId);

                // The existence check decides between update and insert so each series keeps one
                // settings row.
                boolean existsSeriesSettings = QueryHelper.existsSeriesSetting(context, seriesId);

                ContentValues values = new ContentValues();
                values.put("series_settings_audio_speed", speed);
                values.put("series_settings_audio_volume_boost", volumeBoost);
                values.put("series_settings_audio_skip_silence", skipSilence);
                values.put("series_settings_audio_reduce_noise", reduceNoise);
                values.put("series_settings_series_id", seriesId);
                // Saving any effect also switches on the use-settings flag for the series.
                values.put("series_settings_audio_use_settings", true);

                // An update changes only the columns put above, leaving other settings such as
                // download limit or rank untouched. An insert creates the row keyed by the id in
                // the values.
                if (existsSeriesSettings) {
                    appContext.getApplicationContext().getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), values, "series_settings_series_id=?", new String[]{seriesId});
                } else {
                    appContext.getApplicationContext().getContentResolver().insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), values);
                }

                // Observers of episodes, series and selections are notified so lists depending on
                // series settings reload.
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                // upload settings
                SeriesSetting settings = new SeriesSetting();
                // Speed travels as a string, e.g. 1.5f becomes "1.5".
                settings.speed = String.valueOf(speed);
                settings.boost = volumeBoost;
                settings.reduce = reduceNoise;
                settings.skip = skipSilence;
                settings.useCustomAudio = true;
                PlayerFmApiImpl api = new PlayerFmApiImpl(appContext);
                // The upload runs after the local write in the same background task, whether or
                // not the local change affected any row.
                api.uploadSeriesSettings(seriesId, settings);

                return null;
            }
        }.execute();
    }

    /**
     * Toggles only the use-settings flag for a series, storing it locally and uploading it.
     */
    public static void useAudioEffects(final Context context, final String seriesId, final boolean useAudioEffects) {
        if (TextUtils.isEmpty(seriesId)) {
            return;
        }

        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // seriesId was already checked for emptiness above, so this branch only logs and
                // returns if it is null.
                if (seriesId == null) {
                    Alog.addLogMessage(TAG, "useAudioEffects: seriesId is null");
                    return null;
                }

                Context appContext = context.getApplicationContext();
                Alog.addLogMessage(TAG, "Set USE audio effects: " + useAudioEffects);

                boolean existsSeriesSettings = QueryHelper.existsSeriesSetting(context, seriesId);

                ContentValues values = new ContentValues();
                values.put("series_settings_series_id", seriesId);
                // Only the flag and the id are written, so stored speed and effect values survive
                // toggling off and on.
                values.put("series_settings_audio_use_settings", useAudioEffects);

                if (existsSeriesSettings) {
                    appContext.getApplicationContext().getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), values, "series_settings_series_id=?", new String[]{seriesId});
                } else {
                    appContext.getApplicationContext().getContentResolver().insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), values);
                }

                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                // upload audio effects
                SeriesSetting settings = new SeriesSetting();
                // Only useCustomAudio is set on the uploaded SeriesSetting; other fields keep
                // their defaults.
                settings.useCustomAudio = useAudioEffects;
                PlayerFmApiImpl api = new PlayerFmApiImpl(appContext);
                api.uploadSeriesSettings(seriesId, settings);

                return null;
            }
        }.execute();
    }

    /**
     * Hands the change to SeriesNotificationsIntentService instead of running a task here.
     */
    public static void setSeriesNotifications(final Context context, final String seriesId, final boolean notificationSeriesEnabled) {
        SeriesNotificationsIntentService.setSeriesNotifications(context, seriesId, notificationSeriesEnabled);
    }

    /**
     * Blocking version: the existence query, the write, the notifications and the upload all run
     * on the calling thread, so it must not be called on the main thread.
     */
    public static void setSeriesNotificationsOnThread(final Context context, final String seriesId, final boolean notificationSeriesEnabled) {
        if (TextUtils.isEmpty(seriesId)) {
            return;
        }

        boolean existsSeriesSettings = QueryHelper.existsSeriesSetting(context, seriesId);

        Context appContext = context.getApplicationContext();
        ContentValues values = new ContentValues();
        values.put("series_settings_notifications_enabled", notificationSeriesEnabled);
        values.put("series_settings_series_id", seriesId);

        if (existsSeriesSettings) {
            appContext.getApplicationContext().getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), values, "series_settings_series_id=?", new String[]{seriesId});
        } else {
            appContext.getApplicationContext().getContentResolver().insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), values);
        }

        appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
        appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
        appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

        // upload settings
        SeriesSetting settings = new SeriesSetting();
        // Only the notify field is set on the uploaded settings object.
        settings.notify  = notificationSeriesEnabled;
        PlayerFmApiImpl api = new PlayerFmApiImpl(appContext);
        api.uploadSeriesSettings(seriesId, settings);
    }

    /**
     * Stores a per-series download limit and then requests a download run.
     */
    public static void setDownloadLimit(final Context context, final String seriesId, final int downloadLimit) {

        if (TextUtils.isEmpty(seriesId)) {
            return;
        }

        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Context appContext = context.getApplicationContext();
                Alog.addLogMessage(TAG, "Set download limit limit: " + downloadLimit + " for series id: " + seriesId);

                boolean existsSeriesSettings = QueryHelper.existsSeriesSetting(context, seriesId);
                ContentValues values = new ContentValues();
                values.put("series_settings_download_limit", downloadLimit);
                values.put("series_settings_series_id", seriesId);

                if (existsSeriesSettings) {
                    appContext.getApplicationContext().getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), values, "series_settings_series_id=?", new String[]{seriesId});
                } else {
                    appContext.getApplicationContext().getContentResolver().insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), values);
                }

                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                // After the local write only a download run is requested; no SeriesSetting is
                // uploaded here.
                ServiceHelper.getInstance(appContext).downloadEpisodes("SeriesUtils setDownloadLimit");
                return null;
            }
        }.execute();
    }

    /**
     * Stores a per-series download order, syncs, requests downloads and uploads the order.
     */
    public static void setDownloadOrder(final Context context, final String seriesId, final int downloadOrder) {
        if (TextUtils.isEmpty(seriesId)) {
            return;
        }

        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Context appContext = context.getApplicationContext();
                Alog.addLogMessage(TAG, "Set download order: " + downloadOrder + " for series id: " + seriesId);

                boolean existsSeriesSettings = QueryHelper.existsSeriesSetting(context, seriesId);
                ContentValues values = new ContentValues();
                values.put("series_settings_download_order", downloadOrder);
                values.put("series_settings_series_id", seriesId);

                if (existsSeriesSettings) {
                    appContext.getApplicationContext().getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), values, "series_settings_series_id=?", new String[]{seriesId});
                } else {
                    appContext.getApplicationContext().getContentResolver().insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), values);
                }

                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                // A manual sync is requested before the download run, and both come after the
                // local settings row is written.
                ServiceHelper.getInstance(appContext).synchronizeAppManual();
                ServiceHelper.getInstance(appContext).downloadEpisodes("SeriesUtils setDownloadOrder");

                // upload settings
                SeriesSetting settings = new SeriesSetting();
                // The stored int is converted with DownloadOrder.getValue for the upload, while
                // the local row keeps the raw int.
                settings.downloadOrder = DownloadSettings.DownloadOrder.getValue(downloadOrder);
                PlayerFmApiImpl api = new PlayerFmApiImpl(appContext);
                api.uploadSeriesSettings(seriesId, settings);

                return null;
            }
        }.execute();
    }

    /**
     * Stores a per-series rank and uploads it.
     */
    public static void setRank(final Context context, final String seriesId, final int rank) {
        if (TextUtils.isEmpty(seriesId)) {
            return;
        }

        new ParallelAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Context appContext = context.getApplicationContext();
                Alog.addLogMessage(TAG, "Set rank: " + rank + " for series id: " + seriesId);

                boolean existsSeriesSettings = QueryHelper.existsSeriesSetting(context, seriesId);
                ContentValues values = new ContentValues();
                values.put("series_settings_rank", rank);
                values.put("series_settings_series_id", seriesId);

                if (existsSeriesSettings) {
                    appContext.getApplicationContext().getContentResolver().update(ApiContract.SeriesSettings.getSeriesSettingsUri(), values, "series_settings_series_id=?", new String[]{seriesId});
                } else {
                    appContext.getApplicationContext().getContentResolver().insert(ApiContract.SeriesSettings.getSeriesSettingsUri(), values);
                }

                // Rank is the only setter that also notifies the channels URI, alongside episodes,
                // series and selections.
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Channels.getChannelsUri(), null);
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                appContext.getApplicationContext().getContentResolver().notifyChange(ApiContract.Series.getSeriesUri(), null);
                appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                // upload settings
                SeriesSetting settings = new SeriesSetting();
                settings.rank = rank;
                PlayerFmApiImpl api = new PlayerFmApiImpl(appContext);
                api.uploadSeriesSettings(seriesId, settings);

                return null;
            }
        }.execute();
    }

    public static void updateSeriesLatestUnplayed(Context context, String seriesId) {

        // Counts the series' unplayed episodes and finds the newest one's publish time, then
        // writes both onto the series row.
        Uri seriesEpisodesUri = ApiContract.Series.getSeriesEpisodesUri(seriesId);

        String[] projection = {"episode_published_at"};

        // An episode counts as unplayed when it has no play record and either no played-until mark
        // or a publish time after that mark, or when play_played is 0.
        String selection2 = " (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 ";

        // order
        String sortOrder = "CAST (episode_published_at as number)  DESC ";

        // The descending numeric sort on publish time puts the newest unplayed episode first.
        Cursor cursor = context.getContentResolver().query(seriesEpisodesUri, projection, selection2, null, sortOrder);

        String episodePublishedAt = null;

        // -1 stays as the stored count only when the query returns a null cursor.
        int unplayedSeriesCount = -1;
        if (cursor != null) {

            unplayedSeriesCount = cursor.getCount();

            // With no matching rows the count is 0 and the publish time stays null. With three
            // rows the count is 3 and the first row's publish time is used.
            if (cursor.moveToFirst()) {
                int index = 0;
                episodePublishedAt = cursor.getString(index);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // set latest unplayed
        ContentValues values = new ContentValues();
        // A null publish time is written as is, clearing any earlier latest-unplayed value.
        values.put("series_latest_unplayed_published_at", episodePublishedAt);
        values.put("series_unplayed_episodes_count", unplayedSeriesCount);
        Alog.addLogMessage(TAG, "updateSeriesLatestUnplayed(), series: " + seriesId + " latest unplayed: " + episodePublishedAt + " unplayed episodes count: " + unplayedSeriesCount);
        context.getContentResolver().update(ApiContract.Series.getSeriesUri(seriesId), values, null, null);
    }

    /**
     * Sets the series' subscribed count from the number of subscribed channels for it.
     */
    public static void updateSeriesSubscribedCount(Context context, String seriesId) {
        int count = QueryHelper.getSubscribedChannels(context, seriesId).size();

        ContentValues values = new ContentValues();
        values.put("series_subscribed_count", count);

        // if count <= 0 set subscribed to false
        if (count <= 0) {
            // Zero or fewer channels also marks the series as not subscribed; a positive count
            // leaves the subscribed flag as it is.
            values.put("series_is_subscribed", false);
        }

        Alog.v(TAG, "updateSeriesSubscribedCount: seriesId: " + seriesId + " count: " + count);
        // The update targets the single series URI, so only that series row changes.
        context.getContentResolver().update(ApiContract.Series.getSeriesUri(seriesId), values, null, null);
    }

}
