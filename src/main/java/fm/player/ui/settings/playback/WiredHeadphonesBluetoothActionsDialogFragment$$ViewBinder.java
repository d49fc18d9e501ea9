/*
 * Connects the dialog fragment's layout to its fields and click handlers. bind looks up each view
 * by id in the source and casts it into the matching field on the target. For the four radio
 * buttons, it also attaches a click listener that calls the fragment's matching update method. The
 * two description TextViews get no listener. unbind clears every field that bind set, so the
 * target keeps no view references after it runs.
 */
package fm.player.ui.settings.playback;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class WiredHeadphonesBluetoothActionsDialogFragment$$ViewBinder<T extends WiredHeadphonesBluetoothActionsDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the method tied to this id, so a missing
    // view can be reported against them.
    view = finder.findRequiredView(source, R.id.resume_pause, "field 'mResumePause' and method 'updateSettingsResumePause'");
    target.mResumePause = finder.castView(view, R.id.resume_pause, "field 'mResumePause'");
    // A debouncing listener ignores further clicks while an earlier one is still being handled, so
    // a quick double tap saves the setting only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsResumePause();
      }
    });
    view = finder.findRequiredView(source, R.id.resume, "field 'mResume' and method 'updateSettingsResume'");
    target.mResume = finder.castView(view, R.id.resume, "field 'mResume'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsResume();
      }
    });
    view = finder.findRequiredView(source, R.id.pause, "field 'mPause' and method 'updateSettingsPause'");
    target.mPause = finder.castView(view, R.id.pause, "field 'mPause'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsPause();
      }
    });
    view = finder.findRequiredView(source, R.id.none, "field 'mNone' and method 'updateSettingsNone'");
    target.mNone = finder.castView(view, R.id.none, "field 'mNone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsNone();
      }
    });
    // The description views are display-only, so they are bound without a click listener.
    view = finder.findRequiredView(source, R.id.resume_description, "field 'mResumeDescription'");
    target.mResumeDescription = finder.castView(view, R.id.resume_description, "field 'mResumeDescription'");
    view = finder.findRequiredView(source, R.id.pause_description, "field 'mPauseDescription'");
    target.mPauseDescription = finder.castView(view, R.id.pause_description, "field 'mPauseDescription'");
  }

  /**
   * Nulling every bound field releases the views, so the fragment does not keep them alive after
   * its view is gone.
   */
  @Override public void unbind(T target) {
    target.mResumePause = null;
    target.mResume = null;
    target.mPause = null;
    target.mNone = null;
    target.mResumeDescription = null;
    target.mPauseDescription = null;
  }
}
