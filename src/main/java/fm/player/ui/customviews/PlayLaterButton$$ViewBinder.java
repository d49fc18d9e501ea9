/*
 * Finds the add and remove views by id in source and stores them as TextViews in the target's
 * fields; unbind sets both back to null.
 */
package fm.player.ui.customviews;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class PlayLaterButton$$ViewBinder<T extends fm.player.ui.customviews.PlayLaterButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_play_later, "field 'mAddPlayLater'");
    // The cast makes a view at this id that isn't a TextView fail while binding rather than later,
    // when it is used.
    target.mAddPlayLater = (TextView) finder.castView(view, R.id.add_play_later, "field 'mAddPlayLater'");
    view = finder.findRequiredView(source, R.id.remove_play_later, "field 'mRemovePlayLater'");
    target.mRemovePlayLater = (TextView) finder.castView(view, R.id.remove_play_later, "field 'mRemovePlayLater'");
  }

  @Override public void unbind(T target) {
    target.mAddPlayLater = null;
    target.mRemovePlayLater = null;
  }
}
