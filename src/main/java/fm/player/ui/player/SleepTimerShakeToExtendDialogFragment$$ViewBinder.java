/*
 * Binds the three radio buttons by id to the fragment's fields and gives each a click listener
 * that calls checkedChanged, so a click on any of them saves the choice. DebouncingOnClickListener
 * ignores a click that follows another too closely, so a fast double tap gives one call. A missing
 * id makes findRequiredView fail with a message naming the field and method. unbind clears the
 * fields but leaves the click listeners in place.
 */
package fm.player.ui.player;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fm.player.R;

public class SleepTimerShakeToExtendDialogFragment$$ViewBinder<T extends SleepTimerShakeToExtendDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.disabled, "field 'mDisabled' and method 'checkedChanged'");
    target.mDisabled = finder.castView(view, R.id.disabled, "field 'mDisabled'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.checkedChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.small, "field 'mSmall' and method 'checkedChanged'");
    target.mSmall = finder.castView(view, R.id.small, "field 'mSmall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.checkedChanged();
      }
    });
    view = finder.findRequiredView(source, R.id.big, "field 'mBig' and method 'checkedChanged'");
    target.mBig = finder.castView(view, R.id.big, "field 'mBig'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.checkedChanged();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mDisabled = null;
    target.mSmall = null;
    target.mBig = null;
  }
}
