/*
 * Connects EpisodesSeriesTopicsListViewImpl to its inflated layout. bind looks up each view by id
 * in source, casts it and stores it in the target's field, then loads four strings from the
 * context's resources. unbind nulls only the view fields; the string fields keep their values. A
 * missing required view makes the Finder report the quoted field description instead of returning
 * null.
 */
package fm.player.catalogue2;

import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

import fm.player.R;

public class EpisodesSeriesTopicsListViewImpl$$ViewBinder<T extends EpisodesSeriesTopicsListViewImpl> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // View.
        target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'"), R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
        target.mRecyclerView = (ObservableRecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");
        // The empty view is optional, so mEmpty is null when the layout has no R.id.empty.
        target.mEmpty = (View) finder.findOptionalView(source, R.id.empty, null);
        target.mLoading = (View) finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
        // Resources come from the same source the views were found in, so strings follow that
        // context's configuration.
        Resources res = finder.getContext(source).getResources();
        target.searchErrorString = res.getString(R.string.common_error);
        target.noSearchResultTitleString = res.getString(R.string.search_no_results_title);
        target.noSearchResultSubTitleString = res.getString(R.string.search_no_results_subtitle);
        target.noSearchResultSubTitleSeriesString = res.getString(R.string.search_no_results_subtitle_series);
    }

    @Override public void unbind(T target) {
        target.mSwipeRefreshLayout = null;
        target.mRecyclerView = null;
        target.mEmpty = null;
        target.mLoading = null;
    }
}
