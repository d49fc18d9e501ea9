/*
 * Binds BrowseFoldersActivity's ten view fields from the layout by id and wires three views to the
 * activity: the to-parent view calls upToParent, the use-this-folder button calls useFolder and
 * the create button calls createFolder. Every lookup is required, so a layout lacking one of these
 * ids fails at bind time instead of leaving a null field. unbind nulls the same ten fields.
 */
package fm.player.ui.settings.downloads;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class BrowseFoldersActivity$$ViewBinder<T extends fm.player.ui.settings.downloads.BrowseFoldersActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are resolved from source through finder; here the activity binds itself.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.download_files, "field 'mFilesList'");
    target.mFilesList = finder.castView(view, R.id.download_files, "field 'mFilesList'");
    // Fields typed as plain View are assigned without castView, since the found view already has
    // that type.
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    target.mEmpty = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.current_folder_path, "field 'mCurrentFolderPath'");
    target.mCurrentFolderPath = finder.castView(view, R.id.current_folder_path, "field 'mCurrentFolderPath'");
    view = finder.findRequiredView(source, R.id.to_parent, "field 'mToParent' and method 'upToParent'");
    target.mToParent = finder.castView(view, R.id.to_parent, "field 'mToParent'");
    // Clicks are debounced by ButterKnife's listener and forwarded to the activity's navigation
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.upToParent();
      }
    });
    view = finder.findRequiredView(source, R.id.use_this_folder, "field 'mUseThisFolder' and method 'useFolder'");
    target.mUseThisFolder = finder.castView(view, R.id.use_this_folder, "field 'mUseThisFolder'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.useFolder();
      }
    });
    view = finder.findRequiredView(source, R.id.permission, "field 'mPermission'");
    target.mPermission = finder.castView(view, R.id.permission, "field 'mPermission'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = view;
    view = finder.findRequiredView(source, R.id.current_folder_container, "field 'mCurrentFolderContainer'");
    target.mCurrentFolderContainer = view;
    view = finder.findRequiredView(source, R.id.create_new_folder, "field 'mCreateFolderButton' and method 'createFolder'");
    target.mCreateFolderButton = finder.castView(view, R.id.create_new_folder, "field 'mCreateFolderButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.createFolder();
      }
    });
  }

  /**
   * Clears only the fields; the views keep their listeners.
   */
  @Override public void unbind(T target) {
    target.mFilesList = null;
    target.mEmpty = null;
    target.mLoading = null;
    target.mCurrentFolderPath = null;
    target.mToParent = null;
    target.mUseThisFolder = null;
    target.mPermission = null;
    target.mContent = null;
    target.mCurrentFolderContainer = null;
    target.mCreateFolderButton = null;
  }
}
