/*
 * When ButterKnife binds a PlayLaterInfoView, wires a debounced click on the got_it view to the
 * target's gotIt method. findRequiredView fails if that view is absent.
 */
package fm.player.ui.customviews;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class PlayLaterInfoView$$ViewBinder<T extends PlayLaterInfoView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.got_it, "method 'gotIt'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.gotIt();
        }
      });
  }

  /**
   * No fields are bound, so there is nothing to clear.
   */
  @Override public void unbind(T target) {
  }
}
