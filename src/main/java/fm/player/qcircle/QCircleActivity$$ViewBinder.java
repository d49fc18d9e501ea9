/*
 * Wires the cover-case player activity to its layout. bind looks up each view by id in source,
 * stores it in the matching field of the target and hangs click handlers on the five control
 * views; unbind clears those fields again. bind must run before the activity touches any of these
 * fields, and after unbind they are all null.
 */
package fm.player.qcircle;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Fills the cover-case player's views from activity_qcircle; clicks on the controls and on the
 * back button go to the activity's methods of the same names.
 */
public class QCircleActivity$$ViewBinder<T extends fm.player.qcircle.QCircleActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout missing one of these ids makes bind fail with an error
   * that names the field in the description string, instead of leaving the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fullscreen_background, "field 'mFullscreenBackground'");
    // castView casts the found view to the field's declared type, and repeating the id and field
    // name lets a type mismatch be reported against that field.
    target.mFullscreenBackground = finder.castView(view, R.id.fullscreen_background, "field 'mFullscreenBackground'");
    view = finder.findRequiredView(source, R.id.fullscreen_rewind, "field 'mFullscreenRewind' and method 'fullscreenRewind'");
    target.mFullscreenRewind = finder.castView(view, R.id.fullscreen_rewind, "field 'mFullscreenRewind'");
    // The debouncing listener ignores a click that comes too soon after one it has just handled,
    // so a quick double tap calls fullscreenRewind only once; the other controls below follow the
    // same pattern.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fullscreenRewind();
      }
    });
    view = finder.findRequiredView(source, R.id.fullscreen_play_pause, "field 'mFullscreenPlayPauseProgressButton' and method 'fullscreenPlayPause'");
    target.mFullscreenPlayPauseProgressButton = finder.castView(view, R.id.fullscreen_play_pause, "field 'mFullscreenPlayPauseProgressButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fullscreenPlayPause();
      }
    });
    view = finder.findRequiredView(source, R.id.fullscreen_next, "field 'mFullscreenNext' and method 'fullscreenNext'");
    target.mFullscreenNext = finder.castView(view, R.id.fullscreen_next, "field 'mFullscreenNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fullscreenNext();
      }
    });
    view = finder.findRequiredView(source, R.id.fullscreen_forward, "field 'mFullscreenForward' and method 'fullscreenForward'");
    target.mFullscreenForward = finder.castView(view, R.id.fullscreen_forward, "field 'mFullscreenForward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fullscreenForward();
      }
    });
    // From here on the views are stored without click handlers, until the back button at the end.
    view = finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTime'");
    target.mCurrentTime = finder.castView(view, R.id.current_time, "field 'mCurrentTime'");
    view = finder.findRequiredView(source, R.id.remaining_time, "field 'mRemainingTime'");
    target.mRemainingTime = finder.castView(view, R.id.remaining_time, "field 'mRemainingTime'");
    view = finder.findRequiredView(source, R.id.fullscreen_player_content, "field 'mFullscreenPlayerContent'");
    target.mFullscreenPlayerContent = finder.castView(view, R.id.fullscreen_player_content, "field 'mFullscreenPlayerContent'");
    view = finder.findRequiredView(source, R.id.series_title, "field 'mSeriesTitleTextView'");
    target.mSeriesTitleTextView = finder.castView(view, R.id.series_title, "field 'mSeriesTitleTextView'");
    view = finder.findRequiredView(source, R.id.episode_title, "field 'mEpisodeTitleTextView'");
    target.mEpisodeTitleTextView = finder.castView(view, R.id.episode_title, "field 'mEpisodeTitleTextView'");
    // The back button's click calls closeQcircleActivity, not a method named after the field.
    view = finder.findRequiredView(source, R.id.back_btn, "field 'mBackButton' and method 'closeQcircleActivity'");
    target.mBackButton = finder.castView(view, R.id.back_btn, "field 'mBackButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.closeQcircleActivity();
      }
    });
  }

  /**
   * Clears every field that bind set, so the activity holds no view references after unbinding;
   * the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mFullscreenBackground = null;
    target.mFullscreenRewind = null;
    target.mFullscreenPlayPauseProgressButton = null;
    target.mFullscreenNext = null;
    target.mFullscreenForward = null;
    target.mCurrentTime = null;
    target.mRemainingTime = null;
    target.mFullscreenPlayerContent = null;
    target.mSeriesTitleTextView = null;
    target.mEpisodeTitleTextView = null;
    target.mBackButton = null;
  }
}
