/*
 * Binds the maintenance dialog's message TextView into the fragment's field on bind, failing when
 * the layout lacks that id, and clears the field again on unbind.
 */
package fm.player.ui.fragments.dialog;

import android.view.View;

import butterknife.ButterKnife;

import fm.player.R;

public class ServerMaintenanceDialogFragment$$ViewBinder<T extends fm.player.ui.fragments.dialog.ServerMaintenanceDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessageTextView'");
    target.mMessageTextView = finder.castView(view, R.id.message, "field 'mMessageTextView'");
  }

  @Override
  public void unbind(T target) {
    target.mMessageTextView = null;
  }
}
