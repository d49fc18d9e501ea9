/*
 * Extends the parent binder for EpisodesListViewImpl by connecting the error_retry view to the
 * target's retry(). Clicks are debounced by DebouncingOnClickListener. findRequiredView throws if
 * the view is missing, and unbind only delegates to the parent binder.
 */
package fm.player.catalogue2;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class EpisodesListViewImpl$$ViewBinder<T extends EpisodesListViewImpl> extends LoadableListImpl$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.error_retry, "method 'retry'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.retry();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

    }
}
