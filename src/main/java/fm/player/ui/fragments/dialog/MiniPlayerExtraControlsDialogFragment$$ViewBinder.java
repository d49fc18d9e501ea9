/*
 * Binds the view with id extra_frame to the fragment's mMiniPlayerExtraView field, and clears that
 * field again when unbinding.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;
import fm.player.ui.player.MiniPlayerExtraView;

public class MiniPlayerExtraControlsDialogFragment$$ViewBinder<T extends MiniPlayerExtraControlsDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.extra_frame, "field 'mMiniPlayerExtraView'");
        // findRequiredView fails on a missing view, and the label names the field in that error.
        target.mMiniPlayerExtraView = finder.castView(view, R.id.extra_frame, "field 'mMiniPlayerExtraView'");
    }

    @Override
    public void unbind(T target) {
        target.mMiniPlayerExtraView = null;
    }
}
