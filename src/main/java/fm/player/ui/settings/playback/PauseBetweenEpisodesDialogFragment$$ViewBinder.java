/*
 * Binds the pause dialog's four radio buttons (off, one, three, five) from the inflated layout
 * into the fragment's fields, and gives each one a click listener that calls checkedChanged. Any
 * of these clicks saves the choice and closes the dialog. unbind only clears the fields again.
 */
package fm.player.ui.settings.playback;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class PauseBetweenEpisodesDialogFragment$$ViewBinder<T extends PauseBetweenEpisodesDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error. castView then checks that the view really is a
    // RadioButton.
    view = (View) finder.findRequiredView(source, R.id.off, "field 'mOff' and method 'checkedChanged'");
    target.mOff = (RadioButton) finder.castView(view, R.id.off, "field 'mOff'");
    // The debouncing listener ignores repeat taps that arrive before the first click has been
    // handled, so a fast double tap does not run checkedChanged twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkedChanged();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.one, "field 'mOne' and method 'checkedChanged'");
    target.mOne = (RadioButton) finder.castView(view, R.id.one, "field 'mOne'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkedChanged();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.three, "field 'mThree' and method 'checkedChanged'");
    target.mThree = (RadioButton) finder.castView(view, R.id.three, "field 'mThree'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkedChanged();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.five, "field 'mFive' and method 'checkedChanged'");
    target.mFive = (RadioButton) finder.castView(view, R.id.five, "field 'mFive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkedChanged();
      }
    });
  }

  /**
   * The fragment no longer points at the views of a discarded layout. The click listeners stay on
   * the views themselves.
   */
  @Override public void unbind(T target) {
    target.mOff = null;
    target.mOne = null;
    target.mThree = null;
    target.mFive = null;
  }
}
