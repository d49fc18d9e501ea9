/*
 * Binds ListDownloadedFilesActivity's three view fields to the views found by id in source; unbind
 * sets the same fields back to null.
 */
package fm.player.ui;

import android.view.View;

import butterknife.ButterKnife;

public class ListDownloadedFilesActivity$$ViewBinder<T extends fm.player.ui.ListDownloadedFilesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, and castView
    // gives the view the field's ListView type.
    view = finder.findRequiredView(source, fm.player.R.id.download_files, "field 'mFilesList'");
    target.mFilesList = finder.castView(view, fm.player.R.id.download_files, "field 'mFilesList'");
    view = finder.findRequiredView(source, fm.player.R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, fm.player.R.id.loading, "field 'mLoading'");
    target.mLoading = view;
  }

  @Override public void unbind(T target) {
    target.mFilesList = null;
    target.mEmpty = null;
    target.mLoading = null;
  }
}
