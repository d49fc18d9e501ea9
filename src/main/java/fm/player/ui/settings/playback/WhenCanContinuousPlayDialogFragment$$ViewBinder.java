/*
 * Connects the dialog's five fields to their views. Each view is found by id, cast to its field
 * type and stored, and the three buttons also get click listeners; the two description views get
 * none.
 */
package fm.player.ui.settings.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * Fills the three RadioButtons and their two descriptions from dialog_continuous_play; a click
 * on a button goes to its own method, which saves the choice.
 */
public class WhenCanContinuousPlayDialogFragment$$ViewBinder<T extends fm.player.ui.settings.playback.WhenCanContinuousPlayDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field and method from the description when
    // the id is missing, so a layout lacking any of the five views fails here rather than later.
    view = finder.findRequiredView(source, R.id.never, "field 'mNever' and method 'updateSettingsNever'");
    target.mNever = finder.castView(view, R.id.never, "field 'mNever'");
    // Debounced: after one click, further clicks are dropped until a re-enable task posted to the
    // main thread runs, so one tap saves the setting once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsNever();
      }
    });
    view = finder.findRequiredView(source, R.id.never_description, "field 'mNeverDescription'");
    target.mNeverDescription = finder.castView(view, R.id.never_description, "field 'mNeverDescription'");
    view = finder.findRequiredView(source, R.id.wifi, "field 'mWifi' and method 'updateSettingsWifi'");
    target.mWifi = finder.castView(view, R.id.wifi, "field 'mWifi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsWifi();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi_and_3g, "field 'mWifiAnd3g' and method 'updateSettingsWifiAnd3g'");
    target.mWifiAnd3g = finder.castView(view, R.id.wifi_and_3g, "field 'mWifiAnd3g'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsWifiAnd3g();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi_and_3g_description, "field 'mWifiAnd3gDescription'");
    target.mWifiAnd3gDescription = finder.castView(view, R.id.wifi_and_3g_description, "field 'mWifiAnd3gDescription'");
  }

  /**
   * Nulls all five fields so the target stops pointing at its views. The listeners stay set, and
   * bind must run again before the fields are used.
   */
  @Override public void unbind(T target) {
    target.mNever = null;
    target.mNeverDescription = null;
    target.mWifi = null;
    target.mWifiAnd3g = null;
    target.mWifiAnd3gDescription = null;
  }
}
