/*
 * Shows the episode that is downloading right now as an EpisodeItemView inside a SwipeViewGroup,
 * and, when placed on the series grid, a queued-count row and a download-error row. EventBus
 * DownloadProgressUpdate events set the current episode id, title and series and decide whether
 * the downloading row is visible. Each event then calls loadEpisodeInfo, which reads the episode
 * on a background task. When that task finishes it fills in the duration, play-later star,
 * time-ago text, overflow menu and swipe listener. The host must call resume() and pause() to
 * register or unregister with the bus and to cancel a pending load. setIsOnSeriesGrid,
 * updateQueued and setErrorEpisodesCount drive the queued and error rows.
 */
package fm.player.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import de.greenrobot.event.EventBus;

import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesSeriesQuery;
import fm.player.data.providers.MemCache;
import fm.player.data.providers.database.EpisodesTable;
import fm.player.data.settings.Settings;
import fm.player.downloads.DownloadEpisodesHelper;
import fm.player.eventsbus.Events;
import fm.player.premium.Features;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.asynctask.RetryFailedDownloadEpisodeTask;
import fm.player.ui.swipeitem.OnSwipeTouchListener;
import fm.player.ui.swipeitem.SwipeUtils;
import fm.player.ui.swipeitem.SwipeViewBackground;
import fm.player.ui.swipeitem.SwipeViewGroup;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.utils.Alog;
import fm.player.utils.DateTimeUtils;
import fm.player.utils.NumberUtils;
import fm.player.utils.ParallelAsyncTask;
import com.squareup.phrase.Phrase;
import fm.player.utils.PrefUtils;

/**
 * Displays a view with information about current download
 */
public class DownloadsInfoView extends LinearLayout {

    private static final String TAG = DownloadsInfoView.class.getSimpleName();

    @Bind(R.id.queued_container)
    View mQueuedContainer;
    @Bind(R.id.episode_downloading_container)
    View mDownloadingContainer;
    @Bind(R.id.download_errors_container)
    View mDownloadErrorsContainer;
    @Bind(R.id.queued)
    TextView mQueued;
    @Bind(R.id.error_text)
    TextView mErrorText;

    @Bind(R.id.swipe_view_group) SwipeViewGroup mSwipeViewGroup;
    /**
     * This row is not part of the inflated layout. It is created in init_ and placed inside
     * mSwipeViewGroup, and it keeps that place for the life of this view.
     */
    private EpisodeItemView mDownloadingEpisode;
    /**
     * Holds the episode named by the latest STARTED or PROGRESS event, and stays null before the
     * first one. The click handler, the long-press handler and loadEpisodeInfo all read it.
     */
    private String mDownloadingEpisodeId;
    private String mDownloadingEpisodeTitle;
    private String mDownloadingEpisodeSeriesId;

    /**
     * Set by updateQueued. A FINISHED event reads it to decide whether to hide the downloading
     * row, and the divider logic reads it too.
     */
    private int mQueuedCount;
	int mErrorsCount;
    /**
     * False until setIsOnSeriesGrid(true) is called. While it is false, updateQueued and
     * setErrorEpisodesCount store their counts but do not touch the queued or error rows.
     */
    boolean mIsOnSeriesGrid;
    /**
     * showQueuedEpisodes always forces this to false while mIsOnSeriesGrid is true.
     */
    boolean mIsShowingQueued;
	/**
	 * Passed to each OnSwipeTouchListener built in loadEpisodeInfo. It stays null until
	 * setListView is called.
	 */
	private ListView mListView;

	/**
	 * This is the only constructor, so the view can be created from code only. All setup happens
	 * in init_.
	 */
	public DownloadsInfoView(Context context) {
        super(context);
        init_(context);
    }

    /**
     * Hides the downloading row whenever resume() runs. The row shows again only on the next
     * STARTED or PROGRESS event, because loadEpisodeInfo never changes its visibility.
     */
    private void init() {
        mDownloadingContainer.setVisibility(GONE);
        Settings settings = Settings.getInstance(getContext());
        settings.getKeepOfflineCountPlayLater();
        if (Settings.getInstance(getContext()).isDownloadPerListEnabled()) {
            settings.getKeepOfflineCountYourChannel();
        }
    }

    private void init_(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children to this LinearLayout.
        // ButterKnife.bind must come after inflation, because it looks the views up by id.
        View view = inflater.inflate(R.layout.view_downloads_info, this);
        ButterKnife.bind(this, view);

        // The row is inflated with no parent, so it appears on screen only once setContentView
        // puts it inside the swipe group.
        mDownloadingEpisode = (EpisodeItemView) inflate(context, R.layout.episode_item, null);
        mDownloadingEpisode.setIsInDownloadsInfoView(true);
        mSwipeViewGroup.setContentView(mDownloadingEpisode);
        // Backgrounds are added only when episode swiping is enabled in Settings.
        setSwipeViewGroupBackgrounds();
        mDownloadingEpisode.setInPlayLater(false); // clear star image
        mDownloadingEpisode.setIsDownloads(true);
        // Gives the row its downloading look, with no episode id, before any progress event has
        // arrived.
        mDownloadingEpisode.updateState(null, false, EpisodesTable.CONSTANT_STATE_DOWNLOADING, -1);
        mDownloadingEpisode.setDownloadingColors();

        // View.setBackground exists only from API 16 (JELLY_BEAN) on, so older devices keep the
        // button's default background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mDownloadingEpisode.playPauseProgressButton.setBackground(null);
        }

        mDownloadingEpisode.episodeClickContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap does nothing until an event has supplied an episode id.
                if (!TextUtils.isEmpty(mDownloadingEpisodeId)) {
                    Intent i = EpisodeDetailActivity.createIntent(
                            getContext(),
                            ApiContract.Episodes.getEpisodeUri(mDownloadingEpisodeId),
                            ApiContract.Channels.getChannelsUri(),
                            mDownloadingEpisodeSeriesId);
                    getContext().startActivity(i);
                }
            }
        });

        mDownloadingEpisode.playPauseProgressButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // When either playlist feature is available, a long press opens the playlist
                // picker through the bus and stops there. Otherwise it toggles play-later, using
                // the visible star as the current state. For example, if the star is showing, the
                // long press removes the episode from play-later and hides the star.
                if (Features.playlists(getContext()) || Features.grandfatherPlaylists(getContext())) {
                    EventBus.getDefault().post(new Events.ShowPlaylistsEvent(mDownloadingEpisodeId, mDownloadingEpisodeTitle, mDownloadingEpisodeSeriesId, null));
                    return true;
                }

                String source = "Downloads info long hold";
                if (mDownloadingEpisode.playLater.getVisibility() == View.VISIBLE) {
                    EpisodeUtils.removePlayLater(getContext(), mDownloadingEpisodeId, source, mDownloadingEpisodeSeriesId);
                    mDownloadingEpisode.setInPlayLater(false);
                    return true;
                } else {
                    EpisodeUtils.addPlayLater(getContext(), mDownloadingEpisodeId, source, mDownloadingEpisodeSeriesId);
                    mDownloadingEpisode.setInPlayLater(true);
                    return true;
                }
            }
        });

        // mIsOnSeriesGrid is still false at this point, so this stores false and hides the queued
        // container.
        showQueuedEpisodes(mIsShowingQueued);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Unregistering first means a second resume() without a pause() does not register the same
     * subscriber twice.
     */
    public void resume() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        setSwipeViewGroupBackgrounds();
        init();

        // Does nothing when the id is null or has already been loaded or is loading, so a resume
        // for the same episode does not query again.
        loadEpisodeInfo(mDownloadingEpisodeId);

        setSwipeViewGroupBackgrounds();
    }

    /**
     * Clearing the loading id lets the next loadEpisodeInfo call for the cancelled episode start a
     * fresh task. The loaded id is kept, so an episode that has already finished loading is not
     * read again.
     */
    public void pause() {
        EventBus.getDefault().unregister(this);
        if (mLoadEpisodeInfoTask != null) {
            mLoadEpisodeInfoTask.cancel(true);
        }
        mLoadingEpisodeInfoId = null;
    }

    /**
     * greenrobot EventBus calls onEvent methods on the thread that posted the event by default.
     * This method changes views, so these events are expected to be posted from the main thread.
     */
    public void onEvent(Events.DownloadProgressUpdate p) {
        switch (p.state) {

            case Events.DownloadProgressUpdate.STARTED:
                mDownloadingEpisodeId = p.episodeId;
                mDownloadingEpisodeTitle = p.episodeTitle;
                mDownloadingEpisodeSeriesId = p.seriesId;
                started(p.episodeTitle, p.queued, p.seriesImageUrl, p.seriesImageUrlBase, p.seriesImageSuffix, p.seriesId);
                break;

            case Events.DownloadProgressUpdate.PROGRESS:
                mDownloadingEpisodeId = p.episodeId;
                mDownloadingEpisodeTitle = p.episodeTitle;
                mDownloadingEpisodeSeriesId = p.seriesId;
                updateProgress(p.episodeTitle, p.seriesImageUrl, p.seriesImageUrlBase, p.seriesImageSuffix, p.seriesId);
                break;

            case Events.DownloadProgressUpdate.FINISHED:
                // When more episodes are queued, the row stays up until the next STARTED event
                // replaces its contents.
                if (mQueuedCount <= 0) {
                    mDownloadingContainer.setVisibility(GONE);
                }
                break;

            case Events.DownloadProgressUpdate.NO_MORE_IN_QUEUE:
                noMoreInQueue();
                break;

            default:
                break;
        }
        // Runs after every state, including FINISHED and NO_MORE_IN_QUEUE, using whatever id is
        // current. Repeated PROGRESS events for the same episode hit the early return in
        // loadEpisodeInfo, so only the first event for a new id starts a query.
        loadEpisodeInfo(mDownloadingEpisodeId);
    }

    private void noMoreInQueue() {
        mDownloadingContainer.setVisibility(GONE);
    }

    /**
     * Backgrounds are keyed -1 and 1, the same signs the swipe callbacks in loadEpisodeInfo use
     * for the play-later actions (-1, -2) and the played actions (1, 2).
     */
    private void setSwipeViewGroupBackgrounds() {
        Settings settings = Settings.getInstance(getContext());
        if (settings.getSwipeEpisodeEnabled()) {
            SwipeViewBackground swipeViewBackground = SwipeUtils.getSwipeViewBackgrounds(getContext(), true);
            mSwipeViewGroup.addBackground(swipeViewBackground, -1, 0);

            swipeViewBackground = SwipeUtils.getSwipeViewBackgrounds(getContext(), false);
            mSwipeViewGroup.addBackground(swipeViewBackground, 1, 0);

            mSwipeViewGroup.updateSwipeActions(settings.getSwipeActionLeft(), settings.getSwipeActionRight());
        }
    }

    /**
     * Makes both this whole view and the downloading row visible. The title is set twice, and the
     * second call leaves the formatted "downloading" string in place.
     */
    private void started(String title, int queued, String seriesImageUrl, String seriesImageUrlBase, String seriesImageSuffix, String seriesId) {
        setVisibility(View.VISIBLE);
        mDownloadingContainer.setVisibility(VISIBLE);
        mDownloadingEpisode.setTitle(title);
        mDownloadingEpisode.setIsDownloading(true);
        ImageFetcher.getInstance(getContext()).loadImage(seriesId, seriesImageUrl, seriesImageUrlBase, seriesImageSuffix, mDownloadingEpisode.icon);

        mDownloadingEpisode.setTitle(Phrase.from(getContext(), R.string.download_info_downloading)
                .put("episode_title", title)
                .format().toString());
    }

    /**
     * Does the same as started(), so a view that misses the STARTED event still shows the row from
     * the first PROGRESS event.
     */
    private void updateProgress(String title, String seriesImageUrl, String seriesImageUrlBase, String seriesImageSuffix, String seriesId) {
        setVisibility(View.VISIBLE);
        mDownloadingEpisode.setIsDownloading(true);
        mDownloadingContainer.setVisibility(VISIBLE);
        ImageFetcher.getInstance(getContext()).loadImage(seriesId, seriesImageUrl, seriesImageUrlBase, seriesImageSuffix, mDownloadingEpisode.icon);
        mDownloadingEpisode.setTitle(Phrase.from(getContext(), R.string.download_info_downloading)
                .put("episode_title", title)
                .format().toString());
    }

    /**
     * mLoadedEpisodeInfoId is the last id whose result was applied, and mLoadingEpisodeInfoId is
     * the id currently being read. Together they stop the same episode from being read twice.
     */
    private String mLoadedEpisodeInfoId;
    private String mLoadingEpisodeInfoId;
    private ParallelAsyncTask<String, Void, String[]> mLoadEpisodeInfoTask;
    private void loadEpisodeInfo(final String episodeId) {
        // Do not load the new episode, if no episode id, or if the same info is loaded already
        // or if job for loading it already started
        if (episodeId == null
                || episodeId.equals(mLoadedEpisodeInfoId)
                || episodeId.equals(mLoadingEpisodeInfoId)) {
            return;
        }

        // A task still running for an earlier episode is cancelled before the new one starts.
        if (mLoadEpisodeInfoTask != null) {
            mLoadEpisodeInfoTask.cancel(true);
        }

        Alog.v(TAG, "load download info for episode: " + episodeId);
        mLoadingEpisodeInfoId = episodeId;
        mLoadEpisodeInfoTask = new ParallelAsyncTask<String, Void, String[]>() {

            @Override
            protected String[] doInBackground(String... params) {
                Thread.currentThread().setName("downloads info - load episode");

                String episodeId = params[0];

                // A null cursor or a query that returns no rows leaves episodeInfo null, and
                // onPostExecute treats null as "nothing known".
                Cursor cursor = getContext().getContentResolver().query(ApiContract.Episodes.getEpisodeUri(episodeId),
                        EpisodesSeriesQuery.projectionEpisodes(), null, null, null);

                String[] episodeInfo = null;
                if (cursor != null && cursor.moveToFirst()) {
                    String publishedAtStr = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_PUBLISHED_AT);
                    String seriesId = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_SERIES_ID);
                    // The stored play value wins over the cache. The cache is used only when
                    // PLAY_PLAYED is SQL NULL. For example, a stored 0 with the cache saying
                    // played still gives "0", while NULL with the cache saying played gives "1".
                    String isPlayed = "0";
                    if (cursor.getInt(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_PLAYED) == 1
                            || (MemCache.isEpisodeMarkedPlayed(getContext(), seriesId, NumberUtils.parseInt(publishedAtStr))
                            && cursor.isNull(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_PLAYED))) {
                        isPlayed = "1";
                    }

                    // The slots are: 0 duration, 1 published-at, 2 play-later, 3 title, 4 share
                    // url, 5 played flag, 6 series id, 7 series title, 8 subscribed, 9 channel id.
                    // onPostExecute reads them by these same indexes, so the two must change
                    // together.
                    episodeInfo = new String[10];
                    episodeInfo[0] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_DURATION);
                    episodeInfo[1] = publishedAtStr;
                    episodeInfo[2] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_PLAY_LATER);
                    episodeInfo[3] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_TITLE);
                    episodeInfo[4] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SHARE_URL);
                    episodeInfo[5] = isPlayed;
                    episodeInfo[6] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_EPISODE_SERIES_ID);
                    episodeInfo[7] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_TITLE);
                    episodeInfo[8] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_SERIES_IS_SUBSCRIBED);
                    episodeInfo[9] = cursor.getString(EpisodesSeriesQuery.EPISODES_VIEW_CHANNEL_ID);
                }

                // The cursor is closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }

                return episodeInfo;
            }

            @Override
            protected void onPostExecute(final String[] episodeInfo) {
                super.onPostExecute(episodeInfo);

                // When episodeInfo is null, every string below becomes null and every flag becomes
                // false.
                final String mEpisodeId = episodeId;
                final String duration = episodeInfo != null ? episodeInfo[0] : null;
                final String publishedAt = episodeInfo != null ? episodeInfo[1] : null;
                final boolean playLater = episodeInfo != null && episodeInfo[2] != null && episodeInfo[2].equals("1") ? true : false;
                final String episodeTitle = episodeInfo != null ? episodeInfo[3] : null;
                final String episodeShareUrl  = episodeInfo != null ? episodeInfo[4] : null;
                final boolean episodePlayed = episodeInfo != null && episodeInfo[5] != null && episodeInfo[5].equals("1") ? true : false;
                final String seriesId = episodeInfo != null ? episodeInfo[6] : null;
                final String seriesTitle = episodeInfo != null ? episodeInfo[7] : null;
                final boolean seriesIsSubscribed = episodeInfo != null && episodeInfo[8] != null && episodeInfo[8].equals("1") ? true : false;
                final String channelId = episodeInfo != null ? episodeInfo[9] : null;

                // The overflow menu is wired only when title, share url, series id and series
                // title are all known. Otherwise any listener set by an earlier load stays in
                // place.
                if (episodeTitle != null && episodeShareUrl != null && seriesId != null && seriesTitle != null
                        && mDownloadingEpisode.actionButtonOverflowMenu != null) {
                    mDownloadingEpisode.actionButtonOverflowMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EpisodeUtils.showEpisodeOverflowMenuMultiactionStyle2(getContext(), mDownloadingEpisode,
                                    mEpisodeId, episodeTitle, episodeShareUrl, episodePlayed, playLater,
                                    seriesId, seriesTitle, seriesIsSubscribed, 2,
                                    null, null, NumberUtils.parseInt(duration), 0, false, channelId);
                        }
                    });
                }

                // Returning here leaves mLoadingEpisodeInfoId set and mLoadedEpisodeInfoId
                // unchanged. Later calls for the same id then keep returning early until pause()
                // clears the loading id.
                if (mDownloadingEpisode == null || mDownloadingEpisode.duration == null) {
                    return;
                }
                mDownloadingEpisode.setDuration(duration);

                // The star is changed only when there is real data, so a failed read does not
                // clear it.
                if (episodeInfo != null) {
                    mDownloadingEpisode.setInPlayLater(playLater);
                }

                // When the published date is empty, the previous time-ago text stays.
                if (publishedAt != null && !TextUtils.isEmpty(publishedAt)) {
                    mDownloadingEpisode.timeAgo.setText(DateTimeUtils.getTimeAgo(getContext(), publishedAt));
                }

                // The id is recorded as loaded even when no row was found. A missing episode is
                // therefore not read again for the same id, since pause() clears only the loading
                // id.
                mLoadedEpisodeInfoId = episodeId;
                mLoadingEpisodeInfoId = null;

                // The swipe actions use the playLater and episodePlayed values captured by this
                // load. They are not refreshed after a swipe until a load for a different id runs.
                if (Settings.getInstance(getContext()).getSwipeEpisodeEnabled()) {
                    SwipeUtils.changeSwipeItemBackground(getContext(), mSwipeViewGroup, playLater, episodePlayed);
                    OnSwipeTouchListener listener = new OnSwipeTouchListener(
                            getContext(),
                            mListView,
                            mSwipeViewGroup,
                            new OnSwipeTouchListener.ActionCallbacks() {

                                @Override
                                public void onAction(final int action, SwipeViewGroup child) {
                                    // Actions 1 and 2 toggle played and actions -1 and -2 toggle
                                    // play-later. Any other action code is ignored.
                                    switch (action) {

                                        case 1:
                                        case 2:
                                            swipeActionMarkPlayedUnplayed(episodeId, episodePlayed, seriesId);
                                            break;

                                        case -2:
                                        case -1:
                                            swipeActionPlayLaterAddRemove(episodeId, playLater, seriesId);
                                            break;
                                    }
                                }

                                @Override
                                public void onActionStarted(int action, SwipeViewGroup child) {
                                    switch (action) {

                                        case -2:
                                        case -1:
                                            // The star is flipped as soon as the action starts,
                                            // before swipeActionPlayLaterAddRemove writes the
                                            // change.
                                            mDownloadingEpisode.setInPlayLater(!playLater);
                                            break;

                                        case 1:
                                        case 2:
                                            // Redraws the row with the played flag captured at
                                            // load time.
                                            mDownloadingEpisode.updateState(episodeId, episodePlayed, EpisodesTable.CONSTANT_STATE_DOWNLOADING, -1);
                                            break;
                                    }
                                }

                                @Override
                                public void onSwipingStarted(int previousAction, SwipeViewGroup child) {

                                }

                                @Override
                                public void onSwipingCanceled(int previousAction, SwipeViewGroup child) {
                                }

                                @Override
                                public boolean hasActions() {
                                    return true;
                                }

                                @Override
                                public boolean onPreAction(int action) {
                                    // Returns true only for action 1 while played episodes are
                                    // hidden in Settings. Every other case returns false.
                                    boolean showPlayedEpisodes = Settings.getInstance(getContext()).getShowPlayedEpisodes();

                                    if (!showPlayedEpisodes && action == 1) {
                                        return true;
                                    }

                                    return false;
                                }
                            },
                            Settings.getInstance(getContext()).getSwipeActionLeft(),
                            Settings.getInstance(getContext()).getSwipeActionRight());
                    // The same listener serves as both the touch handler and the swipe handler.
                    // Each completed load replaces it.
                    mSwipeViewGroup.setOnTouchListener(listener);
                    mSwipeViewGroup.setSwipeTouchListener(listener);
                }
            }
        };
        // The id passed here is what doInBackground reads as params[0].
        mLoadEpisodeInfoTask.execute(episodeId);
    }

    /**
     * added is the state before the swipe. The method reverses it, then shows a snackbar whose
     * Undo restores it. Duration 0 is Snackbar.LENGTH_LONG.
     */
    private void swipeActionPlayLaterAddRemove(final String episodeId, boolean added, final String seriesId) {
        String source = "Downloads info";
        Context context = getContext();
        Resources res = context.getResources();
        String undo = res.getString(R.string.snackbar_undo);

        if (added) {
            EpisodeUtils.removePlayLater(getContext(), episodeId, source, seriesId);
            Snackbar snackbar = Snackbar.make(this, res.getString(R.string.snackbar_removed_from_play_later), 0);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // The snackbar text is forced to white, while the action takes the theme accent color.
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(getContext())).setAction(undo, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String source = "Downloads info undo";
                    EpisodeUtils.addPlayLater(getContext(), episodeId, source, seriesId);
                }
            }).show();
        } else {
            EpisodeUtils.addPlayLater(getContext(), episodeId, source, seriesId);
            Snackbar snackbar = Snackbar.make(this, res.getString(R.string.snackbar_added_to_play_later), 0);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(getContext())).setAction(undo, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String source = "Downloads info undo";
                    EpisodeUtils.removePlayLater(getContext(), episodeId, source, seriesId);
                }
            }).show();
        }
    }

    /**
     * played is the state before the swipe. The method stores the opposite value, and Undo writes
     * the original value back. For example, played true leads to markPlayed(false), and Undo calls
     * markPlayed(true).
     */
    private void swipeActionMarkPlayedUnplayed(final String episodeId, boolean played, final String seriesId) {
        Context context = getContext();
        Resources res = context.getResources();
        Settings settings = Settings.getInstance(context);

        if (played) {
            EpisodeUtils.markPlayed(getContext(), episodeId, false, seriesId);
            Snackbar snackbar = Snackbar.make(this, res.getString(R.string.snackbar_marked_as_unplayed), 0);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(getContext())).setAction(R.string.snackbar_undo, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean markAsPlayed = true;
                    EpisodeUtils.markPlayed(getContext(), episodeId, markAsPlayed, seriesId);
                }
            }).show();
        } else {
            EpisodeUtils.markPlayed(getContext(), episodeId, true, seriesId);
            Snackbar snackbar = Snackbar.make(this, res.getString(R.string.snackbar_marked_as_played), 0);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(ActiveTheme.getAccentColor(getContext())).setAction(R.string.snackbar_undo, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean markAsPlayed = false;
                    EpisodeUtils.markPlayed(getContext(), episodeId, markAsPlayed, seriesId);
                }
            }).show();
        }
    }

    @OnTouch(R.id.downloading_container_header)
    boolean doNothing() {
        // consume touch here, swipe should not work here
        return true;
    }

    /**
     * Each tap creates a new DownloadEpisodesHelper and a new retry task.
     */
    @OnClick(R.id.retry_all)
    void retryFailedDownloads() {
        new RetryFailedDownloadEpisodeTask(getContext(), new DownloadEpisodesHelper(getContext())).execute();
    }

    @OnClick(R.id.delete_all_with_error)
    void deleteAllEpisodesWithError() {
        EpisodeUtils.removeAllEpisodesWithError(getContext());
    }

    /**
     * The count and the divider are updated even off the grid; only the error row itself waits for
     * mIsOnSeriesGrid. For example, count 3 on the grid shows the row with the plural text for 3,
     * while count 0 hides the row and leaves its text unchanged.
     */
    public void setErrorEpisodesCount(int count) {
        mErrorsCount = count;
        updateDownloadingEpisodeDivider();

        if (!mIsOnSeriesGrid) {
            return;
        }

        mDownloadErrorsContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            mErrorText.setText(Phrase.from(getResources().getQuantityString(R.plurals.download_info_error, count))
                    .put("count", count)
                    .format());
        }
    }

    /**
     * On the grid, the divider setting in this method replaces the one
     * updateDownloadingEpisodeDivider just made. For example, 0 queued with 2 errors ends with the
     * divider visible.
     */
    public void updateQueued(int count) {
        mQueuedCount = count;
        updateDownloadingEpisodeDivider();

        if (!mIsOnSeriesGrid) {
            return;
        }

        if (count > 0) {
            mQueuedContainer.setVisibility(View.VISIBLE);
            mQueued.setVisibility(VISIBLE);
            mQueued.setText(Phrase.from(getContext(), R.string.download_info_queued_downloading)
                    .put("queued_episodes_count", count)
                    .format());
            mDownloadingEpisode.episodeDivider.setVisibility(View.INVISIBLE);
        } else {
            mQueued.setVisibility(View.GONE);
            mQueuedContainer.setVisibility(View.GONE);
            mDownloadingEpisode.episodeDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Because showQueuedEpisodes keeps mIsShowingQueued false on the series grid, a tap there
     * always stores and posts true. mIsShowingQueued itself changes only through
     * showQueuedEpisodes.
     */
    @OnClick(R.id.queued_container)
    void queued() {
        PrefUtils.setDownloadsShowQueued(getContext(), !mIsShowingQueued);
        EventBus.getDefault().post(new Events.DownloadsShowQueuedEvent(!mIsShowingQueued));
    }

    /**
     * The divider under the episode is hidden whenever a queued or error row may follow it. For
     * example, 0 queued and 1 error hides it, while 0 and 0 shows it.
     */
    private void updateDownloadingEpisodeDivider() {
        if (mQueuedCount > 0 || mErrorsCount > 0) {
            mDownloadingEpisode.episodeDivider.setVisibility(View.INVISIBLE);
        } else {
            mDownloadingEpisode.episodeDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turning grid mode on does not show the rows. They appear on the next updateQueued or
     * setErrorEpisodesCount call with a count above 0.
     */
    public void setIsOnSeriesGrid(boolean onSeriesGrid) {
        mIsOnSeriesGrid = onSeriesGrid;

        // Show queued and error text only in series grid
        // other downloadinginfoviews should show only the downloading
        if (!mIsOnSeriesGrid) {
            mQueuedContainer.setVisibility(View.GONE);
            mDownloadErrorsContainer.setVisibility(View.GONE);
        }

        showQueuedEpisodes(mIsShowingQueued);
    }

    /**
     * On the grid, show is ignored and the flag is forced to false. Off the grid, the flag is
     * stored and the queued row is hidden.
     */
    public void showQueuedEpisodes(boolean show) {
        if (mIsOnSeriesGrid) {
            mIsShowingQueued = false;
        } else {
            mIsShowingQueued = show;
            mQueuedContainer.setVisibility(View.GONE);
        }
    }

	/**
	 * The swipe listener reads this field when a load finishes, so it must be set before then for
	 * swipes to get the list.
	 */
	public void setListView(ListView listView) {
		mListView = listView;
	}
}
