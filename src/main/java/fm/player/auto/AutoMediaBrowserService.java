/*
 * Exposes the app's podcast library to media browser clients such as Android Auto. It shows a root
 * menu of browsable folders, then series or episode lists read from the app's content provider on
 * background threads. onCreate attaches the service to a shared media session, publishes its
 * token, and may restore a remote control. onGetRoot admits only callers the package validator
 * accepts, and onLoadChildren routes each parent media ID to the static root list, loadSeries or
 * loadEpisodes. When no playback service is running, a remote control for the last saved episode
 * is created, and its artwork is filled in later by an image listener that shares mRemoteControl
 * and mIconRemoteControl.
 */
package fm.player.auto;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser;
import android.media.browse.MediaBrowser.MediaItem;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.service.media.MediaBrowserService;
import android.text.TextUtils;
import android.widget.ImageView;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.SeriesSortOrderPreferences;
import fm.player.data.common.DataUtils;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.providers.SeriesQuery;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.MediaSessionHelper;
import fm.player.playback.PlaybackService;
import fm.player.playback.RemoteControl;
import fm.player.ui.utils.ImageUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaBrowserService only exists from API 21 (Lollipop), so this service is limited to that
 * level.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AutoMediaBrowserService extends MediaBrowserService {

    private static final String TAG = AutoMediaBrowserService.class.getSimpleName();

    /**
     * onGetRoot compares the caller against these package names, but both branches are empty, so
     * they get the same root as any other allowed caller.
     */
    public static final String ANDROID_AUTO_PACKAGE_NAME = "com.google.android.projection.gearhead";
    public static final String ANDROID_AUTO_SIMULATOR_PACKAGE_NAME = "com.google.android.mediasimulator";

    /**
     * Created in onCreate; onGetRoot relies on it already existing.
     */
    private PackageValidator mPackageValidator;

    /**
     * Set only by setupRemoteControl when no PlaybackService instance exists, so it can stay null
     * for the service's whole life.
     */
    RemoteControl mRemoteControl;

    /**
     * Holds a copy of the loaded or fallback artwork; stays null until the image listener fires,
     * so setupRemoteControl first passes null to the remote control.
     */
    Bitmap mIconRemoteControl;

    @Override
    public void onCreate() {
        super.onCreate();

        Alog.v(TAG, "onCreate");
        Alog.v(TAG, "MediaSession setFlags");

        mPackageValidator = new PackageValidator(this);

        // The helper singleton gets a back-reference to this service, which onDestroy clears
        // before releasing the session.
        MediaSessionHelper.getInstance(this).setAutoService(this);
        // MediaBrowserService accepts a session token only once and throws if it is set again, so
        // it is published here at creation time.
        setSessionToken(MediaSessionHelper.getMediaSession(this).getSessionToken());
        Alog.v(TAG, "MediaSession setSessionToken");

        // Runs after the session token is set, because it may attach a remote control to the
        // already active session.
        setupRemoteControl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Alog.v(TAG, "onDestroy");
        Alog.v(TAG, "MediaSession release");

        // The back-reference is cleared before the session is released, so the helper does not
        // keep reaching a destroyed service.
        MediaSessionHelper.getInstance(this).setAutoService(null);
        MediaSessionHelper.getInstance(this).release();

        // The remote control is removed only if this service created one and no playback service
        // exists now. Failures are printed and swallowed so destroy still finishes.
        if(mRemoteControl != null && PlaybackService.getInstance() == null) {
            try {
                mRemoteControl.removeRemoteControl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Alog.addLogMessage(TAG, "onGetRoot, clientPackage: " + clientPackageName);
        Alog.saveLogs(this);
        // Only the callers that the package validator allows get the root.
        if (!mPackageValidator.isCallerAllowed(clientPackageName, clientUid)) {
            // Returning null from onGetRoot makes the framework refuse the connection.
            return null;
        }
        if (ANDROID_AUTO_PACKAGE_NAME.equals(clientPackageName)) {
            // Android Auto
        } else if (ANDROID_AUTO_SIMULATOR_PACKAGE_NAME.equals(clientPackageName)) {
            // Android Auto simulator
        }
        // Every admitted caller gets the same root ID with no extras, and onLoadChildren starts
        // browsing from it.
        return new BrowserRoot(MediaIDHelper.MEDIA_ID_ROOT, null);
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaItem>> result) {
        Alog.addLogMessage(TAG, "onLoadChildren, parentId: " + parentId);
        Alog.saveLogs(this);
        // The root list is built synchronously. A logged-out user sees two folders (play later,
        // downloads); a logged-in user sees four, with the subscription folders first.
        if (MediaIDHelper.MEDIA_ID_ROOT.equals(parentId)) {
            List<MediaItem> mediaItems = new ArrayList<>();
            // login
            if (Settings.getInstance(getBaseContext()).isLoggedIn()) {
                // subscriptions
                mediaItems.add(buildRootItem(MediaIDHelper.MEDIA_ID_SUBSCRIPTIONS_SERIES, R.string.auto_subscriptions_series));
                mediaItems.add(buildRootItem(MediaIDHelper.MEDIA_ID_SUBSCRIPTIONS_EPISODES, R.string.auto_subscriptions_episodes));
            }
            // play later
            mediaItems.add(buildRootItem(MediaIDHelper.MEDIA_ID_PLAY_LATER, R.string.auto_play_later));
            // downloads
            mediaItems.add(buildRootItem(MediaIDHelper.MEDIA_ID_DOWNLOADS, R.string.auto_downloads));

            result.sendResult(mediaItems);
        } else if (MediaIDHelper.MEDIA_ID_SUBSCRIPTIONS_SERIES.equals(parentId)) {
            loadSeries(parentId, result);
        } else {
            loadEpisodes(parentId, result);
        }
    }

    /**
     * Root folders are browsable, have no icon and take their title from a string resource.
     */
    private MediaBrowser.MediaItem buildRootItem(String mediaId, int titleId) {
        MediaDescription description = new MediaDescription.Builder()
                .setMediaId(mediaId)
                .setTitle(getString(titleId))
                .setIconBitmap(null)
                .build();
        return new MediaBrowser.MediaItem(description, MediaBrowser.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Artwork comes only from the disk cache, keyed by image base and series id, and falls back to
     * the bundled thumbnail. Its media ID is built with createSeriesID, so loadEpisodes later sees
     * it through its prefix check.
     */
    private MediaItem buildSeriesItem(String id, String title, String latestEpisodeSubtitle,
                                      String imagePathBase) {
        Bitmap bitmap = ImageFetcher.getInstance(this).getBitmapFromDiskCache(ImageFetcher.createCacheKeyName(imagePathBase, id));
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_thumbnail_new);
        }
        MediaDescription description = new MediaDescription.Builder()
                .setMediaId(MediaIDHelper.createSeriesID(id))
                .setTitle(title)
                .setSubtitle(latestEpisodeSubtitle)
                .setIconBitmap(bitmap)
                .setDescription(null)
                .build();
        return new MediaBrowser.MediaItem(description, MediaBrowser.MediaItem.FLAG_BROWSABLE);
    }

    private MediaItem buildEpisodeItem(String episodeId, String episodeTitle, String seriesImagePathBase,
                                       String playlist, String subtitle, String publishDate,
                                       int episodeState, String seriesId) {

        Bitmap bitmap = ImageFetcher.getInstance(this).getBitmapFromDiskCache(ImageFetcher.createCacheKeyName(seriesImagePathBase, seriesId));
        if(bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_thumbnail_new);
        }
        // The subtitle is the duration text, plus " • " and the broadcast label for any state
        // other than downloaded. A downloaded episode with no duration gets an empty subtitle. A
        // non-downloaded one with no duration gets a subtitle that starts with the separator.
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(subtitle)) {
            sb.append(DateTimeUtils.secondsToDurationText(this, subtitle, true));
        }
        if(episodeState != EpisodesTable.CONSTANT_STATE_DOWNLOADED) {
            sb.append(" \u2022 ");
            sb.append(getString(R.string.concise_episode_broadcast));
        }

        // The media ID packs the episode id together with the playlist URI, so the playable item
        // carries which list it came from.
        MediaDescription description = new MediaDescription.Builder()
                .setMediaId(MediaIDHelper.createEpisodeMediaID(episodeId, playlist))
                .setTitle(episodeTitle)
                .setSubtitle(sb.toString())
                .setIconBitmap(bitmap)
                .setDescription(null)
                .build();

        return new MediaBrowser.MediaItem(description, MediaBrowser.MediaItem.FLAG_PLAYABLE);
    }

    private void loadEpisodes(final String parentId, final Result<List<MediaItem>> result) {
        Alog.addLogMessage(TAG, "loadEpisodes, parentId: " + parentId);
        Alog.saveLogs(this);

        // detach tells the framework the result is sent later; without it, returning from
        // onLoadChildren without sendResult makes the framework throw.
        result.detach();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Uri uri = null;
                String eventId = null;
                // Folder lists fetch up to 15 episodes; the series branch lowers this to 5.
                int limit = 15;
                String playlistChannelUri = null;

                int episodeSortOrder = -1;
                String sortOrder = DataUtils.sortOrderToQueryParam(Settings.getInstance(getBaseContext()).getSortOrder());

                String selection;
                // With played episodes shown, play_played may be null, 0 or 1. Otherwise a row
                // qualifies if it is explicitly 0, or if it is null and published after the
                // series' played-until mark (or no mark exists).
                if(Settings.getInstance(getBaseContext()).getShowPlayedEpisodes()) {
                    selection = " ( play_played IS NULL OR play_played IS 0 OR play_played IS 1 ) ";
                } else {
                    selection = "( (  ( play_played IS NULL   )  AND ( series_settings_played_until IS NULL OR episode_published_at > series_settings_played_until) )  OR play_played IS 0 )";
                }

                // Rows are limited to state id 3 when downloaded-only is on, or when
                // downloaded-only-on-mobile is on and the device is on a mobile network.
                if (PrefUtils.isShowDownloadedOnly(getBaseContext()) || (Settings.getInstance(getBaseContext()).isShowDownloadedOnlyWhileOn3G4G() && DeviceAndNetworkUtils.isOnMobile(getBaseContext()))) {
                    selection += " AND episode_state_id = 3";
                }

                // Subscription episodes use the user's prime channel as the playlist, but read
                // their sort order from the "-7" channel.
                if (MediaIDHelper.MEDIA_ID_SUBSCRIPTIONS_EPISODES.equals(parentId)) {
                    uri = ApiContract.Episodes.getEpisodesUri();

                    Uri channelUri = ApiContract.Channels.getChannelUri(Settings.getInstance(getBaseContext()).getUserPrimeChannelId(), AutoMediaBrowserService.class, "loadEpisodes", getBaseContext());
                    playlistChannelUri = channelUri.toString();

                    episodeSortOrder = DataUtils.getEpisodesSortOrderForChannel(getBaseContext(), ApiContract.Channels.getChannelUri("-7"));
                    sortOrder = DataUtils.sortOrderToQueryParam(episodeSortOrder);

                } else if (MediaIDHelper.MEDIA_ID_PLAY_LATER.equals(parentId)) {
                    uri = ApiContract.Episodes.getPlayLaterEpisodesUri();

                    playlistChannelUri = ApiContract.Channels.getPlayLaterUri().toString();

                    episodeSortOrder = DataUtils.getEpisodesSortOrderForChannel(getBaseContext(), ApiContract.Channels.getPlayLaterUri());
                    sortOrder = DataUtils.sortOrderToQueryParam(episodeSortOrder);
                    // For orders 1 and 2, selections_rank becomes the primary key and the
                    // converted order only breaks ties. For example, order 2 yields
                    // "selections_rank ASC, " followed by the converted text.
                    if(episodeSortOrder == 1) {
                        sortOrder = "selections_rank DESC, " + sortOrder;
                    } else if(episodeSortOrder == 2)  {
                        sortOrder = "selections_rank ASC, " + sortOrder;
                    }

                } else if (MediaIDHelper.MEDIA_ID_DOWNLOADS.equals(parentId)) {
                    uri = ApiContract.Episodes.getDownloadedEpisodesUri();

                    playlistChannelUri = ApiContract.Channels.getDownloadsUri().toString();

                    episodeSortOrder = DataUtils.getEpisodesSortOrderForChannel(getBaseContext(), ApiContract.Channels.getDownloadsUri());
                    sortOrder = DataUtils.sortOrderToQueryParam(episodeSortOrder);

                } else if (parentId.startsWith(MediaIDHelper.createSeriesID(""))) {
                    uri = ApiContract.Series.getSeriesEpisodesUri(MediaIDHelper.extractSeriesIDFromMediaID(parentId));
                    eventId = MediaIDHelper.extractSeriesIDFromMediaID(parentId);
                    sortOrder = DataUtils.sortOrderToQueryParam(SeriesSortOrderPreferences.getSortOrder(getBaseContext(), eventId));
                    limit = 5;
                }
                // The row limit is sent to the provider as a "limit" query parameter, not applied
                // while reading the cursor.
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();

                List<MediaItem> mediaItems = new ArrayList<>();

                // Each cursor row becomes one playable item, in the order set by sortOrder. A null
                // or empty cursor still sends an empty list, so the client is never left waiting.
                Cursor c = getContentResolver().query(uri, EpisodesSeriesQuery.projectionEpisodes(), selection, null, sortOrder);
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {

                        String episodeDuration = c.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_DURATION);
                        String episodePublishedAt = c.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_PUBLISHED_AT);
                        int stateId = c.getInt(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_STATE_ID);

                        mediaItems.add(buildEpisodeItem(
                                        c.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_ID),
                                        c.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE),
                                        c.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_IMAGE_URL_BASE),
                                        playlistChannelUri,
                                        episodeDuration,
                                        episodePublishedAt,
                                        stateId,
                                        c.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_SERIES_ID)
                        ));
                        c.moveToNext();
                    }
                }
                // The cursor is closed only after the loop has read every row.
                if (c != null)
                    c.close();

                Alog.v(TAG, "send result items count: " + mediaItems.size());
                // sendResult runs on the AsyncTask worker thread, which the detached result
                // allows.
                result.sendResult(mediaItems);

                return null;
            }

        }.execute();
    }

    private void loadSeries(final String parentId, final Result<List<MediaItem>> result) {
        Alog.addLogMessage(TAG, "loadSeries, parentId: " + parentId);
        Alog.saveLogs(this);

        // Detached for the same reason as in loadEpisodes; the list is sent from the worker
        // thread.
        result.detach();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                int limit = 15;

                List<MediaBrowser.MediaItem> mediaItems = new ArrayList<>();
                // subscribed only
                if(Settings.getInstance(getBaseContext()).isLoggedIn()) {
                    // all series, ordered by default series logic
                    Uri episodesImmediateSeriesUri = ApiContract.Channels.getChannelUri("-7");
                    Uri uri = ApiContract.Episodes.getEpisodesDistinctSeriesUri();

                    // Series ordering comes from the "-7" channel's saved series sort order,
                    // converted to query text.
                    int sortOrder = DataUtils.getSeriesSortOrderForChannel(getBaseContext(), episodesImmediateSeriesUri);
                    String sortOrderText = DataUtils.sortOrderSeriesToQueryParam(getBaseContext(), sortOrder);

                    uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();

                    // Only rows where both series_is_subscribed and channel_is_custom_subscription
                    // equal "1" are returned, up to the limit of 15.
                    Cursor c = getContentResolver().query(uri, SeriesQuery.PROJECTION_SERIES_VIEW, "(series_is_subscribed=? AND channel_is_custom_subscription=? )", new String[]{ "1", "1" }, sortOrderText);
                    if (c != null && c.moveToFirst()) {
                        while (!c.isAfterLast()) {
                            Alog.v(TAG, "loadSeries series id: " + c.getString(SeriesQuery.SERIES_VIEW_SERIES_ID)
                                    + " title: " + c.getString(SeriesQuery.SERIES_VIEW_SERIES_TITLE));

                            String subtitle = null;
                            String latestEpisodePublishedAt = c.getString(SeriesQuery.SERIES_VIEW_LATEST_UNPLAYED_PUBLISHED_AT);
                            // The subtitle is a short relative time for the latest unplayed
                            // episode; with no such date it stays null.
                            if(!TextUtils.isEmpty(latestEpisodePublishedAt)) {
                                subtitle = DateTimeUtils.getTimeAgoShort(getBaseContext(), latestEpisodePublishedAt);
                            }
                            mediaItems.add(buildSeriesItem(
                                    c.getString(SeriesQuery.SERIES_VIEW_SERIES_ID),
                                    c.getString(SeriesQuery.SERIES_VIEW_SERIES_TITLE),
                                    subtitle,
                                    c.getString(SeriesQuery.SERIES_VIEW_SERIES_IMAGE_URL_BASE)
                            ));
                            c.moveToNext();
                        }
                    }
                    if (c != null)
                        c.close();
                }
                Alog.v(TAG, "send result items count: " + mediaItems.size());
                result.sendResult(mediaItems);

                return null;
            }

        }.execute();
    }

    /**
     * Runs only when no PlaybackService instance exists and a last episode helper is saved;
     * otherwise there is no remote control to restore. Exceptions while building the remote
     * control are printed, and the artwork request below is still made.
     */
    private void setupRemoteControl() {
        if(PlaybackService.getInstance() == null) {
            EpisodeHelper lastHelper = PlaybackService.getEpisodeHelper(this);
            if(lastHelper == null) {
                return;
            }

            Alog.v(TAG, "setAutoService: lastHelper: " + lastHelper.toString());

            try {
                mRemoteControl = new RemoteControl(this);
                mRemoteControl.addRemoteControl(null, null, lastHelper);
                mRemoteControl.setRemoteControlPlayingIcon(mIconRemoteControl);
                mRemoteControl.setShowLockscreenArt(Settings.getInstance(this).display().isShowLockcreenArt());
                // Passes the saved helper so the remote shows the last episode before any playback
                // starts.
                mRemoteControl.updateRemote(null, lastHelper, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // request bitmap for lockscreen
            ImageFetcher.getInstance(this).loadBigImage(lastHelper.getSeriesId(), lastHelper.getSeriesImageUrl(), lastHelper.getSeriesImageUrlBase(), lastHelper.getSeriesImageSuffix(), new ImageView(this), mImageFetcherLoadListener);
        }
    }

    /**
     * Both callbacks store a copy of a bitmap in mIconRemoteControl, hand it to the remote control
     * if one exists, then refresh the remote with the currently saved episode helper.
     */
    private ImageFetcher.ImageFetcherLoadListener mImageFetcherLoadListener = new ImageFetcher.ImageFetcherLoadListener() {

        @Override
        public void imageLoaded(Bitmap bitmap, String imageKey) {
            Alog.v(TAG, "initImage:  imageLoaded: ");
            // A copy is stored, not the fetcher's bitmap itself.
            mIconRemoteControl = ImageUtils.copyBitmap(bitmap);
            if(mRemoteControl != null) {
                mRemoteControl.setRemoteControlPlayingIcon(mIconRemoteControl);
            }

            try {
                mRemoteControl.updateRemote(null, PlaybackService.getEpisodeHelper(AutoMediaBrowserService.this), 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void imageNotFound(String imageKey) {
            Alog.v(TAG, "initImage:  imageNotFound: ");
            // When no artwork is found, the bundled thumbnail is decoded and copied instead, so
            // the remote still gets an icon.
            mIconRemoteControl = ImageUtils.copyBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.widget_thumbnail_new));
            if(mRemoteControl != null) {
                mRemoteControl.setRemoteControlPlayingIcon(mIconRemoteControl);
            }
            try {
                mRemoteControl.updateRemote(null, PlaybackService.getEpisodeHelper(AutoMediaBrowserService.this), 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
