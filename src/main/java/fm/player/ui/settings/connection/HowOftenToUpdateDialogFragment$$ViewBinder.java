/*
 * Binds the four interval radio buttons in a view to the matching fields of a
 * HowOftenToUpdateDialogFragment and sends each button's click to one of its package-private
 * handlers. bind must run before the target uses those fields, and unbind clears them again.
 */
package fm.player.ui.settings.connection;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class HowOftenToUpdateDialogFragment$$ViewBinder<T extends HowOftenToUpdateDialogFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting this description when the layout lacks the id,
    // so the ids, field names and method names must match the fragment.
    view = finder.findRequiredView(source, R.id.hourly, "field 'mHourly' and method 'updateSettingsHourly'");
    target.mHourly = finder.castView(view, R.id.hourly, "field 'mHourly'");
    // DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // released, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsHourly();
      }
    });
    view = finder.findRequiredView(source, R.id.every_4_hours, "field 'mEvery4Hours' and method 'updateSettingsEvery4Hours'");
    target.mEvery4Hours = finder.castView(view, R.id.every_4_hours, "field 'mEvery4Hours'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsEvery4Hours();
      }
    });
    view = finder.findRequiredView(source, R.id.daily, "field 'mDaily' and method 'updateSettingsDaily'");
    target.mDaily = finder.castView(view, R.id.daily, "field 'mDaily'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsDaily();
      }
    });
    view = finder.findRequiredView(source, R.id.set_manually, "field 'mSetManually' and method 'openSyncSchedulingActivity'");
    target.mSetManually = finder.castView(view, R.id.set_manually, "field 'mSetManually'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSyncSchedulingActivity();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mHourly = null;
    target.mEvery4Hours = null;
    target.mDaily = null;
    target.mSetManually = null;
  }
}
