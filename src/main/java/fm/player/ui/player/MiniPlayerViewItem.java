/*
 * Shows and controls playback of one episode in a compact player bar. The episode is handed in
 * through setEpisodeHelper. Taps on the bound buttons go through the PlayerController methods to
 * the shared PlaybackHelper, and state and progress come back as EventBus events that are filtered
 * by episode id before they touch the views. Views are bound and configured in onFinishInflate,
 * the view subscribes to EventBus only while attached, and initUi fills the UI from the episode's
 * saved position and then asks for the live playback state. mEpisodeHelper must be set before
 * initUi, before any event is delivered, and before rewind, forward or seekTo, since those paths
 * read it without a null check.
 */
package fm.player.ui.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.analytics.ABTesting;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackHelper;
import fm.player.playback.PlaybackService;
import fm.player.playback.PlaybackState;
import fm.player.ui.customviews.ImageViewTextPlaceholder;
import fm.player.ui.customviews.PlayPauseView;
import fm.player.ui.customviews.ProtectedSeekBar;
import fm.player.ui.drawable.RewindForwardDrawable;
import fm.player.ui.screenshots.TakeScreenshots;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;
import fm.player.utils.ProgressUtils;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MiniPlayerViewItem extends PlayerViewAbstract implements PlayerController {
    private static final String TAG = MiniPlayerViewItem.class.getSimpleName();

    @Bind(R.id.controls)
    public View mMiniControls;
    @Bind(R.id.consise_title_container)
    public View mMiniTitleContainer;
    @Bind(R.id.background_overlay)
    View mBackgroundOverlay;
    @Bind(R.id.mini_play_pause)
    MiniPlayerPlayPauseButton mMiniPlayPause;
    @Bind(R.id.mini_play_pause_animated)
    PlayPauseView mMiniPlayPauseAnimated;
    @Bind(R.id.mini_thumbnail_container)
    public View mMiniThumbnailContainer;
    @Bind(R.id.mini_progressbar)
    public ProtectedSeekBar mMiniProgressBar;
    @Bind(R.id.mini_image)
    public ImageViewTextPlaceholder mMiniImage;
    @Bind(R.id.chromecast_watermark)
    public ImageView mChromecastWatermark;
    @Bind(R.id.mini_buffer)
    public ImageView mMiniBuffer;
    @Bind(R.id.mini_time)
    public TextView mMiniTime;
    @Bind(R.id.play_type_icon)
    ImageView mPlayTypeIcon;
    @Bind(R.id.sleep_timer_icon)
    ImageView mSleepTimerIcon;
    @Bind(R.id.mini_rewind)
    public ImageButton mMiniRewind;
    @Bind(R.id.mini_forward)
    public ImageButton mMiniForward;
    @Bind(R.id.mini_next)
    public ImageButton mMiniNext;
    @Bind(R.id.mini_title)
    public TextView mMiniTitle;
    @Bind(R.id.mini_series_title)
    public TextView mMiniSeriesTitle;
    @Bind(R.id.mini_previous)
    public ImageButton mMiniPrevious;
    @Bind(R.id.mini_speed_container)
    public LinearLayout mMiniSpeedContainer;
    @Bind(R.id.conciseTextViewSpeed)
    public TextView mMiniTextViewSpeed;
    @Bind(R.id.conciseTextViewSpeedHide)
    public TextView mMiniTextViewSpeedHide;
    @Bind(R.id.mini_sleep_container)
    public View mMiniSleepContainer;
    @Bind(R.id.miniSeekBarSleep)
    public SeekBar mMiniSleepBar;
    @Bind(R.id.miniTextViewSleepTime)
    public TextView mMiniTextViewSleepTime;
    @Bind(R.id.miniTextViewSleep)
    public TextView mMiniTextViewSleep;

    /**
     * Frame animation taken from mMiniBuffer's background in afterViews. It is started and stopped
     * together with the buffer view's visibility.
     */
    AnimationDrawable mMiniBufferAnimation;

    /**
     * Accent colour chosen in setSeriesColor. It is reused for the seek thumb whenever the label
     * transformer sees progress other than 100.
     */
    private int mColor;
    private boolean mUserScrollChange;

    private EpisodeHelper mEpisodeHelper;

    /**
     * setStatePreparing posts this through mHandler with a one-second delay when not immediate.
     * The playing, paused and finished setters remove it, and so does onDetachedFromWindow, so a
     * late run cannot show the spinner over a view that is playing or detached.
     */
    private Runnable mDelayedLoadingSpinner = new Runnable() {
        @Override
        public void run() {
            Alog.v(TAG,"cast player showBuffering runnable");
            showBuffering();
        }
    };

    /**
     * Tracks the EventBus subscription so that attach and detach each act only once; greenrobot
     * EventBus rejects a second register of the same subscriber.
     */
    boolean eventBusRegistered;

    public MiniPlayerViewItem(Context context) {
        super(context);
    }

    public MiniPlayerViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binding must come first because the drawables and afterViews write to bound fields. The
     * isInEditMode guard keeps layout previews from reading Settings. The rewind and forward icons
     * are built from the user's jump-back and jump-forward durations.
     */
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        ButterKnife.bind(this);

        if (!isInEditMode()) {
            mRewindDrawable = RewindForwardDrawable.newRewind36dp(getContext(), Settings.getInstance(getContext()).playback().getJumpBackDuration());
            mForwardDrawable = RewindForwardDrawable.newForward36dp(getContext(), Settings.getInstance(getContext()).playback().getJumpForwardDuration());
            mMiniRewind.setImageDrawable(mRewindDrawable);
            mMiniForward.setImageDrawable(mForwardDrawable);

            afterViews();
        }
    }

    /**
     * Finishes setup that needs bound views and resources. It shows previous and next only when
     * the resource flag is true; otherwise they keep their layout visibility. It also picks the
     * buffer animation for the theme and installs the progress listener and the label transformer.
     */
    public void afterViews() {
        // enable previous and next episode buttons
        if(getResources().getBoolean(R.bool.mini_player_prev_visible)) {
            mMiniPrevious.setVisibility(View.VISIBLE);
            mMiniNext.setVisibility(View.VISIBLE);
        }

        // Theme value 4 selects the green animation and 5 the purple one. Any other theme gets the
        // default, so the initial assignment is overwritten in every branch.
        int buffer_animation_id = R.drawable.buffer_animation;
        int theme = Settings.getInstance(getContext()).display().getTheme();
        switch (theme) {
            case 4:
                buffer_animation_id = R.drawable.buffer_animation_green;
                break;
            case 5:
                buffer_animation_id = R.drawable.buffer_animation_purple;
                break;
            default:
                buffer_animation_id = R.drawable.buffer_animation;
        }
        mMiniBuffer.setBackgroundResource(buffer_animation_id);
        // The background is cast to AnimationDrawable, so each of the three resources must be an
        // animation drawable or this line throws ClassCastException.
        mMiniBufferAnimation = (AnimationDrawable) mMiniBuffer.getBackground();

        mMiniProgressBar.setOnProgressChangeListener(progressBarListener);

        // useStringTransform returns true and the label text is built in transformToString. That
        // method also recolours the thumb each time it runs.
        mMiniProgressBar.setNumericTransformer(new DiscreteSeekBar.b() {
            @Override
            public int transform(int value) {
                return 0;
            }

            @Override
            public boolean useStringTransform() {
                return true;
            }

            @Override
            public String transformToString(int seekBarProgress) {

                // gray thumb when finished
                if (seekBarProgress==100) {
                    // At exactly 100 the thumb turns gray, matching the finished comment above.
                    // Any other value, such as 99, uses mColor.
                    mMiniProgressBar.setThumbColor(Color.WHITE, getResources().getColor(R.color.gray_9));
                } else {
                    mMiniProgressBar.setThumbColor(Color.WHITE, mColor);
                }

                String result;

                // Without a presenter the label falls back to the time string for zero
                // milliseconds.
                if (mPresenter!=null) {
                    result = mPresenter.progressToTime(seekBarProgress);
                } else {
                    result = ProgressUtils.milliSecondsToTimer(0L);
                }

                Alog.v(TAG,"transformToString: time: "+result);
                return result;
            }
        });
    }

    @Override
    public VideoPlayerView getVideoView() {
        return null;
    }

    /**
     * If another episode is loaded in the service, this one is started first so the jump applies
     * to this view's episode. play is requested before rewind so PlaybackHelper receives the
     * commands in that order.
     */
    @Override
    public void rewind() {
        if (!isSameEpisode()) {
            play();
        }
        PlaybackHelper.getInstance(getContext()).rewind();
    }

    /**
     * Follows the same rule as rewind: this episode is started first when it is not the one
     * playing.
     */
    @Override
    public void forward() {
        if (!isSameEpisode()) {
            play();
        }
        PlaybackHelper.getInstance(getContext()).forward();
    }

    @Override
    public void next() {
        PlaybackHelper.getInstance(getContext()).next();
    }

    @Override
    public void previous() {
        PlaybackHelper.getInstance(getContext()).previous();
    }

    @Override
    public void toggleSpeed() {
        // no Speed in concise mode
    }

    /**
     * Always passes this view's mEpisodeHelper, so play from the mini player starts this episode
     * even if another one is current.
     */
    @Override
    public void play() {
        PlaybackHelper.getInstance(getContext()).play(mEpisodeHelper, "Miniplayer");
    }

    @Override
    public void pause() {
        PlaybackHelper.getInstance(getContext()).pause();
    }

    /**
     * Converts seek-bar progress into a millisecond position against this episode's duration from
     * durationMs. The episode is started first if a different one is playing.
     */
    @Override
    public void seekTo(int progress) {
        if (!isSameEpisode()) {
            play();
        }
        int seekTo = ProgressUtils.progressToTimer(progress, durationMs());
        PlaybackHelper.getInstance(getContext()).seekTo(seekTo);
    }

    /**
     * Only updates the time label with the position a progress value maps to; playback position is
     * not changed.
     */
    @Override
    public void setSeekToTime(int seekBarProgress) {
        setCurrentTime(ProgressUtils.milliSecondsToTimer(ProgressUtils.progressToTimer(seekBarProgress, durationMs())));
    }

    @Override
    public void setBufferProgress(int progress) {
        mMiniProgressBar.setSecondaryProgress(progress);
    }

    public void setEpisodeHelper(EpisodeHelper episodeHelper) {
        this.mEpisodeHelper = episodeHelper;
    }

    @Override
    public void setSleepTimerProgress(int progress) {
        if (mMiniSleepBar!=null) {
            mMiniSleepBar.setProgress(progress);
        }
        // A progress of zero clears the remaining-time text.
        if (progress == 0 && mMiniSleepBar!=null) {
            mMiniTextViewSleepTime.setText(null);
        }
    }

    /**
     * Shows the sleep icon first, then writes the remaining time if this layout has the time text
     * view.
     */
    @Override
    public void updateSleepRemainingTime(int milliSeconds) {
        showHideRemainingSleepTime(true);
        if (mMiniTextViewSleepTime != null) {
            mMiniTextViewSleepTime.setText(PlayerStringUtils.sleepTimeToString(getContext(), milliSeconds));
        }
    }

    @Override
    public void showHideRemainingSleepTime(boolean show) {
        mSleepTimerIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updatePlaylistItemPosition(EpisodeHelper episode) {
        // not used in mini player
    }

    @Override
    public void setPlaylistTitle(String title) {
        // not used in mini player
    }

    @Override
    public void setPlaylistEpisodes(ArrayList<EpisodeHelper> episodes, EpisodeHelper current, boolean animate) {
        // not used in mini player
    }

    /**
     * The theme decides between its own mini player colour and the series colour. The chosen
     * colour fills the overlay and the thumb, and a darker shade of it backs the image
     * placeholder.
     */
    @Override
    public void setSeriesColor(String seriesId, String rgb, String rgbDarker) {
        super.setSeriesColor(seriesId, rgb, rgbDarker);
        int seriesColor = ColorUtils.getColor(getContext(), rgb, rgbDarker);
        if (!ActiveTheme.isMiniPlayerUseSeriesColor(getContext())) {
            mColor = ActiveTheme.getMiniPlayerColor(getContext());
        } else {
            mColor = seriesColor;
        }
        mBackgroundOverlay.setBackgroundColor(mColor);
        mMiniImage.setPlaceholderColor(ColorUtils.darker(mColor));
        mMiniProgressBar.setThumbColor(Color.WHITE, mColor);
    }

    @Override
    public void setSeriesTitle(String title) {
        if (mMiniSeriesTitle !=null) {
            mMiniSeriesTitle.setText(title);
        }
    }

    @Override
    public void setEpisodeTitle(String title) {
        mMiniTitle.setText(title);
    }

    @Override
    public void setSleepTextAndTime(int text, int time) {
        if (mMiniTextViewSleepTime !=null) {
            mMiniTextViewSleep.setText(text);
            mMiniTextViewSleepTime.setText(PlayerStringUtils.sleepTimeToString(getContext(), time));
        }
    }

    @Override
    public void setMiniImageText(String text) {
        mMiniImage.setPlaceholderText(text);
    }

    @Override
    public void resetMiniImage() {
        mMiniImage.setImageResource(R.drawable.widget_thumbnail_new);
        mMiniThumbnailContainer.setOnLongClickListener(null);
    }

    @Override
    public void loadImage(String seriesTitle, String seriesImageUrl, String seriesImageUrlBase, String imageSuffix, String episodeUrl) {
        Alog.addLogMessage(TAG, "load image series: " + seriesTitle + " seriesImageUrl: " + seriesImageUrl + " seriesImageUrlBase: "+ seriesImageUrlBase + " imageSuffix: " + imageSuffix + " episodeImageUrl: " + episodeUrl);

        // An episode image URL takes precedence. When it is null or empty, the series image fields
        // are used instead.
        if (!TextUtils.isEmpty(episodeUrl)) {
            ImageFetcher.getInstance(getContext()).loadImageEpisode(seriesTitle, seriesImageUrl, seriesImageUrlBase, imageSuffix, mMiniImage, null, null, episodeUrl);
        } else {
            ImageFetcher.getInstance(getContext()).loadImage(seriesTitle, seriesImageUrl, seriesImageUrlBase, imageSuffix, mMiniImage, null);
        }
    }

    /**
     * hideBuffering and showBuffering swap the spinner and the progress bar, so exactly one of the
     * two is visible after either call.
     */
    private void hideBuffering() {
        mMiniBuffer.setVisibility(View.GONE);
        mMiniBufferAnimation.stop();
        mMiniProgressBar.setVisibility(View.VISIBLE);
    }

    private void showBuffering() {
        mMiniBuffer.setVisibility(View.VISIBLE);
        mMiniBufferAnimation.start();
        mMiniProgressBar.setVisibility(View.GONE);
    }

    /**
     * userInput is true when the user did not ask to play, so the buttons show paused. With a play
     * request, onEvent passes false and the buttons show playing. When immediate is true, progress
     * and time reset to zero and the spinner shows at once. Otherwise the spinner is deferred by
     * one second, and a playing state arriving earlier removes it before it shows.
     */
    @Override
    public void setStatePreparing(boolean userInput, boolean immediate) {
        mMiniPlayPause.setPlaying(!userInput);
        mMiniPlayPauseAnimated.setPlaying(!userInput, false);

        if (immediate) {
            showBuffering();

            mMiniProgressBar.setProgress(0);
            mMiniProgressBar.setSecondaryProgress(0);

            Alog.v(TAG,"setStatePreparing: ProgressUpdateEvent mMiniTime.setText: " + PlayerStringUtils.createConciseTime(ProgressUtils.milliSecondsToTimer(0L)));
            mMiniTime.setText(PlayerStringUtils.createConciseTime(ProgressUtils.milliSecondsToTimer(0L)));
        } else { // delay
            mHandler.postDelayed(mDelayedLoadingSpinner, 1000);
        }
    }

    /**
     * Resets the bar and the time text to zero but leaves the buttons and the spinner untouched.
     * onEvent maps NOT_PREPARED to setStatePaused instead of this method.
     */
    @Override
    public void setStateNotPrepared() {
        mMiniProgressBar.setProgress(0);
        mMiniProgressBar.setSecondaryProgress(0);

        Alog.v(TAG,"setStateNotPrepared: ProgressUpdateEvent mMiniTime.setText: " + PlayerStringUtils.createConciseTime(ProgressUtils.milliSecondsToTimer(0L)));
        mMiniTime.setText(PlayerStringUtils.createConciseTime(ProgressUtils.milliSecondsToTimer(0L)));
    }

    /**
     * Playing, paused and finished all cancel a pending delayed spinner before hiding the buffer
     * view. Otherwise the runnable could show the spinner after the state had already moved on.
     */
    @Override
    public void setStatePlaying() {
        mMiniPlayPause.setPlaying(true);
        mMiniPlayPauseAnimated.setPlaying(true, false);
        Alog.v(TAG,"cast player mDelayedLoadingSpinner remove PLAYER_STATE_PLAYING");
        mHandler.removeCallbacks(mDelayedLoadingSpinner);
        Alog.v(TAG,"cast player hideBuffering PLAYER_STATE_PLAYING");
        hideBuffering();
    }

    @Override
    public void setStatePaused() {
        mMiniPlayPause.setPlaying(false);
        mMiniPlayPauseAnimated.setPlaying(false, false);
        Alog.v(TAG,"cast player mDelayedLoadingSpinner remove PLAYER_STATE_PAUSED");
        mHandler.removeCallbacks(mDelayedLoadingSpinner);
        Alog.v(TAG,"cast player hideBuffering PLAYER_STATE_PAUSED");
        hideBuffering();
    }

    @Override
    public void setStateFinished() {
        mMiniPlayPause.setPlaying(false);
        mMiniPlayPauseAnimated.setPlaying(false, false);
        Alog.v(TAG,"cast player mDelayedLoadingSpinner remove PLAYER_STATE_FINISHED");
        mHandler.removeCallbacks(mDelayedLoadingSpinner);
        Alog.v(TAG,"cast player hideBuffering PLAYER_STATE_FINISHED");
        hideBuffering();
    }

    @Override
    public void showVideo(boolean show, String playerType) {
        // not used in miniplayer
    }

    @Override
    public void setProgress(int seekBarProgress) {
        // The log reads the episode title, so mEpisodeHelper must be set even though the bar
        // itself is null-checked.
        Alog.v(TAG,"setProgress: "+seekBarProgress+" episode: "+ mEpisodeHelper.getEpisodeTitle());
        if (mMiniProgressBar!=null) {
            mMiniProgressBar.setProgress(seekBarProgress);
        }
    }

    @Override
    public void setCurrentTime(String time) {
        Alog.v(TAG,"setCurrentTime: ProgressUpdateEvent mMiniTime.setText: " + time);
        mMiniTime.setText(time);
    }

    @Override
    public void setProgressTime(int seekBarProgress, String currentTime, String playbackTime, float speed, int duration) {
        // The label shows remaining time when the mini player preference is on, and elapsed time
        // otherwise. Speed and duration appear only in the log.
        Alog.v(TAG,"setProgressTime: ProgressUpdateEvent progress: " + seekBarProgress+" currentTime: "+currentTime+" remaining: "+playbackTime+" duration: "+duration+" isSeekingManually: "+mIsSeekingManually+" mMiniTime.setText: " + PlayerStringUtils.createConciseTime(PrefUtils.isMiniPlayerShowRemainingTime(getContext()) ? playbackTime : currentTime));
        mMiniTime.setText(PlayerStringUtils.createConciseTime(PrefUtils.isMiniPlayerShowRemainingTime(getContext()) ? playbackTime : currentTime));

        // While mIsSeekingManually is true the bar keeps its current progress and only the text
        // changes.
        if (!mIsSeekingManually) {
            Alog.v(TAG,"setProgressTime: setProgress: "+seekBarProgress+" episode: "+ mEpisodeHelper.getEpisodeTitle());
            setProgress(seekBarProgress);
        }
    }

    @Override
    public void showPlaying(boolean value) {
        mMiniPlayPause.setPlaying(value);
        mMiniPlayPauseAnimated.setPlaying(value, false);
    }

    /**
     * A streamed, not downloaded, episode gets the wifi icon. For a downloaded one the drawable
     * stays null, which clears any earlier icon. Layouts without play_type_icon put the icon at
     * the start of the title instead, using the relative API on SDK 17 and later so it follows
     * layout direction.
     */
    @Override
    public void showPlayingDownloaded(boolean downloaded) {
        Drawable drawable = null;
        if (!downloaded) {
            drawable = getResources().getDrawable(R.drawable.ic_wifi_miniplayer);
        }

        if (mPlayTypeIcon !=null) {
            mPlayTypeIcon.setImageDrawable(drawable);
        } else {
            if (Build.VERSION.SDK_INT >= 17) {
                mMiniTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
            } else {
                mMiniTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    @Override
    public void setSpeedProgress(float speed) {
        // not used in Mini Player
    }

    @Override
    public void setAudioEffects(boolean equalizerSupported, boolean showEqualizerButton, boolean showAudioEffectsButton) {
        // not used in Mini Player
    }

    /**
     * Compares this view's episode id with the service's playing id. The id from mEpisodeHelper
     * must be non-null, or equals throws.
     */
    private boolean isSameEpisode() {
        if (mEpisodeHelper.getEpisodeId().equals(PlaybackService.getPlayingEpisodeId())) {
            return true;
        }
        return false;
    }

    public void onEvent(Events.PlaybackStateEvent event) {
        String episodeId = mEpisodeHelper.getEpisodeId();
        Alog.v(TAG,"onEvent: playbackstate episode: "+episodeId);
        // A state for a different or unknown episode paints this view as paused and stops there.
        // The mini player therefore never shows another episode's playing or buffering state.
        if (episodeId == null || event.playbackState.episodeHelper==null || !episodeId.equals(event.playbackState.episodeHelper.getEpisodeId())) {
            // show paused if other episode is loaded
            setStatePaused();
            return;
        }

        if (episodeId.equals(PlaybackService.getPlayingEpisodeId())) {
            PlaybackService.canShowPlayingStateButton();
        }

        switch (event.playbackState.playerState) {
            case PlaybackState.PLAYER_STATE_NOT_PREPARED:
                setStatePaused();
                break;
            case PlaybackState.PLAYER_STATE_PREPARING:
                // With userInputState PLAY the argument is false, so a user's play tap keeps the
                // button showing playing while the spinner appears.
                setStatePreparing(event.playbackState.userInputState != PlaybackState.USER_INPUT_STATE_PLAY, true);
                break;
            case PlaybackState.PLAYER_STATE_PLAYING:
                setStatePlaying();
                break;
            case PlaybackState.PLAYER_STATE_PAUSED:
                setStatePaused();
                break;
            case PlaybackState.PLAYER_STATE_FINISHED:
                setStateFinished();
                break;
            default:
                break;
        }

        // Generic player audio takes its title from the event rather than from the bound episode.
        // The generic flag is reset for every other episode so it never sticks.
        if (event.playbackState.episodeHelper!=null && event.playbackState.episodeHelper.isGenericPlayerAudio()) {
            setEpisodeTitle(event.playbackState.episodeHelper.getEpisodeTitle());
            setIsGenericPlayer(true);
            Alog.v(TAG, "onEpisodeLoaded set text isGenericPlayerAudio");
        } else {
            setIsGenericPlayer(false);
        }

        updateChromecastStatus();

        // In screenshot mode the shared event object is modified, so subscribers that handle it
        // after this one see speed available at 1.0.
        if (TakeScreenshots.isScreenshotsTakingRunning()) {
            event.playbackState.speedAvailable = true;
            event.playbackState.speed = 1.0f;
        }
    }

    /**
     * Only updates for this view's episode are applied, and event.episodeId must be non-null.
     * Secondary progress feeds the buffer track; primary progress feeds the bar and time text,
     * with the presenter's speed or 1.0.
     */
    public void onEvent(Events.ProgressUpdateEvent event) {
        Alog.v(TAG,"onEvent: ProgressUpdateEvent episode: "+event.episodeId);
        if (event.episodeId.equals(mEpisodeHelper.getEpisodeId())) {
            Alog.v(TAG,"onEvent: ProgressUpdateEvent episodeTitle: "+ mEpisodeHelper.getEpisodeTitle());
            if (!event.secondaryProgress) {
                Alog.v(TAG,"onEvent: ProgressUpdateEvent setProgressTime ");
                setProgressTime(event.progress, event.currentTime, event.remainingTime, mPresenter.getActiveAudioEffects() != null ? mPresenter.getActiveAudioEffects().speed : 1.0f, event.totalTimeInMilliSeconds);
            } else {
                Alog.v(TAG,"onEvent: ProgressUpdateEvent secondary progress");
                setBufferProgress(event.progress);
            }
        }
    }

    /**
     * Builds the first frame from the episode's saved position before any live event arrives. For
     * example, a position of 30000 ms in a 120000 ms episode gives elapsed text from 30000 and
     * remaining text from 90000. Nothing is set when the position has reached the duration. It
     * then asks for the current playback state, so onEvent can correct the buttons and state.
     */
    public void initUi() {
        if (mEpisodeHelper !=null) {
            int seekBarProgress = mEpisodeHelper.currentPosition;
            int duration = mEpisodeHelper.duration;
            int progress = ProgressUtils.getProgressPercentage(seekBarProgress, duration);
            int startAt = mEpisodeHelper.startAt;
            if (mEpisodeHelper.isSpeedAllowed()) {
                PrefUtils.getPlaybackSpeedUserPreferred(getContext());
            }

            // post progress
            if (seekBarProgress < duration) {
                String totalDurationString = ProgressUtils.milliSecondsToTimer(seekBarProgress);
                String totalTimeRemaining = ProgressUtils.milliSecondsToTimer(duration - seekBarProgress);

                new Events.ProgressUpdateEvent();
                Alog.v(TAG,"initUi: ProgressUpdateEvent postprogress episode: "+ mEpisodeHelper.getEpisodeTitle()  +" startAt: "+startAt);

                setProgressTime(progress, totalDurationString, totalTimeRemaining, mPresenter.getActiveAudioEffects() != null ? mPresenter.getActiveAudioEffects().speed : 1.0f, duration);
            }

            // set playing type
            showPlayingDownloaded(mEpisodeHelper.isPlayingLocal());

            if (mEpisodeHelper.isGenericPlayerAudio()) {
                resetMiniImage();
            }
        }

        EventBus.getDefault().post(new Events.GetPlaybackStateEvent());

        showHideRemainingSleepTime(false);

        setRewindDuration(Settings.getInstance(getContext()).playback().getJumpBackDuration());
        setForwardDuration(Settings.getInstance(getContext()).playback().getJumpForwardDuration());

        // set play/pause
        boolean playing = PlaybackService.isPlaying() && mEpisodeHelper.getEpisodeId().equals(PlaybackService.getPlayingEpisodeId());
        // Playing is shown only if the service is playing this exact episode; otherwise the
        // buttons show paused.
        showPlaying(playing);

        updateChromecastStatus();

        EventBus.getDefault().post(new Events.SleepTimerChanged());
    }

    @OnClick(R.id.mini_rewind)
    void conciseRewind() {
        rewind();
    }

    @OnClick(R.id.mini_forward)
    void conciseForward() {
        forward();
    }

    @OnClick(R.id.mini_next)
    void conciseNext() {
        next();
    }

    @OnClick(R.id.mini_previous)
    void concisePreviousEpisode() {
        previous();
    }

    /**
     * The button flips at once instead of waiting for a state event: pause is sent before the icon
     * changes and play after it. onEvent later sets the icon again from the service's actual
     * state.
     */
    @OnClick(R.id.mini_play_pause)
    void playPause() {
        if (mMiniPlayPause.isPlaying()) {
            pause();
            mMiniPlayPause.setPlaying(false);
        } else {
            mMiniPlayPause.setPlaying(true);
            play();
        }
    }

    /**
     * The icon animation starts at once and the command follows 210 ms later. Each tap posts on a
     * new Handler bound to the calling thread's looper, and the posted command is not cancelled on
     * detach.
     */
    @OnClick(R.id.mini_play_pause_animated)
    void playPauseAnimated() {
        if (mMiniPlayPauseAnimated.isPlaying()) {
            mMiniPlayPauseAnimated.setPlaying(false, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            }, 210);
        } else {
            mMiniPlayPauseAnimated.setPlaying(true, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 210);
        }
    }

    /**
     * Subscribes only while attached, so a detached view receives no playback or progress events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Alog.v(TAG,"onAttachedToWindow: ");
        if (!eventBusRegistered) {
            eventBusRegistered = true;
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unsubscribes and also cancels a pending delayed spinner, so nothing runs against the view
     * after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if(eventBusRegistered) {
            eventBusRegistered = false;
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();

        Alog.v(TAG,"cast player mDelayedLoadingSpinner remove onDetachedFromWindow");
        mHandler.removeCallbacks(mDelayedLoadingSpinner);
    }

    /**
     * Opens fullscreen only when ABTesting.newUI is true; otherwise the tap does nothing.
     */
    @OnClick(R.id.mini_title_container)
    void titleClick() {
        if (ABTesting.newUI(getContext())) {
            mPresenter.showFullscreen(false);
        }
    }

    /**
     * Toggles between the sleep row and the title row. The speed row is hidden in both branches.
     */
    @Override
    void actionSleep() {
        if (mMiniSleepContainer.getVisibility() == View.VISIBLE) {
            mMiniSleepContainer.setVisibility(View.GONE);
            mMiniSpeedContainer.setVisibility(View.GONE);
            mMiniTitleContainer.setVisibility(View.VISIBLE);
        } else {
            mMiniSleepContainer.setVisibility(View.VISIBLE);
            mMiniSpeedContainer.setVisibility(View.GONE);
            mMiniTitleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the elapsed/remaining preference and requests a progress update, so the label redraws
     * in the new mode right away.
     */
    @OnClick(R.id.mini_time)
    void miniTime() {
        PrefUtils.setMiniPlayerShowRemainingTime(getContext(), !PrefUtils.isMiniPlayerShowRemainingTime(getContext()));
        EventBus.getDefault().post(new Events.RequestProgressUpdateEvent());
    }

    private int durationMs() {
        return mEpisodeHelper.duration;
    }

    /**
     * Uses INVISIBLE, so the speed row keeps its space, while the sleep paths use GONE.
     */
    @Override
    public void hideSpeedController() {
        if (mMiniSpeedContainer != null) {
            mMiniSpeedContainer.setVisibility(View.INVISIBLE);
        }
        if (mMiniTitleContainer != null) {
            mMiniTitleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSleepController() {
        if (mMiniSleepContainer != null) {
            mMiniSleepContainer.setVisibility(View.GONE);
            mMiniSpeedContainer.setVisibility(View.GONE);
            mMiniTitleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetSleepAction() {
        mSleepTimerIcon.setVisibility(View.GONE);
    }

    @OnClick(R.id.conciseTextViewSpeedHide)
    void conciseHideS() {
        mPresenter.hideSpeedController();
    }

    @OnClick(R.id.mini_player_overflow)
    void miniOverflow() {
        findViewById(R.id.mini_player_overflow);
        mPresenter.showMiniPlayerExtraControlsDialog();
    }

    @OnClick(R.id.miniTextViewSleepTimeHide)
    void miniHide() {
        mPresenter.hideSleepController();
    }

    @Override
    public void setNextContainerVisibility(boolean show) {
        // not used in Mini Player
    }

    /**
     * Sets the sleep label only in layouts that have the sleep seek bar.
     */
    @Override
    public void setSleepTimerText(int text) {
        if (mMiniSleepBar!=null) {
            mMiniTextViewSleep.setText(text);
        }
    }

    /**
     * Forces the title row visible only when the equalizer is unsupported; the other flags are
     * ignored here.
     */
    @Override
    public void setSpeedAvailable(boolean equalizerSupported, boolean equalizer, boolean audioEffects, boolean speedAvailable) {
        if (mMiniTitleContainer!=null && !equalizerSupported) {
            mMiniTitleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSleepTimerActive(boolean active) {
        mSleepTimerIcon.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.mini_thumbnail_container)
    public void OnThumbnailClick() {
        mPresenter.showFullscreen(false);
    }

    /**
     * The watermark appears only when a cast manager exists, its f() returns true and its i() is
     * non-null. That i() value is passed as the device name, which showChromecasting does not use.
     */
    private void updateChromecastStatus() {
        boolean isCasting = App.getCastManager(getContext().getApplicationContext()) != null && App.getCastManager(getContext().getApplicationContext()).f() && App.getCastManager(getContext().getApplicationContext()).i() != null;
        String deviceName = isCasting ? App.getCastManager(getContext().getApplicationContext()).i() : null;
        showChromecasting(isCasting, deviceName);
    }

    @Override
    public void showChromecasting(boolean show, String deviceName) {
        mChromecastWatermark.setVisibility(show ? VISIBLE : GONE);
    }
}
