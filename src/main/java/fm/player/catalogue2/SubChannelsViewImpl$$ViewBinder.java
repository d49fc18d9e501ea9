/*
 * Binds the two row layouts of a SubChannelsViewImpl for ButterKnife. bind looks up each required
 * view by id, fails if it is absent, and casts it; unbind clears both references so the views can
 * be collected.
 */
package fm.player.catalogue2;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import fm.player.R;

public class SubChannelsViewImpl$$ViewBinder<T extends fm.player.catalogue2.SubChannelsViewImpl> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.row_1, "field 'mRow1'");
    target.mRow1 = (LinearLayout) finder.castView(view, R.id.row_1, "field 'mRow1'");
    view = finder.findRequiredView(source, R.id.row_2, "field 'mRow2'");
    target.mRow2 = (LinearLayout) finder.castView(view, R.id.row_2, "field 'mRow2'");
  }

  @Override public void unbind(T target) {
    target.mRow1 = null;
    target.mRow2 = null;
  }
}
