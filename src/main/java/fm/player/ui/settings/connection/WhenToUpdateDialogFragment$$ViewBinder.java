/*
 * Ties WhenToUpdateDialogFragment to its dialog layout. For each of the three radio buttons, bind
 * finds the required view, stores it in the matching field and attaches a debouncing click
 * listener that calls the fragment's handler. The description strings name the field and method in
 * the error reported when a view is missing. unbind sets the three fields to null but leaves the
 * click listeners on the views.
 */
package fm.player.ui.settings.connection;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class WhenToUpdateDialogFragment$$ViewBinder<T extends fm.player.ui.settings.connection.WhenToUpdateDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each button's handler ends in saveSettings, so a single tap both records the choice and
        // closes the dialog.
        view = finder.findRequiredView(source, R.id.wifi_and_3g, "field 'mWifiAnd3g' and method 'updateSettingsWifiAnd3g'");
        target.mWifiAnd3g = finder.castView(view, R.id.wifi_and_3g, "field 'mWifiAnd3g'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.updateSettingsWifiAnd3g();
            }
        });
        view = finder.findRequiredView(source, R.id.wifi, "field 'mWifi' and method 'updateSettingsWifi'");
        target.mWifi = finder.castView(view, R.id.wifi, "field 'mWifi'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.updateSettingsWifi();
            }
        });
        view = finder.findRequiredView(source, R.id.manual_only, "field 'mManualOnly' and method 'updateSettingsManualOnly'");
        target.mManualOnly = finder.castView(view, R.id.manual_only, "field 'mManualOnly'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.updateSettingsManualOnly();
            }
        });
    }

    @Override public void unbind(T target) {
        target.mWifiAnd3g = null;
        target.mWifi = null;
        target.mManualOnly = null;
    }
}
