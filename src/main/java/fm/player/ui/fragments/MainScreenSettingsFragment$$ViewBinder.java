/*
 * Wires the settings fragment's layout to its fields and handlers. bind looks up each view by id
 * in the source, stores the ones the fragment keeps as fields, and attaches click, long-click and
 * checked-change listeners that call straight into the fragment. unbind releases only the stored
 * fields, and the listeners stay on the views. bind must run before the fragment touches any of
 * these fields, so the fragment calls it right after inflating its layout.
 */
package fm.player.ui.fragments;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

/**
 * T is bounded to the fragment so the listeners can call its package-private handler methods and
 * assign its fields directly.
 */
public class MainScreenSettingsFragment$$ViewBinder<T extends fm.player.ui.fragments.MainScreenSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so every id bound
    // here must exist in the inflated layout; the string only feeds that error message.
    view = finder.findRequiredView(source, R.id.settings_tab_profile_image, "field 'mProfileImage'");
    // castView converts to the field's declared type, a round image view here; fields typed as
    // plain View, such as mLogin, are assigned without it.
    target.mProfileImage = finder.castView(view, R.id.settings_tab_profile_image, "field 'mProfileImage'");
    view = finder.findRequiredView(source, R.id.settings_tab_navigation_title, "field 'mNavigationTitle'");
    target.mNavigationTitle = finder.castView(view, R.id.settings_tab_navigation_title, "field 'mNavigationTitle'");
    view = finder.findRequiredView(source, R.id.settings_tab_navigation_version, "field 'mNavigationVersion'");
    target.mNavigationVersion = finder.castView(view, R.id.settings_tab_navigation_version, "field 'mNavigationVersion'");
    view = finder.findRequiredView(source, R.id.settings_tab_navigation_drawer_downloaded_only, "field 'mDownloadedOnly' and method 'navigationDownloadOnly'");
    // The cast to CompoundButton holds because the field is a SwitchCompat. The listener forwards
    // only the new checked state, so any change of the switch reaches navigationDownloadOnly,
    // whether by hand or through setChecked.
    target.mDownloadedOnly = finder.castView(view, R.id.settings_tab_navigation_drawer_downloaded_only, "field 'mDownloadedOnly'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.navigationDownloadOnly(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_in, "field 'mLogin' and method 'signIn'");
    target.mLogin = view;
    // The debouncing listener drops a second click that arrives while the first is still being
    // handled, so a fast double tap opens one screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.signIn();
      }
    });
    view = finder.findRequiredView(source, R.id.experimental, "field 'mExperimental' and method 'experimental'");
    target.mExperimental = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.experimental();
      }
    });
    view = finder.findRequiredView(source, R.id.experimental_divider, "field 'mExperimentalDivider'");
    target.mExperimentalDivider = view;
    // This row gets two listeners, and the long-click one below is not debounced.
    view = finder.findRequiredView(source, R.id.about, "field 'mAbout', method 'about', and method 'aboutLongClick'");
    target.mAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.about();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(
        View p0
      ) {
        // The handler's result tells the view whether the long press was consumed; aboutLongClick
        // returns true, so releasing after a long press does not also trigger about.
        return target.aboutLongClick();
      }
    });
    // Rows from here on have handlers but no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.connection, "method 'connection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.connection();
      }
    });
    view = finder.findRequiredView(source, R.id.downloads, "method 'downloads'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.downloads();
      }
    });
    view = finder.findRequiredView(source, R.id.playback, "method 'playback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.playback();
      }
    });
    view = finder.findRequiredView(source, R.id.update_alerts, "method 'updateAlerts'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.updateAlerts();
      }
    });
    view = finder.findRequiredView(source, R.id.display_settings, "method 'displaySettings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.displaySettings();
      }
    });
    view = finder.findRequiredView(source, R.id.billing_subscriptions_row, "method 'openBilling'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openBilling();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_tab_import, "method 'navigationDrawerImport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.navigationDrawerImport();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_tab_help, "method 'navigationDrawerHelp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.navigationDrawerHelp();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_header_container, "method 'themeShortcut'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.themeShortcut();
      }
    });
  }

  /**
   * Only the fields are nulled; the views and their listeners, which still hold the target, are
   * left as they are.
   */
  @Override public void unbind(T target) {
    target.mProfileImage = null;
    target.mNavigationTitle = null;
    target.mNavigationVersion = null;
    target.mDownloadedOnly = null;
    target.mLogin = null;
    target.mExperimental = null;
    target.mExperimentalDivider = null;
    target.mAbout = null;
  }
}
