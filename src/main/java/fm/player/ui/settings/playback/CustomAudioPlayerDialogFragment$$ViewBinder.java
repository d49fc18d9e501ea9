/*
 * Connects the three radio buttons of the speed-control dialog layout to the fragment's fields and
 * routes a click on each to its matching update method. bind needs the inflated layout as source,
 * because each lookup requires the view to be present. unbind clears the fields so the fragment no
 * longer holds the views.
 */
package fm.player.ui.settings.playback;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class CustomAudioPlayerDialogFragment$$ViewBinder<T extends CustomAudioPlayerDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source. The quoted description only
        // feeds that error, naming the field and method affected.
        view = finder.findRequiredView(source, R.id.never, "field 'mNever' and method 'updateSettingsNever'");
        target.mNever = finder.castView(view, R.id.never, "field 'mNever'");
        // The debouncing listener drops a click that arrives before an earlier one has been
        // handled, so a fast double tap does not run the update and dismiss twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSettingsNever();
            }
        });
        view = finder.findRequiredView(source, R.id.offline_episodes_only, "field 'mOfflineEpisodesOnly' and method 'updateSettingsOfflineEpisodesOnly'");
        target.mOfflineEpisodesOnly = finder.castView(view, R.id.offline_episodes_only, "field 'mOfflineEpisodesOnly'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateSettingsOfflineEpisodesOnly();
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
        // Only the fields are cleared. The click listeners set in bind stay on the views.
        target.mNever = null;
        target.mOfflineEpisodesOnly = null;
        target.mAlways = null;
    }
}
