/*
 * Connects a FullscreenPlayerView to the views in its inflated layout and routes taps on some of
 * them to its methods. bind looks up each id through the ButterKnife Finder and casts the result
 * to the field's declared type. For clickable views it attaches a DebouncingOnClickListener whose
 * doClick calls one method on the target. Required lookups pass a description naming the field or
 * method, which ButterKnife puts in the error it raises when the id is missing. Optional lookups
 * pass null and may return null, so their listeners are attached only after a null check. unbind
 * clears every field that bind set and leaves the click listeners on the views.
 */
package fm.player.ui.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;
import fm.player.ui.customviews.PlayPauseProgressButton;

/**
 * FullscreenPlayerView view binding
 */
public class FullscreenPlayerView$$ViewBinder<T extends FullscreenPlayerView> implements ButterKnife.ViewBinder<T> {
    /**
     * Each clickable view is looked up once into the local view, and that same instance is cast
     * into the field and given the listener. This keeps the field and the click target the same
     * object.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mFullscreenPlayer = finder.castView((View) finder.findRequiredView(source, R.id.fullscreen_player, "field 'mFullscreenPlayer'"), R.id.fullscreen_player, "field 'mFullscreenPlayer'");
        // status_bar_background is optional, so mStatusBarBackground can be null. The view checks
        // it before use in afterViews and showVideo, and the field is a plain View, so no cast is
        // needed.
        target.mStatusBarBackground = finder.findOptionalView(source, R.id.status_bar_background, null);
        // The action bar field is declared as View, so the found view is assigned without
        // castView.
        target.mFullscreenPlayerActionbar = finder.findRequiredView(source, R.id.fullscreen_player_actionbar, "field 'mFullscreenPlayerActionbar'");
        target.mFullscreenPlayerContent = finder.castView((View) finder.findRequiredView(source, R.id.fullscreen_player_content, "field 'mFullscreenPlayerContent'"), R.id.fullscreen_player_content, "field 'mFullscreenPlayerContent'");
        // This local is reused for every view that also gets a click handler. It is overwritten at
        // each lookup, so each listener is attached right after its own lookup.
        View view;
        view = finder.findRequiredView(source, R.id.fullscreen_action_overflow, "field 'mFullscreenActionOverflow' and method 'actionOverflow'");
        target.mFullscreenActionOverflow = finder.castView(view, R.id.fullscreen_action_overflow, "field 'mFullscreenActionOverflow'");
        // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one has
        // been handled. A quick double tap therefore opens the overflow popup once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.actionOverflow();
            }
        });
        target.mFullscreenCurrentTime = finder.castView((View) finder.findRequiredView(source, R.id.current_time, "field 'mFullscreenCurrentTime'"), R.id.current_time, "field 'mFullscreenCurrentTime'");
        // Tapping the remaining-time label flips the duration/remaining preference in
        // switchDurationRemainingTime. The label keeps its field and also gets a click handler.
        view = finder.findRequiredView(source, R.id.remaining_time, "field 'mFullscreenRemainingTime' and method 'switchDurationRemainingTime'");
        target.mFullscreenRemainingTime = finder.castView(view, R.id.remaining_time, "field 'mFullscreenRemainingTime'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchDurationRemainingTime();
            }
        });
        view = finder.findRequiredView(source, R.id.fullscreen_play_pause, "field 'mFullscreenPlayPauseProgressButton' and method 'fullscreenPlayPause'");
        target.mFullscreenPlayPauseProgressButton = finder.castView(view, R.id.fullscreen_play_pause, "field 'mFullscreenPlayPauseProgressButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fullscreenPlayPause();
            }
        });
        target.mFullscreenProgressbar = finder.castView((View) finder.findRequiredView(source, R.id.fullscreen_progressbar, "field 'mFullscreenProgressbar'"), R.id.fullscreen_progressbar, "field 'mFullscreenProgressbar'");
        // series_title and episode_title are optional in the layout. Their fields can be null,
        // which is why setSeriesTitle, setEpisodeTitle and showVideo in the view check them before
        // use.
        target.mFullscreenSeriesTitle = finder.castView((View) finder.findOptionalView(source, R.id.series_title, null), R.id.series_title, "field 'mFullscreenSeriesTitle'");
        target.mFullscreenEpisodeTitleTV = finder.castView((View) finder.findOptionalView(source, R.id.episode_title, null), R.id.episode_title, "field 'mFullscreenEpisodeTitleTV'");
        // series_image may be absent. The image loader callbacks and resetMiniImage in the view
        // return early when mFullscreenSeriesImage is null.
        view = finder.findOptionalView(source, R.id.series_image, null);
        target.mFullscreenSeriesImage = finder.castView(view, R.id.series_image, "field 'mFullscreenSeriesImage'");
        // The listener can only be attached when the optional view was found. Without this check a
        // layout lacking series_image would throw here.
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.openSeriesDetail();
                }
            });
        }
        // pager_container is optional. When it is missing the view never creates a ViewPager, and
        // mViewPager stays null for the whole lifetime of the view.
        target.mPagerContainer = finder.castView((View) finder.findOptionalView(source, R.id.pager_container, null), R.id.pager_container, "field 'mPagerContainer'");
        target.mFullscreenNextTitle = finder.castView((View) finder.findRequiredView(source, R.id.fullscreen_next_title, "field 'mFullscreenNextTitle'"), R.id.fullscreen_next_title, "field 'mFullscreenNextTitle'");
        target.mFullscreenPlaylistName = finder.castView((View) finder.findRequiredView(source, R.id.fullscreen_playlist_name, "field 'mFullscreenPlaylistName'"), R.id.fullscreen_playlist_name, "field 'mFullscreenPlaylistName'");
        view = finder.findRequiredView(source, R.id.fullscreen_next_container, "field 'mFullscreenNextContainer' and method 'whatsNext'");
        // The field is a plain View, so no cast is made. The same instance also receives the
        // whatsNext click handler below.
        target.mFullscreenNextContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.whatsNext();
            }
        });
        view = finder.findRequiredView(source, R.id.fullscreen_action_speed, "field 'mFullscreenActionSpeed' and method 'speedClick'");
        target.mFullscreenActionSpeed = finder.castView(view, R.id.fullscreen_action_speed, "field 'mFullscreenActionSpeed'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.speedClick();
            }
        });
        target.mFullscreenMediaRouteContainer = finder.castView((View) finder.findRequiredView(source, R.id.media_route_button_container, "field 'mFullscreenMediaRouteContainer'"), R.id.media_route_button_container, "field 'mFullscreenMediaRouteContainer'");
        target.mFullscreenTextViewSleepRemainingTime = finder.castView((View) finder.findRequiredView(source, R.id.textViewSleepRemainingTime, "field 'mFullscreenTextViewSleepRemainingTime'"), R.id.textViewSleepRemainingTime, "field 'mFullscreenTextViewSleepRemainingTime'");
        target.mFullscreenActionSleepTimerContainer = finder.findRequiredView(source, R.id.fullscreen_action_sleep_timer_container, "field 'mFullscreenActionSleepTimerContainer'");
        view = finder.findRequiredView(source, R.id.fullscreen_action_sleep_timer, "field 'mFullscreenActionSleepTimer' and method 'sleepTimer'");
        target.mFullscreenActionSleepTimer = finder.castView(view, R.id.fullscreen_action_sleep_timer, "field 'mFullscreenActionSleepTimer'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sleepTimer();
            }
        });
        view = finder.findRequiredView(source, R.id.close, "field 'mFullscreenClose' and method 'collapsePlayer'");
        target.mFullscreenClose = finder.castView(view, R.id.close, "field 'mFullscreenClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.collapsePlayer();
            }
        });
        // video_player is optional. When it is missing, getVideoView in the view falls back to the
        // video view of the current pager page.
        view = finder.findOptionalView(source, R.id.video_player, null);
        target.mVideoPlayerView = finder.castView(view, R.id.video_player, "field 'mVideoPlayerView'");
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.videoPlayer();
                }
            });
        }
        target.mCastingLabel = finder.castView((View) finder.findRequiredView(source, R.id.casting_label, "field 'mCastingLabel'"), R.id.casting_label, "field 'mCastingLabel'");
        // fullscreen_background is bound to mFullScreenPlayer, which is a different field from
        // mFullscreenPlayer (fullscreen_player). The view's series colour logic paints this
        // background view.
        target.mFullScreenPlayer = finder.findRequiredView(source, R.id.fullscreen_background, "field 'mFullScreenPlayer'");
        view = finder.findRequiredView(source, R.id.fullscreen_rewind, "field 'mRewind' and method 'fullscreenRewind'");
        target.mRewind = finder.castView(view, R.id.fullscreen_rewind, "field 'mRewind'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fullscreenRewind();
            }
        });
        view = finder.findRequiredView(source, R.id.fullscreen_forward, "field 'mForward' and method 'fullscreenForward'");
        target.mForward = finder.castView(view, R.id.fullscreen_forward, "field 'mForward'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fullscreenForward();
            }
        });
        target.mSeriesImageContainer = finder.castView((View) finder.findOptionalView(source, R.id.series_image_container, null), R.id.series_image_container, "field 'mSeriesImageContainer'");
        target.mAdBanner = finder.castView((View) finder.findRequiredView(source, R.id.ad_banner, "field 'mAdBanner'"), R.id.ad_banner, "field 'mAdBanner'");
        // The previous and next buttons are optional and stored as plain Views. Their click
        // handlers are attached only when the layout contains them.
        view = finder.findOptionalView(source, R.id.fullscreen_previous, null);
        target.mPreviousButton = view;
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.fullscreenPrevious();
                }
            });
        }
        view = finder.findOptionalView(source, R.id.fullscreen_next, null);
        target.mNextButton = view;
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.fullscreenNext();
                }
            });
        }
        // title_container has no field, only its click binding to openDetail. That is why unbind
        // has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.title_container, "method 'openDetail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openDetail();
            }
        });
    }

    /**
     * After unbind every bound field on the target is null. Callbacks that can still arrive
     * afterwards, such as the image loader listener, guard against a null mFullscreenSeriesImage.
     */
    @Override
    public void unbind(T target) {
        target.mFullscreenPlayer = null;
        target.mStatusBarBackground = null;
        target.mFullscreenPlayerActionbar = null;
        target.mFullscreenPlayerContent = null;
        target.mFullscreenActionOverflow = null;
        target.mFullscreenCurrentTime = null;
        target.mFullscreenRemainingTime = null;
        target.mFullscreenPlayPauseProgressButton = null;
        target.mFullscreenProgressbar = null;
        target.mFullscreenSeriesTitle = null;
        target.mFullscreenEpisodeTitleTV = null;
        target.mFullscreenSeriesImage = null;
        target.mPagerContainer = null;
        target.mFullscreenNextTitle = null;
        target.mFullscreenPlaylistName = null;
        target.mFullscreenNextContainer = null;
        target.mFullscreenActionSpeed = null;
        target.mFullscreenMediaRouteContainer = null;
        target.mFullscreenTextViewSleepRemainingTime = null;
        target.mFullscreenActionSleepTimerContainer = null;
        target.mFullscreenActionSleepTimer = null;
        target.mFullscreenClose = null;
        target.mVideoPlayerView = null;
        target.mCastingLabel = null;
        target.mFullScreenPlayer = null;
        target.mRewind = null;
        target.mForward = null;
        target.mSeriesImageContainer = null;
        target.mAdBanner = null;
        target.mPreviousButton = null;
        target.mNextButton = null;
    }
}
