/*
 * Connects the search_query and search_edit_query views of a SearchHistoryListItemViewImpl to its
 * mSearchQueryTitle and mEditQuery fields with ButterKnife. Both views are required, so bind fails
 * with the field name in the message if either is missing from the layout.
 */
package fm.player.catalogue2.search;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class SearchHistoryListItemViewImpl$$ViewBinder<T extends fm.player.catalogue2.search.SearchHistoryListItemViewImpl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_query, "field 'mSearchQueryTitle'");
    target.mSearchQueryTitle = (TextView) finder.castView(view, R.id.search_query, "field 'mSearchQueryTitle'");
    view = finder.findRequiredView(source, R.id.search_edit_query, "field 'mEditQuery'");
    target.mEditQuery = (TextView) finder.castView(view, R.id.search_edit_query, "field 'mEditQuery'");
  }

  /**
   * Clears both fields so the row no longer holds its child views.
   */
  @Override public void unbind(T target) {
    target.mSearchQueryTitle = null;
    target.mEditQuery = null;
  }
}
