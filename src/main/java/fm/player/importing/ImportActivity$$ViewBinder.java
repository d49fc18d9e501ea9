/*
 * Connects ImportActivity's annotated fields and click handlers to its inflated layout. `bind`
 * looks up each required view by id and casts it where the field is typed (`ListView`,
 * `TextInputLayout`, `EditText`). It also attaches debounced click listeners that call the
 * target's `searchFeedUrl` and `searchOpmlFiles`. `unbind` clears the seven view fields but leaves
 * the click listeners on the views.
 */
package fm.player.importing;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class ImportActivity$$ViewBinder<T extends fm.player.importing.ImportActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // `findRequiredView` uses the description string to say which field it was looking for when
    // the id is absent from the layout, so a layout missing any of these ids fails at bind time.
    view = finder.findRequiredView(source, android.R.id.list, "field 'mFilesList'");
    target.mFilesList = finder.castView(view, android.R.id.list, "field 'mFilesList'");
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.listContainer, "field 'mListContainer'");
    target.mListContainer = view;
    view = finder.findRequiredView(source, R.id.til_rss_feed_url, "field 'mTilRssFeedUrl'");
    target.mTilRssFeedUrl = finder.castView(view, R.id.til_rss_feed_url, "field 'mTilRssFeedUrl'");
    view = finder.findRequiredView(source, R.id.rss_feed_url, "field 'mRssFeedUrl'");
    target.mRssFeedUrl = finder.castView(view, R.id.rss_feed_url, "field 'mRssFeedUrl'");
    view = finder.findRequiredView(source, R.id.search_files_container, "field 'mSearchFilesContainer'");
    target.mSearchFilesContainer = view;
    // The search button is only given a listener and is not stored in a field, which is why
    // `unbind` has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.search_feed_url, "method 'searchFeedUrl'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.searchFeedUrl();
        }
      });
    view = finder.findRequiredView(source, R.id.search_files, "method 'searchOpmlFiles'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.searchOpmlFiles();
        }
      });
  }

  /**
   * Nulling the fields drops the target's references to the views; the click listeners set in
   * `bind` still hold the target.
   */
  @Override
  public void unbind(T target) {
    target.mFilesList = null;
    target.mEmpty = null;
    target.mLoading = null;
    target.mListContainer = null;
    target.mTilRssFeedUrl = null;
    target.mRssFeedUrl = null;
    target.mSearchFilesContainer = null;
  }
}
