/*
 * Looks up the list's child views by resource id in the given source and stores them in the
 * target's fields, and clears those fields again on unbind. A required view that is missing fails
 * the bind, with the quoted field description naming which field it was.
 */
package fm.player.catalogue2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import fm.player.R;

public class LoadableListImpl$$ViewBinder<T extends LoadableListImpl> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");

        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        // The empty view is optional, so mEmpty stays null when the layout has no R.id.empty;
        // setError and setLoading check for that.
        view = finder.findOptionalView(source, R.id.empty, null);
        target.mEmpty = view;
        view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
        target.mLoading = view;
    }

    @Override
    public void unbind(T target) {
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmpty = null;
        target.mLoading = null;
    }
}
