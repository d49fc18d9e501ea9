/*
 * Wires SettingsMainActivity to its layout. It looks up each row by id in the given source and
 * stores four of them in the activity's package-private fields. It sends clicks on nine rows, and
 * a long click on the about row, to the activity's methods. bind must run after the layout is set,
 * and unbind clears only the stored fields.
 */
package fm.player.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SettingsMainActivity$$ViewBinder<T extends fm.player.ui.settings.SettingsMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent; the quoted text names the field and methods
    // for that error message.
    view = finder.findRequiredView(source, R.id.sign_in, "field 'mLogin' and method 'signIn'");
    target.mLogin = view;
    // DebouncingOnClickListener ignores a click that comes too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.signIn();
      }
    });
    view = finder.findRequiredView(source, R.id.experimental, "field 'mExperimental' and method 'experimental'");
    target.mExperimental = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.experimental();
      }
    });
    // The divider is only stored, with no listener, so the activity can show or hide it together
    // with the experimental row.
    target.mExperimentalDivider = finder.findRequiredView(source, R.id.experimental_divider, "field 'mExperimentalDivider'");
    view = finder.findRequiredView(source, R.id.about, "field 'mAbout', method 'about', and method 'aboutLongClick'");
    target.mAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.about();
      }
    });
    // The activity's return value is passed straight back; true marks the long click as consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(
        android.view.View v
      ) {
        return target.aboutLongClick();
      }
    });
    // From here on each row only gets a click handler and is not kept in a field.
    view = finder.findRequiredView(source, R.id.connection, "method 'connection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.connection();
      }
    });
    view = finder.findRequiredView(source, R.id.downloads, "method 'downloads'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.downloads();
      }
    });
    view = finder.findRequiredView(source, R.id.playback, "method 'playback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.playback();
      }
    });
    view = finder.findRequiredView(source, R.id.update_alerts, "method 'updateAlerts'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.updateAlerts();
      }
    });
    view = finder.findRequiredView(source, R.id.display_settings, "method 'displaySettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.displaySettings();
      }
    });
    view = finder.findRequiredView(source, R.id.billing_subscriptions_row, "method 'openBilling'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View v
      ) {
        target.openBilling();
      }
    });
  }

  /**
   * Listeners stay on the views; only the four field references are dropped.
   */
  @Override public void unbind(T target) {
    target.mLogin = null;
    target.mExperimental = null;
    target.mExperimentalDivider = null;
    target.mAbout = null;
  }
}
