/*
 * ButterKnife view binder for AutoDownloadPlaylistDialogFragment: bind fetches five required radio
 * buttons, stores each in its matching field and wires its click to the fragment's update method
 * for that option, and unbind nulls the fields again. Every listener is a
 * DebouncingOnClickListener, so a burst of rapid clicks on the options dispatches only the first
 * until the next frame.
 */
package fm.player.ui.settings.downloads;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class AutoDownloadPlaylistDialogFragment$$ViewBinder<T extends AutoDownloadPlaylistDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because the anonymous click listeners capture it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method, so a missing view reports both in the
    // failure.
    view = finder.findRequiredView(source, R.id.wifi_and_3g, "field 'mWifiAnd3g' and method 'updateSettingsWifiAnd3g'");
    target.mWifiAnd3g = finder.castView(view, R.id.wifi_and_3g, "field 'mWifiAnd3g'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.updateSettingsWifiAnd3g();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi, "field 'mWifi' and method 'updateSettingsWifi'");
    target.mWifi = finder.castView(view, R.id.wifi, "field 'mWifi'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.updateSettingsWifi();
      }
    });
    view = finder.findRequiredView(source, R.id.charging, "field 'mCharging' and method 'updateSettingsCharging'");
    target.mCharging = finder.castView(view, R.id.charging, "field 'mCharging'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.updateSettingsCharging();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi_charging, "field 'mWifiAndCharging' and method 'updateSettingsWifiAndCharging'");
    target.mWifiAndCharging = finder.castView(view, R.id.wifi_charging, "field 'mWifiAndCharging'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.updateSettingsWifiAndCharging();
      }
    });
    view = finder.findRequiredView(source, R.id.never, "field 'mNever' and method 'updateSettingsNever'");
    target.mNever = finder.castView(view, R.id.never, "field 'mNever'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.updateSettingsNever();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views and still refer to
   * the fragment.
   */
  @Override public void unbind(T target) {
    target.mWifiAnd3g = null;
    target.mWifi = null;
    target.mCharging = null;
    target.mWifiAndCharging = null;
    target.mNever = null;
  }
}
