/*
 * Connects the auto-download dialog's five radio buttons to the fragment. bind looks up each
 * required view by id in the source, casts it into the matching field on the target, and attaches
 * a debounced click listener that calls that option's update method on the fragment. unbind clears
 * the same five fields. The message strings name the field and method, so a missing view can be
 * reported by name.
 */
package fm.player.ui.settings.downloads;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class AutoDownloadSubscriptionsDialogFragment$$ViewBinder<T extends fm.player.ui.settings.downloads.AutoDownloadSubscriptionsDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found, stored and wired before the next one is looked up, and every click ends in
   * the fragment's saveSettings.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wifi_and_3g, "field 'mWifiAnd3g' and method 'updateSettingsWifiAnd3g'");
    target.mWifiAnd3g = finder.castView(view, R.id.wifi_and_3g, "field 'mWifiAnd3g'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsWifiAnd3g();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi, "field 'mWifi' and method 'updateSettingsWifi'");
    target.mWifi = finder.castView(view, R.id.wifi, "field 'mWifi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsWifi();
      }
    });
    view = finder.findRequiredView(source, R.id.charging, "field 'mCharging' and method 'updateSettingsCharging'");
    target.mCharging = finder.castView(view, R.id.charging, "field 'mCharging'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsCharging();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi_charging, "field 'mWifiAndCharging' and method 'updateSettingsWifiAndCharging'");
    target.mWifiAndCharging = finder.castView(view, R.id.wifi_charging, "field 'mWifiAndCharging'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsWifiAndCharging();
      }
    });
    view = finder.findRequiredView(source, R.id.never, "field 'mNever' and method 'updateSettingsNever'");
    target.mNever = finder.castView(view, R.id.never, "field 'mNever'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateSettingsNever();
      }
    });
  }

  /**
   * Nulls exactly the five fields that bind set; the listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mWifiAnd3g = null;
    target.mWifi = null;
    target.mCharging = null;
    target.mWifiAndCharging = null;
    target.mNever = null;
  }
}
