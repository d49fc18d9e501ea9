/*
 * Connects the select-downloads-folder activity to its layout by setting five view fields on the
 * target in bind and clearing the same five in unbind. In bind, each view is looked up by id in
 * source, cast when the field's type is narrower than View, and stored on target. The
 * select_folder view also gets a click listener that calls openFolderBrowser, so the button works
 * without any wiring in the activity.
 */
package fm.player.ui.settings.downloads;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SelectDownloadsFolderActivity$$ViewBinder<T extends SelectDownloadsFolderActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field description when the id is absent from the layout,
    // so a missing view fails at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.current_setting, "field 'mCurrentSetting'");
    target.mCurrentSetting = finder.castView(view, R.id.current_setting, "field 'mCurrentSetting'");
    view = finder.findRequiredView(source, R.id.content_kitkat, "field 'mContentKitkat'");
    target.mContentKitkat = view;
    view = finder.findRequiredView(source, R.id.kitkat_folders_group, "field 'mRadioGroupOptions'");
    target.mRadioGroupOptions = finder.castView(view, R.id.kitkat_folders_group, "field 'mRadioGroupOptions'");
    view = finder.findRequiredView(source, R.id.kitkat_sdcard_permission, "field 'mKitkatSdcardPermission'");
    target.mKitkatSdcardPermission = finder.castView(view, R.id.kitkat_sdcard_permission, "field 'mKitkatSdcardPermission'");
    view = finder.findRequiredView(source, R.id.select_folder, "field 'mSelectFolder' and method 'openFolderBrowser'");
    target.mSelectFolder = view;
    // The debouncing listener drops rapid repeat clicks, so one quick double tap opens the folder
    // browser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.openFolderBrowser();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field lets the activity stop holding its views once it is released.
    target.mCurrentSetting = null;
    target.mContentKitkat = null;
    target.mRadioGroupOptions = null;
    target.mKitkatSdcardPermission = null;
    target.mSelectFolder = null;
  }
}
