/*
 * Connects the dialog's fields to its layout. bind looks each view up by id in the source, casts
 * it to the field's type and assigns it, and unbind clears the fields again, so the fields hold
 * views only between the two calls.
 */
package fm.player.ui.settings.experimental;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Fills the three experiment RadioButtons from dialog_test_experiments; a click on each one goes
 * to its own method, which picks that experiment.
 */
public class TestExperimentsDialogFragment$$ViewBinder<T extends fm.player.ui.settings.experimental.TestExperimentsDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the source; the description string only
    // names the field and method in that error.
    view = finder.findRequiredView(source, R.id.experiment_base, "field 'mExperimentBase' and method 'base'");
    target.mExperimentBase = finder.castView(view, R.id.experiment_base, "field 'mExperimentBase'");
    // DebouncingOnClickListener ignores further clicks until its re-enable task has run on the
    // main thread, so a fast double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.base();
      }
    });
    view = finder.findRequiredView(source, R.id.experiment_intro_tour_dragon, "field 'mExperimentIntroTourDragon' and method 'introTourDragon'");
    target.mExperimentIntroTourDragon = finder.castView(view, R.id.experiment_intro_tour_dragon, "field 'mExperimentIntroTourDragon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.introTourDragon();
      }
    });
    view = finder.findRequiredView(source, R.id.experiment_advanced_audio_tooltip, "field 'mExperimentAdvancedAudioTooltip' and method 'experiment_advanced_audio_tooltip'");
    target.mExperimentAdvancedAudioTooltip = finder.castView(view, R.id.experiment_advanced_audio_tooltip, "field 'mExperimentAdvancedAudioTooltip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.experiment_advanced_audio_tooltip();
      }
    });
  }

  /**
   * Clears only the fields; the click listeners stay on the views and can still reach the target.
   */
  @Override public void unbind(T target) {
    target.mExperimentBase = null;
    target.mExperimentIntroTourDragon = null;
    target.mExperimentAdvancedAudioTooltip = null;
  }
}
