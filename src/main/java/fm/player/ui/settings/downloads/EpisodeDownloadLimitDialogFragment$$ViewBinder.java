/*
 * Binds the download-limit dialog's views into the fragment's fields and connects their handlers.
 * Each of the four preset buttons is looked up as a required view, cast to the field's type and
 * stored. It also gets a debounced click listener that calls the matching updateSettings method,
 * which saves the limit and dismisses the dialog.
 */
package fm.player.ui.settings.downloads;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class EpisodeDownloadLimitDialogFragment$$ViewBinder<T extends EpisodeDownloadLimitDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ten, "field 'mTen' and method 'updateSettingsTen'");
    target.mTen = finder.castView(view, R.id.ten, "field 'mTen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsTen();
      }
    });
    view = finder.findRequiredView(source, R.id.twenty, "field 'mTwenty' and method 'updateSettingsTwenty'");
    target.mTwenty = finder.castView(view, R.id.twenty, "field 'mTwenty'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsTwenty();
      }
    });
    view = finder.findRequiredView(source, R.id.fifty, "field 'mFifty' and method 'updateSettingsFifty'");
    target.mFifty = finder.castView(view, R.id.fifty, "field 'mFifty'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsFifty();
      }
    });
    view = finder.findRequiredView(source, R.id.hundred, "field 'mHundred' and method 'updateSettingsHundred'");
    target.mHundred = finder.castView(view, R.id.hundred, "field 'mHundred'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateSettingsHundred();
      }
    });
    // The Other button gets a checked-change listener instead of a click listener. The new checked
    // state is passed on so the fragment can show or hide the number field.
    view = finder.findRequiredView(source, R.id.other, "field 'mOther' and method 'otherCheckedChange'");
    target.mOther = finder.castView(view, R.id.other, "field 'mOther'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.otherCheckedChange(p1);
        }
      });
    // The number field is only stored, with no listener; its text is read when the settings are
    // saved.
    view = finder.findRequiredView(source, R.id.other_edittext, "field 'mOtherEditText'");
    target.mOtherEditText = finder.castView(view, R.id.other_edittext, "field 'mOtherEditText'");
  }

  /**
   * Clears every bound field so the fragment no longer refers to views from a discarded layout.
   */
  @Override public void unbind(T target) {
    target.mTen = null;
    target.mTwenty = null;
    target.mFifty = null;
    target.mHundred = null;
    target.mOther = null;
    target.mOtherEditText = null;
  }
}
