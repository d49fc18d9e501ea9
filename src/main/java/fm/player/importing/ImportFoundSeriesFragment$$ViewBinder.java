/*
 * Connects ImportFoundSeriesFragment's fields to its inflated view. It looks up the progress
 * container, list, empty view and add-all container, casting where the field type needs it. It
 * also wires the add-all button to `subscribeAll` through a debounced click listener. `unbind`
 * clears the four fields only.
 */
package fm.player.importing;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class ImportFoundSeriesFragment$$ViewBinder<T extends fm.player.importing.ImportFoundSeriesFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressContainer, "field 'mProgressContainer'");
    target.mProgressContainer = view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mList'");
    target.mList = finder.castView(view, android.R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, android.R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.add_all_container, "field 'mAddAllContainer'");
    target.mAddAllContainer = finder.castView(view, R.id.add_all_container, "field 'mAddAllContainer'");
    // The add-all button gets a listener but no field; its container is bound separately above so
    // the fragment can show or hide it.
    view = finder.findRequiredView(source, R.id.add_all, "method 'subscribeAll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.subscribeAll();
        }
      });
  }

  /**
   * The listener on the add-all button is left in place and still references the target.
   */
  @Override
  public void unbind(T target) {
    target.mProgressContainer = null;
    target.mList = null;
    target.mEmpty = null;
    target.mAddAllContainer = null;
  }
}
