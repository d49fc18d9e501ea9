/*
 * Presents one shared player state to any number of registered PlayerView instances for a host
 * fragment. It turns playback-service state, EventBus events and a Cursor loader for the current
 * episode into view calls, and turns user actions back into PlaybackHelper calls. The episode
 * shown is the explicitly selected EpisodeHelper or, when none is selected, the one the playback
 * service reports. Lifecycle order matters: onCreate primes the continuous-play playlist, onResume
 * registers for events and rebuilds the UI, onViewCreated starts the episode loader, and onPause
 * unregisters and stops the sleep timer refresh. Audio effects are kept as a global set and an
 * optional per-series set, and a flag chooses which one the controls edit and broadcast.
 */
package fm.player.ui.player;

import android.database.Cursor;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.AnalyticsUtils;
import fm.player.channels.bookmarks.BookmarksDialogFragment;
import fm.player.data.common.DataUtils;
import fm.player.data.common.EpisodesCursorLoaderHelper;
import fm.player.data.io.models.AudioEffects;
import fm.player.data.io.models.Episode;
import fm.player.data.providers.ApiContract;
import fm.player.data.providers.EpisodesQuery;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.mediaplayer.player.CustomMediaPlayer;
import fm.player.playback.ContinuousPlayGenerator;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.playback.PlaybackState;
import fm.player.playback.SleepTimerUtils;
import fm.player.ui.BaseActivity;
import fm.player.ui.EpisodeDetailActivity;
import fm.player.ui.SeriesDetailActivity;
import fm.player.ui.fragments.dialog.DialogFragmentUtils;
import fm.player.ui.fragments.dialog.MiniPlayerExtraControlsDialogFragment;
import fm.player.ui.fragments.dialog.WhatsNextDialogFragment;
import fm.player.ui.presenters.FragmentPresenter;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.settings.playback.PlaybackSettingsActivity;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.DisplayUtils;
import fm.player.ui.utils.EpisodeUtils;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.ui.utils.SeriesUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.DeviceAndNetworkUtils;
import fm.player.utils.ParallelAsyncTask;
import fm.player.utils.PrefUtils;
import fm.player.utils.ProgressUtils;
import fm.player.utils.ShareUtils;

import java.util.ArrayList;

/**
 * Implements the callbacks for a single episode-details loader and the PlayerController actions.
 * Every view update loops over mViews, so a view added after an update only sees later changes.
 */
public class PlayerPresenter extends FragmentPresenter implements LoaderManager.LoaderCallbacks<Cursor>, PlayerController {

    private static final String TAG = PlayerPresenter.class.getSimpleName();

    private static final String TAG_VIDEO = TAG + "addvideo";

    /**
     * Bundle key under which the episode content Uri is passed to the loader in onViewCreated and
     * loadEpisodeInfo, and read back in onCreateLoader.
     */
    private static final String ARG_EPISODE = "fm.player.extra.EPISODE";

    private static final int LOADER_EPISODE = 1;

    private FragmentActivity mActivity;
    /**
     * Set in onCreate whenever a saved state bundle exists; addVideo uses it to hand the playback
     * service's existing SurfaceTexture to a newly created TextureView.
     */
    private boolean mIsAfterRotation;
    private Handler mHandler;

    /**
     * Each registered view receives each update, in registration order. ArrayList does not
     * deduplicate, so a view added twice receives every call twice.
     */
    private ArrayList<PlayerView> mViews = new ArrayList<PlayerView>();

    private ArrayList<EpisodeHelper> mEpisodeHelpers;
    /**
     * Explicit selection that overrides the playing episode in getSelectedEpisodeHelper; cleared
     * on each onResume so the UI falls back to what the service plays.
     */
    private EpisodeHelper mSelectedEpisodeHelper;

    /**
     * Not null after construction: either the host fragment or a no-op implementation.
     */
    private ExpandablePlayerView mExpandablePlayerView;
    private AudioEffects mGlobalAudioEffects;
    /**
     * Set from the episode in setEpisodeData and initUi; onAudioEffectsLoaded drops results loaded
     * for any other series id.
     */
    private String mSeriesId;
    /**
     * Null until loaded or seeded by initSeriesAudioEffects or copyAudioEffects;
     * mUseSeriesAudioEffects picks it over the global set in getActiveAudioEffects.
     */
    private AudioEffects mSeriesAudioEffects;
    private boolean mUseSeriesAudioEffects;

    /**
     * Id from the last loaded database row. loadEpisodeInfo compares it to decide whether to
     * restart the loader, and the share, mark-played, play-later and bookmark actions use it.
     */
    private String mEpisodeId;
    private String mEpisodeTitle;
    private String mSeriesTitle;
    private String mShareUrl;

    /**
     * Episode id the service reported at the end of the last updateControlsState; a PREPARING
     * state for a different id counts as a new episode.
     */
    private String mPlayingEpisodeId;

    private boolean mIsGenericPlayer;
    /**
     * Whether the data shown was for the local copy; a change forces a reload in loadEpisodeInfo
     * even when the id is unchanged.
     */
    private boolean mIsPlayingLocal;

    private boolean mLegacyNextPrev = true;

    private boolean mSpeedDisabledInSettings;
    /**
     * Set when the user enables speed from the no-speed dialog and playback reloads; the next
     * state with speed available toggles speed on the views and clears the flag.
     */
    private boolean mRestartingAfterSpeedChange;
    private boolean mSpeedAvailable;

    private int mRemainingSeconds;
    private int mRemainingTimeInMilliSeconds;
    /**
     * Duration from the latest non-buffer progress event for the selected episode; seekTo,
     * setSeekToTime, progressToTime and bookmark convert with it, and it stays 0 until such an
     * event arrives.
     */
    private int mTotalDurationInMilliSeconds;

    public PlayerPresenter(Fragment fragment) {
        super(fragment);
        // Handler() binds to the constructing thread's looper, so the sleep timer, video and
        // fullscreen runnables all run there.
        mHandler = new Handler();
        mActivity = fragment.getActivity();
        // Hosts that are not an ExpandablePlayerView get a no-op implementation, so show, hide and
        // fullscreen calls need no null checks and isFullscreen reports false.
        if (fragment instanceof ExpandablePlayerView) {
            mExpandablePlayerView = (ExpandablePlayerView) fragment;
        } else {
            mExpandablePlayerView = new ExpandablePlayerView() {
                @Override
                public boolean isPlayerVisible() {
                    return false;
                }

                @Override
                public boolean isFullscreen() {
                    return false;
                }

                @Override
                public void hidePlayer(boolean isAnimate) {
                }

                @Override
                public void hidePlayer() {
                }

                @Override
                public void showFullscreen(boolean isAnimate) {
                }

                @Override
                public void showFullscreen(boolean isAnimate, boolean isFromRight) {

                }

                @Override
                public void showPlayer() {
                }

                @Override
                public void showPlayer(boolean isAnimate) {
                }

                @Override
                public void collapsePlayer() {
                }
            };
        }
    }

    public boolean canShowPlayer() {
        // True whenever an explicit selection or the playback service provides an episode.
        if (getSelectedEpisodeHelper() != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public FragmentActivity getActivity() {
        return mActivity;
    }

    @Override
    public void onViewCreated() {
        // initLoader reconnects to an existing loader with the same id after a configuration
        // change instead of querying again. The header fields are filled from the EpisodeHelper
        // first, so the views are not blank while the cursor loads.
        EpisodeHelper episode = getSelectedEpisodeHelper();
        if (episode != null) {
            Bundle loader = new Bundle();
            loader.putParcelable(PlayerPresenter.ARG_EPISODE, ApiContract.Episodes.getEpisodeUri(episode.getEpisodeId()));
            Alog.v(TAG, "loadEpisodeInfo init");
            setEpisodeData(episode);
            mFragment.getLoaderManager().initLoader(LOADER_EPISODE, loader, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any saved state counts, so recreation after process death also takes the after-rotation
        // path in addVideo.
        mIsAfterRotation = savedInstanceState != null;
        if (App.getCastManager(getActivity().getApplicationContext()) != null) {
            App.getCastManager(getActivity()).o();
        }
        // Builds the continuous-play list only when the generator has no current episode yet, so a
        // running list is not replaced.
        initPlaylist();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {


        // Posted through the handler so video views are attached after onResume and the rest of
        // this method have finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addVideo("onresume");
            }
        });


        // clear selection
        mSelectedEpisodeHelper = null;

        // Registering before initUi matters: initUi posts a ProgressUpdateEvent and a
        // GetPlaybackStateEvent that this presenter itself must receive to fill its views.
        EventBus.getDefault().register(this);
        Alog.v(TAG, "lifecycle onResume");
        initUi();
        loadAudioSetting();
        loadSleepTimerSettings();
    }

    @Override
    public void onPause() {
        // Undoes the onResume work: the screen-on flag, video surfaces, event registration and the
        // self-rescheduling sleep timer runnable, which would otherwise keep running while paused.
        disableKeepScreenOn();
        removeVideo();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(mUpdateSleepTimer);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * EventBus dispatches to these public onEvent methods by parameter type, but only while
     * registered between onResume and onPause.
     */
    public void onEvent(Events.PlaylistLoaded playlistLoaded) {
        Alog.v(TAG, "onEvent: updatePlaylist");
        updatePlaylist();
    }

    public void onEvent(Events.ShowFullscreenSleepTimerEvent event) {
        // Opens fullscreen without animation, then asks only the fullscreen views to open their
        // sleep timer control; other view types are skipped.
        showFullscreen(false);

        for (PlayerView view : mViews) {
            if (view instanceof FullscreenPlayerView) {
                ((FullscreenPlayerView) view).sleepTimer();
            }
        }
    }

    public void onEvent(Events.ShowFullscreenSpeedEvent event) {
        showFullscreen(false);
        for (PlayerView view : mViews) {
            if (view instanceof FullscreenPlayerView) {
                ((FullscreenPlayerView) view).speedClick();
            }
        }
    }

    public void onEvent(Events.PlaybackStateEvent playbackStateEvent) {
        updateControlsState(playbackStateEvent.playbackState);
    }

    public void onEvent(Events.ProgressUpdateEvent event) {
        // Events for other episodes are ignored, for example service progress while the user
        // browses a different episode. Buffer events only move the buffer bar. Normal events also
        // store the totals used by seeking and bookmarks, and pass the active speed so views can
        // scale the times shown.
        if (event.episodeId.equals(getSelectedEpisodeHelper().getEpisodeId())) {
            if (event.secondaryProgress) {
                for (PlayerView view : mViews) {
                    view.setBufferProgress(event.progress);
                }
            } else {
                mTotalDurationInMilliSeconds = event.totalTimeInMilliSeconds;
                mRemainingTimeInMilliSeconds = event.remainingMilliTimeSeconds;

                for (PlayerView view : mViews) {
                    view.setProgressTime(event.progress, event.currentTime, event.remainingTime, getActiveAudioEffects() != null ? getActiveAudioEffects().speed : 1.0f, event.totalTimeInMilliSeconds);
                }
            }
        }
    }

    public void updateNext() {
        // The generator is switched to offline-only when network operations are not allowed,
        // before it is asked for the next episode.
        ContinuousPlayGenerator.getInstance().setOnlyOffline(!DeviceAndNetworkUtils.canRunNetworkOperation(getActivity(), false));
        EpisodeHelper next = ContinuousPlayGenerator.getInstance().getNext();
        if (next != null) {
            for (PlayerView view : mViews) {
                view.setNextContainerVisibility(true);
            }
            String playlistName = next.getPlaylistName();
            // An empty playlist name clears the title by passing null.
            if (!TextUtils.isEmpty(playlistName)) {
                for (PlayerView view : mViews) {
                    view.setPlaylistTitle(playlistName);
                }
            } else {
                for (PlayerView view : mViews) {
                    view.setPlaylistTitle(null);
                }
            }

        } else {
            // With no next episode the next-up container is hidden on every view.
            for (PlayerView view : mViews) {
                view.setNextContainerVisibility(false);
            }
        }
    }

    public void onEvent(Events.VideoSizeChangedEvent event) {
        Alog.v(TAG_VIDEO, "onvideosizechanged - is video:" + event.isVideoType + " h: " + event.height + " w: " + event.width);

        // Every size event first re-attaches video surfaces. A view then shows video only when the
        // event is for the selected episode or carries no episode id, and both dimensions are
        // positive, so a 0x0 size leaves the video hidden.
        addVideo("VideoSizeChangedEvent");
        for (PlayerView view : mViews) {
            Alog.v(TAG_VIDEO, "onEvent: event episodeId: " + event.episodeId + " getSelectedEpisodeHelper().getEpisodeId(): " + getSelectedEpisodeHelper().getEpisodeId() + " class: " + view.getClass().getName());
            if (event.episodeId != null && !event.episodeId.equals(getSelectedEpisodeHelper().getEpisodeId())) {
                continue;
            }
            if (view.getVideoView() != null) {
                if (event.height > 0 && event.width > 0) {
                    view.showVideo(true, event.episodeId);
                    // Height is passed before width.
                    view.getVideoView().setVideoAspectRation(event.height, event.width);
                }
            }
        }
    }

    public void onEvent(Events.RewindForwardChanged event) {
        for (PlayerView view : mViews) {
            // Both jump durations are read again from settings, not from the event.
            view.setRewindDuration(Settings.getInstance(getActivity()).playback().getJumpBackDuration());
            view.setForwardDuration(Settings.getInstance(getActivity()).playback().getJumpForwardDuration());
        }
    }

    public void onEvent(Events.ChangeSpeedEvent event) {

        for (PlayerView view : mViews) {
            view.setSpeedProgress(event.speed);
        }
    }

    public void onEvent(Events.SleepTimerChanged event) {
        // Posting the runnable refreshes the timer display, and the runnable reschedules itself
        // while a timed sleep is pending.
        mHandler.post(mUpdateSleepTimer);
    }

    public void onEvent(Events.UpdateNextEvent event) {
        updateNext();
    }

    public void addView(PlayerView view) {
        // Views must be added before onResume or before the next update to receive the initial
        // state; removeView finds the view by equals.
        mViews.add(view);
    }

    public void removeView(PlayerView view) {
        mViews.remove(view);
    }

    private void loadAudioSetting() {
        // Loads on the audio-settings executor; the result arrives in onAudioEffectsLoaded tagged
        // with the series id used at start. Skipped when no activity was available at
        // construction.
        if (getActivity() != null) {
            new LoadAudioEffectsSettingsTask(getActivity(), this, mSeriesId).executeOnExecutor(ParallelAsyncTask.AUDIO_SETTINGS_THREAD_POOL_EXECUTOR);
        }
    }

    private void loadSleepTimerSettings() {
        Settings settings = Settings.getInstance(getActivity());

        // Plain setting values passed to every view unchanged.
        int shakeToExtend = settings.playback().getSleepTimerShakeToExtend();
        int howLongToExtend = settings.playback().getSleepTimerHowLongToExtend();

        for (PlayerView view : mViews) {
            view.setSleepTimerSettings(shakeToExtend, howLongToExtend);
        }
    }

    public void onAudioEffectsLoaded(String seriesId, LoadAudioEffectsSettingsTask.LoadedAudioEffectsSettings settings) {
        // Drops stale results: the task's series id must equal mSeriesId, or both must be empty,
        // with null and empty counting as equal. For example, a load started for series A is
        // ignored once setEpisodeData has switched mSeriesId to B.
        if (!((TextUtils.isEmpty(mSeriesId) && TextUtils.isEmpty(seriesId)) || (mSeriesId != null && mSeriesId.equals(seriesId)))) {
            return;
        }
        mGlobalAudioEffects = settings.global;
        mSeriesAudioEffects = settings.series;
        if (mSeriesAudioEffects != null) {
            // Keeps the stored per-series speed in step with the loaded series settings so
            // toggleSpeed can restore it.
            PrefUtils.setPlaybackSpeedActivePerSeries(getActivity(), mSeriesAudioEffects.speed);
        }
        mUseSeriesAudioEffects = settings.useSeriesSettings;

        updateAudioEffectsUI();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // LOADER_EPISODE is the only known id; any other id yields null.
        if (id == LOADER_EPISODE) {
            Uri uri = args.getParcelable(ARG_EPISODE);
            return EpisodesCursorLoaderHelper.getEpisode(getActivity(), uri);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_EPISODE) {
            onEpisodeLoaded(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void updateAudioEffectsUI() {
        for (PlayerView view : mViews) {
            view.setUseSeriesAudioSettings(mUseSeriesAudioEffects);
            // Resolved per view: the series set when enabled and present, else the global set,
            // built from preferences if missing.
            AudioEffects audioEffects = getActiveAudioEffects();
            view.setAudioEffects(audioEffects.volumeBoost, audioEffects.skipSilence, audioEffects.reduceNoise);
            view.setSpeedProgress(audioEffects.speed);
        }
    }

    private void onEpisodeLoaded(Cursor cursor) {
        // Reads the first row only; a null or empty cursor leaves all views and fields unchanged.
        // Columns are read by name except play-later, which uses a fixed index from EpisodesQuery.
        if (cursor != null && cursor.moveToFirst()) {
            Alog.v(TAG, "loadEpisodeInfo onEpisodeLoaded");
            mEpisodeId = cursor.getString(cursor.getColumnIndex("episode_id"));
            mShareUrl = cursor.getString(cursor.getColumnIndex("episode_share_url"));

            boolean isSubscribed = cursor.getInt(cursor.getColumnIndex("series_is_subscribed")) == 1;
            boolean isPlayLater = cursor.getInt(EpisodesQuery.EPISODE_PLAY_LATER) == 1;
            boolean isPlayed = cursor.getInt(cursor.getColumnIndex("play_played")) == 1;

            String seriesColor1 = cursor.getString(cursor.getColumnIndex("series_color"));
            String seriesColor2 = cursor.getString(cursor.getColumnIndex("series_color_2"));
            String episodeColorsJson = cursor.getString(cursor.getColumnIndex("episode_colors_json"));

            // Colors stored on the episode override the series colors when present. Each color
            // falls back on its own, so an episode can supply color 1 and keep the series color 2.
            seriesColor1 = Episode.color1(episodeColorsJson) != null ? Episode.color1(episodeColorsJson) : seriesColor1;
            seriesColor2 = Episode.color2(episodeColorsJson) != null ? Episode.color2(episodeColorsJson) : seriesColor2;

            for (PlayerView view : mViews) {
                view.setPlayLater(isPlayLater);
                view.setMarkedPlayed(isPlayed);
                // while taking screenshots always show the subscribed state
                if (TakeScreenshots.isScreenshotsTakingRunning()) {
                    view.setIsSubscribed(true);
                } else {
                    view.setIsSubscribed(isSubscribed);
                }
                view.setSeriesColor(mEpisodeId, seriesColor1, seriesColor2);
            }

            // The extra-controls intro is offered until marked displayed, and only for episodes
            // whose file type the custom player supports. It is posted so it opens after this
            // loader callback returns, and the tag check prevents a second copy if one is already
            // showing.
            boolean showMiniPlayerHint = getSelectedEpisodeHelper() != null && CustomMediaPlayer.isFileTypeSupported(getSelectedEpisodeHelper().getEpisodeUrl());
            if (!PrefUtils.wasAdvancedAudioIntroDisplayed(mActivity) && showMiniPlayerHint) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity.getSupportFragmentManager().findFragmentByTag("MiniPlayerExtraControlsDialogFragment") == null) {
                            showMiniPlayerExtraControlsDialog();
                        }
                    }
                });
            }

            // Reloads audio effects now that setEpisodeData has set mSeriesId for this episode.
            loadAudioSetting();


        }

    }

    /**
     * Fills the views from the EpisodeHelper alone, before the database row arrives, and sets
     * mSeriesId, which later gates onAudioEffectsLoaded. A null helper is logged and ignored.
     */
    private void setEpisodeData(EpisodeHelper episodeHelper) {
        Alog.v(TAG, "loadEpisodeInfo setEpisodeData");
        if (episodeHelper == null) {
            Alog.addLogMessage(TAG, "setEpisodeData: episode helper is null");
            return;
        }
        mEpisodeTitle = episodeHelper.getEpisodeTitle();

        mSeriesId = episodeHelper.getSeriesId();
        mSeriesTitle = episodeHelper.getSeriesTitle();

        String seriesImageUrl = episodeHelper.getSeriesImageUrl();
        String seriesImageUrlBase = episodeHelper.getSeriesImageUrlBase();
        String seriesImageExt = episodeHelper.getSeriesImageSuffix();

        String seriesColor1 = episodeHelper.getColor1();
        String seriesColor2 = episodeHelper.getColor2();

        mIsPlayingLocal = episodeHelper.isPlayingLocal();

        for (PlayerView view : mViews) {
            view.showPlayingDownloaded(episodeHelper.isPlayingLocal());
            view.setMiniImageText(mSeriesTitle);
            view.setEpisodeTitle(mEpisodeTitle);
            view.setSeriesTitle(mSeriesTitle);
            view.loadImage(mSeriesId, seriesImageUrl, seriesImageUrlBase, seriesImageExt, episodeHelper.getEpisodeImageUrl());
            view.setSeriesColor(mEpisodeId, seriesColor1, seriesColor2);
        }

        // The playlist is built here only the first time; later selection changes go through
        // updatePlaylistItemPosition.
        if (mEpisodeHelpers == null) {
            Alog.v(TAG, "setEpisodeData: updatePlaylist");
            updatePlaylist();
        }

        updateNext();
    }

    /**
     * Rebuilds every view from the selected or playing episode: playlist, an initial progress
     * event from the helper's stored position, speed availability, jump durations, player
     * visibility and the sleep timer. Without an episode it still sets paused controls with speed
     * off and hides the player.
     */
    private void initUi() {
        boolean speedControlsEnabled = false;
        float speed = 1;
        EpisodeHelper episodeHelper = getSelectedEpisodeHelper();
        if (episodeHelper != null) {
            Alog.v(TAG, "onResume: updatePlaylist ");

            updatePlaylist();

            int pos = episodeHelper.currentPosition;
            int duration = episodeHelper.duration;
            int progress = ProgressUtils.getProgressPercentage(pos, duration);

            speedControlsEnabled = episodeHelper.isSpeedAllowed();
            boolean speedControlsEnabledInSettings = true;
            if (speedControlsEnabled) {
                speed = PrefUtils.getPlaybackSpeedUserPreferred(getActivity());
            }

            // Progress is published only while the position is before the end. For example, pos
            // 30000 and duration 120000 give 90000 ms remaining; pos equal to duration, including
            // 0 and 0, publishes nothing.
            if (pos < duration) {
                String currentTime = ProgressUtils.milliSecondsToTimer(pos);
                String remainingTime = ProgressUtils.milliSecondsToTimer(duration - pos);
                Alog.v(TAG, "initUi: ProgressUpdateEvent presenter");
                EventBus.getDefault().post(new Events.ProgressUpdateEvent().setData(episodeHelper.getEpisodeId(), progress, currentTime, remainingTime, pos, (duration - pos), duration));
            }

            // Speed-control setting 2 turns speed off for all episodes, and any value other than 0
            // also turns it off for episodes not stored locally. So 0 allows speed everywhere and
            // 1 only for local episodes, matching the values showNoSpeedDialog writes.
            if (Settings.getInstance(getActivity()).playback().getSpeedControlEnabled() == 2) {
                speedControlsEnabledInSettings = false;
            } else if (!episodeHelper.isStoredLocaly() && Settings.getInstance(getActivity()).playback().getSpeedControlEnabled() != 0) {
                speedControlsEnabledInSettings = false;
            }

            mSpeedDisabledInSettings = !speedControlsEnabledInSettings;
        }
        // A NOT_PREPARED state sets paused controls immediately; the GetPlaybackStateEvent then
        // asks for the real state, which arrives as a PlaybackStateEvent.
        updateControlsState(new PlaybackState(PlaybackState.PLAYER_STATE_NOT_PREPARED, speedControlsEnabled && !mSpeedDisabledInSettings, speed));
        EventBus.getDefault().post(new Events.GetPlaybackStateEvent());

        for (PlayerView view : mViews) {
            view.showHideRemainingSleepTime(false);
            view.setRewindDuration(Settings.getInstance(getActivity()).playback().getJumpBackDuration());
            view.setForwardDuration(Settings.getInstance(getActivity()).playback().getJumpForwardDuration());
        }

        if (canShowPlayer()) {
            // Shows the player without animation and records the series id so audio settings load
            // for that series.
            mExpandablePlayerView.showPlayer(false);
            if (getSelectedEpisodeHelper() != null) {
                mSeriesId = getSelectedEpisodeHelper().getSeriesId();
            }
            for (PlayerView view : mViews) {
                view.showPlaying(PlaybackService.isPlaying());
            }
        } else {
            mExpandablePlayerView.hidePlayer(false);
        }

        // refresh the sleep timer state
        Alog.v(TAG, "onResume: updateSleeptimer");
        mHandler.post(mUpdateSleepTimer);
    }

    private void initSeriesAudioEffects() {
        // Seeds only when series mode is on and no series set exists, copying all four global
        // values under the current series id, so the first edit in series mode starts from the
        // global settings.
        if (mUseSeriesAudioEffects) {
            if (mSeriesAudioEffects == null) {
                mSeriesAudioEffects = new AudioEffects(mSeriesId, mGlobalAudioEffects.speed, mGlobalAudioEffects.volumeBoost, mGlobalAudioEffects.skipSilence, mGlobalAudioEffects.reduceNoise);
            }
        }
    }

    private void initPlaylist() {
        EpisodeHelper episodeHelper = getSelectedEpisodeHelper();
        if (episodeHelper != null && ContinuousPlayGenerator.getInstance().getCurrentEpisodeHelper() == null) {
            ContinuousPlayGenerator.getInstance().generate(getActivity(), episodeHelper);
        }
    }

    private void updatePlaylist() {
        Alog.v(TAG, "updatePlaylist: ");
        Alog.threadInfo(TAG, "updatePlaylist: ", Thread.currentThread());
        long startTime = System.currentTimeMillis();

        // playlist for next and prev buttons
        mEpisodeHelpers = getAllEpisodeHelpersForCurrentPlaylist();

        EpisodeHelper selectedEpisode = getSelectedEpisodeHelper();
        // no selected episode, nothing to show
        if (selectedEpisode == null) {
            return;
        }

        if (mLegacyNextPrev) {
            // legacy mode lists only the selected episode
            mEpisodeHelpers = new ArrayList<>();
            mEpisodeHelpers.add(selectedEpisode);
        }

        // Views receive the list, the selected item and the mode flag, which decides how they lay
        // out next and previous.
        for (PlayerView view : mViews) {
            Alog.v(TAG, "updatePlaylist: setPlaylistEpisodes");
            view.setPlaylistEpisodes(mEpisodeHelpers, selectedEpisode, mLegacyNextPrev);
        }

        long endTime = System.currentTimeMillis();
        long duration = endTime - startTime;
        Alog.v(TAG, "updatePlaylist: " + duration + "ms");

    }

    // currently playing item or selected has changed, it doesn't necessarily have to change playback item but user could be browsing playlist.
    private void updatePlaylistItemPosition() {
        EpisodeHelper episodeHelper = getSelectedEpisodeHelper();
        // Only a selection outside the known list triggers a full rebuild; otherwise the views
        // just move to the item, found through EpisodeHelper equality in contains.
        if (episodeHelper != null) {
            // selected episode is not in the playlist, reload it
            if (mEpisodeHelpers == null || !mEpisodeHelpers.contains(episodeHelper)) {
                updatePlaylist();
            } else {
                Alog.v(TAG, "updatePlaylistItemPosition");
                for (PlayerView view : mViews) {
                    view.updatePlaylistItemPosition(episodeHelper);
                }
            }
        }
    }

    public ArrayList<EpisodeHelper> getAllEpisodeHelpersForCurrentPlaylist() {
        // Sets the offline-only flag first so the list matches the current connectivity;
        // updatePlaylist relies on it.
        ContinuousPlayGenerator.getInstance().setOnlyOffline(!DeviceAndNetworkUtils.canRunNetworkOperation(getActivity(), false));
        return ContinuousPlayGenerator.getInstance().getAllEpisodeHelpersForCurrentPlaylist(getActivity());
    }

    public void setSelectedEpisodeHelper(EpisodeHelper episodeHelper) {
        // Stored first because updateUi and updatePlaylistItemPosition read the selection back
        // through getSelectedEpisodeHelper; passing null falls back to the playing episode.
        mSelectedEpisodeHelper = episodeHelper;
        Alog.v(TAG, "setSelectedEpisodeHelper: current: " + getSelectedEpisodeHelper().getEpisodeTitle());
        updateUi();
        updatePlaylistItemPosition();
    }

    /**
     * Shows the stored position of the newly selected episode so browsing shows its progress; as
     * in initUi, nothing is shown when the position is not before the duration.
     */
    private void updateUi() {
        EpisodeHelper episode = getSelectedEpisodeHelper();
        if (episode != null) {
            Alog.v(TAG, "updateUi: current: " + episode.getEpisodeTitle());
            int pos = episode.currentPosition;
            int duration = episode.duration;
            int progress = ProgressUtils.getProgressPercentage(pos, duration);

            if (episode.isSpeedAllowed()) {
                PrefUtils.getPlaybackSpeedUserPreferred(getActivity());
            }

            if (pos < duration) {
                String currentTime = ProgressUtils.milliSecondsToTimer(pos);
                String remainingTime = ProgressUtils.milliSecondsToTimer(duration - pos);

                for (PlayerView view : mViews) {
                    view.setProgressTime(progress, currentTime, remainingTime, getActiveAudioEffects() != null ? getActiveAudioEffects().speed : 1, duration);
                }
            }
        }
    }

    private boolean isSameEpisode() {
        // Compares the selected episode with the service's playing id; seekTo, forward and rewind
        // use it to start the selected episode first.
        return getSelectedEpisodeHelper().getEpisodeId().equals(PlaybackService.getPlayingEpisodeId());
    }

    /**
     * Central handler for each playback state. It sets the controls for the state, handles a newly
     * preparing episode, marks generic-player audio, updates casting and speed availability, and
     * then records the playing id and reloads episode info if needed.
     */
    private void updateControlsState(PlaybackState playbackState) {

        Alog.v(TAG, "updateControlsState state: " + playbackState.playerState);
        switch (playbackState.playerState) {
            case PlaybackState.PLAYER_STATE_NOT_PREPARED:
                for (PlayerView view : mViews) {
                    view.setStatePaused();
                }
                break;
            case PlaybackState.PLAYER_STATE_PREPARING:

                // mPlayingEpisodeId still holds the previous state's id here because it is updated
                // only at the end. For example, previous a and preparing b is new, while a second
                // PREPARING for b is not.
                boolean isNewEpisode = TextUtils.isEmpty(mPlayingEpisodeId) || !mPlayingEpisodeId.equals(playbackState.episodeHelper.getEpisodeId());

                mExpandablePlayerView.showPlayer();

                for (PlayerView view : mViews) {
                    // The first argument tells views that the preparing did not come from a user
                    // play command.
                    view.setStatePreparing(playbackState.userInputState != PlaybackState.USER_INPUT_STATE_PLAY, isNewEpisode);
                }

                Alog.v(TAG, "addvideo updateControlsState: preparing, new episode: " + isNewEpisode);
                // For a new episode the old video is removed and a fresh attach is posted, the
                // fullscreen-on-start rule applies, and the selection moves to the preparing
                // episode.
                if (isNewEpisode) {
                    removeVideo();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addVideo("preparing");
                        }
                    });

                    openOnEpisodeStart();
                    updatePlaylistItemPosition();
                    setSelectedEpisodeHelper(playbackState.episodeHelper);
                }

                break;
            case PlaybackState.PLAYER_STATE_PLAYING:
                for (PlayerView view : mViews) {
                    view.setStatePlaying();
                }
                break;
            case PlaybackState.PLAYER_STATE_PAUSED:
                for (PlayerView view : mViews) {
                    view.setStatePaused();
                }
                break;
            case PlaybackState.PLAYER_STATE_FINISHED:
                for (PlayerView view : mViews) {
                    view.setStateFinished();
                }
                break;
        }

        // Generic-player audio has no database row, so its title comes straight from the helper;
        // loadEpisodeInfo then destroys the loader for it.
        if (playbackState.episodeHelper != null && playbackState.episodeHelper.isGenericPlayerAudio()) {
            mIsGenericPlayer = true;
            for (PlayerView view : mViews) {
                view.setEpisodeTitle(playbackState.episodeHelper.getEpisodeTitle());
                view.setIsGenericPlayer(true);
            }
            Alog.v(TAG, "onEpisodeLoaded set text isGenericPlayerAudio");
        } else {
            mIsGenericPlayer = false;
            for (PlayerView view : mViews) {
                view.setIsGenericPlayer(false);
            }
        }

        boolean casting = playbackState.episodeHelper != null && App.getCastManager(getActivity().getApplicationContext()) != null && App.getCastManager(getActivity().getApplicationContext()).f() && App.getCastManager(getActivity().getApplicationContext()).i() != null;
        // castDeviceName is null whenever casting is false.
        String castDeviceName = casting ? App.getCastManager(getActivity().getApplicationContext()).i() : null;

        for (PlayerView view : mViews) {
            view.showChromecasting(casting, castDeviceName);
        }

        // While screenshots run, speed is forced available at 1x regardless of the real state.
        if (TakeScreenshots.isScreenshotsTakingRunning()) {
            playbackState.speedAvailable = true;
            playbackState.speed = 1;
        }

        // speed is available only when not casting; re-apply speed after a restart caused by enabling it
        if (playbackState.speedAvailable && (!casting)) {
            mSpeedAvailable = true;
            // Set only through the no-speed dialog, and consumed once so the toggle does not
            // repeat on later states.
            if (mRestartingAfterSpeedChange) {
                for (PlayerView view : mViews) {
                    view.toggleSpeed();
                }
                mRestartingAfterSpeedChange = false;
            }
        } else {
            mSpeedAvailable = false;
        }

        for (PlayerView view : mViews) {
            // The last argument is true only while streaming a non-video episode whose URL the
            // custom player reports as MP4/AAC.
            view.setSpeedAvailable(mSpeedAvailable, mSpeedDisabledInSettings, casting, PlaybackService.isStreaming() && playbackState.episodeHelper != null && !DataUtils.isVideoMediaType(playbackState.episodeHelper.getEpisodeUrl()) && CustomMediaPlayer.isFileMP4_AAC(playbackState.episodeHelper.getEpisodeUrl()));
        }

        // Stored after the switch so the next PREPARING compares with this state; loadEpisodeInfo
        // then restarts the loader if the selection changed.
        mPlayingEpisodeId = PlaybackService.getPlayingEpisodeId();
        loadEpisodeInfo();
    }

    /**
     * Under option 1 the screen is kept on only in fullscreen and only when play starts; pause
     * clears it under the same option.
     */
    private void playCheckKeepScreenOn() {

        // keep screen on only if the lock option is "only when playing"
        if (Settings.getInstance(getActivity()).playback().getFullScreenPlayerLockOption() == 1 && isFullScreen()) {
            keepScreenOn();
        }
    }


    /**
     * Refreshes the sleep timer views and reschedules itself. After-current-episode mode wins over
     * a timed sleep. A timed sleep is read as a stored wall-clock time in milliseconds, 0 meaning
     * none, and an expired or absent timer turns the display off without rescheduling.
     */
    private Runnable mUpdateSleepTimer = new Runnable() {
        @Override
        public void run() {

            if (SleepTimerUtils.isSleepAfterCurrentEpisode(getActivity())) {
                Alog.v(TAG, "run: sleeptimeractive true 1");

                for (PlayerView view : mViews) {
                    view.setSleepTimerActive(true);
                    view.setSleepTimerText(R.string.sleep_timer_current_episode_message);
                }
            } else {
                long sleepAt = App.getSharedPreferences(getActivity()).getLong("SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE", 0);
                long now = System.currentTimeMillis();
                if (sleepAt > 0 && now < sleepAt) {

                    // Truncates, so 185400 ms left gives 185 s.
                    int remainingSeconds = (int) ((sleepAt - now) / 1000);
                    mRemainingSeconds = remainingSeconds;

                    // Update at the next minute boundary while more than 61 seconds remain, otherwise every second
                    long postDelay = 1;
                    // With 185 s left: 185 % 60 + 1 = 6, so the next run comes at 179 s, just
                    // below 3:00. From 61 s down the delay stays 1 s.
                    if (remainingSeconds > 61) {
                        postDelay = (remainingSeconds % 60) + 1;
                    }

                    Alog.v(TAG, "run: sleeptimeractive true 2");
                    for (PlayerView view : mViews) {
                        view.updateSleepRemainingTime(remainingSeconds);
                        view.setSleepTimerActive(true);
                    }
                    // Clearing pending copies first keeps at most one scheduled run, even when
                    // onEvent or the sleep timer actions post the runnable again.
                    mHandler.removeCallbacks(this);

                    mHandler.postDelayed(this, postDelay * 1000);
                } else {
                    Alog.v(TAG, "run: sleeptimeractive false 3");
                    for (PlayerView view : mViews) {
                        view.setSleepTimerActive(false);
                        view.setSleepTimerProgress(0);
                    }
                }
            }

        }
    };

    @Override
    public void pause() {
        // Pauses only when a service exists and is not already paused; under lock option 1 the
        // keep-screen-on flag is cleared whether or not a pause happened.
        if (PlaybackService.hasInstance() && !PlaybackService.isPaused()) {
            Alog.v(TAG, "pause: ");
            PlaybackHelper.getInstance(getActivity()).pause();
        }
        if (Settings.getInstance(getActivity()).playback().getFullScreenPlayerLockOption() == 1) {
            disableKeepScreenOn();
        }
    }

    /**
     * Generic audio has no row, so the loader is destroyed and the mini images reset. Otherwise
     * the row reloads only when the loaded id is empty or different, or the local flag changed,
     * and restartLoader discards the previous query.
     */
    private void loadEpisodeInfo() {
        if (getSelectedEpisodeHelper() != null) {
            // Generic episode, or the selected episode is not the one whose info is loaded: load its info
            if (mIsGenericPlayer) {
                mFragment.getLoaderManager().destroyLoader(LOADER_EPISODE);

                for (PlayerView view : mViews) {
                    view.resetMiniImage();
                }

            } else if (TextUtils.isEmpty(mEpisodeId) || !mEpisodeId.equals(getSelectedEpisodeHelper().getEpisodeId()) || (mIsPlayingLocal != getSelectedEpisodeHelper().isPlayingLocal())) {
                Bundle loader = new Bundle();
                loader.putParcelable(PlayerPresenter.ARG_EPISODE, ApiContract.Episodes.getEpisodeUri(getSelectedEpisodeHelper().getEpisodeId()));
                Alog.v(TAG, "loadEpisodeInfo init");
                setEpisodeData(getSelectedEpisodeHelper());
                mFragment.getLoaderManager().restartLoader(LOADER_EPISODE, loader, this);
            }
        }
    }

    @Override
    public void play() {
        // With no playing episode id the last episode is restored; otherwise the current one
        // resumes. Either way the option-1 keep-screen-on rule is then applied.
        if (TextUtils.isEmpty(PlaybackService.getPlayingEpisodeId())) {
            Alog.v(TAG, "restoreLast");
            PlaybackHelper.getInstance(getActivity()).restoreLast(getActivity(), false);

        } else {
            Alog.v(TAG, "resume");
            PlaybackHelper.getInstance(getActivity()).resume();
        }

        playCheckKeepScreenOn();
    }

    @Override
    public void seekTo(int progress) {
        // Calls play() first when the selected episode is not the playing one, then converts the
        // bar value using the duration from the last progress event.
        if (!isSameEpisode()) {
            play();
        }
        int newTime = ProgressUtils.progressToTimer(progress, mTotalDurationInMilliSeconds);
        PlaybackHelper.getInstance(getActivity()).seekTo(newTime);
    }

    public String progressToTime(int progress) {
        // Divides before multiplying in integer math and treats progress as a percentage: 3600000
        // ms at 25 gives 36000 * 25 = 900000 ms.
        return ProgressUtils.milliSecondsToTimer(mTotalDurationInMilliSeconds / 100 * progress);
    }

    @Override
    public void setSeekToTime(int progress) {
        // Only updates the displayed time while the user drags; no seek is made.
        int newTime = ProgressUtils.progressToTimer(progress, mTotalDurationInMilliSeconds);

        for (PlayerView view : mViews) {
            view.setCurrentTime(ProgressUtils.milliSecondsToTimer(newTime));
        }
    }

    @Override
    public void forward() {
        // Starts the selected episode with play(EpisodeHelper) when it is not the playing one, so
        // the jump applies to what the user is looking at; rewind below works the same way.
        if (!isSameEpisode()) {
            play(getSelectedEpisodeHelper());
        }
        PlaybackHelper.getInstance(getActivity()).forward();
    }

    @Override
    public void rewind() {
        if (!isSameEpisode()) {
            play(getSelectedEpisodeHelper());
        }
        PlaybackHelper.getInstance(getActivity()).rewind();
    }

    public void play(EpisodeHelper episodeHelper) {
        // The source label identifies this call site to PlaybackHelper; keep-screen-on rules
        // follow the play.
        PlaybackHelper.getInstance(getActivity()).play(episodeHelper, "FullscreenPlayed.Next.Previous");
        playCheckKeepScreenOn();
    }

    @Override
    public void next() {
        PlaybackHelper.getInstance(getActivity()).next();
    }

    @Override
    public void previous() {
        PlaybackHelper.getInstance(getActivity()).previous();
    }

    public void share() {
        AnalyticsUtils.shareEpisode(getActivity(), mEpisodeId, mEpisodeTitle, "Fullscreen player view", false);
        // Generic audio is shared from the helper's title and URLs because it has no loaded share
        // URL; others use the loaded share URL and titles. Analytics is logged first, and a dialog
        // host is dismissed afterwards.
        if (mIsGenericPlayer) {
            ShareUtils.shareGenericPlayer(getActivity(), getSelectedEpisodeHelper().getEpisodeTitle(), getSelectedEpisodeHelper().getEpisodeUrl(), getSelectedEpisodeHelper().getEpisodeLocalUrl(), getSelectedEpisodeHelper().isStoredLocaly());
        } else {
            ShareUtils.shareEpisode(getActivity(), mShareUrl, mEpisodeTitle, mSeriesTitle);
        }
        dismiss();
    }

    public void shareAtSpecificTime() {
        ShareUtils.shareEpisodeAtSpecificTime(getActivity(), mIsGenericPlayer, mEpisodeId, mEpisodeTitle, mShareUrl, mSeriesTitle);
    }

    public void markPlayed(boolean mark) {
        // Does nothing until the episode row has loaded and set mEpisodeId.
        if (mEpisodeId == null) {
            return;
        }
        EpisodeUtils.markPlayed(getActivity(), mEpisodeId, mark, mSeriesId);
        dismiss();
    }

    public void dismiss() {
        // Only a dialog-hosted player closes; an embedded fragment stays.
        if (mFragment instanceof DialogFragment) {
            ((DialogFragment) mFragment).dismiss();
        }
    }

    public void playLater(boolean add) {
        // Uses mEpisodeId and mSeriesId from the loaded row and setEpisodeData, not the selection
        // directly.
        if (add) {
            EpisodeUtils.addPlayLater(getActivity(), mEpisodeId, "Mini/full screen player", mSeriesId);
        } else {
            EpisodeUtils.removePlayLater(getActivity(), mEpisodeId, "Mini/full screen player", mSeriesId);
        }
        dismiss();
    }

    public void bookmark() {
        int currentPositionInSeconds = 0;
        // Position comes from the service in whole seconds, or 0 without a service; duration comes
        // from the last progress event, so 5400000 ms becomes 5400.
        if (PlaybackService.hasInstance()) {
            currentPositionInSeconds = PlaybackService.getInstance().getCurrentPosition() / 1000;
        }
        DialogFragmentUtils.showDialog(BookmarksDialogFragment.newInstance(mEpisodeId, mEpisodeTitle, mTotalDurationInMilliSeconds / 1000, mSeriesId, true, currentPositionInSeconds), "BookmarksDialogFragment", getActivity());
        dismiss();
    }

    public boolean isFullScreen() {
        return mExpandablePlayerView.isFullscreen();
    }

    // Screen management
    public void keepScreenOnRespectSettings() {
        // Option 2 keeps the screen on regardless, option 1 only while playing; other values leave
        // the flag untouched.
        int playerLockOption = Settings.getInstance(getActivity()).playback().getFullScreenPlayerLockOption();
        if (playerLockOption == 2 || (playerLockOption == 1 && PlaybackService.isPlaying())) {
            DisplayUtils.enableKeepScreenOn(getActivity());
        }
    }

    public void keepScreenOn() {
        DisplayUtils.enableKeepScreenOn(getActivity());
    }

    public void disableKeepScreenOn() {
        DisplayUtils.disableKeepScreenOn(getActivity());
    }


    public void collapsePlayer() {
        mExpandablePlayerView.collapsePlayer();
    }

    public void whatsNext() {
        AnalyticsUtils.openWhatsNext(getActivity());
        WhatsNextDialogFragment dialog = new WhatsNextDialogFragment();
        dialog.show(getActivity().getSupportFragmentManager(), "whatsnextdialog");
    }

    public void showFullscreen(boolean isAnimate) {
        mExpandablePlayerView.showFullscreen(isAnimate);

        // The state request and video attach are posted so they run after the fullscreen switch
        // has been handled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Alog.v(TAG_VIDEO, "showFullscreen: GetPlaybackStateEvent");
                EventBus.getDefault().post(new Events.GetPlaybackStateEvent());
                addVideo("showFullscreen");
            }
        });

    }

    /**
     * The argument is added, so a negative value slows playback. Results above 5 or below 0.4 are
     * ignored; for example 0.5 + -0.2 = 0.3 is rejected. The enabled flag follows whether the new
     * speed formats as 1x. Series mode saves to the series and its stored speed; global mode
     * writes the preferred and active speeds.
     */
    public void changeSpeed(float decreaseBy) {
        initSeriesAudioEffects();
        AudioEffects audioEffects = getActiveAudioEffects();
        float newSpeed = audioEffects.speed + decreaseBy;
        if (newSpeed > 5 || newSpeed < 0.4f) {
            return;
        }

        audioEffects.speed = newSpeed;
        PrefUtils.setPlaybackSpeedEnabled(getActivity(), !PlayerStringUtils.speedToString(audioEffects.speed).equals("1x"));

        if (mUseSeriesAudioEffects) {
            SeriesUtils.saveAudioEffects(getActivity(), mSeriesId, audioEffects.speed, audioEffects.volumeBoost, audioEffects.skipSilence, audioEffects.reduceNoise);
            PrefUtils.setPlaybackSpeedActivePerSeries(getActivity(), audioEffects.speed);
        } else {
            PrefUtils.setPlaybackSpeedUserPreferred(getActivity(), audioEffects.speed);
            PrefUtils.setPlaybackSpeedActive(getActivity(), audioEffects.speed);
        }
        notifyAudioEffectsChanged();
    }

    /**
     * Same series-or-global split as changeSpeed, but only the volume boost event is posted, not
     * the full set; silenceSkip and reduceNoise below follow the same pattern.
     */
    public void volumeBoost(boolean enable) {
        initSeriesAudioEffects();
        AudioEffects audioEffects = getActiveAudioEffects();
        audioEffects.volumeBoost = enable;
        if (mUseSeriesAudioEffects) {
            SeriesUtils.saveAudioEffects(getActivity(), mSeriesId, audioEffects.speed, audioEffects.volumeBoost, audioEffects.skipSilence, audioEffects.reduceNoise);
        } else {
            PrefUtils.setVolumeBoost(getActivity(), enable);
        }
        EventBus.getDefault().post(new Events.VolumeBoostEvent(enable));
    }

    public void silenceSkip(boolean enable) {
        initSeriesAudioEffects();
        AudioEffects audioEffects = getActiveAudioEffects();
        audioEffects.skipSilence = enable;
        if (mUseSeriesAudioEffects) {
            SeriesUtils.saveAudioEffects(getActivity(), mSeriesId, audioEffects.speed, audioEffects.volumeBoost, audioEffects.skipSilence, audioEffects.reduceNoise);
        } else {
            PrefUtils.setSilenceSkip(getActivity(), enable);
        }
        EventBus.getDefault().post(new Events.SilenceSkipEvent(enable));
    }

    public void reduceNoise(boolean enable) {
        initSeriesAudioEffects();
        AudioEffects audioEffects = getActiveAudioEffects();
        audioEffects.reduceNoise = enable;
        if (mUseSeriesAudioEffects) {
            SeriesUtils.saveAudioEffects(getActivity(), mSeriesId, audioEffects.speed, audioEffects.volumeBoost, audioEffects.skipSilence, audioEffects.reduceNoise);
        } else {
            PrefUtils.setNoiseReduction(getActivity(), enable);
        }
        EventBus.getDefault().post(new Events.ReduceNoiseEvent(enable));
    }

    /**
     * Switches between 1x and the remembered speed, only while speed is available. At 1.5x it goes
     * to 1.0; at 1x with a stored speed of 1.5 it goes back to 1.5.
     */
    public void toggleSpeed() {
        AudioEffects audioEffects = getActiveAudioEffects();
        // Series mode restores the per-series stored speed and leaves the global enabled flag
        // alone.
        if (mUseSeriesAudioEffects && mSeriesAudioEffects != null) {
            if (mSpeedAvailable) {
                if (PlayerStringUtils.speedToString(audioEffects.speed).equals("1x")) {
                    audioEffects.speed = PrefUtils.getPlaybackSpeedActivePerSeries(getActivity());
                } else {
                    audioEffects.speed = 1.0f;
                }
            }

        } else {
            if (mSpeedAvailable) {
                if (PlayerStringUtils.speedToString(audioEffects.speed).equals("1x")) {
                    audioEffects.speed = PrefUtils.getPlaybackSpeedActive(getActivity());
                } else {
                    audioEffects.speed = 1.0f;
                }

                // Global mode also stores the result as the preferred speed.
                PrefUtils.setPlaybackSpeedUserPreferred(getActivity(), audioEffects.speed);
            }

            // The enabled flag flips even when speed is unavailable and the speed itself was not
            // changed.
            if (PrefUtils.isPlaybackSpeedEnabled(getActivity())) {
                PrefUtils.setPlaybackSpeedEnabled(getActivity(), false);
            } else {
                PrefUtils.setPlaybackSpeedEnabled(getActivity(), true);
            }

        }
        notifyAudioEffectsChanged();

        updateAudioEffectsUI();
    }

    public void changeActiveAudioEffects(boolean toSeries) {
        // Persists the choice, switches the flag, then broadcasts and shows the active set. If no
        // series set exists yet, getActiveAudioEffects keeps returning the global set.
        SeriesUtils.useAudioEffects(getActivity(), mSeriesId, toSeries);
        mUseSeriesAudioEffects = toSeries;
        notifyAudioEffectsChanged();
        updateAudioEffectsUI();
    }

    /**
     * true copies the global values into a new series set, saves it and switches to series mode.
     * false switches to global mode and, when series values exist, copies them into the global set
     * and all global preferences. A toast confirms in both cases.
     */
    public void copyAudioEffects(boolean copyFromSeriesToGlobal) {
        SeriesUtils.useAudioEffects(getActivity(), mSeriesId, copyFromSeriesToGlobal);
        mUseSeriesAudioEffects = copyFromSeriesToGlobal;

        if (copyFromSeriesToGlobal) {
            mSeriesAudioEffects = new AudioEffects(mSeriesId, mGlobalAudioEffects.speed, mGlobalAudioEffects.volumeBoost, mGlobalAudioEffects.skipSilence, mGlobalAudioEffects.reduceNoise);
            SeriesUtils.saveAudioEffects(getActivity(), mSeriesId, mSeriesAudioEffects.speed, mSeriesAudioEffects.volumeBoost, mSeriesAudioEffects.skipSilence, mSeriesAudioEffects.reduceNoise);
            PrefUtils.setPlaybackSpeedActivePerSeries(getActivity(), mSeriesAudioEffects.speed);
        } else {
            if (mSeriesAudioEffects != null) {
                mGlobalAudioEffects = new AudioEffects(mSeriesId, mSeriesAudioEffects.speed, mSeriesAudioEffects.volumeBoost, mSeriesAudioEffects.skipSilence, mSeriesAudioEffects.reduceNoise);
                PrefUtils.setVolumeBoost(getActivity(), mGlobalAudioEffects.volumeBoost);
                PrefUtils.setSilenceSkip(getActivity(), mGlobalAudioEffects.skipSilence);
                PrefUtils.setNoiseReduction(getActivity(), mGlobalAudioEffects.reduceNoise);
                PrefUtils.setPlaybackSpeedUserPreferred(getActivity(), mGlobalAudioEffects.speed);
                PrefUtils.setPlaybackSpeedActive(getActivity(), mGlobalAudioEffects.speed);
            }
        }

        notifyAudioEffectsChanged();
        updateAudioEffectsUI();

        App.getApp().showToast(getActivity().getString(R.string.mini_player_extra_settings_copied));
    }

    private void removeVideo() {
        Alog.v(TAG_VIDEO, "removeVideo");
        for (PlayerView view : mViews) {
            // Hides video on every view; a later addVideo and a VideoSizeChangedEvent with
            // positive size show it again.
            view.showVideo(false, null);
        }
    }

    // attaches the playback surface texture to the video view of every player view (landscape only)
    private void addVideo(String calledFrom) {
        // The is_landscape resource decides; in portrait no surface is attached and no listener is
        // set.
        if (getActivity().getResources().getBoolean(R.bool.is_landscape)) {
            Alog.v(TAG, "addVideo: called from: " + calledFrom);

            for (final PlayerView view : mViews) {
                final VideoPlayerView videoView = view.getVideoView();
                Alog.v(TAG, "addVideo: videoView " + ((videoView == null) ? "is null" : "exists") + " class: " + view.getClass().getName());

                if (videoView != null) {


                    Alog.v(TAG_VIDEO, "called from " + calledFrom + " for: " + view.getClass().getSimpleName());
                    TextureView textureView = videoView.getTextureView();

                    boolean playbackServiceExists = PlaybackService.hasInstance();

                    SurfaceTexture playbackSurfaceTexture = playbackServiceExists ? PlaybackService.getInstance().getSurfaceTexture() : null;
                    SurfaceTexture viewSurfaceTexture = textureView.getSurfaceTexture();

                    Alog.v(TAG_VIDEO, "hasInstance: " + playbackServiceExists);
                    Alog.v(TAG_VIDEO, "playbackSurfaceTexture == null: " + (playbackSurfaceTexture == null));
                    Alog.v(TAG_VIDEO, "viewSurfaceTexture == null: " + (viewSurfaceTexture == null));
                    Alog.v(TAG_VIDEO, "playbackSurfaceTexture == viewSurfaceTexture: " + (viewSurfaceTexture == playbackSurfaceTexture));
                    Alog.v(TAG_VIDEO, "is surfaceTextureAvailable: " + videoView.surfaceTextureAvailable);

                    // Three cases while a service exists. After recreation, a view without its own
                    // texture adopts the service's. A view whose texture is ready gives it to the
                    // service when the service has none, or switches to the service's texture
                    // otherwise. A view not ready yet waits for the listener below.
                    if (playbackServiceExists) {
                        // after rotation reuse the playback surface texture in the new view
                        if (mIsAfterRotation && playbackSurfaceTexture != null && viewSurfaceTexture == null) {
                            Alog.v(TAG_VIDEO, "textureView setSurfaceTextureView");
                            textureView.setSurfaceTexture(playbackSurfaceTexture);
                            Alog.v(TAG_VIDEO, "textureView setSurfaceTextureView.getSurfaceTexture == playbackSurfaceTexture: " + (playbackSurfaceTexture == textureView.getSurfaceTexture()));
                            videoView.surfaceTextureAvailable = true;
                        } else if (videoView.surfaceTextureAvailable) {

                            if (playbackSurfaceTexture == null) {
                                PlaybackService.getInstance().setSurfaceTexture(viewSurfaceTexture);
                                Alog.v(TAG_VIDEO, "surfaceTextureAvailable playbackservice.setSurfaceTexture");
                            } else {
                                if (viewSurfaceTexture != playbackSurfaceTexture) {
                                    textureView.setSurfaceTexture(playbackSurfaceTexture);
                                    Alog.v(TAG_VIDEO, "surfaceTextureAvailable textureView.setSurfaceTexture");
                                }
                            }
                        } else {
                            Alog.v(TAG_VIDEO, "textureView surfaceTextureAvailable false, wait for callback");
                        }
                    }

                    // Replaced on each call, so only the latest attach decides. When a texture
                    // becomes available it goes to the service if the service has none or a
                    // different one.
                    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                            Alog.v(TAG_VIDEO, "onSurfaceTextureAvailable");
                            if (PlaybackService.hasInstance()) {
                                if (PlaybackService.getInstance().getSurfaceTexture() == null || PlaybackService.getInstance().getSurfaceTexture() != surfaceTexture) {
                                    PlaybackService.getInstance().setSurfaceTexture(surfaceTexture);
                                    Alog.v(TAG_VIDEO, "onSurfaceTextureAvailable setSurfaceTexture");
                                }
                            }
                            videoView.surfaceTextureAvailable = true;
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                            Alog.v(TAG_VIDEO, "onSurfaceTextureSizeChanged");

                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            // Marking it unavailable makes the next addVideo wait for a new
                            // texture instead of using this one.
                            videoView.surfaceTextureAvailable = false;
                            // keep the texture alive while the playback service still uses it
                            if (PlaybackService.hasInstance() && PlaybackService.getInstance().getSurfaceTexture() != null && PlaybackService.getInstance().getSurfaceTexture() == surfaceTexture) {
                                Alog.v(TAG_VIDEO, "onSurfaceTextureDestroyed return false");
                                // Returning false tells the TextureView not to release the
                                // SurfaceTexture, so the service's video surface survives the view
                                // being torn down.
                                return false;
                            } else {
                                Alog.v(TAG_VIDEO, "onSurfaceTextureDestroyed return true");
                                // true lets the TextureView release a texture the service is not
                                // holding.
                                return true;
                            }
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                        }
                    });
                }

            }
        }
    }

    /**
     * Extends from what remains, or from zero when no timed sleep is pending. With 300 s left, 5
     * minutes restarts the timer at 600 s, and 0.5 minutes adds 30 s. The SleepTimerChanged event
     * also reaches this presenter, and the runnable's removeCallbacks keeps a single scheduled
     * run.
     */
    public void sleepTimerAdd(float minutes) {
        int remainingSeconds = 0;
        long sleepAt = App.getSharedPreferences(getActivity()).getLong("SLEEP_AT_CURRENT_TIME_MILLISECONDS_VALUE", 0);
        long now = System.currentTimeMillis();
        if (sleepAt > 0 && now < sleepAt) {
            remainingSeconds = (int) ((sleepAt - now) / 1000);
        }
        SleepTimerUtils.startSleepTimer(getActivity(), remainingSeconds + (int) (minutes * 60));
        mHandler.removeCallbacks(mUpdateSleepTimer);
        mHandler.post(mUpdateSleepTimer);
        EventBus.getDefault().post(new Events.SleepTimerChanged());
    }

    public void sleepTimerCurrentEpisode() {
        // The runnable then shows the after-current-episode text, since that mode is checked
        // first.
        SleepTimerUtils.sleepAfterCurrentEpisode(getActivity());
        mHandler.removeCallbacks(mUpdateSleepTimer);
        mHandler.post(mUpdateSleepTimer);
        EventBus.getDefault().post(new Events.SleepTimerChanged());
        dismiss();
    }

    public void cancelSleepTimer() {
        SleepTimerUtils.cancelSleepTimer(getActivity());
        // Views are reset directly here; the SleepTimerChanged event posted at the end also
        // reaches this presenter while registered and re-runs the refresh.
        mHandler.removeCallbacks(mUpdateSleepTimer);

        for (PlayerView view : mViews) {
            view.setSleepTimerProgress(0);
            view.setSleepTimerText(R.string.fullscreen_player_playback_sleep);
            view.resetSleepAction();
        }

        App.getApp().showToast(mFragment.getResources().getString(R.string.fullscreen_player_sleeptimer_canceled));
        EventBus.getDefault().post(new Events.SleepTimerChanged());
        dismiss();
    }

    /**
     * Never returns null. The global set is created from preferences when missing, and the series
     * set is returned only when enabled and loaded or seeded.
     */
    public AudioEffects getActiveAudioEffects() {
        if (mUseSeriesAudioEffects && mSeriesAudioEffects != null) {
            return mSeriesAudioEffects;
        }
        if (mGlobalAudioEffects == null) {
            mGlobalAudioEffects = new AudioEffects(PrefUtils.getPlaybackSpeedUserPreferred(getActivity()), PrefUtils.isVolumeBoost(getActivity()), PrefUtils.isSilenceSkip(getActivity()), PrefUtils.isNoiseReduction(getActivity()));
        }
        return mGlobalAudioEffects;
    }

    /**
     * Posts one event per effect plus a state request, so the service and the views re-read the
     * active set; this presenter's own ChangeSpeedEvent handler updates the speed progress.
     */
    public void notifyAudioEffectsChanged() {
        AudioEffects audioEffects = getActiveAudioEffects();
        EventBus.getDefault().post(new Events.ChangeSpeedEvent(audioEffects.speed));
        EventBus.getDefault().post(new Events.VolumeBoostEvent(audioEffects.volumeBoost));
        EventBus.getDefault().post(new Events.SilenceSkipEvent(audioEffects.skipSilence));
        EventBus.getDefault().post(new Events.ReduceNoiseEvent(audioEffects.reduceNoise));

        EventBus.getDefault().post(new Events.GetPlaybackStateEvent());
    }

    public void hideSpeedController() {
        for (PlayerView view : mViews) {
            view.hideSpeedController();
        }
    }

    public void hideSleepController() {
        for (PlayerView view : mViews) {
            view.hideSleepController();
        }
    }

    public void openPlayingEpisode() {
        // Generic audio has no episode page, so nothing opens.
        if (mIsGenericPlayer) return;

        mFragment.startActivity(EpisodeDetailActivity.createIntent(getActivity(), getSelectedEpisodeHelper(), null, false));
        dismiss();
    }

    public void openPlayingSeries() {
        if (mIsGenericPlayer) return;

        boolean startActivity = true;

        // When the host already shows this series' detail screen, the player collapses instead of
        // opening a second copy.
        if (mActivity instanceof SeriesDetailActivity) {
            String id = ((SeriesDetailActivity) mActivity).getCurrentSeriesId();
            if (id != null && id.equals(mSeriesId)) {
                startActivity = false;
            }
        }

        if (startActivity) {
            mFragment.startActivity(SeriesDetailActivity.createIntent(getActivity(), mSeriesId, null, mSeriesTitle));
        } else {
            collapsePlayer();
        }

        dismiss();
    }

    public void showAudioEffectsControls() {
        MiniPlayerExtraControlsDialogFragment dialog = MiniPlayerExtraControlsDialogFragment.newInstanceAudioEffects();
        dialog.show(getActivity().getSupportFragmentManager(), "MiniPlayerExtraControlsDialogFragment");
    }

    public void openOnEpisodeStart() {
        // Views first move to the playing episode. Fullscreen opens when the setting is 2, or 1
        // and the episode is video, and only when not already fullscreen; the player is shown
        // before switching.
        for (PlayerView view : mViews) {
            view.setViewPagerToCurrentlyPlayingEpisode(false, true);
        }

        boolean isVideo = PlaybackService.getEpisodeHelper(getActivity()).isVideo();
        int openFullscreenOnPlay = Settings.getInstance(getActivity()).playback().getOpenFullscreenPlayer();
        boolean openFullscreenMode = (openFullscreenOnPlay == 2) || (isVideo && openFullscreenOnPlay == 1);

        if (canShowPlayer() && openFullscreenMode && !mExpandablePlayerView.isFullscreen()) {
            mExpandablePlayerView.showPlayer(false);
            mExpandablePlayerView.showFullscreen(false);
        }
    }

    public void stopEpisode() {
        // Calls stopAndForget, then hides the player through the expandable view.
        PlaybackHelper.getInstance(getActivity()).stopAndForget();
        mExpandablePlayerView.hidePlayer();
    }

    /**
     * Two variants. When settings disabled speed, an enable button writes 1 for a local episode or
     * 0 otherwise, saves, sets mRestartingAfterSpeedChange and reloads playback so the next state
     * turns speed on. Otherwise only the explanation shows. Logs are saved each time the dialog
     * opens.
     */
    public void showNoSpeedDialog() {
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        View view = inflater.inflate(R.layout.md_dialog_layout, null);
        builder.title(R.string.no_speed_dialog_title)
                .cancelable(true);

        TextView message = (TextView) view.findViewById(R.id.message);
        final boolean isOfflineEpisode = getSelectedEpisodeHelper().isPlayingLocal();

        Alog.addLogMessage(TAG, "SpeedPlayer mSpeedDisabledInSettings: " + mSpeedDisabledInSettings);

        Alog.saveLogs(getActivity());

        message.setText(mFragment.getString(mSpeedDisabledInSettings ? R.string.no_speed_dialog_dissabled : R.string.no_speed_dialog_message));
        builder.customView(view, true);

        if (mSpeedDisabledInSettings) {
            builder.positiveText(R.string.no_speed_dialog_dissabled_enable)
                    .negativeText(R.string.cancel);

            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);

                    Settings.getInstance(getActivity()).playback().setSpeedControlEnabled(isOfflineEpisode ? 1 : 0);
                    Settings.getInstance(getActivity()).save();

                    mRestartingAfterSpeedChange = true;

                    PlaybackHelper.getInstance(getActivity()).reload();

                    App.getApp().showToast(mFragment.getResources().getString(R.string.no_speed_dialog_enabled_message));
                }
            });
        }

        int accentColor = ActiveTheme.getAccentColor(getActivity());
        builder.positiveColor(accentColor).negativeColor(accentColor).i(accentColor);

        builder.show();
    }

    public void showMiniPlayerExtraControlsDialog() {
        // All extra-control dialogs share one tag, which onEpisodeLoaded checks before offering
        // the intro.
        DialogFragmentUtils.showDialog(MiniPlayerExtraControlsDialogFragment.newInstance(), "MiniPlayerExtraControlsDialogFragment", getActivity());
    }

    public void showSleepTimerControls() {
        MiniPlayerExtraControlsDialogFragment dialog = MiniPlayerExtraControlsDialogFragment.newInstanceSleepTimer();
        dialog.show(getActivity().getSupportFragmentManager(), "MiniPlayerExtraControlsDialogFragment");
    }

    public void openPlaybackSettings() {
        getActivity().startActivity(PlaybackSettingsActivity.newInstance(getActivity(), true));
        dismiss();
    }

    /**
     * Opens the same audio effects dialog as showAudioEffectsControls, with speed availability
     * logged and the logs saved.
     */
    public void actionSpeed() {
        Alog.addLogMessage(TAG, "SpeedPlayer actionSpeed speedAvailable: " + mSpeedAvailable);
        MiniPlayerExtraControlsDialogFragment dialog = MiniPlayerExtraControlsDialogFragment.newInstanceAudioEffects();
        dialog.show(getActivity().getSupportFragmentManager(), "MiniPlayerExtraControlsDialogFragment");
        Alog.saveLogs(getActivity());
    }

    public void actionSpeedForScreenshots() {
        actionSpeed();
    }

    public void enterImmersive() {
        // Keyboard handling is turned off before entering immersive mode and back on after leaving
        // it, only for BaseActivity hosts.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).disableKeyboardUtil();
        }
        UiUtils.enterImmersiveMode(mActivity);
    }

    public void exitImmersive() {
        UiUtils.exitImmersiveMode(mActivity);
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).enableKeyboardUtil();
        }
    }

    public EpisodeHelper getSelectedEpisodeHelper() {
        // Explicit selection first, otherwise the service's episode; callers such as canShowPlayer
        // and initUi check the result for null.
        return mSelectedEpisodeHelper != null ? mSelectedEpisodeHelper : PlaybackService.getEpisodeHelper(getActivity());
    }

}
