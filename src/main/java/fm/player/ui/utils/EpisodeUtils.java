/*
 * Static helpers that turn episode actions from the UI into work done elsewhere: they start
 * intents on download, playlist and played-state services, post EventBus events so screens can
 * show dialogs or snackbars, and write episode rows through the content provider. The largest
 * piece builds a popup overflow menu for one episode item, picking entries from the download type,
 * feature flags, cached counts and the download state. Its click listener then routes each item
 * back to the helpers here. Database writes run off the main thread in an AsyncTask or a plain
 * Thread, and some then notify content observers so lists reload. The error dialog is tied to the
 * redownload helper, which resets download columns and asks the download service to run again.
 */
package fm.player.ui.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.analytics.GAUtils;
import fm.player.channels.bookmarks.BookmarksDialogFragment;
import fm.player.channels.playlists.PlaylistReorderOperation;
import fm.player.channels.playlists.PlaylistsHelper;
import fm.player.data.common.EpisodesHelper;
import fm.player.data.common.QueryHelper;
import fm.player.data.common.SeriesHelper;
import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.DatabaseOperationHandler;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.downloads.downloadmanager.DownloadStatus;
import fm.player.downloads.manual.ManualDownloadsHelper;
import fm.player.downloads.manual.ManualDownloadsIntentService;
import fm.player.eventsbus.Events;
import fm.player.playback.PlaybackService;
import fm.player.premium.Features;
import fm.player.services.MarkPlayedUnplayedIntentService;
import fm.player.ui.adapters.EpisodesAdapter;
import fm.player.ui.customviews.EpisodeItemView;
import fm.player.ui.customviews.FixedPopupMenuAnchor;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.settings.about.ReportProblemActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.utils.Alog;
import fm.player.utils.AnalyticsConstants;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;
import fm.player.utils.ServiceHelper;
import fm.player.utils.ShareUtils;
import fm.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeUtils {

    /**
     * Log tag for Alog calls in this class, taken from the simple class name.
     */
    private static final String TAG = EpisodeUtils.class.getSimpleName();

    // Episode overflow menu item ids
    private static final int MENU_ID_EPISODE_SHARE = 0;
    /**
     * Every id must be distinct because the popup click listener switches on the item id. The
     * separate order argument passed to Menu.add sets where each item appears.
     */
    private static final int MENU_ID_EPISODE_PLAY_LATER = 1;
    private static final int MENU_ID_EPISODE_PLAY_LATER_REMOVE = 2;
    private static final int MENU_ID_EPISODE_MARK_PLAYED = 3;
    private static final int MENU_ID_EPISODE_MARK_UNPLAYED = 4;
    private static final int MENU_ID_EPISODE_SUBSCRIBE_SERIES = 5;
    private static final int MENU_ID_EPISODE_EDIT_SUBSCRIPTION = 6;
    private static final int MENU_ID_EPISODE_COPY_LINK = 7;
    private static final int MENU_ID_EPISODE_MANUAL_DOWNLOAD_ADD = 8;
    private static final int MENU_ID_EPISODE_DELETE = 9;
    private static final int MENU_ID_EPISODE_SET_ERROR_STATE = 10;
    private static final int MENU_ID_EPISODE_ADD_TO_PLAYLIST = 11;
    private static final int MENU_ID_EPISODE_BOOKMARKS = 12;
    private static final int MENU_ID_EPISODE_MARK_PLAYED_UNTIL_HERE = 14;
    private static final int MENU_ID_EPISODE_MOVE_TO_TOP = 15;

    /**
     * The decision is made on the calling thread from two preferences. With warning=false,
     * info=true and isPlayLater=true, the download starts at once. With warning=true it never
     * starts here; Events.ShowDownloadNowInfoWarning goes to EventBus.getDefault().post instead.
     */
    public static void addManualDownload(Context context, String episodeId, String referer, String seriesId, boolean isPlayLater) {

        // Both preferences are read fresh on every call, so a change in settings takes effect on
        // the next tap.
        boolean warning = PrefUtils.isShowDownloadNowWarning(context);
        boolean info = PrefUtils.isShowDownloadNowInfo(context);

        // Show warning/info first if warning is enabled, or info is enabled and episode is not in play later
        if (warning || (info && !isPlayLater)) {
            // Example: with warning=false, info=true and isPlayLater=false, this branch runs and
            // nothing is queued yet. The event carries the episode, the series and the play-later
            // flag so the receiver has what it needs to act on it.
            EventBus.getDefault().post(new Events.ShowDownloadNowInfoWarning(episodeId, seriesId, isPlayLater));
        } else {
            // The event is posted before the service starts, so listeners hear of the request even
            // if the service work is slow.
            EventBus.getDefault().post(new Events.DownloadNowExectuted(episodeId));
            context.startService(ManualDownloadsHelper.addManualDownloadIntent(context, episodeId, referer, seriesId));
        }
    }

    /**
     * Does the same two steps as the direct branch of addManualDownload, but checks neither
     * preference.
     */
    public static void addManualDownloadAfterWarning(Context context, String episodeId, String referer, String seriesId) {
        EventBus.getDefault().post(new Events.DownloadNowExectuted(episodeId));
        context.startService(ManualDownloadsHelper.addManualDownloadIntent(context, episodeId, referer, seriesId));
    }

    /**
     * This overload takes a full Episode and first makes sure its series and episode rows exist
     * locally. It then queues the play-later add, which carries only ids.
     */
    public static void addPlayLater(Context context, final Episode episode, String referer, String seriesId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // If series does not exists in DB, insert first
                ContentProviderOperation seriesOperation = SeriesHelper.getInsertSeriesMinimalOperation(episode.series);
                ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
                operations.add(seriesOperation);

                // Insert episode
                operations.add(EpisodesHelper.getInsertEpisodeOperation(episode));

                // The batch runs the series insert before the episode insert, under the
                // "fm.player" authority. A failure is only logged, and the play-later add below
                // still goes ahead.
                try {
                    context.getContentResolver().applyBatch("fm.player", operations);
                } catch (Exception e) {
                    Alog.e("SearchSeriesItem", "applyBatch failed", e);
                }

                // Runs on the AsyncTask's background thread, after the batch has finished or
                // failed; the id-based overload only starts a service and sends an analytics
                // event.
                addPlayLater(context, episode.id, referer, seriesId);
                return null;
            }
        }.execute();
    }

    /**
     * Play later is handled as a playlist: the user's play-later channel id from Settings is the
     * target playlist for the add intent.
     */
    public static void addPlayLater(Context context, String episodeId, String referer, String seriesId) {
        String userPlayLaterId = Settings.getInstance(context).getUserPlayLaterChannelId();
        context.startService(PlaylistsHelper.getAddToPlaylistIntent(context, episodeId, referer, seriesId, userPlayLaterId));

        GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_EPISODES_MANAGEMENT_ACTIONS, AnalyticsConstants.ACTION_PLAY_LATER_ADD, "add");
    }

    /**
     * Each map key becomes an operation on the play-later channel, with its mapped Long as the
     * third constructor argument and true as the flag. HashMap iteration order is unspecified, so
     * operation order does not follow insertion order. An empty map starts no service.
     */
    public static void addPlayLaterBatch(Context context, HashMap<String, Long> episodeIds, String referer) {
        ArrayList<PlaylistReorderOperation> operations = new ArrayList<>();
        String userPlayLaterId = Settings.getInstance(context).getUserPlayLaterChannelId();

        for (String episodeId: episodeIds.keySet()) {
            operations.add(new PlaylistReorderOperation(userPlayLaterId, episodeId, episodeIds.get(episodeId), true));
        }

        playlistBatch(context, operations, referer);
    }

    /**
     * addToTop is forwarded unchanged to PlaylistsHelper.
     */
    public static void addToPlaylist(Context context, String episodeId, String referer, String seriesId, String playlistId, boolean addToTop) {
        context.startService(PlaylistsHelper.getAddToPlaylistIntent(context, episodeId, referer, seriesId, playlistId, addToTop));
    }

    /**
     * Puts the text on the system clipboard as plain text under the given label, then shows a
     * short toast.
     */
    private static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);

        Toast toast = Toast.makeText(context,
                context.getResources().getString(R.string.alert_link_copied),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Clears the local file URL and size and sets the given state on the row whose episode_id
     * matches. The update runs through DatabaseOperationHandler with token 0 and a null cookie, so
     * the caller gets no result back.
     */
    public static void dbUpdateEpisodeState(Context context, String episodeId, int stateId) {
        ContentValues data = new ContentValues();

        Alog.addLogMessage(TAG, "set episode state to downloading");
        data.putNull("episode_local_url");
        data.putNull("episode_local_file_size");
        data.put("episode_state_id", stateId);

        String where = "episode_id = ?";

        DatabaseOperationHandler.getInstance(context).startUpdate(0, null, ApiContract.Episodes.getEpisodesUri(), data, where, new String[]{episodeId});
    }

    /**
     * Deletes rows flagged episode_extra_loaded=1, except the one now playing and those in play
     * later or manual downloads.
     */
    public static void deleteExtraLoadedEpisodes(Context context) {

        ArrayList<String> specialEpisodeIds = new ArrayList<String>();
        specialEpisodeIds.add(PlaybackService.getPlayingEpisodeId());
        specialEpisodeIds.addAll(QueryHelper.getPlayLaterEpisodeIds(context));
        specialEpisodeIds.addAll(QueryHelper.getManualDownloadEpisodeIds(context));

        // The protected ids are joined into the SQL text itself by StringUtils; only the flag
        // value goes in as a bound argument.
        String selection = "episode_extra_loaded=? AND episode_id NOT IN (";
        selection += StringUtils.arrayToCommaSeparetedString(specialEpisodeIds) + ")  ";

        // The single placeholder in the selection is the extra-loaded flag, bound to "1".
        String[] selectionArgs = new String[]{"1"};

        DatabaseOperationHandler.getInstance(context).startDelete(0, null, ApiContract.Episodes.getEpisodesUri(), selection, selectionArgs);
    }

    /**
     * Same series-then-episode insert as the Episode overload of addPlayLater, without adding to
     * play later. A batch failure is only logged.
     */
    public static void insertEpisodeInDB(Context context, final Episode episode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // If series does not exists in DB, insert first
                ContentProviderOperation seriesOperation = SeriesHelper.getInsertSeriesMinimalOperation(episode.series);
                ArrayList<ContentProviderOperation> operations = new ArrayList<>(1);
                operations.add(seriesOperation);

                // Insert episode
                operations.add(EpisodesHelper.getInsertEpisodeOperation(episode));

                try {
                    context.getContentResolver().applyBatch("fm.player", operations);
                } catch (Exception e) {
                    Alog.e("SearchSeriesItem", "applyBatch failed", e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Delegates to MarkPlayedUnplayedIntentService for one episode; isPlayed picks played or
     * unplayed.
     */
    public static void markPlayed(Context context, String episodeId, boolean isPlayed, String seriesId) {
        MarkPlayedUnplayedIntentService.markPlayedSingle(context, episodeId, isPlayed, seriesId);
    }

    /**
     * Batch form of markPlayed; the episode and series id lists are passed through as given.
     */
    public static void markPlayedUnplayedBatch(Context context, ArrayList<String> episodeIds, boolean isPlayed, ArrayList<String> seriesIds) {
        MarkPlayedUnplayedIntentService.markPlayedMultile(context, episodeIds, isPlayed, seriesIds);
    }

    /**
     * Starts the plain add-to-playlist intent for the given playlist, with no addToTop argument;
     * how that moves the episode is up to PlaylistsHelper and its service.
     */
    public static void moveEpisodeToTop(Context context, String episodeId, String seriesId, String referer, String playlistId) {
        context.startService(PlaylistsHelper.getAddToPlaylistIntent(context, episodeId, referer, seriesId, playlistId));
    }

    /**
     * Shared by the play-later and playlist batch helpers. An empty list returns early so no
     * service is started for nothing.
     */
    private static void playlistBatch(Context context, ArrayList<PlaylistReorderOperation> operations, String referer) {
        if (operations.isEmpty()) return;

        context.startService(PlaylistsHelper.getPlayLaterAddRemoveBatchIntent(context, operations, referer));
    }

    /**
     * Returns before posting anything when the list is empty, so no "in progress" event is left
     * without a batch behind it.
     */
    public static void playlistReorder(Context context, ArrayList<PlaylistReorderOperation> operations) {
        if (operations.isEmpty()) return;

        Alog.v(TAG, "playlistReorder: reorder in progress send true");
        // PlaylistOrderChangedEvent(true) is posted before the service starts, so the UI learns
        // that a reorder is under way first.
        EventBus.getDefault().post(new Events.PlaylistOrderChangedEvent(true));
        context.startService(PlaylistsHelper.getPlaylistUpdateBatchIntent(context, operations));
    }

    /**
     * Resets the episode's download columns, queues it for download, tells observers, then asks
     * the download service to run. All of this happens on a new thread.
     */
    public static void redownload(final Context context, final String episodeId) {

        // The thread keeps only the application context, not the caller's context, which may be an
        // Activity.
        final Context appContext = context.getApplicationContext();

        Thread t = new Thread() {
            @Override
            public void run() {
                ContentValues episode = new ContentValues();
                episode.putNull("episode_local_url");
                episode.putNull("episode_local_file_size");
                episode.putNull("episode_original_file_size");
                // Compression flags and the retry count go back to zero so the new attempt starts
                // from a clean state.
                episode.put("episode_compressed", false);
                episode.put("episode_compression_value", 0);
                episode.put("episode_download_retry_count", 0);
                Alog.addLogMessage(TAG, "redownload episode, set episode state to queued, episode id: " + episodeId);
                // 1 = download queued
                episode.put("episode_state_id", EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD);

                // Matches exactly one episode by id through a bound argument.
                String where = "episode_id=?";
                String[] selectionArgs = new String[]{episodeId};

                {
                    // update is synchronous on this worker thread, so the row is already queued
                    // before observers are notified and before the download run starts.
                    appContext.getContentResolver().update(ApiContract.Episodes.getEpisodesUri(), episode, where, selectionArgs);
                    // Both the episodes URI and the selections URI are notified, so lists built
                    // from either reload with the new state.
                    appContext.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                    appContext.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);

                    // The string is a reason label passed to ServiceHelper; it is called after the
                    // row is queued so the run can find this episode.
                    ServiceHelper.getInstance(appContext).downloadEpisodes("episode detail redownload");
                }
            }
        };
        t.start();
    }

    public static void removeAllEpisodesWithError(Context context) {
        // Starts ManualDownloadsIntentService with an action string and no extras.
        Intent intent = new Intent(context, ManualDownloadsIntentService.class);
        intent.setAction("ACTION_DELETE_ALL_EPISODES_WITH_ERROR");

        context.startService(intent);
    }

    /**
     * The id list goes to the service as an extra, and a snackbar event is posted at once, before
     * the service has deleted anything.
     */
    public static void removeDownloadedEpisodes(Context context, ArrayList<String> episodeIds) {
        Intent intent = new Intent(context, ManualDownloadsIntentService.class);
        intent.setAction("ACTION_DELETE_DOWNLOADED_EPISODES");

        intent.putExtra("EXTRA_EPISODES_ID_LIST", episodeIds);

        context.startService(intent);

        String snackBarMessage = context.getString(R.string.downloads_snackbar_deleting_episodes);

        // The false flag is passed to ShowSnackBar unchanged.
        EventBus.getDefault().post(new Events.ShowSnackBar(snackBarMessage, false));
    }

    /**
     * Each id becomes an operation on the play-later channel with 0 as the third argument and
     * false as the flag, which is the opposite of the true used by addPlayLaterBatch.
     */
    public static void removeFromPlayLaterBatch(Context context, ArrayList<String> episodeIds, String referer) {
        ArrayList<PlaylistReorderOperation> operations = new ArrayList<>();
        String userPlayLaterId = Settings.getInstance(context).getUserPlayLaterChannelId();
        boolean remove = false;

        for (String episodeId: episodeIds) {
            operations.add(new PlaylistReorderOperation(userPlayLaterId, episodeId, 0, remove));
        }

        playlistBatch(context, operations, referer);
    }

    public static void removeFromPlaylist(Context context, String episodeId, String referer, String seriesId, String playlistId, boolean removeFromTop) {
        context.startService(PlaylistsHelper.getRemoveFromPlaylistIntent(context, episodeId, referer, seriesId, playlistId, removeFromTop));
    }

    /**
     * Same as removeFromPlayLaterBatch, but for the playlist id given instead of the play-later
     * channel.
     */
    public static void removeFromPlaylistBatch(Context context, ArrayList<String> episodeIds, String playlistId, String referer) {
        ArrayList<PlaylistReorderOperation> operations = new ArrayList<>();

        boolean remove = false;

        for (String episodeId: episodeIds) {
            operations.add(new PlaylistReorderOperation(playlistId, episodeId, 0, remove));
        }

        playlistBatch(context, operations, referer);
    }

    /**
     * Builds the removal intent through ManualDownloadsHelper and starts it; episode, referer and
     * series are passed through.
     */
    public static void removeManualDownload(Context context, String episodeId, String referer, String seriesId) {
        context.startService(ManualDownloadsHelper.removeManualDownloadIntent(context, episodeId, referer, seriesId));
    }

    /**
     * Mirrors addPlayLater: same play-later channel id, the remove intent, and an analytics event
     * with the remove action.
     */
    public static void removePlayLater(Context context, String episodeId, String referer, String seriesId) {
        String userPlayLaterId = Settings.getInstance(context).getUserPlayLaterChannelId();
        context.startService(PlaylistsHelper.getRemoveFromPlaylistIntent(context, episodeId, referer, seriesId, userPlayLaterId));

        GAUtils.sendEvent(context, AnalyticsConstants.CATEGORY_EPISODES_MANAGEMENT_ACTIONS, AnalyticsConstants.ACTION_PLAY_LATER_REMOVE, "remove");
    }

    /**
     * Puts one episode into the download-error state: error code 411, error text from
     * DownloadStatus for that code, and cleared local file columns. It writes through the
     * single-episode URI on an AsyncTask thread.
     */
    private static void setErrorState(final Context context, final String episodeId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                ContentValues playlistsValues = new ContentValues();
                // 5 = error state
                playlistsValues.put("episode_state_id", EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR);
                playlistsValues.putNull("episode_local_url");
                playlistsValues.putNull("episode_local_file_size");
                playlistsValues.putNull("episode_original_file_size");
                playlistsValues.put("episode_download_error_code", 411);
                playlistsValues.put("episode_download_error_text", DownloadStatus.statusToString(context, 411));

                // An update failure is logged and swallowed, so the code goes on.
                try {
                    Alog.addLogMessage(TAG, "setErrorState, set episode state to error, episode id: " + episodeId);
                    context.getContentResolver().update(ApiContract.Episodes.getEpisodeUri(episodeId), playlistsValues, null, null);
                } catch (Exception e) {
                    Alog.e(TAG, "updatePlaylists to error state failed", e);
                }
                // These notifications sit outside the try, so observers are told even when the
                // update failed.
                context.getContentResolver().notifyChange(ApiContract.Episodes.getEpisodesUri(), null);
                context.getContentResolver().notifyChange(ApiContract.Selections.getSelectionsUri(), null);
                return null;
            }
        }.execute();
    }

    /**
     * Public entry without a full Episode: it passes null, so click handlers work from ids only
     * and leave any model object untouched.
     */
    public static void showEpisodeOverflowMenuMultiactionStyle(Context context, EpisodeItemView itemView, String episodeId, String episodeTitle,
                                                               String shareUrl, boolean isPlayed, boolean isPlayLater,
                                                               String seriesId, String seriesTitle,
                                                               boolean seriesIsSubscribed, int stateId,
                                                               EpisodesAdapter.EpisodeActions episodeListener,
                                                               String downloadType, int episodeDuration, int series_position,
                                                               boolean isReorderingAllowed, String playlistId) {
        showEpisodeOverflowMenuMultiactionStyleInternal(context, itemView, episodeId, episodeTitle, shareUrl, isPlayed, isPlayLater,
                                                        seriesId, seriesTitle, seriesIsSubscribed, stateId, (Episode) null, episodeListener,
                                                        downloadType, episodeDuration, series_position, isReorderingAllowed, playlistId);
    }

    /**
     * Entry with a full Episode. It passes a null downloadType, so the menu always takes the
     * non-local-file branch.
     */
    public static void showEpisodeOverflowMenuMultiactionStyle2(Context context, EpisodeItemView itemView, String episodeId, String episodeTitle,
                                                                  String shareUrl, boolean isPlayed, boolean isPlayLater,
                                                                  String seriesId, String seriesTitle,
                                                                  boolean seriesIsSubscribed, int stateId, final Episode episode,
                                                                  EpisodesAdapter.EpisodeActions episodeListener, int episodeDuration,
                                                                  int series_position, boolean isReorderingAllowed, String playlistId) {
        showEpisodeOverflowMenuMultiactionStyleInternal(context, itemView, episodeId, episodeTitle, shareUrl, isPlayed, isPlayLater,
                                                        seriesId, seriesTitle, seriesIsSubscribed, stateId, episode, episodeListener,
                                                        null, episodeDuration, series_position, isReorderingAllowed, playlistId);
    }

    /**
     * Builds the menu from the arguments and cached counts, then shows it. The listener closes
     * over the final parameters, so it acts on the values from when the menu was built.
     */
    private static void showEpisodeOverflowMenuMultiactionStyleInternal(
            final Context context, final EpisodeItemView episodeItemView,
            final String episodeId, final String episodeTitle,
            final String shareUrl, final boolean isPlayed, final boolean isPlayLater,
            final String seriesId, final String seriesTitle,
            boolean seriesIsSubscribed, final int stateId, final Episode episode,
            final EpisodesAdapter.EpisodeActions episodeListener,
            final String downloadType, final int episodeDuration, final int series_position,
            final boolean isReorderingAllowed, final String playlistId) {


        // The popup is anchored to the item's overflow button, wrapped in FixedPopupMenuAnchor.
        PopupMenu menu = new PopupMenu(context, new FixedPopupMenuAnchor(context, episodeItemView.actionButtonOverflowMenu));

        // Local files get only playlist, played/unplayed and bookmark items. Download, share,
        // subscribe and move-to-top are never added in this branch.
        if ("local_file".equals(downloadType)) {
            if (Features.filesystemPlaylists(context)) {

                int inPlaylistsCount = MemCache.getInFilesystemPlaylistsCount(context, episodeId);

                // Example: a count of 0 shows the plain "add to playlist" title; a count of 3
                // picks the plural string for 3 and fills its count placeholder with 3, under the
                // same item id.
                if (inPlaylistsCount <= 0) {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_ADD_TO_PLAYLIST, 2, R.string.episode_add_to_playlist);
                } else {
                    CharSequence itemTitle = Phrase.from(context.getResources().getQuantityString(R.plurals.episode_in_playlists, inPlaylistsCount))
                                             .put("count", inPlaylistsCount).format();

                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_ADD_TO_PLAYLIST, 2, itemTitle);
                }

            }

            if (isPlayed) {
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_MARK_UNPLAYED, 2, R.string.context_episode_mark_unplayed);
            } else {
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_MARK_PLAYED, 2, R.string.context_episode_mark_played);
            }

            // The bookmarks item gets a counted plural title when the cached count is positive,
            // otherwise a plain title.
            if (Features.bookmarks(context)) {
                int bookmarksCount = MemCache.getBookmarksCount(context, episodeId);
                if (bookmarksCount > 0) {
                    CharSequence itemTitle = Phrase.from(context.getResources().getQuantityString(R.plurals.episode_menu_bookmarks_count, bookmarksCount))
                                             .put("count", bookmarksCount).format();
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_BOOKMARKS, 4, itemTitle);
                } else {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_BOOKMARKS, 4, R.string.episode_menu_bookmarks);
                }
            }

        } else {
            // With either playlist feature on, the playlist item replaces the play-later items;
            // otherwise isPlayLater chooses between add and remove.
            if (Features.playlists(context) || Features.grandfatherPlaylists(context)) {

                int inPlaylistsCount = MemCache.getInPlaylistsCount(context, episodeId);

                if (inPlaylistsCount <= 0) {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_ADD_TO_PLAYLIST, 2, R.string.episode_add_to_playlist);
                } else {
                    CharSequence itemTitle = Phrase.from(context.getResources().getQuantityString(R.plurals.episode_in_playlists, inPlaylistsCount))
                                             .put("count", inPlaylistsCount).format();

                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_ADD_TO_PLAYLIST, 2, itemTitle);
                }

            } else {
                if (isPlayLater) {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_PLAY_LATER_REMOVE, 1, R.string.context_episode_play_later_remove);
                } else {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_PLAY_LATER, 1, R.string.context_episode_play_later);
                }
            }

            if (Features.bookmarks(context)) {
                int bookmarksCount = MemCache.getBookmarksCount(context, episodeId);
                if (bookmarksCount > 0) {
                    CharSequence itemTitle = Phrase.from(context.getResources().getQuantityString(R.plurals.episode_menu_bookmarks_count, bookmarksCount))
                                             .put("count", bookmarksCount).format();
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_BOOKMARKS, 4, itemTitle);
                } else {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_BOOKMARKS, 4, R.string.episode_menu_bookmarks);
                }
            }

            if (isPlayed) {
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_MARK_UNPLAYED, 2, R.string.context_episode_mark_unplayed);
            } else {
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_MARK_PLAYED, 2, R.string.context_episode_mark_played);
            }


            // States: 1 = queued, 2 = downloading, 3 = downloaded, 5 = error
            if (stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADED) {
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_DELETE, 6, R.string.delete);
            } else {
                // Example: queued gets both "download" and "cancel"; downloading gets only
                // "cancel"; error gets both; any other state not downloaded gets only "download".
                if (stateId != EpisodesTable.CONSTANT_STATE_DOWNLOADING) {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_MANUAL_DOWNLOAD_ADD, 5, R.string.context_episode_manual_download_add_queued);
                }
                if (stateId == EpisodesTable.CONSTANT_STATE_QUEUED_DOWNLOAD || stateId == EpisodesTable.CONSTANT_STATE_DOWNLOADING || stateId == EpisodesTable.CONSTANT_STATE_DOWNLOAD_ERROR) {
                    menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_DELETE, 6, R.string.context_episode_manual_download_cancel);
                }
            }

            menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_SHARE, 7, R.string.context_share);

            // Subscribed series get the edit item at order 9; otherwise the subscribe item, with
            // the series title filled in, goes at order 8.
            if (seriesIsSubscribed) {
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_EDIT_SUBSCRIPTION, 9, R.string.context_episode_edit_subscription);
            } else {
                String title = Phrase.from(context, R.string.context_episode_subscribe_series).put("series_title", seriesTitle).format().toString();
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_SUBSCRIBE_SERIES, 8, title);
            }


            // Reads the reordering flag from the item view; the isReorderingAllowed parameter is
            // not read here.
            if (episodeItemView.isIsReorderingAllowed()) {
                menu.getMenu().add(Menu.NONE, MENU_ID_EPISODE_MOVE_TO_TOP, 10, R.string.episode_menu_move_episode_to_top);
            }
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Every case ends in break, so each click runs exactly one action.
                switch (item.getItemId()) {
                    case MENU_ID_EPISODE_SHARE:
                        AnalyticsUtils.shareEpisode(context, episodeId, episodeTitle, "Series grid view", false);
                        ShareUtils.share(context, shareUrl, episodeTitle);
                        break;
                    case MENU_ID_EPISODE_PLAY_LATER:
                        // Without an Episode only the id-based helper runs. With one, the overload
                        // that inserts the rows first is used, and the model and view are updated
                        // at once instead of waiting for a reload.
                        if (episode == null) {
                            addPlayLater(context, episodeId, "Episode overflow menu", seriesId);
                        } else {
                            addPlayLater(context, episode, "Episode overflow menu", seriesId);
                            episode.playLater = true;
                            episodeItemView.setInPlayLater(true);
                        }
                        // The listener is optional; it always gets the id parameter and the state
                        // captured when the menu was built.
                        if (episodeListener != null) {
                            episodeListener.onPlayLater(episodeId, true, stateId);
                        }
                        break;
                    case MENU_ID_EPISODE_PLAY_LATER_REMOVE:
                        if (episode == null) {
                            removePlayLater(context, episodeId, "Episode overflow menu", seriesId);
                        } else {
                            removePlayLater(context, episode.id, "Episode overflow menu", seriesId);
                            episode.playLater = false;
                            episodeItemView.setInPlayLater(false);
                        }
                        if (episodeListener != null) {
                            episodeListener.onPlayLater(episodeId, false, stateId);
                        }
                        break;
                    case MENU_ID_EPISODE_MARK_PLAYED:
                        // Guards on the isPlayed value captured at build time, so the action and
                        // event fire only when the state really changes.
                        if (!isPlayed) {
                            if (episode == null) {
                                markPlayed(context, episodeId, true, seriesId);
                            } else {
                                markPlayed(context, episode.id, true, seriesId);
                                episode.played = true;
                                episodeItemView.setPlayed(true);
                                // After the model and view flags are set, the view is rebound from
                                // the changed Episode.
                                updateEpisodeItem(episodeItemView, episode);
                            }
                            if (episodeListener != null) {
                                episodeListener.onMarkAsPlayed(episodeId, true, stateId);
                            }
                            EventBus.getDefault().post(new Events.EpisodeOverflowMarkPlayedAction(true));
                        }
                        break;
                    case MENU_ID_EPISODE_MARK_UNPLAYED:
                        // Mirror of the mark-played case with every flag inverted.
                        if (isPlayed) {
                            if (episode == null) {
                                markPlayed(context, episodeId, false, seriesId);
                            } else {
                                markPlayed(context, episode.id, false, seriesId);
                                episode.played = false;
                                episodeItemView.setPlayed(false);
                                updateEpisodeItem(episodeItemView, episode);
                            }
                            if (episodeListener != null) {
                                episodeListener.onMarkAsPlayed(episodeId, false, stateId);
                            }
                            EventBus.getDefault().post(new Events.EpisodeOverflowMarkPlayedAction(false));
                        }
                        break;
                    case MENU_ID_EPISODE_SUBSCRIBE_SERIES:
                        if (episode == null) {
                            SeriesUtils.subscribe(context, seriesId, seriesTitle, "Episode overflow menu");
                        } else {
                            // With a full Episode, its series is written to the database and
                            // flagged subscribed before subscribing, using the series' own id and
                            // title.
                            SeriesUtils.insertSeriesIntoDb(context, episode.series);
                            episode.series.isSubscribed = true;
                            SeriesUtils.subscribe(context, episode.series.id, episode.series.title, "Episode overflow menu");
                        }
                        break;
                    case MENU_ID_EPISODE_EDIT_SUBSCRIPTION:
                        // Posts an event for another screen to show the categories dialog; nothing
                        // is changed here.
                        EventBus.getDefault().post(new Events.ShowSubscribeCategoriesEvent(seriesId, seriesTitle, false, null));
                        break;
                    case MENU_ID_EPISODE_COPY_LINK:
                        EpisodeUtils.copyToClipboard(context, "Player FM link", shareUrl);
                        break;
                    case MENU_ID_EPISODE_MANUAL_DOWNLOAD_ADD:
                        // Prefers the Episode's id when one was given, otherwise uses the id
                        // parameter.
                        addManualDownload(context, episode != null ? episode.id : episodeId, "Episode overflow menu", seriesId, isPlayLater);
                        break;
                    case MENU_ID_EPISODE_DELETE:
                        removeManualDownload(context, episode != null ? episode.id : episodeId, "Episode overflow menu", seriesId);
                        if (episodeListener != null) {
                            // The listener gets the id parameter, even when an Episode was
                            // supplied.
                            episodeListener.onDeleteCancelDownload(episodeId);
                        }
                        break;
                    case MENU_ID_EPISODE_MARK_PLAYED_UNTIL_HERE:
                        // Marks the series played up to the captured series position through the
                        // played/unplayed service.
                        Intent intent = MarkPlayedUnplayedIntentService.newIntentMarkPlayedUntil(context, seriesId, series_position);
                        context.startService(intent);
                        break;
                    case MENU_ID_EPISODE_SET_ERROR_STATE:
                        setErrorState(context, episodeId);
                        break;
                    case MENU_ID_EPISODE_ADD_TO_PLAYLIST:
                        // downloadType rides along with the playlist event, so the receiver can
                        // tell local files from feed episodes.
                        EventBus.getDefault().post(new Events.ShowPlaylistsEvent(episodeId, episodeTitle, seriesId, downloadType));
                        break;
                    case MENU_ID_EPISODE_BOOKMARKS:
                        // Casts the context to FragmentActivity, so this case needs the menu to
                        // have been built with one.
                        DialogFragmentUtils.showDialog(BookmarksDialogFragment.newInstance(episodeId, episodeTitle, episodeDuration, seriesId, false, -1),
                                "EditBookmarkDialogFragment", (FragmentActivity) context);
                        break;
                    case MENU_ID_EPISODE_MOVE_TO_TOP:
                        moveEpisodeToTop(context, episodeId, seriesId, "Episode overflow menu", playlistId);
                        break;
                    default:
                        break;
                }
                // Returns false after handling, whatever the item.
                return false;
            }
        });

        menu.show();
    }

    /**
     * Shows a dialog explaining a download error. Redownload resets and queues the episode, cancel
     * closes, and the third button opens a problem report prefilled with the episode id and error
     * text.
     */
    public static void showErrorDialog(final Context context, final String episodeId, String errorEnum, String errorTechnicalInfo) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        String dialogMessage = context.getResources().getString(R.string.episode_detail_download_error_reasons);

        final StringBuilder error = new StringBuilder();

        // The support text is built separately from the dialog text. Example: errorEnum "A" with
        // empty info gives "A"; with info "B" it gives "A", a newline, then "B".
        if (TextUtils.isEmpty(errorTechnicalInfo)) {
            error.append(errorEnum);
        } else {
            error.append(errorEnum).append("\n").append(errorTechnicalInfo);
        }

        // The dialog message adds a formatted technical-info line only when info is present.
        if (!TextUtils.isEmpty(errorTechnicalInfo)) {
            dialogMessage += "\n" + Phrase.from(context, R.string.episode_detail_download_error_technical_info).put("error_info", errorTechnicalInfo).format();
        }

        // Each of the two token markers is turned into a span of 0.8 relative size over the text
        // between its tokens.
        SpannableString spannableString = new SpannableString(StringUtils.setMultiSpansBetweenTokens(dialogMessage, new String[]{"[token-smaller]", "[token-smaller2]"}, new CharacterStyle[][]{{new RelativeSizeSpan(0.8f)},{new RelativeSizeSpan(0.8f)}}));

        // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
        // message clickable.
        Linkify.addLinks(spannableString, Linkify.ALL);

        builder.content(spannableString);
        builder.cancelable(true);

        builder.positiveText(R.string.episode_detail_redownload);
        builder.negativeText(R.string.cancel);
        builder.f(R.string.contact_support);

        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                // The report text is a fixed greeting with the episode id, three newlines, then
                // the error text built above.
                String text = "Hi, I have a problem downloading this episode: " +
                              " https://player.fm/episodes/" + episodeId;
                text += "\n\n\n";
                text += error.toString();

                context.startActivity(ReportProblemActivity.newIntent(context, text));
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The positive button starts the redownload flow for this episode.
                redownload(context, episodeId);
            }
        });

        // The theme's accent color is applied to the positive and negative buttons and also passed
        // to i.
        int themeColor = ActiveTheme.getAccentColor(context);

        builder
            .positiveColor(themeColor)
            .negativeColor(themeColor)
            .i(themeColor);

        MaterialDialog md = builder.show();
        TextView t = md.i();
        // The TextView returned here is made selectable so its text can be copied.
        t.setTextIsSelectable(true);
    }
    /**
     * Rebinds the whole item view from the Episode so every displayed field matches the model.
     */
    private static void updateEpisodeItem(EpisodeItemView episodeItemView, Episode episode) {
        episodeItemView.bindEpisode(episode);
    }


}
