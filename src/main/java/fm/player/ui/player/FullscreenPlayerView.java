/*
 * Runs the fullscreen player screen. Playback state, progress, titles, artwork, colours, sleep,
 * speed and cast updates arrive through the PlayerViewAbstract overrides, and most taps are
 * forwarded to mPresenter. ButterKnife binds the layout in onFinishInflate, and afterViews must
 * then run to create the MediaRouteButton, attach the seek listener and set the initial video and
 * controls state. setPlaylistEpisodes builds a ViewPager of episode covers whose page callbacks
 * keep mSelectedEpisodeId, the background colour and video visibility in step. Controls auto-hide
 * through mHideControls posted on mHandler; with video shown in landscape, hiding them also enters
 * immersive mode.
 */
package fm.player.ui.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.libraries.cast.companionlibrary.cast.a.d;

import de.greenrobot.event.EventBus;

import fm.player.App;
import fm.player.R;
import fm.player.bitmaputils.ImageFetcher;
import fm.player.data.settings.Settings;
import fm.player.eventsbus.Events;
import fm.player.playback.EpisodeHelper;
import fm.player.playback.PlaybackService;
import fm.player.premium.Features;
import fm.player.ui.animations.AnimationsUtils;
import fm.player.ui.customviews.PlayPauseProgressButton;
import fm.player.ui.drawable.RewindForwardDrawable;
import fm.player.ui.player.flow.CoverTransformer;
import fm.player.ui.player.flow.ViewPagerOnItemClickListener;
import fm.player.ui.themes.ActiveTheme;
import fm.player.ui.utils.ColorUtils;
import fm.player.ui.utils.ImageUtils;
import fm.player.ui.utils.PlayerStringUtils;
import fm.player.ui.utils.UiUtils;
import fm.player.utils.Alog;
import fm.player.utils.PrefUtils;
import fm.player.utils.ProgressUtils;

import java.util.ArrayList;

public class FullscreenPlayerView extends PlayerViewAbstract {

    private static final String TAG = FullscreenPlayerView.class.getSimpleName();
    /**
     * Read once from the is_landscape boolean resource in onFinishInflate and never updated
     * afterwards. It stays fixed for the life of this instance and selects most of the layout and
     * control-hiding behaviour.
     */
    private boolean mIsLandscape;
    /**
     * Set by setPlaylistTitle and cleared when setNextContainerVisibility hides the container.
     * actionOverflow uses it as the label of the extra playlist menu entry.
     */
    private String mPlaylistName;
    /**
     * True only when the device reports neither a permanent menu key nor a hardware back key. It
     * is computed in onFinishInflate.
     */
    private boolean mHasNavBar;
    // actionbar
    @Bind(R.id.fullscreen_player)
    ViewGroup mFullscreenPlayer;
    @Bind(R.id.status_bar_background)
    View mStatusBarBackground;
    @Bind(R.id.fullscreen_player_actionbar)
    View mFullscreenPlayerActionbar;
    @Bind(R.id.fullscreen_player_content)
    LinearLayout mFullscreenPlayerContent;
    @Bind(R.id.fullscreen_action_overflow)
    ImageButton mFullscreenActionOverflow;

    // controls
    @Bind(R.id.current_time)
    TextView mFullscreenCurrentTime;
    @Bind(R.id.remaining_time)
    TextView mFullscreenRemainingTime;
    @Bind(R.id.fullscreen_play_pause)
    PlayPauseProgressButton mFullscreenPlayPauseProgressButton;
    @Bind(R.id.fullscreen_progressbar)
    SeekBar mFullscreenProgressbar;
    @Bind(R.id.series_title)
    TextView mFullscreenSeriesTitle;
    @Bind(R.id.episode_title)
    TextView mFullscreenEpisodeTitleTV;
    @Bind(R.id.series_image_container)
    FrameLayout mSeriesImageContainer;
    @Bind(R.id.series_image)
    ImageView mFullscreenSeriesImage;
    @Bind(R.id.pager_container)
    FrameLayout mPagerContainer;
    @Bind(R.id.ad_banner)
    FrameLayout mAdBanner;
    @Bind(R.id.fullscreen_next_title)
    TextView mFullscreenNextTitle;
    @Bind(R.id.fullscreen_previous)
    View mPreviousButton;
    @Bind(R.id.fullscreen_next)
    View mNextButton;
    @Bind(R.id.fullscreen_next_container)
    View mFullscreenNextContainer;
    @Bind(R.id.fullscreen_playlist_name)
    TextView mFullscreenPlaylistName;
    @Bind(R.id.fullscreen_action_speed)
    TextView mFullscreenActionSpeed;
    // cast
    @Bind(R.id.media_route_button_container)
    FrameLayout mFullscreenMediaRouteContainer;
    /**
     * Not bound from the layout. afterViews creates it and adds it to
     * mFullscreenMediaRouteContainer, and setCastPresent toggles its visibility.
     */
    MediaRouteButton mFullscreenMediaRouteButton;
    // sleep
    @Bind(R.id.textViewSleepRemainingTime)
    TextView mFullscreenTextViewSleepRemainingTime;
    @Bind(R.id.fullscreen_action_sleep_timer_container)
    View mFullscreenActionSleepTimerContainer;
    @Bind(R.id.fullscreen_action_sleep_timer)
    ImageButton mFullscreenActionSleepTimer;
    @Bind(R.id.close)
    ImageButton mFullscreenClose;
    @Bind(R.id.video_player)
    VideoPlayerView mVideoPlayerView;
    @Bind(R.id.casting_label)
    TextView mCastingLabel;
    @Bind(R.id.fullscreen_background)
    View mFullScreenPlayer;
    @Bind(R.id.fullscreen_rewind)
    public ImageButton mRewind;
    @Bind(R.id.fullscreen_forward)
    public ImageButton mForward;
    /**
     * Stays null until setPlaylistEpisodes finds view_pager inside mPagerContainer. Layouts
     * without a pager container never set it, so the pager-dependent methods check for null and
     * fall back.
     */
    private ViewPager mViewPager;
    /**
     * Inflated padding of the optional video player view, captured in onFinishInflate only when
     * that view exists.
     */
    private int mContentViewPaddingBottom;
    private int mContentViewPaddingTop;
    private int mContentViewPaddingLeft;
    private int mContentViewPaddingRight;
    /**
     * Inflated padding of the content container, captured before openImmersive's insets listener
     * replaces it with system inset values.
     */
    private int mFullscreenPlayerContentPaddingBottom;
    private int mFullscreenPlayerContentPaddingTop;
    private int mFullscreenPlayerContentPaddingLeft;
    private int mFullscreenPlayerContentPaddingRight;
    /**
     * Replaced with a new adapter on every setPlaylistEpisodes call. It is always assigned before
     * mViewPager, so a non-null pager implies a non-null adapter.
     */
    private FullscreenPlayerImageAdapter mFullscreenPlayerImageAdapter;
    /**
     * Decided in setPlaylistEpisodes. It is false in install-premium mode; otherwise it follows
     * the ads setting when Features.adSettings is on, and is true when that feature is off. It
     * chooses between the ad banner and the next container and enables the playlist entry in the
     * overflow menu.
     */
    private boolean mIsAdBannerEnabled;
    /**
     * Set on a dragging-to-settling transition and cleared on settling-to-idle. onPageSelected
     * pauses playback only while it is set, so pages changed by setCurrentItem do not pause.
     */
    private boolean mUserScrollChange;
    /**
     * Last scroll state reported by the ViewPager, starting at 0. getScrollState returns it,
     * setSeriesColor skips updates while it is 1 or 2, and onPageSelected resets it to 0 for
     * changes made in code.
     */
    private int mPreviousState;
    /**
     * Episode id of the page the pager shows. setSeriesColor drops colours for any other episode,
     * and the idle scroll state posts ShowVideo with it.
     */
    private String mSelectedEpisodeId;
    /**
     * Both values are recorded by showVideo. When the pager comes to rest, video is reported
     * visible only if the selected page's episode equals mActiveVideoEpisodeId.
     */
    private boolean mIsVideoVisible;
    private String mActiveVideoEpisodeId;
    /**
     * Last colour computed from the episode's colour pair, starting as black from onFinishInflate.
     * imageNotFound paints it behind the placeholder icon.
     */
    private int mSeriesColor;
    /**
     * Waits until the pager has at least one child and a non-zero height, then sets a negative
     * page margin so neighbouring covers overlap the current one. It then removes itself and asks
     * for the playback state.
     */
    OnGlobalLayoutListener mGlobalLayoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            if (mViewPager.getChildCount() > 0) {
                int viewPagerHeight = mViewPager.getHeight();
                if (viewPagerHeight > 0) {

                    int thumbnailLayoutWeight = 48;
                    // Cover height is the pager height minus twice 48dp and the status bar height.
                    // Example at 3x density with a 72px status bar and a 1000px pager: 1000 - 144
                    // - 72 - 144 = 640.
                    int height = viewPagerHeight - UiUtils.dpToPx(getContext(), thumbnailLayoutWeight) - UiUtils.getStatusBarHeight(getContext()) - UiUtils.dpToPx(getContext(), thumbnailLayoutWeight);

                    // Portrait example with a 1080px display: margins = (1080 - 640) / 2 = 220 and
                    // overlap = (int)(640 * 0.3 / 2) = 96. That gives -(220 + 96 + 220 - 72) =
                    // -464. In landscape with an 1800px pager: margins = 580, giving -(580 + 96 +
                    // 60) = -736.
                    int margins = (UiUtils.getDisplayWidthPixels((Activity) getContext()) - height) / 2;
                    int overlap = (int) (height * 0.3f / 2);
                    int viewPagerMargins = (margins + overlap + margins - UiUtils.dpToPx(getContext(), 24)) * -1;
                    if (mIsLandscape) {
                        margins = (mViewPager.getWidth() - height) / 2;
                        overlap = (int) (height * 0.3f / 2);
                        viewPagerMargins = (margins + overlap + UiUtils.dpToPx(getContext(), 20)) * -1;

                    }
                    mViewPager.setPageMargin(viewPagerMargins);

                    Alog.v(TAG, "initViewPager: removeOnGlobalLayoutListener viewPagerMargins: " + viewPagerMargins + " height: " + height + " mViewPager.getHeight(): " + mViewPager.getHeight() + " margins: " + margins);

                    // The listener is removed only after a usable height has been measured, so the
                    // margin is computed once per registration. Below JELLY_BEAN only the older
                    // removeGlobalOnLayoutListener name exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Posted, so the GetPlaybackStateEvent is handed to EventBus.getDefault().post after this layout
                    // callback returns, not from inside it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Alog.v(TAG + "-addvideo", "onGlobalLayout: GetPlaybackStateEvent");
                            EventBus.getDefault().post(new Events.GetPlaybackStateEvent());
                        }
                    });
                }
            }
        }
    };
    // cast
    private d mAudioCastConsumer = new d() {
        // Forwards cast availability changes to setCastPresent, which shows the route button or
        // makes it INVISIBLE.
        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
            setCastPresent(castPresent);
        }
    };
    /**
     * Set by setStatePlaying and setStatePaused. While it is true, showControls does not schedule
     * the automatic hide.
     */
    private boolean mIsPaused;
    /**
     * Both callbacks return early when the optional series image view is absent, or has been
     * cleared by unbind. imageNotFound builds a placeholder from the current mSeriesColor with an
     * equalizer icon layered on top. Both paths apply the same shadow background, using
     * setBackground on JELLY_BEAN and later and the older setBackgroundDrawable before that.
     */
    ImageFetcher.ImageFetcherLoadListener mImageFetcherLoadListener = new ImageFetcher.ImageFetcherLoadListener() {

        @Override
        public void imageLoaded(Bitmap bitmap, String seriesId) {
            Alog.v(TAG, "imageLoaded: seriesId: " + seriesId);
            if (mFullscreenSeriesImage == null) {
                return;
            }
            mFullscreenSeriesImage.setImageBitmap(bitmap);
            Drawable d = getResources().getDrawable(R.drawable.series_image_shadow_03);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mFullscreenSeriesImage.setBackground((d));
            } else {
                mFullscreenSeriesImage.setBackgroundDrawable((d));
            }
        }

        @Override
        public void imageNotFound(String seriesId) {
            Alog.v(TAG, "imageNotFound: seriesId: " + seriesId);
            if (mFullscreenSeriesImage == null) {
                return;
            }
            int placeholderColor = mSeriesColor;
            Drawable placeholder = new LayerDrawable(new Drawable[]{new ColorDrawable(placeholderColor), getResources().getDrawable(R.drawable.ic_equalizer_white)});

            mFullscreenSeriesImage.setImageDrawable(placeholder);

            Drawable d = getResources().getDrawable(R.drawable.series_image_shadow_03);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mFullscreenSeriesImage.setBackground((d));
            } else {
                mFullscreenSeriesImage.setBackgroundDrawable((d));
            }
        }
    };

    public FullscreenPlayerView(Context context) {
        super(context);
    }

    public FullscreenPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the overflow popup anchored on its button. When the ad banner replaces the next
     * container, this adds an entry that opens the same whatsNext screen.
     */
    @OnClick(R.id.fullscreen_action_overflow)
    void actionOverflow() {
        PopupMenu popupMenu = getOverflowMenu(findViewById(R.id.fullscreen_action_overflow));

        // A playlist name that already contains "..." is used as is; otherwise it is trimmed and "
        // ..." is appended. Example: "Morning " becomes "Morning ...".
        if (mIsAdBannerEnabled && mPlaylistName != null && !mPlaylistName.isEmpty()) {
            String title;
            if (mPlaylistName.contains("..."))
                title = mPlaylistName;
            else
                title = mPlaylistName.trim() + " ...";
            popupMenu.getMenu().add(1, R.id.fullscreen_player_menu_playlist, 0, title);
            popupMenu.getMenu().getItem(0).setOnMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The click is consumed whatever the item id is, because the handler always
                    // returns true.
                    switch (item.getItemId()) {
                        case R.id.fullscreen_player_menu_playlist:
                            whatsNext();
                            break;
                    }
                    return true;
                }
            });
        }

        popupMenu.show();

        // Restarts the two-second auto-hide countdown after the popup opens.
        delayHideControls();

    }

    /**
     * Asks the presenter to collapse the fullscreen player, then restarts the auto-hide countdown.
     */
    @OnClick(R.id.close)
    public void collapsePlayer() {
        Alog.v(TAG, "collapsePlayer showFullscreen .close button");
        mPresenter.collapsePlayer();
        delayHideControls();
    }

    @OnClick(R.id.fullscreen_action_speed)
    public void speedClick() {
        mPresenter.actionSpeed();
    }

    @OnClick(R.id.fullscreen_action_sleep_timer)
    public void sleepTimer() {
        actionSleep();
    }

    /**
     * Opens the sleep timer controls through the presenter. The sleep timer button reaches this
     * through sleepTimer.
     */
    @Override
    void actionSleep() {
        mPresenter.showSleepTimerControls();
    }

    /**
     * ButterKnife.bind must run first, because every later step reads bound fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        mIsLandscape = getResources().getBoolean(R.bool.is_landscape);

        // Skipped in the layout editor preview, where isInEditMode is true. onDetachedFromWindow
        // applies the same guard when it hands the same consumer back to the cast manager.
        if (!isInEditMode()) {
            // initialize cast
            App.getCastManager(getContext()).a(mAudioCastConsumer);
        }

        // The jump durations are read only here, so the rewind and forward icons show the values
        // current at inflation.
        int rewindDuration = Settings.getInstance(getContext()).playback().getJumpBackDuration();
        int forwardDuration = Settings.getInstance(getContext()).playback().getJumpForwardDuration();

        mRewindDrawable = RewindForwardDrawable.newRewind56dp(getContext(), rewindDuration);
        mForwardDrawable = RewindForwardDrawable.newForward56dp(getContext(), forwardDuration);

        mRewind.setImageDrawable(mRewindDrawable);
        mForward.setImageDrawable(mForwardDrawable);

        // The video player view is optional. In landscape its content is also centred.
        if (mVideoPlayerView != null) {
            mContentViewPaddingBottom = mVideoPlayerView.getPaddingBottom();
            mContentViewPaddingTop = mVideoPlayerView.getPaddingTop();
            mContentViewPaddingLeft = mVideoPlayerView.getPaddingLeft();
            mContentViewPaddingRight = mVideoPlayerView.getPaddingRight();
            if (mIsLandscape)
                mVideoPlayerView.setGravity(Gravity.CENTER);
        }
        mFullscreenPlayerContentPaddingBottom = mFullscreenPlayerContent.getPaddingBottom();
        mFullscreenPlayerContentPaddingTop = mFullscreenPlayerContent.getPaddingTop();
        mFullscreenPlayerContentPaddingLeft = mFullscreenPlayerContent.getPaddingLeft();
        mFullscreenPlayerContentPaddingRight = mFullscreenPlayerContent.getPaddingRight();

        // The layout preview counts as having a back key, so mHasNavBar is false there.
        boolean hasBackKey;
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        boolean hasMenuKey = vc.hasPermanentMenuKey();
        boolean isInEditMode = isInEditMode();
        if (isInEditMode || KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
            hasBackKey = true;
        } else {
            hasBackKey = false;
        }
        mHasNavBar = !hasMenuKey && !hasBackKey;

        mSeriesColor = Color.BLACK;
    }

    /**
     * Cancels any pending auto-hide so mHideControls cannot run against a view that has left the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            App.getCastManager(getContext()).b(mAudioCastConsumer);
        }
        mHandler.removeCallbacks(mHideControls);
    }

    public int getScrollState() {
        return mPreviousState;
    }

    /**
     * Finds the ViewHolder of the page at the current pager position. It looks up the child tagged
     * with the adapter's createTag for that position and reads the holder stored under
     * fullscreen_page_id. It returns null when there is no pager or that page has no view yet.
     */
    private FullscreenPlayerImageAdapter.ViewHolder current() {
        FullscreenPlayerImageAdapter.ViewHolder vh = null;
        if (mViewPager != null) {

            String tag = FullscreenPlayerImageAdapter.createTag(mViewPager.getCurrentItem());
            View child = mViewPager.findViewWithTag(tag);
            if (child != null) {
                vh = (FullscreenPlayerImageAdapter.ViewHolder) child.getTag(R.id.fullscreen_page_id);
            }
        }
        return vh;
    }

    /**
     * showVideo(false, null) clears the video state and shows the controls. closeImmersive then
     * restores the system bars, which takes effect only in landscape on KitKat and later.
     */
    public void exitImmersive() {
        showVideo(false, null);
        closeImmersive();
    }

    /**
     * While the user drags the seek bar, the runnable reschedules itself instead of hiding, so the
     * controls stay up until a later run finds seeking over. showControls(false, true) hides the
     * controls only while video is visible.
     */
    Runnable mHideControls = new Runnable() {
        @Override
        public void run() {
            if (mIsSeekingManually) {
                delayHideControls();
                return;
            }
            showControls(false, true);
        }
    };

    /**
     * Removing before posting keeps at most one pending hide, fired two seconds after the most
     * recent interaction.
     */
    private void delayHideControls() {
        mHandler.removeCallbacks(mHideControls);
        mHandler.postDelayed(mHideControls, 2000);
    }

    /**
     * When a pager exists, play starts the episode on the current page. After a swipe that can be
     * a different episode from the one loaded, because onPageSelected only selects and pauses.
     */
    @OnClick(R.id.fullscreen_play_pause)
    void fullscreenPlayPause() {
        if (mFullscreenPlayPauseProgressButton.isPlaying()) {
            mPresenter.pause();
        } else {
            if (mViewPager != null) {
                mPresenter.play(mFullscreenPlayerImageAdapter.getEpisode(mViewPager.getCurrentItem()));

            } else {
                mPresenter.play();
            }
        }
        delayHideControls();
    }

    @OnClick(R.id.fullscreen_previous)
    void fullscreenPrevious() {
        mPresenter.previous();
        delayHideControls();
    }

    @OnClick(R.id.fullscreen_next)
    void fullscreenNext() {
        mPresenter.next();
        delayHideControls();
    }

    @OnClick(R.id.fullscreen_next_container)
    void whatsNext() {
        mPresenter.whatsNext();
        delayHideControls();
    }

    @OnClick(R.id.fullscreen_forward)
    void fullscreenForward() {
        mPresenter.forward();
        delayHideControls();
    }

    @OnClick(R.id.fullscreen_rewind)
    void fullscreenRewind() {
        mPresenter.rewind();
        delayHideControls();
    }

    /**
     * Resets both time labels to a zero duration and clears the played and buffered layers of the
     * seek bar.
     */
    @Override
    public void setStateNotPrepared() {
        mFullscreenPlayPauseProgressButton.setIsBuffering(false);
        mFullscreenCurrentTime.setText(ProgressUtils.milliSecondsToTimer(0L));
        mFullscreenRemainingTime.setText(ProgressUtils.milliSecondsToTimer(0L));
        mFullscreenProgressbar.setProgress(0);
        mFullscreenProgressbar.setSecondaryProgress(0);
    }

    /**
     * The button shows buffering plus the state the player is heading to: paused if isPaused,
     * otherwise playing.
     */
    @Override
    public void setStatePreparing(boolean isPaused, boolean isNewEpisode) {
        mFullscreenPlayPauseProgressButton.setIsBuffering(true);
        if (isPaused) {
            mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, false);
        } else {
            mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(true, false, false);
        }
        // For a new episode, pending auto-hide is cancelled and progress is zeroed. The pager then
        // jumps without animation to the episode the presenter selected.
        if (isNewEpisode) {
            Alog.v(TAG, "cast player showBuffering PLAYER_STATE_PREPARING new episode");
            mHandler.removeCallbacks(mHideControls);
            mFullscreenCurrentTime.setText(ProgressUtils.milliSecondsToTimer(0L));
            mFullscreenRemainingTime.setText(ProgressUtils.milliSecondsToTimer(0L));
            mFullscreenProgressbar.setProgress(0);
            mFullscreenProgressbar.setSecondaryProgress(0);

            // update viewpager current item
            if (mFullscreenPlayerImageAdapter == null || mViewPager == null) {
                return;
            }
            int newEpisodeIndex = mFullscreenPlayerImageAdapter.indexOfEpisode(mPresenter.getSelectedEpisodeHelper());
            int currentViewPagerPosition = mViewPager.getCurrentItem();
            Alog.v(TAG, "fullscreenviewpager setStatePreparing: new episode index: " + newEpisodeIndex + " currentposition: " + currentViewPagerPosition);
            // indexOfEpisode results below zero, meaning the episode is not in the pager's list,
            // leave the page unchanged.
            if (newEpisodeIndex >= 0) {
                if (newEpisodeIndex != currentViewPagerPosition) {
                    Alog.v(TAG, "setStatePreparing: setCurrentItem position: " + newEpisodeIndex + " animate: false");
                    mViewPager.setCurrentItem(newEpisodeIndex, false);
                }
            }
        }
    }

    @Override
    public void setStatePlaying() {
        mIsPaused = false;
        mFullscreenPlayPauseProgressButton.setIsBuffering(false);
        mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(true, false, false);
    }

    @Override
    public void setStatePaused() {
        mIsPaused = true;
        mFullscreenPlayPauseProgressButton.setIsBuffering(false);
        mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, false);
        // mIsPaused is already true here, so showControls keeps the controls up with no auto-hide
        // scheduled.
        showControls(true, false);
    }

    @Override
    public void setStateFinished() {
        mFullscreenPlayPauseProgressButton.setIsBuffering(false);
        mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, false);
    }

    /**
     * In landscape a tap on the video shows the controls and schedules the four-second auto-hide.
     * In portrait showControls overrides its arguments, so both branches leave the controls shown.
     */
    @OnClick(R.id.video_player)
    void videoPlayer() {
        if (mIsLandscape || mFullscreenPlayerActionbar.getVisibility() != View.VISIBLE) {
            showControls(true, true);
        } else {
            showControls(false, false);
        }
    }

    @Override
    public void showPlayingDownloaded(boolean isDownloadedEpisode) {
        // not implemented in this view
    }

    /**
     * Prefers the layout's own video player view. Otherwise it returns the video view of the
     * current pager page, or null when neither exists.
     */
    @Override
    public VideoPlayerView getVideoView() {
        if (mVideoPlayerView != null) {
            return mVideoPlayerView;
        }
        if (mViewPager != null) {
            FullscreenPlayerImageAdapter.ViewHolder vh = current();
            if (vh != null) {
                return vh.videoPlayerView;
            }
        }
        return null;
    }

    /**
     * Only applies in landscape and on KitKat and later, the first level with
     * SYSTEM_UI_FLAG_IMMERSIVE_STICKY.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void openImmersive() {
        if (!mIsLandscape)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;

        Alog.v(TAG, "openImmersive: ");

        if (mVideoPlayerView != null) {
            View decorView = mPresenter.getActivity().getWindow().getDecorView();
            // Hides the status and navigation bars while the layout flags keep content laid out as
            // if they were present, so showing them again does not resize the view.
            mVideoPlayerView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // The insets listener on the decor view pads the content by the left, right and bottom
            // system insets. This keeps the controls clear of the navigation bar while it is
            // shown.
            ViewCompat.setOnApplyWindowInsetsListener(decorView, new android.support.v4.view.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
                    int left = windowInsets.getSystemWindowInsetLeft();
                    int top = windowInsets.getSystemWindowInsetTop();
                    int right = windowInsets.getSystemWindowInsetRight();
                    int bottom = windowInsets.getSystemWindowInsetBottom();
                    Alog.v(TAG, "onApplyWindowInsets: " + left + ", " + top + ", " + right + ", " + bottom);
                    // The top inset is dropped, so the content starts at the top edge.
                    mFullscreenPlayerContent.setPadding(left, 0, right, bottom);
                    return windowInsets;
                }
            });
        }
    }

    /**
     * Shows the system bars again but keeps the stable layout flags, so content does not jump. The
     * insets listener set by openImmersive stays on the decor view.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void closeImmersive() {
        if (!mIsLandscape)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return;
        Alog.v(TAG, "closeImmersive: ");

        if (mVideoPlayerView != null) {
            mPresenter.getActivity().getWindow().getDecorView();
            mVideoPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * The ad banner and the next container are mutually exclusive; mIsAdBannerEnabled picks which
     * one is visible.
     */
    private void setAdBannerView() {

        if (mIsAdBannerEnabled) {
            mAdBanner.setVisibility(View.VISIBLE);
            mFullscreenNextContainer.setVisibility(View.GONE);
        } else {
            mAdBanner.setVisibility(View.GONE);
            mFullscreenNextContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the button's space in the action bar when no cast device is
     * available.
     */
    private void setCastPresent(boolean castPresent) {
        mFullscreenMediaRouteButton.setVisibility(castPresent ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Must run after onFinishInflate has bound the views. It also has to run before any cast
     * availability callback reaches setCastPresent, because that method uses the route button
     * created here.
     */
    public void afterViews() {
        // The support MediaRouteButton needs an AppCompat theme, so it is created with a context
        // wrapped in Theme_AppCompat.
        mFullscreenMediaRouteButton = new MediaRouteButton(new ContextThemeWrapper(getContext(), R.style.Theme_AppCompat));
        mFullscreenMediaRouteButton.setVisibility(INVISIBLE);
        mFullscreenMediaRouteContainer.addView(mFullscreenMediaRouteButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        App.getCastManager(getContext()).a(mFullscreenMediaRouteButton);
        setCastPresent(App.isCastPresent());

        mFullscreenProgressbar.setOnSeekBarChangeListener(seekBarListener);

        hideSpeedController();

        showVideo(false, null);

        // From LOLLIPOP on, the action bar is pushed below the status bar. In landscape this is
        // done with top padding, and in portrait with a top margin after its padding is cleared.
        // The optional status bar background is sized to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = UiUtils.getStatusBarHeight(getContext());
            if (mStatusBarBackground != null) {
                mStatusBarBackground.getLayoutParams().height = statusBarHeight;
            }
            if (mIsLandscape) {
                mFullscreenPlayerActionbar.setPadding(0, statusBarHeight, 0, 0);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFullscreenPlayerActionbar.getLayoutParams();
                mFullscreenPlayerActionbar.setPadding(0, 0, 0, 0);
                layoutParams.topMargin = statusBarHeight;
            }
        }

        setAdBannerView();
    }

    @OnClick(R.id.title_container)
    void openDetail() {
        mPresenter.openPlayingEpisode();
    }

    @OnClick(R.id.series_image)
    void openSeriesDetail() {
        mPresenter.openPlayingSeries();
    }

    /**
     * The label text is set even when it is hidden, so it is ready when casting starts.
     */
    @Override
    public void showChromecasting(boolean chromecasting, String deviceName) {
        mCastingLabel.setVisibility(chromecasting ? View.VISIBLE : View.GONE);
        mCastingLabel.setText(getResources().getString(R.string.ccl_casting_to_device, deviceName));
    }

    /**
     * A hide value of true makes the action bar and content visible, and false hides them; hiding
     * only happens while video is visible. simpleAnimation chooses fades when hiding and schedules
     * the four-second auto-hide when showing. Outside landscape the arguments are forced to show
     * without the auto-hide.
     */
    private void showControls(boolean hide, boolean simpleAnimation) {

        // controls are always shown when not in landscape
        if (!mIsLandscape) {
            hide = true;
            simpleAnimation = false;
        }

        mHandler.removeCallbacks(mHideControls);
        if (hide) {

            // In landscape only the content's visibility counts. In portrait both the content and
            // the action bar must be hidden before a fade-in is used.
            boolean wasHidden = mFullscreenPlayerContent.getVisibility() != View.VISIBLE;

            if (!mIsLandscape) {
                wasHidden = mFullscreenPlayerContent.getVisibility() != View.VISIBLE && mFullscreenPlayerActionbar.getVisibility() != View.VISIBLE;
            }

            // Fades in only when video is visible, the presenter reports fullscreen, and the
            // controls were hidden. Otherwise they are made visible at once.
            if (mIsVideoVisible && mPresenter.isFullScreen() && wasHidden) {
                AnimationsUtils.fadeIn(mFullscreenPlayerActionbar, 300);
                if (mIsLandscape) {
                    AnimationsUtils.fadeIn(mFullscreenPlayerContent, 300);
                } else {
                    mFullscreenPlayerContent.setVisibility(VISIBLE);
                }
            } else {
                mFullscreenPlayerActionbar.setVisibility(View.VISIBLE);
                mFullscreenPlayerContent.setVisibility(View.VISIBLE);
            }
            // Auto-hide is scheduled only for simple animations while playing. Otherwise
            // removeCallbacksAndMessages(null) clears every pending callback and message on
            // mHandler, not only mHideControls.
            if (simpleAnimation && !mIsPaused) {
                mHandler.postDelayed(mHideControls, 4000);
            } else {
                mHandler.removeCallbacksAndMessages(null);
            }
        } else {
            // In portrait without simpleAnimation the action bar disappears at once; otherwise it
            // fades out over 700 ms. The content is faded out only in landscape.
            if (mIsVideoVisible) {

                if (!mIsLandscape && !simpleAnimation) {
                    mFullscreenPlayerActionbar.setVisibility(View.GONE);
                } else {
                    AnimationsUtils.fadeOut(mFullscreenPlayerActionbar, View.GONE, 700, 0);
                }
                if (mIsLandscape)
                    AnimationsUtils.fadeOut(mFullscreenPlayerContent, View.GONE, 700, 0);
            }
        }

        // Immersive mode follows the controls only while video is visible in fullscreen. In
        // landscape, hiding controls opens it and showing them closes it; in portrait it is always
        // closed.
        if (mIsVideoVisible && mPresenter.isFullScreen()) {
            if (!mIsLandscape || hide) {
                closeImmersive();
            } else {
                openImmersive();
            }
        }
    }

    @Override
    public void setBufferProgress(int bufferPercent) {
        mFullscreenProgressbar.setSecondaryProgress(bufferPercent);
    }

    /**
     * The right label shows the presenter's duration string when the remaining-time preference is
     * on. Otherwise it shows durationMillis formatted by ProgressUtils.
     */
    @Override
    public void setProgressTime(int currentPositionPercent, String currentPosition, String duration, float speed, int durationMillis) {
        mFullscreenRemainingTime.setText(PrefUtils.isFullscreenPlayerShowRemainingTime(getContext()) ? duration : ProgressUtils.milliSecondsToTimer(durationMillis));
        // While the user drags the seek bar, the current time and thumb are left alone so playback
        // updates do not pull the thumb from under the finger.
        if (!mIsSeekingManually) {
            mFullscreenCurrentTime.setText(currentPosition);
            setProgress(currentPositionPercent);
        }
    }

    /**
     * Flips the stored preference, then posts RequestProgressUpdateEvent so the label is redrawn
     * with the new mode without waiting for the next progress tick.
     */
    @OnClick(R.id.remaining_time)
    void switchDurationRemainingTime() {
        Context context = getContext();
        PrefUtils.setFullscreenPlayerShowRemainingTime(context, !PrefUtils.isFullscreenPlayerShowRemainingTime(getContext()));
        EventBus.getDefault().post(new Events.RequestProgressUpdateEvent());
    }

    @Override
    public void setCurrentTime(String time) {
        mFullscreenCurrentTime.setText(time);
    }

    @Override
    public void setProgress(int position) {
        mFullscreenProgressbar.setProgress(position);
    }

    /**
     * Only a value of zero clears the sleep label; other values are ignored here.
     */
    @Override
    public void setSleepTimerProgress(int progress) {
        if (progress == 0) {
            mFullscreenTextViewSleepRemainingTime.setText(null);
        }
    }

    @Override
    public void setSeriesTitle(String title) {
        if (mFullscreenSeriesTitle != null) {
            mFullscreenSeriesTitle.setText(title);
        }
    }

    @Override
    public void setEpisodeTitle(String title) {
        if (mFullscreenEpisodeTitleTV != null) {
            mFullscreenEpisodeTitleTV.setText(title);
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Without an episode image URL the big series
     * image is loaded; otherwise the episode image path is used. Both report to
     * mImageFetcherLoadListener.
     */
    @Override
    public void loadImage(final String seriesId, final String imageUrl, final String imageUrls, final String imageURLSuffix, final String episodeImageUrl) {
        if (mFullscreenSeriesImage != null) {
            Alog.addLogMessage(TAG, "load image series: " + seriesId + " seriesImageUrl: " + imageUrl + " seriesImageUrlBase: " + imageUrls + " imageSuffix: " + imageURLSuffix + " episodeImageUrl: " + episodeImageUrl);
            if (TextUtils.isEmpty(episodeImageUrl)) {
                ImageFetcher.getInstance(getContext()).loadBigImage(seriesId, imageUrl, imageUrls, imageURLSuffix, mFullscreenSeriesImage, mImageFetcherLoadListener);
            } else {
                ImageFetcher.getInstance(getContext()).loadImageEpisode(seriesId, imageUrl, imageUrls, imageURLSuffix, mFullscreenSeriesImage, mImageFetcherLoadListener, null, episodeImageUrl, true);
            }
        }
    }

    @Override
    public void toggleSpeed() {

    }

    @Override
    public void setSpeedProgress(float speed) {
        mFullscreenActionSpeed.setText(PlayerStringUtils.speedToString(speed));
        mFullscreenActionSpeed.setVisibility(View.VISIBLE);
    }

    /**
     * After the presenter call, the label is set to the string for 1.2x whatever speed the
     * presenter applied.
     */
    public void actionSpeedForScreenshots() {
        mPresenter.actionSpeedForScreenshots();
        mFullscreenActionSpeed.setText(PlayerStringUtils.speedToString(1.2f));
    }

    @Override
    public void setSleepTextAndTime(int value, int size) {
    }

    @Override
    public void hideSleepController() {
    }

    /**
     * When speed is unavailable the label reads "1x" at 40% opacity. When available only the
     * opacity is restored. The other arguments are not used here.
     */
    @Override
    public void setSpeedAvailable(boolean available, boolean forEpisode, boolean showDialog, boolean ignoresFullscreen) {
        if (available) {
            mFullscreenActionSpeed.setAlpha(1f);
        } else {
            mFullscreenActionSpeed.setText("1x");
            mFullscreenActionSpeed.setAlpha(0.4f);
        }
    }

    @Override
    public void hideSpeedController() {
    }

    @Override
    public void setMiniImageText(String info) {

    }

    /**
     * On JELLY_BEAN and later the background is set to the player colour; before that the image
     * itself is replaced with a colour drawable.
     */
    @Override
    public void resetMiniImage() {
        if (mFullscreenSeriesImage == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mFullscreenSeriesImage.setBackgroundColor(getResources().getColor(R.color.player_background));
        } else {
            mFullscreenSeriesImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.player_background)));
        }
    }

    @Override
    public void setAudioEffects(boolean hasVolumeAmplification, boolean canAddVolumeAmplificationEffect, boolean canRemoveVolumeAmplificationEffect) {

    }

    /**
     * Colours for an episode other than the selected page are dropped; before any page is selected
     * every episode is accepted. mSeriesColor is updated whether or not the theme uses series
     * colours.
     */
    @Override
    public void setSeriesColor(String episodeId, String color1, String color2) {
        Alog.v(TAG, "setSeriesColor: episodeId: " + episodeId + " state: " + mPreviousState);

        if (mSelectedEpisodeId != null && !mSelectedEpisodeId.equals(episodeId))
            return;

        // don't change the color while the pager is being dragged or settling
        boolean scrolling = (mPreviousState == 1) || (mPreviousState == 2);

        if (!scrolling) {

            Alog.v(TAG, "setSeriesColor: mFullScreenPlayer.setBackgroundColor episodeId: " + episodeId + " state: " + mPreviousState);

            int color = ColorUtils.getColor(getContext(), color1, color2);
            mSeriesColor = color;
            if (ActiveTheme.isFullscreenPlayerUserSeriesColor(getContext())) {
                mFullScreenPlayer.setBackgroundColor(color);
            } else {
                mFullScreenPlayer.setBackgroundColor(ActiveTheme.getFullscreenPlayerColor(getContext()));
            }
        }
    }

    /**
     * A container already GONE, for example because the ad banner took its place, is never
     * changed. Otherwise it becomes INVISIBLE, keeping its space, whenever it should not show or
     * the banner is enabled.
     */
    @Override
    public void setNextContainerVisibility(boolean show) {
        if (!show) {
            mPlaylistName = null;
        }
        if (mFullscreenNextContainer.getVisibility() != View.GONE) {
            mFullscreenNextContainer.setVisibility(show && !mIsAdBannerEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Install-premium mode shows previous and next in both orientations and disables the banner.
     * Otherwise they show only in landscape, and the banner follows the ad settings.
     */
    @Override
    public void setPlaylistEpisodes(ArrayList<EpisodeHelper> rawData, EpisodeHelper selectedEpisode, boolean installPremiumMode) {
        Alog.v(TAG, "setPlaylistEpisodes: ");

        if (installPremiumMode) {
            mNextButton.setVisibility(VISIBLE);
            mPreviousButton.setVisibility(VISIBLE);
            mIsAdBannerEnabled = false;
        } else {
            mNextButton.setVisibility(mIsLandscape ? VISIBLE : GONE);
            mPreviousButton.setVisibility(mIsLandscape ? VISIBLE : GONE);
            if (Features.adSettings(getContext())) {
                mIsAdBannerEnabled = Settings.getInstance(getContext()).display().isAdsOn();
            } else {
                mIsAdBannerEnabled = true;
            }
        }

        // indexOf uses EpisodeHelper equality and returns -1 when the selected episode is not in
        // the list. ViewPager clamps a negative index to the first page.
        int selectedEpisodePosition = rawData.indexOf(selectedEpisode);

        mFullscreenPlayerImageAdapter = new FullscreenPlayerImageAdapter(getContext(), rawData);
        Alog.v(TAG, "fullscreenviewpager initViewPager: FullscreenPlayerImageAdapter setCurrentItem: " + selectedEpisodePosition);
        // Taps only act on the centred page. The overlapping neighbour covers that stay on screen
        // ignore them.
        mFullscreenPlayerImageAdapter.setOnClickListener(new ViewPagerOnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                if (position == mViewPager.getCurrentItem()) {
                    openSeriesDetail();
                }
            }

            @Override
            public void onTitleClicked(View view, int position) {
                if (position == mViewPager.getCurrentItem()) {
                    openDetail();
                }
            }
        });

        if (mPagerContainer != null) {
            mViewPager = (ViewPager) mPagerContainer.findViewById(R.id.view_pager);
            mViewPager.setAdapter(mFullscreenPlayerImageAdapter);
            Alog.v(TAG, "setPlaylistEpisodes: setCurrentItem position: " + selectedEpisodePosition + " animate: true");
            mSelectedEpisodeId = selectedEpisode.getEpisodeId();
            mViewPager.setCurrentItem(selectedEpisodePosition);
            // Turning off child clipping and keeping two pages alive on each side lets the
            // neighbouring covers draw past the page bounds created by the negative margin.
            mViewPager.setClipChildren(false);
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setPageTransformer(false, new CoverTransformer(0.3f, 0, 0, 0, this, getResources().getColor(R.color.player_text_color)));
            // setPlaylistEpisodes can run again with a new adapter. Clearing first stops page
            // listeners from stacking across calls.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Only with the series-colour theme, and only between two existing pages, the
                // background blends from the colour of page position to page position + 1 by
                // positionOffset. White entries are replaced with the theme's primary colour
                // first.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (ActiveTheme.isFullscreenPlayerUserSeriesColor(getContext()) && mFullscreenPlayerImageAdapter != null) {
                        if (positionOffset > 0 && position < (mFullscreenPlayerImageAdapter.getCount() - 1)) {
                            int startColor = mFullscreenPlayerImageAdapter.getColor(position);
                            startColor = startColor == Color.WHITE ? ActiveTheme.getPrimaryColor(getContext()) : startColor;
                            int endColor = mFullscreenPlayerImageAdapter.getColor(position + 1);
                            endColor = endColor == Color.WHITE ? ActiveTheme.getPrimaryColor(getContext()) : endColor;
                            int blendColor = startColor == endColor ? startColor : ColorUtils.blendColors(endColor, startColor, positionOffset);
                            mFullScreenPlayer.setBackgroundColor(blendColor);
                        }
                    }
                }

                // A page change caused by a user swipe pauses playback. A change made in code
                // resets mPreviousState to 0, so setSeriesColor is not blocked afterwards. Either
                // way the current page's episode becomes the selected one.
                @Override
                public void onPageSelected(int position) {
                    Alog.v(TAG + "addvideo", "fullscreenviewpager onPageSelected: position: " + position + " user scroll change: " + mUserScrollChange + " onEvent: ShowVide " + " state: " + mPreviousState);
                    if (mUserScrollChange) {
                        mPresenter.pause();
                    } else {
                        mPreviousState = 0;
                    }
                    EpisodeHelper episode = mFullscreenPlayerImageAdapter.getEpisode(mViewPager.getCurrentItem());
                    mSelectedEpisodeId = episode.getEpisodeId();
                    mPresenter.setSelectedEpisodeHelper(episode);
                }

                // A drag followed by settling marks the change as user-made; settling to idle
                // clears the mark. onPageSelected runs between the two, so it sees the flag while
                // it is set.
                @Override
                public void onPageScrollStateChanged(int state) {
                    Alog.v(TAG, "onPageScrollStateChanged: state: " + state + " onEvent: ShowVide");

                    // 0 = idle, 1 = dragging, 2 = settling
                    if (mPreviousState == 1 && state == 2) {
                        mUserScrollChange = true;
                    } else if (mPreviousState == 2 && state == 0) {
                        mUserScrollChange = false;
                    }

                    mPreviousState = state;

                    // At rest, video is reported for the page only if it is the episode whose
                    // video is active. Example: with A's video active, swiping to B posts
                    // ShowVideo(B, false) and swiping back posts ShowVideo(A, true).
                    if (state == 0) {
                        boolean videoVisible = mIsVideoVisible;
                        if (mIsVideoVisible && mSelectedEpisodeId != null) {
                            videoVisible = mSelectedEpisodeId.equals(mActiveVideoEpisodeId);
                        }
                        Alog.v(TAG + "addvideo", "onPageScrollStateChanged: videoVisible: " + videoVisible + " mIsVideoVisible: " + mIsVideoVisible + " mSelectedEpisodeId: " + mSelectedEpisodeId + " mActiveVideoEpisodeId: " + mActiveVideoEpisodeId + " onEvent: ShowVideo ");
                        EventBus.getDefault().post(new Events.ShowVideo(mSelectedEpisodeId, videoVisible));
                    }
                }
            });

            // Removing before adding keeps a single registration when this method runs more than
            // once. The listener then removes itself after its first usable layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
            } else {
                mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
            }
            mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

            // Tapping the container outside the covers also opens the playing series.
            mPagerContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSeriesDetail();
                }
            });
        }
    }

    /**
     * The stored name also labels the overflow menu entry added when the ad banner is shown.
     */
    @Override
    public void setPlaylistTitle(String playlistName) {
        mPlaylistName = playlistName;
        mFullscreenPlaylistName.setText(playlistName);
    }

    @Override
    public void resetSleepAction() {
        mFullscreenTextViewSleepRemainingTime.setText(null);
    }

    @Override
    public void showHideRemainingSleepTime(boolean showHidden) {
        if (showHidden) {
            mFullscreenTextViewSleepRemainingTime.setVisibility(VISIBLE);
        } else {
            mFullscreenTextViewSleepRemainingTime.setVisibility(GONE);
        }
    }

    /**
     * The value argument is not used; the label always shows the current-episode sleep text and is
     * made visible.
     */
    @Override
    public void setSleepTimerText(int value) {

        mFullscreenTextViewSleepRemainingTime.setText(R.string.sleep_timer_current_episode_active);
        showHideRemainingSleepTime(true);
    }

    /**
     * When active, the icon is replaced with a copy tinted white by ImageUtils; otherwise the
     * plain resource is used.
     */
    @Override
    public void setSleepTimerActive(boolean active) {
        // change icon based if is active or not
        if (active) {
            Drawable drawable = ImageUtils.getColoredDrawable(getContext(), R.drawable.ic_action_sleep_no_shadow, Color.WHITE);
            mFullscreenActionSleepTimer.setImageDrawable(drawable);
            mFullscreenTextViewSleepRemainingTime.setTextColor(Color.WHITE);

        } else {
            mFullscreenActionSleepTimer.setImageResource(R.drawable.ic_action_sleep_no_shadow);
            mFullscreenTextViewSleepRemainingTime.setTextColor(Color.WHITE);
        }
    }

    /**
     * PlayerStringUtils formats the remaining seconds, and the label is made visible each time.
     */
    @Override
    public void updateSleepRemainingTime(int remainingSeconds) {
        mFullscreenTextViewSleepRemainingTime.setText(PlayerStringUtils.sleepRemainingTimeToString(getContext(), remainingSeconds));
        showHideRemainingSleepTime(true);
    }

    @Override
    public void showPlaying(boolean playing) {
        if (playing) {
            mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(true, false, false);
        } else {
            mFullscreenPlayPauseProgressButton.setPlayingAndPlayed(false, false, false);
        }
    }

    /**
     * Records the video state used by page changes and showControls. With the layout's own video
     * view only that view's visibility changes. Otherwise, in landscape, ShowVideo is posted for
     * the selected episode once the current page exists.
     */
    @Override
    public void showVideo(boolean isVideoVisible, String activeVideoEpisodeId) {
        Alog.v(TAG + "addVideo", "showVideo: " + isVideoVisible);

        mIsVideoVisible = isVideoVisible;
        mActiveVideoEpisodeId = activeVideoEpisodeId;

        if (mVideoPlayerView != null) {
            mVideoPlayerView.setVisibility(isVideoVisible ? View.VISIBLE : View.GONE);
            if (mPagerContainer != null) {
            }
        } else {
            FullscreenPlayerImageAdapter.ViewHolder vh = current();
            if (vh != null) {
                Alog.v(TAG + "addVideo", "showVideo: set video visible: " + isVideoVisible + " Events.ShowVideo  mSelectedEpisodeId: " + mSelectedEpisodeId);
                if (mIsLandscape)
                    EventBus.getDefault().post(new Events.ShowVideo(mSelectedEpisodeId, isVideoVisible));
            }
        }

        if (mStatusBarBackground != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mStatusBarBackground.setVisibility(isVideoVisible && !mIsLandscape ? VISIBLE : GONE);
            }
        }

        // The series title shows only with video in portrait. The episode title always shows in
        // landscape, and in portrait only with video.
        if (mFullscreenSeriesTitle != null) {
            mFullscreenSeriesTitle.setVisibility(isVideoVisible && !mIsLandscape ? VISIBLE : GONE);
        }
        if (mFullscreenEpisodeTitleTV != null) {
            if (mIsLandscape) {
                mFullscreenEpisodeTitleTV.setVisibility(VISIBLE);
            } else {
                mFullscreenEpisodeTitleTV.setVisibility(isVideoVisible ? VISIBLE : GONE);
            }
        }

        // In portrait a dark top-and-bottom shadow sits behind the action bar only while video
        // plays, keeping the icons readable over it.
        if (!mIsLandscape) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mFullscreenPlayerActionbar.setBackground(isVideoVisible ? getResources().getDrawable(R.drawable.shadow_top_bottom_black) : null);
            } else {
                mFullscreenPlayerActionbar.setBackgroundDrawable(isVideoVisible ? getResources().getDrawable(R.drawable.shadow_top_bottom_black) : null);
            }
        }

        if (mIsLandscape) {
            if (mSeriesImageContainer != null) {
                mSeriesImageContainer.setVisibility(isVideoVisible ? GONE : VISIBLE);
            }
        }

        // Without video the controls are shown. With video they hide: in landscape with a fade,
        // while in portrait showControls keeps them shown.
        showControls(!isVideoVisible, true);
    }

    /**
     * Moves the pager to the episode the PlaybackService reports as current, and makes it the
     * presenter's selection. Nothing happens if there is no pager, no current episode, or the
     * pager already shows it.
     */
    @Override
    public void setViewPagerToCurrentlyPlayingEpisode(boolean animationOn, boolean changeColors) {
        Alog.v(TAG + "addvideo", "setViewPagerToCurrentlyPlayingEpisode: ");

        if (mFullscreenPlayerImageAdapter == null || mViewPager == null) {
            return;
        }

        EpisodeHelper episodeHelper = PlaybackService.getEpisodeHelper(getContext());
        if (episodeHelper == null) {
            return;
        }

        int viewPagerPosition = mViewPager.getCurrentItem();
        int activeEpisodePosition = mFullscreenPlayerImageAdapter.indexOfEpisode(episodeHelper);

        Alog.v(TAG, "setViewPagerToCurrentlyPlayingEpisode: viewPagerPosition: " + viewPagerPosition + " activeEpisodePosition: " + activeEpisodePosition);

        // mSelectedEpisodeId is updated before the page change, so setSeriesColor accepts colours
        // for the playing episode immediately.
        if (viewPagerPosition != activeEpisodePosition) {
            mSelectedEpisodeId = episodeHelper.getEpisodeId();
            Alog.v(TAG, "setViewPagerToCurrentlyPlayingEpisode: setCurrentItem position: " + activeEpisodePosition + " animate: " + animationOn);
            mViewPager.setCurrentItem(activeEpisodePosition, animationOn);
            mPresenter.setSelectedEpisodeHelper(episodeHelper);

            // When requested, the background colour is applied at once from the episode's colour
            // pair instead of waiting for setSeriesColor.
            if (changeColors) {
                int color = ColorUtils.getColor(getContext(), episodeHelper.getColor1(), episodeHelper.getColor2());
                mSeriesColor = color;
                if (ActiveTheme.isFullscreenPlayerUserSeriesColor(getContext())) {
                    mFullScreenPlayer.setBackgroundColor(color);
                } else {
                    mFullScreenPlayer.setBackgroundColor(ActiveTheme.getFullscreenPlayerColor(getContext()));
                }
            }
        }
    }

    /**
     * Scrolls the pager, with animation, to the given episode unless it is already showing. The
     * adapter needs no null check because it is always assigned before mViewPager.
     */
    @Override
    public void updatePlaylistItemPosition(EpisodeHelper episodeHelper) {
        if (mViewPager != null) {
            int episodePosition = mFullscreenPlayerImageAdapter.indexOfEpisode(episodeHelper);
            int currentPosition = mViewPager.getCurrentItem();
            Alog.v(TAG, "updatePlaylistItemPosition: setCurrentItem position: " + episodePosition + " animate: true current position: " + currentPosition);
            if (episodePosition != currentPosition) {
                Alog.v(TAG, "updatePlaylistItemPosition: setCurrentItem: " + episodePosition);
                mViewPager.setCurrentItem(episodePosition);
            }
        }
    }

}
