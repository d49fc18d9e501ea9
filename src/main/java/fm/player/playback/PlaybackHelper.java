/*
 * Sends playback commands to PlaybackService as started-service intents, and builds PendingIntents
 * that carry the same actions for notifications and widgets. One process-wide instance, bound to
 * the application context, reuses one Intent and one Bundle for its command methods; each command
 * clears per-command extras, sets its action and any extras, then calls startService. Playing by
 * episode id first builds an EpisodeHelper on a background task, and only the newest request's
 * result is played, matched through mPrepareEpisodeId. Before the play intent goes out, the
 * EpisodeHelper path checks whether the episode is already playing, downloaded, blocked by forced
 * offline mode, or needs a mobile-data stream warning dialog.
 */
package fm.player.playback;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import fm.player.App;
import fm.player.R;
import fm.player.data.common.DataUtils;
import fm.player.data.io.models.Segment;
import fm.player.data.providers.ApiContract;
import fm.player.data.settings.Settings;
import fm.player.permissions.PermissionUtil;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;
import fm.player.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Helps to interact with playback service.
 */
public class PlaybackHelper extends ContextWrapper {

    private static final String TAG = "PlaybackHelper";

    /**
     * Scratch bundle for one command's extras, copied into mActionIntent by putExtras and emptied
     * by resetExtras before each use.
     */
    private Bundle mIntentExtras = new Bundle();

    /**
     * One shared intent aimed at PlaybackService, mutated by every command method, so each call
     * overwrites the action and extras of the previous one. The field initializer runs after
     * super(base), so the context is already attached here.
     */
    private Intent mActionIntent = new Intent(this, PlaybackService.class);

    /**
     * Created lazily by getInstance and wrapping the application context, so it does not hold on
     * to any Activity.
     */
    private static PlaybackHelper sInstance = null;

    /**
     * Key of the newest background preparation, either an episode id or the literal "restoreLast".
     * A finishing task whose key no longer matches drops its result; the winning task sets it back
     * to null after playing.
     */
    private String mPrepareEpisodeId;
    /**
     * The in-flight preparation task, cancelled whenever play, playBookmark or restoreLast starts
     * a newer one.
     */
    private ParallelAsyncTask mPrepareEpisodeHelper;
    /**
     * Activity passed to restoreLast, held weakly so the pending task does not keep it alive.
     * get() may return null, and play then treats it like a non-Activity context, which means no
     * dialog.
     */
    private WeakReference<Activity> mActivityWeakReference;

    private PlaybackHelper(Context base) {
        super(base);
    }

    /**
     * Later calls ignore their context argument and return the instance built from the first
     * caller's application context.
     */
    public static PlaybackHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlaybackHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT: PendingIntents with the same component and action
     * share one token, so building another one with the same action replaces the extras of the
     * earlier one.
     */
    private static PendingIntent getPendingIntent(Context context, String intentAction, String view, String channel) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(intentAction);
        intent.putExtra("EXTRAS_VIEW", view);
        intent.putExtra("EXTRAS_CHANNEL", channel);
        return PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getPendingIntent(Context context, String intentAction) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction(intentAction);

        return PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same shape as getPendingIntent(context, action), request code 0 with the stop action and no
     * extras.
     */
    public static PendingIntent getStopPendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("fm.player.playback.stop");

        return PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getRestorePendingIntent(Context context) {
        return getPendingIntent(context, "fm.player.ACTION_RESTORE_LAST");
    }

    /**
     * The widget's play intent carries fixed view "Widget view" and channel "Everything" extras.
     */
    public static PendingIntent getPlayPendingIntent(Context context) {
        return getPendingIntent(context, "fm.player.playback.play", "Widget view", "Everything");
    }

    public static PendingIntent getPausePendingIntent(Context context) {
        return getPendingIntent(context, "fm.player.playback.pause");
    }

    public static PendingIntent getNextPendingIntent(Context context) {
        return getPendingIntent(context, "fm.player.playback.next");
    }

    public static PendingIntent getPreviousPendingIntent(Context context) {
        return getPendingIntent(context, "fm.player.playback.previous");
    }

    public static PendingIntent getForwardPendingIntent(Context context) {
        return getPendingIntent(context, "fm.player.playback.jumpforward");
    }

    public static PendingIntent getRewindPendingIntent(Context context) {
        return getPendingIntent(context, "fm.player.playback.jumpback");
    }

    /**
     * Request code 1 keeps this token separate from getPausePendingIntent, which has the same
     * action. With code 0, FLAG_UPDATE_CURRENT would add the sleep flag to the ordinary pause
     * intent as well.
     */
    public static PendingIntent getSleepPendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("fm.player.playback.pause");
        intent.putExtra("fm.player.EXTRAS_IS_SLEEP_ACTION", true);

        return PendingIntent.getService(context.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Request code 0 and its own action, so it does not collide with the stop intent even though
     * both carry stop semantics.
     */
    public static PendingIntent getMarkAsPlayedAndStopPendingIntent(Context context) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("fm.player.ACTION_MARK_AS_PLAYED_AND_STOP");
        intent.putExtra("EXTRAS_STOP_AND_FORGET", true);

        return PendingIntent.getService(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void resetExtras() {
        // Only these four keys are removed from the shared intent. Other keys stay until
        // overwritten, while mIntentExtras is fully cleared.
        mActionIntent.removeExtra("EXTRAS_FORCE_STREAM");
        mActionIntent.removeExtra("EXTRAS_STOP_AND_FORGET");
        mActionIntent.removeExtra("EXTRAS_VIEW");
        mActionIntent.removeExtra("EXTRAS_CHANNEL");
        mIntentExtras.clear();
    }

    /**
     * Same sequence as the other command methods: reset, merge the empty bundle, set the action,
     * start the service. startService sends a copy of the intent, so later changes to
     * mActionIntent do not alter commands already sent.
     */
    public void reload() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.ACTION_RELOAD");
        startService(mActionIntent);
    }

    /**
     * Resolves the id to an EpisodeHelper off the main thread, then hands it to
     * play(EpisodeHelper, String). Example: calling with "1" and then "2" cancels the "1" task,
     * and if its onPostExecute still runs, "1" no longer equals mPrepareEpisodeId "2", so it
     * returns without playing.
     */
    public void play(String episodeId, String channelUri, String view) {

        // Remember episode id for which we are preparing episode helper
        mPrepareEpisodeId = episodeId;

        // Stop last running episode helper
        if (mPrepareEpisodeHelper != null) {
            mPrepareEpisodeHelper.cancel(true);
        }

        // Prepare episode helper on background thread
        mPrepareEpisodeHelper = new ParallelAsyncTask<String, Void, EpisodeHelper>() {
            @Override
            protected EpisodeHelper doInBackground(String... params) {
                Thread.currentThread().setName("prepare episode helper play");
                String episodeId = params[0];
                // The third argument is true only when no channel uri was given.
                return EpisodeHelper.getEpisodeHelper(getBaseContext(), episodeId, TextUtils.isEmpty(channelUri));
            }

            @Override
            protected void onPostExecute(EpisodeHelper episodeHelper) {
                // A null result is logged and dropped without clearing mPrepareEpisodeId or
                // mPrepareEpisodeHelper.
                if (episodeHelper == null) {
                    Alog.addLogMessageError(TAG, "episodeHelper is null for episode id: " + episodeId);
                    return;
                } else if (!episodeId.equals(mPrepareEpisodeId)) {
                    // a newer episode helper is being prepared
                    return;
                }

                // The channel uri is attached only when non-empty; play(EpisodeHelper, boolean,
                // String) later maps it to the EXTRAS_CHANNEL label.
                if (!TextUtils.isEmpty(channelUri)) {
                    episodeHelper.setChannelUri(Uri.parse(channelUri));
                }
                play(episodeHelper, view);

                // Cleared only after play, so a later task for the same key is not mistaken for a
                // stale one.
                mPrepareEpisodeHelper = null;
                mPrepareEpisodeId = null;

            }
        }.execute(episodeId);
    }

    public void play(EpisodeHelper episodeHelper, String view) {
        play(null, episodeHelper, view);
    }

    /**
     * Decision order: the same episode already playing sends resume; a downloaded episode plays
     * even in forced offline mode; a forced-offline episode that is not downloaded shows a toast;
     * online on mobile data with the warning enabled shows the dialog; online otherwise streams;
     * offline shows a toast. context is used only for the dialog, and null skips it.
     */
    public void play(Context context, EpisodeHelper episodeHelper, String view) {
        Settings settings = Settings.getInstance(this);

        // A match with the playing id sends only the plain play action through resume, rather than
        // handing over a new EpisodeHelper.
        if (PlaybackService.getPlayingEpisodeId().equals(episodeHelper.getEpisodeId())) {
            resume();
            return;
        }

        boolean isForceOffline = settings.isForceOffline();

        // Checked before the network, so a downloaded episode plays with no connection at all.
        if (episodeHelper.isStoredLocaly()) {
            // we ignore stream warning here because episode is downloaded
            play(episodeHelper, false, view);
            return;
        } else if (isForceOffline && !episodeHelper.isStoredLocaly()) {
            // episode is not downloaded so we just show toast and return
            App.getApp().showToast(getResources().getString(R.string.alert_force_offline_note));
            return;
        }

        // Check network connection and for warning message before stream play
        if (DeviceAndNetworkUtils.isOnline(this)) {
            boolean onWIFI = DeviceAndNetworkUtils.isOnWIFI(this);
            boolean streamWarning = Settings.getInstance(this).playback().isShowStreamWarning();

            // Example: online over mobile data with the setting on shows the dialog; the same
            // device on Wi-Fi plays straight away.
            if (!onWIFI && streamWarning) {
                streamWarning(context, episodeHelper, view);
            } else {
                play(episodeHelper, false, view);
            }
        } else {
            App.getApp().showToast(getResources().getString(R.string.alert_no_network_connection));
        }
    }

    /**
     * The intent carries no episode id; the episode is handed over through
     * PlaybackService.setEpisodeHelper before the start request.
     */
    public void play(EpisodeHelper episodeHelper, boolean forceStream, String view) {
        PlaybackService.setEpisodeHelper(episodeHelper);

        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.play");
        // forceStream is always written, so it replaces whatever value the previous play left.
        mActionIntent.putExtra("EXTRAS_FORCE_STREAM", forceStream);

        if (view != null) {
            mActionIntent.putExtra("EXTRAS_VIEW", view);
        }

        // The first matching test picks the label. A uri equal to the general channels uri becomes
        // "Everything". Any other uri that matches neither downloads, play later, history nor the
        // user's prime channel becomes "Starred".
        if (episodeHelper.getChannelUri() != null) {
            try {
                if (ApiContract.Channels.getChannelsUri().equals(episodeHelper.getChannelUri())) {
                    mActionIntent.putExtra("EXTRAS_CHANNEL", "Everything");
                } else if (DataUtils.isDownloadsChannel(episodeHelper.getChannelUri())) {
                    mActionIntent.putExtra("EXTRAS_CHANNEL", "Downloads");
                } else if (DataUtils.isPlayLaterChannel(episodeHelper.getChannelUri(), getApplicationContext())) {
                    mActionIntent.putExtra("EXTRAS_CHANNEL", "Play Later");
                } else if (DataUtils.isHistoryChannel(episodeHelper.getChannelUri(), getApplicationContext())) {
                    mActionIntent.putExtra("EXTRAS_CHANNEL", "History");
                } else if (Settings.getInstance(this).isLoggedIn() && ApiContract.Channels.getChannelId(episodeHelper.getChannelUri()).equals(Settings.getInstance(this).getUserPrimeChannelId())) {
                    mActionIntent.putExtra("EXTRAS_CHANNEL", "Managed");
                } else {
                    mActionIntent.putExtra("EXTRAS_CHANNEL", "Starred");
                }
            } catch (Exception ex) {
                Alog.e(TAG, ex.getMessage(), ex, true);
            }

        }

        startService(mActionIntent);
    }

    /**
     * Returns a plain Intent, not a PendingIntent; null view or channel leaves that extra out.
     */
    public static Intent getPlayIntent(Context context, String episodeId, String view, String channel) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("fm.player.playback.play");
        intent.putExtra("fm.player.EXTRAS_EPISODE_ID", episodeId);

        if (view != null) {
            intent.putExtra("EXTRAS_VIEW", view);
        }

        if (channel != null) {
            intent.putExtra("EXTRAS_CHANNEL", channel);
        }

        return intent;
    }

    public static PendingIntent getPlayPendingIntent(Context context, String episodeId, String view) {
        return getPlayPendingIntent(context, episodeId, view, null, null);
    }

    /**
     * The request code comes from NumberUtils.intValueOf(episodeId), so play intents for different
     * episodes get separate tokens, while repeated calls for the same episode update that one
     * token's extras.
     */
    public static PendingIntent getPlayPendingIntent(Context context, String episodeId, String view, String channel, String intentSource) {
        Intent intent = new Intent(context, PlaybackService.class);
        intent.setAction("fm.player.playback.play");
        intent.putExtra("fm.player.EXTRAS_EPISODE_ID", episodeId);

        if (view != null) {
            intent.putExtra("EXTRAS_VIEW", view);
        }

        if (channel != null) {
            intent.putExtra("EXTRAS_CHANNEL", channel);
        }

        if (intentSource != null) {
            intent.putExtra("EXTRAS_INTENT_SOURCE", intentSource);
        }

        return PendingIntent.getService(context.getApplicationContext(), NumberUtils.intValueOf(episodeId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sends the play action with no EXTRAS_FORCE_STREAM, view or channel, and does not touch the
     * EpisodeHelper held by PlaybackService.
     */
    public void resume() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.play");
        startService(mActionIntent);
    }

    public void pause() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.pause");
        startService(mActionIntent);
    }

    /**
     * msec is in milliseconds, as playBookmark's bookmark.start*1000 shows.
     */
    public void seekTo(int msec) {
        resetExtras();
        mIntentExtras.putInt("seekTo", msec);
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.ACTION_SEEK_TO");
        startService(mActionIntent);
    }

    public void stop() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.stop");
        startService(mActionIntent);
    }

    /**
     * The stop action plus the forget flag; the next resetExtras removes the flag from the shared
     * intent.
     */
    public void stopAndForget() {
        resetExtras();
        mIntentExtras.putBoolean("EXTRAS_STOP_AND_FORGET", true);
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.stop");
        startService(mActionIntent);
    }

    public void rewind() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.jumpback");
        startService(mActionIntent);
    }

    public void forward() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.jumpforward");
        startService(mActionIntent);
    }

    public void next() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.next");
        startService(mActionIntent);
    }

    public void connectToCast() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.ACTION_CONNECT_TO_CAST");
        startService(mActionIntent);
    }

    public void previous() {
        resetExtras();
        mActionIntent.putExtras(mIntentExtras);
        mActionIntent.setAction("fm.player.playback.previous");
        startService(mActionIntent);
    }


    /**
     * Builds a fresh intent with the standard media play-from-search action and the query under
     * SearchManager.QUERY, leaving mActionIntent untouched.
     */
    public void playFromSearch(String query) {
        Intent intent = new Intent(getBaseContext(), PlaybackService.class);
        intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        Bundle bundle = new Bundle();
        bundle.putString(SearchManager.QUERY, query);
        intent.putExtras(bundle);
        getBaseContext().startService(intent);
    }

    /**
     * Dispatches on the intent's data uri: http(s) streams, file paths or uris without a scheme
     * play locally, and content uris read a title from the provider. Null data or any other scheme
     * does nothing. Each branch calls play(EpisodeHelper, String), which passes a null context, so
     * no stream warning dialog is shown.
     */
    public void playGeneralAudio(Activity activity, Intent intent) {
        EpisodeHelper episodeHelper;
        String dataString = intent.getDataString();
        if (dataString != null) {
            Uri data = Uri.parse(dataString);
            String scheme = data.getScheme();
            if (scheme != null && (dataString.startsWith("http") || dataString.startsWith("https"))) {
                episodeHelper = new EpisodeHelper(true, dataString, null, dataString);
                PlaybackHelper.getInstance(this).play(episodeHelper, "Play general audio");
            } else if (scheme == null || scheme.equals("file")) {
                String path = data.getPath();
                episodeHelper = new EpisodeHelper(true, dataString, path, (new File(path)).getName());
                PlaybackHelper.getInstance(this).play(episodeHelper, "Play general audio");
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // On API 23 and up without read permission, it requests the permission and returns
                // without playing; the caller has to start playback again.
                if (PermissionUtil.API_23 && !PermissionUtil.hasReadExternalStoragePermission(getBaseContext())) {
                    PermissionUtil.requestReadExternalStoragePermission(activity);
                    return;
                }

                String fileName = "content://" + data.getAuthority() + "/file";
                Cursor cursor = getContentResolver().query(data, null, null, null, null);
                String title = null;
                // The title comes from DISPLAY_NAME of the first row. It stays null when the query
                // gives no row and the uri lacks the prefix.
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    title = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                } else if (dataString.contains(fileName)) {
                    File file = new File(dataString.replace(fileName, ""));
                    if (file.exists()) {
                        title = file.getName();
                    } else {
                        title = dataString;
                    }
                }

                // Closed after reading in every branch, including when moveToFirst found no row.
                if (cursor != null) {
                    cursor.close();
                }

                episodeHelper = new EpisodeHelper(true, dataString, data.toString(), title);
                PlaybackHelper.getInstance(this).play(episodeHelper, "Play general audio");
            }
        }
    }

    /**
     * If a running service already has this episode, only startAt is set and the player seeks.
     * Example: start 90 seconds gives seekTo(90000). A null start then does nothing. Otherwise it
     * follows the same cancel-and-match pattern as play(episodeId, channelUri, view).
     */
    public void playBookmark(String episodeId, Segment bookmark, String view) {
        EpisodeHelper playingEpisodeHelper = PlaybackService.getEpisodeHelper(getApplicationContext());
        if (PlaybackService.hasInstance() && playingEpisodeHelper != null && episodeId.equals(playingEpisodeHelper.getEpisodeId())) {
            if (bookmark.start != null) {
                playingEpisodeHelper.startAt = bookmark.start;
                seekTo(bookmark.start*1000);
            }
            return;
        }

        // Remember episode id for which we are preparing episode helper
        mPrepareEpisodeId = episodeId;

        // Stop last running episode helper
        if (mPrepareEpisodeHelper != null) {
            mPrepareEpisodeHelper.cancel(true);
        }

        // Prepare episode helper on background thread
        mPrepareEpisodeHelper = new ParallelAsyncTask<String, Void, EpisodeHelper>() {
            @Override
            protected EpisodeHelper doInBackground(String... params) {
                Thread.currentThread().setName("prepare episode helper play");
                String episodeId = params[0];
                // The third argument is always false here, unlike play, which passes true when no
                // channel uri is given.
                return EpisodeHelper.getEpisodeHelper(getBaseContext(), episodeId, false);
            }

            @Override
            protected void onPostExecute(EpisodeHelper episodeHelper) {
                if (episodeHelper == null) {
                    Alog.addLogMessageError(TAG, "episodeHelper is null for episode id: " + episodeId);
                    return;
                } else if (!episodeId.equals(mPrepareEpisodeId)) {
                    // a newer episode helper is being prepared
                    return;
                }

                // ignoreIfCloseToEnd is set only together with a bookmark start.
                if (bookmark.start != null) {
                    episodeHelper.startAt = bookmark.start;
                    episodeHelper.ignoreIfCloseToEnd = true;
                }
                play(episodeHelper, view);

                mPrepareEpisodeHelper = null;
                mPrepareEpisodeId = null;

            }
        }.execute(episodeId);
    }

    public void restoreLast(boolean startPaused) {
        restoreLast(null, startPaused);
    }

    /**
     * The fixed key "restoreLast" lets any later play or playBookmark call override this restore,
     * and a later restoreLast override them.
     */
    public void restoreLast(Activity activity, final boolean startPaused) {
        mActivityWeakReference = new WeakReference<Activity>(activity);

        // Remember episode id for which we are preparing episode helper
        mPrepareEpisodeId = "restoreLast";

        // Stop last running episode helper
        if (mPrepareEpisodeHelper != null) {
            mPrepareEpisodeHelper.cancel(true);
        }

        // Prepare episode helper on background thread
        mPrepareEpisodeHelper = new ParallelAsyncTask<Void, Void, EpisodeHelper>() {
            @Override
            protected EpisodeHelper doInBackground(Void... params) {
                Thread.currentThread().setName("restore last");

                EpisodeHelper episodeHelper = null;
                // Preference order: the saved EpisodeHelper JSON; otherwise, when online and on
                // Wi-Fi, the latest unplayed episode; otherwise the latest unplayed downloaded
                // episode. Any of these may return null.
                String lastPlayingEpisodeHelperString = PrefUtils.getLastPreparingEpisodeHelperString(getBaseContext());
                if (lastPlayingEpisodeHelperString != null) {
                    episodeHelper = EpisodeHelper.fromJson(lastPlayingEpisodeHelperString);
                }

                if (episodeHelper != null) {
                    // non-empty Player
                } else if (DeviceAndNetworkUtils.isOnline(getBaseContext()) && DeviceAndNetworkUtils.isOnWIFI(getBaseContext())) {
                    // empty Player and we are on WiFi -> latest non-played episode from cloud
                    episodeHelper = EpisodeHelper.getLatestNonPlayedEpisodeHelper(getBaseContext());
                } else {
                    // empty Player and no WiFi -> latest non-played episode from downloads
                    episodeHelper = EpisodeHelper.getLatestNonPlayedEpisodeFromDownloadsHelper(getBaseContext());
                }

                return episodeHelper;
            }

            @Override
            protected void onPostExecute(EpisodeHelper episodeHelper) {
                // A null helper is not dropped here, unlike in play; it reaches the stop branch.
                if (!"restoreLast".equals(mPrepareEpisodeId)) {
                    // a newer episode helper is being prepared
                    return;
                }

                if (episodeHelper != null) {
                   episodeHelper.ignoreIfCloseToEnd = true;
                    // Passing the stored Activity, which may be null, lets this path show the
                    // stream warning dialog when an Activity is still alive.
                    play(mActivityWeakReference.get(), episodeHelper, "restore last");
                    // pause is sent right after play. If play returned early with a toast or the
                    // dialog, the service receives only the pause.
                    if (startPaused) {
                       pause();
                    }
                } else {
                   // Nothing to restore, so the service gets a stop command.
                   stop();
                }

                mPrepareEpisodeHelper = null;
                mPrepareEpisodeId = null;
            }
        }.execute();
    }

    /**
     * Stops only when the service exists, is paused, and the keep-notification setting is off.
     * Unless ignoreStoppedByUser is true, the pause must also have come from the user. Example:
     * ignoreStoppedByUser false and a pause not made by the user means no stop.
     */
    public void removePausedPlayback(boolean ignoreStoppedByUser) {
        boolean hasInstance = PlaybackService.hasInstance();
        boolean stopOnceCurrentFinishes = false;

        if (hasInstance && PlaybackService.isPaused() && !Settings.getInstance(this).notifications().isKeepPlaybackControlNotification()) {
            stopOnceCurrentFinishes = true;
        }

        if (!ignoreStoppedByUser) {
            stopOnceCurrentFinishes = stopOnceCurrentFinishes && PlaybackService.isPausedByUser();
        }

        if (stopOnceCurrentFinishes) {
            PlaybackHelper.getInstance(this).stop();
        }
    }

    /**
     * A non-Activity or null context cannot host a dialog, so playback starts without a warning.
     * Otherwise a dialog with a "don't show again" checkbox lets the user choose Play or Close;
     * Close neither plays nor saves the checkbox.
     */
    private void streamWarning(Context context, final EpisodeHelper episodeHelper, final String view) {
        if (!(context instanceof Activity)) {
            // context of application
            play(episodeHelper, false, view);
            return;
        }

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        final View dontShowAgain = View.inflate(context, R.layout.dialog_dont_show_again, null);
        final CheckBox input = (CheckBox) dontShowAgain.findViewById(R.id.dont_show_again);

        final View dialogLayout = LayoutInflater.from(context).inflate(R.layout.md_dialog_layout, null);

        dialog.title(R.string.stream_warning_title);
        dialog.b(ActiveTheme.getAccentColor(context));

        // set message text and "don't show again" checkbox

        TextView message = (TextView) dialogLayout.findViewById(R.id.message);
        FrameLayout dontShowAgainLayout = (FrameLayout) dialogLayout.findViewById(R.id.content);
        dontShowAgainLayout.addView(dontShowAgain);

        Bitmap mobileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mobile);
        ImageSpan mobileSpan = new ImageSpan(context, mobileBitmap);
        // StringUtils.setSpanBetweenTokens receives the warning text, the "[token-##]" marker and
        // the mobile icon span, and the result is shown as spannable text.
        message.setText(StringUtils.setSpanBetweenTokens(context.getString(R.string.stream_warning_content), "[token-##]", mobileSpan), TextView.BufferType.SPANNABLE);
        dialog.customView(dialogLayout, true);

        dialog.cancelable(true).positiveText(R.string.stream_warning_play).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                super.onPositive(dialog);
                play(episodeHelper, false, view);
                // A checked box stores false, which turns the warning off for later mobile
                // streams; save persists the setting.
                Settings.getInstance(getBaseContext()).playback().setShowStreamWarning(!input.isChecked());
                Settings.getInstance(getBaseContext()).save();
            }

        }).negativeText(R.string.stream_warning_close);

        int color = ActiveTheme.getAccentColor(this);
        dialog.positiveColor(color);
        dialog.negativeColor(color);
        dialog.i(color);

        dialog.build().show();
    }
}
