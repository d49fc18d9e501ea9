/*
 * Connects the three radio buttons of the full-screen lock dialog layout to the fragment's fields
 * and sends a click on each to its own update method. bind must receive the inflated layout as
 * source, because every lookup requires the view to exist. unbind nulls the fields so the fragment
 * drops its view references.
 */
package fm.player.ui.settings.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class FullScreenPlayerLockOptionsDialogFragment$$ViewBinder<T extends FullScreenPlayerLockOptionsDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The lookup fails if os_rules is missing from the layout. The description text only names
        // the field and method in that error.
        view = finder.findRequiredView(source, R.id.os_rules, "field 'mFollowOsRules' and method 'updateSettingsOsRules'");
        target.mFollowOsRules = finder.castView(view, R.id.os_rules, "field 'mFollowOsRules'");
        // Debouncing drops a click that arrives while a previous one is still pending, so a double
        // tap cannot save and dismiss twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSettingsOsRules();
            }
        });
        view = finder.findRequiredView(source, R.id.while_playing, "field 'mWhilePlaying' and method 'updateSettingsWhilePlaying'");
        target.mWhilePlaying = finder.castView(view, R.id.while_playing, "field 'mWhilePlaying'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSettingsWhilePlaying();
            }
        });
        view = finder.findRequiredView(source, R.id.always, "field 'mAlways' and method 'updateSettingsAlways'");
        target.mAlways = finder.castView(view, R.id.always, "field 'mAlways'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSettingsAlways();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the listeners installed in bind remain on the views.
        target.mFollowOsRules = null;
        target.mWhilePlaying = null;
        target.mAlways = null;
    }
}
