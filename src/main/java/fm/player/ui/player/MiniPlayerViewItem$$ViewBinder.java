/*
 * Connects the mini player's layout to a MiniPlayerViewItem. bind looks up each view by resource
 * id through the supplied Finder, stores it in the matching field of the target, and attaches
 * click listeners that forward to the target's handler methods. unbind clears those fields again.
 * Required views are fetched with findRequiredView, whose description string names the field or
 * method that needed the view. Optional views may come back null, so listeners on them are
 * attached only after a null check. bind must run after the layout has been inflated.
 */
package fm.player.ui.player;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class MiniPlayerViewItem$$ViewBinder<T extends MiniPlayerViewItem> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for every lookup, so each listener must be attached before
   * the next find call overwrites the variable. That is why every setOnClickListener follows its
   * own lookup directly.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Controls, the background overlay and the thumbnail container are stored without castView
    // because the target declares those fields as plain View.
    view = finder.findRequiredView(source, R.id.controls, "field 'mMiniControls'");
    target.mMiniControls = view;
    // consise_title_container is optional, so mMiniTitleContainer is null for layouts without it.
    // Some of the target's methods check that field for null before using it.
    view = finder.findOptionalView(source, R.id.consise_title_container, null);
    target.mMiniTitleContainer = view;
    view = finder.findRequiredView(source, R.id.background_overlay, "field 'mBackgroundOverlay'");
    target.mBackgroundOverlay = view;
    // The description names both the field and the click method, so a missing play/pause button is
    // reported against both. castView then narrows the found view to the field's type.
    view = finder.findRequiredView(source, R.id.mini_play_pause, "field 'mMiniPlayPause' and method 'playPause'");
    target.mMiniPlayPause = finder.castView(view, R.id.mini_play_pause, "field 'mMiniPlayPause'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous debounced click has
    // been released. A rapid double tap therefore calls playPause only once instead of pausing and
    // resuming.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.playPause();
      }
    });
    view = finder.findRequiredView(source, R.id.mini_play_pause_animated, "field 'mMiniPlayPauseAnimated' and method 'playPauseAnimated'");
    target.mMiniPlayPauseAnimated = finder.castView(view, R.id.mini_play_pause_animated, "field 'mMiniPlayPauseAnimated'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.playPauseAnimated();
      }
    });
    // The thumbnail container keeps the plain View type but still gets a listener, so tapping the
    // artwork calls OnThumbnailClick.
    view = finder.findRequiredView(source, R.id.mini_thumbnail_container, "field 'mMiniThumbnailContainer' and method 'OnThumbnailClick'");
    target.mMiniThumbnailContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.OnThumbnailClick();
      }
    });
    // This is an optional lookup: layouts lacking mini_progressbar leave mMiniProgressBar null,
    // and castView receives that null.
    view = finder.findOptionalView(source, R.id.mini_progressbar, null);
    target.mMiniProgressBar = finder.castView(view, R.id.mini_progressbar, "field 'mMiniProgressBar'");
    view = finder.findRequiredView(source, R.id.mini_image, "field 'mMiniImage'");
    target.mMiniImage = finder.castView(view, R.id.mini_image, "field 'mMiniImage'");
    view = finder.findRequiredView(source, R.id.chromecast_watermark, "field 'mChromecastWatermark'");
    target.mChromecastWatermark = finder.castView(view, R.id.chromecast_watermark, "field 'mChromecastWatermark'");
    view = finder.findRequiredView(source, R.id.mini_buffer, "field 'mMiniBuffer'");
    target.mMiniBuffer = finder.castView(view, R.id.mini_buffer, "field 'mMiniBuffer'");
    view = finder.findRequiredView(source, R.id.mini_time, "field 'mMiniTime' and method 'miniTime'");
    target.mMiniTime = finder.castView(view, R.id.mini_time, "field 'mMiniTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.miniTime();
      }
    });
    view = finder.findOptionalView(source, R.id.play_type_icon, null);
    target.mPlayTypeIcon = finder.castView(view, R.id.play_type_icon, "field 'mPlayTypeIcon'");
    view = finder.findRequiredView(source, R.id.sleep_timer_icon, "field 'mSleepTimerIcon'");
    target.mSleepTimerIcon = finder.castView(view, R.id.sleep_timer_icon, "field 'mSleepTimerIcon'");
    view = finder.findRequiredView(source, R.id.mini_rewind, "field 'mMiniRewind' and method 'conciseRewind'");
    target.mMiniRewind = finder.castView(view, R.id.mini_rewind, "field 'mMiniRewind'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.conciseRewind();
      }
    });
    view = finder.findRequiredView(source, R.id.mini_forward, "field 'mMiniForward' and method 'conciseForward'");
    target.mMiniForward = finder.castView(view, R.id.mini_forward, "field 'mMiniForward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.conciseForward();
      }
    });
    view = finder.findRequiredView(source, R.id.mini_next, "field 'mMiniNext' and method 'conciseNext'");
    target.mMiniNext = finder.castView(view, R.id.mini_next, "field 'mMiniNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.conciseNext();
      }
    });
    view = finder.findRequiredView(source, R.id.mini_title, "field 'mMiniTitle'");
    target.mMiniTitle = finder.castView(view, R.id.mini_title, "field 'mMiniTitle'");
    view = finder.findOptionalView(source, R.id.mini_series_title, null);
    target.mMiniSeriesTitle = finder.castView(view, R.id.mini_series_title, "field 'mMiniSeriesTitle'");
    // mini_previous is required, so every layout must contain it. The listener attached below
    // calls concisePreviousEpisode.
    view = finder.findRequiredView(source, R.id.mini_previous, "field 'mMiniPrevious'");
    target.mMiniPrevious = finder.castView(view, R.id.mini_previous, "field 'mMiniPrevious'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.concisePreviousEpisode();
      }
    });
    view = finder.findOptionalView(source, R.id.mini_speed_container, null);
    target.mMiniSpeedContainer = finder.castView(view, R.id.mini_speed_container, "field 'mMiniSpeedContainer'");
    view = finder.findOptionalView(source, R.id.conciseTextViewSpeed, null);
    target.mMiniTextViewSpeed = finder.castView(view, R.id.conciseTextViewSpeed, "field 'mMiniTextViewSpeed'");
    view = finder.findOptionalView(source, R.id.conciseTextViewSpeedHide, null);
    target.mMiniTextViewSpeedHide = finder.castView(view, R.id.conciseTextViewSpeedHide, "field 'mMiniTextViewSpeedHide'");
    // In the speed group only this optional view gets a listener, and only when it is present,
    // because calling setOnClickListener on a null view would throw a NullPointerException.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.conciseHideS();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.mini_sleep_container, null);
    target.mMiniSleepContainer = view;
    view = finder.findOptionalView(source, R.id.miniSeekBarSleep, null);
    target.mMiniSleepBar = finder.castView(view, R.id.miniSeekBarSleep, "field 'mMiniSleepBar'");
    view = finder.findOptionalView(source, R.id.miniTextViewSleepTime, null);
    target.mMiniTextViewSleepTime = finder.castView(view, R.id.miniTextViewSleepTime, "field 'mMiniTextViewSleepTime'");
    view = finder.findOptionalView(source, R.id.miniTextViewSleep, null);
    target.mMiniTextViewSleep = finder.castView(view, R.id.miniTextViewSleep, "field 'mMiniTextViewSleep'");
    // This lookup and the two after it exist only for their click handlers. No field keeps these
    // views, so unbind has nothing to clear for them.
    view = finder.findOptionalView(source, R.id.mini_title_container, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.titleClick();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.mini_player_overflow, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.miniOverflow();
        }
      });
    }
    view = finder.findOptionalView(source, R.id.miniTextViewSleepTimeHide, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.miniHide();
        }
      });
    }
  }

  /**
   * Clears all 26 fields that bind assigned, in the same order, so the target stops referencing
   * the views. The listeners set on the views stay attached and still hold the target.
   */
  @Override public void unbind(T target) {
    target.mMiniControls = null;
    target.mMiniTitleContainer = null;
    target.mBackgroundOverlay = null;
    target.mMiniPlayPause = null;
    target.mMiniPlayPauseAnimated = null;
    target.mMiniThumbnailContainer = null;
    target.mMiniProgressBar = null;
    target.mMiniImage = null;
    target.mChromecastWatermark = null;
    target.mMiniBuffer = null;
    target.mMiniTime = null;
    target.mPlayTypeIcon = null;
    target.mSleepTimerIcon = null;
    target.mMiniRewind = null;
    target.mMiniForward = null;
    target.mMiniNext = null;
    target.mMiniTitle = null;
    target.mMiniSeriesTitle = null;
    target.mMiniPrevious = null;
    target.mMiniSpeedContainer = null;
    target.mMiniTextViewSpeed = null;
    target.mMiniTextViewSpeedHide = null;
    target.mMiniSleepContainer = null;
    target.mMiniSleepBar = null;
    target.mMiniTextViewSleepTime = null;
    target.mMiniTextViewSleep = null;
  }
}
