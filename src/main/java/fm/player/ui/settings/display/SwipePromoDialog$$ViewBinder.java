/*
 * ButterKnife view binder for SwipePromoDialog: bind looks up four required views in the inflated
 * layout and stores each, cast to its field type, in the dialog's package-visible TextView fields,
 * and unbind clears the same four fields.
 */
package fm.player.ui.settings.display;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class SwipePromoDialog$$ViewBinder<T extends SwipePromoDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with this field description if the id is absent, so the layout must
    // contain all four ids.
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.note, "field 'mNote'");
    target.mNote = finder.castView(view, R.id.note, "field 'mNote'");
    view = finder.findRequiredView(source, R.id.swipe_right, "field 'mSwipeRight'");
    target.mSwipeRight = finder.castView(view, R.id.swipe_right, "field 'mSwipeRight'");
    view = finder.findRequiredView(source, R.id.swipe_left, "field 'mSwipeLeft'");
    target.mSwipeLeft = finder.castView(view, R.id.swipe_left, "field 'mSwipeLeft'");
  }

  /**
   * Nulling the fields drops the dialog's references to views of a layout it no longer shows.
   */
  @Override public void unbind(T target) {
    target.mContent = null;
    target.mNote = null;
    target.mSwipeRight = null;
    target.mSwipeLeft = null;
  }
}
