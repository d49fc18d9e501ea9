/*
 * Binds the view with id R.id.message from the source into the target fragment's mMessage field,
 * through ButterKnife's finder, and sets that field back to null on unbind.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import fm.player.R;

public class DownloadsSpaceSaverInfoDialogFragment$$ViewBinder<T extends DownloadsSpaceSaverInfoDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = (TextView) finder.castView(view, R.id.message, "field 'mMessage'");
  }

  @Override
  public void unbind(T target) {
    target.mMessage = null;
  }
}
