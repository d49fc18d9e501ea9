/*
 * Connects the three radio buttons of the open-full-screen dialog layout to the fragment's fields
 * and sends a click on each to its own update method. bind needs the inflated layout as source,
 * since each view is required to be there. unbind resets the fields so the fragment releases its
 * view references.
 */
package fm.player.ui.settings.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class OpenFullScreenPlayerDialogFragment$$ViewBinder<T extends OpenFullScreenPlayerDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The lookup fails if the never id is missing. The description text only labels that error
        // with the field and method names.
        view = finder.findRequiredView(source, R.id.never, "field 'mNever' and method 'updateSettingsNever'");
        target.mNever = finder.castView(view, R.id.never, "field 'mNever'");
        // Debouncing ignores a click that arrives before an earlier one is handled, so rapid taps
        // do not save and dismiss repeatedly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSettingsNever();
            }
        });
        view = finder.findRequiredView(source, R.id.video_only, "field 'mVideoOnly' and method 'updateSettingsVideoOnly'");
        target.mVideoOnly = finder.castView(view, R.id.video_only, "field 'mVideoOnly'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSettingsVideoOnly();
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
        // Only the fields are cleared; the listeners set in bind are left on the views.
        target.mNever = null;
        target.mVideoOnly = null;
        target.mAlways = null;
    }
}
